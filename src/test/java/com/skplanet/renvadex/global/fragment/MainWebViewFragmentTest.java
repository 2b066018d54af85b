package com.skplanet.renvadex.global.fragment;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainWebViewFragmentTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void aWebTabLoadsItsPageAndPullingReloadsIt() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        run(5000);
        String url = "http://m.shop.example/MW/main/event.tmall";
        MainWebViewFragment tab = MainWebViewFragment.newInstance("EVENT", 0, url, true);
        intro.getSupportFragmentManager().beginTransaction().replace(R.id.layout_frame, tab).commitNow();
        run(500);
        WebView page = tab.getWebview().getRefreshableView();
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        page.loadUrl("about:blank");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.getWebview())).onRefresh();
        run(500);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}
