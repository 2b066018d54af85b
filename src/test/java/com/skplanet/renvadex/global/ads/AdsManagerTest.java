/*
 * Checks AdsManager's front-ad rule: an ad with display type "03" opens AdsFrontActivity once, and
 * neither a repeated id nor an expired ad opens anything. The ad JSON is built here with an expiry
 * relative to now. The activity manager's task list is faked so that the walkthrough screen is the
 * top activity.
 */
package com.skplanet.renvadex.global.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.skplanet.renvadex.global.walkthrough.WalkThroughActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    /**
     * expiredTime is written as local time in yyyy-MM-dd HH:mm:ss, to the second. A negative
     * offset such as -3600000 gives a time one hour in the past.
     */
    private JSONObject ad(String id, long expiresInMs) throws Exception {
        JSONObject ad = new JSONObject();
        ad.put("id", id);
        ad.put("dispType", "03");
        ad.put("linkUrl", "https://global.m.mall.example/MW/ads/front.tmall");
        ad.put("expiredTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + expiresInMs)));
        return ad;
    }

    @Test
    public void aFrontAdOpensOnceAndAnExpiredOneNever() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The ad shows over one of the app's screens, as it does when Intro checks for ads.
        Activity screen = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        // The fake running task names the walkthrough screen as top activity, the same screen that
        // is passed to show.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, WalkThroughActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // This first show returns true and starts the front ad screen, which carries the ad id as
        // ADS_ID.
        assertTrue(AdsManager.getInstance().show(screen, ad("front-1", 3600000)));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdsFrontActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("front-1", started.getStringExtra("ADS_ID"));

        // Shown ads are marked and stay away until they expire.
        assertFalse(AdsManager.getInstance().show(screen, ad("front-1", 3600000)));
        assertFalse(AdsManager.getInstance().show(screen, ad("front-2", -3600000)));
        // Neither refused call started an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
