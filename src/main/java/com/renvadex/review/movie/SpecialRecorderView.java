/*
 * A SurfaceView that binds a CameraManager and a RecordManager to its own surface. Surface
 * callbacks drive the lifecycle: creation opens the camera, a change starts preview and prepares
 * the recorder, and destruction releases both. Actions that change the camera (rotate, flash,
 * focus, resize) first restore the recorder, then change the camera, then set the base and prepare
 * again, because a prepared recorder holds the unlocked camera and refuses base changes. Codes
 * from both managers go to one OnStateListener, with recorder codes remapped.
 */
package com.renvadex.review.movie;

import android.content.Context;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renvadex.review.Trace;
import com.renvadex.review.config.PhotoReviewConfig;
import com.global.photoreviewlibrary.R;

import java.util.ArrayList;

public class SpecialRecorderView extends SurfaceView implements SurfaceHolder.Callback {
	
	
	private static final String TAG = SpecialRecorderView.class.getSimpleName();
	
	private CameraManager cameraManager;
	private RecordManager recordManager; 
	
	private OnStateListener listener;
	
	public SpecialRecorderView(Context context) {
		super(context); 
		init();
	}

	public SpecialRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SpecialRecorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		cameraManager = new CameraManager();
		cameraManager.setOnCameraStateListener(cameraListener);
		
		recordManager = new RecordManager();
		recordManager.setOnRecorderStateListener(recordListener);
		
		getHolder().addCallback(this);
		// Below API level 11, a SurfaceView used for camera preview needs the push-buffers type;
		// later levels set it automatically.
		if (Build.VERSION.SDK_INT < 11) {
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}
	
	/**
	 * Ignored while recording; a prepared recorder is torn down and prepared again so it picks up
	 * the new size.
	 */
	public void setSize(int width, int height, int orientation) {
		if (recordManager.isRecording()) { return; }
		
		if (recordManager.isPrepared()) { // Prepared 된 상태에서는 기존 recordManager 정리해주고
			recordManager.restore();
			cameraManager.setSize(width, height, orientation);
			recordManager.setSize(width, height, orientation);
			recordManager.prepare();
		} else {
			cameraManager.setSize(width, height, orientation);
			recordManager.setSize(width, height, orientation);
		}
	}

