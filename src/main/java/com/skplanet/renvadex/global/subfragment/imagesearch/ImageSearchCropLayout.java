/*
 * Shows a picture full screen with an adjustable crop box for image search, then saves the result
 * and reports it to a host listener. One of three setData entry points starts a background
 * BitmapTask that decodes and scales the picture. If the caller gives a rect and ratio, the box is
 * placed at once. Otherwise the picture is written to the cache dir and uploaded, and a second
 * request returns the detected region. The fields mSelectArea, mRatio, mPicture and
 * mUploadCompleteFlag carry state from loading to the OK click. OK does nothing until that flag is
 * true; it then saves JPEGs through the history manager, stores metadata and calls onCompleted.
 */
package com.skplanet.renvadex.global.subfragment.imagesearch;

import com.skplanet.renvadex.global.R;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

/**
 * 이미지 검색 크레핑 레이아웃
 */
public class ImageSearchCropLayout extends RelativeLayout {

	private static final String TAG = "ImageSearchCropLayout";
	
	private Context mContext;
	private ActionListener listener;
	
	private CropImageView mCropImageView;
	private ImageView mPictureView;
	private View mInfoLayout;
	private Button mOkBtn;
	private Button mCancelBtn;
	private View mFailView;
	private Button mBtnback;
	private View mBtnAlbum;
	private View mBtnRestart;
	private View mBtnHistory;
	
	/**
	 * Created on the first upload and reused afterwards, so its callback is attached only once.
	 */
	private ImageSearchUploader searchUploader;
	/**
	 * Crop box; holds left, top, right, bottom. Null means no region is known yet, which makes
	 * setCropImageView upload the picture instead of showing a box. Once shown, it is in view
	 * pixels.
	 */
	private RectF mSelectArea;
	/**
	 * Scale factors from image pixels to view pixels for x and y. They come either from the caller
	 * or from getBitmapOffset.
	 */
	private float[] mRatio;
	/**
	 * Decoded picture shared by the preview, the upload and the full-image save on OK.
	 */
	private Bitmap mPicture;
	/**
	 * The local_url from the detection response, saved as imgPath for freshly taken or picked
	 * pictures.
	 */
	private String mLocalUrl;
	private JSONArray mImgSize;
	/**
	 * Category of the first detected region. It becomes "none" when the user moves the box.
	 */
	private String mSelectedCategory;
	private ImageSearchHistMgr mHistMgr;
	
	/**
	 * Cache file that is uploaded; the upload callback deletes it.
	 */
	private String mTempPath;
	
	/**
	 * Gates the OK button. The rect-given setData sets it at once; the other paths set it only
	 * after the detection response has placed a box.
	 */
	private boolean mUploadCompleteFlag;
	
	/**
	 * The three fields below are set only by the rect-given setData. A non-null mCategory and
	 * mImgPath select the OK branch that saves just the crop.
	 */
	private String mAppImgPath;
	private String mCategory;
	private String mImgPath;
	
	public ImageSearchCropLayout(Context context) {
		super(context);
		init(context);
	}

	public ImageSearchCropLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@TargetApi(11)
	public ImageSearchCropLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 입력 파마메터에 대해 초기화한다. 
	 * @param context Context
	 */
	private void init(Context context){
		mContext = context;
		View root = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.global_layout_shopping_search_crop, this, true);
		this.setBackgroundColor(Color.BLACK);
		
		mPictureView = (ImageView)root.findViewById(R.id.image_crop_source);
		mCropImageView = (CropImageView)root.findViewById(R.id.image_crop);
		
		mInfoLayout = root.findViewById(R.id.layout_shopping_search_crop_info);
		mInfoLayout.setVisibility(View.GONE);
		
		mOkBtn = (Button)root.findViewById(R.id.btn_shopping_search_ok);
		mOkBtn.setOnClickListener(viewOnClickListener);
		
		mCancelBtn = (Button)root.findViewById(R.id.btn_shopping_search_cancel);
		mCancelBtn.setOnClickListener(viewOnClickListener);
		
		mFailView = root.findViewById(R.id.layout_shopping_search_image_upload_failed);
		
