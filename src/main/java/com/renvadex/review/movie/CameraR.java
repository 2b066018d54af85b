package com.renvadex.review.movie;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera helpers: the front camera, orientation for preview and recording, and focus modes.
 */
public class CameraR {

	private static int findFrontCameraId() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return i;
			}
		}
		return -1;
	}

	private static int findBackCameraId() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		return 0;
	}

	public static boolean isFrontCameraAvailable() {
		return Device.isFrontCameraSupported() && findFrontCameraId() >= 0;
	}

	public static Camera openFront() {
		return Camera.open(findFrontCameraId());
	}

	/**
	 * displayOrientation is the screen rotation in degrees. The preview (forDisplay) turns by the
	 * sensor angle against the screen, mirrored for the front camera; the recording hint turns the
	 * other way for the front camera, whose picture is not mirrored.
	 */
	public static int getProperOrientation(int displayOrientation, boolean front, boolean forDisplay) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int id = front ? findFrontCameraId() : findBackCameraId();
		if (id < 0) {
			return 0;
		}
		Camera.getCameraInfo(id, info);

		if (front) {
			if (forDisplay) {
				return (360 - (info.orientation + displayOrientation) % 360) % 360;
			}
			return (info.orientation - displayOrientation + 360) % 360;
		}
		if (forDisplay) {
			return (info.orientation - displayOrientation + 360) % 360;
		}
		return (info.orientation + displayOrientation) % 360;
	}

	/**
	 * Focuses once on area, given in the camera's -1000..1000 coordinates.
	 */
	public static void setInstantFocus(Camera camera, Rect area) {
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getMaxNumFocusAreas() > 0) {
			List<Camera.Area> areas = new ArrayList<Camera.Area>();
			areas.add(new Camera.Area(area, 1000));
			parameters.setFocusAreas(areas);
		}
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
		setFocus(camera);
	}

	public static void setFocus(Camera camera) {
		camera.cancelAutoFocus();
		camera.autoFocus(null);
	}

	public static boolean isContinuousFocusAvailable(Camera camera) {
		List<String> modes = camera.getParameters().getSupportedFocusModes();
		return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
	}

	public static void setContinuousFocus(Camera camera, Camera.AutoFocusMoveCallback callback) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		camera.setParameters(parameters);
		camera.setAutoFocusMoveCallback(callback);
	}
}
