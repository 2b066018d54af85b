/*
 * Draws a card-shaped camera guide: the view is darkened everywhere except a rounded window, with
 * a border ring and, once supplied, recognized card digits drawn inside it. onLayout calls
 * caculateClipSize, which sizes the window from the measured view size, the card aspect ratio and
 * any preview size given to setCameraPreviewSize, and stores it as mCropRect. onDraw repaints from
 * that state, and getCropRect maps the same rectangle into camera-frame pixels. Call
 * setCameraPreviewSize before layout so that the height correction applies.
 */
package com.skplanet.syruppay.cardrecognizedlib;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Each size field stays -1 until the first layout, and onDraw skips drawing until then.
 */
public class ClippingView extends View {
    private int mViewWidth = -1;
    private int mViewHeight = -1;
    private int mClipWidth = -1;
    private int mClipHeight = -1;

    private Rect mCropRect = null;
    private float mCameraPrevivewRatio = -1.0f;

    private int mScreenOrientation;
    
    private boolean[] mBoundaryDetectorInfo = new boolean[] { false, false, false, false };
    private Paint mGuideDetectedTextPaint = null;
    
    private Paint mRecognizedDigitsTextPaint = null;
    private int[] mRecognizedDigits = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8 };

    public ClippingView(Context context) {
        super(context);
        if(Build.VERSION.SDK_INT >= 11) {
            // Uses a software layer so the canvas clipPath with Region.Op.XOR in onDraw is drawn
            // by the software renderer.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
    
    public ClippingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
    
    public Rect getCropRect() {
        return mCropRect;
    }
    
    /**
     * Returns null before the first layout. Scales from view pixels to camera pixels: the view's
     * width fills the camera's short side, and the view's height covers a centred band of the long
     * side with the view's aspect ratio. Example: view 1000x1500, camera 1280x720 at 90 gives
     * viewRatio 1.5 and a band of 1080 offset by 100. So crop left 75 becomes 75*720/1000 = 54,
     * and top 200 becomes 200*1080/1500 + 100 = 244.
     */
    public Rect getCropRect(int cameraWidth, int cameraHeight, int cameraOrientation) {
        if (mCropRect == null) {
            Log.i("ClippingView", "viewSize22=" + mViewWidth + ":" + mViewHeight + ", size=" + mClipWidth + ":" + mClipHeight);
            return null;
        } else {
            Log.i("ClippingView", "crop camera width:" + cameraWidth + ", height:" + cameraHeight + ", ori:" + cameraOrientation);
            Log.i("ClippingView", "crop currentCropRect left:" + mCropRect.left + ", right:" + mCropRect.right + ", top:" + mCropRect.top + ", bottom:" + mCropRect.bottom);
            
            double viewRatio = (double)mViewHeight / mViewWidth;
            
            Rect r = new Rect();
            // At 90 or 270 degrees the frame is rotated relative to the view, so view width maps
            // to cameraHeight and view height to cameraWidth.
            if (cameraOrientation == 90 || cameraOrientation == 270) {  // portrait view, 역전
                int newCameraWidth = (int)(cameraHeight * viewRatio);
                
                r.left = mCropRect.left * cameraHeight / mViewWidth; 
                r.right = mCropRect.right * cameraHeight / mViewWidth; 
                r.top = mCropRect.top * newCameraWidth / mViewHeight + (int)((cameraWidth - newCameraWidth) * 0.5f);
                r.bottom = mCropRect.bottom * newCameraWidth / mViewHeight + (int)((cameraWidth - newCameraWidth) * 0.5f);
            } else {    // landscape view
                int newCameraHeight = (int)(cameraWidth * viewRatio);
                
                r.left = mCropRect.left * cameraWidth / mViewWidth; 
                r.right = mCropRect.right * cameraWidth / mViewWidth; 
                r.top = mCropRect.top * newCameraHeight / mViewHeight + (int)((cameraHeight - newCameraHeight) * 0.5f);
                r.bottom = mCropRect.bottom * newCameraHeight / mViewHeight + (int)((cameraHeight - newCameraHeight) * 0.5f);
            }
            
            return r;
        }
    }
    
    /**
     * Requires a measured view, because it runs from onLayout, and it rebuilds mCropRect on each
     * layout pass.
     */
    private void caculateClipSize() {
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
        
        // 가로, 세로 중 짧은 쪽의 85%를 사각형 영역의 너비로 사용
        mClipWidth = (int) (Math.min(mViewWidth, mViewHeight) * 0.85f);

        // 미리보기 비율이 설정된 경우 화면 비율과의 차이만큼 높이 보정
        float fRatio = 1.0f;
        // Example: view 1000x1500 in portrait with a 1280x720 preview gives fRatio = 1.5/1.7778 =
        // 0.84375, so the height shrinks from about 536 to about 452 for a width of 850. Without a
        // preview size, fRatio stays 1.
        if (mCameraPrevivewRatio != -1) {
            if (mViewHeight > mViewWidth) {
            	fRatio = (float)mViewHeight / mViewWidth;
            } else {
            	fRatio = (float)mViewWidth / mViewHeight;
            }

            if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            	fRatio = fRatio / mCameraPrevivewRatio;
            } else {
            	fRatio = mCameraPrevivewRatio / fRatio;
            }
        }
        
        // 0.6306075f: 카드의 세로/가로 비율
        mClipHeight = (int)(mClipWidth * 0.6306075f * fRatio);
        
        // The window is centred horizontally, with its top at a fixed dimension offset. onDraw
        // recomputes these same values, so the two must stay in step.
        int clipX = (mViewWidth - mClipWidth) / 2;  // SUPPRESS CHECKSTYLE
        int clipY = getResources().getDimensionPixelSize(R.dimen.cliprect_y);  // SUPPRESS CHECKSTYLE

        mCropRect = new Rect(clipX, clipY, clipX + mClipWidth, clipY + mClipHeight);
    }

    public void setCameraPreviewSize(int width, int height, int screenOrientation) {
        // Stores width/height as the ratio that caculateClipSize compares with the view ratio. It
        // does not trigger a new layout by itself.
        mCameraPrevivewRatio = (float) width / height;
        mScreenOrientation = screenOrientation;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        caculateClipSize();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	if (mClipWidth != -1 && mClipHeight != -1) {
    		Log.i("ClippingView", "viewSize=" + mViewWidth + ":" + mViewHeight + ", size=" + mClipWidth + ":" + mClipHeight);
    		
    		int clipX = (mViewWidth - mClipWidth) / 2;
    		int clipY = getResources().getDimensionPixelSize(R.dimen.cliprect_y);
    		float RADIUS = getResources().getDimensionPixelSize(R.dimen.card_guideline_radius);
    		
    		// Digits are drawn before the clip is applied, so they appear inside the window and
    		// are not covered by the background fill.
    		if (mRecognizedDigitsTextPaint != null && mRecognizedDigits != null) {
    			String strDigits = "";
    			String strSpace = "  ";
    			
    			// Sixteen digits are grouped 4-4-4-4 and fifteen are grouped 4-6-5, with two
    			// spaces between groups. Any other count is drawn as one unbroken run.
    			if (mRecognizedDigits.length == 16) {
    				for (int i=0; i<mRecognizedDigits.length; i++) {
    					strDigits += Integer.toString(mRecognizedDigits[i]);
    					if (i % 4 == 3 && i != 15) {
    						strDigits += strSpace;	
    					}
    				}
    			} else if (mRecognizedDigits.length == 15) {
    				for (int i=0; i<mRecognizedDigits.length; i++) {
    					strDigits += Integer.toString(mRecognizedDigits[i]);
    					if (i == 3 || i == 9) {
    						strDigits += strSpace;	
    					}
    				}
    			} else {
    				for (int i=0; i<mRecognizedDigits.length; i++) {
    					strDigits += Integer.toString(mRecognizedDigits[i]);
    				}
    			}
    			
    			// Centred horizontally on the measured text width and vertically at the window's
    			// midpoint baseline.
    			int resultX = (mViewWidth - (int)mRecognizedDigitsTextPaint.measureText(strDigits)) / 2;
    			int resultY = mClipHeight / 2 + clipY;
    			canvas.drawText(strDigits, resultX, resultY, mRecognizedDigitsTextPaint);
    		}
    		
    		Path clipPath = new Path();
    		RectF rectF = new RectF(clipX, clipY, clipX + mClipWidth, clipY + mClipHeight);
    		clipPath.addRoundRect(rectF, RADIUS, RADIUS, Path.Direction.CW);
    		
    		// XOR against the full view rectangle leaves everything outside the rounded window
    		// drawable, so the fill below darkens only the surroundings.
    		canvas.clipRect(0, 0, mViewWidth, mViewHeight);
    		canvas.clipPath(clipPath, Region.Op.XOR);
    		
    		canvas.drawColor(getResources().getColor(R.color.card_clip_background));

    		int guideSize = getResources().getDimensionPixelSize(R.dimen.card_guideline_size);
    		int guideSpacing = (int) (mClipHeight / 3.0f);
    		
    		int guideBorderSize = getResources().getDimensionPixelSize(R.dimen.card_guideline_border_size);
    		
    		Paint paintBorderDefault = new Paint();
    		paintBorderDefault.setColor(getContext().getResources().getColor(R.color.card_guideline_border_default));
    		
    		Paint paintBorderDetected = new Paint();
    		paintBorderDetected.setColor(getContext().getResources().getColor(R.color.card_guideline_border_detected));
    		
    		// The border rectangle is larger than the window by guideBorderSize on every side.
    		// With the window clipped out, only the outer ring of this fill is visible.
    		RectF border = new RectF((int)rectF.left - guideBorderSize, (int)rectF.top - guideBorderSize, (int)rectF.right + guideBorderSize, (int)rectF.bottom + guideBorderSize);
    		
            canvas.drawRoundRect(border, RADIUS, RADIUS, paintBorderDefault);
    	}
    }	
    
    public void setBoundaryDetectorInfo(boolean[] detectorInfo, Paint textPaint) {
        mBoundaryDetectorInfo = detectorInfo;
        mGuideDetectedTextPaint = textPaint;
        
        // requestLayout makes onLayout run again, which recomputes the window and crop rectangle.
        invalidate();
        requestLayout();
    }
    
    public void drawRecognizedDigits(int[] digits, Paint textPaint) {
        this.mRecognizedDigits = digits;
        this.mRecognizedDigitsTextPaint = textPaint;
        
        // postInvalidate lets callers off the UI thread request the redraw.
        this.postInvalidate();
    }
}
