/*
 * Records camera video through an Android MediaRecorder into MP4 files in a base directory, and
 * keeps a list of finished clips with a running total in milliseconds. Callers set the base
 * (surface, camera, rotation, directory) and the size while not prepared, then call prepare, start
 * and stop. stop releases the recorder, so prepare must run again before the next clip. The
 * prepared and recording flags gate every public step. Problems go to the listener as codes: 1 for
 * an IO failure in prepare, 2 for a runtime failure or a failed camera reconnect, 3 when the
 * output file can't be created, and 101 when the maximum duration is reached.
 */
package com.renvadex.review.movie;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaRecorder.AudioEncoder;
import android.media.MediaRecorder.OutputFormat;
import android.media.MediaRecorder.VideoEncoder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Surface;

import com.renvadex.review.Trace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordManager {
	
	/**
	 * Receives the numeric codes passed to sendState, on the thread that raised them.
	 */
	public interface OnRecorderStateListener {
		void onState(RecordManager recordManager, int state);
	}

	private static final String TAG = RecordManager.class.getSimpleName();

	private Camera camera;
	private Surface target;
	private int width;
	private int height;
	/**
	 * Directory where prepare creates a file named input followed by the current millis and .mp4.
	 */
	private String baseDir;

	/**
	 * Set only after recorder.prepare() returns without throwing, and cleared by stop or restore;
	 * setBase, setSize and updateRecordedDataList refuse changes while it is true.
	 */
	private boolean prepared;
	private MediaRecorder recorder;
	private boolean recording;
	private String recordingPath;
	
	private boolean cameraRotated;
	private int displayOrientation;
	private OnRecorderStateListener listener;
	/**
	 * Wall-clock millis at start, used by stop as a fallback duration when the file duration reads
	 * as 0.
	 */
	private long minTimeFMS;
	
	/**
	 * Sum of the time values in recordedDataList, kept in step by stop and updateRecordedDataList.
	 */
	private int totalRecordedTime;
	private ArrayList<RecordedData> recordedDataList;
	
	public RecordManager() {
		recordedDataList = new ArrayList<RecordedData>();
	}

	/**
	 * Ignored while prepared because the live recorder was built from these values, so restore
	 * must run first.
	 */
	public void setBase(Surface target, Camera camera, boolean rotated, String baseDir) {
		Trace.d(TAG, "Set base : baseDir=" + baseDir);

		if (prepared) {
			Trace.d(TAG, "Can't change base value : already prepared");
			return;
		}

		this.target = target;
		this.camera = camera;

		cameraRotated = rotated;
		this.baseDir = baseDir;
	}

	public void setSize(int width, int height, int orientation) {
		Trace.d(TAG, "Set size : width=" + width + ", height=" + height
				+ ", orientation=" + orientation);

		if (prepared) {
			Trace.d(TAG, "Can't change size value : already prepared");
			return;
		}

		this.width = width;
		this.height = height;
		displayOrientation = orientation;
	}

	@TargetApi(10)
	public void prepare() {
		Trace.d(TAG, "Recorder prepare");

		// 녹화 중일 때는 무시
		if (recording) { 
			Trace.d(TAG, "Can't prepare : already recording");
			return;
		}
		if (target == null || baseDir == null) {
			Trace.d(TAG, "Can't prepare : base value not set");
			return;
		}
		// Width and height are only checked for being nonzero here; they are not passed to the
		// recorder.
		if (width == 0 || height == 0) {
			Trace.d(TAG, "Can't prepare : size value not set");
			return;
		}
		
		boolean SDCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		if (!SDCardExist) {
			Trace.d(TAG, "Can't prepare : access to SD Card is denied");
			return;
		}

		// Example: baseDir "/cache" at millis 1000 gives "/cache/input1000.mp4".
		String path = baseDir + "/input" + System.currentTimeMillis() + ".mp4";
		Trace.d(TAG, "Output file path : " + path);
		
		try {
			File f = new File(path);
			// The file is created empty ahead of recording; any exception reports 3 and leaves
			// prepared false.
			if(!f.exists()) { 
				f.createNewFile(); 
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
			sendState(3); // output file could not be created
			return;
		}

		try {
			recorder = new MediaRecorder();

			// setting camera object to recorder
			Trace.d(TAG, "Camera setting");
			// The camera must be unlocked before MediaRecorder.setCamera can use it; the reconnect
			// in releaseFailedRecorder, stop and restore takes it back.
			camera.unlock();
			recorder.setCamera(camera);

			// setting codec and save path
			Trace.d(TAG, "Recorder setting");

			if (Device.isVideoOrientationSupported()) {
				recorder.setOrientationHint(CameraR.getProperOrientation(displayOrientation, cameraRotated, false));
			}

			// MediaRecorder requires sources before the output format, and the format before
			// encoders and sizes; reordering these calls makes it throw IllegalStateException,
			// which lands in the RuntimeException branch.
			recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
			recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			recorder.setOutputFormat(OutputFormat.MPEG_4);
			
			// The output size is fixed at 640 by 480, independent of setSize.
			recorder.setVideoSize(640, 480);
			recorder.setVideoEncoder(VideoEncoder.H264);
			recorder.setAudioEncoder(AudioEncoder.AAC);
			// After 60000 ms the recorder raises MAX_DURATION_REACHED, which infoListener handles.
			recorder.setMaxDuration(60000);
			// Stereo from ICE_CREAM_SANDWICH upward as reported by SDKInfo, mono below; the
			// sampling rate is 44100 either way.
			if(SDKInfo.getVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				recorder.setAudioChannels(2);
				recorder.setAudioSamplingRate(44100);
			}
			else {
				recorder.setAudioChannels(1);
				recorder.setAudioSamplingRate(44100);
			}
			recorder.setVideoEncodingBitRate(2000000);
			recorder.setAudioEncodingBitRate(128 * 1000);
			recorder.setVideoFrameRate(30);
				
			recorder.setPreviewDisplay(target);
			recorder.setOutputFile(path);
			recorder.setOnInfoListener(infoListener);

			Trace.d(TAG, "Prepareing...");
			recorder.prepare();
			
			prepared = true;
			recordingPath = path;
			Trace.d(TAG, "Success recorder prepare!");

		} catch (IOException e) {
			Trace.e(TAG, e);
			releaseFailedRecorder();
			sendState(1);
		} catch (RuntimeException e) {
			Trace.e(TAG, e);
			releaseFailedRecorder();
			sendState(2);
		}
	}

	/**
	 * Undoes a partial prepare. Reconnect errors are only logged, so the state code sent by the
	 * caller is the one the listener sees.
	 */
	private void releaseFailedRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		try {
			camera.reconnect();
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Only starts a recorder that prepare already built; it never prepares on its own.
	 */
	public void start() { 
		Trace.d(TAG, "Start recording : " + recordingPath);
		if (!prepared) {
			Trace.d(TAG, "Can't start : Recorder not prepared");
			return;
		}
		if (recording) {
			Trace.d(TAG, "Can't start : Already recording");
			return;
		}

		recorder.start();
		recording = true;
		minTimeFMS = System.currentTimeMillis();
		Trace.d(TAG, "Success start recording");
	}

	public void stop(boolean isForce) {
		Trace.d(TAG, "Stop recording : " + recordingPath);
		if (!prepared) {
			Trace.d(TAG, "Can't stop : Recorder not prepared");
			return;
		}
		if (!recording) {
			Trace.d(TAG, "Can't stop : Already stopped");
			return;
		}

		// MediaRecorder.stop() throws a RuntimeException when too little data was captured. The
		// recorder is still released and the clip is left out.
		boolean stopped = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			Trace.e(TAG, e);
			stopped = false;
		}
		// The flags are cleared and the recorder released even when stop threw, so the next
		// prepare builds a fresh recorder.
		recording = false;
		prepared = false;

		recorder.release();
		recorder = null;
		
		try {
			camera.reconnect();
		} catch (IOException e) {
			Trace.e(TAG, e);
			// A failed reconnect reports 2, but the clip below is still recorded.
			sendState(2);
		}
		if (!stopped) {
			return;
		}

		// The file's own duration is preferred. If it reads as 0, the elapsed time is used when
		// over 1000 ms, else no clip is kept. Example: unreadable file and 2500 ms elapsed adds an
		// entry of 2500; 800 ms elapsed adds nothing.
		int recordedTimeMS = (int)getDurationMS(recordingPath);
		int elapsedTimeMS = (int)(System.currentTimeMillis() - minTimeFMS);
		
		if (recordedTimeMS != 0) {
			Trace.d(TAG, "Recorded time : " + recordedTimeMS);
			recordedDataList.add(new RecordedData(recordingPath, recordedTimeMS));
			totalRecordedTime += recordedTimeMS;
			Trace.d(TAG, "TotalRecorded time : " + totalRecordedTime);
		} else if (elapsedTimeMS > 1000) {
			recordedDataList.add(new RecordedData(recordingPath, elapsedTimeMS));
			totalRecordedTime += elapsedTimeMS;
		}
		Trace.d(TAG, "Success stop recording");
	}

	/**
	 * Allowed only while neither recording nor prepared. A null list clears the stored list and
	 * total; otherwise the given list object itself is stored, so later stop calls add to it.
	 */
	public void updateRecordedDataList(ArrayList<RecordedData> list) {
		Trace.d(TAG, "Update RecordedData List");
		if (recording) {
			Trace.d(TAG, "Can't update : already recording");
			return;
		}
		if (prepared) {
			Trace.d(TAG, "Can't update : already prepared");
			return;
		}
		
		if (list == null) {
			recordedDataList.clear();
			totalRecordedTime = 0;
			return;
		}
		
		recordedDataList = list;
		
		int timeSum = 0;
		// Example: times 1200 and 3000 give a total of 4200.
		for (RecordedData d : list) { timeSum += d.time; }
		totalRecordedTime = timeSum;
	}

	/**
	 * Tears down whatever recorder exists without adding a clip to the list. Any exception is
	 * logged and ends the method, so the steps after the failing call do not run.
	 */
	public void restore() {
		try {
			Trace.d(TAG, "Restore");

			if (recorder == null) { return; }
			if (recording) {
				recorder.stop(); 
				recording = false;
			}

			recorder.release();
			recorder = null;

			// The camera is reconnected only when the recorder had been prepared, the point at
			// which prepare had unlocked it.
			if (prepared) {
				try {
					camera.reconnect();
				} catch (IOException e) {
					Trace.e(TAG, e);
					sendState(2);
				}
				prepared = false;
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * reads the duration of the recorded file
	 *
	 * @param path file to get duration
	 *
	 * @return duration / msec unit
	 */
    @TargetApi(10)
	private long getDurationMS(String path) {
		// Chooses a reader by SDK level. Any failure ends in the catch and returns 0.
		try {
			if(SDKInfo.getVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				MediaPlayer mp = new MediaPlayer();
				mp.setDataSource(path);
				mp.prepare();
				int duration = mp.getDuration();
				mp.release();
				return duration;
			}
			else {
				// Between GINGERBREAD_MR1 and ICE_CREAM_SANDWICH the retriever is used; a missing
				// duration string makes Long.valueOf throw, which lands in the catch and yields 0.
				if(SDKInfo.getVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1) {
					MediaMetadataRetriever mmdr = new MediaMetadataRetriever();
					mmdr.setDataSource(path);
					long duration = Long.valueOf(mmdr.extractMetadata(
							MediaMetadataRetriever.METADATA_KEY_DURATION));
					mmdr.release();
					return duration;
				}
				else {
					MediaPlayer mp = new MediaPlayer();
					mp.setDataSource(path);
					mp.prepare();
					long duration = mp.getDuration();
					mp.release();
					return duration;
				}
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
			return 0;
		}
	}

	/* 녹화 관련 상태를 보고 */
	private void sendState(int state) {
		// Without a listener the code is dropped.
		if (listener != null) {
			listener.onState(this, state);
		}
	}

	/* 녹화 관련 상태를 받음 */
	public void setOnRecorderStateListener(OnRecorderStateListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns the stored list itself; changes by the caller show up here but do not update
	 * totalRecordedTime.
	 */
	public ArrayList<RecordedData> getRecordedDataList() {
		return recordedDataList;
	}
	
	public int getTotalRecordedTime() {
		return totalRecordedTime;
	}

	public boolean isRecording() {
		return recording;
	}
	
	public boolean isPrepared() {
		return prepared;
	}


	/**
	 * Handles recorder info events; only MAX_DURATION_REACHED is acted on.
	 */
	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {

		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			Trace.d(TAG, "onInfo : " + what);
			if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
				stop(true); // 강제 정지	
				// Sent after stop, so the listener already sees recording false and the clip in
				// the list.
				sendState(101);
			}
		}
	};
}
