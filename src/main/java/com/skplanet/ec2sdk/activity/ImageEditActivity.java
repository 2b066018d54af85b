/*
 * Lets the user review, crop and return one or more images picked elsewhere, from the gallery or
 * from the camera. onCreate asks for storage read and write access, and only when both are granted
 * does initialize run loadIntentData, init, initView, initControl and setImageConfiguration in
 * that order. Image entries are built either from the intent's path and name arrays or from a
 * gallery pick in onActivityResult. TaskInitImagePath then resizes each image into temp folders,
 * fills four parallel lists indexed by pager position, and installs AdapterEditImage on the
 * ViewPager. Confirm either saves and returns the pages right away or crops the current page
 * first, and the file paths and names go back in the result intent.
 */
package com.skplanet.ec2sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.manager.permission.OnPermissionCallback;
import com.skplanet.ec2sdk.manager.permission.PermissionsManager;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.FileUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;
import com.skplanet.ec2sdk.view.ImageEdit.AdapterEditImage;
import com.skplanet.ec2sdk.view.ImageEdit.EventClickHolder;
import com.skplanet.ec2sdk.view.ImageEdit.FrgImageItem;
import com.skplanet.ec2sdk.view.PhotoViewer.AppClock;
import com.skplanet.ec2sdk.view.PhotoViewer.TransactionListener;
import com.skplanet.ec2sdk.view.gallery.file.FileData;
import com.skplanet.ec2sdk.view.gallery.file.FileManager;
import com.skplanet.ec2sdk.view.gallery.galleryData.AlbumData;
import com.skplanet.ec2sdk.view.gallery.galleryData.GalleryItem;
import com.skplanet.ec2sdk.view.gallery.galleryData.MediaManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hands itself to AdapterEditImage as the message, filter and fragment callbacks, so fragments
 * report loaded bitmaps, crop requests and changed files back here by pager position.
 */
