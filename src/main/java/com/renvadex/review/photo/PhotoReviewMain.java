/*
 * Hosts the single-photo edit layout in an activity without a title bar and manages its one-time
 * couch mark, whose dismissed state is saved in shared preferences. On create it loads that flag
 * into PhotoReviewDataManager, sets up the layout, and closes at once if PhotoReviewJson has no
 * satisfaction radio items. Back first dismisses a showing couch mark and otherwise clears the
 * sticker state. Every finish reports RESULT_CANCELED.
 */
package com.renvadex.review.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.renvadex.review.Trace;
import com.global.photoreviewlibrary.R;

public class PhotoReviewMain extends Activity  {
	private PhotoReviewTakeOneEdit mLayoutPhotoTakeOneEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// requestWindowFeature must come before setContentView, or the framework throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.photoreview_activity_edit);

			SharedPreferences prefCouchOneEdit = getSharedPreferences("pref_couch_mark_one_edit", MODE_PRIVATE);
			// Stays false until disableCouchMark stores true.
			boolean stateCouchOneEdit = prefCouchOneEdit.getBoolean("pref_couch_mark_one_edit_value", false);
			PhotoReviewDataManager.getInstance().setOneEditCouchMarkState(stateCouchOneEdit);
			
			initLayout();
			
			// This check runs after initLayout, so the layout is set up even when the activity
			// closes at once, and onDestroy still releases it.
			if (PhotoReviewJson.getInstance().getListRadioBtnItem().isEmpty())
			{
				finish();
			}
			
		} catch (Exception e) {

			Trace.e("PhotoReviewMain", e);
		}

	}
	
	/**
	 * Marks the couch mark as dismissed both in memory and in preferences; commit writes
	 * synchronously.
	 */
	public void disableCouchMark() {
		try {

			PhotoReviewDataManager.getInstance().setOneEditCouchMarkState(true);
			
			SharedPreferences prefCouchOneEdit = getSharedPreferences("pref_couch_mark_one_edit", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefCouchOneEdit.edit();
			editor.putBoolean("pref_couch_mark_one_edit_value", true);			
			editor.commit();
			
			mLayoutPhotoTakeOneEdit.disableCouchMark();
			
		} catch (Exception e) {
			Trace.e("PhotoReviewMain", e);
		}
	}
	
	@Override
	public void onBackPressed() {
		
		try {			
			// While the couch mark is showing, back only dismisses it and the activity stays open.
			if (mLayoutPhotoTakeOneEdit.getCouchMarkState()) {
				
				disableCouchMark();
				return;
			}
			
			// 스티커 적용하고 나갈시 state어레이리스트 초기화 해줌
			PhotoReviewImageEffectManager.getInstance().resetListState();
		} catch (Exception e) {
			Trace.e("PhotoReviewMain", e);
		}
		
		super.onBackPressed();
	}

	
	@Override
	protected void onDestroy() {
		mLayoutPhotoTakeOneEdit.releaseLayout();
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		try {
			Intent intentOk = getIntent();
			
			setResult(RESULT_CANCELED, intentOk);

		} catch (Exception e) {
			Trace.e("PhotoReviewMain", e);
		}
		
		super.finish();
	};
	
	private void initLayout() {
		try {
			// The view must exist in photoreview_activity_edit, the layout set in onCreate.
			mLayoutPhotoTakeOneEdit = (PhotoReviewTakeOneEdit) findViewById(R.id.layout_photo_editone);
			
			mLayoutPhotoTakeOneEdit.initLayout(PhotoReviewMain.this);
			mLayoutPhotoTakeOneEdit.setVisibility(LinearLayout.VISIBLE);
				
		} catch (Exception e) {
			Trace.e("PhotoReviewMain", e);
		}
	}

}
