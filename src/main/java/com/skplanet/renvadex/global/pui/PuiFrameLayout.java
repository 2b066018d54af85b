package com.skplanet.renvadex.global.pui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.intro.Intro;

/**
 * Description :
 * 11번가 pui 대응을 위한 FrameLayout
 * 설정한 여백 값을 dp 값으로 보관하고, 배경과 하단 라인을 그린다.
 * xml layout 상에서 margin 값을 설정해야한다면 해당 FrameLayout애의 자식 View로 감싸고 margin값을 설정하면된다..
 */

public class PuiFrameLayout extends FrameLayout {
	Paint bgPaint = new Paint();
	Paint linePaint = new Paint();
	boolean showBg = false;
	boolean showLine = false;
	
	int pui_s_mar;
	int pui_s_pad;
	int pui_e_mar;
	int pui_e_pad;
	
	Rect puiBackgroudRect = new Rect();
	Rect puiLineRect = new Rect();
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int width = this.getWidth();
		int height = this.getHeight();
		
		if(showBg) {
			puiBackgroudRect.left = 0;
			puiBackgroudRect.top = PuiFrameLayout.getPx(pui_s_mar);
			puiBackgroudRect.right = width;
			puiBackgroudRect.bottom = height - PuiFrameLayout.getPx(pui_e_mar);
			canvas.drawRect(puiBackgroudRect, bgPaint);
		}
		
		super.dispatchDraw(canvas);
		
		if(showLine) {
			puiLineRect.left = 0;
			puiLineRect.right = width;
			puiLineRect.top = height - PuiFrameLayout.getPx(pui_e_mar) - Mobile11stApplication.dp1;
			puiLineRect.bottom = height - PuiFrameLayout.getPx(pui_e_mar);
			canvas.drawRect(puiLineRect, linePaint);
		}
		
	}
	
	public PuiFrameLayout(Context context) {
		super(context);
	}
	
	public PuiFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private static int [] pxCache = new int[100]; 

	/**
	 * dp 값을 px로 전환해주는 메서드
	 * 100 미만의 값은 캐시로 보관하고 있다. 
	 */
	public static int getPx(int dpSize) {
		int px =0;
		if(dpSize >= 100) {
			px = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dpSize, Intro.instance.getResources().getDisplayMetrics());
		}
		else {
		if(PuiFrameLayout.pxCache[dpSize] == 0) {
			PuiFrameLayout.pxCache[dpSize] = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dpSize, Intro.instance.getResources().getDisplayMetrics());
		}
		px = PuiFrameLayout.pxCache[dpSize];
		}
		
		return px;
	}
	
	/**
	 * 각각의 값은 dp 형태임
	 * xml 상에서 설정한 값을 java 코드상에서 변경하고 싶다면 사용하면 된다.
	 * @param startMargin
	 * @param startPadding
	 * @param endPadding
	 * @param endMargin
	 */
	public void setPuiPadding(int startMargin, int startPadding, int endPadding, int endMargin) {
		
		this.pui_s_mar = startMargin;
		this.pui_s_pad = startPadding;
		this.pui_e_pad = endPadding;
		this.pui_e_mar = endMargin ;
		
		setPadding(getPaddingLeft(), getPx(startMargin + startPadding), getPaddingRight(), getPx(endPadding + endMargin));
		
	}

	public void hidePuiBottomLine() {
		showLine = false;
	}
	
	public void setPuiBottomLine(int color) {
		showLine = true;
		linePaint.setColor(color);
		linePaint.setStyle(Paint.Style.FILL);
	}
	
	public void setPuiBackgroundColor(int color) {
		showBg = true;
		bgPaint.setColor(color);
		bgPaint.setStyle(Paint.Style.FILL);
	}

}
