/*
 * An ImageView that, on each new bitmap, widens itself to 980/1280 of the screen height without
 * the status bar and shifts left so the wider image stays centered, enlarging it on tablets.
 */
package com.skplanet.renvadex.global.subfragment.product.tour;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.global.util.FlexScreen;

public class IntroView extends ImageView {

	public IntroView(Context context) {
		this(context, null);
	}
	
	public IntroView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IntroView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	int width = 0;
	int gap = 0;
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		width = bm.getWidth();
		
		// Half the overflow past the screen width: a 1280 height and a 720 width give a width of
		// 980 and a gap of (980-720)/2 = 130, so the view moves 130 pixels left.
		gap = (int)(FlexScreen.getInstance().getScreenHeightWithoutStatusBar()*980f/1280 - FlexScreen.getInstance().getScreenWidth())/2;
		// Layout params must already exist, so the view needs to be in a layout before a bitmap is
		// set.
		getLayoutParams().width = (int)(FlexScreen.getInstance().getScreenHeightWithoutStatusBar()*980f/1280);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTranslationX(-gap);
			if(Mobile11stApplication.isTablet) {
				setScaleX(1.2f);
				setScaleY(1.2f);
			}
		} else {
			if(Mobile11stApplication.isTablet) {
				this.setScaleType(ScaleType.FIT_XY);
			}
		}
		super.setImageBitmap(bm);
	}
}
