/*
 * Runs a camera preview that reads a card's number and date from live frames and hands them back
 * to the calling activity as a result Intent. The surface callbacks open, size and release the
 * camera. Each preview frame, when no recognition is running and focus is not moving, goes to a
 * CardRecognizedAsyncTask that builds a bitmap, crops it to the ClippingView rect and runs
 * CreditCardRecognizer. A match finishes with RESULT_OK, the card JSON, a JPEG of the crop and the
 * elapsed time; back, the title buttons, manual input, camera errors and the timeout finish with
 * RESULT_CANCELED and a "cancelreason" code. The recognizer is initialised on a background thread,
 * and frames are ignored until completedCreditCardRecognizerInit is set.
 */
package com.skplanet.syruppay.cardrecognizedlib;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.skplanet.imgproc.Utility;
import com.skplanet.imgproc.creditcardrecognizer.CardInfo;
import com.skplanet.imgproc.creditcardrecognizer.CreditCardRecognizer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onCreate reads these intent extras: "completedvibratoron" enables a 10 ms vibration on success,
 * and "fontguide" is an asset path for the guide and digit typeface. "startedcardrecognizedinit"
 * says the recognizer is already being initialised elsewhere, and "flashon" turns the torch on at
 * first start.
 */
public class CardRecognizedActivity extends Activity {
	private Context mContext;

	/**
	 * Holds the flash on/off flag. When a fragment tagged "data" already exists it is reused, so
	 * the "flashon" extra is read only for a new fragment, and later toggles are kept through
	 * setFlashMode.
	 */
	private RetainedFragment mDataFragment;

	private SurfaceView mCameraView;
	private ClippingView mClippingView;

	private ImageButton mFlashBtn;
	private View mExplainView;
	private ImageView mGuideView;

	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera; // Camera object to handle camera
	private CardFocusManager mFocusManager;

	private String mTitleFontAssetsUri = null;
	private String mGuideFontAssetsUri = null;

	private boolean mIsCompletedVibratorOn = false;

	/**
	 * Selects how orientation is handled. 0 locks portrait and 1 locks landscape in onCreate; 2
	 * leaves rotation free and makes onResume enable an OrientationEventListener that re-applies
	 * the camera display orientation.
	 */
	private int mScreenOrientationMode = 0;


	/* auto value in this activity */
	private long mActivityStartTime;
	/**
	 * Preview size chosen by getOptimalPreviewSize, in the camera's own width-by-height terms. The
	 * out-of-memory paths read it to lower mPreviewWidthLimit and pick a smaller size.
	 */
	private Camera.Size mPrevSize;
	private List<Camera.Size> mSupportedPreviewSizes;

	private int mCameraId = 0;
	/**
	 * When this is not -1, getCameraOrientatation returns it instead of querying
	 * Camera.CameraInfo.
	 */
	private int mCameraInfoOrientation = -1;
	/**
	 * Degrees last passed to setDisplayOrientation. It stays -1 until changeRotation runs with an
	 * open camera, and cropCardImage rejects frames while it is -1.
	 */
	private int mCurrentCameraOrientation = -1;
	
	
	// Used for check the device orientation changes; this class manually deals with rotation.
	private OrientationEventListener mOrientationEventListener = null;
	/**
	 * Starts at -1, which matches no Surface.ROTATION_* value, so the first non-forced check still
	 * applies an orientation.
	 */
	private int mRotation = - 1; // use surface rotation. see OrientationEventListener.

	/**
	 * Drives the camera lifecycle. surfaceCreated opens the camera and hooks the preview callback;
	 * surfaceChanged applies parameters and starts the preview once the surface size is known;
	 * surfaceDestroyed releases everything and re-arms mNeedToConfig for the next surface.
	 */
	private SurfaceHolder.Callback mSurfaceListener = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Camera 열기.
			try {
				// Camera.open() with no argument opens the first back-facing camera. If it throws,
				// the activity finishes with cancel reason -1 and a toast.
				mCamera = Camera.open();
			} catch (Exception e) {
				mCamera = null;
				e.printStackTrace();
				ShowToastAndFinishDueToCriticalError();
				return;
			}

			// A new surface always needs a full parameter pass. The new CardFocusManager starts
			// inactive with no focus in motion, so frames are not held back by focus state from an
			// earlier camera.
			mNeedToConfig = true;
			mFocusManager = new CardFocusManager();

			try {
				mCamera.setPreviewDisplay(holder);
				mCamera.setPreviewCallback(mPrevCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			/* Surface 크기가 결정되었다고 볼수 있으므로, Camera Parameter 설정 */
			if (mNeedToConfig) {
				// mNeedToConfig is cleared only after the preview has started, so later size
				// changes on the same surface do not re-run this pass. An early return leaves the
				// flag set.
				Camera.Parameters params;
				try {
					params = mCamera.getParameters();
				} catch (Exception e) {
					e.printStackTrace();
					ShowToastAndFinishDueToCriticalError();
					return;
				}

				if (mSupportedPreviewSizes == null) {
					mSupportedPreviewSizes = params.getSupportedPreviewSizes();
				}

				ViewGroup.LayoutParams lp = mCameraView.getLayoutParams();

				int screenOrientation = getScreenOrientation();
				if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ||
					screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
					// portrait
					mPrevSize = getOptimalPreviewSize(mSupportedPreviewSizes, height, width);

					// Camera sizes are landscape, so in portrait the surface height and width are
					// swapped for the target ratio, and the view height is stretched to the
					// preview's aspect. Example: a 1080x1920 surface targets 1920/1080, 1280x720
					// is picked, and lp.height becomes (int)(1080 * 1280/720), about 1920 after
					// truncation.
					double ratio = (double) mPrevSize.width / mPrevSize.height;
					int h = (int) (width * ratio);
					lp.height = h;

				} else {
					// landscape
					mPrevSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height);

					// In landscape the inverse ratio is used, so the view keeps its width and gets
					// a height of width * h / w. For example, a 1920-wide surface with 1280x720
					// gets 1920 * 0.5625 = 1080.
					double ratio = (double) mPrevSize.height / mPrevSize.width;
					int h = (int) (width * ratio);
					lp.height = h;
				}

				mCameraView.setLayoutParams(lp);

				params.setPreviewSize(mPrevSize.width, mPrevSize.height);
				mClippingView.setCameraPreviewSize(mPrevSize.width, mPrevSize.height, screenOrientation);

				// exposure compensation
				int maxEV = params.getMaxExposureCompensation();
				// Sets exposure to a third of the maximum, using integer division. A maximum of 12
				// gives 4, and a maximum of 2 gives 0.
				params.setExposureCompensation(maxEV / 3);
				
				Rect r = mClippingView.getCropRect();
				int w = mClippingView.getWidth();
				int h = mClippingView.getHeight();
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					ArrayList<Camera.Area> focusList = new ArrayList<Camera.Area>();
					// Converts the crop rect from ClippingView pixels to the camera focus-area
					// range of -1000 to 1000 on each axis. For example, with a view width of 1080,
					// r.left 108 maps to 108 * 2000 / 1080 - 1000 = -800. The weight 1000 is the
					// largest area weight the API allows.
					Rect focusRect = new Rect(r.left * 2000 / w - 1000, r.top * 2000 / h - 1000, r.right * 2000 / w - 1000, r.bottom * 2000 / h - 1000);
					Camera.Area focusArea = new Camera.Area(focusRect, 1000);
					focusList.add(focusArea);

					// Focus areas are set only when the device reports at least one supported
					// area; the API-level guard above exists because Camera.Area needs API 14.
					if (params.getMaxNumFocusAreas() > 0) {
						
						params.setFocusAreas(focusList);
					}
				}

