package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import standin.ShopServerRule;

/** The product's Q&A rows: a seller's answer in its own tap area, a user's own question's edit and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QnaRowTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    static final String API = "http://m.shop.example/MW/api/app/renvadex/product/";

    @After
    public void cleanUp() {
        SPopupBrowserManager.getInstance().destroy();
    }

    /** Taps the view where it shows and lets the click that the tap posts run. */
    static void tap(View view) {
        SubScreens.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A popup browser shows over the product, with the page whose address holds path. */
    static void popupShows(final String path) throws Exception {
        SubScreens.await(() -> SPopupBrowserManager.getInstance().isShowing() && SPopupBrowserManager.getInstance().getBrowser().getWebView() != null
                && shadowOf(SPopupBrowserManager.getInstance().getBrowser().getWebView()).getLastLoadedUrl() != null);
        assertTrue(SPopupBrowserManager.getInstance().isShowing());
        String page = shadowOf(SPopupBrowserManager.getInstance().getBrowser().getWebView()).getLastLoadedUrl();
        assertTrue(page, page.contains(path));
    }

    /** The index'th Q&A row (list code 5) of the list. */
    static int qnaRow(ProductFragment fragment, int index) {
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            if (fragment.adapter.getItemViewType(i) == 5 && index-- == 0) {
                return i;
            }
        }
        throw new AssertionError("no Q&A row " + index);
    }

    /** Scrolls the list so that the row at position shows in the middle of the screen, and gives its view. */
    static View show(ProductFragment fragment, int position) throws Exception {
        fragment.adapter.notifyDataSetChanged();
        fragment.listView.setSelectionFromTop(position, fragment.listView.getHeight() / 3);
        SubScreens.run(500);
        return fragment.listView.getChildAt(position - fragment.listView.getFirstVisiblePosition());
    }

    /** The second question, unanswered, made the user's own as the shop sends it, shown on screen. */
    static View ownQuestion(ProductFragment fragment) throws Exception {
        int own = qnaRow(fragment, 1);
        JSONObject question = (JSONObject) fragment.adapter.getListData().get(own);
        question.put("mineYn", "Y");
        question.put("qnaModifyLinkUrl", "http://m.shop.example/MW/Product/qnaModify.tmall?prdNo=1000017");
        question.put("qnaDeleteApiUrl", API + "getQnaList.tmall?prdNo=1000017&page=1");
        return show(fragment, own);
    }

    /**
     * 1000017 has four questions, the first answered, the second not. The stand-in knows no user's own
     * question and answers a line long, so the rows' data get what the shop sends for them: an own
     * question's edit and delete links, and an answer longer than five lines. The answer folds open and
     * shut with a tap on its area; the own question's edit opens the edit page over the product, and its
     * delete, once the shop has answered, lists the questions again and says so.
     */
    @Test
    public void answerFoldsAndOwnQuestionIsEditedAndDeleted() throws Exception {
        final ProductFragment fragment = ProductFragmentTest.open("1000017");
        fragment.updateQnA();
        SubScreens.await(() -> !fragment.listTypeTabQna.isEmpty() && fragment.adapter.getListType().contains(5));

        int answered = qnaRow(fragment, 0);
        ((JSONObject) fragment.adapter.getListData().get(answered)).put("AnswerCont",
                "Restocking is planned within two weeks. We will let you know by message when it is back, and your "
                        + "order keeps its place in the queue. Sizes S to XL all come back at once, in every colour "
                        + "of this season, and the price stays as it is now. If you need it sooner, our other shop "
                        + "has a few left in store; ask us and we will check for you.");
        View row = show(fragment, answered);
        final View answer = row.findViewById(R.id.ll_qna_answer);
        final TextView text = (TextView) row.findViewById(R.id.tv_qna_seller);
        SubScreens.await(() -> answer.isClickable());
        ProductFragmentTest.draw("cell-qna-answer");
        assertEquals(5, text.getMaxLines());
        tap(answer);
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());
        tap(answer);
        assertEquals(5, text.getMaxLines());

        row = ownQuestion(fragment);
        ProductFragmentTest.draw("cell-qna-own");
        tap(row.findViewById(R.id.btn_qna_myqna_modify));
        popupShows("/MW/Product/qnaModify.tmall?prdNo=1000017");
        SPopupBrowserManager.getInstance().hideBrowser(null);
        // closing the edit page lists the questions again
        SubScreens.await(() -> !SPopupBrowserManager.getInstance().isShowing() && fragment.adapter.getListType().contains(5)
                && !((JSONObject) fragment.adapter.getListData().get(qnaRow(fragment, 1))).has("mineYn"));

        row = ownQuestion(fragment);
        ShadowDialog.reset();
        tap(row.findViewById(R.id.btn_qna_myqna_delete));
        SubScreens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ProductFragmentTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "정상적으로 삭제 되었습니다.", new ArrayList<View>()).isEmpty());
        ShadowDialog.getLatestDialog().dismiss();
    }
}
