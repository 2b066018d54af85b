package com.skplanet.renvadex.global.test;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.util.UtilSharedPreferences;
import standin.ShopServerRule;

import static com.skplanet.renvadex.global.subfragment.SubScreens.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TestActivityTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    private ActivityController<Intro> app;

    /** DebugConsole's switch and HBComponentManager outlive the test's Intro: console off, no product left open. */
    @After
    public void turnTheDebugConsoleOff() {
        DebugConsole.isOn = false;
        if (app != null) DebugConsole.getInstance(app.get()).destroy();
        HBComponentManager.getInstance().setCurrentNativeViewItem(null);
    }

    /** On a test phone (let in once before), holding the logo opens the console; its URL dialog and debug console open from it. */
    @Test
    public void holdingTheLogoOpensTheConsoleWithItsDialogAndDebugConsole() throws Exception {
        UtilSharedPreferences.putInt(RuntimeEnvironment.getApplication(), "INT_IS_TEST_PHONE", 2);
        app = Robolectric.buildActivity(Intro.class).setup();
        run(5000);
        View logo = HBComponentManager.getInstance().getGnbTop().findViewById(R.id.gnb_new_top_logo);
        long down = SystemClock.uptimeMillis();
        logo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        run(2500);
        logo.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Intent open = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), open.getComponent().getClassName());
        app.pause();

        TestActivity console = Robolectric.buildActivity(TestActivity.class, open).setup().get();
        assertEquals("http://" + Defines.getDomain(), ((TextView) console.findViewById(R.id.cv_control_url)).getText().toString());
        console.findViewById(R.id.btn_url).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TestDialog && dialog.isShowing());
        dialog.dismiss();

        console.findViewById(R.id.checkbox_debug_console).performClick();
        console.finish();
        app.resume();
        run(1500);
        assertTrue("no debug console over the app", DebugConsole.getInstance(app.get()).console.isShown());

        // over a product opened from a link (no tracked tap, so no stamp of its own) it keeps printing
        HBSchemeManager.getInstance().openHybridScheme(null, "app://goproduct/" + URLEncoder.encode(
                "https://global.m.mall.example/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo=1000001", "utf-8"), app.get());
        run(2500);
        assertTrue(DebugConsole.getInstance(app.get()).console.isShown());
    }
}
