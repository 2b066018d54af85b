/*
 * Builds an image search camera screen. It inflates its own layout, sends every button tap through
 * one click listener to a host ActionListener, and owns an ImageSearchCameraPreview that
 * initCameraLayout creates once and re-attaches on each start. showLayout and startCamera bring
 * the preview up, hideLayout and stopCamera pause it, and destroyCamera cancels timers and
 * releases the camera. One second after a start, a hint panel slides up and loops a hand animation
 * driven by mCountdown; any tap hides it. A shutter tap disables the button until
 * cameraPictureCallback hands the bytes and orientation to the host, turns the flash off and
 * enables the button again.
 */
package com.skplanet.renvadex.global.subfragment.imagesearch;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.toucheffect.TouchEffectImageView;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import java.util.Locale;

import skt.tmall.mobile.util.Trace;

public class ImageSearchCameraLayout extends RelativeLayout {
    private static final String TAG = "ImageSearchCameraLayout";

    private ImageSearchCameraPreview cameraPreview;
    private FrameLayout cameraPreviewLayout;

    private View albumBtn;
    private ImageView cameraShutterBtn;
    private View shotHistoryBtn;
    private ImageView closeBtn;
    private ImageView infoBtn;
    private ImageView cameraFlashBtn;
    // Flash state values: 0 auto, 1 on, 2 off
    private int cameraFlash = 2;
    /**
     * Host callbacks. This stays null until setActionListener runs, and while it is null a tap
     * only hides the hint and stops its animation.
     */
    private ActionListener listener;

    private View mInfoLayout;
    private TouchEffectImageView mCloseInfo;
    private ImageView mInfoIconView;

    /**
     * Becomes true once the hint has been scheduled. startCamera passes it back to
     * initCameraLayout, so the hint slides up only once per instance; stopCamera clears it again
     * while the hint is still pending.
     */
    private boolean mInfoViewFlag = false;

    /**
     * Loops the hint's hand icon frames. It is created when the slide-up animation ends and is
     * cancelled by any tap, by stopCamera and by destroyCamera.
     */
    private CountDownTimer mCountdown = null;

    /**
     * The pending delayed task that slides the hint up. It is kept so stopCamera and destroyCamera
     * can remove it from mInfoLayout's queue before it runs, and the task clears it itself when it
     * runs.
     */
    private Runnable mShowInfoRunnable = null;

    public ImageSearchCameraLayout(Context context) {
        super(context);
        init(context);
    }