		mBtnback = (Button)root.findViewById(R.id.btn_shopping_search_back);
		mBtnback.setOnClickListener(viewOnClickListener);
		
		mBtnAlbum = root.findViewById(R.id.btn_shopping_search_image_change_album);
		mBtnAlbum.setOnClickListener(viewOnClickListener);
		
		mBtnRestart = root.findViewById(R.id.btn_shopping_search_image_change_retake);
		mBtnRestart.setOnClickListener(viewOnClickListener);
		
		mBtnHistory = root.findViewById(R.id.btn_shopping_search_image_change_recent);
		mBtnHistory.setOnClickListener(viewOnClickListener);
		
		mHistMgr = new ImageSearchHistMgr(mContext);
	}
	
	public void setActionListener(ActionListener listener){
		this.listener = listener;
	}
	
	public void showLayout(){
		this.setVisibility(View.VISIBLE);
	}
	
	public void hideLayout(){
		this.setVisibility(View.GONE);
	}
	
	/**
	 * Frees the bitmap memory. Any exception is only logged.
	 */
	public void destroyLayout(){
		try {
			if(mPicture != null)
				mPicture.recycle();
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}
	
	/**
	 * rectArea is "x,y,width,height" and becomes left, top, right, bottom. For example
	 * "10,20,100,50" gives RectF(10,20,110,70). ratioXY is "x,y". A null string, a missing element
	 * or a bad number ends in the catch and onFail.
	 */
	public void setData(Uri uri, String rectArea, String ratioXY, String catetory, String imgPath){
		try {
			
			mUploadCompleteFlag = true;
			
			String[] rectArray = rectArea.split(",");

			//set rect
			mSelectArea = new RectF(Float.parseFloat(rectArray[0]), Float.parseFloat(rectArray[1]),
					Float.parseFloat(rectArray[0]) + Float.parseFloat(rectArray[2]), Float.parseFloat(rectArray[1]) + Float.parseFloat(rectArray[3]));
			
			String[] ratioArray = ratioXY.split(",");
			mRatio = new float[2];
			mRatio[0] = Float.parseFloat(ratioArray[0]);
			mRatio[1] = Float.parseFloat(ratioArray[1]);
			mAppImgPath = uri.getPath();
			mCategory = catetory;
			mImgPath = imgPath;
			
			// Clears the old preview, box and fail view so nothing stale shows while the new
			// picture loads.
			mPictureView.setImageBitmap(null);
			mInfoLayout.setVisibility(View.GONE);
			mCropImageView.setVisibility(View.GONE);
			mCropImageView.setFixedAspectRatio(false);
			mFailView.setVisibility(View.GONE);
			
			new BitmapTask(uri).execute();
		} catch (Exception e) {
			Trace.e(TAG, e);
			if(listener != null)
				listener.onFail();
		}
	}
	
	/**
	 * Clearing the rect, ratio, category and path makes BitmapTask upload this picture and makes
	 * OK take the branch that saves both the full image and the crop.
	 */
	public void setData(Uri uri){
		try {

			mUploadCompleteFlag = false;

			mSelectArea = null;
			mRatio = null;
			mCategory = null;
			mImgPath = null;
			
			mPictureView.setImageBitmap(null);
			mInfoLayout.setVisibility(View.GONE);
			mCropImageView.setVisibility(View.GONE);
			mCropImageView.setFixedAspectRatio(false);
			mFailView.setVisibility(View.GONE);
			
			new BitmapTask(uri).execute();
		} catch (Exception e) {
			Trace.e(TAG, e);
			if(listener != null)
				listener.onFail();
		}
	}
	
	/**
	 * Camera bytes plus a rotation in degrees, both handed to BitmapTask for decoding.
	 */
	public void setData(byte[] data, int degree){
		try {

			mUploadCompleteFlag = false;
			
			mSelectArea = null;
			mRatio = null;
			mCategory = null;
			mImgPath = null;
			
			mPictureView.setImageBitmap(null);
			mInfoLayout.setVisibility(View.GONE);
			mCropImageView.setVisibility(View.GONE);
			mCropImageView.setFixedAspectRatio(false);
			mFailView.setVisibility(View.GONE);
			
			new BitmapTask(data, degree).execute();
		} catch (Exception e) {
			Trace.e(TAG, e);
			if(listener != null)
				listener.onFail();
		}
	}
	
	/**
	 * Each click is tracked first. Without a listener, no click has any effect.
	 */
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View view) {

			try {
				GAOnClickListener.onClick(view);

				if(listener != null)
				{
					switch(view.getId())
					{
					case R.id.btn_shopping_search_back:
					case R.id.btn_shopping_search_cancel:
					// Back, cancel and retake all just hand control back through onCancel.
					case R.id.btn_shopping_search_image_change_retake:
						listener.onCancel();
						break;
						
					case R.id.btn_shopping_search_ok:
						// Ignored until a box has been placed.
						if(mUploadCompleteFlag){
							
							//편집했는지 확인..
							RectF crtPosition = mCropImageView.getBorderPosition();
							// Any edge that differs from the last placed box means the user moved
							// it. The detected category no longer applies, so both categories
							// become "none" and the box is copied.
							if(Float.compare(crtPosition.left, mSelectArea.left) != 0 
									|| Float.compare(crtPosition.right, mSelectArea.right) != 0 
									|| Float.compare(crtPosition.bottom, mSelectArea.bottom) != 0 
									|| Float.compare(crtPosition.top, mSelectArea.top) != 0){
								mSelectedCategory = "none";
								mCategory = "none";
								
								mSelectArea.left = crtPosition.left;
								mSelectArea.right = crtPosition.right;
								mSelectArea.bottom = crtPosition.bottom;
								mSelectArea.top = crtPosition.top;
							}

							// This undoes the view scaling done when the rect was set. With ratio
							// 2.0, a border left of 20 is saved as 10. The division is done on a
							// copy, so mSelectArea keeps view pixels and area holds image pixels.
							RectF area = new RectF(mSelectArea);
							if(mRatio != null)
							{
								//비율 적용
								area.left = area.left / mRatio[0];
								area.top = area.top / mRatio[1];
								
								area.right = area.right / mRatio[0];
								area.bottom = area.bottom / mRatio[1];
							}
							
							Trace.d(TAG, "left:"+area.left+", top:"+area.top+", right:"+area.right+", bottom:"+area.bottom);

							// Only the rect-given setData leaves both fields non-null (an edit
							// sets mCategory to "none", which is still non-null). This branch
							// saves only the crop and reuses the given app image path and server
							// image path.
							if(mCategory != null && mImgPath != null){
								try {
									long currentTime = System.currentTimeMillis();
									// The second-level timestamp is passed to the history manager,
									// which returns the file path. A null path ends in onFail.
									SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
									String strDate = simpleDate.format(new Date(currentTime));
									String cropSource = mHistMgr.getCropImgPath(strDate);
									if(cropSource == null){
										Trace.e(TAG, "image save path is null");
										listener.onFail();
										// Leaves the switch, so the fresh-save branch below is
										// skipped.
										break;
									}
									
									// Saves the current crop as a JPEG at quality 80.
									boolean croppedRet = saveBitmapImage(cropSource, 80, mCropImageView.getCroppedImage());
									if(croppedRet){
										ImageSearchData data = new ImageSearchData();
										data.type = ImageSearchType.SERVER_SHOT;
										
										data.imgPath = mImgPath;
										data.appImgPath = mAppImgPath;
										data.appCropImgPath = cropSource;
										data.category = mCategory;
										data.left = area.left;
										data.top = area.top;
										// Width and height come from the image-pixel copy. For
										// example, left 10 and right 60 give a width of 50.
										data.width = area.right - area.left;
										data.height = area.bottom - area.top;
										// The ratios are stored as strings next to the box so the
										// box can be mapped back to view pixels.
										data.ratio0 = Float.toString(mRatio[0]);
										data.ratio1 = Float.toString(mRatio[1]);
										mHistMgr.saveMetaData(data);

										listener.onCompleted(data);
									}
									else{
										Trace.e(TAG, "Save crop image failed");
										listener.onFail();
									}
								} catch (Exception e) {
									Trace.e(TAG, e);
									listener.onFail();
								}

								
								break;
							}
							
							// Fresh-picture branch: the full picture and the crop are both saved
							// under one timestamp.
							try {
								long currentTime = System.currentTimeMillis();
								SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
								String strDate = simpleDate.format(new Date(currentTime));
								String photoSource = mHistMgr.getImgPath(strDate);
								String cropSource = mHistMgr.getCropImgPath(strDate);
								
								if(photoSource != null && cropSource != null){
									boolean photoRet = saveBitmapImage(photoSource, 80, mPicture);
									// The && means the crop is not written when the full picture
									// failed to save.
									boolean croppedRet = photoRet && saveBitmapImage(cropSource, 80, mCropImageView.getCroppedImage());
									
									if(photoRet && croppedRet){
										ImageSearchData data = new ImageSearchData();
										data.type = ImageSearchType.SERVER_SHOT;
										
										// Uses the server's local_url and the detected category,
										// or "none" after an edit.
										data.imgPath = mLocalUrl;
										data.appImgPath = photoSource;
										data.appCropImgPath = cropSource;
										data.category = mSelectedCategory;
										data.left = area.left;
										data.top = area.top;
										data.width = area.right - area.left;
										data.height = area.bottom - area.top;
										data.ratio0 = Float.toString(mRatio[0]);
										data.ratio1 = Float.toString(mRatio[1]);
										mHistMgr.saveMetaData(data);
										
										listener.onCompleted(data);
									}
									else{
										Trace.e(TAG, "Save crop image failed");
										listener.onFail();
									}
								}
								else{
									Trace.e(TAG, "image save path is null");
									listener.onFail();
								}								
							} catch (Exception e) {
								Trace.e(TAG, e);
								listener.onFail();
							}
						}
						break;
					case R.id.btn_shopping_search_image_change_album:
						listener.onAlbum();
						break;
					case R.id.btn_shopping_search_image_change_recent:
						listener.onHistory();
						break;
					default:
						break;
					}
				}
			} catch (Exception ignore) {
				Trace.e(TAG, ignore);
			}
		}
	};

	/**
	 * Decodes and scales the picture on a worker thread. Then, on the UI thread, it either shows
	 * the given box or starts the upload.
	 */
	@SuppressLint("SimpleDateFormat")
	private class BitmapTask extends AsyncTask<Void, Bitmap, Bitmap>{

        private Uri uri;
        private int degree = 0;
        private byte[] data;

        public BitmapTask(Uri _uri){
            uri = _uri;
        }

        public BitmapTask(byte[] data, int degree){
            this.data = data;
            this.degree = degree;
        }

		@Override
		protected Bitmap doInBackground(Void... params) {
            Bitmap bmp = null;

			try {
				int width;
				int height;
				
				int result = 0;
				// Subtracts the status bar height from the screen height to get the target size,
				// e.g. 1920 − 72 = 1848. A lookup result of 0 means the resource is missing, and
				// the height stays whole.
				int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					result = mContext.getResources().getDimensionPixelSize(resourceId);
				}
				
				DisplayMetrics displayMetrics = new DisplayMetrics();
				((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				// The context must be an Activity. Any other context throws in the line above and
				// is reported through onFail from the worker thread.
				height = displayMetrics.heightPixels - result;
				width = displayMetrics.widthPixels;
                // A uri takes precedence over bytes. With neither, bmp stays null and
                // onPostExecute reports the failure.
                if(uri != null)
                bmp = ImageSearchUtils.transform(mContext, uri, width, height);
                else if(data != null)
                    bmp = ImageSearchUtils.transform(data, width, height, degree);
			} catch (Exception e) {
				Trace.e(TAG, e);
                if(listener != null)
                    listener.onFail();
			}


			return bmp;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			try {
				// A missing or already recycled bitmap ends the flow with onFail.
				if(result == null || result.isRecycled()){
					if(listener != null)
						listener.onFail();
					return;
				}
				
				mPicture = result;
			
				setCropImageView();
			} catch (Exception e) {
				Trace.e(TAG, e);
				if(listener != null)
					listener.onFail();
			}
		}
		
		/**
		 * Shows the preview and then branches on whether a crop box is already known.
		 */
		private void setCropImageView(){

			try {
				if(mPicture != null && !mPicture.isRecycled()){
					mPictureView.setImageBitmap(mPicture);
				}
				else{
					if(listener != null)
						listener.onFail();
				}
				
				// No box is known, so the picture goes to the server for region detection.
				if(mSelectArea == null){
					
					//uploading...
					
					if(searchUploader==null){
						searchUploader = new ImageSearchUploader();
						setImageUploaderListener();
					}
					
					// Names the cache file with a timestamp to the second. The upload callback
					// deletes it whether or not the upload succeeds.
					mTempPath = mContext.getCacheDir().getAbsolutePath()+File.separator+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".jpg";
					saveBitmapImage(mTempPath, 80, mPicture);

					searchUploader.requestUpload(ImageSearchUrl.getUploadImageUrl(), 
							mTempPath, 
							DeviceIdUtilRenvadex.getDeviceId(getContext()));
				}
				else{
	

					// Scales the caller's image-pixel rect to view pixels. For example, ratio 0.5
					// turns left 200 into 100. Each rect-given setData builds a new RectF, so the
					// scaling is applied once per load.
					if(mRatio != null)
					{
						//비율 적용
						mSelectArea.left = mSelectArea.left * mRatio[0];
						mSelectArea.top = mSelectArea.top * mRatio[1];
						
						mSelectArea.right = mSelectArea.right * mRatio[0];
						mSelectArea.bottom = mSelectArea.bottom * mRatio[1];
					}			

					
					mCropImageView.setBorderPosition(mSelectArea);
					mCropImageView.setImageBitmap(mPicture);
				
					mCropImageView.setVisibility(View.VISIBLE);
					
					mInfoLayout.setVisibility(View.VISIBLE);
					mFailView.setVisibility(View.GONE);
				}
				
			} catch (Exception e) {
				Trace.e(TAG, e);
				if(listener != null)
					listener.onFail();
			}
		
		}

		/**
		 * After upload, it checks the result, requests detection with the returned imgPath, and
		 * places the first detected region as the crop box.
		 */
		private void setImageUploaderListener(){
			
			searchUploader.setActionListener(new ImageSearchUploader.ActionListener() {
				
				@Override
				public void onCompleted(boolean flag, final JSONObject json){
					try {
						
						// Deleted before the result is checked, so the temp file is removed on
						// failure as well.
						File file = new File(mTempPath);
						file.delete();
						
						// Anything but a true flag with resultCode 200 fails. A missing resultCode
						// reads as 0.
						if(!flag || json == null || json.optInt("resultCode", 0) != 200){
							Trace.e(TAG, "Image upload failed json="+(json != null ? json.toString() : ""));
							if(listener != null)
								listener.onFail();
							return;
						}
						

						// The server's imgPath is URL-encoded as UTF-8 into the detection query.
						final String url = ImageSearchUrl.getShootingInfUrl()+"?searchType=shooting&imgPath="+
								URLEncoder.encode(json.optString("imgPath", ""), "utf-8");
						StringRequestWithCookie strRequest = new StringRequestWithCookie(
								getContext(),
								url, "UTF-8",
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								try {
									
									JSONObject result = new JSONObject(response);

									if(result.optInt("resultCode", 0) == 200){
										
										JSONObject detectRoiData = result.optJSONObject("detectRoiData");
										if(detectRoiData == null)
										{
											if(listener != null)
												listener.onFail();
											
											return;
										}
										mLocalUrl = detectRoiData.optString("local_url", "");
										JSONArray array = detectRoiData.optJSONArray("roi");
										// No detected region: the fail view offers album, retake
										// and recent, and onSending still tells the host the
										// response arrived.
										if(array == null || array.length() <= 0){

											listener.onSending();
											mCropImageView.setVisibility(View.GONE);
											mInfoLayout.setVisibility(View.GONE);
											mFailView.setVisibility(View.VISIBLE);
											
											return;
										}
										
										//get image roi
										mImgSize = detectRoiData.optJSONArray("image_size");
										// Ratio is the measured view size divided by the server
										// image size. For example, a 1080 view over a 2160 image
										// gives 0.5.
										mRatio = getBitmapOffset(mPictureView, mImgSize);
										//get rect
										JSONObject object = array.getJSONObject(0);
										mSelectedCategory = object.optString("category");
										JSONArray rect = object.optJSONArray("rect");
										mSelectArea = new RectF(rect.optInt(0) * mRatio[0], rect.optInt(1) * mRatio[1], 
												rect.optInt(0) * mRatio[0]+rect.optInt(2) * mRatio[0], 
												rect.optInt(1) * mRatio[1]+rect.optInt(3) * mRatio[1]);
										
										//set crop bounds
										mCropImageView.setBorderPosition(mSelectArea);
										mCropImageView.setImageBitmap(mPicture);
										mCropImageView.setVisibility(View.VISIBLE);

										listener.onSending();
										mInfoLayout.setVisibility(View.VISIBLE);
										mFailView.setVisibility(View.GONE);
										
										// Set last, so OK works only after the box and info bar
										// are visible.
										mUploadCompleteFlag = true;
									}
									else{
										if(listener != null)
											listener.onFail();
									}
								} catch (Exception e) {
									Trace.e(TAG, e);
									if(listener != null)
										listener.onFail();
								}
							}
						},
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if(listener != null)
									listener.onFail();
							}
						});
				
				VolleyInstance.getInstance().getRequestQueue().add(strRequest);				
						
					} catch (Exception e) {
						Trace.e(TAG, e);
						if(listener != null)
							listener.onFail();
					}
				}
				
				// With org.json, a missing size entry gives NaN and a zero gives Infinity. A null
				// array is caught, leaving both factors at 0.
				private float[] getBitmapOffset(ImageView mImageView, JSONArray array){
				    float[] offset = new float[2];
				    
				    try {
				    	offset[0] = (float)mImageView.getMeasuredWidth() / (float)array.optDouble(0);
				    	offset[1] = (float)mImageView.getMeasuredHeight() / (float)array.optDouble(1); 
					} catch (Exception e) {
						Trace.e(TAG, e);
					}

				    return offset;
				  }
			});
		}
	}
	
	/**
	 * Compresses the bitmap to a JPEG at the given quality and returns compress's result. Any
	 * exception yields false. The stream is always closed in finally.
	 */
	@SuppressWarnings("resource")
	private boolean saveBitmapImage(String path, int quality, Bitmap sourceBitmap){
		
		boolean success = false;
		OutputStream stream = null;
		
		try {
			stream = new FileOutputStream(path);
			success = sourceBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
			
			if(success){
				try{
					// On API 19 and up only the new file is scanned; older versions broadcast a
					// media-mounted intent for all of external storage.
					if(Build.VERSION.SDK_INT >= 19) {
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						File f = new File(path);
						Uri contentUri = Uri.fromFile(f);
						mediaScanIntent.setData(contentUri);
						mContext.sendBroadcast(mediaScanIntent);
					}else{
						String intentAction = Intent.ACTION_MEDIA_MOUNTED;
						String intentData   = "file://" + Environment.getExternalStorageDirectory();
						mContext.sendBroadcast(new Intent(intentAction, Uri.parse(intentData)));
					}
				}
				catch(Exception e){
					Trace.e(TAG, e);
				}
			}

		} catch (Exception e) {
			Trace.e(TAG, e);
		}
		finally{
			try {
				if(stream != null)
					stream.close();
			} catch (IOException e) {
				Trace.e(e);
			}
		}
		
		return success;
	}
	
	/**
	 * Host callbacks. onSending means the detection response was handled and either a box or the
	 * fail view is showing.
	 */
	public interface ActionListener{
		public void onCompleted(ImageSearchData data);
		public void onSending();
		public void onCancel();
		public void onFail();
		public void onAlbum();
		public void onHistory();
	}

}
