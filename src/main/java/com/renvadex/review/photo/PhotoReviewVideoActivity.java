/*
 * Runs a two-step video capture screen. In step one, holding the record button records clips
 * through a SpecialRecorderView, up to 30 seconds in total, while a runnable that reposts itself
 * updates the progress bar. In step two, the user drags a DraggableTimeBar to pull a frame out of
 * the clips as the thumbnail, crops it and completes, and MovieMerger then joins the clips into
 * one 480x480 mp4. Both output paths come back with result code 302. The accumulated time in
 * timeBarTotalTime decides the 30 second cap, which buttons are enabled, whether the voice toggle
 * works and how far the scrub bar reaches. initView, first called from onResume, creates the
 * surface, so handlers that use it depend on that call.
 */
package com.renvadex.review.photo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera.Parameters;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvadex.review.Trace;
import com.renvadex.review.config.PhotoReviewConfig;
import com.renvadex.review.dialog.PhotoReviewProgressData;
import com.renvadex.review.dialog.PhotoReviewProgressDialog;
import com.renvadex.review.movie.DialogManager;
import com.renvadex.review.movie.DisplayManager;
import com.renvadex.review.movie.DraggableTimeBar;
import com.renvadex.review.movie.MovieMerger;
import com.renvadex.review.movie.RecordedData;
import com.renvadex.review.movie.SimpleToast;
import com.renvadex.review.movie.SpecialRecorderView;
import com.renvadex.review.movie.TimeBar;
import com.renvadex.review.movie.ViewRegulator;
import com.renvadex.review.view.CustomCropImageView;
import com.global.photoreviewlibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 전면/후면 카메라, 플래쉬, 멈췄다 찍기, 최대 30초
 */
public class PhotoReviewVideoActivity extends Activity implements View.OnClickListener, SpecialRecorderView.OnStateListener {

	// ///////////////////////////////////////////////
	// Variables
	//
	SpecialRecorderView surface; // 카메라 미리보기 화면
	FrameLayout cameraCase; // 카메라 preview view 구성
	ImageButton record; // 녹화시작 버튼
	ImageButton flash; // flash 버튼
	ImageButton rotate; // 전/후면 카메라 전환 버튼
	ImageButton next; // 다음 버튼
	ImageButton cancel; // 취소 버튼
	ImageButton delete; // 지움 버튼
	DraggableTimeBar timeBar2; // 썸네일 추출용 시크바
	/**
	 * initView passes the min and max of width and height to ViewRegulator, and passes them to
	 * surface.setSize in swapped order as (height, width).
	 */
	int width = 480; // 가로 세로중 가로길이!!
	int height = 640; // 가로 세로중 세로길이!!
	ImageButton step2Cancel;
	ImageButton step2Complete;
	ImageButton step2Back;
	TimeBar timeBar; // 녹화용 시크바
	CustomCropImageView step2Image;

