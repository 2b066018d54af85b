/*
 * Shows one image inside a PinchViewer, using settings that newInstance packs into the fragment
 * arguments. onCreateView reads those arguments and sends every touch to a GestureDetector. Unless
 * the page is a gallery preview, it also starts loading the file for album type 0. When
 * setMenuVisibility(true) arrives, the file is loaded for album types 0, 3, 6 and 7, with
 * imageType acting as a one-shot guard. Bitmaps delivered to loadFileListener pass through
 * setImageOnUiThread, which either displays them on the UI thread or recycles them when the viewer
 * is gone and the FileManager cache does not hold them.
 */
package com.skplanet.ec2sdk.view.PhotoViewer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.PhotoViewerActivity;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;
import com.skplanet.ec2sdk.view.gallery.file.FileManager;

public class FlickingViewer extends Fragment implements GestureDetector.OnGestureListener {

    private PinchViewer pinchView;
    int position = -1;
    int albumType = 0;
    /**
     * -1 means no load has started yet. Once a load starts or a bitmap arrives it becomes 2, which
     * stops further loads and is also stored as the viewer's tag.
     */
    int imageType = -1;

    private boolean mIsGalleryPreview = false;
    private int mMediaType = 1;
    private int mWidth;
    private int mHeight;

    /**
     * The argument keys written here must match the keys read back in onCreateView and
     * setMenuVisibility.
     */
    public static FlickingViewer newInstance(String rootPath, String fileName, String serverFileName, int albumType, String srcPath, boolean isPreview, int mediaType, int width, int height) {
        FlickingViewer f = new FlickingViewer();

        Bundle args = new Bundle();
        args.putString("rootPath", rootPath);
        args.putString("fileName", fileName);
        args.putString("serverFileName", serverFileName);
        args.putInt("albumType", albumType);
        args.putString("srcPath", srcPath);
        args.putBoolean("isPreview", isPreview);
        args.putInt("mediaType", mediaType);
        args.putInt("width", width);
        args.putInt("height", height);

        f.setArguments(args);
        return f;
    }

