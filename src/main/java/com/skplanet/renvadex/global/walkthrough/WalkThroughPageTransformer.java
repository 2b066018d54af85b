/*
 * Animates a ViewPager page while it is partly on screen. Five child views fade and slide
 * sideways, each at its own rate, which gives a parallax effect. When a page is fully off screen
 * or exactly centred, the same views are reset to full opacity and no offset. Pages with no tag
 * are left untouched, and each child view is looked up again on every call.
 */
package com.skplanet.renvadex.global.walkthrough;

import android.support.v4.view.ViewPager;
import android.view.View;
import com.skplanet.renvadex.global.R;

public class WalkThroughPageTransformer implements ViewPager.PageTransformer {


  @Override
  public void transformPage(View view, float position) {

    if (view != null && view.getTag() != null) {

      // Assumes the tag is an Integer; any other tag type throws ClassCastException.
      int pageIndex = ((Integer) view.getTag()).intValue();

      int pageWidth = view.getWidth();
      float pageWidthTimesPosition = pageWidth * position;
      float absPosition = Math.abs(position);

      // page is off screen or fully centered -- restore views to their resting state
      if (position <= -1.0F || position >= 1.0F || position == 0) {
        resetView(view.findViewById(R.id.walkthrough_tv1));
        resetView(view.findViewById(R.id.walkthrough_tv2));
        resetView(view.findViewById(R.id.walkthrough_tv3));
        resetView(view.findViewById(R.id.walkthrough_floating1));
        resetView(view.findViewById(R.id.walkthrough_floating2));
        return;
      } else {
        View tv1 = view.findViewById(R.id.walkthrough_tv1);

        View tv2 = view.findViewById(R.id.walkthrough_tv2);

        View tv3 = view.findViewById(R.id.walkthrough_tv3);

        View floating1 = view.findViewById(R.id.walkthrough_floating1);

        View floating2 = view.findViewById(R.id.walkthrough_floating2);


        if (tv1 != null) {
          // Alpha drops twice as fast as the page moves. At position 0.25 it is 0.5, and from
          // |position| 0.5 onward it is 0.
          tv1.setAlpha(1.0F - Math.min(absPosition * 2.0F, 1.0F));
          // The factors 2.2, 0.8, 1.4, 1.8 and 0.5 make each view travel its own distance. For a
          // 1000 px page at position 0.5, tv1 moves 1100 px and floating2 moves 250 px.
          tv1.setTranslationX(pageWidthTimesPosition * 2.2F);
        }

        if (tv2 != null) {
          tv2.setAlpha(1.0F - Math.min(absPosition * 2.0F, 1.0F));
          tv2.setTranslationX(pageWidthTimesPosition * 0.8F);

        }

        if (tv3 != null) {
          tv3.setAlpha(1.0F - Math.min(absPosition * 2.0F, 1.0F));
          tv3.setTranslationX(pageWidthTimesPosition * 1.4F);
        }

        if (floating1 != null) {
          floating1.setAlpha(1.0F - Math.min(absPosition * 2.0F, 1.0F));
          floating1.setTranslationX(pageWidthTimesPosition * 1.8F);
        }

        if (floating2 != null) {
          floating2.setAlpha(1.0F - Math.min(absPosition * 2.0F, 1.0F));
          floating2.setTranslationX(pageWidthTimesPosition * 0.5F);
        }


      }
    }
  }

  /**
   * A null view is skipped, so layouts missing any of the five ids still work.
   */
  private static void resetView(View v) {
    if (v != null) {
      v.setAlpha(1.0F);
      v.setTranslationX(0.0F);
    }
  }

}