    public ImageSearchCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImageSearchCameraLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout into this view, gives every button the same viewOnClickListener and
     * sizes the guide image. An exception, such as a missing view, is only logged and leaves the
     * fields assigned after it null.
     */
    private void init(Context context) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.x_layout_imagesearch_camera, this, true);

            setBackgroundColor(0xff000000);

            cameraPreviewLayout = (FrameLayout)view.findViewById(R.id.cameraPreviewLayout);

            albumBtn = view.findViewById(R.id.albumBtn);
            albumBtn.setOnClickListener(viewOnClickListener);
            cameraShutterBtn = (ImageView)view.findViewById(R.id.cameraShutterBtn);
            cameraShutterBtn.setOnClickListener(viewOnClickListener);

            shotHistoryBtn = view.findViewById(R.id.shotHistoryBtn);
            shotHistoryBtn.setOnClickListener(viewOnClickListener);

            closeBtn = (ImageView)view.findViewById(R.id.X_Tab_ImageSearch_Top_Close);
            closeBtn.setOnClickListener(viewOnClickListener);
            infoBtn = (ImageView)view.findViewById(R.id.infoBtn);
            infoBtn.setOnClickListener(viewOnClickListener);
            cameraFlashBtn = (ImageView)view.findViewById(R.id.cameraFlashBtn);
            cameraFlashBtn.setOnClickListener(viewOnClickListener);

            mInfoLayout = view.findViewById(R.id.imagesearch_info_layout);
            mCloseInfo = (TouchEffectImageView)view.findViewById(R.id.imagesearch_info_close);
            mCloseInfo.setOnClickListener(viewOnClickListener);
            mInfoIconView = (ImageView)view.findViewById(R.id.imagesearch_hand_icon);

            View viewGuide = view.findViewById(R.id.guide_image_view);
            // The guide's height becomes the screen width less 64 dp, converted to pixels by
            // getDpToPx.
            int nWidth = FlexScreen.getInstance().getScreenWidth() - Mobile11stApplication.getDpToPx(context, 64);
            viewGuide.getLayoutParams().height = nWidth;

            // Devices whose upper-cased model name contains the model constant from Defines get
            // the guide pushed down by a 65 dp top margin.
            if (android.os.Build.MODEL.toUpperCase(Locale.KOREA).contains(Defines.MODEL_GALAXY_NOTE)) {
                RelativeLayout.LayoutParams plControl = (RelativeLayout.LayoutParams)viewGuide.getLayoutParams();
                plControl.topMargin = Mobile11stApplication.getDpToPx(context, 65);
                viewGuide.setLayoutParams(plControl);
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * startCamera does nothing until cameraPreview exists, so initCameraLayout must have run once
     * before this shows a preview.
     */
    public void showLayout() {
        try {
            setVisibility(VISIBLE);
            startCamera();
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    /**
     * Hides the hint before hiding the whole screen, then pauses the camera and drops any pending
     * hint.
     */
    public void hideLayout() {
        try {
            mInfoLayout.setVisibility(View.GONE);
            setVisibility(GONE);
            stopCamera();
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    /**
     * Acts only once initCameraLayout has created cameraPreview. It re-attaches the preview,
     * passing mInfoViewFlag so a hint already scheduled is not scheduled again, and asks the
     * preview to resume. Right after re-attachment the preview's camera may not be open yet; in
     * that case the preview's startCamera skips, and its surface callbacks start the preview
     * instead.
     */
    public void startCamera() {
        try {
            if (cameraPreview != null) {
                initCameraLayout(mInfoViewFlag);
                cameraPreview.startCamera();
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    /**
     * Pauses without releasing: cancels the hand loop, drops a pending hint and stops the preview,
     * which also turns the flash off.
     */
    public void stopCamera() {
        try {
            if(mCountdown != null){
                mCountdown.cancel();
                mCountdown = null;
            }
            // A hint still pending is dropped here and scheduled again by the next startCamera.
            if (mShowInfoRunnable != null) {
                mInfoLayout.removeCallbacks(mShowInfoRunnable);
                mShowInfoRunnable = null;
                mInfoViewFlag = false;
            }
            if (cameraPreview != null) {
                cameraPreview.stopCamera();
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    /**
     * Unlike stopCamera, this leaves mInfoViewFlag as it is, so a hint dropped here is not
     * scheduled again by a later startCamera. The preview releases its camera but stays cached and
     * attached.
     */
    public void destroyCamera() {
        try {
            if(mCountdown != null){
                mCountdown.cancel();
                mCountdown = null;
            }
            if (mShowInfoRunnable != null) {
                mInfoLayout.removeCallbacks(mShowInfoRunnable);
                mShowInfoRunnable = null;
            }

            if (cameraPreview != null) {
                cameraPreview.destroyCamera();
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }


    /**
     * Every tap is first reported to GAOnClickListener, then hides the hint and stops the hand
     * loop, and only then is dispatched by view id. The hint's close button has no case of its
     * own, so those shared steps are its whole effect.
     */
    private OnClickListener viewOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                GAOnClickListener.onClick(v);
                mInfoLayout.setVisibility(View.GONE);
                if (mCountdown != null) {
                    mCountdown.cancel();
                    mCountdown = null;
                }
                if (listener != null) {
                    switch (v.getId()) {
                        case R.id.albumBtn:
                            listener.onAlbum();
                            break;
                        case R.id.cameraShutterBtn:
                            // The shutter stays disabled until cameraPictureCallback runs, or
                            // until the capture fails to start, so repeated taps cannot start a
                            // second capture while one is pending.
                            cameraShutterBtn.setEnabled(false);
                            shootingCamera();
                            break;
                        case R.id.shotHistoryBtn:
                            listener.onHistory();
                            break;
                        case R.id.X_Tab_ImageSearch_Top_Close:
                            listener.onClose();
                            break;
                        // The toggle reads the preview's state, not cameraFlash, so auto (0) also
                        // goes to off (2). changeCameraFlash then applies the new state to the
                        // camera.
                        case R.id.cameraFlashBtn:
                            // toggle between off (2) and on (1)
                            changeCameraFlash(
                                    cameraPreview.getFlashState() == 2 ? 1 : 2);
                            break;
                        case R.id.infoBtn:
                            listener.onInfoPopup();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Trace.e(TAG, e);
            }
        }

        // Registers cameraPictureCallback before capturing, because Capture does nothing without a
        // listener. Each path that will bring no callback re-enables the shutter here: Capture
        // returning false, a missing preview, or an exception.
        private void shootingCamera() {
            try {
                if (cameraPreview != null) {
                    cameraPreview.setActionListener(cameraPictureCallback);
                    if (!cameraPreview.Capture()) {
                        cameraShutterBtn.setEnabled(true);
                    }
                } else {
                    cameraShutterBtn.setEnabled(true);
                }
            } catch (Exception e) {
                Trace.e(TAG, e);
                cameraShutterBtn.setEnabled(true);
            }
        }
    };

    /**
     * Only non-empty data goes to the host, together with the preview's current display
     * orientation as the degree. Whatever the result, the flash is turned off, the off state goes
     * through changeCameraFlash so the button image matches, and the shutter is enabled again.
     */
    private ImageSearchCameraPreview.ActionListener cameraPictureCallback = new ImageSearchCameraPreview.ActionListener() {
        @Override
        public void onPictureTaken(boolean success, byte[] data, Camera camera) {
            try {
                if (listener != null && data != null && data.length > 0) {
                    listener.onPictureTaken(data, cameraPreview.mDisplayOrientation);
                }
                cameraPreview.stopFlash();
                changeCameraFlash(2);
                cameraShutterBtn.setEnabled(true);
            } catch (Exception e) {
                Trace.e(TAG, e);
            }
        }
    };

    /**
     * Stores the state in both this layout and the preview, then lets updateFlashButtonImage
     * switch the camera flash and the button to match. Before initCameraLayout the preview is
     * null, so the call throws and is only logged, with cameraFlash already changed.
     */
    public void changeCameraFlash(int flash) {
        try {
            cameraFlash = flash;
            cameraPreview.setFlashValue(flash);
            updateFlashButtonImage();
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    /**
     * Callbacks sent to the host. onPictureTaken receives the JPEG bytes from the camera and the
     * preview's display orientation in degrees.
     */
    public interface ActionListener {
        void onAlbum();
        void onPictureTaken(byte[] data, int degree);
        void onClose();
        void onHistory();
        void onInfoPopup();
    }

    /**
     * Creates the preview on first use and adds it to cameraPreviewLayout at full size.
     * removeAllViews comes first because the same view instance is added each time, and addView
     * rejects a view that still has a parent. flag becomes mInfoViewFlag and decides whether the
     * hint is scheduled.
     */
    public void initCameraLayout(boolean flag) {
        try {
            if (cameraPreview == null) {
                cameraPreview = new ImageSearchCameraPreview(getContext());
            }
            mInfoViewFlag = flag;

            cameraPreviewLayout.setVisibility(View.VISIBLE);
            cameraPreviewLayout.removeAllViews();
            FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            l.setMargins(0, 0, 0, 0);
            cameraPreviewLayout.addView(cameraPreview, l);
            cameraPreviewLayout.requestLayout();


            // While cameraFlash is not negative, as with the 1 and 2 this class stores, each
            // attach resets the preview to off (2) whatever was chosen last.
            // updateFlashButtonImage then brings the camera and the button in line.
            if (cameraFlash > -1) {
                cameraPreview.setFlashValue(2);
            }
            updateFlashButtonImage();

            // On the first call, or the first after a pending hint was cancelled, the hint slides
            // up after 1000 ms, and the hand icon timer starts when that animation ends.
            if(!mInfoViewFlag){
                mInfoViewFlag = true;
                mInfoLayout.postDelayed(mShowInfoRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mShowInfoRunnable = null;
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Ticks about every 1200 ms over 7200 ms. onFinish resets the
                                // frame count and restarts the timer, so the loop runs until a
                                // tap, stopCamera or destroyCamera cancels it.
                                mCountdown = new CountDownTimer(7200, 1200) {
                                    private int nCount = 0;
                                    private int[] imgLists = { R.drawable.hand2,
                                            R.drawable.hand1, R.drawable.hand0 };

                                    public void onTick(long millisUntilFinished) {
                                        try {
                                            // Frames cycle through the three drawables by nCount %
                                            // 3, so counts 0 to 4 show indexes 0, 1, 2, 0, 1.
                                            mInfoIconView.setBackgroundResource(imgLists[nCount % 3]);
                                            nCount++;
                                            // After the fifth frame, a separate Handler shows
                                            // hand0 1200 ms later. This post is not tied to
                                            // mCountdown, so cancelling the timer does not remove
                                            // it.
                                            if(nCount == 5){
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        mInfoIconView.setBackgroundResource(R.drawable.hand0);
                                                    }
                                                }, 1200);
                                            }
                                        } catch (Exception e) {
                                            Trace.e(TAG, e);
                                        }
                                    }

                                    public void onFinish() {
                                        nCount = 0;
                                        start();
                                    }
                                };
                                mCountdown.start();
                            }
                        });
                        mInfoLayout.startAnimation(anim);
                        mInfoLayout.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
            else{
                // When the hint was already scheduled or shown, a re-attach keeps it hidden.
                mInfoLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    /**
     * Syncs the button and the physical flash with the preview's state, not with cameraFlash. Auto
     * (0) is handled like off: stopFlash turns the flash off and sets the preview's state to 2
     * when the camera lists flash modes. On (1) gets the other background, and runFlash applies
     * it. Any other value leaves the button only deselected.
     */
    private void updateFlashButtonImage() {
        try {
            if (cameraPreview != null) {
                cameraFlashBtn.setSelected(false);
                switch (cameraPreview.getFlashState()) {
                    case 0:
                    case 2:
                        cameraFlashBtn.setBackgroundResource(R.drawable.imagesearch_camera_bottom_flash_bg);
                        cameraFlashBtn.setContentDescription("플래시 버튼을 활성화 합니다.");
                        cameraPreview.stopFlash();
                        break;
                    case 1:
                        cameraFlashBtn.setBackgroundResource(R.drawable.imagesearch_camera_bottom_flash_noneflsh_bg);
                        cameraFlashBtn.setContentDescription("플래시 버튼을 비활성화 합니다.");
                        cameraPreview.runFlash();
                        break;
                }
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }
}