	public void setRecordTime(int clipCount, int clipTime, int maxRecordTime) {
		if (recordManager.isPrepared()) { }
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		cameraManager.setTarget(getHolder());
		// A failed open is only logged; the later surfaceChanged still runs preview and prepare.
		try {
			cameraManager.open();
		} catch (Exception e) { // Camera 열기 실패 시 예외 처리
			Trace.e(TAG, e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// surfaceDestroyed가 호출되면 카메라 해제 및 비디오 서비스 종료
		restoreDevice();
		// Code 104 is sent after the recorder and camera are released.
		sendState(104);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// A prepared recorder is torn down first so the new one is built from the camera that
		// preview has just set up.
		if (recordManager.isPrepared()) { recordManager.restore(); }
		cameraManager.preview();

		// preview 한 이후에 record Manager 초기화
		recordManager.setBase(getHolder().getSurface(), cameraManager.getCamera(), cameraManager.isRotated(), 
	 			PhotoReviewConfig.getCacheDir());
		recordManager.prepare();
	}

	public void rotateCamera() {
		if (recordManager.isRecording()) { return; } // 녹화 중일 때는 안됨
		
		// This check comes before restore, so a refusal leaves the current recorder prepared.
		if (!CameraR.isFrontCameraAvailable()) {
			SimpleToast.show(R.string.record_msg_front_camera_not_supported);
			return;
		}
		
		// record manager 정리 후 rotate 하고 다시 설정해줌
		recordManager.restore();
		cameraManager.rotate();
		
		// The camera and rotation flag are read again after rotate, so the recorder gets the newly
		// selected camera.
		recordManager.setBase(getHolder().getSurface(), cameraManager.getCamera(), cameraManager.isRotated(), 
	 			PhotoReviewConfig.getCacheDir());
		recordManager.prepare();
	}
	
	public void changeFlash() {
		// Flash support is checked before the recording check, so the unsupported toast shows even
		// while recording.
		if (!cameraManager.isFlashModeSupporting()) { 
			SimpleToast.show(R.string.record_msg_flash_not_supported);
			return;
		}
		
		if (recordManager.isRecording()) { return; } // 녹화 중일 때는 안됨
		
		recordManager.restore();
		// Toggles between OFF and TORCH; any mode other than OFF turns the flash off.
		if (cameraManager.getFlashMode().equals(Parameters.FLASH_MODE_OFF)) {
			cameraManager.setFlash(Parameters.FLASH_MODE_TORCH);
		} else {
			cameraManager.setFlash(Parameters.FLASH_MODE_OFF);
		}
		
		recordManager.setBase(getHolder().getSurface(), cameraManager.getCamera(), cameraManager.isRotated(), 
	 			PhotoReviewConfig.getCacheDir());
		recordManager.prepare();
	}
	
	public void setFocusPoint(float x, float y) {
		// While recording the recorder can't be torn down, so only setFocus runs and the tapped
		// point is not used.
		if (recordManager.isRecording()) { 
			cameraManager.setFocus();
		} else {
			recordManager.restore();
			cameraManager.setFocusPoint(x, y);
			recordManager.setBase(getHolder().getSurface(), cameraManager.getCamera(), cameraManager.isRotated(), 
		 			PhotoReviewConfig.getCacheDir());
			recordManager.prepare();
		}
	}
	
	public void startRecord() {
		if (!recordManager.isPrepared()) {
			SimpleToast.show(R.string.record_msg_not_inited);
			return;
		}
		if (recordManager.isRecording()) { return; }
		
		recordManager.start();
		sendState(101);
	}
	
	public void stopRecord() {
		try {
			// Sends 103 before stopping and 102 after, then prepares for the next clip; any
			// exception is only logged.
			if (recordManager.isPrepared() && recordManager.isRecording()) {
				sendState(103);
				recordManager.stop(false);
				sendState(102);
				recordManager.prepare();
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	public void updateRecordedDataList(ArrayList<RecordedData> list) {
		// RecordManager refuses list updates while prepared, so a prepared recorder is restored
		// first and prepared again afterwards.
		if (recordManager.isPrepared()) {
			recordManager.restore();
			recordManager.updateRecordedDataList(list);
			
			recordManager.prepare();
		} else {
			recordManager.updateRecordedDataList(list);
		}
	}
	
	public void prepareRecorderManually() {
		recordManager.prepare();
	}
	
	public void restoreDevice() {
		recordManager.restore();
		cameraManager.close();
	}

	public void sendState(int state) {
		if (listener != null) {
			listener.onState(this, state); 
        }
    }
	
	public void setOnStateListener(OnStateListener listener) {
		this.listener = listener;
	}
		
	public ArrayList<RecordedData> getRecordedDataList() {
		return recordManager.getRecordedDataList();
	}
	
	public int getTotalRecordedTime() {
		return recordManager.getTotalRecordedTime();
	}
	
	public boolean isRecorderRecording() {
		return recordManager.isRecording();
	}
	
	public String getFlashMode() {
		return cameraManager.getFlashMode();
	}

	public boolean isRotated() {
		return cameraManager.isRotated();
	}
	
	public boolean isRecorderPrepared() {
		return recordManager.isPrepared();
	}
	
	/**
	 * Same total in milliseconds as getTotalRecordedTime, widened to long.
	 */
	public long getDuration() {
		return recordManager.getTotalRecordedTime();
	}

	public interface OnStateListener {
		void onState(SpecialRecorderView view, int state);
	}

	private CameraManager.OnCameraStateListener cameraListener = new CameraManager.OnCameraStateListener () {

        @Override
        public void onState(CameraManager cameraManager, int state) {
            // Camera codes 1 and 2 are forwarded unchanged; all others are dropped.
            switch (state) {
                case 1:
                case 2:
                    sendState(state);
                    break;
            }
        }
    };
    
    // recorder 상태 코드를 view 상태 코드로 변환해서 전달
    private RecordManager.OnRecorderStateListener recordListener = new RecordManager.OnRecorderStateListener() {
        @Override
        public void onState(RecordManager rm, int state) {
            // Mapping: recorder 1 becomes 5, 2 becomes 1, 3 becomes 4, and 101 becomes 102. Camera
            // code 1 and recorder code 2 therefore both reach the listener as 1.
            switch (state) {
                case 1:
                    sendState(5);
                    break;
                case 2:
                    sendState(1);
                    break;
                case 3:
                    sendState(4);
                    break;
                case 101:
                    sendState(102);
                    // A stop at max duration released the recorder, so it is prepared again for
                    // the next clip.
                    recordManager.prepare();
                    break;
            }
        }
    };
}
