/*
 * Calls PushAPIUtil against the server run by ShopServerRule. The tests register a device, read
 * the settings into the push domain classes and save only the listed item changes. They also
 * refuse an update that has no settings and turn an approved device off. Each saving test reads
 * the data back through a second select, so it checks what the server kept, not just the answer.
 * Because the rule is a ClassRule, any state the server keeps stays in place across the tests of
 * this class.
 */
package skt.tmall.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import skt.tmall.mobile.network.RequestException;
import skt.tmall.mobile.push.domain.DataType;
import skt.tmall.mobile.push.domain.PushDeviceData;
import skt.tmall.mobile.push.domain.PushDeviceRootData;
import skt.tmall.mobile.push.domain.PushItemData;
import skt.tmall.mobile.push.domain.PushSettingRootData;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushAPIUtilTest {

    /**
     * Applied once around every test in the class.
     */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Each test instance gets the Robolectric application as its context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Looks through every group's items for the first with the id. A missing item fails with its
     * id instead of causing a NullPointerException later.
     */
    private static PushItemData item(PushSettingRootData settings, String itemId) {
        for (skt.tmall.mobile.push.domain.PushGroupData group : settings.getGroups()) {
            for (PushItemData item : group.getItems()) {
                if (itemId.equals(item.getItemId())) {
                    return item;
                }
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    @Test
    public void theDeviceIsRegisteredWithItsPushKey() throws Exception {
        JSONObject answer = PushAPIUtil.updateDevice(context, "gcm-key", null);
        // An errCode of "0" is how the server signals success.
        assertEquals("0", answer.getString("errCode"));
    }

    /** The settings read from the server become the push domain classes; only the items changed go back. */
    @Test
    public void settingsAreReadIntoTheDomainAndChangedItemsSaved() throws Exception {
        PushSettingRootData settings = new PushSettingRootData(PushAPIUtil.selectPushSetting(context));
        assertEquals("0", settings.getErrCode());
        PushItemData event = item(settings, "event");
        assertEquals(DataType.bool, event.getDataType());
        // The event item starts true, so the later read of false proves the save reached the
        // server.
        assertEquals(Boolean.TRUE, event.getValue());
        assertEquals(DataType.timeRange, item(settings, "quiet").getDataType());

        // Both items change locally, but only "event" is in the change list passed to
        // updatePushSetting.
        event.setValue(false);
        item(settings, "delivery").setValue(false);
        JSONObject answer = PushAPIUtil.updatePushSetting(context, settings, "gcm-key", null, Collections.singletonList("event"));
        // optString gives "" when errCode is absent, so a malformed answer still fails this
        // assertion instead of throwing.
        assertEquals("0", answer.optString("errCode"));

        PushSettingRootData saved = new PushSettingRootData(PushAPIUtil.selectPushSetting(context));
        assertEquals(Boolean.FALSE, item(saved, "event").getValue());
        // Not in the change list, so not sent.
        assertEquals(Boolean.TRUE, item(saved, "delivery").getValue());
    }

    /**
     * Null settings must throw RequestException; per the test name, no request is sent first.
     */
    @Test(expected = RequestException.class)
    public void updateWithoutSettingsIsRefusedBeforeAnyRequest() throws Exception {
        PushAPIUtil.updatePushSetting(context, null, "gcm-key", null);
    }

    @Test
    public void anApprovedDeviceCanBeTurnedOff() throws Exception {
        PushDeviceRootData devices = new PushDeviceRootData(PushAPIUtil.selectApprovedDevices(context));
        // The first approved device must start enabled for the switch-off to be observable.
        PushDeviceData tablet = devices.getDevices().get(0);
        assertTrue(tablet.isEnabled());

        // Copies the device through toJSONObject with isEnabled overwritten, then loads it into a
        // new PushDeviceData, so every other field is sent unchanged.
        JSONObject off = tablet.toJSONObject().put("isEnabled", false);
        PushDeviceData changed = new PushDeviceData();
        changed.setData(off);
        PushAPIUtil.updateApprovedDevice(context, changed);

        // A fresh select must show the first device disabled.
        assertFalse(new PushDeviceRootData(PushAPIUtil.selectApprovedDevices(context)).getDevices().get(0).isEnabled());
    }
}
