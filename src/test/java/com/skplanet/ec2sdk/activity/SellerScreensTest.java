/*
 * Drives the seller screens under Robolectric, with a fresh ChatRule for each test and one image
 * server shared by the whole class. The profile tests first open the room and wait for the seller
 * in the list, then launch the profile with a Seller parcel, as the list does. The coupon and
 * answer tests open the chat as the seller, launch the screen with an intent, wait on its list
 * adapter or its laid-out rows, and then check the result intent the screen returns. The seller id
 * -2001 and the buyer id 1001 recur across the tests and are expected to match the server's data.
 */
package com.skplanet.ec2sdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.Coupon;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.data.ChatData.FavoriteAnswer;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServerRule;

import static com.skplanet.ec2sdk.ChatRule.launch;
import static com.skplanet.ec2sdk.ChatRule.listed;
import static com.skplanet.ec2sdk.ChatRule.shows;
import static com.skplanet.ec2sdk.ChatRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens about a seller: the profile a buyer opens from the seller list, and the seller's own coupons and answers. */
@RunWith(RobolectricTestRunner.class)
public class SellerScreensTest {
    /** The shop's image server, for the seller's products' pictures. */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();
    /**
     * Per test, unlike the class-wide shop rule above it, so each test starts from a new chat.
     */
    @Rule
    public ChatRule chat = new ChatRule();

