/*
 * A view that fills a pie wedge from twelve o'clock clockwise, in proportion to a percent between
 * 0 and 100. setAnimData stores the percent, copies it into an optional label and invalidates the
 * view. onDraw converts the percent to degrees and fills the arc over the whole canvas, in the
 * colour parsed from mColor.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import skt.tmall.mobile.util.Trace;

public class CircularGraphView extends View {
     /**
      * Parsed on every draw; an unparseable string is logged and the paint keeps its previous
      * colour, which is the Paint default if no colour was ever set.
      */
     private String mColor;
     private int mAnimPercent;
     Paint paint;
     RectF rectF;

     public CircularGraphView(Context context) {
          super(context);
          init();
     }

     public CircularGraphView(Context context, AttributeSet attrs) {
          super(context, attrs);
          init();
     }

     public void init() {
          paint = new Paint();
          paint.setAntiAlias(true);

          // The origin stays at 0,0, while right and bottom are set to the canvas size on each
          // draw so the wedge fills the view.
          rectF = new RectF(0, 0, 0, 0);
     }

     public CircularGraphView(Context context, AttributeSet attrs,
               int defStyle) {
          super(context, attrs, defStyle);
          init();
     }

     @Override
     protected void onDraw(Canvas canvas) {
          // 3.6 degrees per percent: 25 gives 90 degrees, a quarter of the circle, and 100 gives
          // the full circle.
          float degree = 3.6F * mAnimPercent;
          if(mColor != null) {
        	  try {
            	  paint.setColor(Color.parseColor(mColor));
        	  } catch(Exception e){
        		  Trace.e(e);
        	  }
          }
          rectF.right = canvas.getWidth();
          rectF.bottom = canvas.getHeight();
          // A start angle of -90 is the top of the circle, and useCenter=true closes the arc into
          // a wedge through the centre.
          canvas.drawArc(rectF, -90.0F, degree, true, paint);
     }

     /**
      * When non-null, the label receives the percent as text on every setAnimData call.
      */
     private TextView tv;

     public void setAnimData(int percent) {
          mAnimPercent = percent; //0~100

          if (tv != null) {
               tv.setText(Integer.toString(percent));
          }

          invalidate();
     }
}