	/**
	 * Stops startTimeBarSync from posting a second runnable, and tells the runnable whether to
	 * post itself again.
	 */
	private boolean timeBarIng = false; // 시크바가 움직이는 중인지
	/**
	 * A 10 ms gap gives about 100 progress refreshes per second while recording.
	 */
	private int timebarProcessGapMs = 10; // 시크바가 움직이는 간격
	private TextView timeBarText1 = null; // 녹화시간(초) 표시 텍스트
	/**
	 * Set by startTimeBarSync when the recorder reports the start of a clip; the current clip's
	 * length is now minus this value.
	 */
	private long timeBarStartTime = 0; // 마지막 녹화시작 시간기준
	/**
	 * Milliseconds of all stopped clips, added to at each stop and reset to 0 only in
	 * deleteLastClip.
	 */
	private long timeBarTotalTime = 0; // 누적 녹화시간
	/**
	 * Pressing starts a clip and releasing or cancelling ends it; returning true for those actions
	 * consumes the event, while any other action returns false.
	 */
	private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 눌러졌을 때
					// touchable is false while a delayed stop is pending or the exit dialog is up,
					// so presses and releases are ignored then.
					if (!touchable) {
						break;
					}
					// step1Top is hidden on every accepted press, even when no recording starts.
					findViewById(R.id.step1Top).setVisibility(View.GONE);
					// No new clip starts once 30000 ms have been accumulated.
					if (timeBarTotalTime >= 30000 || surface.isRecorderRecording()) {
						break;
					}
					if (surface.isRecorderRecording()) { // 녹화 중이면 아무일도 하지 않는다.
						break;
					}
					surface.startRecord();
					// Press time kept for the 2050 ms minimum checked in finishRecord and
					// showRecordEndDialog.
					lastTouchStartTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (!touchable) {
						break;
					}
					finishRecord();
					break;
				default:
					return false;
				}
				return true;
			} catch (Exception e) {
				Trace.e(TAG, e);
			}
			return false;
		}
	};
	/**
	 * Turns a tap into fractions of the view size, so a tap at x=240 on a 480-wide surface gives
	 * 0.5, and always consumes the touch.
	 */
	private View.OnTouchListener surfaceFocusListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			try {
				// 포커스 설정
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					surface.setFocusPoint(ev.getX() / (float) surface.getWidth(),
							ev.getY() / (float) surface.getHeight());
				}
			} catch (Exception e) {
				Trace.e(TAG, e);
			}
			return true;
		}
	};
	private static final String TAG = "PhotoReviewVideoActivity"; // 로그용 tag값

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			SimpleToast.init(this);

			super.onCreate(savedInstanceState);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			DisplayManager.hideSoftKey(getWindow());
			setContentView(R.layout.photoreview_video_activity);
			cameraCase = (FrameLayout) findViewById(R.id.cameraCase);

			record = (ImageButton) findViewById(R.id.record);
			record.setOnClickListener(this);
			record.setOnTouchListener(recordTouchListener);

			ImageButton voice = (ImageButton) findViewById(R.id.voice);
			voice.setOnClickListener(this);

			rotate = (ImageButton) findViewById(R.id.rotate);
			rotate.setOnClickListener(this);

			flash = (ImageButton) findViewById(R.id.flash);
			flash.setOnClickListener(this);

			next = (ImageButton) findViewById(R.id.next);
			next.setOnClickListener(this);

			cancel = (ImageButton) findViewById(R.id.cancel);
			cancel.setOnClickListener(this);

			step2Cancel = (ImageButton) findViewById(R.id.step2_close);
			step2Cancel.setOnClickListener(this);

			delete = (ImageButton) findViewById(R.id.refresh);
			delete.setOnClickListener(this);
			
			step2Complete = (ImageButton) findViewById(R.id.step2Complete);
			step2Complete.setOnClickListener(this);

			step2Back = (ImageButton) findViewById(R.id.step2Back);
			step2Back.setOnClickListener(this);

			timeBar = (TimeBar) findViewById(R.id.timeBar);
			timeBar2 = (DraggableTimeBar) findViewById(R.id.timeBar2);
			timeBar2.setHandleMotionListener(timeBarListener);

			step2Image = (CustomCropImageView) findViewById(R.id.step2Image);

			// Low space only raises an alert; the screen stays open and recording is still
			// possible.
			if (!freeSpaceAvailable()) {
				showAlert("SD카드의 남은 용량이 부족합니다.");
			}

		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * The block count is widened to double before multiplying, which avoids overflow on large
	 * cards. For example, 1000 free blocks of 4096 bytes give 4,096,000 bytes, below the 5,000,000
	 * threshold, so the result is false.
	 */
	public boolean freeSpaceAvailable() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (((double) stat.getAvailableBlocks()) * stat.getBlockSize()) > 5000000;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public void getVideoFrame(long time) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			List<RecordedData> list = surface.getRecordedDataList();
			int index = 0;
			String path = null;
			// 전체 시간을 클립 단위로 나눠 해당 클립과 클립 내 시간을 찾는다. 끝을 넘으면 마지막 클립을 쓴다.
			for (int i = 0; i < list.size(); i++) {
				index = i;
				if (time < list.get(i).time) {
					break;
				}
				time -= list.get(i).time;
			}
			path = list.get(index).path;
			retriever.setDataSource(path);

			Trace.d(TAG, "getVideoFrame : " + time);
			// getFrameAtTime expects microseconds, hence the factor of 1000; OPTION_CLOSEST asks
			// for the nearest frame rather than the nearest sync frame. The result is kept for
			// complete() to crop.
			thumbnailBimap = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
			step2Image.setImageBitmap(thumbnailBimap);
		} catch (RuntimeException ex) {
			Trace.e(TAG, ex);
		} finally {
			try {
				// Releasing in finally frees the retriever whether or not the frame was read.
				retriever.release();
			} catch (Exception ex) {
				Trace.e(TAG, ex);
			}
		}
	}

	/**
	 * The frame last shown in step two, which complete() crops into the thumbnail.
	 */
	Bitmap thumbnailBimap = null;

	@Override
	protected void onResume() {
		super.onResume();
		try {
			initView();

		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Set only at the end of initView, so an exception before that leaves it false and the setup
	 * runs again on the next resume.
	 */
	boolean initialized;

	private void initView() {
		try {
			if (initialized) {
				return;
			}

			surface = new SpecialRecorderView(this);			
			FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			surfaceParams.gravity = Gravity.CENTER;
			surface.setLayoutParams(surfaceParams);
			surface.setOnStateListener(this);
			surface.setOnTouchListener(surfaceFocusListener);

			// Index 0 places the camera surface beneath the other children of cameraCase.
			cameraCase.addView(surface, 0);

			ViewRegulator.regulateBasedDisplayWidth(cameraCase, cameraCase.getLayoutParams(),
					Math.min(width, height), Math.max(width, height));

			int displayRotation = 0;

			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			// Converts the Surface rotation constants to degrees; an unknown value is passed
			// through unchanged.
			switch (rotation) {
			case Surface.ROTATION_0:
				displayRotation = 0;
				break;
			case Surface.ROTATION_90:
				displayRotation = 90;
				break;
			case Surface.ROTATION_180:
				displayRotation = 180;
				break;
			case Surface.ROTATION_270:
				displayRotation = 270;
				break;
			default:
				displayRotation = rotation;
				break;
			}
			
			Trace.d(TAG, "Display rotation value : " + displayRotation);
			
			surface.setSize(height, width, displayRotation);
			// Resets the recorder time. Because timeBarTotalTime is still 0, the following call
			// disables both delete and next.
			surface.setRecordTime(0, 0, 0);
			updateViewOnRecordStop(true);
			
			initialized = true;
			modeStep1();
		} catch (Exception e) {
			Trace.e(TAG, e);
		}

	}

	boolean touchable = true;
	long lastTouchStartTime = -1;
	/**
	 * Example: with 12000 ms stored and 3500 ms into the current clip, the total is 15500 ms, the
	 * text shows "15" and the progress is 15500/30000, about 0.52.
	 */
	Runnable timebarProcess = new Runnable() {
		@Override
		public void run() {
			// 누적 녹화시간 + 현재 녹화 경과시간으로 시크바와 초 표시를 갱신한다.
			try {
				long thisElapsedTime = System.currentTimeMillis() - timeBarStartTime;
				int timesec = (int) Math.floor((timeBarTotalTime + thisElapsedTime) / 1000f);
				timeBar.setProgress((timeBarTotalTime + thisElapsedTime) / 30000f);

				if (timeBarText1 == null) {
					timeBarText1 = (TextView) findViewById(R.id.timeBarText1);
				}
				timeBarText1.setText(String.format("%02d", timesec));

				// The current clip's length is added before stopping so the total includes it,
				// then the updates stop and step two opens.
				if (timesec >= 30) { // 녹화가 중간에 최대시간이 넘어갔으므로...
					if (surface.isRecorderRecording()) {
						timeBarTotalTime += System.currentTimeMillis() - timeBarStartTime;
						surface.stopRecord();
					}
					stopTimeBarSync();
					moveToNext();
				}
				// A pending post is also removed by stopTimeBarSync, so clearing timeBarIng alone
				// would leave at most one more run.
				if (timeBarIng)
					timeBar.postDelayed(timebarProcess, timebarProcessGapMs);

			} catch (Exception e) {
				Trace.e(TAG, e);
			}
		}
	};

	/**
	 * Each clip lasts at least 2050 ms. A release after 800 ms locks input and stops 1250 ms
	 * later, and a later release stops at once. The added time is measured from timeBarStartTime,
	 * not from the press. Nothing happens when no recording is running.
	 */
	public void finishRecord() {
		try {
			if (surface.isRecorderRecording()) {
				long recodingTime = System.currentTimeMillis() - lastTouchStartTime;
				touchable = false;
				if (recodingTime < 2050) {
					record.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								touchable = true;
								// Checked again because the 30 second cut in the runnable may
								// already have stopped the recorder during the delay.
								if (surface.isRecorderRecording()) {
									timeBarTotalTime += System.currentTimeMillis() - timeBarStartTime;
									surface.stopRecord();
								}
								// Stopping still happens below 5000 ms; the toast only tells the
								// user that next stays disabled until then.
								if (timeBarTotalTime < 5000) {
									SimpleToast.show(R.string.record_msg_will_record_at_least_5_sec);
								}
							} catch (Exception e) {
								Trace.e(TAG, e);
							}
						}
					}, 2050 - recodingTime);
				} else {
					touchable = true;
					timeBarTotalTime += System.currentTimeMillis() - timeBarStartTime;
					surface.stopRecord();
					if (timeBarTotalTime < 5000) {
						SimpleToast.show(R.string.record_msg_will_record_at_least_5_sec);
					}
				}
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Removing before posting keeps a single copy of the runnable queued.
	 */
	public void startTimeBarSync() {
		try {
			if (timeBarIng == false) {
				timeBarIng = true;
				timeBarStartTime = System.currentTimeMillis();
				timeBar.removeCallbacks(timebarProcess);
				timeBar.post(timebarProcess);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Leaves timeBarTotalTime untouched; callers add the clip's length themselves before stopping
	 * the recorder.
	 */
	public void stopTimeBarSync() {
		try {
			timeBarIng = false;
			timeBar.removeCallbacks(timebarProcess);
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Passed to MovieMerger.start in complete, and switchVoice is called only while no time has
	 * been recorded.
	 */
	boolean shouldAudio = true;

	public void switchVoice() {
		try {
			shouldAudio = !shouldAudio;
			ImageButton voice = (ImageButton) findViewById(R.id.voice);
			if (shouldAudio) {
				voice.setImageResource(R.drawable.photoreview_video_mic_on);
			} else {
				voice.setImageResource(R.drawable.photoreview_video_mic_off);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int vId = v.getId();
			if (vId == R.id.rotate) {
				rotateCamera();
			} else if (vId == R.id.flash) {
				changeFlash();
			} else if (vId == R.id.next) {
				moveToNext();
			} else if (vId == R.id.voice) {
				// 녹화된 내용이 없을 때만 음성 녹음 여부를 바꿀 수 있다.
				if (surface == null || !surface.isRecorderRecording()) {
					if (timeBarTotalTime <= 0) {
						switchVoice();
					}
				}
			} else if (vId == R.id.refresh) {
				showDeleteDialog();
			} else if (vId == R.id.cancel || vId == R.id.step2_close) {
				// Closing is ignored while a clip is being recorded.
				if (!surface.isRecorderRecording()) {
					showRecordEndDialog();
				}
			} else if (vId == R.id.step2Complete) {
				complete();
			} else if (vId == R.id.step2Back) {
				modeStep1();
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}
	private void complete() {
		try {
				// The thumbnail is written before the merge starts, so it exists even if the merge
				// later fails.
				String thumnailOutputPath = PhotoReviewConfig.getCacheDir() + "/output_complete.png";
				FileOutputStream tfo = new FileOutputStream(thumnailOutputPath);
				try {
				// Crops a 480x480 square from the left edge, starting at the crop view's vertical
				// position; a frame smaller than that makes createBitmap throw, which is caught
				// below, and no merge starts.
				Bitmap cropedBframe = Bitmap.createBitmap(thumbnailBimap, 0, step2Image.getCropPosition(), 480, 480);
				// PNG is lossless, so the quality value 0 has no effect.
				cropedBframe.compress(Bitmap.CompressFormat.PNG, 0, tfo);
				} finally {
				// The stream is closed even when cropping or compressing throws.
				tfo.close();
				}
			
			MovieMerger m = new MovieMerger();
			List<String> filepaths = new ArrayList<String>();
			List<RecordedData> rds = surface.getRecordedDataList();
			// Clip paths are collected in recording order, which sets their order in the merged
			// video.
			for (RecordedData rd : rds) {
				filepaths.add(rd.path);
			}
			
			// The progress dialog can be cancelled, and cancelling it calls stop on the merger.
			final PhotoReviewProgressDialog movieMergerDialog = new PhotoReviewProgressDialog(this, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					m.stop();
				}
			});
			String[] b = {getResources().getString(R.string.photoreview_video_muxing)};
			PhotoReviewProgressData pd = new PhotoReviewProgressData(b);
			movieMergerDialog.construct(pd);
			movieMergerDialog.show();
			final String outputPath = PhotoReviewConfig.getCacheDir() + "/output_complete.mp4";
			m.start(this, filepaths, 480, 480, outputPath, new MovieMerger.MovieMergerCallback() {
				@Override
				public void onProgress(int fileIndex, int percent) {
					if (percent > 100) { // 진행률이 100%를 넘지 않게 한다.
						percent = 100;
					}
					movieMergerDialog.updateProgres(percent, percent + "%");
				}
				@Override
				public void onComplete(MovieMerger.EncodingResult encodingResult) {
						movieMergerDialog.dismiss();
						Intent result = new Intent();
						result.putExtra("RESULT_KEY_VIDEO_OUTPUT_PATH", outputPath);
						result.putExtra("RESULT_KEY_VIDEO_THUMBNAIL_PATH", thumnailOutputPath);
						setResult(302, result);
						finish();
				}
				@Override
				public void onFail(MovieMerger.EncodingResult encodingResult, Exception e) {
					// Only an alert with the exception text is shown here; the activity stays
					// open.
					showAlert(e.toString());
				}
			}, shouldAudio);
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
		
	}

	/**
	 * The alert cannot be cancelled, so only its OK button closes it.
	 */
	private void showAlert(String msg) {
		try {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setCancelable(false);
			mBuilder.setTitle("경고");
			mBuilder.setMessage(msg);

			mBuilder.setPositiveButton(R.string.photoreview_message_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface mDialog, int mInput) {
					mDialog.dismiss();
				}
			});

			mBuilder.show();
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * After switching, if isRotated reports true and the torch is on, changeFlash is called, which
	 * changes the flash through the surface and sets the icon from the mode that results.
	 */
	private void rotateCamera() {
		try {
			surface.rotateCamera();
			if (surface.isRotated()) {
				rotate.setImageResource(R.drawable.photoreview_video_selfcamera_press);
				if (surface.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
					changeFlash();
				}
			} else {
				rotate.setImageResource(R.drawable.photoreview_video_selfcamera);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}

	}

	/**
	 * The icon follows the mode read back after the change: torch shows the on icon, and any other
	 * mode shows the off icon.
	 */
	private void changeFlash() {
		// 플래시 설정
		try {
			surface.changeFlash();
			if (surface.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
				flash.setImageResource(R.drawable.photoreview_video_flash_on);
			} else {
				flash.setImageResource(R.drawable.photoreview_video_flash_off);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}

	}

	/**
	 * Also called by the runnable at 30 seconds. It refuses while recording, and otherwise sets
	 * the scrub bar to span 0 to the accumulated time, shows the first frame and switches to step
	 * two.
	 */
	private void moveToNext() {
		// 다음으로 넘어가기
		try {
			if (surface.isRecorderRecording()) {
				SimpleToast.show(R.string.record_msg_move_while_recording);
				return;
			}
			
			timeBar2.setPosition(0);			
			timeBar2.setMaxTime(timeBarTotalTime);
			getVideoFrame(0);
			modeStep2();
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * step2Top and crop stay hidden in both steps; the live surface is visible only in step one.
	 */
	private void modeStep1() {
		try {
			findViewById(R.id.step1).setVisibility(View.VISIBLE);
			findViewById(R.id.step1TimeBar).setVisibility(View.VISIBLE);
			surface.setVisibility(View.VISIBLE);
			findViewById(R.id.step2).setVisibility(View.GONE);
			findViewById(R.id.step2TimeBar).setVisibility(View.GONE);
			findViewById(R.id.step2Top).setVisibility(View.GONE);
			findViewById(R.id.step2Image).setVisibility(View.GONE);
			findViewById(R.id.step2_top_layout).setVisibility(View.GONE);
			findViewById(R.id.crop).setVisibility(View.GONE);
			findViewById(R.id.step1_top_layout).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	private void modeStep2() {
		try {
			findViewById(R.id.step1).setVisibility(View.GONE);
			findViewById(R.id.step1TimeBar).setVisibility(View.GONE);
			surface.setVisibility(View.GONE);
			findViewById(R.id.step2).setVisibility(View.VISIBLE);
			findViewById(R.id.step2TimeBar).setVisibility(View.VISIBLE);
			findViewById(R.id.step2Top).setVisibility(View.GONE);
			findViewById(R.id.step2Image).setVisibility(View.VISIBLE);
			findViewById(R.id.step2_top_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.crop).setVisibility(View.GONE);
			findViewById(R.id.step1_top_layout).setVisibility(View.GONE);
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Without any press, the activity finishes right away. Otherwise input is locked, and the
	 * confirm dialog appears only when at least 2050 ms have passed since the last press: yes
	 * finishes, and no or cancel unlocks input. Under 2050 ms no dialog appears and touchable
	 * stays false here.
	 */
	private void showRecordEndDialog() {
		try {
			if (lastTouchStartTime >= 0) {
				long recodingTime = System.currentTimeMillis() - lastTouchStartTime;
				touchable = false;
				if (recodingTime >= 2050) {
					DialogManager.showYesNoDialog(this, R.string.record_msg_confirm_exit_while_recording,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									finish();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									dialogShown = false;
									touchable = true;
								}
							}, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
									dialogShown = false;
									touchable = true;
								}
							}, true);
				}
			} else {
				finish();
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	boolean dialogShown;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rValue = true;
		try {
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				rValue = super.onKeyDown(keyCode, event);
			} else if (keyCode != KeyEvent.KEYCODE_BACK) {
				rValue = super.onKeyDown(keyCode, event);
			} else {
				if (touchable) {
					finishRecord();
					showRecordEndDialog();
				}
				rValue = true;
			}

		} catch (Exception e) {
			Trace.e(TAG, e);
		}
		return rValue;
	}

	@Override
	public void onState(SpecialRecorderView recorderView, int state) {
		try {
			switch (state) {
			case 1:
			case 2:
				// 카메라 연결 실패
				DialogManager.showFinishDialog(this, R.string.record_msg_camera_connect_fail);
				break;
			case 4:
			case 6:
				// 저장소 접근 실패
				DialogManager.showFinishDialog(this, R.string.msg_storage_access_fail);
				break;
			case 5:
				// 녹화 준비 실패
				DialogManager.showFinishDialog(this, R.string.record_msg_prepare_fail);
				break;
			case 101:
				// 녹화가 시작됨.
				try {
					record.setImageResource(R.drawable.photoreview_btn_rec_flicking);
					// If the drawable is not an AnimationDrawable, the cast throws and is logged,
					// and updateViewOnRecordStart is skipped.
					AnimationDrawable ani = (AnimationDrawable) record.getDrawable();
					ani.start();
					updateViewOnRecordStart();
				} catch (Exception e) {
					Trace.e(TAG, e);
				}
				break;
			case 102:
				// 녹화가 끝남.
				try {
					record.setImageResource(R.drawable.video_shooting_default);
					updateViewOnRecordStop(false);
				} catch (Exception ec) {
					Trace.e(TAG, ec);
				}
				break;
			case 103:
				try {
					stopTimeBarSync();
				} catch (Exception e) {
					Trace.e(TAG, e);
				}
				break;
			case 104:
				try {
					record.setImageResource(R.drawable.video_shooting_default);
					stopTimeBarSync();
				} catch (Exception e) {
					Trace.e(TAG, e);
				}
				break;
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Asks only when nothing is recording and at least one clip exists.
	 */
	private void showDeleteDialog() {
		try {
			if (!surface.isRecorderRecording() && !surface.getRecordedDataList().isEmpty()) {
				DialogManager.showYesNoDialog(this, R.string.record_msg_last_clip_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
							dialogShown = false;
							deleteLastClip();
						} catch (Exception e) {
							Trace.e(TAG, e);
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialogShown = false;
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						dialogShown = false;
					}
				}, true);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Deletes the file of every recorded clip, not only the last, then empties the list, prepares
	 * the recorder again if needed and resets the bar, the text and both time fields.
	 */
	private void deleteLastClip() {

		try {
			ArrayList<RecordedData> dataList = surface.getRecordedDataList();
			for (int i = 0; i < dataList.size(); i++) {
				File deletedFile = new File(dataList.get(i).path);
				if (deletedFile.exists()) {
					deletedFile.delete();
				}
			}
			dataList.clear();
			surface.updateRecordedDataList(dataList);

			changeButtonStatus();
			if (!surface.isRecorderPrepared()) {
				surface.prepareRecorderManually();
			}
			timeBar.setProgress(0);
			timeBarText1.setText("00");
			timeBarStartTime = 0;
			timeBarTotalTime = 0;
			// Called again after the time fields are reset, so both delete and next end up
			// disabled.
			changeButtonStatus();
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	private void updateViewOnRecordStart() {
		try {
			startTimeBarSync();
			changeButtonStatus();
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Stops the progress updates and refreshes the buttons; clearTimer has no effect on either.
	 */
	private void updateViewOnRecordStop(boolean clearTimer) {
		try {
			stopTimeBarSync();
			changeButtonStatus();
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * Example: at 4200 ms delete is enabled and next is disabled; from 5000 ms both are enabled.
	 */
	private void changeButtonStatus() {
		try {
			delete.setEnabled(timeBarTotalTime > 0);
			next.setEnabled(timeBarTotalTime >= 5000);
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	@Override
	public void finish() {
		try {
			File cacheDir = new File(PhotoReviewConfig.getCacheDir());
			File[] files = cacheDir.listFiles();
			for (File file : files) {
				if (file.getName().startsWith("input")) {
					file.delete();
				}
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}

		super.finish();
	}
	/**
	 * Each handle move loads the frame at the handle's position in milliseconds across all clips.
	 */
	private DraggableTimeBar.HandleMotionListener timeBarListener = new DraggableTimeBar.HandleMotionListener() {
		@Override
		public void updated(DraggableTimeBar timebar) {
			long time = timebar.getCurrentPosition();
			getVideoFrame(time);
		}
	};
}
