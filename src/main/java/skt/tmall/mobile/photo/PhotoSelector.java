/*
 * Lets a web page attach photos. photoSelectRequest opens either an in-app multi-photo picker or
 * the camera from the Intro activity, using request codes 838 and 837, and stores the upload URL,
 * the order number and the camera output Uri in static fields. uploadPhotoAlbumSelect, called once
 * the picker or camera has finished, re-encodes the chosen images as JPEG files in the external
 * cache directory. It then hands the paths to fileUpload, which posts them in a background task
 * behind a progress dialog and passes the server reply to a page script. The static fields are the
 * only link between the request step and the upload step, so an upload must follow a
 * photoSelectRequest of the same type.
 */
package skt.tmall.mobile.photo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.renvadex.review.photo.PhotoReviewDataManager;
import com.renvadex.review.photo.PhotoReviewImageEffectManager;
import com.renvadex.review.util.PhotoReviewUtils;
import com.skplanet.renvadex.global.intro.Intro;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.Trace;

/**
 * 사진을 찍거나 라이브러리를 통해 선택한 후 이미지를 등록하는 기능
 */
/**
 * mOrdNo값이 Static으로 되어있음.
 * 새로운 Activity를 생성 할 경우 액티비티 재생성 시점과 상관 없이 값이 유지됨.
 */
public class PhotoSelector
{
    /**
     * Set only by the camera branch of photoSelectRequest and read by the camera branch of
     * uploadPhotoAlbumSelect; it holds a file Uri, so getPath yields a filesystem path.
     */
    private static Uri mCameraFileUri;
    /**
     * Read later on the AsyncTask's background thread when the upload helper is created.
     */
    private static String mUploadUrl;
    /**
     * Sent as the ordNo request parameter with every upload.
     */
    private static String mOrdNo;