public class ImageEditActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener,
         AdapterEditImage.MessageCallback, AdapterEditImage.OnFilterImageListener,
        FrgImageItem.objectDeliver, FrgImageItem.onBitmapChangeListener {

    /**
     * Working var
     */
    private EventClickHolder eventHolder;
    private Object obj;
    /**
     * Holds MODE_NOMAL or MODE_CROP. Confirm, back and onClickCrop all branch on it.
     */
    private int curMode = MODE_NOMAL;
    private ViewPager viewPager;

    /**
     * Layout
     */
    private View selectedButton;
    private Button mBtnConfirm, mBtnReselect;

    /**
     * image data
     */
    private ArrayList<ImgInfo> imgList;
    /**
     * While this is null, every entry loads from its originPath in TaskInitImagePath.
     */
    private Uri imgUri;
    /**
     * When true, back shows DLG_COMPLETE_SAVE instead of cancelling, and a load failure only
     * dismisses the progress dialog.
     */
    private boolean modified;
    /**
     * Read from the "paths" extra. organizeFileDatas reads index i of the two name arrays for each
     * path, so those arrays must be at least this long.
     */
    private String[] originalFilePaths;
    private String[] fileServerNames;
    private String[] fileOrigianlNames;
    /**
     * Holds 200 to open the gallery first and 201 to open the camera first. It becomes -1 after a
     * gallery pick has filled imgList, and 0 means the intent arrays are used directly.
     */
    private int passReqCode;
    /**
     * Holds the user id plus ".jpg". The same name is used when the camera is launched and when
     * its result is read, so createImageFile points at the same file both times.
     */
    private String capturedFileName;

    /**
     * When true, confirm crops the current page and then sends, and back in crop mode cancels the
     * whole screen.
     */
    private boolean forcedCrop;
    RelativeLayout.LayoutParams layoutParam;
    long rotateButtonTimeStamp = 0;
    /**
     * Holds the "from" extra. The value "install" selects a timestamp-based temp server name in
     * onActivityResult, and any other value uses FileUtils.getFileName.
     */
    String from;

    private AdapterEditImage adapter;
    /**
     * Parallel lists indexed by pager position. bitmapPathList holds the editable copy,
     * bitmapFileNameList the display name and bitmapPathListOriginal the sub-folder copy. All
     * three are appended together in TaskInitImagePath and passed to the adapter.
     */
    private ArrayList<String> bitmapPathList,  bitmapFileNameList, bitmapPathListOriginal;
    /**
     * ratio is read from "ratio" (default 1) only when the "uewRatio" extra is true, and both
     * values are passed to the adapter.
     */
    boolean useRatio = false;
    float ratio;
    /**
     * Set in onDestroy so that getCurrentFragment returns null once the activity is gone.
     */
    boolean isFinished = false;

    /**
     * Created with the no-argument constructor, so it runs on the thread that built the activity.
     * onClickSend's worker thread posts the activity to it.
     */
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof ImageEditActivity) {
                ImageEditActivity act = (ImageEditActivity) msg.obj;
            }
        }
    };

    /**
     * Puts the event holder into mode 9. Both finish and onClickSend call this before the screen
     * closes.
     */
    public void lockEvent() {
        eventHolder.setMode(9);
    }

    /**
     * Returns null until TaskInitImagePath has installed the adapter, and again after onDestroy.
     * Otherwise it returns the fragment of the visible page.
     */
    public FrgImageItem getCurrentFragment() {
        if (adapter == null || viewPager == null || isFinished)
            return null;
        return adapter.getFragment(viewPager.getCurrentItem());
    }

    /**
     * Describes one image. targetPath is the sub-folder copy and copyPath the editable copy in the
     * crop temp folder, and these become the original and working paths of a page. serverName is
     * the name returned as "fileNames", and contentType 4 loads the image from imgUri.
     */
    class ImgInfo {
        private String originPath;
        private String name;
        private String targetPath;
        private String copyPath;
        private String serverName;
        private int contentType;
    }

    /**
     * Locks the event holder before the activity finishes, so no further clicks are handled during
     * close.
     */
    @Override
    public void finish() {
        lockEvent();

        super.finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        switch (menuMode) {
            case BTN_NORMAL:

                break;
            case 4572:

                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        // Nothing else is initialized until the storage permissions come back granted.
        requestPermissions(new OnPermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissionName) {
                // Initializes only when exactly the read and the write permission are reported, in
                // the order they were requested.
                if (permissionName.length == 2) {
                    if (permissionName[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                            permissionName[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        initActivity();
                    }
                }
            }

            @Override
            public void onPermissionDenied(String[] permissionName, boolean neverAskAgain) {
                // If the user chose never to be asked again, the screen closes. Otherwise a
                // rationale dialog is shown, using the pre-Marshmallow variant when
                // Conf.HAS_ANDROID_M is false.
                if (neverAskAgain) {
                    finish();
                } else {
                    if (!Conf.HAS_ANDROID_M) {
                        DialogUtils.showPermissionRationalDlgLessThanM(ImageEditActivity.this, permissionName, null);
                    } else {
                        DialogUtils.showPermissionRationalDlg(ImageEditActivity.this, true);
                    }
                }
            }
        });
    }

    private void initActivity() {
        // Locks the screen to portrait before the views are set up. The default result is
        // RESULT_OK with no data until a send or a cancel replaces it.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initialize();
        setResult(Activity.RESULT_OK);
    }

    private PermissionsManager mPermissionsManager;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Forwards the system result to the manager so that the callback passed to
        // requestPermissions fires. mPermissionsManager is assigned in requestPermissions before
        // any request is made.
        mPermissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    void requestPermissions(OnPermissionCallback callback) {
        String[] permission = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        mPermissionsManager = PermissionsManager.getInstance(this);
        mPermissionsManager.requestAfterExplanation(permission, callback);
    }

    /**
     * loadIntentData must run first because it sets forcedCrop, useRatio and passReqCode, which
     * later steps read. init creates the lists that setImageConfiguration fills, and initView
     * creates the pager that the load task's onPostExecute fills.
     */
    private void initialize() {
        loadIntentData();
        init();
        initView();
        initControl();
        setImageConfiguration();
    }

    private void initView() {
        setTitle(getString(R.string.tp_edit_picture_title));
        mBtnConfirm = (Button) findViewById(R.id.confirm);
        mBtnReselect = (Button) findViewById(R.id.reselect);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // After a page is selected it waits 500 ms, shows the progress dialog, marks the page
        // current and loads its filter preview. onBitmapLoaded or onBitmapLoadFail dismisses the
        // dialog again.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(DLG_SENDING_FILE);
                        FrgImageItem mFragment = adapter.getFragment(viewPager.getCurrentItem());
                        adapter.setCurrentPage(position);
                        adapter.loadFilterViewImage(position);

                    }
                }, 500);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {


            }
        });
        // Keeps one page on each side of the visible page alive, so those fragments still hold
        // their bitmaps.
        viewPager.setOffscreenPageLimit(1);

        if (forcedCrop) {
        }
    }

    /**
     * Filter previews keyed by page position. Weak references let the bitmaps be collected under
     * memory pressure.
     */
    private HashMap<Integer, WeakReference<Bitmap>> mFilterImage = new HashMap<>();
    /**
     * Maps a page position to the copy flag that getImagePath reads. Flag 1 selects the crop temp
     * folder and flag 2 selects the copy2 or copy3 folder.
     */
    private HashMap<Integer, Integer> hasCopyFile = new HashMap<>();

    private void init() {
        eventHolder = new EventClickHolder(ImageEditActivity.this);
        obj = new Object();

        // Creates the shared bitmap cache if needed and empties it, so bitmaps from an earlier
        // editing session are not reused.
        if (FileManager.getBitmapCache() == null) {
            FileManager.init();
        }
        FileManager.getBitmapCache().clear();

        imgList = new ArrayList<>();
        bitmapPathListOriginal = new ArrayList<>();
        bitmapPathList = new ArrayList<>();
        bitmapFileNameList = new ArrayList<>();
    }

    private void loadIntentData() {
        from = getIntent().getStringExtra("from");
        originalFilePaths = getIntent().getStringArrayExtra("paths");
        fileServerNames = getIntent().getStringArrayExtra("servername");
        fileOrigianlNames = getIntent().getStringArrayExtra("originalname");
        forcedCrop = getIntent().getBooleanExtra("forcedCrop", false);
        useRatio = getIntent().getBooleanExtra("uewRatio", false);
        if (useRatio)
            ratio = getIntent().getFloatExtra("ratio", 1);

        passReqCode = getIntent().getIntExtra("passReqCode", 0);
        // Code 200 opens GalleryActivity in profile mode, and code 201 opens the camera writing to
        // Pictures/capturedFileName. In both cases the image list is filled later, in
        // onActivityResult.
        if (passReqCode != 0) {
            switch (passReqCode) {
                case 200:
                    Intent mIntent = new Intent(getApplicationContext(), GalleryActivity.class);
                    mIntent.putExtra("mode", GalleryActivity.PROFILE_MODE);
                    startActivityForResult(mIntent, 200);
                    break;
                case 201:
                    // Uses the same lock that onActivityResult takes for code 201, around the
                    // captured file name and path.
                    lock.tryLock();
                    capturedFileName = Conf.getUserID() + ".jpg";
                    try{
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
                        startActivityForResult(intent, 201);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        lock.unlock();
                    }
                    break;

            }
        }
    }

    /**
     * Builds the path in the public Pictures directory without creating anything on disk. Because
     * capturedFileName is fixed, the launch and the result resolve to the same file.
     */
    private File createImageFile() throws IOException {
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return new File(storageDir, capturedFileName);
    }

    private void setMode(int mode) {
        this.curMode = mode;
    }

    private void initControl() {
        mBtnConfirm.setOnClickListener(this);
        mBtnReselect.setOnClickListener(this);
        if (Conf.HAS_HONEYCOMB) {
        }
    }

    /**
     * Does nothing while a gallery or camera result is pending (200 or 201). A value of -1 means
     * onActivityResult already added the picked item, so it is reset to 0 without reading the
     * intent arrays again. Example: an intent with two paths and code 0 gets two ImgInfo entries
     * and then a load.
     */
    private void setImageConfiguration() {
        // 갤러리로부터 선택된 이미지를 SDCard에 저장한다.
        if (passReqCode != 201 && passReqCode != 200) {
            if (passReqCode == -1) {
                passReqCode = 0;
            } else {
                organizeFileDatas();
            }
            TaskInitImagePath task = new TaskInitImagePath();
            task.execute();
        }

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        GalleryItem selectedItem = null;
        FileData imgData = new FileData();
        imgData.contentType = 1;

        // For request 200, result code 200 takes the first selected gallery item and 400 closes
        // the screen. An exception, such as an empty selection list, also closes it.
        switch (requestCode) {
            case 200:
                try {
                    if (resultCode == 200)
                        selectedItem = AlbumData.getSelectedGalleryItemList().get(0);
                    else if (resultCode == 400) {
                        finish();
                        return;
                    }

                    setResult(Activity.RESULT_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                    return;
                }

                break;

            case 201:
                    try {
                        lock.tryLock();
                        //create the image file

                        createImageFile();
                        // Reads media info for the captured file into imgData and then overwrites
                        // its file name with the name used at launch.
                        MediaManager.getImageInfo(this, Uri.fromFile(createImageFile()), imgData);

                        //set file name to match preloaded one
                        imgData.fileName = capturedFileName;

                        setResult(Activity.RESULT_OK);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        lock.unlock();
                    }
                break;

            default:
                break;
        }

        // Server name for a picked item. It is a timestamp plus "_tempPicasa" when from is
        // "install", and FileUtils.getFileName otherwise.
        String tmpPicasa;
        if (!from.equals("install"))
            tmpPicasa = FileUtils.getFileName();
        else
            tmpPicasa = AppClock.nowInString() + "_tempPicasa";

        // Clears names from any earlier load so the server-name list stays aligned with the bitmap
        // lists that the task refills.
        fileServerNameList.clear();

        if (selectedItem!= null) {
            // Replaces the intent arrays with the single picked image so that all later reads see
            // one entry.
            originalFilePaths = new String[1];
            originalFilePaths[0] = selectedItem.getRootPath();

            fileOrigianlNames = new String[1];
            fileOrigianlNames[0] = selectedItem.getFileName();

            fileServerNames = new String[]{tmpPicasa};

            ImgInfo imgInfo = new ImgInfo();

            imgInfo.contentType = selectedItem.getMediaType();
            // The source path is the item's root path joined directly with its file name.
            imgInfo.originPath = selectedItem.getRootPath() + selectedItem.getFileName();
            imgInfo.targetPath = FileUtils.getCropTempSubFolder() + selectedItem.getFileName();
            imgInfo.name = (selectedItem.getFileName() != null) ? selectedItem
                    .getFileName() : tmpPicasa;
            imgInfo.copyPath = FileUtils.getCropTempFolder() + imgInfo.name;
            imgInfo.serverName = tmpPicasa;

            imgList.add(imgInfo);

            // Setting -1 tells setImageConfiguration that imgList is already filled, so
            // organizeFileDatas does not add the intent's entries as well.
            passReqCode = -1;
        }

        setImageConfiguration();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        layoutParam = null;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // threadState 1 makes a pending onPostExecute return before building the adapter.
        // isFinished makes getCurrentFragment return null.
        threadState = 1;
        isFinished = true;
        ViewUtil.removeAllViews(findViewById(R.id.image_cut_layout));

        // Recycle the bitmaps held by every fragment
        if (adapter != null) {
            // Recycles each fragment's original and viewer bitmaps. When a viewer bitmap exists it
            // serves as the monitor, so its fragment cannot use it while it is being recycled.
            for (int i = 0; i < adapter.getCount(); i++) {
                FrgImageItem frag = adapter.getItem(i);
                if (frag != null) {
                    Bitmap mOriginal = frag.getBitmapOriginal();
                    Bitmap mBitmapViewer = null;
                    mBitmapViewer = frag.getBitmapViewer();
                    if (mBitmapViewer != null) {
                        synchronized (mBitmapViewer) {
                            if (mOriginal != null && !mOriginal.isRecycled()) {
                                mOriginal.recycle();
                                mOriginal = null;
                            }
                            if (mBitmapViewer != null && !mBitmapViewer.isRecycled()) {
                                mBitmapViewer.recycle();
                                mBitmapViewer = null;
                            }
                        }
                    } else {
                        // Without a viewer bitmap only the original is recycled, and any Exception
                        // or Error from recycle is swallowed.
                        try {
                            if (mOriginal != null && !mOriginal.isRecycled()) {
                                mOriginal.recycle();
                                mOriginal = null;
                            }
                        } catch (Exception e) {
                            mOriginal = null;
                        } catch (Error e) {
                            mOriginal = null;
                        }
                    }
                }
            }
        }
        System.gc();
    }

    private void organizeFileDatas() {
        // Builds one ImgInfo per intent path. A missing display or server name falls back to
        // FileUtils.getFileName. Example: name "b.jpg" gives targetPath
        // getCropTempSubFolder()+"b.jpg" and copyPath getCropTempFolder()+"b.jpg".
        for (int i = 0; i < originalFilePaths.length; i++) {
            ImgInfo imgInfo = new ImgInfo();

            imgInfo.originPath = originalFilePaths[i];
            imgInfo.name = (fileOrigianlNames[i] != null) ? fileOrigianlNames[i] : FileUtils
                    .getFileName();
            // The copyPath assigned here is replaced on the next line, so only targetPath keeps
            // the sub-folder path.
            imgInfo.targetPath = imgInfo.copyPath = FileUtils.getCropTempSubFolder() + imgInfo.name;
            imgInfo.copyPath = FileUtils.getCropTempFolder() + imgInfo.name;
            imgInfo.serverName = (fileServerNames[i] != null) ? fileServerNames[i] : FileUtils
                    .getFileName();
            imgInfo.contentType = 1;
            imgList.add(imgInfo);
        }
    }

    @Override
    public void onClick(View v) {
        // Reselect closes the screen and keeps the last result set, which is RESULT_OK from
        // initActivity unless it was changed since.
        if (v.getId() == R.id.reselect)
            finish();
        else {
            // Exceptions from confirm handling are only printed, so a failing click leaves the
            // screen open.
            try {
                onClickImpl(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void onClickImpl(View v) throws Exception {
        int id = v.getId();

        if (id == R.id.confirm) {
            // Outside crop mode, and without forcedCrop, confirm sends right away. Otherwise the
            // current page is cropped, the mode returns to normal, and with forcedCrop the send
            // starts once the crop reports done.
            if (curMode != MODE_CROP && !forcedCrop) {
                try {
                    onClickSend();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                final FrgImageItem mImgItem = getCurrentFragment();
                setMode(MODE_NOMAL);

                if (selectedButton != null)
                    selectedButton.setSelected(false);

                mImgItem.crop(this, new TransactionListener() {

                    @Override
                    public void onActionDone(int mReqCode, Object d, Object reserved) {
                        if (forcedCrop) {
                            try {
                                onClickSend();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, forcedCrop);
            }
        }

    }

    private void onClickSend() throws Exception {
        // Locks events before the worker starts so that further clicks are ignored while files are
        // saved.
        lockEvent();

        // Saving runs on a worker thread named "samplingCapturedImage". With an empty
        // bitmapFileNameList the loop body never runs, so no result intent is set and finish is
        // not called here.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                for (String s : bitmapFileNameList) {
                    // Returns the caller's extras with "send" set to true, together with the page
                    // files.
                    Bundle mBundle = getIntent().getExtras();
                    mBundle.putBoolean("send", true);

                    Intent mIntent = new Intent();
                    mIntent.putExtras(mBundle);

                    FrgImageItem item = getCurrentFragment();
                    if (item == null) {
                        break;
                    }

                    // Snapshots the server names and display names in page order. They are
                    // returned as "fileNames" and "ofn".
                    String[] fileServerNames = fileServerNameList.toArray(new String[fileServerNameList
                            .size()]);
                    String[] fileNames = bitmapFileNameList.toArray(new String[bitmapFileNameList
                            .size()]);

                    ArrayList<String> mFile = new ArrayList<>();
                    for (int i = 0; bitmapPathList.size() > i; i++) {
                        mFile.add(bitmapPathList.get(i));
                        // With forcedCrop the files are sent as they are; otherwise each page whose
                        // fragment still holds its bitmap is saved to its own path first, and any
                        // failed save cancels the result and closes the screen.
                        if (!forcedCrop) {
                            FrgImageItem page = adapter.getFragment(i);
                            if (getCurrentFragment() != null && page != null && page.getBitmapViewer() != null) {
                                boolean result = page.saveImage(bitmapPathList.get(i));
                                if (!result) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                    return;
                                }
                            }
                        }

                    }

                    // Example: with two pages, filePaths is [bitmapPathList(0),
                    // bitmapPathList(1)], the working copies after any save or crop.
                    String[] filePaths = mFile.toArray(new String[mFile.size()]);
                    mIntent.putExtra("filePaths", filePaths);
                    mIntent.putExtra("fileNames", fileServerNames);
                    mIntent.putExtra("ofn", fileNames);
                    setResult(RESULT_OK, mIntent);

                    // Posts the activity to dialogHandler on the thread that created it.
                    Message msg = Message.obtain();
                    msg.obj = ImageEditActivity.this;
                    dialogHandler.sendMessage(msg);

                    finish();
                }

            }
        }, "samplingCapturedImage");
        t.start();
    }


    /**
     * Menu Control
     */
    private void setMenuMode(int mode) {
        // Stores the mode and invalidates the options menu, so that onPrepareOptionsMenu runs
        // again with the new value.
        menuMode = mode;
        ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    public void onBackPressed() {
        // In crop mode, back with forcedCrop cancels the screen. Without it, back leaves crop
        // mode, resets the crop view and restores the normal menu, and it cancels only if no page
        // fragment exists.
        if (curMode == MODE_CROP) {
            if (forcedCrop) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                curMode = MODE_NOMAL;
                FrgImageItem item = getCurrentFragment();
                if (item == null) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                }
                item.initCropView();

                setMenuMode(BTN_NORMAL);

                if (selectedButton != null)
                    selectedButton.setSelected(false);
            }
            return;
        }

        // Outside crop mode, unsaved changes raise the save dialog. Otherwise the current page's
        // edit is cancelled and the screen closes with RESULT_CANCELED.
        if (modified) {
            showDialog(DLG_COMPLETE_SAVE);
        } else {
            FrgImageItem item = getCurrentFragment();
            if (item != null)
                item.setCancel();

            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }


    // MODE
    private static final int BTN_NORMAL = 0x101C;

    /**
     * Values for curMode.
     */
    private static final int MODE_NOMAL = 0;
    private static final int MODE_CROP = 1;

    /**
     * Dialog IDs.
     */
    private static final int DLG_COMPLETE_SAVE = 101;
    /**
     * Progress dialog shown while images load and after each page change.
     */
    private static final int DLG_SENDING_FILE = 100;

    private int menuMode = BTN_NORMAL;
    /**
     * Guards the captured-file name and path between launching the camera and reading its result.
     */
    private final Lock lock = new ReentrantLock();

    public void onClickCrop() {
        // Only acts when not already cropping. It passes the current page's path with isRootFolder
        // true to the fragment and switches the menu to 4572.
        if (curMode != MODE_CROP) {
            curMode = MODE_CROP;

            FrgImageItem item = getCurrentFragment();
            if (item != null) {
                item.selectCropArea(this, getImagePath(viewPager.getCurrentItem(), true), null);
            }


            setMenuMode(4572);
        }
    }

    @Override
    public void onBitmapChange(String path, String filename) {
        // Replaces the path and name at the visible page and passes both lists to the adapter
        // again. A later send returns this new path for that page.
        int curPosition = viewPager.getCurrentItem();
        bitmapPathList.set(curPosition, path);
        bitmapFileNameList.set(curPosition, filename);
        adapter.setBitmapPath(bitmapPathList);
        adapter.setFileName(bitmapFileNameList);
    }

    @Override
    public void onBitmapLoaded(int mPosition, Bitmap bitmap) {
        // A page bitmap finished loading, so the progress dialog from load or page change is
        // dismissed.
        removeDialog(DLG_SENDING_FILE);
    }

    @Override
    public void onFilterImageLoaded(final int position, final Bitmap bmp) {
        // Replaces any earlier preview for this position with a weak reference to the new one.
        mFilterImage.remove(position);
        mFilterImage.put(position, new WeakReference<Bitmap>(bmp));
        new Handler().post(new Runnable() {

            @Override
            public void run() {
            }
        });

    }

    /**
     * The argument only selects the flag in hasCopyFile, and the file name always comes from the
     * visible page. Example: with {0→2}, an argument of 0, isRootFolder true and current name
     * "a.jpg", it returns getCropTempCopy2Folder()+"a.jpg".
     */
    public String getImagePath(int currentFilterImage, boolean isRootFolder) {
        String path = "";
        int flag;
        // With no flag for the position, it falls through to the crop temp folder path.
        if (hasCopyFile.size() < 1 || hasCopyFile.get(currentFilterImage) == null) {
        } else {
            flag = hasCopyFile.get(currentFilterImage);
            switch (flag) {
                case 1:
                    path = FileUtils.getCropTempFolder() + bitmapFileNameList.get(viewPager.getCurrentItem());
                    break;
                case 2:
                    if (isRootFolder)
                        path = FileUtils.getCropTempCopy2Folder() + bitmapFileNameList.get(viewPager.getCurrentItem());
                    else
                        path = FileUtils.getCropTempCopy3Folder() + bitmapFileNameList.get(viewPager.getCurrentItem());

            }
            // A flag other than 1 or 2 returns the empty string.
            return path;
        }
        path = FileUtils.getCropTempFolder() + bitmapFileNameList.get(viewPager.getCurrentItem());
        return path;
    }

    @Override
    public void onImageLoaded(Bitmap arg0, int mPosition) {

    }

    @Override
    public void onProfileCrop() {
        // Profile crop requests from a fragment take the same path as the crop button.
        onClickCrop();
    }

    @Override
    public void onBitmapLoadFail(String message) {
        // Before any change, the failure message is shown if it is not empty and the screen closes
        // with RESULT_CANCELED. After changes only the progress dialog is removed, so earlier
        // edits survive.
        if (!modified) {
            if (!TextUtils.isEmpty(message))
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else
            removeDialog(DLG_SENDING_FILE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to the touched view's own handling.
        return false;

    }

    /**
     * Server names parallel to the bitmap lists, filled by TaskInitImagePath and returned as
     * "fileNames".
     */
    ArrayList<String> fileServerNameList = new ArrayList<String>();

    class TaskInitImagePath extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Shows the progress dialog before the background load starts. It is dismissed when a
            // page bitmap reports loaded or failed.
            showDialog(DLG_SENDING_FILE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int successCount = 0;
            Bitmap mBitmap = null;
            boolean isFail = false;
            for (int i = 0; i < imgList.size(); i++) {
                ImgInfo imgInfo = imgList.get(i);
                // content type 4 is loaded from the uri instead of a local path
                if (imgUri == null || !TextUtils.isEmpty(imgInfo.originPath)
                        && imgInfo.contentType != 4) {
                    try {
                        // A failing decode skips only that image. An OutOfMemoryError clears the
                        // file cache and aborts the whole load with false.
                        mBitmap = MediaManager.getResizedBitamp(imgInfo.originPath,
                                ImageEditActivity.this);
                    } catch (Exception e) {
                        e.getMessage();
                        e.printStackTrace();
                        continue;
                    } catch (OutOfMemoryError er) {
                        er.printStackTrace();
                        FileManager.clearAllFileCache();
                        System.gc();
                        return false;
                    }
                    // The same resized bitmap is written both to the sub-folder copy and to the
                    // editable copy.
                    MediaManager.SaveBitmapToFileCache(mBitmap, imgInfo.targetPath);
                    MediaManager.SaveBitmapToFileCache(mBitmap, imgInfo.copyPath);
                } else {
                    try {
                        mBitmap = MediaManager.getResizedBitamp(imgUri, ImageEditActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        FileManager.clearAllFileCache();
                        System.gc();
                        return false;
                    }
                    // In the uri branch targetPath is rebuilt from the sub-folder and the entry's
                    // name before saving.
                    imgInfo.targetPath = FileUtils.getCropTempSubFolder() + imgInfo.name;
                    MediaManager.SaveBitmapToFileCache(mBitmap, imgInfo.targetPath);
                    MediaManager.SaveBitmapToFileCache(mBitmap, imgInfo.copyPath);
                    isFail = false;
                }

                // All four lists are appended together, so index i refers to the same image in
                // each. Skipped images leave no gap, so a page index can differ from its imgList
                // index.
                if (!isFail) {
                    bitmapFileNameList.add(imgInfo.name);
                    bitmapPathList.add(imgInfo.copyPath);
                    bitmapPathListOriginal.add(imgInfo.targetPath);
                    fileServerNameList.add(imgInfo.serverName);
                    successCount++;
                }
            }

            // The load fails only when no image at all could be decoded.
            if (successCount < 1)
                return false;
            else {
                if (useRatio) {
                    ratio = getIntent().getFloatExtra("ratio", 1);
                }
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A failed load closes the screen with RESULT_CANCELED.
            if (!success) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                // If the activity was destroyed during the load, the adapter is not built.
                if (threadState == 1)
                    return;
                // The activity is passed four times, once for each callback interface. The three
                // lists are passed by reference, so later appends or sets are visible through
                // them.
                adapter = new AdapterEditImage(ImageEditActivity.this,
                        getSupportFragmentManager(), bitmapPathList,  bitmapFileNameList, bitmapPathListOriginal, useRatio,
                        ratio, forcedCrop, ImageEditActivity.this,
                        ImageEditActivity.this, ImageEditActivity.this, ImageEditActivity.this);
                // Loads the first page's filter preview unless the screen is crop-only.
                if (!forcedCrop)
                    adapter.loadFilterViewImage(0);
                try {
                    viewPager.setAdapter(adapter);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    removeDialog(DLG_SENDING_FILE);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
            super.onPostExecute(success);
        }
    }

    /**
     * Holds 0 while alive and 1 once onDestroy has run. onPostExecute checks it before touching
     * the views.
     */
    private int threadState = 0;
}
