/*
 * Checks drawSatisfyStar: five image views with ids 100 to 104 sit in a row, and a rating of 70
 * goes in with the resources for full, half and empty stars in that order. The expected result is
 * three full stars, a half and an empty one, read back from the resource each drawable was made
 * from.
 */
package com.skplanet.renvadex.global.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayUtilTest {
    /**
     * Framework drawables serve only as three distinct resource ids that tell the kinds of star
     * apart.
     */
    private static final int ON = android.R.drawable.star_on;
    private static final int HALF = android.R.drawable.star_big_on;
    private static final int OFF = android.R.drawable.star_off;

    @Test
    public void aRatingOf3point5ShowsThreeFullStarsAHalfAndAnEmptyOne() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout row = new LinearLayout(context);
        int[] ids = new int[5];
        for (int i = 0; i < 5; i++) {
            ImageView star = new ImageView(context);
            star.setId(ids[i] = 100 + i);
            row.addView(star);
        }
        // The rating is 20 points a star, so 3.5 stars is 70: three full stars take 60, and the 10
        // left over gives the half.
        DisplayUtil.drawSatisfyStar(row, (int) (3.5 * 20), ids, new int[] {ON, HALF, OFF});

        int[] expected = {ON, ON, ON, HALF, OFF};
        for (int i = 0; i < 5; i++) {
            ImageView star = (ImageView) row.findViewById(ids[i]);
            // getCreatedFromResId shows which of the three resources set each star.
            assertEquals("star " + (i + 1), expected[i], shadowOf(star.getDrawable()).getCreatedFromResId());
        }
    }
}
