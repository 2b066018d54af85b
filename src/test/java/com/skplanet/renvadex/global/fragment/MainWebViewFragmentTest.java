package com.skplanet.renvadex.global.fragment;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.ShopServer;
import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainWebViewFragmentTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Idles the main looper in 100 ms steps and sleeps the same real time, so replies from other
     * threads are handled.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void aWebTabLoadsItsPageAndPullingReloadsIt() throws Exception {
        ActivityController<Intro> controller = Robolectric.buildActivity(Intro.class).setup();
        Intro intro = controller.get();
        run(5000);
        JsonArray tabs = ShopServer.data("shop/app.json").getAsJsonObject().getAsJsonArray("tabs");
        // The last tab in app.json is used as the web tab here.
        int position = tabs.size() - 1;
        String url = tabs.get(position).getAsJsonObject().get("appUrl").getAsString();
        ((ViewGroup) ((ViewGroup) intro.findViewById(R.id.main_tabs)).getChildAt(0)).getChildAt(position).performClick();
        run(500);
        MainWebViewFragment tab = (MainWebViewFragment) intro.getCurrentMainFragment();
        WebView page = tab.getWebview().getRefreshableView();
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // Loads a blank page first, so a matching last URL after the refresh can only come from
        // the refresh.
        page.loadUrl("about:blank");
        // The listener is private in SwipeRefreshLayout, so it is read by reflection from the
        // tab's refresh view.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.getWebview())).onRefresh();
        run(500);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The web tab's view is cached until Intro goes: close it, as leaving the app does, for the next test's Intro.
        controller.destroy();
    }
}
