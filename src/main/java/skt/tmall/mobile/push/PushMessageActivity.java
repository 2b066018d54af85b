/*
 * Shows a received push message as a full-screen popup with a title, text, optional thumbnail and
 * banner images, and a detail button. onCreate registers the activity with PushManager as the
 * showing popup, then initLayout reads the PushContentsData extra, chooses visible views from its
 * image, banner and popup type codes, and starts PushBitmapAsyncTask. The task decodes image files
 * named by the "thumbnail" and "banner" intent extras off the main thread, then binds the bitmaps,
 * plays a sound or vibration and arms the auto-close timer. onDestroy clears the PushManager
 * registration and cancels any pending timer.
 */
package skt.tmall.mobile.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;

import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import skt.tmall.mobile.push.domain.PushContentsData;
import skt.tmall.mobile.util.Trace;

public class PushMessageActivity extends Activity implements View.OnClickListener {
	private final String TAG = "11st-PushMessageActivity";
	
	/**
	 * Auto-close delay in milliseconds; initPopDuration may replace it with the payload's
	 * popupDuration in seconds, e.g. "5" becomes 5000.
	 */
	private long PUSH_POPUP_FINISH_MS = 7000l;
	private PushContentsData mData;
	private ImageView mIvThumbnail, mIvBigBanner, mIvBeltBanner, mIvBottomLine;
	private RelativeLayout mRlMessage, mRlMessageBottom;
	
	private Handler mHandler;
	private Runnable mRunnable;
	
	/**
	 * Set to true in initLayout when the payload has a usable button label; finishTime then skips
	 * the auto-close timer, so the popup stays open until the user acts.
	 */
	private boolean isHideBottomLayout = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This popup state stays set until onDestroy clears it.
		PushManager.getInstance().setShowingPopup(true);
		PushManager.getInstance().setPushMessageActivity(this);
		
