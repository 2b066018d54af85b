/*
 * Floating banner that picks one entry at random from server data, shows its image and tints its
 * title background from a color string. setData chooses the banner and sizes the image from the
 * loaded bitmap's aspect ratio. It then parses the color, falling back to a fixed default color on
 * any unmatched or failing input, and finally checks a stored next-view time that gates whether
 * the banner should be shown. getSelectedData hands the chosen entry's object to callers.
 */
package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class FloatingBannerView extends FrameLayout {
	private NetworkImageView mNivBanner;
	private View mBackGroundColor;
	
	/**
	 * Whether the banner may be shown; checkNeedShow recomputes it at the end of every setData
	 * call.
	 */
	private boolean isNeedShow = true;
	/**
	 * The chosen entry's floatingBanner object. It is null before setData runs or when the chosen
	 * entry has no such object.
	 */
	private JSONObject mSelectedData;
	
	public FloatingBannerView(Context context) {
        super(context);
        init();
    }
    
    public FloatingBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public FloatingBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching, so the returned RelativeLayout can be kept for the lookups
        // below and then added explicitly.
        RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(R.layout.view_floating_banner, this, false);
        addView(rootLayout);
        
        mNivBanner = (NetworkImageView) rootLayout.findViewById(R.id.view_floating_banner_niv);
        mBackGroundColor = rootLayout.findViewById(R.id.view_floating_banner_title_background);
    }
    
    public void setData(JSONObject data) {
    	JSONArray floatingBannerList = data.optJSONArray("floatingBannerList");
    	// An absent or empty list leaves the image, tag and selection as they were, but the show
    	// check below still runs.
    	if(floatingBannerList != null && floatingBannerList.length() > 0) {
    		//Create random
    		int randomIndex = (new Random()).nextInt(floatingBannerList.length());
        	JSONObject itemData = floatingBannerList.optJSONObject(randomIndex).optJSONObject("floatingBanner");
        	mSelectedData = itemData;
        	if(itemData != null) {
        		mNivBanner.setImageUrl(itemData.optString("lnkBnnrImgUrl"), VolleyInstance.getInstance().getImageLoader());
        		mNivBanner.setTag(itemData);
        		
        		// Keeps the view's fixed height and sets the width to match the image ratio: a
        		// height of 100 with a 300x150 image gives a width of 200.
        		mNivBanner.setOnCompleteListener(new NetworkImageView.OnCompleteListener() {
					
					@Override
					public void onComplete(NetworkImageView view, int width, int height) {
						//이미지 비율에 맞게 width값을 수정.
						mNivBanner.getLayoutParams().width = (mNivBanner.getLayoutParams().height * width)/height;
					}
				});
        		
        		String extraText = itemData.optString("extraText");
        		
        		try{
        			if(extraText != null) {
            			// Accepted forms are a hex string handled by Color.parseColor or an
            			// rgba(r,g,b,a) string. Any other form, a wrong component count or a parse
            			// error falls back to the same default color.
            			if(extraText.startsWith("#")) {
            				mBackGroundColor.setBackgroundColor(Color.parseColor(extraText));
            			}
            			else if(extraText.startsWith("rgba")) {
            				// Example: rgba(255,0,0,0.5) becomes 255,0,0,0.5 after stripping. The
            				// first three parts, truncated to int, give opaque red, and then the
            				// alpha becomes round(255 × 0.5) = 128.
            				String tmpColor = extraText.replace("rgba", "");
                    		if(tmpColor.contains("(")) tmpColor = tmpColor.replace("(", "");
                    		if(tmpColor.contains(")")) tmpColor = tmpColor.replace(")", "");
                    		String[] splitColor = tmpColor.split(",");
                    		ArrayList<Float> arrColor = new ArrayList<Float>(); 
                    		
                    		if(splitColor.length == 4) {
                            	for (int i = 0; i < 4; i++)
                    			{
                            		float fColor = Float.parseFloat(splitColor[i]);
                            		arrColor.add(fColor);
                    			}
                            	
                            	int resultColor = Color.rgb(arrColor.get(0).intValue(), arrColor.get(1).intValue(), 
                            			arrColor.get(2).intValue());
                            	mBackGroundColor.setBackgroundColor(FloatingBannerView.getColorWithAlpha(resultColor, arrColor.get(3)));
                        	}
                    		else {
                    			mBackGroundColor.setBackgroundColor(Color.parseColor("#3a000000"));
                    		}
            				
            			}
            			else {
            				mBackGroundColor.setBackgroundColor(Color.parseColor("#3a000000"));
            			}
            		}
            		else {
            			mBackGroundColor.setBackgroundColor(Color.parseColor("#3a000000"));
            		}
        			
        		}catch(Exception e) {
        			Trace.e(e);
        			mBackGroundColor.setBackgroundColor(Color.parseColor("#3a000000"));
        		}
        	}
    	}
    	
    	checkNeedShow();
    }
    
    /**
     * A stored time of 0, which is also the default when nothing was saved, always allows showing.
     * Otherwise showing resumes only once the current time is after the stored milliseconds.
     */
    private void checkNeedShow() {
    	SharedPreferences spf = getContext().getSharedPreferences("SPF_FLOATING_BANNER", Context.MODE_PRIVATE);
    	long save = spf.getLong("SPF_FLOATING_BANNER_NEXT_VIEW_TIME", 0);
    	Calendar checkTime = Calendar.getInstance();
    	checkTime.setTimeInMillis(save);
    	if(save > 0) {
    		if(Calendar.getInstance().after(checkTime)) {
    			isNeedShow = true;
    		}
    		else {
    			isNeedShow = false;
    		}
    	}
    	else {
    		isNeedShow = true;
    	}
    }
    
    public JSONObject getSelectedData() {
    	return mSelectedData;
    }
    
    //ColorInt와 alpha로 컬러를 얻어냄.
    public static int getColorWithAlpha(int color, float ratio) {
        // Multiplies the color's existing alpha by ratio and keeps its RGB: an opaque color with
        // ratio 0.25 ends with alpha round(63.75) = 64.
        int newColor = 0;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }
}
