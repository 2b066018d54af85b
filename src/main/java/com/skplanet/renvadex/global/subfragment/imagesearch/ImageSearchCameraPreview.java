/*
 * Wraps the legacy android.hardware.Camera in a SurfaceView. The surface callbacks open the camera
 * when the surface is created, set focus mode, picture size and display orientation and start the
 * preview when it changes, and release the camera when it is destroyed. The owning layout pauses
 * and resumes through startCamera and stopCamera, records the flash state with setFlashValue,
 * applies it with runFlash or stopFlash, and calls Capture. A capture runs auto focus and then
 * takePicture, and the JPEG bytes reach the one ActionListener through cameraPictureCallback.
 * mDisplayOrientation is read by the owner and reported with each picture.
 */
package com.skplanet.renvadex.global.subfragment.imagesearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

import skt.tmall.mobile.util.Trace;

@SuppressWarnings({"deprecation", "UnusedDeclaration"})
public class ImageSearchCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "ImageSearchCameraPreview";

    // Held only between surfaceCreated and destroyCamera.
    private Camera mCamera;
    private SurfaceHolder mHolder = null;
    // Flash state values: 0 auto, 1 on, 2 off
    private int mFlashState = 0;
    private ActionListener listener;
    // Degrees by which the preview is rotated. init and onConfigurationChanged set it from the
    // configuration, setDisplayOrientation replaces it with the computed value when the context is
    // an Activity, and the owning layout reports it as the picture's degree.
    public int mDisplayOrientation;
    // Used directly as the camera id for Camera.open and Camera.getCameraInfo. This class only
    // ever sets it to the back-facing value.
    private int mCameraSwitchState = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Context mContext;

    // Receives the JPEG bytes from takePicture and forwards them with success true. If the
    // listener throws, the failure is reported again with no data.
    private Camera.PictureCallback cameraPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                if (listener != null) {
                    listener.onPictureTaken(true, data, camera);
                }
            } catch (Exception e) {
                Trace.e(TAG, e);
                listener.onPictureTaken(false, null, null);
            }
        }
    };

    // Passed to takePicture so that a click sound effect plays when the shutter fires.
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            try {
                @SuppressLint("ServiceCast")
                AudioManager mgr = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
                mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
            } catch (Exception e) {
                Trace.e(TAG, e);
            }
        }
    };

    public interface ActionListener {
        void onPictureTaken(boolean success, byte[] data, Camera camera);
    }

    public ImageSearchCameraPreview(Context context){
        super(context);

        try{
            mContext = context;
            mCameraSwitchState = CameraInfo.CAMERA_FACING_BACK;
            init();
        }catch(Exception e){
            Trace.e(TAG, e);
        }
    }

    // The holder callback is registered only while mHolder is null, so repeated calls do not add
    // it twice. Portrait and undefined orientations start at 90 degrees, landscape at 0.
    private void init()
    {
        try {
            destroyCamera();
            if(mHolder == null){
                mHolder = getHolder();
                mHolder.addCallback(this);
                mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            int orientation = getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    mDisplayOrientation = 90;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    mDisplayOrientation = 0;
                    break;
                default:
                    mDisplayOrientation = 90;
                    break;
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    // Configures and starts the preview whenever the surface size or format changes, and returns
    // early when surfaceCreated opened no camera. Focus mode is applied first, then a picture size
    // is searched for; a failure in that search only skips setPictureSize.
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
        try {
            if(mCamera == null) return;
            Camera.Parameters parameters = mCamera.getParameters();
            setPreviewAutoFocus(parameters);
            try {
                List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
                List<Camera.Size> preViewSizes = parameters.getSupportedPreviewSizes();
                int i = 0;
                // size starts as the first supported picture size and keeps that value when
                // neither search below finds a match.
                Camera.Size size = sizes.get(0);

                boolean check = false;
                // Keeps the last picture size exactly equal to the first listed preview size. With
                // a first preview size of 1280x720, a supported 1280x720 picture size is chosen.
                for(i = 0; i < sizes.size();i++){
                    if(preViewSizes.get(0).height == sizes.get(i).height && preViewSizes.get(0).width == sizes.get(i).width){
                        check = true;
                        size = sizes.get(i);
                    }
                }
                // The fallback searches only the sizes whose aspect ratio matches some preview
                // size. It keeps the last one that shares either the height or the width with the
                // first preview size; for 1280x720 that could be 960x720.
                if(!check){
                    sizes = getSupportedPictureSizes();
                    for(i = 0; i < sizes.size();i++){
                        if(preViewSizes.get(0).height == sizes.get(i).height || preViewSizes.get(0).width == sizes.get(i).width){
                            size = sizes.get(i);
                        }
                    }
                }
                Trace.d(TAG, "result height:"+size.height+" , prev width:"+size.width );
                parameters.setPictureSize(size.width, size.height);
            } catch (Exception e) {
                Trace.e(e);
            }

            mCamera.setParameters(parameters);
            // The camera id is passed as the argument, and the call also refreshes
            // mDisplayOrientation before the preview starts.
            setDisplayOrientation(mCameraSwitchState);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    // Returns the camera's supported picture sizes with every size matching no preview aspect
    // ratio removed. On failure it returns null or a partly filtered list.
    public List<Size> getSupportedPictureSizes() {
        List<Size> pictureSizes = null;
        try {
            pictureSizes = mCamera.getParameters().getSupportedPictureSizes();
            checkSupportedPictureSizeAtPreviewSize(pictureSizes);
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
        return pictureSizes;
    }

    /*
     * Removes picture sizes whose aspect ratio matches no supported preview size.
     */
    private void checkSupportedPictureSizeAtPreviewSize(List<Size> pictureSizes) {
        try {
            List<Size> previewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            // Walks backwards, so removing an entry does not shift the entries still to be
            // checked. A 1600x1200 size (ratio 1.333) stays only if some preview ratio is within
            // 0.05 of it. Against only 16:9 previews (1.778) the gap is 0.444, so it is removed.
            for (int indexOfPicture = pictureSizes.size() - 1; indexOfPicture >= 0; indexOfPicture--) {
                Size pictureSize = pictureSizes.get(indexOfPicture);
                double pictureRatio = (double) pictureSize.width / pictureSize.height;
                boolean isUsablePicture = false;
                for (int indexOfPreview = previewSizes.size() - 1; indexOfPreview >= 0; indexOfPreview--) {
                    Size previewSize = previewSizes.get(indexOfPreview);
                    double previewRatio = (double) previewSize.width / previewSize.height;
                    if (Math.abs(pictureRatio - previewRatio) < 0.05) {
                        isUsablePicture = true;
                        break;
                    }
                }
                if (!isUsablePicture) {
                    pictureSizes.remove(indexOfPicture);
                }
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    // Opens the camera as soon as the surface exists: from API 9 the camera with id
    // mCameraSwitchState, before that the default camera. A failure leaves mCamera null, and
    // surfaceChanged then does nothing.
    @SuppressLint( "NewApi" )
    @Override
    public void surfaceCreated(SurfaceHolder holder){
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                mCamera = Camera.open(mCameraSwitchState);
            }
            else {
                mCamera = Camera.open();
            }
        }catch(Exception e){
            Trace.e(e);
        }
    }

    // Releasing here means a detached surface frees the camera, and the next surfaceCreated opens
    // it again.
    @Override
    public void surfaceDestroyed(SurfaceHolder holder){
        destroyCamera();
    }

    // Setting mCamera to null makes a second call do nothing. It also makes startCamera,
    // stopCamera, stopFlash and Capture skip their work until the camera is reopened.
    public void destroyCamera() {
        try {
            if(mCamera != null)
            {
                // Call stopPreview() to stop updating the preview surface.
                mCamera.stopPreview();

                // Important: Call release() to release the camera for use by other
                // applications. Applications should release the camera immediately
                // during onPause() and re-open() it during onResume()).
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    // Keeps the fallback rotation in step with the device: landscape gives 0 and anything else 90.
    // When the context is an Activity, setDisplayOrientation overwrites this value on the next
    // surfaceChanged.
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                mDisplayOrientation = 0;
            }
            else 
            {
                mDisplayOrientation = 90;
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    // Computes how far the preview must turn to look upright at the current display rotation. For
    // a back camera with sensor orientation 90 at ROTATION_90, the result is (90 - 90 + 360) % 360
    // = 0. Without an Activity, or below API 9, the value from the configuration is used as it is.
    public void setDisplayOrientation(int cameraIndex){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(cameraIndex, info);
                if (mContext instanceof Activity) {
                    Activity activity = (Activity)mContext;
                    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                    int degrees = 0;

                    switch (rotation) {
                        case Surface.ROTATION_0:
                            degrees = 0;
                            break;
                        case Surface.ROTATION_90: degrees = 90; break;
                        case Surface.ROTATION_180: degrees = 180; break;
                        case Surface.ROTATION_270: degrees = 270; break;
                    }

                    int result;
                    // A front camera's sum is mirrored. Sensor orientation 270 at ROTATION_0 gives
                    // 270, then (360 - 270) % 360 = 90.
                    if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                        result = (info.orientation + degrees) % 360;
                        result = (360 - result) % 360;
                    } else {
                        result = (info.orientation - degrees + 360) % 360;
                    }
                    mDisplayOrientation = result;
                    mCamera.setDisplayOrientation(result);
                }
                else {
                    mCamera.setDisplayOrientation(mDisplayOrientation);
                }
            }
            else {
                mCamera.setDisplayOrientation(mDisplayOrientation);
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    // Returns true once auto focus has been requested; the picture arrives later through the
    // listener, and it is taken whether or not focus succeeded. Returns false with nothing
    // requested when no camera is open or no listener is set. It also returns false after an
    // exception, in which case the flash is turned off as well.
    public boolean Capture() {
        try {
            if (mCamera != null && listener != null) {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        try {
                            mCamera.takePicture(shutterCallback, null, cameraPictureCallback);
                        } catch (Exception e) {
                            Trace.e(e);
                            // No picture will come, so the listener hears of the failure at once.
                            listener.onPictureTaken(false, null, null);
                        }
                    }
                });
                return true;
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
            stopFlash();
        }
        return false;
    }

    // Resumes a preview stopped by stopCamera, and does nothing while no camera is open.
    public void startCamera() {
        try {
            if (mCamera != null) {
                this.mCamera.startPreview();
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    // Turns the flash off before stopping the preview, which also resets the flash state to 2.
    public void stopCamera() {
        try {
            if (mCamera != null) {
                stopFlash();
                this.mCamera.stopPreview();
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    // Records the wanted state only; runFlash or stopFlash applies it to the camera.
    public void setFlashValue(int value) {
        mFlashState = value;
    }

    public int getFlashState() {
        return mFlashState;
    }

    // A null flash mode list leaves the camera unchanged. On (1) prefers torch and falls back to
    // on. A mode the camera does not list is skipped.
    public void runFlash() {
        try {
            Camera.Parameters param = mCamera.getParameters();
            List<String> flashModes = param.getSupportedFlashModes();
            if (flashModes == null) return;

            switch (mFlashState) {
                case 0:
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        mCamera.setParameters(param);
                    }
                    break;
                case 1:
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        mCamera.setParameters(param);
                    } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        mCamera.setParameters(param);
                    }
                    break;
                case 2:
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(param);
                    }
                    break;
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    // Forces the flash off and sets the state to off (2). With no camera, or no flash modes, the
    // state is left as it was.
    public void stopFlash() {
        try {
            if (mCamera != null) {
                Camera.Parameters param = mCamera.getParameters();
                List<String> flashModes = param.getSupportedFlashModes();
                if (flashModes == null) return;
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(param);
                mFlashState = 2;
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    // Prefers continuous picture focus, then auto, and applies the choice at once; if neither is
    // supported, the focus mode is left alone. surfaceChanged later applies the same parameters
    // object again.
    private void setPreviewAutoFocus(Parameters parameters) {
        try {
            List<String> focusModes = parameters.getSupportedFocusModes();
            String focusMode = null;

            if (Trace.isDebug && focusModes != null) {
                for (String str : focusModes)
                    Trace.d(TAG, "Camera Preview AutoFocus focusMode=" + str);
            }

            if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ) {
                focusMode = Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            }
            else if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
                focusMode = Parameters.FOCUS_MODE_AUTO;
            }

            if (focusMode != null) {
                parameters.setFocusMode(focusMode);
                mCamera.setParameters(parameters);
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }
}
