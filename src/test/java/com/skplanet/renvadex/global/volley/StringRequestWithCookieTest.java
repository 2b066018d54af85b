/*
 * Starts the Intro activity and lets it settle, then sends one StringRequestWithCookie through the
 * shared Volley queue to a cookie-setting address and waits for its answer. It then builds a
 * second request and checks that its Cookie header carries the value the first response set. The
 * second request is built only after the first answer arrives, because its header must reflect
 * what that exchange left behind.
 */
package com.skplanet.renvadex.global.volley;

import android.os.Looper;

import com.skplanet.renvadex.global.intro.Intro;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.ShopServerRule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StringRequestWithCookieTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Advances the main looper and real time together in 100 ms steps, so both posted callbacks
     * and background threads get to run. millis is rounded up to a whole step, so 150 gives two
     * steps (t = 0 and t = 100).
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void aSessionCookieTheShopSetsGoesWithTheNextRequest() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // Five seconds of settling let the Intro's own startup work run before the request is
        // queued.
        run(5000);
        final AtomicReference<String> answer = new AtomicReference<String>();
        VolleyInstance.getInstance().getRequestQueue().add(new StringRequestWithCookie(intro,
                "https://global.m.mall.example/MW/App/setGlblCookieInfo.tmall?GLOBAL_CHARSET=ko", "UTF-8",
                answer::set, error -> answer.set("error " + error)));
        // Polls up to 300 times 100 ms, about 30 seconds, and stops as soon as either listener has
        // stored a value. An error is stored as text, so the assertion message below shows it.
        for (int i = 0; i < 300 && answer.get() == null; i++) {
            run(100);
        }
        assertNotNull(answer.get());
        assertTrue(answer.get(), answer.get().contains("\"GLOBAL_CHARSET\":\"ko\""));

        StringRequestWithCookie next = new StringRequestWithCookie(intro,
                "https://global.m.mall.example/MW/App/loginInfo.tmall", response -> { }, error -> { });
        // Only the headers are read, and the second request is never queued, so the cookie must
        // already be present when the request is built and asked for headers.
        String cookie = next.getHeaders().get("Cookie");
        assertTrue(String.valueOf(cookie), cookie != null && cookie.contains("GLOBAL_CHARSET=ko"));
    }
}
