package com.skplanet.renvadex.global.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.skplanet.renvadex.global.intro.Intro;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaymentActivityTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Advances the main looper and real time together in 100 ms steps, so 5000 gives 50 rounds.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void aCardPaymentReturnOpensTheOrderPageInTheApp() throws Exception {
        ActivityController<Intro> intro = Robolectric.buildActivity(Intro.class).setup();
        // Five seconds lets Intro get through its start-up before the payment return arrives.
        run(5000);

        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("g11st://ISP?result=SUCCESS"));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, back).setup().get();
        Intent next = shadowOf(payment).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("URL_PAYMENT");
        assertTrue(url, url.startsWith("https://buy.shop.example/MW/Order/viewOrderDetailInfo.tmall?appType=gappmw&"));

        // Pause, new intent, then resume is the order the system uses when a running activity is
        // handed a new intent.
        intro.pause().newIntent(next).resume();
        run(2000);
        WebView page = HBComponentManager.getInstance().getCurrentWebView();
        assertNotNull("no page was opened", page);
        // The page must load exactly the URL the payment activity passed on.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}
