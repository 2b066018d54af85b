/*
 * Checks that UtilSharedPreferences returns the default for a key never written, and returns each
 * value put with putBoolean, putInt, putLong and putString.
 */
package skt.tmall.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilSharedPreferencesTest {

    @Test
    public void settingsReadBackWhatWasStoredElseTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // These reads come before any put, so they must return the defaults given.
        assertFalse(UtilSharedPreferences.getBoolean(context, "BOOLEAN_WALK_THROUGH", false));
        assertEquals("", UtilSharedPreferences.getString(context, "STRING_ADID", ""));

        UtilSharedPreferences.putBoolean(context, "BOOLEAN_WALK_THROUGH", true);
        UtilSharedPreferences.putInt(context, "INT_DEBUG_CONSOLE", 1);
        // Stores a long through putLong; getLong must return it unchanged.
        UtilSharedPreferences.putLong(context, "SPF_DATA_FREE_BANNER", 86400001L);
        UtilSharedPreferences.putString(context, "STRING_ADID", "ad-1");

        // Each default passed here differs from the stored value, so a read that fell back to the
        // default would fail.
        assertTrue(UtilSharedPreferences.getBoolean(context, "BOOLEAN_WALK_THROUGH", false));
        assertEquals(1, UtilSharedPreferences.getInt(context, "INT_DEBUG_CONSOLE", 0));
        assertEquals(86400001L, UtilSharedPreferences.getLong(context, "SPF_DATA_FREE_BANNER", 0));
        assertEquals("ad-1", UtilSharedPreferences.getString(context, "STRING_ADID", ""));
    }
}