		initLayout();
	}
	
	/**
	 * Any exception during setup, such as a missing extras bundle or a null type code in the
	 * payload, is caught at the end, logged, and the activity is finished.
	 */
	private void initLayout() {
		try {
			Intent intent = getIntent();
			mData = intent.getExtras().getParcelable("pushContensData");
			
			if(mData == null) {
				Trace.e(TAG, "Finishing activity for 'PushContentsData' is null.");
				finish();
			}
			
			setContentView(R.layout.activity_push_message);
			
			mIvThumbnail	  = (ImageView) findViewById(R.id.iv_made_push_thumbnail);
			mIvBigBanner 	  = (ImageView) findViewById(R.id.img_made_push_content_big);
			mIvBeltBanner 	  = (ImageView) findViewById(R.id.iv_made_push_belt_banner);
			mRlMessage 		  = (RelativeLayout) findViewById(R.id.rl_made_push_content_small);
			
			mRlMessage.setOnClickListener(this);
			mIvBigBanner.setOnClickListener(this);
			mIvBeltBanner.setOnClickListener(this);
			mIvThumbnail.setOnClickListener(this);
			
			mRlMessageBottom  = (RelativeLayout) findViewById(R.id.rl_made_push_content_bottom);
			mIvBottomLine     = (ImageView) findViewById(R.id.iv_made_push_line);
			
			View mCloseBtn	= findViewById(R.id.iv_made_push_btn_close);
			mCloseBtn.setOnClickListener(this);
			
			// Runs before initBannerImageType, which may change the banner and message visibility
			// set here.
			initImaqgeTyp();
			
			TextView mTitleCotent	= (TextView) findViewById(R.id.tv_made_push_title);
			TextView mMessageContent= (TextView) findViewById(R.id.tv_made_push_message);
			mTitleCotent.setText(mData.getTitle());
			mMessageContent.setText(mData.getNotiMessage());
			
			findViewById(R.id.btn_made_push_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GAOnClickListener.onClick(view);
					finish();
				}
			});
			
			Button btnDetail = (Button) findViewById(R.id.btn_made_push_detail);
			btnDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GAOnClickListener.onClick(view);
					moveDetailPage();
				}
			});
			
			// Must run before the bitmap task starts, because finishTime reads
			// PUSH_POPUP_FINISH_MS after the task finishes.
			initPopDuration();
			
			// Popup view type "01" shows the bottom button bar and any other value shows the
			// divider line; the button-label check below then decides again and overrides this
			// choice.
			if(mData.getPopupViewType().equals("01")) {
				mRlMessageBottom.setVisibility(View.VISIBLE);
				mIvBottomLine.setVisibility(View.GONE);
			} else {
				mRlMessageBottom.setVisibility(View.GONE);
				mIvBottomLine.setVisibility(View.VISIBLE);
			}
			
			// A label counts only when it is non-null, non-empty and not the literal text "null";
			// then it becomes the detail button text, the bar is shown and auto-close is turned
			// off. Otherwise the line is shown.
			String pushPopupBtnLabel = mData.getPushPopupBtnLabel();
			
			if(pushPopupBtnLabel != null) {
				if(pushPopupBtnLabel.length() > 0) {
					if(!pushPopupBtnLabel.equals("null")) {
						isHideBottomLayout = true;
						btnDetail.setText(pushPopupBtnLabel);
						mRlMessageBottom.setVisibility(View.VISIBLE);
						mIvBottomLine.setVisibility(View.GONE);
					} else {
						mRlMessageBottom.setVisibility(View.GONE);
						mIvBottomLine.setVisibility(View.VISIBLE);
					}
				} else {
					mRlMessageBottom.setVisibility(View.GONE);
					mIvBottomLine.setVisibility(View.VISIBLE);
				}
			} else {
				mRlMessageBottom.setVisibility(View.GONE);
				mIvBottomLine.setVisibility(View.VISIBLE);
			}
			
			// For image codes other than "01" and "02", banner type "02" shows the big banner and
			// hides the small message block.
			initBannerImageType();
			
			PushBitmapAsyncTask asyncTask = new PushBitmapAsyncTask();
			asyncTask.execute();
			
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} catch (Exception e) {
			Trace.e(TAG, "Fail to initLayout."+ e.toString(), e);
			finish();
		}
	}
	
	/**
	 * 'PopDuration 초 설정'이 있는경우 적용.<br/>
	 * 'popupDuration' 값이 숫자가 아닌 경우는 PUSH_POPUP_FINISH_MS 에 정의된 값을 그대로 사용함.
	 */
	private void initPopDuration() {
		// Long.parseLong throws NumberFormatException on null or non-numeric text, so the 7000 ms
		// default stays in place.
		String duration = mData.getPopupDuration();
		try {
			long sec = Long.parseLong(duration);
			PUSH_POPUP_FINISH_MS = sec * 1000;
		} catch (NumberFormatException e) { }
	}
	
	/**
	 * Image type "01" hides all three image views, "02" shows only the thumbnail, "03" hides only
	 * the thumbnail and leaves the banners as the layout set them, and "04" shows the thumbnail
	 * and belt banner. Other codes change nothing.
	 */
	private void initImaqgeTyp(){
		
		if(mData != null){
			String imageTypCd = mData.getImgTypCd();
			// 01 상세. 02 기본.
			if(imageTypCd.equals("01")){
				mIvThumbnail.setVisibility(View.GONE);
				mIvBigBanner.setVisibility(View.GONE);
				mIvBeltBanner.setVisibility(View.GONE);
			}else if(imageTypCd.equals("02")){
				mIvThumbnail.setVisibility(View.VISIBLE);
				mIvBigBanner.setVisibility(View.GONE);
				mIvBeltBanner.setVisibility(View.GONE);
			}else if(imageTypCd.equals("03")){
				mIvThumbnail.setVisibility(View.GONE);
			}else if(imageTypCd.equals("04")){
				mIvThumbnail.setVisibility(View.VISIBLE);
				mIvBeltBanner.setVisibility(View.VISIBLE);
				mIvBigBanner.setVisibility(View.GONE);
			}
		}
	}
	
	private void initBannerImageType() {
		String imageTypCd = mData.getImgTypCd();
		if(!imageTypCd.equals("01") && !imageTypCd.equals("02")){
			String bannerImageBaTypCd = mData.getBannerImgTyp();
			if(bannerImageBaTypCd.equals("02")){
				mIvBigBanner.setVisibility(View.VISIBLE);
				mRlMessage.setVisibility(View.GONE);
			}else if(bannerImageBaTypCd.equals("01")){
				mIvBigBanner.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Detail page로 이동.
	 */
	public void moveDetailPage() {
		// With a null detail URL nothing happens and the popup stays open.
		String linkUrl = mData.getDetailUrl();

		if(linkUrl != null) {
			Intent intent = new Intent(PushMessageActivity.this, Intro.class);
			// With CLEAR_TOP and SINGLE_TOP, an Intro already in the task has the activities above
			// it cleared and gets the intent through onNewIntent instead of being recreated.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					         |Intent.FLAG_ACTIVITY_SINGLE_TOP
					         |Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("start_option", "ads");
			intent.putExtra("URL", linkUrl);
			 
			startActivity(intent);
			// Closes the popup so it is not left behind the opened page.
			finish();
		}
	}
	
	private boolean isValidUrl(String url) {
		boolean isValidUrl = false;
		if( (url != null) && url.length() > 0) {
			try {
				new URL(url);
				isValidUrl = true;
			} catch (MalformedURLException e) {
				Trace.d(TAG, "Invalid URL."+ e.toString() +" origin: "+ url);
				
				isValidUrl = false;
			}
		}
		
		return isValidUrl;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		PushManager.getInstance().setShowingPopup(false);
		PushManager.getInstance().setPushMessageActivity(null);
		
		// mHandler exists only if finishTime ran; removing the callback stops the delayed finish
		// from firing after the activity is gone.
		if(mHandler != null) {
			mHandler.removeCallbacks(mRunnable);
		}
		
		super.onDestroy();
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	/** 
	 * Timer를 설정한 시간이 지나면 Activity를 종료.
	 */
	private void finishTime() {
		// Called from onPostExecute, so the countdown starts once the images are bound rather than
		// at creation.
		if(!isHideBottomLayout){
			mRunnable = new Runnable() {
				@Override
				public void run() {
					finish();
				}
			};
			
			mHandler = new Handler();
			mHandler.postDelayed(mRunnable, PUSH_POPUP_FINISH_MS);
		}
	}
	
	private void playSound() {
		// Silent payloads do nothing. Vibrate mode vibrates for 200 ms, normal mode plays the
		// default notification sound once at full player volume, and silent ringer mode stays
		// quiet. MediaPlayer failures are only logged.
		if(!mData.isSilent()) {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(200);
			} else if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				MediaPlayer mediaPlayer = new MediaPlayer();
				Uri soundPath = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				
				try {
					mediaPlayer.setDataSource(soundPath.toString());
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
					mediaPlayer.setLooping(false);
	
					float volume = 1.0f;
					mediaPlayer.setVolume(volume, volume);
	
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (IllegalArgumentException e) {
					Trace.e(e);
				} catch (SecurityException e) {
					Trace.e(e);
				} catch (IllegalStateException e) {
					Trace.e(e);
				} catch (IOException e) {
					Trace.e(e);
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// The close icon finishes the popup; every other handled view opens the detail page.
		switch(view.getId()){
		case R.id.iv_made_push_btn_close : 
			finish(); 
			break;
		case R.id.img_made_push_content_big :
			moveDetailPage();
			break;
		case R.id.rl_made_push_content_small :
		case R.id.tv_made_push_message : 
			moveDetailPage();
			break;
		case R.id.iv_made_push_thumbnail : 
			moveDetailPage();
			break;
		case R.id.iv_made_push_belt_banner :
			moveDetailPage();
			break;
		}
	}
	
	/**
	 * Decodes local files instead of downloading; the payload URLs only decide whether each path
	 * extra is used. The bitmap fields are written in doInBackground and read in onPostExecute,
	 * which AsyncTask runs afterwards on the main thread.
	 */
	private class PushBitmapAsyncTask extends AsyncTask<Void, Integer, Void> {
		private Bitmap mThumbNail;
		private Bitmap mBanner;
		
		@Override
		protected Void doInBackground(Void... params) {
			if(isValidUrl(mData.getThumbnailUrl())) {
				String thumbImagePath = getIntent().getStringExtra("thumbnail");
				
				if(thumbImagePath != null) {
					// decodeFile returns null for a missing or undecodable file, which leaves the
					// view unchanged.
					mThumbNail 	= BitmapFactory.decodeFile(thumbImagePath);
				}
			}
			
			if(isValidUrl(mData.getBannerUrl())) {
				String bannerImagePath = getIntent().getStringExtra("banner");
				
				if(bannerImagePath != null) {
					mBanner 	= BitmapFactory.decodeFile(bannerImagePath);
				}
			} 
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A decoded thumbnail is made visible even if initImaqgeTyp hid it.
			if(mThumbNail != null){
				mIvThumbnail.setImageBitmap(mThumbNail);
				mIvThumbnail.setVisibility(View.VISIBLE);
			}
			
			// Banner type "02" targets the big banner and "01" the belt banner; with any other
			// code the bitmap is dropped.
			if(mBanner != null && mData != null){
				String bannerImageBaTypCd = mData.getBannerImgTyp();
				if(bannerImageBaTypCd.equals("02")){
					mIvBigBanner.setImageBitmap(mBanner);
				}else if(bannerImageBaTypCd.equals("01")){
					mIvBeltBanner.setImageBitmap(mBanner);
				}
			}
			
			// The alert and the timer follow image binding, so both start when the popup is
			// complete.
			playSound();
			finishTime();
			
			super.onPostExecute(result);
		}
	}

}