    /** Opens Sunny Shop's profile from the buyer's seller list, as the list does. */
    private SellerProfileActivity openSunnyShopProfile() throws Exception {
        // Waits for the room to open and keeps its window's root view for the list check.
        View main = chat.open("room", null).get().getWindow().getDecorView();
        // The profile is opened only once the seller appears in the room's list.
        waitFor("the seller list", () -> listed(main, "Sunny Shop"));
        Seller seller = new Seller();
        // The same seller id that the coupon tests pass as "seller".
        seller.usn = "-2001";
        seller.name = "Sunny Shop";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerProfileActivity.class)
                .putExtra("seller_info", seller).putExtra("show_mode", "list");
        SellerProfileActivity profile = launch(SellerProfileActivity.class, intent);
        View window = profile.getWindow().getDecorView();
        // The profile counts as open only once its description text shows, which needs the
        // server's reply.
        waitFor("the seller's profile", () -> shows(window, "Everyday cotton wear"));
        return profile;
    }

    /** A buyer makes the seller a favorite; the profile's coupon button then opens the seller's coupon page. */
    @Test
    public void aBuyerOpensASellerProfileAndMakesTheSellerAFavorite() throws Exception {
        SellerProfileActivity profile = openSunnyShopProfile();
        profile.findViewById(R.id.button_favorite).performClick();
        // The favorite is done when the latest toast carries the registration-complete string.
        waitFor("the favorite", () -> profile.getString(R.string.tp_chatfragment_regist_favor_complete).equals(ShadowToast.getTextOfLatestToast()));
        profile.findViewById(R.id.button_coupon).performClick();
        // The coupon page opens as an ACTION_VIEW intent, which is read from the application's
        // started activities.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void theSellerIssuesACouponToTheBuyer() throws Exception {
        chat.openAsSeller();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class)
                .putExtra("seller", "-2001").putExtra("buyer", "1001");
        CouponActivity coupons = launch(CouponActivity.class, intent);
        ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
        // The adapter is null until the coupons load, and the seller is expected to have exactly
        // two.
        waitFor("the seller's coupons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Builds the first row from the adapter without a layout pass, so its issue button can be
        // clicked directly.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btn_issue).performClick();
        ChatRule.confirm(coupons);
        // Issuing ends the screen with result code 200 and the issued coupon as the "couponData"
        // extra.
        assertEquals(200, shadowOf(coupons).getResultCode());
        Coupon issued = shadowOf(coupons).getResultIntent().getParcelableExtra("couponData");
        // The first coupon in the list is the one issued, so its name is the one checked.
        assertEquals("Welcome 10%", issued.couponName);
    }

    @Test
    public void theSellerRegistersAFavoriteAnswer() throws Exception {
        chat.openAsSeller();
        RegistFavoriteAnswerActivity answers = launch(RegistFavoriteAnswerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistFavoriteAnswerActivity.class));
        ((EditText) answers.findViewById(R.id.input_edit)).setText("We restock on Mondays.");
        answers.findViewById(R.id.regist_button).performClick();
        ListView list = (ListView) answers.findViewById(R.id.regist_text_listview);
        // New answers are expected at the top of the list, at position 0.
        waitFor("the new answer", () -> list.getAdapter().getCount() > 0
                && "We restock on Mondays.".equals(((FavoriteAnswer) list.getAdapter().getItem(0)).content));
    }

    /** OK sends the selected answer after a row above it was deleted. */
    @Test
    public void theSelectedAnswerIsSentAfterAnotherIsDeleted() throws Exception {
        chat.openAsSeller();
        RegistFavoriteAnswerActivity answers = launch(RegistFavoriteAnswerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistFavoriteAnswerActivity.class));
        ListView list = (ListView) answers.findViewById(R.id.regist_text_listview);
        // Each pass waits until its own text is at the top, so the next registration starts only
        // after the list has updated.
        for (String text : new String[]{"We restock on Mondays.", "Gift wrapping is free."}) {
            ((EditText) answers.findViewById(R.id.input_edit)).setText(text);
            answers.findViewById(R.id.regist_button).performClick();
            waitFor("the new answer", () -> list.getAdapter().getCount() > 0
                    && text.equals(((FavoriteAnswer) list.getAdapter().getItem(0)).content));
        }
        int rows = list.getAdapter().getCount();
        // The bottom row is the one chosen; with two rows that is index 1.
        String chosen = ((FavoriteAnswer) list.getAdapter().getItem(rows - 1)).content;
        list.performItemClick(null, rows - 1, rows - 1);
        // Deletes the top row, which is above the chosen one, so with two rows the chosen answer
        // moves from index 1 to index 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_delete).performClick();
        // The deletion is done when the count drops by one.
        waitFor("the deletion", () -> list.getAdapter().getCount() == rows - 1);
        answers.findViewById(R.id.btn_ok).performClick();
        // OK must send the chosen text, not whatever row now sits at the old index.
        assertEquals(chosen, shadowOf(answers).getResultIntent().getStringExtra("send_text"));
    }

    /** The profile's "more" row opens the seller's shop, and its close button closes it. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theSellerProfileOpensTheShopAndCloses() throws Exception {
        SellerProfileActivity profile = openSunnyShopProfile();
        ChatRule.picture(profile, "seller-profile");
        SubScreens.tap(profile.findViewById(R.id.layout_more));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The "more" row opens the shop as an ACTION_VIEW intent started from the profile.
        assertEquals(Intent.ACTION_VIEW, shadowOf(profile).getNextStartedActivity().getAction());
        SubScreens.tap(profile.findViewById(R.id.button_close));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
    }

    /** The coupon screen's rows show their buttons and a price coupon its amount, the detail opens, the create tab shows its page, and the close button closes the screen. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCouponScreenShowsTheDetailAndCloses() throws Exception {
        chat.openAsSeller();
        CouponActivity coupons = launch(CouponActivity.class, new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class)
                .putExtra("seller", "-2001").putExtra("buyer", "1001"));
        ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
        // Checks child views rather than the adapter count, so both rows are laid out on screen.
        waitFor("the seller's coupons on screen", () -> list.getChildCount() == 2);
        ChatRule.picture(coupons, "coupons");
        // The second row is the price coupon: its image text is shown and its amount reads
        // "3,000".
        assertTrue(list.getChildAt(1).findViewById(R.id.coupon_image_text).isShown() && shows(list.getChildAt(1), "3,000"));
        SubScreens.tap(list.getChildAt(0).findViewById(R.id.btn_detail));
        // The detail dialog is found by its fragment tag, which is added only after the tap has
        // run.
        waitFor("the coupon's detail", () -> coupons.getSupportFragmentManager().findFragmentByTag("detail_dlg") != null);
        ((android.support.v4.app.DialogFragment) coupons.getSupportFragmentManager().findFragmentByTag("detail_dlg")).dismiss();
        // Finds the tab whose text is the create-coupon string and taps it.
        SubScreens.tap(ChatRule.find(coupons.findViewById(R.id.hlv_tabslide), v -> v instanceof android.widget.TextView && shows(v, coupons.getString(R.string.create_coupon))));
        View pager = coupons.findViewById(R.id.pager);
        // The test draws no frames: each wait moves the pager's slide on as a frame would.
        waitFor("the create page", () -> {
            // Advances the pager's scroll by one step on each poll.
            pager.computeScroll();
            // A scroll of one pager width means the second page is fully in view, and its info
            // text must be shown there.
            return pager.getScrollX() == pager.getWidth() && ChatRule.find(pager, v -> v.isShown() && shows(v, coupons.getString(R.string.create_coupon_info))) != null;
        });
        ChatRule.picture(coupons, "coupons-create");
        // The close button ends the coupon screen once its posted click runs.
        SubScreens.tap(coupons.findViewById(R.id.btn_close));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(coupons.isFinishing());
    }

    /** The saved answers screen closes with its close button. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theSavedAnswersClose() throws Exception {
        chat.openAsSeller();
        RegistFavoriteAnswerActivity answers = launch(RegistFavoriteAnswerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistFavoriteAnswerActivity.class));
        // Runs the work posted at launch before the screen is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ChatRule.picture(answers, "answers");
        SubScreens.tap(answers.findViewById(R.id.btn_close));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The saved answers screen finishes from its close button alone, with no result checked.
        assertTrue(answers.isFinishing());
    }
}