    /**
     * 이미지 등록을 위해 카메라 사용 또는 라이브러리 선택 후 등록 화면을 요청한다
     * 
     * @param type
     *            ALBUM:라이브러리를 선택, 그외:카메라 사용
     * @param uploadUrl
     *            이미지 등록 URL
     * @param ordNo
     *            주문번호
     * @param pickNum
     *            라이브러리 선택시 선택 가능 갯수
     */
    public static void photoSelectRequest(String type, String uploadUrl, String ordNo, int pickNum)
    {
        // Any exception, including one thrown when Intro.instance is null or the content query
        // fails, is logged and no screen opens.
        try
        {
            // Stored before branching so that the later upload sees these values whichever source
            // is used.
            mUploadUrl = uploadUrl;
            mOrdNo = ordNo;
            if ("ALBUM".equals(type))
            {
                // Gallery data is loaded only once; later requests reuse it.
                if (!PhotoReviewDataManager.getInstance().isInitGalleryData())
                    PhotoReviewDataManager.getInstance().initGalleryData(Intro.instance, "");
                Intent intent = new Intent(Intro.instance, com.renvadex.review.photo.PhotoSelector.class);
                intent.putExtra("PICK_NUM", pickNum);
                // The result handler tells the sources apart by request code: 838 means the album
                // picker and 837 means the camera.
                Intro.instance.startActivityForResult(intent, 838);
            }
            else
            {
                // Android 7(API 24) 이상에서는 Content Uri로 촬영 결과를 받는다
                if (Build.VERSION.SDK_INT >= 24) {
                    // A MediaStore row is inserted to get a content Uri the camera app can write
                    // to, because file Uris passed to other apps are rejected from API 24 on.
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                    Uri uri = Intro.instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // The camera writes through the content Uri, but the upload step reads by
                    // path, so the row's file Uri is stored instead.
                    mCameraFileUri = convertContentToFileUri(uri);
                    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    Intro.instance.startActivityForResult(imageCaptureIntent, 837);
                } else {
                    String filePath = PhotoReviewUtils.makeFilePath();
                    File f = new File(filePath);
                    mCameraFileUri = Uri.fromFile(f);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraFileUri);
                    Intro.instance.startActivityForResult(intent, 837);
                }

            }
        }
        catch (Exception e)
        {
            Trace.e("PhotoSelector", e);
        }
    }

    /**
     * Content Provider를 통해 등록된 Uri에 대한 물리적 파일 Uri를 구한다.
     * @return 컨텐츠에 대한 실제 물리적 파일 Uri
     */
    private static Uri convertContentToFileUri(Uri uri) throws Exception {
        Cursor cursor = null;
        try {
            cursor = Intro.instance.getContentResolver().query(uri, null, null, null, null);
            cursor.moveToNext();
            String path = cursor.getString( cursor.getColumnIndex( "_data"));
            return Uri.fromFile(new File(path));
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 이미지를 등록한다. 라이브러리 선택시 사이즈 변환 등을 하도록 한다.
     * 변경사항은 캐쉬 Path 에도 관여가 되는 사항이 있으므로 로직의 변경에는 주의를 필요로 함
     * 
     * @param type
     *            ALBUM:라이브러리를 선택, 그외:카메라 사용
     */
    public static void uploadPhotoAlbumSelect(String type)
    {
        try
        {
            ArrayList<String> resizedPicPath = new ArrayList<String>();
            if ("ALBUM".equals(type))
            {
                // The list order sets both the cache file index and the attach_file number used in
                // the upload.
                ArrayList<String> uploadPicPath = PhotoReviewImageEffectManager.getInstance().getListPhotoSelectedPath();
                for (int i = 0; i < uploadPicPath.size(); i++)
                {
                    String picPath = uploadPicPath.get(i);
                    Bitmap resize = PhotoReviewUtils.getResizedBitmap(Intro.instance, picPath);

                    // Example: three selected photos become uploadImage0.jpg to uploadImage2.jpg
                    // in the external cache directory.
                    String fName = Intro.instance.getExternalCacheDir().getPath() + "/uploadImage" + i + ".jpg";
                    FileOutputStream out = new FileOutputStream(fName);
                    try {
                        // Quality is 80 on a 0 to 100 scale; the finally closes the stream even
                        // when compress throws.
                        resize.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    } finally {
                        out.close();
                    }
                    resizedPicPath.add(fName);
                }
            }
            else
            {
                String picPath = null;
                // 바로촬영 화면에서 사진 업로드
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(mCameraFileUri);
                Intro.instance.sendBroadcast(mediaScanIntent);
                // Relies on mCameraFileUri from an earlier camera request; if it is null, the
                // exception lands in the catch below and nothing is uploaded.
                picPath = mCameraFileUri.getPath();
                Bitmap resize = PhotoReviewUtils.getResizedBitmap(Intro.instance, picPath);

                String fName = Intro.instance.getExternalCacheDir().getPath() + "/uploadImage" + 1 + ".jpg";
                FileOutputStream out = new FileOutputStream(fName);
                try {
                    resize.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } finally {
                    out.close();
                }
                resizedPicPath.add(fName);
            }

            fileUpload(resizedPicPath);
        }
        catch (Exception e)
        {
            Trace.e("PhotoSelector", e);
        }
    }

    /**
     * 이미지를 등록 서버로 업로드한다
     * @param filePathList 업로드할 파일 경로 목록
     */
    private static void fileUpload(final ArrayList<String> filePathList)
    {
        try
        {
            if (filePathList != null && !filePathList.isEmpty())
            {
                // A null cancel listener makes the dialog hide its cancel button, so the user
                // cannot stop an upload.
                final PhotoSelectorProgress photoProgress = new PhotoSelectorProgress(Intro.instance, null);
                AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>()
                {
                    // Written in doInBackground and read in onPostExecute; AsyncTask runs the
                    // second only after the first has returned.
                    String response = "";
                    String resultMsg = "";

                    @Override
                    protected void onPreExecute()
                    {
                    }

                    @Override
                    protected void onPostExecute(Boolean result)
                    {
                        try
                        {
                            // On success the reply is URL-encoded and passed as one quoted string
                            // argument to a page function. It goes to the popup browser when that
                            // is showing, otherwise to the current hybrid browser; if neither
                            // exists, the reply is dropped.
                            if (result)
                            {
                                if (SPopupBrowserManager.getInstance().isShowing())
                                    SPopupBrowserManager.getInstance().getBrowser()
                                            .loadScript("tmall.order.mypage.returnImgList('" + URLEncoder.encode(response, "utf-8") + "');");
                                else
                                {
                                    HBBrowser oHbBrowser = HBComponentManager.getInstance().getCurrentBrowser();
                                    if (oHbBrowser != null)
                                        HBComponentManager.getInstance()
                                                .loadScript("tmall.order.mypage.returnImgList('" + URLEncoder.encode(response, "utf-8") + "');");
                                }
                            }
                            else
                                Toast.makeText(Intro.instance, resultMsg, Toast.LENGTH_SHORT).show();

                            // The listener's onFinish may already have dismissed the dialog; a
                            // second dismiss has no effect.
                            photoProgress.dismiss();
                        }
                        catch (Exception e)
                        {
                            Trace.e("PhotoSelector", e);
                        }
                    }

                    @Override
                    protected Boolean doInBackground(String... filePath)
                    {
                        try
                        {
                            PhotoSelectorUploadUtil fu = new PhotoSelectorUploadUtil(Intro.instance,
                                    mUploadUrl,
                                    new PhotoSelectorUploadUtil.ProgressListener()
                                    {

                                        @Override
                                        public void onStart()
                                        {

                                            try
                                            {
                                                // The bar is reset to 0 when the helper reports the
                                                // start of the transfer.
                                                photoProgress.updateProgres(0);
                                            }
                                            catch (Exception e)
                                            {
                                                Trace.e("PhotoSelector", e);
                                            }
                                        }

                                        @Override
                                        public void onReceive()
                                        {
                                        }

                                        @Override
                                        public void onProgressChanged(int progress)
                                        {
                                            try
                                            {
                                                photoProgress.updateProgres(progress);
                                            }
                                            catch (Exception e)
                                            {
                                                Trace.e("PhotoSelector", e);
                                            }
                                        }

                                        @Override
                                        public void onFinish()
                                        {
                                            try
                                            {
                                                photoProgress.dismiss();
                                            }
                                            catch (Exception e)
                                            {
                                                Trace.e("PhotoSelector", e);
                                            }
                                        }
                                    }, "UTF-8");

                            fu.addParameter("ordNo", mOrdNo);

                            for (int i = 0; i < filePathList.size(); i++)
                            {
                                Trace.d("PhotoSelector", "attach_file" + i + ": " + filePathList.get(i));
                                // Log indexes start at 0 but field names start at 1, so the first
                                // file is logged as attach_file0 and sent as attach_file1.
                                fu.addFile("attach_file" + (i + 1), new File(filePathList.get(i)));
                            }

                            response = fu.request();
                            Trace.d("PhotoSelector", "response = " + response);
                            // A reply that is not valid JSON throws here, and the catch sets the
                            // fixed fallback message.
                            JSONObject joResult = new JSONObject(response);

                            // opt returns an Object, so only a string value matches:
                            // {"resultCd":"SUCCESS"} returns true.
                            if ("SUCCESS".equals(joResult.opt("resultCd")))
                                return true;
                            else
                                resultMsg = joResult.optString("resultMsg", "파일 업로드에 실패하였습니다. 잠시 후 다시 시도해 주세요.");
                        }
                        catch (Exception e)
                        {
                            resultMsg = "파일 업로드에 실패하였습니다. 잠시 후 다시 시도해 주세요.";
                            Trace.e("PhotoSelector", e);
                        }

                        return false;
                    }

                };
                task.execute();

                // Called on the UI thread, onPostExecute is posted to that thread's queue, so the
                // dialog is already showing when it runs.
                photoProgress.setCancelable(false);
                photoProgress.show();
            }
        }
        catch (Exception e){
            Trace.e("PhotoSelector", e);
        }
    }

}
