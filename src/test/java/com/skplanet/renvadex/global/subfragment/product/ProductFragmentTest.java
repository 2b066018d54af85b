package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.os.Looper;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.setting.AppLoginActivityTest;
import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.renvadex.global.share.ShareModule;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.product.tour.CustomCalendarExtendsView;
import com.skplanet.renvadex.global.subfragment.product.tour.TourStepView;
import com.skplanet.renvadex.global.view.InfinitePagerAdapter;

import com.android.volley.toolbox.NetworkZoomImageView;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.support.v4.view.ViewPager;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import skt.tmall.mobile.util.Trace;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    static ProductFragment open(String prdNo) throws Exception {
        final ProductFragment fragment = (ProductFragment) SubScreens.open("goproductnative",
                "http://m.shop.example/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo=" + prdNo);
        SubScreens.await(() -> fragment.adapter != null && fragment.adapter.getData() != null);
        return fragment;
    }

    /** A product number opens its detail: the stand-in's product is loaded and laid out in rows. */
    @Test
    public void productNumberOpensItsDetail() throws Exception {
        ProductFragment fragment = open("1000001");
        assertEquals("Linen summer shirt", fragment.adapter.getData().optString("prdNm"));
        assertEquals("29000", fragment.adapter.getData().optJSONObject("prdPrice").optString("finalDscPrc"));
        // gallery, detail, delivery and tab rows, then the description images
        assertTrue(fragment.adapter.getCount() > 6);
        assertTrue(fragment.listView.getChildCount() > 0);
    }

    /** Every view the searched tree holds whose text is the given one. */
    static List<View> withText(View view, String text, List<View> found) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                withText(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
        return found;
    }

    /** Builds and binds each row as the list does; fails on a row that fell back to the placeholder or logged an error. */
    static void drawRows(ProductFragment fragment, TreeSet<Integer> drawn) throws Exception {
        int from = ShadowLog.getLogs().size();
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            int type = fragment.adapter.getItemViewType(i);
            View row = fragment.adapter.getView(i, null, fragment.listView);
            assertTrue("row " + i + " type " + type, row.getTag() instanceof CellCreator.CellHolder);
            drawn.add(type);
        }
        // the rows' own requests (recommendations, seller shop, photo reviews...) answer and draw
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(from, ShadowLog.getLogs().size())) {
            assertTrue(item.tag + ": " + Log.getStackTraceString(item.throwable), item.type < Log.ERROR || item.throwable == null);
        }
    }

    static void reviews(ProductFragment fragment) throws Exception {
        fragment.listTypeTabReview.clear();
        fragment.updateReview();
        SubScreens.await(() -> fragment.listTypeTabReview.contains(7) || fragment.listTypeTabReview.contains(4));
    }

    /**
     * The stand-in's products between them bring every cell the detail can show: each opens, and
     * its detail, review, Q&A, notice and schedule tabs (and the trip advisor reviews of a hotel)
     * draw every row without falling back to the placeholder or logging an error.
     */
    @Test
    public void everyCellOfTheStandInsProductsDraws() throws Exception {
        boolean debug = Trace.isDebug;
        Trace.isDebug = true;
        TreeSet<Integer> drawn = new TreeSet<Integer>();
        try {
            for (String prdNo : new String[]{"1000017", "1000021", "1000010", "1000013", "1000007", "1000009", "2000003", "2000001"}) {
                final ProductFragment fragment = open(prdNo);
                drawRows(fragment, drawn);
                reviews(fragment);
                drawRows(fragment, drawn);
                fragment.updateQnA();
                SubScreens.await(() -> !fragment.listTypeTabQna.isEmpty());
                drawRows(fragment, drawn);
                fragment.updateRecall();
                drawRows(fragment, drawn);
                fragment.updateSchedule();
                drawRows(fragment, drawn);
                if ("2000003".equals(prdNo)) {
                    fragment.updateTripAdviser();
                    drawRows(fragment, drawn);
                }
                if ("1000017".equals(prdNo)) {
                    // a filter that leaves no review
                    fragment.listTypeTabReview.clear();
                    fragment.getFilterAndReview(true, "http://m.shop.example/MW/api/app/renvadex/product/getReviewList.tmall?prdNo=1000017&page=1&pnt=1");
                    SubScreens.await(() -> fragment.listTypeTabReview.contains(75));
                    drawRows(fragment, drawn);
                }
            }
        } finally {
            Trace.isDebug = debug;
        }
        // all that PCellCreator builds, but for the codes no list ever adds (12, 24, 29, 37-41, 47,
        // 55, 59, 84) and the lite version's loading row (76)
        assertEquals(new TreeSet<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 9, 11, 13, 14, 15, 18, 20, 22, 23, 25, 26,
                27, 30, 33, 34, 35, 42, 43, 44, 45, 46, 48, 49, 50, 51, 52, 53, 54, 58, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
                70, 71, 72, 73, 74, 75, 77, 78, 79, 81, 82, 83, 85, 86, 87, 88, 89)), drawn);
    }

    /** Reviews the seller keeps from showing: the review tab says so and its loading overlay goes. */
    @Test
    public void reviewsTheSellerHidesLeaveNoLoadingOverlay() throws Exception {
        ProductFragment fragment = open("1000017");
        fragment.adapter.getData().put("reviewPostDispYN", "N");
        reviews(fragment);
        assertTrue(fragment.listTypeTabReview.contains(4));
        assertEquals(null, fragment.getView().findViewById(R.id.imgLoadingIcon));
    }

    /** A rating chip of the review filter lists only the reviews of that rating. */
    @Test
    public void reviewFilterChangesTheListedReviews() throws Exception {
        final ProductFragment fragment = open("1000017");
        reviews(fragment);
        int filter = fragment.adapter.getListType().indexOf(74);
        View cell = fragment.adapter.getView(filter, null, fragment.listView);
        View chip = (View) withText(cell, "4 stars", new ArrayList<View>()).get(0).getParent();
        chip.performClick();
        SubScreens.await(() -> !fragment.listTypeTabReview.isEmpty() && fragment.listTypeTabReview.contains(7));
        List<Integer> grades = new ArrayList<Integer>();
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            if (fragment.adapter.getItemViewType(i) == 7) {
                grades.add(((JSONObject) fragment.adapter.getListData().get(i)).optInt("evlPnt"));
            }
        }
        // 7 reviews graded 5, 4, 3 in turn: the two of 4
        assertEquals(Arrays.asList(4, 4), grades);
    }

    /** 1000017's seven reviews come five a page: the review list ends in its "more" row, which shows its title. */
    @Test
    public void reviewListEndsInItsMoreRow() throws Exception {
        ProductFragment fragment = open("1000017");
        reviews(fragment);
        View title = shownInRow(fragment, fragment.adapter.getListType().indexOf(44), R.id.title);
        assertEquals("\ub9ac\ubdf0 \ub354\ubcf4\uae30", ((TextView) title).getText().toString());
    }

    /** The in-month cells of the calendar's pages that stand for the day (yyyyMMdd). */
    static List<View> days(View view, int date, List<View> found) {
        if (view.getTag() instanceof DayInfo && ((DayInfo) view.getTag()).getDate() == date && ((DayInfo) view.getTag()).isInMonth()) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            days(((ViewGroup) view).getChildAt(i), date, found);
        }
        return found;
    }

    static int inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(day.getTime()));
    }

    /** Lays the tour's step row out at the screen's width; its tab (id) has room, and a tap on it opens its calendar. */
    static CustomCalendarExtendsDialog openCalendar(TourStepView step, int tab) {
        step.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        step.layout(0, 0, 720, step.getMeasuredHeight());
        View view = step.findViewById(tab);
        assertTrue(view.getWidth() > 100 && view.getHeight() > 40);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CustomCalendarExtendsDialog dialog = (CustomCalendarExtendsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The hotel's check-in tab opens the stay calendar: a past day is refused, two later days are taken and the step row shows them. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void hotelCheckInTabOpensTheCalendarAndTakesTheStay() throws Exception {
        ProductFragment fragment = open("2000003");
        TourStepView step = (TourStepView) fragment.adapter.getTourConvertView();
        CustomCalendarExtendsDialog dialog = openCalendar(step, R.id.step1part1);
        View calendar = dialog.getCalendarRootView();
        days(calendar, inDays(-1), new ArrayList<View>()).get(0).performClick();
        assertEquals(inDays(1), ((CustomCalendarExtendsView) calendar).mCheckIn);            // the shop's default stay
        days(calendar, inDays(2), new ArrayList<View>()).get(0).performClick();
        days(calendar, inDays(5), new ArrayList<View>()).get(0).performClick();
        dialog.findViewById(R.id.btn_select).performClick();

        assertFalse(dialog.isShowing());
        String in = String.valueOf(inDays(2)), out = String.valueOf(inDays(5));
        assertTrue(((TextView) step.findViewById(R.id.step1part1textView)).getText().toString().startsWith(in.substring(0, 4) + "." + in.substring(4, 6) + "." + in.substring(6)));
        assertTrue(((TextView) step.findViewById(R.id.step1part2textView)).getText().toString().startsWith(out.substring(0, 4) + "." + out.substring(4, 6) + "." + out.substring(6)));
        assertEquals("3박", ((TextView) step.findViewById(R.id.step1part3textView)).getText().toString());
    }

    /** A tap on the gallery opens the image viewer over the product's pictures. */
    @Test
    public void galleryOpensTheImageViewerWithTheProductsImages() throws Exception {
        final ProductFragment fragment = open("1000017");
        final View gallery = fragment.adapter.getProductCellTopGalleryView();
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        SubScreens.await(() -> ((InfinitePagerAdapter) pager.getAdapter()).getRealCount() == 3 && pager.getChildCount() > 0);
        pager.getChildAt(0).findViewById(R.id.product_detail_gallery_image_img).performClick();

        shadowOf(Looper.getMainLooper()).idle();
        ProductImgViewerDialog viewer = (ProductImgViewerDialog) ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ViewPager pages = (ViewPager) viewer.findViewById(R.id.product_img_viewer_pager);
        assertEquals(3, ((InfinitePagerAdapter) pages.getAdapter()).getRealCount());
        // a thumbnail a picture: the header picture and the two others
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.product_img_viewer_thumb_3).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.product_img_viewer_thumb_4).getVisibility());
        assertTrue(pages.getChildAt(0).findViewById(R.id.product_image_viewer_item_imageview) instanceof NetworkZoomImageView);
    }

    /**
     * The list builds the gallery's row anew (as it does for a row it can't reuse) while the shown
     * gallery has its pictures: the new row's gallery shares the product's pictures, and the shown
     * pager, laid out again before the new row's own pictures come, still counts the pages it was told of.
     */
    @Test
    public void galleryBuiltAgainLeavesTheShownPagerItsPages() throws Exception {
        final ProductFragment fragment = open("1000017");
        final ViewPager pager = (ViewPager) fragment.adapter.getProductCellTopGalleryView().findViewById(R.id.view_pager);
        SubScreens.await(() -> ((InfinitePagerAdapter) pager.getAdapter()).getRealCount() == 3 && pager.getChildCount() > 0);
        fragment.adapter.getView(fragment.adapter.getProductCellTopGalleryIndex(), null, fragment.listView);
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        assertEquals(3, ((InfinitePagerAdapter) pager.getAdapter()).getRealCount());
    }

    /** Draws Intro's window to the build directory, for a look at the screen. */
    public static void draw(String name) throws Exception {
        draw(name, null);
    }

    /** Draws Intro's window and the dialog over it (if any), dimmed and placed as its window asks, to the build directory. */
    public static void draw(String name, Dialog dialog) throws Exception {
        View window = Intro.instance.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams at = dialog.getWindow().getAttributes();
            if ((at.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (at.dimAmount * 255), 0, 0, 0));
            }
            canvas.translate(0, (at.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? window.getHeight() - top.getHeight() : 0);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(System.getProperty("build.dir", "target") + "/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The option drawer's bar lies over the bottom of the product at the height the code gives it; a
     * tap on its handle opens it over the product, where an option chosen in its pop-up list and one
     * more of it show in its row, quantity and total; a tap on the handle brings the bar back.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void optionDrawerOpensFromItsBarAndCloses() throws Exception {
        final ProductOptionDrawerB2 drawer = (ProductOptionDrawerB2) open("1000002").option;
        final View window = Intro.instance.getWindow().getDecorView();
        SubScreens.await(() -> drawer.getHeight() == ProductOptionDrawerB2.minHeight);
        assertEquals(window.getHeight() - ProductOptionDrawerB2.minHeight, drawer.getTop());
        draw("option-drawer-closed");

        SubScreens.tap(drawer.drawer_handle_icon);
        SubScreens.await(() -> drawer.getHeight() == drawer.getProperHeightByListViewSize() && drawer.optionList.getChildCount() > 1);
        SubScreens.tap(drawer.optionList.getChildAt(drawer.optionListAdapter.getListType().indexOf(3)));   // "[select]" row
        SubScreens.await(() -> !withText(drawer.optionPopupList, "Navy", new ArrayList<View>()).isEmpty());
        draw("option-drawer-popup");
        SubScreens.tap(withText(drawer.optionPopupList, "Navy", new ArrayList<View>()).get(0));
        SubScreens.await(() -> !withText(drawer.optionPopupList, "M", new ArrayList<View>()).isEmpty());
        SubScreens.tap(withText(drawer.optionPopupList, "M", new ArrayList<View>()).get(0));
        SubScreens.await(() -> !withText(drawer.optionList, "Navy / M", new ArrayList<View>()).isEmpty());
        SubScreens.tap(withText(drawer.optionList, "+", new ArrayList<View>()).get(0));
        SubScreens.await(() -> !withText(drawer.optionList, "2", new ArrayList<View>()).isEmpty());
        assertEquals("2개 선택됨", ((TextView) drawer.findViewById(R.id.option_selected_count)).getText().toString());
        assertEquals("92,000", ((TextView) drawer.findViewById(R.id.option_total_price)).getText().toString());   // Navy 46,000 x 2
        draw("option-drawer-open");

        SubScreens.tap(drawer.drawer_handle_icon);
        SubScreens.await(() -> drawer.getHeight() == ProductOptionDrawerB2.minHeight);
        assertFalse(drawer.isOpened());
        assertEquals(window.getHeight() - ProductOptionDrawerB2.minHeight, drawer.getTop());
    }

    /**
     * The view of the given id that the list's row shows in the upper half of the list (clear of the
     * floating event and the option drawer's bar): the row put a third down the list, then scrolled
     * there again while rows above it settle their height.
     */
    static View shownInRow(ProductFragment fragment, int row, int id) throws Exception {
        ListView list = fragment.listView;
        list.setSelectionFromTop(row, list.getHeight() / 3);
        int[] at = new int[2], top = new int[2];
        for (int step = 0; step < 10; step++) {
            SubScreens.run(500);
            list.getLocationInWindow(top);
            View found = null;
            for (int i = 0; i < list.getChildCount() && found == null; i++) {
                View view = list.getChildAt(i).findViewById(id);
                found = view != null && view.isShown() ? view : null;
            }
            if (found == null) {
                list.setSelectionFromTop(row, list.getHeight() / 3);
                continue;
            }
            found.getLocationInWindow(at);
            int y = at[1] - top[1];
            if (y >= 0 && (y <= list.getHeight() / 2 || !list.canScrollVertically(1)) && y + found.getHeight() <= list.getHeight() - list.getPaddingBottom()) {
                return found;
            }
            list.scrollListBy(y - list.getHeight() / 3);
        }
        throw new AssertionError("row " + row + " shows no view " + id);
    }

    /**
     * Like and share are tapped where they show (a guest's like asks for the login, share opens the
     * share sheet), and the tab row's reviews and Q&A tabs bring the reviews and the Q&A.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void likeShareAndTheReviewAndQnaTabsAreTappedWhereTheyShow() throws Exception {
        final ProductFragment fragment = open("1000017");
        SubScreens.tap(shownInRow(fragment, fragment.adapter.getListType().indexOf(82), R.id.like_layout));
        SubScreens.run(200);
        Intent login = shadowOf(Intro.instance).getNextStartedActivityForResult().intent;
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        draw("product-like-share");
        SubScreens.tap(shownInRow(fragment, fragment.adapter.getListType().indexOf(82), R.id.share_layout));
        SubScreens.run(200);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareModule && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        SubScreens.tap(shownInRow(fragment, fragment.adapter.getPrdTabConvertViewIndex(), R.id.product_tab_label_2));
        SubScreens.await(() -> fragment.listTypeTabReview.contains(7) || fragment.listTypeTabReview.contains(4));
        assertEquals(1, fragment.selectedTabIndex);
        draw("product-reviews");
        SubScreens.tap(shownInRow(fragment, fragment.adapter.getPrdTabConvertViewIndex(), R.id.product_tab_label_3));
        SubScreens.await(() -> !fragment.listTypeTabQna.isEmpty());
        assertEquals(2, fragment.selectedTabIndex);
    }

    /**
     * A guest's like of 1000010 asks for the login; signed in there, the like goes through at once (the heart on,
     * one like more) and a second tap takes it back.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMembersLikeCountsAndASecondTapTakesItBack() throws Exception {
        final ProductFragment fragment = open("1000010");
        View like = shownInRow(fragment, fragment.adapter.getListType().indexOf(82), R.id.like_layout);
        View cell = (View) like.getParent();
        assertFalse(cell.findViewById(R.id.like_count_text).isShown());                  // no likes yet
        SubScreens.tap(like);
        SubScreens.run(200);
        Intent request = shadowOf(Intro.instance).getNextStartedActivityForResult().intent;
        AppLoginActivity login = ChatRule.launch(AppLoginActivity.class, request);
        AppLoginActivityTest.signIn(login, "liker");
        ChatRule.returnResult(Intro.instance, request, login);
        SubScreens.await(() -> cell.findViewById(R.id.like_icon).isSelected());
        assertTrue(cell.findViewById(R.id.like_icon).isSelected());
        assertEquals("1", ((TextView) cell.findViewById(R.id.like_count_text)).getText().toString());
        SubScreens.run(300);
        draw("product-liked");
        assertEquals("Y", fragment.adapter.getData().optJSONObject("prdLike").optString("likeYn"));

        SubScreens.tap(shownInRow(fragment, fragment.adapter.getListType().indexOf(82), R.id.like_layout));
        SubScreens.await(() -> !cell.findViewById(R.id.like_icon).isSelected());
        assertFalse(cell.findViewById(R.id.like_count_text).isShown());
        assertEquals("N", fragment.adapter.getData().optJSONObject("prdLike").optString("likeYn"));
    }

    /**
     * The share sheet's "Copy URL" on a product the app opened (app://goproduct/) puts the shop's short link on
     * the clipboard and closes; the link leads back to the product's page, which the app opens natively.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void copyUrlPutsTheShopsShortLinkThatLeadsBackToTheProduct() throws Exception {
        final ProductFragment fragment = (ProductFragment) SubScreens.open("goproduct",
                "http://m.shop.example/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo=1000010");
        SubScreens.await(() -> fragment.adapter != null && fragment.adapter.getData() != null);
        SubScreens.tap(shownInRow(fragment, fragment.adapter.getListType().indexOf(82), R.id.share_layout));
        SubScreens.run(200);
        final ShareModule sheet = (ShareModule) ShadowDialog.getLatestDialog();
        draw("share-sheet", sheet);
        SubScreens.tap(sheet.findViewById(R.id.share_url_copy));
        SubScreens.await(() -> !sheet.isShowing());
        assertFalse(sheet.isShowing());
        String link = ((ClipboardManager) Intro.instance.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.matches("http://global\\.m\\.shop\\.example/s/\\w+"));

        HttpURLConnection open = (HttpURLConnection) new URL(link).openConnection();
        open.setInstanceFollowRedirects(false);
        assertEquals(302, open.getResponseCode());
        String page = open.getHeaderField("Location");
        assertTrue(page, Defines.isProductUrl(page));
        assertEquals("1000010", Uri.parse(page).getQueryParameter("prdNo"));
    }

    /**
     * Scrolled past the tab row, the floating "back to top" button shows above the option drawer's bar
     * and, tapped there, brings the list back to its first row; the last row clears the bar.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void floatingTopButtonShowsAboveTheBarAndGoesBackToTheTop() throws Exception {
        final ProductFragment fragment = open("1000017");
        fragment.listView.setSelection(fragment.listView.getCount() - 1);
        SubScreens.run(500);
        fragment.listView.setSelection(fragment.listView.getCount() - 1);
        SubScreens.run(500);
        View last = fragment.listView.getChildAt(fragment.listView.getChildCount() - 1);
        int[] row = new int[2], bar = new int[2];
        last.getLocationInWindow(row);
        Intro.instance.findViewById(R.id.optionview).getLocationInWindow(bar);
        assertTrue("the last row lies under the bar: " + row[1] + "+" + last.getHeight() + " > " + bar[1] + " list " + fragment.listView.getHeight() + " last " + fragment.listView.getLastVisiblePosition() + "/" + fragment.listView.getCount(), row[1] + last.getHeight() <= bar[1]);
        draw("product-floating");
        SubScreens.tap(fragment.top);
        SubScreens.run(300);
        assertEquals(0, fragment.listView.getFirstVisiblePosition());
    }
}