				try {
					mCamera.setParameters(params);
				} catch (Exception e) {
					e.printStackTrace();
					ShowToastAndFinishDueToCriticalError();
					return;
				}
				
				// The focus mode is applied through configureCameraFocusMode after the other
				// parameters are committed, which also arms the first autofocus when continuous
				// mode is not used. A false return is treated as a camera failure.
				if(configureCameraFocusMode(params,true) == false){
					ShowToastAndFinishDueToCriticalError();
					return;
				}else{
					try {
						mCamera.startPreview();
					} catch (Exception e1) {
						e1.printStackTrace();
						ShowToastAndFinishDueToCriticalError();
						return;
					}

					// 현재 화면 방향에 맞게 카메라 display orientation 설정
					checkCameraOrientation(true);
					// Until checkCameraOrientation runs, mCurrentCameraOrientation is -1 and
					// cropCardImage rejects every frame. setFlash(true) then restores the torch
					// state kept in the fragment.
					setFlash(true);
					
					mNeedToConfig = false;
					
					// adjust guide view rect
					FrameLayout.LayoutParams fl_lp = (FrameLayout.LayoutParams) mGuideView.getLayoutParams();
					// The guide image is laid exactly over the crop rect, and the explanation view
					// is placed a fixed dimension below the rect's bottom edge.
					fl_lp.width = r.width();
					fl_lp.height = r.height();
					fl_lp.topMargin = r.top;
					fl_lp.leftMargin = r.left;
					mGuideView.setLayoutParams(fl_lp);

					FrameLayout.LayoutParams fl_lp2 = (FrameLayout.LayoutParams) mExplainView.getLayoutParams();
					fl_lp2.topMargin = r.top + r.height() + getResources().getDimensionPixelSize(R.dimen.explain_y_from_cliprect_bottom);
					mExplainView.setLayoutParams(fl_lp2);
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Deactivates the focus loop first so a pending AutoFocusTask does not restart
			// autofocus on a camera about to be released. It then cancels any running recognition
			// and clears mOnRecognizing so the next surface can start a new task.
			if (mFocusManager != null) {
				mFocusManager.setActive(false);
				mFocusManager.stop();
			}
			if (mRecognizedAsyncTask != null) {
				mRecognizedAsyncTask.cancel(true);
				mRecognizedAsyncTask = null;
			}

			mOnRecognizing = false;

			if (mCamera != null) {
				try {
					// The callback is removed before stopPreview and release so no frame is
					// delivered for a released camera. Each step has its own catch, so a failure
					// in one still lets the later ones run and mCamera is cleared.
					mCamera.setPreviewCallback(null);
				} catch (Exception e) {
				}
				try {
					mCamera.stopPreview();
				} catch (Exception e) {
				}
				try {
					mCamera.release();
				} catch (Exception e) {
				}
				mCamera = null;
			}

			mNeedToConfig = true;
		}
	};

	/**
	 * Set by whichever init path finishes. Until it is true, onPreviewFrame starts no task and
	 * cropCardImage skips recognition.
	 */
	private boolean completedCreditCardRecognizerInit = false;
	
	private CardRecognizedAsyncTask mRecognizedAsyncTask = null;
	/**
	 * True from surfaceCreated until a surfaceChanged pass has started the preview.
	 */
	private boolean mNeedToConfig = false;

	private View.OnClickListener mFlashBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCamera == null)
				return;
			setFlash(false);
		}
	};

	/**
	 * Build.MODEL prefixes for which continuous-picture focus is not used. Those models fall back
	 * to the timed autofocus loop in CardFocusManager.
	 */
	static private String[] NOT_SUPPORTED_CONTINUOUS_FOCUSING_MODELS = { // if current model startwith these string element, we disabled the continuous mode.
			"IM-A7",
			"SM-G900S",
			"SHV-E110S"
	};

	/**
	 * Static three-state cache: -1 means not checked yet, 0 means the model matched the list, and
	 * 1 means no match. It lives for the process, so the model scan runs once.
	 */
	static private int SUPPORTED_CONTINUOUS_FOCUSING_MODE = -1; // 모름.

	/**
	 * Compares Build.MODEL with each prefix using startsWith, so any model whose name begins with
	 * a listed prefix is excluded.
	 */
	private boolean isSupportedContinuousFocusingMode() { // Preference values cashing method
		if (SUPPORTED_CONTINUOUS_FOCUSING_MODE == -1) { // 처음 조사
			String currentModel = Build.MODEL;
			for (int i = 0, size = NOT_SUPPORTED_CONTINUOUS_FOCUSING_MODELS.length; i < size; i++) {
				if (currentModel.startsWith(NOT_SUPPORTED_CONTINUOUS_FOCUSING_MODELS[i])) {
					SUPPORTED_CONTINUOUS_FOCUSING_MODE = 0;
					break;
				}
			}

			if (SUPPORTED_CONTINUOUS_FOCUSING_MODE == -1) {
				SUPPORTED_CONTINUOUS_FOCUSING_MODE = 1; // 지원하는 단말기!!
			}
		}

		return (SUPPORTED_CONTINUOUS_FOCUSING_MODE > 0);
	}

	/**
	 * Used when the caller says initialisation was already started. It polls isInit every 100 ms
	 * up to 50 times, about 5 seconds, and if the recognizer is still not ready it starts its own
	 * init thread rather than waiting longer.
	 */
	private Runnable runCreditCardRecognizedInitDelay = new Runnable() {
		@Override
		
		public void run() {
			// 5초간 기다린다. 
			for (int i = 0; i < 50; i++) {
				if (CreditCardRecognizer.getInstance().isInit()) {
					completedCreditCardRecognizerInit = true;
					return;
				} else {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			}
			
			// 끝까지 안되면 CreditCardRecognizer를 초기화한다.
			new Thread(runCreditCardRecognizedInit).start();
		}
	};

	/**
	 * Initialises the shared recognizer with this activity's assets on a background thread, then
	 * sets the ready flag. onCreate starts it directly unless the "startedcardrecognizedinit"
	 * extra is true.
	 */
	private Runnable runCreditCardRecognizedInit = new Runnable() {
		@Override
		public void run() {
			AssetManager assetManager = CardRecognizedActivity.this.getAssets();
			CreditCardRecognizer.getInstance().init(mContext, assetManager);
			completedCreditCardRecognizerInit = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature는 contentView보다 먼저 set되어야 함!!
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 화면 캡처 방지 flag : sdk 11이상에서만 사용한다.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// onStop clears this flag and onResume sets it again, so it is in force whenever the
			// activity is visible.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}

		setContentView(R.layout.activity_card_recognized);
		
		// default allows only the portrait mode.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		mContext = this;

		/** get intent arguments */
		Intent intent = getIntent();
		intent.getStringExtra("title");
		mIsCompletedVibratorOn = intent.getBooleanExtra("completedvibratoron", false);
		mTitleFontAssetsUri = intent.getStringExtra("fonttitle");
		mGuideFontAssetsUri = intent.getStringExtra("fontguide");

		// With the extra true and the recognizer not yet ready, a polling thread waits for the
		// other initialiser; if the recognizer is already ready, the flag is set at once. Without
		// the extra, initialisation starts here.
		if (intent.getBooleanExtra("startedcardrecognizedinit", false)) { // you can define value as "true" to decrease preparing card
																			// recognizing cost off.
			if (!CreditCardRecognizer.getInstance().isInit()) {
				new Thread(runCreditCardRecognizedInitDelay).start();
			} else {
				completedCreditCardRecognizerInit = true;
			}
		} else {
			new Thread(runCreditCardRecognizedInit).start();
		}

		/* screen orientation setting in this activity */
		switch (mScreenOrientationMode) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		default:
			break;
		}

		/** backup를 위한 fragment에 방문 한다. */
		FragmentManager fm = null;
		// Fragments need API 11, so on older devices a new, unattached fragment is made on every
		// onCreate.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			fm = getFragmentManager();
			mDataFragment = (RetainedFragment) fm.findFragmentByTag("data");
		}
		
		if (mDataFragment == null) { // fragment가 생성되지 않은 상태
			/** backup을 위한 dataFragment 생성 */
			mDataFragment = new RetainedFragment();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				fm.beginTransaction().add(mDataFragment, "data").commit();
			}

			// flash on 여부를 외부로 부터 입력 받는다.
			boolean isFlashOn = intent.getBooleanExtra("flashon", false);
			// Only a newly made fragment takes the "flashon" extra, so a toggle stored in a reused
			// fragment is not overridden.
			if (isFlashOn)
				mDataFragment.setFlashMode(true);
		}

		/** activity 구성 */
		mCameraView = (SurfaceView) findViewById(R.id.frame_camera);
		mClippingView = (ClippingView) findViewById(R.id.clipping_view);

		mFlashBtn = (ImageButton) findViewById(R.id.flash_btn);
		mFlashBtn.setOnClickListener(mFlashBtnClickListener);

		mGuideView = (ImageView) findViewById(R.id.guide_view);
		mExplainView = findViewById(R.id.explain_view);

		mSurfaceHolder = mCameraView.getHolder();
		// Camera setup waits for these surface callbacks; onCreate itself never touches the
		// camera.
		mSurfaceHolder.addCallback(mSurfaceListener);
		
		mOnRecognizing = false;
		
		// Draws the initial guide with all four boundary flags false.
		drawBoundaryGuideText(new boolean[]{false,false, false, false});
	}

	
    /**
     * Returns false only when applying the mode failed or, in the touch path, when focus is
     * already moving. With continuous focus supported, true switches to continuous-picture mode;
     * false switches to auto mode and fires one autoFocus 500 ms later, whose onAutoFocus calls
     * back here with true to return to continuous mode. On listed models auto mode is always set,
     * the manager is activated and the first autoFocus is posted, which starts the repeating loop.
     */
    private boolean configureCameraFocusMode(Camera.Parameters params, boolean continuousFocus){
    	Log.i("CardRecognizedActivity", "FOCUS - configureCameraFocusMode : "+continuousFocus);
    	if(isSupportedContinuousFocusingMode()){
			List<String> focusMode = params.getSupportedFocusModes();
			// Nothing is applied when the requested mode is already active or not offered, and the
			// method still returns true.
			if (continuousFocus && !params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) && focusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				
				try{
					mCamera.setParameters(params);
				}catch (Exception e) {
				    return false;
				}
			}else if(continuousFocus == false && !params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) && focusMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

				// While a focus cycle is running, the touch request is dropped; the mode change
				// made to params above is not committed.
				if(mFocusManager.isFocusIsMoving()){
					return false;
				}
				
				try{
					mCamera.setParameters(params);
					Log.i("CardRecognizedActivity", "mCamera.setParameters(params)");
					// autoFocus runs 500 ms after the parameters are set. mFocusIsMoving is raised
					// just before it, so onPreviewFrame skips frames until onAutoFocus clears the
					// flag.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.i("CardRecognizedActivity", "mCamera.autoFocus()");
							mFocusManager.setFocusIsMoving(true);
							try {
								mCamera.autoFocus(mFocusManager);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					},500);
				}catch (Exception e) {
				    return false;
				}
			}
    	}else{
    		// Listed models always use auto mode. setActive(true) lets each onAutoFocus schedule
    		// the next cycle, and a failed setParameters deactivates it again so the loop never
    		// starts.
    		params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			try {
				mFocusManager.setActive(true);
				mCamera.setParameters(params);
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mFocusManager.setFocusIsMoving(true);
						try {
							mCamera.autoFocus(mFocusManager);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},500);
			} catch (Exception e) {
				mFocusManager.setActive(false);
				e.printStackTrace();
				return false;
			}
    	}

    	return true;
    }
    
	@Override
	protected void onResume() {
		super.onResume();

		mActivityStartTime = System.currentTimeMillis();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // screen dim 방지 flag
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// FLAG_SECURE is set again here because onStop clears it, and onResume follows every
			// return from the stopped state.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}

		// Only mode 2 follows the sensor. Each orientation event just compares the display
		// rotation with mRotation, so the camera is re-oriented only when the rotation actually
		// changed.
		if (mScreenOrientationMode == 2) { // 회면 회전 사용시에는 반드시 mOrientationEventListener를 열어주고 회면을 단마다 displayOrientation을 잡아줘야한다.
			if (mOrientationEventListener == null) {
				mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
					@Override
					public void onOrientationChanged(int orientation) {
						checkCameraOrientation(false);
					}
				};
			}

			if (mOrientationEventListener.canDetectOrientation()) {
				Log.i("CardRecognizedActivity", "onResume : mOrientationEventListener enable()");
				mOrientationEventListener.enable();
			}
		}

		// start timeout...
		mTimeoutHandler = new Handler();
		// A cancelled Timer cannot be scheduled again, so onResume makes a new Timer and task
		// every time. The Handler created here on the main thread lets the timer thread finish the
		// activity and show the toast on the UI thread. The countdown restarts from the full
		// R.integer.timeout milliseconds on each resume, and that same value is sent as the cancel
		// reason.
		mTimeoutTimer = new Timer();
		
		mTimeoutTask = new TimerTask() {
			public void run() {
			    mTimeoutHandler.post(new Runnable() {
                    public void run() {
                        setResultAndFinish(null, null, getApplicationContext().getResources().getInteger(R.integer.timeout));
                        
                        Toast toast = Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.string.timeout_guide), Toast.LENGTH_LONG);
                        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                        if( v != null) v.setGravity(Gravity.CENTER);
                        toast.show();
                        
                    }
                });
			}
		};
		mTimeoutTimer.schedule(mTimeoutTask, getResources().getInteger(R.integer.timeout));
	}
	
	private Handler mTimeoutHandler;
	private Timer mTimeoutTimer;
	private TimerTask mTimeoutTask;

	@Override
	protected void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // screen dim 방지 flag
		// Stops the timeout while paused; onResume replaces the cancelled timer.
		mTimeoutTimer.cancel();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 화면 캡처 방지 flag 해제
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the task before teardown means its onPostExecute will not run, so it cannot
		// set a result after the activity is gone.
		if (mRecognizedAsyncTask != null) {
			mRecognizedAsyncTask.cancel(true);
			mRecognizedAsyncTask = null;
		}
		
		super.onDestroy();
		if (mOrientationEventListener != null)
			mOrientationEventListener.disable();
	}
	
	@Override
	public void onBackPressed(){
		// Cancels the timeout and any recognition first so neither can finish the activity a
		// second time. It then returns RESULT_CANCELED with cancel reason -1.
		mTimeoutTimer.cancel();
		if (mRecognizedAsyncTask != null) {
			mRecognizedAsyncTask.cancel(true);
			mRecognizedAsyncTask = null;
		}
		
		setResultAndFinish(null, null,-1);
	}
	
	// 터치시 AF를 풀었다가 다시 잡도록 합니다.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch stops the current focus cycle; in the loop mode this also cancels autofocus and
		// the pending AutoFocusTask. It then requests a one-shot auto focus through
		// configureCameraFocusMode(false), whose return value is ignored here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mFocusManager.stop();
			
			Log.i("CardRecognizedActivity", "FOCUS - onTouchEvent");
			Camera.Parameters parameters = mCamera.getParameters();
			configureCameraFocusMode(parameters,false);

		}
		return super.onTouchEvent(event);
	}

	
	/**
	 * With isFirst true, the stored fragment flag is applied once after preview start; otherwise
	 * the call toggles the torch based on the button's selected state. The button and the fragment
	 * change only when the camera accepted the new mode.
	 */
	private void setFlash(boolean isFirst) {
		if(isFirst){
			/** 최초 시작시 : dataFragment에 백업된 flash 설정으로 isFlashOn를 set함. */
			boolean isFlashOn = mDataFragment.isFlashOn();
			if(isFlashOn && setCameraFlashMode(Camera.Parameters.FLASH_MODE_TORCH)){
				mFlashBtn.setSelected(true);
			}
		}else{
			if (mFlashBtn.isSelected() && setCameraFlashMode(Camera.Parameters.FLASH_MODE_OFF)) {
				mFlashBtn.setSelected(false);
				mDataFragment.setFlashMode(false);
			} else if (!mFlashBtn.isSelected() && setCameraFlashMode(Camera.Parameters.FLASH_MODE_TORCH)) {
				mFlashBtn.setSelected(true);
				mDataFragment.setFlashMode(true);
			}
		}
	}

	/**
	 * Sizes with a width at or above this are skipped by the first two passes of
	 * getOptimalPreviewSize. The out-of-memory paths lower it to the current preview width.
	 */
	private int mPreviewWidthLimit = 1920;

	/**
	 * Widths below 500 are ignored, matching the 500-pixel minimum in getOptimalPreviewSize. For
	 * example, an out-of-memory at 1280 wide sets the limit to 1280, so the next pick must be
	 * narrower.
	 */
	private void setPreviewWidthLimit(int width) {
		if (width >= 500)
			mPreviewWidthLimit = width;
	}

	/**
	 * Re-runs size selection with the current limit and target w/h, and writes parameters only
	 * when the chosen size differs from the active one. The out-of-memory paths call it with the
	 * current preview size, so a size of the same aspect ratio is preferred while the width drops.
	 */
	private void resetPreviewSize(int w, int h) {
		Camera.Parameters params = mCamera.getParameters();
		if (mSupportedPreviewSizes == null) {
			mSupportedPreviewSizes = params.getSupportedPreviewSizes();
		}

		mPrevSize = getOptimalPreviewSize(mSupportedPreviewSizes, w, h);

		Camera.Size size = params.getPreviewSize();
		if(size == null || size.width != mPrevSize.width || size.height!=mPrevSize.height){
			params.setPreviewSize(mPrevSize.width, mPrevSize.height);
			mCamera.setParameters(params);
		}

		mClippingView.invalidate();
	}

	
	// 현재 화면 방향을 체크해서 카메라의 setDisplayOrientation() 호출이 필요한지 확인한다.
	private void checkCameraOrientation(boolean force) {
		int currentRotation = getWindowManager().getDefaultDisplay().getRotation();

		// force is used after startPreview so the orientation is set even when the rotation equals
		// the stored one, because a newly opened camera has had no display orientation applied.
		if (force || currentRotation != mRotation) {
			Log.i("CardRecognizedActivity", "rotation (pref: " + mRotation + ", curr:" + currentRotation + ")");
			// 새 방향으로 카메라 rotation을 다시 잡음
			changeRotation(currentRotation);
			mRotation = currentRotation;
		}
	}

	/**
	 * IF FACING BACK ONLY
	 * 
	 * @param flashMode camera flash mode
	 * @return true if the flash mode was applied
	 */

	private boolean setCameraFlashMode(String flashMode) {
		// Returns false when there is no camera or when getParameters or setParameters throws, and
		// setFlash then leaves the button and fragment unchanged.
		if (mCamera != null) {
			try {
				Camera.Parameters params = mCamera.getParameters();
				params.setFlashMode(flashMode);
				mCamera.setParameters(params);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private void vibrator() {
		if (mIsCompletedVibratorOn) {
			Vibrator mVibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			mVibe.vibrate(10);
		}
	}

	/**
	 * A null cardInfo means a cancel, and duration is then the cancel-reason code: -1 for back or
	 * a camera error, 1 for title back/close, 2 for manual input, or the timeout value. Otherwise
	 * the card JSON carries the display angle from mRotation, plus the JPEG bytes and the
	 * recognition time in milliseconds.
	 */
	private void setResultAndFinish(CardInfo cardInfo, byte[] byteArray, long duration) {
		if (cardInfo == null) {
			Intent data = new Intent();
			data.putExtra("cancelreason", duration);
			// When the activity is hosted inside a parent activity, the result is set on the
			// parent instead.
			if(this.getParent()==null){
				setResult(RESULT_CANCELED, data);
			}else{
				this.getParent().setResult(RESULT_CANCELED, data);
			}
			finish();
		} else {
			Log.i("CardRecognizedActivity", "setResultAndFinish rotation:"+mRotation +":" + getCameraOrientationDegree(mRotation));
			
			// For example, with the back camera mounted at 90 and mRotation ROTATION_0, angle is
			// 90.
			int angle = getCameraOrientationDegree(mRotation);
			Intent data = new Intent();
			data.putExtra("cardinfojson", new RecognizedCardInfo(angle, cardInfo).toJsonString());
			data.putExtra("imgbytearray", byteArray);
			data.putExtra("recognizeduration", duration);
			if(this.getParent()==null){
				setResult(RESULT_OK, data);
			}else{
				this.getParent().setResult(RESULT_OK, data);
			}
			finish();
		}
	}

	/**
	 * Finishes with cancel reason -1 and then shows the camera-failure message centred. finish()
	 * only schedules the teardown, so the toast is still shown.
	 */
	private void ShowToastAndFinishDueToCriticalError() {
		setResultAndFinish(null, null,-1);
		Toast toast = Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.string.camera_fail), Toast.LENGTH_LONG);
        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
        if( v != null) v.setGravity(Gravity.CENTER);
        toast.show();
	}

	/**
	 * @param surfaceRotation : surface orientation 값.
	 */
	private void changeRotation(int surfaceRotation) {
		// mCurrentCameraOrientation is updated only when a camera is open, so it stays -1, and
		// cropping stays off, until one is.
		int degrees = getCameraOrientationDegree(surfaceRotation); 
		if (mCamera != null) {
			mCurrentCameraOrientation = degrees;

			mCamera.setDisplayOrientation(degrees);
		}
	}
	
	
	/**
	 * Turns a surface rotation into degrees and combines it with the camera's mounting angle.
	 * mCameraId is 0, which is not CAMERA_FACING_FRONT, so the back branch is used. With mounting
	 * 90, ROTATION_0 gives (90 - 0 + 360) % 360 = 90 and ROTATION_90 gives 0. The front branch
	 * would mirror the result: 90 + 0 becomes (360 - 90) % 360 = 270. An unmatched rotation such
	 * as -1 counts as 0 degrees.
	 */
	private int getCameraOrientationDegree(int Rotation){
		int degrees = 0;
		switch (Rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		
		int result;
		int orientation = getCameraOrientatation();
		if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			result = (orientation - degrees + 360) % 360;
		}
		
		return result;
	}

	private int getCameraOrientatation() {
		// While the field is -1, CameraInfo for mCameraId is queried on each call.
		if (mCameraInfoOrientation == -1) {
			int result;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(mCameraId, info);
				result = info.orientation;
			} else
				result = 90; // GINGERBREAD 이전 버전은 후면 카메라 고정 90도로 해서..
			return result;
		} else {
			return mCameraInfoOrientation;
		}
	}

	/**
	 * Sizes with 500 <= width < mPreviewWidthLimit are preferred; if none qualifies, the closest
	 * ratio among all sizes is taken. The first pass keeps sizes
	 * whose w/h ratio is within 0.0001 of the target; the second pass, used only if the first
	 * finds none, takes the closest ratio. Example: for a target of 1920/1080, 1280x720 matches
	 * exactly. Returns null when sizes is null.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.0001;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			Log.i("CardRecognizedActivity", "supported size = " + size.width + ", " + size.height);

			if (size.width >= mPreviewWidthLimit) {
				Log.i("CardRecognizedActivity", "too big preview size... skip " + size.toString() + "!");
				 continue;
			}

			if (size.width < 500) { // minimum prev size is 500!!
				Log.i("CardRecognizedActivity", "too small prev size... skip3 " + size.toString() + "!");
				continue;
			}

			double ratio = (double) size.width / size.height;
			Log.i("CardRecognizedActivity", "ratio check:" + size.width + ":" + size.height);
			Log.i("CardRecognizedActivity", "ratio check= ratio:" + ratio + ", screenViewRatio:" + targetRatio + ", sub:" + Math.abs(ratio - targetRatio) + ", result if:"
					+ (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE));
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(ratio - targetRatio) < minDiff) { 
				optimalSize = size;
				minDiff = Math.abs(ratio - targetRatio);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			// Second pass: the width bounds still apply, but the size with the closest ratio is
			// taken regardless of the tolerance.
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (size.width >= mPreviewWidthLimit) {
					Log.i("CardRecognizedActivity", "too big preview size... skip2 " + size.toString() + "!");
					continue;
				}
				
				if (size.width < 500) { // minimum prev size is 500!!
					Log.i("CardRecognizedActivity", "too small prev size... skip4 " + size.toString() + "!");
					continue;
				}
				
				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - targetRatio) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(ratio - targetRatio);
				}
			}
		}

		// Last resort: both width bounds are ignored, so any non-empty list yields a size.
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - targetRatio) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(ratio - targetRatio);
				}
			}
		}

		Log.i("CardRecognizedActivity", "getOptimalPrevSize " + optimalSize.width + ":" + optimalSize.height);

		return optimalSize;
	}

	/**
	 * Infers the activity orientation from the rotation plus the current pixel dimensions, so it
	 * works whether the device's natural orientation is portrait or landscape. Example: rotation 0
	 * with 1080x1920 is natural portrait and gives PORTRAIT. On a natural-landscape device,
	 * rotation 90 with 800x1280 takes the second switch and also gives PORTRAIT.
	 */
	private int getScreenOrientation()
	{
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) && height > width ||
				(rotation == Surface.ROTATION_90
				|| rotation == Surface.ROTATION_270) && width > height) {
			switch(rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation =
						ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation =
						ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				Log.i("CardRecognizedActivity", "Unknown screen orientation. Defaulting to " +
						"portrait.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		}
		// if the device's natural orientation is landscape or if the device
		// is square:
		else {
			switch(rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation =
						ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation =
						ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				Log.i("CardRecognizedActivity", "Unknown screen orientation. Defaulting to " +
						"landscape.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			}
		}

		return orientation;
	}
	
	/**
	 * One recognition attempt per accepted preview frame. doInBackground decodes and crops the
	 * frame and runs the recognizer, storing the results in the mCR fields. onPostExecute, on the
	 * UI thread, either finishes with those results or reopens the gate for the next frame.
	 */
	private class CardRecognizedAsyncTask extends AsyncTask<Object, Integer, Boolean> {

		private long mStartTime;
		Bitmap capturedImage = null;
		
		
		private CardInfo mCRCardInfo;
		private byte[] mCRByteArray;
		private long mCRDuration;
		
		@Override
		protected void onPreExecute() {
			Log.i("CardRecognizedActivity", "AsyncTask start");
			super.onPreExecute();

			mStartTime = System.currentTimeMillis();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// The frame bytes arrive as the first argument from onPreviewFrame; without one, the
			// attempt simply fails.
			if (params.length >= 1) {
				byte[] data = (byte[]) params[0];
				
				return checkedBoundaryDetected(data);
			}
			return false;
		}
		
		/**
		 * On success the stored card info, JPEG bytes and duration go to setResultAndFinish; on
		 * failure mOnRecognizing is cleared so the next frame starts a new task. A cancelled task
		 * never reaches this method.
		 */
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			Log.i("CardRecognizedActivity", "AsyncTask end : " + aBoolean.toString());			
			if (aBoolean) {
				Log.i("CardRecognizedActivity", "AsyncTask duration5(end):" + (System.currentTimeMillis() - mStartTime));
				
				setResultAndFinish(mCRCardInfo, mCRByteArray, mCRDuration);
			} else { 
				mOnRecognizing = false;
			}
			
			
		}
		
		/**
		 * Reads the preview size and format from the live parameters, since the size can change
		 * after an out-of-memory reset. A released camera or a failing getParameters gives false.
		 */
		private boolean checkedBoundaryDetected(byte[] data){
			Camera camera = mCamera;
			if (camera == null) {
				return false;
			}
			Camera.Parameters cameraParams;
			try {
				cameraParams = camera.getParameters();
			} catch (RuntimeException e) {
				return false;
			}
			Camera.Size previewSize = cameraParams.getPreviewSize();
			
			// Non-RGB_565 frames are decoded as NV21 into an int pixel array first. An
			// out-of-memory here shrinks the preview and leaves capturedImage null, so the frame
			// is dropped.
			if(cameraParams.getPreviewFormat() != ImageFormat.RGB_565){
				try {
					int[] odata = new int[previewSize.width * previewSize.height];
					Utility.decodeNV21toRGB(odata, data, previewSize.width, previewSize.height);
					
					capturedImage = Bitmap.createBitmap(odata, previewSize.width, previewSize.height, Bitmap.Config.RGB_565);
					
				} catch (OutOfMemoryError e) {
								Log.i("CardRecognizedActivity", "onPreviewFrame - OutOfMemoryError!! Change Preview Size.");
								setPreviewWidthLimit(previewSize.width);
								resetPreviewSize(previewSize.width, previewSize.height);
				}
			} else {
				try {
					capturedImage = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (OutOfMemoryError e) {
					Log.i("CardRecognizedActivity", "onPreviewFrame - OutOfMemoryError!! Change Preview Size.");
					setPreviewWidthLimit(previewSize.width);
					resetPreviewSize(previewSize.width, previewSize.height);
				}
			}
			
			Log.i("CardRecognizedActivity", "AsyncTask duration1(created bitmap):" + (System.currentTimeMillis() - mStartTime));
			
			if(capturedImage!= null){
				return cropCardImage(capturedImage);
			}
			
			return false;
		}
		
		/**
		 * Crops the bitmap to ClippingView's rect for the current image size and display angle,
		 * but only once the orientation is known and the recognizer is ready. For 90 or 270
		 * degrees, the rect's top and bottom give the bitmap's x range and its left and right give
		 * the y range, because preview frames stay in sensor orientation.
		 */
		private boolean cropCardImage(Bitmap capturedImage){
			if (capturedImage != null && mCurrentCameraOrientation!=-1) {
				Rect r = mClippingView.getCropRect(capturedImage.getWidth(),capturedImage.getHeight(), mCurrentCameraOrientation);
				
				if(r!=null && completedCreditCardRecognizerInit){

					Bitmap bitmap = null;
					
					Log.i("CardRecognizedActivity", "crop image info:"+String.format("imgW:%d imgH:%d rectL:%d rectT:%d rectR:%d rectB:%d", capturedImage.getWidth(), capturedImage.getHeight(), r.left,r.top,r.right,r.bottom));
					try {
						if (mCurrentCameraOrientation == 90 || mCurrentCameraOrientation == 270) {
							bitmap = Bitmap.createBitmap(capturedImage, r.top, r.left, r.bottom - r.top, r.right - r.left);
						} else {
							bitmap = Bitmap.createBitmap(capturedImage, r.left, r.top, r.right - r.left, r.bottom - r.top);
						}
						
					} catch (OutOfMemoryError e) {
						Log.i("CardRecognizedActivity", "RecognizedDigitOnCard.run - OutOfMemoryError!! Change Preview Size.");
						setPreviewWidthLimit(mPrevSize.width);
						resetPreviewSize(mPrevSize.width, mPrevSize.height);
						return false;
					}

					Log.i("CardRecognizedActivity", "AsyncTask duration3(crop Image):" + (System.currentTimeMillis() - mStartTime));
					
					/* credit card number recognized */
					CardInfo cardInfo = new CardInfo();
					// A true return means the recognised number passed its check. The digits are
					// drawn on ClippingView either way.
					boolean checksum = CreditCardRecognizer.getInstance().recognizeNumberRaw(bitmap, getCameraOrientationDegree(mRotation), cardInfo);
					
					Log.i("CardRecognizedActivity", "AsyncTask duration4(credit card recognizer):" + (System.currentTimeMillis() - mStartTime));

					drawRecognizedDigit(cardInfo);
					
					if (checksum && bitmap!=null) {
						Log.i("CardRecognizedActivity", "card detected!!");
						
						// On a hit, the timeout is cancelled and the preview stopped so no further
						// frame or timeout competes with the result. The task still returns false
						// if JPEG encoding fails.
						mTimeoutTimer.cancel();
						
						vibrator();
						try {
							mCamera.stopPreview();
						} catch (Exception e) {
						}
						return getLastCardInfo(cardInfo, bitmap, mCurrentCameraOrientation);
					} else {
						Log.i("CardRecognizedActivity", "AsyncTask fail info :" +(cardInfo==null? "null:" : "notNull:")+(bitmap == null ? "null" : "notNull"));
						return false;
					}
				}
			}
			return false;
		}
		
		/**
		 * Adds the date via recognizeDate, measures the time since onPreExecute, and encodes the
		 * crop as JPEG at quality 60, retrying at 30 after an out-of-memory; a second failure
		 * shrinks the preview and reports no result. Results are kept in fields because
		 * doInBackground can only return a Boolean.
		 */
		private boolean getLastCardInfo(CardInfo cardInfo, Bitmap bitmap, int cameraRotation) {
			CardInfo newCardInfo = CreditCardRecognizer.getInstance().recognizeDate(bitmap, cameraRotation, cardInfo);
			Log.i("CardRecognizedActivity", "AsyncTask duration5(credit card recognizer(for date)):" + (System.currentTimeMillis() - mStartTime));
			
			long duration = System.currentTimeMillis() - mStartTime;
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] byteArray = null;
			try{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
				byteArray = baos.toByteArray();
				
			}catch(OutOfMemoryError e){
				try{
					Log.i("CardRecognizedActivity", "catchCardInfo - OutOfMemoryError!! Change Jpeg Quality.");
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
					byteArray = baos.toByteArray();
				}catch(OutOfMemoryError e2){
					Log.i("CardRecognizedActivity", "onPreviewFrame - OutOfMemoryError2!! Change Preview Size.");
					setPreviewWidthLimit(mPrevSize.width);
					resetPreviewSize(mPrevSize.width, mPrevSize.height);
					return false;
				}
			}
			
			try {baos.close();} catch (Exception e) {e.printStackTrace();}
			if(byteArray!=null) Log.i("CardRecognizedActivity", "image bytearray size=" + byteArray.length + " byte");
			
			mCRCardInfo = newCardInfo;
			mCRByteArray = byteArray;
			mCRDuration = duration;
			
			return true;
		}
	}

	/**
	 * Gate that allows one recognition task at a time. It is set in onPreviewFrame before the task
	 * starts and cleared on failure in onPostExecute and in surfaceDestroyed; a success finishes
	 * the activity without clearing it.
	 */
	private boolean mOnRecognizing;
	
	/**
	 * Frames are skipped while autofocus is moving, while a task is running, and until the
	 * recognizer is ready. Otherwise the frame's byte array goes to a new task.
	 */
	private Camera.PreviewCallback mPrevCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (mFocusManager.isFocusIsMoving() == false && mOnRecognizing == false) {
				if (completedCreditCardRecognizerInit) {
					/******************************************************************
					 * onPreviewFrame -> asyncTask.execute -> callback.onPreview 을 하는 경우에 알고리즘을 동작 시키고 있자 여부와 무관하게 
					 * onPreview가 실행된다. 그래서, semaphore용도로 먼져 mOnRecognizing을 사용하기 위해 아래와 같이 별도의 분리된 블럭을 만든다. 
					 *****************************************************************/
					mOnRecognizing = true;
					
					// Any leftover task reference is cancelled before a new one is made, so at
					// most one task is referenced at a time.
					if (mRecognizedAsyncTask != null) {
						mRecognizedAsyncTask.cancel(true);
						mRecognizedAsyncTask = null;
					}
					mRecognizedAsyncTask = new CardRecognizedAsyncTask();
					mRecognizedAsyncTask.execute(data);
				}
			}
		}
	};

	private Paint mBoundaryDetectorGuideTextPaint;

	/**
	 * The Paint is created once and reused. A font asset that fails to load leaves the default
	 * typeface.
	 */
	private void drawBoundaryGuideText(boolean[] boundaryInfo){
		if(mBoundaryDetectorGuideTextPaint == null){
			mBoundaryDetectorGuideTextPaint =  new Paint();
			
			if (mGuideFontAssetsUri != null) {
				try {
					Typeface tf = Typeface.createFromAsset(getAssets(), mGuideFontAssetsUri);
					mBoundaryDetectorGuideTextPaint.setTypeface(tf);
				} catch (Exception e) { }
			}
	
			mBoundaryDetectorGuideTextPaint.setColor(Color.WHITE);
			
			float textSize = getResources().getDimension(R.dimen.guide_center_text_size);
			mBoundaryDetectorGuideTextPaint.setTextSize(textSize);
			mBoundaryDetectorGuideTextPaint.setAntiAlias(true);
			mBoundaryDetectorGuideTextPaint.setSubpixelText(true);
		}
		
		mClippingView.setBoundaryDetectorInfo(boundaryInfo, mBoundaryDetectorGuideTextPaint);
	}
	
	/**
	 * Copies each recognised digit's label into an int array for ClippingView; nothing is drawn
	 * when cardInfo.number is null. It is called from the background task and builds a new Paint
	 * each time, with text 15 pixels larger than the guide text.
	 */
	private void drawRecognizedDigit(CardInfo cardInfo) {
		if (cardInfo.number != null) {
			int[] recognizedDigits = new int[cardInfo.number.size()];
			for (int i = 0; i < cardInfo.number.size(); i++) {
				recognizedDigits[i] = cardInfo.number.get(i).getLabel();
			}

			Paint textPaint = new Paint();
			if (mGuideFontAssetsUri != null) {
				try {
					Typeface tf = Typeface.createFromAsset(getAssets(), mGuideFontAssetsUri);
					textPaint.setTypeface(tf);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			textPaint.setColor(Color.WHITE);
			
			float textSize = getResources().getDimension(R.dimen.guide_center_text_size);
			textPaint.setTextSize(textSize + 15);
			textPaint.setAntiAlias(true);
			textPaint.setSubpixelText(true);

			mClippingView.drawRecognizedDigits(recognizedDigits, textPaint);
		}
	}

	/*
	 * AF + Manual AF(reset AF when screen touched)
	 */
	private class CardFocusManager implements Camera.AutoFocusCallback {

		/**
		 * Waits 1.5 seconds off the UI thread, then starts the next autofocus if the manager is
		 * still active. This repeats focusing on models without continuous focus.
		 */
		private final class AutoFocusTask extends AsyncTask<Object, Object, Object> {
			@Override
			protected Object doInBackground(Object... voids) {
				try {
					Thread.sleep(3 * 500);
				} catch (InterruptedException e) {
				}
				if (active) {
					start();
				}
				return null;
			}
		}

		public boolean useFakeContinuousMode;
		
		private boolean mFocusIsMoving = false;
		private boolean active = false;
		private AutoFocusTask focusTask ;
		
		
		/**
		 * useFakeContinuousMode is true exactly when the model is on the excluded list. In that
		 * mode onAutoFocus keeps the loop going; otherwise it hands back to
		 * configureCameraFocusMode to restore continuous focus.
		 */
		CardFocusManager() {
			if (isSupportedContinuousFocusingMode()) { 
				useFakeContinuousMode = false;
			} else { 
				useFakeContinuousMode = true;
			}
			
			mFocusIsMoving = false;
			focusTask = null;
			
		}

		public boolean isFocusIsMoving() {
			return mFocusIsMoving;
		}
		
		public void setFocusIsMoving(boolean mFocusIsMoving) {
			this.mFocusIsMoving = mFocusIsMoving;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		/**
		 * In loop mode it clears mFocusIsMoving and, if still active, schedules AutoFocusTask.
		 * Below API 11, where executeOnExecutor is unavailable, it refocuses at once without the
		 * delay. In continuous mode it clears the flag and returns to continuous-picture focus.
		 */
		@Override
		synchronized public void onAutoFocus(boolean success, Camera theCamera) {
			if (useFakeContinuousMode) {
				mFocusIsMoving = false;
				if (active) {
					focusTask = new AutoFocusTask();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						start();
					} else {
						focusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}else{
				Log.i("CardRecognizedActivity", "FOCUS - onAutoFocus : "+success);
				mFocusIsMoving =false;
				Camera.Parameters parameters = mCamera.getParameters();
				configureCameraFocusMode(parameters, true);
			}
		}

		/**
		 * Marks focus as moving before calling autoFocus so onPreviewFrame stops sending frames;
		 * onAutoFocus clears the flag.
		 */
		synchronized void start() {
			mFocusIsMoving = true;
			try {
				mCamera.autoFocus(this);
			} catch (RuntimeException re) {
				Log.w("CardRecognizedActivity", "Unexpected exception while focusing", re);
			}
		}

		/**
		 * cancelAutoFocus is called only in loop mode, while any pending AutoFocusTask is
		 * cancelled in both modes.
		 */
		synchronized void stop() {
			try {
				if(useFakeContinuousMode){
					mCamera.cancelAutoFocus();
				}
			} catch (RuntimeException re) {
				Log.w("CardRecognizedActivity", "Unexpected exception while cancelling focusing", re);
			}

			if (focusTask != null) {
				focusTask.cancel(true);
				focusTask = null;
			}
		}
	}

	/**
	 * View click handler. The title back and close buttons finish with cancel reason 1 and the
	 * manual-input button with 2, each after cancelling the timer and task; any other view falls
	 * back to onBackPressed, which uses reason -1.
	 */
	public void backPressed(View v) {
		int id = v.getId();
		if (id == R.id.title_prevbtn || id == R.id.title_closebtn) {
			mTimeoutTimer.cancel();
			if (mRecognizedAsyncTask != null) {
				mRecognizedAsyncTask.cancel(true);
				mRecognizedAsyncTask = null;
			}
			setResultAndFinish(null, null,1);
		} else if (id == R.id.manualinput_btn) {
			
			mTimeoutTimer.cancel();
			if (mRecognizedAsyncTask != null) {
				mRecognizedAsyncTask.cancel(true);
				mRecognizedAsyncTask = null;
			}
			
		    setResultAndFinish(null, null,2);
		    
		} else {
			onBackPressed();
		}
	}

}
