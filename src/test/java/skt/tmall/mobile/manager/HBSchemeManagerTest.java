package skt.tmall.mobile.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.SettingActivity;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.product.CartAnimationDialog;
import com.skplanet.renvadex.global.subfragment.product.LikeAnimationDialog;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.subfragment.search.SearchFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class HBSchemeManagerTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    private static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Each app:// link opens what it names: product, search, settings, the cart and like animations. */
    @Test
    public void appLinksOpenWhatTheyName() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        settle(30);
        HBSchemeManager schemes = HBSchemeManager.getInstance();

        // The detail address is encoded as a whole, so its ':', '/', '?' and '=' become escapes
        // and it travels as one path segment after goproduct. Only this first link's return value
        // is asserted.
        assertTrue(schemes.openHybridScheme(null, "app://goproduct/" + URLEncoder.encode(
                "https://global.m.mall.example/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo=1000001", "utf-8"), intro));
        // Twenty steps, about two seconds, give the product view time to load before the current
        // item is checked.
        settle(20);
        assertTrue(HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof ProductFragment);

        schemes.openHybridScheme(null, "app://gosearch/" + URLEncoder.encode(
                "https://global.m.mall.example/MW/api/app/shop/search/listing.tmall?searchKeyword=shirt", "utf-8"), intro);
        settle(20);
        assertTrue(HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof SearchFragment);

        schemes.openHybridScheme(null, "app://user/setup", intro);
        // Settings opens as a new activity, so it is checked in the started-activity record rather
        // than among the view items.
        assertEquals(SettingActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        schemes.openHybridScheme(null, "app://showAnimation/addBasket", intro);
        // getLatestDialog holds only the most recent dialog, so each animation is checked right
        // after its own link.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CartAnimationDialog);
        schemes.openHybridScheme(null, "app://showAnimation/addLike", intro);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LikeAnimationDialog);
    }

    /** A product's link opened from a product page opens its page at once, before its detail arrives (the link's fallback). */
    @Test
    public void aProductLinkFromAProductPageOpensItsPageAtOnce() throws Exception {
        String detail = "http://m.shop.example/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo=";
        // A product page is opened first, so the link below comes from a product page.
        SubScreens.open("goproductnative", detail + "1000001");
        // No Intro is built in this test, and Intro.instance is used as the host.
        HBSchemeManager.getInstance().openHybridScheme(null, "app://goproductnative/" + URLEncoder.encode(detail + "1000002", "utf-8"), Intro.instance);
        // A single idle runs only the tasks already due, so the new item must be current before
        // any detail response could arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail + "1000002", HBComponentManager.getInstance().getCurrentNativeViewItem().action);
    }

    /** A page whose fragment holds a '?' is shared with its address as it is. */
    @Test
    public void aPageWithAQuestionMarkInItsFragmentIsShared() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The '?' comes after the '#', so it belongs to the fragment, and the shared text must
        // keep the whole address unchanged.
        String page = "https://global.m.mall.example/MW/Customer/customerMain.tmall#faq?no=3";
        HBSchemeManager.getInstance().openHybridScheme(null, "app://shareEtc/" + URLEncoder.encode(
                "{\"shareUrl\":\"" + page + "\",\"title\":\"Help\"}", "utf-8"), activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser; the share intent it wraps is in EXTRA_INTENT, and the
        // address is in that intent's EXTRA_TEXT.
        assertEquals(page, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
