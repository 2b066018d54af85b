/*
 * Builds the single-photo edit screen. It shows the photo selected in PhotoReviewDataManager, lets
 * the user pick stickers from a horizontal list and place them over the photo through StickerUtil,
 * and on done saves the combined picture for upload. The owning PhotoReviewMain must be passed to
 * initLayout before use, since only that call wires the close, done, sticker and upload buttons,
 * and the click handlers finish that activity. A coach mark is shown until dismissed, and taps on
 * it are routed to PhotoReviewMain.disableCouchMark.
 */
package com.renvadex.review.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvadex.review.Trace;
import com.renvadex.review.data.PhotoReviewStickerData;
import com.renvadex.review.util.PhotoReviewUtils;
import com.renvadex.review.view.StickerUtil;
import com.global.photoreviewlibrary.R;

public class PhotoReviewTakeOneEdit extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Context mContext = null;
	
	private LinearLayout mLayoutBottom= null;
	private PhotoReviewMain mActivity = null;
	private View mViewRoot = null;
	/**
	 * True while the sticker list is open; toggleStickerList flips it.
	 */
	private boolean mToggleStickerListView = false;
	private boolean mIsEnableCouchMark = false;
	/**
	 * Set each time the view becomes visible; getContentRect uses its size to locate the photo
	 * inside the frame.
	 */
	private Bitmap mUploadBitmap = null;
	

	private PhotoReviewListAdapterSticker mAdapterSticker = null;
	private PhotoReviewHorizontalListView mListViewSticker = null;
	private LinearLayout mLayoutMidSticker = null;
	/**
	 * Position of the last tapped sticker, or -1 before any tap.
	 */
	private int mPrevSelectedStickerIndex = -1;

	private FrameLayout mImgViewPhoto = null;
	private StickerUtil mSticker = null;
	
	
	private RelativeLayout mLayoutCouchMarkOneEdit = null;
	private ImageView mImgBtnCouchMarkClose = null;
	
	public PhotoReviewTakeOneEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		try{
			LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with this view as root attaches the layout to it and returns it, so
			// mViewRoot and this are the same object.
			mViewRoot = li.inflate(R.layout.photoreview_layout_one_edit_pic, this);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			this.setLayoutParams(params);
			mLayoutBottom =(LinearLayout)mViewRoot.findViewById(R.id.layout_bottom_one_edit);
			
			mImgViewPhoto = (FrameLayout)(mViewRoot.findViewById(R.id.imgview_mid_take_pic));
			mSticker = new StickerUtil(context, mImgViewPhoto);
			
			mLayoutCouchMarkOneEdit = (RelativeLayout) mViewRoot.findViewById(R.id.photoreview_layout_couch_one_edit);
			mLayoutCouchMarkOneEdit.setOnClickListener(this);
			mImgBtnCouchMarkClose= (ImageView) mViewRoot.findViewById(R.id.photoreview_imgbtn_couch_one_edit_close);
			mImgBtnCouchMarkClose.setOnClickListener(this);
			// The coach mark shows only while the data manager reports it as not yet dismissed.
			if(!PhotoReviewDataManager.getInstance().getOneEditCouchMarkState()){
				mLayoutCouchMarkOneEdit.setVisibility(View.VISIBLE);
				mIsEnableCouchMark = true;
			}
			
			// Stickers are initialised before their list is handed to the adapter, and the adapter
			// and onItemClick share that same list.
			PhotoReviewImageEffectManager.getInstance().initSticker(context);
			mLayoutMidSticker = (LinearLayout)mViewRoot.findViewById(R.id.layout_mid_sticker_one);
			mListViewSticker = (PhotoReviewHorizontalListView) mViewRoot.findViewById(R.id.listview_mid_stciker);
			mAdapterSticker = new PhotoReviewListAdapterSticker(mContext, R.layout.photoreview_layout_listview_row_img, PhotoReviewImageEffectManager.getInstance().getStickerList());
			mListViewSticker.setAdapter(mAdapterSticker);
			mListViewSticker.setOnItemClickListener(this);
		
		}catch(Exception e){
			Trace.e("11st-PhotoReviewTakeOneEdit",e);
		}
	}
	
	/**
	 * Only hides the loading indicator that saveImage and onClick show.
	 */
	public void releaseLayout(){
		PhotoReviewDataManager.getInstance().hideLoading();
	}
	
	public void disableCouchMark(){
		if(mLayoutCouchMarkOneEdit != null){
			mLayoutCouchMarkOneEdit.setVisibility(View.GONE);
			mIsEnableCouchMark = false;
		}
	}
	
	public boolean getCouchMarkState(){
		return mIsEnableCouchMark;
	}
	
	public void initLayout(PhotoReviewMain activity){
		mActivity = activity;
		initButtons();
	}	
	
	@Override
	public void setVisibility(int visibility){
		if(visibility == View.VISIBLE){
			try{
				mLayoutBottom.startAnimation(PhotoReviewCustomAnimation.inFromRightAnimation());
				
				mUploadBitmap = PhotoReviewDataManager.getInstance().getBmpSelectedOne();
				if (mUploadBitmap != null) {
					ImageView imgView = (ImageView)(mImgViewPhoto.findViewById(R.id.img));
					imgView.setImageDrawable(new BitmapDrawable(mUploadBitmap));
					mImgViewPhoto.invalidate();
				}
				
				PhotoReviewDataManager.getInstance().getBmpSelectedOneThumbnail();
			}catch(Exception e){
				Trace.e("11st-PhotoReviewTakeOneEdit",e);
			}
		}
		super.setVisibility(visibility);
	}
	
	private void initButtons(){
		try {
			mViewRoot.findViewById(R.id.imgbtn_close).setOnClickListener(this);
			mViewRoot.findViewById(R.id.btn_done).setOnClickListener(this);
			
			RelativeLayout btnSticker = (RelativeLayout) mViewRoot.findViewById(R.id.imgbtn_bottom_sticker);
			btnSticker.setOnClickListener(this);
			
			ImageView btnUpload = (ImageView) mViewRoot.findViewById(R.id.img_bottom_complete);
			btnUpload.setOnClickListener(this);

		} catch (Exception e) {
			Trace.e("11st-PhotoReviewTakeOneEdit",e);
		}
	}
	
	/**
	 * Opening first resets the sticker icon, then shows the list with a slide-in and sets the
	 * title colour and icon to their on state; closing plays the slide-out, hides the list and
	 * restores the off state.
	 */
	private void toggleStickerList() {
		try {
			mToggleStickerListView = !mToggleStickerListView ? true : false;

			ImageView imgviewStickerIcon = (ImageView) mViewRoot.findViewById(R.id.img_bottom_sticker);
			TextView tvStickerTitle = (TextView) mViewRoot.findViewById(R.id.tv_bottom_sticker);

			if (mToggleStickerListView) {
				// clearFilterList 같은기능을 clear하는걸로. 각각의 영역에 동시에 필터가 적용되는것을 막는다.
				clearBottomBtnIcon();

				mLayoutMidSticker.setVisibility(View.VISIBLE);
				mLayoutMidSticker.startAnimation(PhotoReviewCustomAnimation.inFromBottomAnimation());

				tvStickerTitle.setTextColor(Color.parseColor("#26AAE0"));
				imgviewStickerIcon.setImageResource(R.drawable.photoreview_menubarbtn_stamp03_on);
			} else {
				mLayoutMidSticker.startAnimation(PhotoReviewCustomAnimation.outToBottomAnimation());
				mLayoutMidSticker.setVisibility(View.GONE);

				tvStickerTitle.setTextColor(Color.parseColor("#C1CFD9"));
				imgviewStickerIcon.setImageResource(R.drawable.photoreview_menubarbtn_stamp03_off);
			}

		} catch (Exception e) {
			Trace.e("11st-PhotoReviewTakeOneEdit",e);
		}
	}
	
	private void clearBottomBtnIcon() {
		ImageView imgviewStickerIcon = (ImageView) mViewRoot.findViewById(R.id.img_bottom_sticker);

		imgviewStickerIcon.setImageResource(R.drawable.photoreview_menubarbtn_stamp03_off);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			if(parent.getId() == mListViewSticker.getId()){
				PhotoReviewImageEffectManager.getInstance().getStickerList().get(position).setState( !PhotoReviewImageEffectManager.getInstance().getStickerList().get(position).getState());
				if(mPrevSelectedStickerIndex > -1){
					PhotoReviewImageEffectManager.getInstance().getStickerList().get(mPrevSelectedStickerIndex).setState(false);
				}
				mAdapterSticker.notifyDataSetChanged();
				
				Bitmap bmpSticker = PhotoReviewImageEffectManager.getInstance().getStickerList().get(position).getThumbnail();
				mSticker.addSticker(bmpSticker);
				mPrevSelectedStickerIndex = position;
				
				if(mToggleStickerListView){
					toggleStickerList();
				}
			}
			
		}catch(Exception e){
			Trace.e("11st-PhotoReviewTakeOneEdit", e);
		}
		
	}
	
	/**
	 * Returns the area of the view that the bitmap fills when scaled to fit and centred. A wide
	 * 2000x1000 bitmap in a 1080x1440 view scales to height 540, giving top 450 and bottom 990; a
	 * tall 1000x2000 one scales to width 720, giving left 180 and right 900. Square bitmaps take
	 * the view width as their height. Offsets are floored at 0, and a null bitmap yields null.
	 */
	private Rect getContentRect(View v, Bitmap bitmap){
		Rect r = new Rect();
		try{
			
			if(bitmap.getWidth()== bitmap.getHeight()){
				// 그대로
				
				int viewHeight = v.getWidth();
				r.left = 0;
				r.right = v.getWidth();
				r.top = Math.max((v.getHeight() - viewHeight)/2, 0);
				r.bottom = v.getHeight() - r.top;
			}else if(bitmap.getWidth() > bitmap.getHeight()){
				int viewHeight = bitmap.getHeight() * v.getWidth()/bitmap.getWidth();
				r.left = 0;
				r.right = v.getWidth();
				r.top = Math.max((v.getHeight() - viewHeight)/2, 0);
				r.bottom = v.getHeight() - r.top;
			}else{ //  bitmap.getWidth() < bitmap.getHeight()
				int viewWidth = bitmap.getWidth() * v.getHeight() / bitmap.getHeight();
				r.left = Math.max((v.getWidth() - viewWidth)/2, 0);
				r.right = v.getWidth() - r.left;
				r.top = 0;
				r.bottom = v.getHeight();
			}
		}catch(Exception e){
			Trace.e("11st-PhotoReviewTakeOneEdit", e);
			r = null;
		}
		return r;
	}
	
	/**
	 * StickerUtil saves to a new file path, given the content rect. On success, the saved bitmap
	 * joins the upload list, the upload is flagged ready and the gallery is refreshed for that
	 * file; on failure a toast is shown. The loading indicator is left showing here.
	 */
	private void saveImage(){
		try{
			PhotoReviewDataManager.getInstance().showLoading(mContext);
			
			String filePath = PhotoReviewUtils.makeFilePath();
			
			Rect contentRect = getContentRect(mImgViewPhoto, mUploadBitmap);
			
			if(mSticker.saveImage(filePath, contentRect)){
				PhotoReviewDataManager.getInstance().getListUploadImage().add(mSticker.getSavedBitmap());
				PhotoReviewDataManager.getInstance().setUploadReady(true);
				PhotoReviewUtils.galleryRefresh(mActivity.getApplicationContext(), Uri.parse("file:///" + filePath));
			} else {
				Toast.makeText(mActivity, R.string.photoreview_fail_add_picture, Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			Trace.e("11st-PhotoReviewTakeOneEdit", e);
			Toast.makeText(mActivity, R.string.photoreview_fail_add_picture, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		try{
			int vId = v.getId();
			if(vId == R.id.imgbtn_close){
				mActivity.finish();
			}else if(vId == R.id.btn_done){
				PhotoReviewDataManager.getInstance().showLoading(mContext);
				saveImage();
				PhotoReviewImageEffectManager.getInstance().resetListState();
				mActivity.finish();
			}else if(vId == R.id.imgbtn_bottom_sticker){
				toggleStickerList();
			}else if(vId == R.id.img_bottom_complete){
				PhotoReviewDataManager.getInstance().showLoading(mContext);
				saveImage();
				PhotoReviewImageEffectManager.getInstance().resetListState();
				mActivity.finish();
			}else if(vId == R.id.photoreview_imgbtn_couch_one_edit_close){
				mActivity.disableCouchMark();
			}else if(vId == R.id.photoreview_layout_couch_one_edit){
				mActivity.disableCouchMark();
			}
		}catch(Exception e){
			Trace.e("11st-PhotoReviewTakeOneEdit", e);
		}
		
	}

}