    private GestureDetector mGd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pinch_viewer, container, false);

        Bundle args = getArguments();
        position = args.getInt("position");
        albumType = args.getInt("albumType");
        mIsGalleryPreview = args.getBoolean("isPreview", false);
        mMediaType = args.getInt("mediaType", 1);
        mWidth = args.getInt("width", 0);
        mHeight = args.getInt("height", 0);

        // This fragment supplies the callbacks. Only onDown returns true, so the detector follows
        // each gesture, but none of the other callbacks consumes one.
        mGd = new GestureDetector(this);

        // The root of R.layout.pinch_viewer must be a PinchViewer, or this cast throws.
        pinchView = (PinchViewer) v;
        // The host activity must be a PhotoViewerActivity, or this cast throws.
        pinchView.init((PhotoViewerActivity) getActivity());
        pinchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is passed to the detector, but the listener returns false, so the
                // PinchViewer still receives the event and can pinch and drag.
                switch (event.getActionMasked()) {
                    default:
                        if(mGd != null) mGd.onTouchEvent(event);
                        return false;
                }

            }
        });

        String fileName = args.getString("fileName");


        // Gallery previews skip the first load. Otherwise album type 0 loads here whatever the
        // visibility hint, and other album types wait for setMenuVisibility.
        if (!mIsGalleryPreview) {
            if (this.getUserVisibleHint()) {
                switch (albumType) {
                    case 0:
                        pinchView.loadImage(fileName, mWidth, mHeight);
                        break;
                }

            } else {
                switch (albumType) {
                    case 0:
                        pinchView.loadImage(fileName, mWidth, mHeight);
                        break;
                }
            }
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // The arguments are assumed to be non-null, which holds when the fragment was built
        // through newInstance.
        Bundle args = getArguments();
        String fileName = args.getString("fileName");
        String serverFileName = args.getString("serverFileName");

        if (menuVisible) {
            // pinchView is null before onCreateView and after onDestroyView, so a visibility
            // change at those times only updates the hint.
            if (pinchView != null) {
                switch (albumType) {
                    case 0: {
                        if (mMediaType == 3) {
                            // imageType is set before loading so that repeated calls do not
                            // reload. For example, two calls with true: the first moves -1 to 2
                            // and loads, the second finds 2 and skips.
                            if (imageType != 2) {
                                imageType = 2;
                                loadImageFromFile(serverFileName, fileName, loadFileListener);
                            }
                        } else {
                            if (imageType != 2) {
                                imageType = 2;
                                loadImageFromFile(serverFileName, fileName, loadFileListener);
                            }
                        }
                    }
                    break;
                    case 3:
                    case 6:
                    case 7: {
                        if (imageType != 2) {
                            imageType = 2;
                            loadImageFromFile(serverFileName, fileName, loadFileListener);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }

        // onCreateView reads this hint back through getUserVisibleHint.
        this.setUserVisibleHint(menuVisible);
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onDestroyView() {
        if (pinchView != null) {
            // pinchView is cleared after release so that pending UI Runnables and later callbacks
            // treat the view as gone and recycle bitmaps instead of drawing them.
            pinchView.onDestroy();
            pinchView = null;
        }
        super.onDestroyView();
    }

    public void onStop() {
        super.onStop();
    }

    TransactionListener loadFileListener = new TransactionListener() {
        @Override
        public void onActionDone(int resultCode, Object bitmap, Object tag) {
            // The tag must be non-null. Its string form is the file name, which is also used as
            // the bitmap cache key.
            String fileName = tag.toString();
            if (bitmap != null) {
                imageType = 2;
                setImageOnUiThread(fileName, (Bitmap) bitmap, imageType);
            } else if (!StringUtils.isEmpty(fileName)) {
                setImageOnUiThread(fileName, (Bitmap) bitmap, imageType);
            }
        }
    };

    public void loadImageFromFile(String rootPath, String fileName, TransactionListener listener) {
        // pinchView must be non-null here; setMenuVisibility checks it before calling. The size
        // used is the one taken from the arguments.
        pinchView.loadImage(fileName, mWidth, mHeight);
    }

    private void setImageOnUiThread(final String fileName, final Bitmap bmp, final int type) {
        if (bmp == null) {
            if (pinchView != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pinchView.setDefaultImage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        else if (pinchView != null) {
            // The type travels through the view tag and is parsed back from its string form inside
            // the Runnable, so the tag must hold an integer.
            pinchView.setTag(type);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onDestroyView can clear pinchView between posting this Runnable and running
                    // it. In that case the bitmap is recycled, unless the cache still owns it.
                    if (pinchView != null) {
                        // Large bitmaps exceed the hardware texture limit, so fall back to software rendering
                        if (bmp.getWidth() <= 2048 && bmp.getHeight() <= 2048) {
                            ViewUtil.setLayerType(pinchView, View.LAYER_TYPE_HARDWARE);
                        } else {
                            // For example, a 4000x3000 bitmap fails the width check and is drawn
                            // with a software layer.
                            ViewUtil.setLayerType(pinchView, View.LAYER_TYPE_SOFTWARE);
                        }

                        int type = Integer.parseInt(pinchView.getTag().toString());

                        // Type 2 marks the final image, so the progress bar is hidden. Any other
                        // type keeps the bar showing while drawing.
                        if (type == 2) {
                            pinchView.displayProgressBar(false);
                        } else {
                            pinchView.displayProgressBar(true);
                        }
                        pinchView.setImageBitmap(fileName, bmp, type);
                    } else {
                        try {
                            if (!TextUtils.isEmpty(fileName)) {
                                if (!FileManager.getBitmapCache().containsKey(fileName)) {
                                    bmp.recycle();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // The viewer is already gone, so nothing will display this bitmap. It is freed unless
            // the shared cache still refers to it.
            if (!FileManager.getBitmapCache().containsKey(fileName)) {
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        e.getAction();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
