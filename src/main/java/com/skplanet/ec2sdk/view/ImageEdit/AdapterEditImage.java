/*
 * Backs an image-editing pager: it creates one FrgImageItem per image path, caches it by position,
 * and registers itself as that fragment's view-created listener. When a page's view is ready,
 * onViewCreated starts loadImageTask, which decodes the bitmap off the main thread and then fits
 * and rotates it into the page's ImageView with a matrix before giving the scale and bitmap back
 * to the fragment. FilterImageLoader separately decodes the original image into a small thumbnail
 * for filter previews. The path, file-name and original-path lists are read by the same position
 * index, so they must stay aligned.
 */
package com.skplanet.ec2sdk.view.ImageEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;
import com.skplanet.ec2sdk.view.gallery.file.FileManager;
import com.skplanet.ec2sdk.view.gallery.galleryData.MediaManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AdapterEditImage extends FragmentStatePagerAdapter implements FrgImageItem.onViewCreateListener{
	
	private int mPage,mImageCount;
	/**
	 * Fragments keyed by pager position; getItem fills it and loadImageTask reads it back through
	 * getFragment and frgList.get, so a page must have been created before its load finishes.
	 */
	HashMap<Integer, FrgImageItem> frgList;
	private ArrayList<String> mBitmapPathList, mBitmapFileNameList,mBitmapOriginalPathList;
	private OnFilterImageListener mOnImageSettingFinishListener;
	private float mRatio;
	private boolean mUseRatio,mForcedCrop;
	private FrgImageItem.objectDeliver mObjectDeliver;
	private FrgImageItem.onBitmapChangeListener mOnBitmapChangeListener;
	private MessageCallback mMessageCallback;
	private Context mContext;
	/**
	 * Filter-thumbnail size in pixels, converted from 53 by 52 dp in the constructor.
	 */
	private int sampleWidth;
	private int sampleHeight;
	
	

	/**
	 * Holds a weak reference to the most recently loaded bitmap for each page; each load replaces
	 * the entry.
	 */
	private HashMap<Integer, WeakReference<Bitmap>> mImage = new HashMap<Integer, WeakReference<Bitmap>>();
	
	public AdapterEditImage(Context context, FragmentManager fm, ArrayList<String> bitmapPathList, ArrayList<String> bitmapFileNameList, ArrayList<String> bitmapPathListOriginal,
	boolean useRatio, float ratio, boolean forceCrop, FrgImageItem.onBitmapChangeListener onBitmapLoadListener, OnFilterImageListener onImageSettingFinishListener, FrgImageItem.objectDeliver objDeliver, MessageCallback callback) {
		super(fm);
		mUseRatio = useRatio;
		mRatio	= ratio;
		mOnBitmapChangeListener = onBitmapLoadListener;
		mOnImageSettingFinishListener	= onImageSettingFinishListener;
		mObjectDeliver	= objDeliver;
		mMessageCallback	= callback;
		frgList	= new HashMap<Integer, FrgImageItem>();
		mForcedCrop	= forceCrop;
		mBitmapPathList = bitmapPathList;
		mBitmapFileNameList	= bitmapFileNameList;
		mBitmapOriginalPathList = bitmapPathListOriginal;
		sampleWidth = ViewUtil.dip2px(context, 53);
		sampleHeight = ViewUtil.dip2px(context, 52);
		mContext = context;
		// The count is cached here and refreshed only by setBitmapPath; bitmapPathList must be
		// non-null at this point because size() is called on it.
		mImageCount = mBitmapPathList.size();
	}
	
	public FrgImageItem getFragment(int pos){
		return frgList.get(pos);
	}
	
	public void setCurrentPage(int pos){
		mPage	= pos;
	}
	
	
	/**
	 * Stretches Src to exactly newWidth by newHeight without keeping its aspect ratio; note that
	 * height comes before width in the parameters. For example, an 800x600 source with a 53x52
	 * target gets scales 0.06625 and about 0.0867.
	 */
	private Bitmap bitmapResizePrc(Bitmap Src,int newHeight ,int newWidth){
		 int width = Src.getWidth();
		    int height = Src.getHeight();
		    float scaleWidth = ((float) newWidth) / width;
		    float scaleHeight = ((float) newHeight) / height;
		    Matrix matrix = new Matrix();
		    matrix.postScale(scaleWidth, scaleHeight);
		    
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inSampleSize = 8;
		    options.inJustDecodeBounds = false;
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		    Bitmap resizedBitmap = null;
		    resizedBitmap = Bitmap.createBitmap(Src, 0, 0, width, height, matrix, true);
		    width = resizedBitmap.getWidth();
		    height = resizedBitmap.getHeight();
		    return resizedBitmap;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager discard and rebuild every page whenever
		// notifyDataSetChanged runs.
		return POSITION_NONE;
	}
	
	@Override
	public FrgImageItem getItem(int position) {
		FrgImageItem mFrg;
		// A cached fragment is reused so its edit state survives when the pager asks for the same
		// position again.
		if(frgList.containsKey(position) &&frgList.get(position)!=null){
			mFrg	= frgList.get(position);
		}else{
			mFrg	= FrgImageItem.newInstance(position, mBitmapPathList.get(position),mBitmapFileNameList.get(position),mBitmapOriginalPathList.get(position),mUseRatio, mRatio,mForcedCrop);
			mFrg.setOnViewCreateListener(this);
			mFrg.setOnBitmapChangeListener(mOnBitmapChangeListener);
			mFrg.setObjectDeliver(mObjectDeliver);
			frgList.put(position, mFrg);
		}
		return mFrg;
	}

	@Override
	public int getCount() {
		return mBitmapPathList==null? 0 : mImageCount;
	}
	
	public void setBitmapPath(ArrayList<String> bitmapPathList){
		// A refresh happens only when the size changes; a same-size list replaces the paths, but
		// pages already built are not rebuilt.
		boolean refresh = bitmapPathList.size()!=mBitmapPathList.size()?true:false;
		mBitmapPathList = bitmapPathList;
		mImageCount = mBitmapPathList.size();
		if(refresh){
			notifyDataSetChanged();
		}
	}
	
	public void setFileName(ArrayList<String> bitmapFileNameList){
		mBitmapFileNameList	= bitmapFileNameList;
	}
	
	@Override
	public void onViewCreated(View view, Bitmap bitmap, int pos) {
		try{
			RelativeLayout mRoot	= (RelativeLayout)view;
			ImageView mDirty = (ImageView)mRoot.getChildAt(0);
			loadImageTask mTask	= new loadImageTask(mDirty,bitmap,mBitmapPathList.get(pos),mBitmapFileNameList.get(pos),pos);
			mTask.execute();
		}catch(Exception e){
			DialogUtils.showToast(Conf.getMainContext(), mContext.getString(R.string.tp_adaptereditimage_load_fail));
		}


	}
	
	public void loadFilterViewImage(int pos){
		// Thumbnails come from the original path, not the edited path, so filter previews start
		// from the unedited image.
		new FilterImageLoader(pos,mBitmapOriginalPathList.get(pos),mBitmapFileNameList.get(pos)).execute();
	}
	
	class FilterImageLoader extends AsyncTask<Void, Void, Integer>{
		private int mPosition;
		private Bitmap bmp;
		private String mPath;
		private String mName;
		
		public FilterImageLoader(int pos,String path,String name) {
	        mPosition=pos;
	        mPath	= path;
	        mName	= name;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Empty paths and content: URIs decode nothing, so bmp stays null and onPostExecute
			// delivers no thumbnail.
			if(mPath!=null && !mPath.equals("")
					&& !mPath.startsWith("content:"))
				bmp		= MediaManager.sampleBitmap(mPath);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try{
				if(bmp!=null){
					mOnImageSettingFinishListener.onFilterImageLoaded(mPosition, bitmapResizePrc(bmp,sampleHeight,sampleWidth));
				}
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	private class loadImageTask extends AsyncTask<Void, Void, Bitmap>{
		
		private String mFilePath	= null;
		private Bitmap bmp;
		private MessageCallback mMessageCallback;
		private ImageView mDirty	= null;
		private String msg;
		private int mPos;
		/**
		 * Stays -1 and is passed to onImageLoaded as the filter number.
		 */
		private int filterNumber=-1;
		private String mFileName	= null;

		public loadImageTask(ImageView dirty, Bitmap bitmap, String path, String name, int position){
	        mDirty = dirty;
	        mFilePath = path;
	        mPos = position;
	        mFileName	= name;
	        mMessageCallback	= AdapterEditImage.this.mMessageCallback;
		}
		

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Real file paths are decoded fresh; for content: URIs or empty paths, the fragment's
			// already held original bitmap is used instead.
			if(mFilePath!=null && !mFilePath.equals("") && !mFilePath.startsWith("content:")){
				try{
					bmp	= MediaManager.getResizedBitamp(mFilePath, mContext);
				}catch(Exception e){
					e.printStackTrace();
				}catch(OutOfMemoryError e){
					FileManager.clearAllFileCache();
					System.gc();
					e.printStackTrace();
					msg	= mContext.getString(R.string.tp_out_of_memory);
				}
			}else{
				bmp = getFragment(mPos).getBitmapOriginal();
			}
			
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			try{
				if(bmp!=null){
					// With no target view, a mutable ARGB_8888 copy goes to the callback; both
					// return statements skip the onBitmapLoaded call at the end.
					if(mDirty==null){
						try{
							Bitmap copy_bmp	= bmp.copy(Bitmap.Config.ARGB_8888, true);
							mMessageCallback.onImageLoaded(copy_bmp, filterNumber);
							return;
						}catch(OutOfMemoryError e){
							FileManager.clearAllFileCache();
							System.gc();
							msg	= mContext.getString(R.string.tp_out_of_memory);
							mMessageCallback.onBitmapLoadFail(msg);
							e.printStackTrace();
							return;
						}
					}else{
							mImage.remove(mPos);
							mImage.put(mPos, new WeakReference<Bitmap>(bmp));
							mDirty.setImageBitmap(bmp);
							Matrix matrix	= new Matrix();
							RelativeLayout parent	= (RelativeLayout)mDirty.getParent();
							int bWidth 		= bmp.getWidth();
							int bHeight 	= bmp.getHeight();
							int vWidth 		= mDirty.getWidth();
							int vHeight 	= mDirty.getHeight();
							RectF vRect 	= new RectF(0, 0, vWidth, vHeight);
							RectF bRect;
							// At 90 or 270 degrees the bitmap's width and height are swapped, so
							// the fit is computed for the bitmap as it will look after rotation.
							if(getFragment(mPos).getReport().getRotate()==90 || getFragment(mPos).getReport().getRotate()==270){
								bRect = new RectF(0, 0, bHeight, bWidth);
							}else{
								bRect = new RectF(0, 0, bWidth, bHeight);
							}
							// START scales uniformly and pins to the top-left corner. For example,
							// a 2000x1000 bitmap in a 1080x1440 view at 0 degrees gets scale
							// min(0.54, 1.44) = 0.54 in both f[0] and f[4].
							matrix.setRectToRect(bRect, vRect , Matrix.ScaleToFit.START);
							float f[]	= new float[9];
							matrix.getValues(f);
							
							// Centres the scaled bitmap: in that example, 540 - 2000*0.54/2 = 0
							// and 720 - 1000*0.54/2 = 450, and the rotation then turns it about
							// the view centre.
							matrix.postTranslate(mDirty.getWidth()/2-bmp.getWidth()*f[0]/2, mDirty.getHeight()/2 -bmp.getHeight()*f[4]/2);
							matrix.postRotate(getFragment(mPos).getReport().getRotate(),(mDirty.getWidth()/2),(mDirty.getHeight()/2));
							mDirty.setImageMatrix(matrix);

							// The fragment receives the fit scale and the bitmap so its own edits
							// start from the same matrix.
							frgList.get(mPos).initMatrix(f[0], f[4]);
							frgList.get(mPos).setTargetImage(bmp);
							frgList.get(mPos).setTargetImageName(mFileName);
							
							// The forced crop fires only on the first successful load, because the
							// flag is cleared afterwards.
							if(mForcedCrop){
								if(AdapterEditImage.this.mMessageCallback!=null){
									AdapterEditImage.this.mMessageCallback.onProfileCrop();
								}
								mForcedCrop	= false;
							}
					}
				}else{
					if(!(TextUtils.isEmpty(msg))){}
					// msg is null here unless the decode ran out of memory.
					AdapterEditImage.this.mMessageCallback.onBitmapLoadFail(msg);
				}
			}catch(Exception e){e.printStackTrace();}
			
			// Runs on failure too, with a null bitmap, because exceptions above are caught and
			// only the no-view branch returns early.
			mOnBitmapChangeListener.onBitmapLoaded(mPos, bmp);
		}
		
	}
	

	public interface OnFilterImageListener{
		public void onFilterImageLoaded(int position, Bitmap bmp);
	}
	

	public interface MessageCallback{
		public void onImageLoaded(Bitmap bitmap, int filterNumber);
		public void onBitmapLoadFail(String msg);
		public void onProfileCrop();
	}
	

}
