/*
 * Drives one android.hardware.Camera preview onto a SurfaceHolder, with flash, tap-to-focus and
 * switching between the back and front camera. The caller sets the target holder and size, then
 * calls open() and preview(). Setters made while a preview runs are applied at once; otherwise
 * they are stored for the next preview(). rotate() chains close(), open() and preview(). Every
 * public method catches and logs its own exceptions, and open and preview failures go to the
 * listener as state codes instead.
 */
package com.renvadex.review.movie;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.renvadex.review.Trace;

import java.io.IOException;
import java.util.List;

public class CameraManager {
	private static final String TAG = CameraManager.class.getSimpleName();

	private Camera camera;
	private SurfaceHolder target;

	private int width;
	private int height;

	private String flashMode = Camera.Parameters.FLASH_MODE_OFF;

	private int displayOrientation;

	private boolean flashModeSupporting;
	private boolean previewing;
	private boolean rotated;

	private OnCameraStateListener listener;

	/**
	 * The target is taken only while no camera is open, because open() binds it with
	 * setPreviewDisplay; a new holder passed later is ignored until close().
	 */
	public void setTarget(SurfaceHolder target) {
		try {
			if(camera == null) {
				this.target = target;
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Does nothing if all three values are unchanged; otherwise stores them and, during a running
	 * preview, restarts it so the new size and orientation take effect.
	 */
	public void setSize(int width, int height, int displayOrientation) {
		try {
			if(this.width != width || this.height != height || this.displayOrientation != displayOrientation) {
				if(camera != null && previewing) {
					this.width = width;
					this.height = height;
					this.displayOrientation = displayOrientation;

					preview();
				} else {
					this.width = width;
					this.height = height;
					this.displayOrientation = displayOrientation;
				}
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Ignored unless the opened camera offered both torch and auto. Applied now while previewing;
	 * otherwise preview() applies the stored mode through flash().
	 */
	public void setFlash(String value) {
		try {
			if(flashModeSupporting) {
				if(flashMode != value) {
					if(camera != null && previewing) {
						flashMode = value;
						flash();
					} else {
						flashMode = value;
					}
				}
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	public void setFocusPoint(float xPer, float yPer) {
		try {
			if(camera != null) {
				// Maps a 0..1 fraction of the view onto the camera's -1000..1000 area range, e.g.
				// xPer 0.98 gives 960, so the 200-wide box spans 860..1060 and is clamped below.
				int realX = Math.round(xPer * 2000 - 1000);
				int realY = Math.round(yPer * 2000 - 1000);

				Rect rect = new Rect(realX - 100, realY - 100, realX + 100, realY + 100);

				// Only the edges past the range are pulled in, so a box near a border gets
				// narrower rather than shifted.
				if (rect.left < -1000) {
					rect.left = -1000;
				}

				if (rect.top < -1000) {
					rect.top = -1000;
				}

				if (rect.right > 1000) {
					rect.right = 1000;
				}

				if (rect.bottom > 1000) {
					rect.bottom = 1000;
				}

				CameraR.setInstantFocus(camera, rect);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	public void setFocus() {
		try {
			if(camera != null) {
				CameraR.setFocus(camera);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Needs setTarget() first and does nothing while a camera is open. The rotated flag chooses
	 * the back camera or CameraR.openFront(). State 2 means the preview surface could not be
	 * attached; state 1 means the open or parameter read failed.
	 */
	public void open() {
		try {
			if(camera == null) {
				if(target != null) {
					try {
						if(!rotated) {
							camera = Camera.open();
						} else {
							camera = CameraR.openFront();
						}

						camera.setPreviewDisplay(target);
					} catch (IOException e) {
						Trace.e(TAG, e);

						sendState(2);

						close();
					} catch (RuntimeException e) {
						Trace.e(TAG, e);

						sendState(1);

						close();
					}

					Camera.Parameters parameters = camera.getParameters();

					if(parameters == null) {
						sendState(1);
					} else {
						List<String> spfList = parameters.getSupportedFlashModes();

						if(spfList == null) {
							flashModeSupporting = false;
						} else {
							// Flash is reported supported only when both torch and auto are
							// listed; a null list counts as unsupported.
							if(spfList.contains(Camera.Parameters.FLASH_MODE_TORCH) && spfList.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
								flashModeSupporting = true;
							} else {
								flashModeSupporting = false;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Acts only during a running preview and when a front camera exists. The current camera is
	 * released before the flag flips and the other one opens.
	 */
	public void rotate() {
		try {
			if(camera != null && previewing && CameraR.isFrontCameraAvailable()) {
				close();

				rotated = !rotated;

				open();

				preview();
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Skipped until a nonzero size is set. The preview is stopped before parameters change and
	 * restarted after; flash is then re-applied from the stored mode, and continuous focus is
	 * turned on when the camera has it.
	 */
	@TargetApi(9)
	public void preview() {
		try {
			if(camera != null) {
				if(width != 0 && height != 0) {
					try {
						camera.stopPreview();

						Camera.Parameters parameters = camera.getParameters();
						parameters.setPreviewSize(width, height);
						camera.setParameters(parameters);

						camera.setDisplayOrientation(CameraR.getProperOrientation(displayOrientation, rotated, true));

						camera.startPreview();

						previewing = true;

						flash();
					} catch (RuntimeException e) {
						Trace.e(TAG, e);

						sendState(1);

						close();
					}

					if(CameraR.isContinuousFocusAvailable(camera)) {
						CameraR.setContinuousFocus(camera, null);
					}
				}
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Pushes the stored flashMode into the camera parameters; callers reach it only with an open
	 * camera.
	 */
	private void flash() {
		try {
			if(flashModeSupporting) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(flashMode);
				camera.setParameters(parameters);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Releases the camera and clears it so open() can run again. Flash support is reset because it
	 * is found again per camera, while rotated, size and flash mode persist.
	 */
	public void close() {
		try {
			if(camera != null) {
				camera.stopPreview();

				previewing = false;

				camera.release();
				camera = null;

				flashModeSupporting = false;
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Forwards a state code to the listener, if one is set.
	 */
	private void sendState(int id) {
		try {
			if(listener instanceof OnCameraStateListener) {
				listener.onState(this, id);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	public void setOnCameraStateListener(OnCameraStateListener listener) {
		this.listener = listener;
	}

	public Camera getCamera() {
		return camera;
	}

	public String getFlashMode() {
		return flashMode;
	}

	public boolean isFlashModeSupporting() {
		return flashModeSupporting;
	}

	public boolean isRotated() {
		return rotated;
	}

	public static interface OnCameraStateListener {
		public void onState(CameraManager manager, int state);
	}
}
