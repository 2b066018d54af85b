/*
 * Tests the A/B split: the device seed is a number from 0 to 99 that stays the same between calls.
 * getAB puts seeds below the percentage in group 1 and the rest in group 2, unless shouldBe has
 * assigned a group. After each test, shouldBe(0) clears the assignment.
 */
package com.skplanet.renvadex.global.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdUtilRenvadexTest {

    /**
     * The assigned group otherwise carries into later tests; 0 is the value this test uses to
     * clear it.
     */
    @After
    public void clearAssignedGroup() {
        DeviceIdUtilRenvadex.shouldBe(0);
    }

    @Test
    public void theDeviceSeedSplitsTheGroupsUnlessTheServerAssignedOne() {
        Context context = RuntimeEnvironment.getApplication();
        // A seed that is not a number throws here and fails the test.
        int seed = Integer.parseInt(DeviceIdUtilRenvadex.getABSeed(context));
        assertTrue(seed >= 0 && seed < 100);
        assertEquals(String.valueOf(seed), DeviceIdUtilRenvadex.getABSeed(context));

        // group 1 for the share of devices below the percentage, 2 for the rest
        assertEquals(2, DeviceIdUtilRenvadex.getAB(context, seed));
        // Worked with seed 37: percentage 37 gives 2 and 38 gives 1, so group 1 needs a seed
        // strictly below the percentage; 100 puts every seed in group 1 and 0 puts none.
        assertEquals(1, DeviceIdUtilRenvadex.getAB(context, seed + 1));
        assertEquals(1, DeviceIdUtilRenvadex.getAB(context, 100));
        assertEquals(2, DeviceIdUtilRenvadex.getAB(context, 0));

        DeviceIdUtilRenvadex.shouldBe(2);
        // An assigned group of 2 wins even at percentage 100.
        assertEquals(2, DeviceIdUtilRenvadex.getAB(context, 100));
    }
}
