/*
 * Adds pressed and selected styling and a touch feedback overlay to a host view. parseMe reads the
 * TouchEffect XML attributes once. It wraps the view's text colour, background, image or compound
 * drawable in state lists, applies an optional asset typeface and, if app_link is set, adds a
 * click handler that loads it through HBComponentManager. At runtime the host passes each motion
 * event and its size to onTouchEvent, and pressed-state changes to pressed(). dispatchDraw then
 * draws a translucent rectangle while pressed and, after release, an 800 ms fade with a circle
 * growing from the touch point. clip lets rounded views clip their drawing to a rounded rectangle.
 */
package com.skplanet.renvadex.global.toucheffect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class TouchEffectCore {
	/**
	 * Host view set in parseMe; dispatchDraw reads its size and invalidates it during the fade.
	 */
	View father;
	boolean isTouching = false;
	/**
	 * True from press until the post-release fade finishes; isTouching covers only the press
	 * itself.
	 */
	boolean isTouchAnimating = false;
	/**
	 * Last event passed to onTouchEvent; touchState takes the circle's origin from it.
	 */
	MotionEvent ev;
	long touchStartTime = -1;
	/**
	 * Set on release; the fade's progress is measured from this time.
	 */
	long animationStartTime = -1;
	Paint paint = new Paint();
	Paint circlePaint = new Paint();
	/**
	 * Size from the last onTouchEvent; used for the overlay rectangle and the circle's growth.
	 */
	int width = 0;
	int height = 0;
	Rect thisRect = new Rect();
	boolean rounded = false;
	Path roundedPath;
	/**
	 * Corner radius in pixels, taken from rounded_radius.
	 */
	int roundedPathWidth = 0;
	boolean outerLine = false;
	int outerLineColor = 0;
	Paint outerLinePaint = null;
	String appLink = null;

	public boolean isCalcDispatchDrawRect = false;
	public boolean isEffectOn = true;
	
	String typefaceText = null;
	
	@SuppressLint("NewApi")
	void parseMe(View v, Context context, AttributeSet attrs){
		try{
			this.father = v;
			
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchEffect);
			
			Drawable selectedBackground = null;
			Drawable pressedBackground = null;
			Drawable selectedSrc = null;
			Drawable pressedSrc = null;

			// Integer.MAX_VALUE marks a colour attribute that was not given, so 0 and black remain
			// usable colours.
			int selectedTextColor = Integer.MAX_VALUE;
			int pressedTextColor = Integer.MAX_VALUE;
			int strokecolor = Integer.MAX_VALUE;
			
			// Only attributes present in XML are visited, so the field initial values stay as
			// defaults for the rest.
			int indexCount = a.getIndexCount();
			for (int i=0; i<indexCount; i++) {
				int attr = a.getIndex(i);
				switch (attr) {
				case R.styleable.TouchEffect_is_rounded:
					this.rounded = a.getBoolean(attr, false);
					break;
				case R.styleable.TouchEffect_rounded_radius:
					// roundedPath is created only here, so is_rounded without rounded_radius
					// leaves clip doing no clipping.
					this.roundedPathWidth = a.getDimensionPixelSize(R.styleable.TouchEffect_rounded_radius, 0);
					this.roundedPath = new Path();
					break;
				case R.styleable.TouchEffect_selected_textColor:
					selectedTextColor = a.getColor(attr, Color.BLACK);
					break;
				case R.styleable.TouchEffect_pressed_textColor:
					pressedTextColor = a.getColor(attr, Color.BLACK);
					break;
				case R.styleable.TouchEffect_selected_background:
					selectedBackground = a.getDrawable(R.styleable.TouchEffect_selected_background);
					break;
				case R.styleable.TouchEffect_effect_on:
					this.isEffectOn = a.getBoolean(attr, true);
					break;
				case R.styleable.TouchEffect_outer_line:
					// Presence of outer_line turns on a 1dp border that dispatchDraw draws on
					// every frame.
					this.outerLine = true;
					this.outerLineColor = a.getColor(R.styleable.TouchEffect_outer_line, 0);
					outerLinePaint = new Paint();
					outerLinePaint.setStrokeWidth(Mobile11stApplication.dp1); 
					outerLinePaint.setStyle(Paint.Style.STROKE); 
					outerLinePaint.setColor(outerLineColor);
					break;
				case R.styleable.TouchEffect_stroke_color:
					strokecolor = a.getColor(R.styleable.TouchEffect_stroke_color, 0);
					break;
				case R.styleable.TouchEffect_pressed_background:
					pressedBackground = a.getDrawable(R.styleable.TouchEffect_pressed_background);
					break;
				case R.styleable.TouchEffect_selected_src:
					selectedSrc = a.getDrawable(R.styleable.TouchEffect_selected_src);
					break;
				case R.styleable.TouchEffect_pressed_src:
					pressedSrc = a.getDrawable(R.styleable.TouchEffect_pressed_src);
					break;
				case R.styleable.TouchEffect_calcDispatchDrawRect:
					this.isCalcDispatchDrawRect = a.getBoolean(R.styleable.TouchEffect_calcDispatchDrawRect, false);
					break;
				case R.styleable.TouchEffect_app_link:
					this.appLink = a.getString(R.styleable.TouchEffect_app_link);
					break;
				case R.styleable.TouchEffect_typeface_text:
					this.typefaceText = a.getString(R.styleable.TouchEffect_typeface_text);
					break;
				}
			}
			
			a.recycle();

			if (v instanceof TextView) {
				try {
					if (StringUtils.isNotEmpty(typefaceText)) {
						Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceText);
						((TextView)v).setTypeface(typeface);
					}
				} catch (Exception e) {
					Trace.e(e);
				}
				
	    		// State lists take the first matching entry, so a view that is both selected and
	    		// pressed shows the selected colour. The unpressed entry uses the view's default
	    		// text colour, replacing any colour states it had before.
	    		if (selectedTextColor != Integer.MAX_VALUE || pressedTextColor != Integer.MAX_VALUE) {
					int textColor = ((TextView)v).getTextColors().getDefaultColor();
					int[][] states = new int[][]{
							new int[] {android.R.attr.state_selected},
							new int[] {android.R.attr.state_pressed},
							new int[] {-android.R.attr.state_pressed},
					};
	    			int[] colors = new int[] {
	    					selectedTextColor == Integer.MAX_VALUE ? textColor : selectedTextColor,
	    					pressedTextColor == Integer.MAX_VALUE ? textColor : pressedTextColor,
	    					textColor,
	    			};
	    			ColorStateList colorStateList = new ColorStateList(states, colors);
	    			((TextView)v).setTextColor(colorStateList);
	    		}
			}
			
			// stroke_color takes precedence: the background becomes a transparent gradient with a
			// 1dp stroke, and any selected or pressed backgrounds are ignored.
			if (strokecolor != Integer.MAX_VALUE) {
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP , new int[] {0,0});
				gd.setStroke(Mobile11stApplication.dp1, strokecolor);
			    v.setBackground(gd);
		    	
			} else if (selectedBackground != null || pressedBackground != null) {	
		    	StateListDrawable stateListDrawable = new StateListDrawable();
		    	if (selectedBackground != null) { stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedBackground); }
		    	if (pressedBackground != null) { stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedBackground); }
		    	// The view's existing background is the unpressed entry; selected is matched
		    	// before pressed.
		    	stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, v.getBackground());
		    	// setBackground exists only from API 16, so older devices use
		    	// setBackgroundDrawable.
		    	if (Build.VERSION.SDK_INT >= 16) {
		    		v.setBackground(stateListDrawable);
		    	} else {
		    		v.setBackgroundDrawable(stateListDrawable);
		    	}
			}

			if (v instanceof TextView) {
		    	TextView tv = ((TextView)v);
		    	Drawable d[] = tv.getCompoundDrawables();

		    	// Only the first non-null compound drawable, in left, top, right, bottom order, is
		    	// wrapped; with a drawable only on the right, idx is 2.
		    	int idx = -1;
		    	for (int i=0; i<d.length; i++) {
		    		if (d[i] != null) {
		    			idx = i;
		    			break;
		    		}
		    	}

				if (idx >= 0) {
					if (selectedSrc != null || pressedSrc != null) {
				    	Drawable drawable = d[idx];
						StateListDrawable stateListDrawable = new StateListDrawable();
				    	// Unlike the background, pressed is added before selected here, and the
				    	// empty state set makes the original drawable the fallback for every other
				    	// state.
				    	if (pressedSrc != null) { stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedSrc); }
				    	if (selectedSrc != null) { stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedSrc); }
				    	stateListDrawable.addState(new int[]{}, drawable);
		
				    	if (idx == 0) {
				    		tv.setCompoundDrawablesWithIntrinsicBounds(stateListDrawable, d[1], d[2], d[3]);
				    	} else if (idx == 1) {
				    		tv.setCompoundDrawablesWithIntrinsicBounds(d[0], stateListDrawable, d[2], d[3]);
				    	} else if (idx == 2) {
				    		tv.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], stateListDrawable, d[3]);
				    	} else if (idx == 3) {
				    		tv.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], stateListDrawable);
				    	}
					}
				}
			} else if (v instanceof ImageView) {
				if (selectedSrc != null || pressedSrc != null) {	
			    	StateListDrawable stateListDrawable = new StateListDrawable();
			    	if (selectedSrc != null) { stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedSrc); }
			    	if (pressedSrc != null) { stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedSrc); }
			    	// Same order as the background: selected, then pressed, then the current image
			    	// when not pressed.
			    	stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, ((ImageView)v).getDrawable());
			    	((ImageView)v).setImageDrawable(stateListDrawable);
				}
			}
			
	    	if(appLink != null){
	    		// Replaces any click listener already on the host; the click is reported to
	    		// GAOnClickListener before the link is loaded.
	    		father.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						try{	
							HBComponentManager.getInstance().loadUrl(appLink);
						}catch(Exception e){
							Trace.e(e);
						}
					}
				});
	    	}
	    	
		}catch(Exception e){
			// A failure part way through is logged, and whatever was applied up to that point
			// stays on the view.
			Trace.e(e);
		}
	}
	
	/**
	 * Only stores the event and size. It must run before pressed(true) so that touchState has the
	 * touch point and dimensions.
	 */
	void onTouchEvent(MotionEvent ev, int width, int height){
		this.ev = ev;
		this.width = width;
		this.height = height;
	}
	public void notTouchState(){
		// Only a press-to-release transition starts the fade clock; repeated calls while not
		// touching do not restart it.
		if( isTouching ){
			isTouching = false;
			animationStartTime = System.currentTimeMillis();
		}
	}
	public void touchState(View v){
		// With effect_on false, nothing is recorded, so dispatchDraw draws neither the overlay nor
		// the fade.
		if( isEffectOn ){
			isTouching = true;
			touchStartTime = System.currentTimeMillis();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			circlePaint.setStyle(Paint.Style.FILL);
			
			if( ev != null ){
				// Event coordinates are relative to the view and are truncated to ints for the
				// circle's centre.
				touchStartX = (int)ev.getX();
				touchStartY = (int)ev.getY();
				v.getLocationInWindow(xy);
			}
			thisRect.top = 0;
			thisRect.left = 0;
			thisRect.right = width;
			thisRect.bottom = height;
			isTouchAnimating = true;
		}
	}
	
	public void dispatchDraw(Canvas canvas){
		// With calcDispatchDrawRect, the overlay rectangle follows the host's current size on each
		// draw instead of the size from onTouchEvent.
		if(father != null && isCalcDispatchDrawRect){
			thisRect.top = 0;
			thisRect.left = 0;
			thisRect.right = father.getWidth();
			thisRect.bottom = father.getHeight();
		}

			if(outerLine && father != null){
				canvas.drawRect(0, 0, father.getWidth(), father.getHeight(), outerLinePaint);
			}
		
		// While pressed, the overlay has a fixed alpha of 32. Nothing here invalidates, so it is
		// redrawn only when the host redraws.
		if( isTouching ){
			long now = System.currentTimeMillis();
			float f = (now - touchStartTime) / 800f;
			paint.setColor(Color.argb(32, 0, 0, 0));
			canvas.drawRect(thisRect, paint);
		}else if( isTouchAnimating ){
			long now = System.currentTimeMillis();
			float f = (now - touchStartTime) / 800f;
			
			// f2 is the fraction of 800 ms since release. At 200 ms, f2 = 0.25 and f = 0.75,
			// giving rectangle alpha (int)(32*0.75/2) = 12, circle alpha (int)(21*0.75) = 15, and
			// a radius of 100 px for a width of 400.
			float f2 = (now - animationStartTime) / 800f;
			if( f2 >= 1 ){ 
				// After 800 ms the fade stops, and with it the invalidation below that kept frames
				// coming.
				isTouchAnimating = false;
			}else{
				f = (1-f2);
				if( f > 0 ){
					paint.setColor(Color.argb((int)(32 * f / 2), 0, 0, 0));
					canvas.drawRect(thisRect, paint);
				}
				circlePaint.setColor(Color.argb((int)(21 * f), 0, 0, 0));
				canvas.drawCircle(touchStartX, touchStartY, (int)(width * f2), circlePaint);
				if( father != null ){
					// Requests the next frame so the fade keeps animating without further input.
					father.invalidate();
				}
			}
			
		}
	}

	/**
	 * The host view's pressed state starts the press overlay and, on release, the fade.
	 */
	void pressed(View v, boolean pressed){
		if( pressed ){
			touchState(v);
		}else{
			notTouchState();
		}
		// This redraw is the frame that draws the overlay on press, or starts the fade loop in
		// dispatchDraw after release.
		v.invalidate();
	}

	/**
	 * Clips a rounded view to its rounded rectangle. Returns the save count to restore.
	 */
	int clip(Canvas canvas, int w, int h){
		// The canvas is saved even when nothing is clipped, so the caller can always restore with
		// the returned count.
		int save = canvas.save();
		// Clipping needs is_rounded true, a rounded_radius attribute and a positive size;
		// otherwise drawing is unclipped.
		if( rounded && roundedPath != null && w > 0 && h > 0 ){
			roundedPath.reset();
			roundedPath.addRoundRect(new android.graphics.RectF(0, 0, w, h), roundedPathWidth, roundedPathWidth, Path.Direction.CW);
			canvas.clipPath(roundedPath);
		}
		return save;
	}

	/**
	 * Touch point in view coordinates, set on press; xy receives the view's window location at the
	 * same time.
	 */
	int touchStartX, touchStartY;
	final int[] xy = new int[2];
}
