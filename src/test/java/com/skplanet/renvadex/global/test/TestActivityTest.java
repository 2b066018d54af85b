package com.skplanet.renvadex.global.test;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cysanix.abtest.PlabTest;
import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellJsonDialog;
import com.skplanet.renvadex.global.fragment.MainNativeFragment;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.search.SearchFragment;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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

    /** DebugConsole's and JSON mode's switches and HBComponentManager outlive the test's Intro: console and JSON mode off, no product left open. */
    @After
    public void turnTheDebugConsoleOff() {
        DebugConsole.isOn = false;
        CellCreator.jsonMode = false;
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

    /** The console on a test phone (let in once before), opened over the started app. */
    private static TestActivity console() throws Exception {
        UtilSharedPreferences.putInt(RuntimeEnvironment.getApplication(), "INT_IS_TEST_PHONE", 2);
        SubScreens.startApp();
        return Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    /** Once the A/B tests are loaded, a variation chosen in the console's A/B test list shows the page that its test is tied to (here a search). */
    @Test
    public void aVariationChosenInTheABTestListShowsItsPage() throws Exception {
        PlabTest.loadTheTests();
        TestActivity console = console();
        console.findViewById(R.id.btn_switch).performClick();
        Intent list = shadowOf(console).getNextStartedActivityForResult().intent;
        shadowOf(console).receiveResult(list, 432, new Intent().putExtra("expKey", "search_filter_214").putExtra("variation", "B"));
        run(1500);
        assertTrue(console.isFinishing());
        assertTrue(HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof SearchFragment);
    }

    /** A test domain that is a bare host name, with no dot, still opens the console, showing its address. */
    @Test
    public void aTestDomainWithoutADotOpensTheConsole() throws Exception {
        UtilSharedPreferences.putInt(RuntimeEnvironment.getApplication(), "INT_IS_TEST_PHONE", 2);
        SubScreens.startApp();
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF_TEST", 0).edit().putString("DOMAIN", "devbox").commit();
        TestActivity console = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("http://devbox", ((TextView) console.findViewById(R.id.cv_control_url)).getText().toString());
    }

    /** The first view with the id that shows, in view's tree. */
    private static TextView shown(View view, int id) {
        return (TextView) ChatRule.find(view, v -> v.getId() == id && v.isShown());
    }

    /** In the console's JSON mode, once the app is started again, each home and product cell shows its group name, and a tap on it shows its JSON. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void jsonModeNamesEachCellAndATapShowsItsJson() throws Exception {
        TestActivity console = console();
        console.findViewById(R.id.checkbox_json_mode).performClick();
        console.finish();
        Intro intro = SubScreens.startApp();
        run(1000);
        TextView home = shown(((MainNativeFragment) intro.getCurrentMainFragment()).getRefreshingListView(), R.id.cell_group_name);
        assertTrue(home.getText().toString(), home.getText().toString().matches("\\w+>\\d+"));
        SubScreens.tap(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CellJsonDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        HBSchemeManager.getInstance().openHybridScheme(null, "app://goproduct/" + URLEncoder.encode(
                "https://global.m.mall.example/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo=1000001", "utf-8"), intro);
        final TextView[] product = new TextView[1];
        SubScreens.await(() -> {
            View page = HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.getView();
            return page != null && (product[0] = shown(page, R.id.cell_json_text)) != null;
        });
        assertTrue(product[0].getText().toString(), product[0].getText().toString().matches("pd_\\d+>\\d+"));
        SubScreens.tap(product[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CellJsonDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
