/*
 * Checks that ABTest.init followed by getVariation honours the sampling group taken from the
 * device identifier, using JSON schemes built in the test.
 */
package com.cysanix.abtest;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ABTestTest {

    /**
     * Builds one running experiment per key, with ids counting from 1, each at sampling 100 with a
     * single variation A at traffic 100; scheme("x", "y") yields ids 1 and 2 separated by a comma.
     */
    private static JSONObject scheme(String... keys) throws Exception {
        StringBuilder experiments = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            experiments.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"key\":\"").append(keys[i])
                    .append("\",\"sampling\":100,\"status\":\"running\",\"variationGroup\":[{\"step\":1,\"variations\":["
                            + "{\"key\":\"A\",\"traffic\":100,\"isWinner\":0,\"metas\":\"\"}]}]}");
        }
        return new JSONObject("{\"key\":\"shop_android\",\"experiments\":[" + experiments + "],\"events\":[]}");
    }

    @Test
    public void theAppsSamplingRulesDecideTheVariation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The two hex digits before the last six pick the sampling group: 0x3f = 63.
        ABTest.init("device-00000000-3fabcdef", app, "shop_android", scheme("main_banner"));
        assertEquals("A", ABTest.getVariation("main_banner", true));

        // Group 5 (under 10) is kept out of the tests.
        ABTest.init("device-00000000-05abcdef", app, "shop_android", scheme("deal_layout"));
        // NONE rather than A shows that the group exclusion wins over the 100 sampling set in the
        // scheme.
        assertEquals("NONE", ABTest.getVariation("deal_layout", true));
    }
}
