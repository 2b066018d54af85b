/*
 * Shows one product's detail page as a single scrolling list. The rows are chosen by two parallel
 * lists kept in ProductAdapter: integer cell types and their data objects. requestUpdate takes the
 * product JSON from a static cache or fetches it with Volley, and constructResJson resets every
 * tab's state and hands the appDetail object to the adapter. Each tab method then swaps its own
 * cached type/data lists into the adapter's tab section, fetching them on first use. One click
 * listener routes cell events to tabs, server requests and the option drawer, and a scroll
 * listener drives the floating tab bar, zoom and paging.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.facebook.R;
import com.cysanix.abtest.ABTest;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.gnb.GnbTop;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.keypad.KeyPadManager;
import com.skplanet.renvadex.global.openmenu.OpenMenuManager;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.share.ShareManager;
import com.skplanet.renvadex.global.subfragment.NativeFragment;
import com.skplanet.renvadex.global.subfragment.product.cell.PCellCreator;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellNoData;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellPrdLikeShare;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellReviewMore;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellShockingDealB;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellSnapshotBrandInfo;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellSnapshotScheduleWebView;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellSnapshotSmartOption;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellTab;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellWebView;
import com.skplanet.renvadex.global.subfragment.product.tour.TourStepView;
import com.skplanet.renvadex.global.toc11.Toc11Manager;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.RakeTracker;
import com.skplanet.renvadex.global.util.NameValue;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.RecycleUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.URLUtil;
import skt.tmall.mobile.view.ControlWebView;

/**
 * Fields used here without a declaration, such as status, startUrl, root, nativeFooter,
 * showingIndicator and onScrollEnable, are inherited along with showIndicator/hideIndicator. The
 * requests below run their callbacks on Volley's delivery thread, so they touch the adapter lists
 * directly.
 */
public class ProductFragment extends NativeFragment {

    /**
     * Created once in onCreate and kept when the view is recreated. It holds the current appDetail
     * JSON and all list rows, and its tab section is the tail that removeTabData clears before a
     * tab's cached rows are appended.
     */
    ProductAdapter adapter;

    protected ProductZoomListView listView;

    /**
     * Both seller values are copied from the response's miniMall object in constructResJson.
     * selMemNo is also handed to the share manager, and launchToc11 uses it as the seller id when
     * the data has no tocOneId.
     */
    String selMemId;
    String selMemNo;

    /**
     * Stays -1 until onPause records the top bar's alpha on API 11 and above.
     */
    float pausedAlpha = -1.0F;

    /**
     * The three rake values come from the dispSpceId, rakeTrTypeCd and dispSpceRank query
     * parameters in requestUpdate. A null rakePosition means the URL had no rank, and every
     * RakeTracker call in this class is skipped.
     */
    String rakeDispId = null;
    String rakeTrackId = null;
    Long rakePosition = null;

    /**
     * True until the first onCreateView. That call builds the footer and starts the network load,
     * and later view recreations rebuild the screen from the existing adapter instead.
     */
    boolean first = true;

    /**
     * The popup-browser web view for the rental form, kept so the next open can reuse it.
     * requestUpdate and onDestroy destroy it through removeCachedWebView.
     */
    public ControlWebView cachedWebView = null;
    private View gnbTop = null;
    int initTopGalleryHeight = -1;
    int lastTopGalleryHeight = -1;

    /**
     * Handles the three floating buttons bound in setFloatingOption, telling them apart by view
     * id.
     */
    View.OnClickListener onFloatingClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Records the click for analytics before any action runs, so the log is sent even when
            // the action then throws.
            GAOnClickListener.onClick(v);
            try {
                if (v.getId() == R.id.top) {
                    // Scrolls back to the top: the top bar offset goes to 0, row 0 is selected,
                    // and the gallery height is reset to the screen width, making it square again
                    // after zooming may have stretched it.
                    Intro.instance.setGnbY(0);
                    listView.setSelection(0);
                    adapter.getProductCellTopGalleryView().findViewById(R.id.top_gallery_layout)
                            .getLayoutParams().height = FlexScreen.getInstance().getScreenWidth();
                } else if (v.getId() == R.id.top_webview) {
                    // 단축형 PC원본보기 링크로 이동
                    SPopupBrowserManager.getInstance().bringToBack();

                    String url = adapter.getData().optJSONObject("prdDescImage").optString("pcDetailImgLinkUrl");
                    String commandString = "app://popupBrowser/open/";

                    String str = "{\"url\":\"" + url + "\",\"title\":\"원본보기\",\"showTitle\":true,\"controls\":\"pc,history,refresh\"}";
                    commandString += URLEncoder.encode(str, "utf-8");

                    HBComponentManager.getInstance().loadUrl(commandString);

                } else if (v.getId() == R.id.top_toc) {
                    launchToc11();
                }
            } catch (Exception e) {
                // Any failure, such as a missing prdDescImage object, is only logged, and the tap
                // then does nothing.
                Trace.e(ProductFragment.class.getSimpleName(), e);
            }
        }
    };

    /**
     * Central dispatcher for every cell in the list and in the floating tab bar. type is the cell
     * type id and clickIndex tells which control in that cell was used. The login flow in case 32
     * replays a click by calling this same listener again.
     */
    CellCreator.OnCellClickListener onCellClickListener = new CellCreator.OnCellClickListener() {

        // Shows nothing when resultMsg is null. The two extra buttons are added only when
        // myBrandUrl is non-empty: one opens that URL and the other has an empty handler, so the
        // dialog just closes.
        private void showBrandLikePopup(String resultMsg, final String myBrandUrl) {
            if (resultMsg != null) {
                AlertUtil alert = new AlertUtil(Intro.instance, resultMsg);
                if (myBrandUrl != null && !"".equals(myBrandUrl)) {
                    alert.setNegativeButton("\uc804\uccb4\ubcf4\uae30", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                HBComponentManager.getInstance().loadUrl(myBrandUrl);
                            } catch (Exception e) {
                                Trace.e(ProductFragment.class.getSimpleName(), e);
                            }
                        }
                    });
                    alert.setPositiveButton("\ub2eb\uae30", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                alert.show(Intro.instance);
            }
        }

        @Override
        public void onClick(final CellCreator.CellHolder holder, int type, final int clickIndex) {
            try {
                switch (type) {
                    // Tab bar cell, which constructTopFloating also builds as type 1. Click
                    // indexes 0 to 4 open detail, review, Q&A, recall and schedule, matching the
                    // selectedTabIndex values 0 to 4 that those methods set.
                    case 1:
                        if (clickIndex == 0) {
                            updateProductDetail();
                        } else if (clickIndex == 1) {
                            updateReview();
                        } else if (clickIndex == 2) {
                            updateQnA();
                        } else if (clickIndex == 3) {
                            updateRecall();
                        } else if (clickIndex == 4) {
                            updateSchedule();
                        }
                        break;
                    // Q&A row: index 0 opens the edit page in a popup browser and index 1 calls
                    // the delete API.
                    case 5:
                        if (clickIndex == 0) {
                            // Q&A 수정
                            String url = "app://popupBrowser/open/";
                            String qnaUrl = holder.data.optString("qnaModifyLinkUrl");
                            // Unlike the floating PC-detail button, this command embeds the JSON
                            // without URL encoding and is sent through loadUri.
                            url = url + "{\"url\":\"" + qnaUrl + "\",\"title\":\"Q&A \uc218\uc815\",\"showTitle\":false,\"controls\":\"\"}";
                            HBComponentManager.getInstance().loadUri(url);
                            // When the popup closes, the Q&A cache is emptied so updateQnA fetches
                            // curUrlQna again and shows the edited entry. setCallback replaces any
                            // earlier callback.
                            SPopupBrowserManager.getInstance().setCallback(new SPopupBrowserManager.SPopupBrowserCallback() {
                                @Override
                                public void onHide() {
                                    try {
                                        listTypeTabQna.clear();
                                        listDataTabQna.clear();
                                        updateQnA();
                                    } catch (Exception e) {
                                        Trace.e(ProductFragment.class.getSimpleName(), e);
                                    }
                                }
                            });
                        } else if (clickIndex == 1) {
                            // Q&A 삭제
                            String qnaUrl = holder.data.optString("qnaDeleteApiUrl");
                            // Delete is a plain request to the URL carried by the row. On success
                            // the Q&A cache is cleared and reloaded before the confirmation alert,
                            // and on error the indicator is hidden without a message.
                            StringRequestWithCookie request = new StringRequestWithCookie(getActivity(),
                                    qnaUrl,
                                    "UTF-8",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                listTypeTabQna.clear();
                                                listDataTabQna.clear();
                                                updateQnA();
                                                AlertUtil alert = new AlertUtil(Intro.instance, "\uc815\uc0c1\uc801\uc73c\ub85c \uc0ad\uc81c \ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                                                alert.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            dialog.dismiss();
                                                        } catch (Exception e) {
                                                            Trace.e(ProductFragment.class.getSimpleName(), e);
                                                        }
                                                    }
                                                });
                                                alert.show(Intro.instance);
                                            } catch (Exception e) {
                                                Trace.e(ProductFragment.class.getSimpleName(), e);
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            hideIndicator();
                                        }
                                    });
                            VolleyInstance.getInstance().getRequestQueue().add(request);
                        }
                        break;
                    // Q&A header cell. When logged out it opens the login screen with request code
                    // 79 and does not retry the write afterwards, unlike case 32, which registers
                    // a login callback.
                    case 6:
                        if (!Auth.getInstance().isLogin()) {
                            String nativeIntentURL = PreloadData.getInstance().getUrl("login");
                            Intent loginIntent = new Intent(Intro.instance, AppLoginActivity.class);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            loginIntent.putExtra("URL", nativeIntentURL);
                            Intro.instance.startActivityForResult(loginIntent, 79);
                        } else {
                            // Q&A 쓰기
                            String url = "app://popupBrowser/open/";
                            // The write link comes from the product's prdQna object, not from the
                            // clicked row.
                            String qnaUrl = adapter.getData().optJSONObject("prdQna").optString("qnaWriteLink");
                            url = url + "{\"url\":\"" + qnaUrl + "\",\"title\":\"Q&A \uc4f0\uae30\",\"showTitle\":false,\"controls\":\"\"}";
                            HBComponentManager.getInstance().loadUri(url);
                            SPopupBrowserManager.getInstance().setCallback(new SPopupBrowserManager.SPopupBrowserCallback() {
                                @Override
                                public void onHide() {
                                    try {
                                        listTypeTabQna.clear();
                                        listDataTabQna.clear();
                                        updateQnA();
                                    } catch (Exception e) {
                                        Trace.e(ProductFragment.class.getSimpleName(), e);
                                    }
                                }
                            });
                        }
                        break;
                    // Review filter cell: extraString1 holds the filtered review URL. The review
                    // cache is emptied first, so getFilterAndReview(true, ...) rebuilds the tab
                    // from the saved summary rows plus the new results.
                    case 8:
                        if (holder.extraString1 != null && holder.extraString1.length() > 0) {
                            listTypeTabReview.clear();
                            listDataTabReview.clear();
                            getFilterAndReview(true, holder.extraString1);
                        }
                        break;
                    // Review sub-tab bar: index 0 shows product reviews and index 2 the trip
                    // adviser page. These match the selectedReviewTabIndex values that those
                    // methods set.
                    case 9:
                        if (clickIndex == 0) {
                            updateReview();
                        } else if (clickIndex == 2) {
                            updateTripAdviser();
                        }
                        break;
                    // Web-view cells report load start (0) and finish (1) here, which shows and
                    // hides the shared loading indicator.
                    case 11:
                        if (clickIndex == 0) {
                            showIndicator();
                        } else if (clickIndex == 1) {
                            hideIndicator();
                        }
                        break;
                    case 18:
                        if (clickIndex == 0) {
                            updateReview();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 20:
                        if (clickIndex == 0) {
                            updateRecall();
                        } else {
                            updateRecall();
                        }
                        break;
                    // Expands the description images. The loop finds the last row of type 2, and
                    // the remaining images from holder.extraInt1 onward are inserted right after
                    // it. Example: type 2 rows at 1 and 2, extraInt1 = 2 and five images:
                    // snapshotIndex starts at 2, and images 2, 3 and 4 go to rows 3, 4 and 5.
                    case 23:
                        if (clickIndex == 0) {
                            // 상세 이미지 펼치기
                            int snapshotIndex = -1;
                            for (int i = 0; i < listTypeTabProductDetail.size(); i++) {
                                if (listTypeTabProductDetail.get(i) == 2) {
                                    snapshotIndex = i;
                                }
                            }
                            JSONArray images = adapter.getData().optJSONObject("prdDescImage").optJSONArray("images");
                            for (int i = holder.extraInt1; i < images.length(); i++) {
                                snapshotIndex++;
                                listTypeTabProductDetail.add(snapshotIndex, 2);
                                listDataTabProductDetail.add(snapshotIndex, images.optString(i));
                            }
                        } else {
                            // 상세 이미지 접기
                            int startIndex = -1;
                            // Collapses the images. Example: type 2 rows 1 to 5 and extraInt1 = 2
                            // give len = 6 and removeIndex = 3. The first three passes remove rows
                            // 3, 4 and 5, leaving images 1 and 2. With a non-image row following,
                            // the other passes find no type 2 row at index 3 and do nothing.
                            int endIndex = -1;
                            for (int i = 0; i < listTypeTabProductDetail.size(); i++) {
                                if (listTypeTabProductDetail.get(i) == 2) {
                                    if (startIndex == -1) {
                                        startIndex = i;
                                    }
                                    endIndex = i;
                                }
                            }
                            int len = endIndex - startIndex + holder.extraInt1;
                            int removeIndex = startIndex + holder.extraInt1;
                            for (int i = 0; i < len; i++) {
                                if (listTypeTabProductDetail.get(removeIndex) == 2) {
                                    listTypeTabProductDetail.remove(removeIndex);
                                    listDataTabProductDetail.remove(removeIndex);
                                }
                            }
                        }
                        // The detail cache lists are the source of truth. The adapter's tab
                        // section is cleared and refilled from them so the expanded or collapsed
                        // images show.
                        adapter.removeTabData();
                        adapter.getListType().addAll(listTypeTabProductDetail);
                        adapter.getListData().addAll(listDataTabProductDetail);
                        adapter.notifyDataSetChanged();
                        break;
                    // Switches the review sub-tab, then posts a scroll that brings the tab bar to
                    // the top.
                    case 27:
                        if (clickIndex == 0) {
                            updateTripAdviser();
                            adjustSelectPosition();
                        } else {
                            updateReview();
                            adjustSelectPosition();
                        }
                        break;
                    // Delivery cell. Index 0 opens the address page with a redirect back to this
                    // product, and indexes 100 to 102 react to payment-mode choices. Any other
                    // index saves the selected store address.
                    case 30:
                        if (clickIndex == 0) {
                            JSONObject prdDelivery = adapter.getData().optJSONObject("prdDelivery");
                            String addrAddUrl = prdDelivery.optString("dlvAddrSetLinkUrl");
                            addrAddUrl = addrAddUrl + getThisRedirectAddress();
                            HBComponentManager.getInstance().loadUrl(addrAddUrl);
                        } else if (clickIndex == 100) {
                            // removeDlvCoupon returns true only when a delivery coupon was
                            // actually removed, so the notice appears only in that case.
                            if (option.removeDlvCoupon()) {
                                AlertUtil alert = new AlertUtil(Intro.instance, "\ucc29\ubd88 \uc120\ud0dd\uc2dc, \ubc30\uc1a1\ube44\ucfe0\ud3f0\uc740 \uc0ac\uc6a9 \ubd88\uac00\ud558\ubbc0\ub85c \uc790\ub3d9 \ud574\uc81c\ub429\ub2c8\ub2e4.");
                                alert.show(Intro.instance);
                            }
                        } else if (clickIndex == 101) {
                            if (option.removeDlvCoupon()) {
                                AlertUtil alert = new AlertUtil(Intro.instance, "\ubc29\ubb38\uc218\ub839 \uc120\ud0dd\uc2dc, \ubc30\uc1a1\ube44\ucfe0\ud3f0\uc740 \uc0ac\uc6a9 \ubd88\uac00\ud558\ubbc0\ub85c \uc790\ub3d9 \ud574\uc81c\ub429\ub2c8\ub2e4.");
                                alert.show(Intro.instance);
                            }
                            option.updateGiftBtn();
                        } else if (clickIndex == 102) {
                            option.updateGiftBtn();
                        } else {
                            // 마트 배송지 설정
                            String url = "http://m.11st.co.kr/MW/Product/Detail/setMartDeliveryStoreAjax.tmall?";
                            // The selected address comes from SELECTED_ADDR_INDEX2 through
                            // getSelectedDeliveryAddr. The query string is built by concatenation,
                            // so it starts with "?&".
                            JSONObject addrItem = getSelectedDeliveryAddr(adapter.getData());
                            url = url + "&addrSeq=" + addrItem.optString("addrSeq");
                            url = url + "&martNo=" + adapter.getData().optJSONObject("martInfo").optString("martNo");
                            url = url + "&strNo=" + adapter.getData().optString("SELECTED_MART_STR_NO");
                            // Removes any cached response for this exact URL so Volley sends the
                            // request again instead of answering from its cache.
                            VolleyInstance.getInstance().getRequestQueue().getCache().remove(url);
                            StringRequestWithCookie request = new StringRequestWithCookie(getActivity(),
                                    url,
                                    "utf-8",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject resJson = new JSONObject(response);
                                                // After the success alert, OK reloads the current
                                                // product through requestUpdate so the page shows
                                                // the new store. constructResJson has already
                                                // cleared the full cache, so this normally goes to
                                                // the network.
                                                if ("SUCCESS".equals(resJson.optString("resultCode"))) {
                                                    AlertUtil alert = new AlertUtil(getActivity(), "\ubc30\uc1a1\uc9c0\uac00 \uc124\uc815\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                                                    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                showIndicator();
                                                                requestUpdate(status.curUrl, 1);
                                                            } catch (Exception e) {
                                                                Trace.e(ProductFragment.class.getSimpleName(), e);
                                                            }
                                                        }
                                                    });
                                                    alert.show(Intro.instance);
                                                } else {
                                                    AlertUtil alert = new AlertUtil(getActivity(), resJson.optString("resultMsg"));
                                                    alert.show(Intro.instance);
                                                }
                                            } catch (Exception e) {
                                                Trace.e(ProductFragment.class.getSimpleName(), e);
                                            }
                                            hideIndicator();
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            hideIndicator();
                                        }
                                    });
                            VolleyInstance.getInstance().getRequestQueue().add(request);
                        }
                        break;
                    // Buy-bar cell: index 0 toggles the wish-list like, 1 gifts and 2 shares.
                    case 32:
                        if (clickIndex == 0) {
                            // 찜
                            if (Auth.getInstance().isLogin()) {
                                // The direction is decided by the cached prdLike.likeYn: anything
                                // other than "Y" adds a like and "Y" deletes it. Only the delete
                                // branch shows the indicator.
                                if (!"Y".equals(adapter.getData().optJSONObject("prdLike").optString("likeYn"))) {
                                    String url = "http://m.11st.co.kr/MW/api/app/renvadex/product/addLike.tmall?prdNo=" + prdNo;
                                    StringRequestWithCookie request = new StringRequestWithCookie(Intro.instance,
                                            url,
                                            "UTF-8",
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        JSONObject resJson = new JSONObject(response);
                                                        if (resJson.getJSONObject("status").optInt("code") == 200) {
                                                            // The server's formatted count string is stored
                                                            // as-is. The like cell is then redrawn from the
                                                            // updated data, the like animation plays and the ad
                                                            // and rake logs are sent.
                                                            String like = resJson.getJSONObject("response").optString("likeCntStr");
                                                            adapter.getData().optJSONObject("prdLike").put("likeCnt", like);
                                                            adapter.getData().optJSONObject("prdLike").put("likeYn", "Y");
                                                            ProductCellPrdLikeShare.updateListCell(Intro.instance, holder.data, holder.data, holder.convertView, holder.position, onCellClickListener);
                                                            ProductCellPrdLikeShare.showIndicatorLike(holder.convertView);
                                                            adLikeClikeCd(holder.data);
                                                            if (rakePosition != null) {
                                                                RakeTracker.sendLikeClickShuttle(rakeDispId, rakeTrackId, prdNo, rakePosition, adapter.getData().optString("lDispCtgrNo"), adapter.getData().optString("mDispCtgrNo"), adapter.getData().optString("sDispCtgrNo"));
                                                            }
                                                        } else {
                                                            AlertUtil alert = new AlertUtil(Intro.instance, resJson.getJSONObject("status").optString("d_message"));
                                                            alert.show(Intro.instance);
                                                        }
                                                    } catch (Exception e) {
                                                        Trace.e(ProductFragment.class.getSimpleName(), e);
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    hideIndicator();
                                                }
                                            });
                                    VolleyInstance.getInstance().getRequestQueue().add(request);
                                } else {
                                    showIndicator();
                                    String url = "http://m.11st.co.kr/MW/api/app/renvadex/product/deleteLike.tmall?prdNo=" + prdNo;
                                    StringRequestWithCookie request = new StringRequestWithCookie(Intro.instance,
                                            url,
                                            "UTF-8",
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        JSONObject resJson = new JSONObject(response);
                                                        if (resJson.getJSONObject("status").optInt("code") == 200) {
                                                            // Commas are removed before parsing. Example:
                                                            // "1,234" becomes 1233 and is stored as "1233"
                                                            // without a separator, while capped values
                                                            // containing '+' are left unchanged. A count that
                                                            // still fails to parse throws before likeYn is set,
                                                            // so the cell stays liked.
                                                            String likeCntStr = adapter.getData().optJSONObject("prdLike").optString("likeCnt").replaceAll(",", "");
                                                            // "999+" 처럼 표시된 값은 줄이지 않는다
                                                            if (likeCntStr.indexOf('+') < 0) {
                                                                int likeCnt = Integer.parseInt(likeCntStr);
                                                                likeCnt--;
                                                                adapter.getData().optJSONObject("prdLike").put("likeCnt", "" + Integer.toString(likeCnt));
                                                            }
                                                            adapter.getData().optJSONObject("prdLike").put("likeYn", "N");
                                                            ProductCellPrdLikeShare.updateListCell(Intro.instance, holder.data, holder.data, holder.convertView, holder.position, onCellClickListener);
                                                        } else {
                                                            AlertUtil alert = new AlertUtil(Intro.instance, resJson.getJSONObject("status").optString("d_message"));
                                                            alert.show(Intro.instance);
                                                        }
                                                    } catch (Exception e) {
                                                        Trace.e(ProductFragment.class.getSimpleName(), e);
                                                    }
                                                    hideIndicator();
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    hideIndicator();
                                                }
                                            });
                                    VolleyInstance.getInstance().getRequestQueue().add(request);
                                }
                            } else {
                                // When logged out, a login callback replays this same click with
                                // the same holder and index after a successful login, then redraws
                                // the list.
                                String nativeIntentURL = PreloadData.getInstance().getUrl("login");
                                Intent loginIntent = new Intent(Intro.instance, AppLoginActivity.class);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                loginIntent.putExtra("URL", nativeIntentURL);
                                Intro.instance.setLoginCallback(new Intro.LoginCallback() {
                                    @Override
                                    public void onLogin(boolean success) {
                                        if (success) {
                                            try {
                                                onCellClickListener.onClick(holder, 32, clickIndex);
                                                adapter.notifyDataSetChanged();
                                            } catch (Exception e) {
                                                Trace.e(ProductFragment.class.getSimpleName(), e);
                                            }
                                        }
                                    }
                                });
                                Intro.instance.startActivityForResult(loginIntent, 79);
                            }
                        } else if (clickIndex == 1) {
                            // 선물하기
                            if ("Y".equals(adapter.getData().optString("IS_BANGMUN"))) {
                                // IS_BANGMUN is a flag written into the product data elsewhere.
                                // When it is "Y", gifting is refused with an alert instead of
                                // opening the drawer.
                                AlertUtil alert = new AlertUtil(getActivity(), "\ubc29\ubb38\uc218\ub839\uc744 \uc120\ud0dd\ud55c \uc0c1\ud488\uc740 \uc120\ubb3c\ud558\uae30\ub97c \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
                                alert.show(Intro.instance);
                            } else {
                                option.onClickBuy(true, false, false, false);
                            }
                        } else if (clickIndex == 2) {
                            // 공유하기
                            JSONObject shareLink = adapter.getData().optJSONObject("shareLink");
                            // Writes the price into the shared shareLink object inside the product
                            // data, so the value stays in the adapter's JSON after sharing.
                            shareLink.put("price", adapter.getData().optString("cpnParamSelPrc", ""));
                            ShareManager.getInstance().show(Intro.instance, shareLink, "detail");
                            ShareManager.getInstance().setSellerMemNo(selMemNo);
                            GALastStampManager.getInstance().getStampFor(prdNo);
                            if (rakePosition != null) {
                                RakeTracker.sendShareClickShuttle(rakeDispId, rakeTrackId, prdNo, rakePosition, adapter.getData().optString("lDispCtgrNo"), adapter.getData().optString("mDispCtgrNo"), adapter.getData().optString("sDispCtgrNo"));
                            }
                        }
                        break;
                    // Paired option cell: the left or right half's JSON is handed to the option
                    // drawer as the chosen option.
                    case 38:
                        if (clickIndex == 0) {
                            option.putOption(holder.data.optJSONObject("left"));
                        } else if (clickIndex == 1) {
                            option.putOption(holder.data.optJSONObject("right"));
                        }
                        break;
                    // "More" row. The loop only checks that the tab contains a type 44 row before
                    // switching the clicked row to its loading look. Unlike requestMore, this path
                    // does not check the paging flags or the indicator before fetching.
                    case 44:
                        // 더보기
                        for (int i = 0; i < adapter.getTabTypeList().size(); i++) {
                            if (adapter.getTabTypeList().get(i).intValue() == 44) {
                                ProductCellReviewMore.loadingStatus(holder.convertView);
                                break;
                            }
                        }
                        // The page source follows the current tab: reviews (1/0), after-posts
                        // (1/1) or Q&A (2).
                        if (selectedTabIndex == 1 && selectedReviewTabIndex == 0) {
                            requestMoreReview(holder);
                        } else if (selectedTabIndex == 1 && selectedReviewTabIndex == 1) {
                            requestMoreReviewAfter(holder);
                        } else if (selectedTabIndex == 2) {
                            requestMoreQna(holder);
                        }
                        break;
                    case 45:
                        // 마트 전화 문의
                        try {
                            String tel = holder.data.optJSONObject("martInfo").optString("tel");
                            // Keeps only the text before '~'. Example: "02-123-4567~8" becomes
                            // "02-123-4567".
                            if (tel.contains("~")) {
                                int endIdx = tel.indexOf('~');
                                tel = (String) tel.subSequence(0, endIdx);
                            }
                            tel = tel.replaceAll("/[^0-9]/g", "");
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call. When no dialer exists the ActivityNotFoundException
                            // shows a toast.
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                            dialIntent.setData(Uri.parse("tel:" + tel));
                            startActivity(dialIntent);
                        } catch (ActivityNotFoundException e) {
                            Trace.e(e);
                            Toast.makeText(Intro.instance, R.string.call_unavailable, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 47:
                        // 브랜드 좋아요
                        if (Auth.getInstance().isLogin()) {
                            // Brand like: "success" in resultCd updates the row's brandInfo count
                            // and flag, redraws the cell and shows the popup. Any other result
                            // shows the server's message with the same popup helper.
                            showIndicator();
                            String brandNum = holder.data.optJSONObject("brandInfo").optString("brandCd");
                            String url = "http://m.11st.co.kr/MW/Like/addLikeBrand.tmall?likeBrandNo=" + brandNum;
                            StringRequestWithCookie request = new StringRequestWithCookie(Intro.instance,
                                    url,
                                    "utf-8",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject resJson = new JSONObject(response);
                                                if ("success".equals(resJson.optString("resultCd", ""))) {
                                                    String like = resJson.optString("likeCntString");
                                                    holder.data.optJSONObject("brandInfo").put("brandShopLikeCntStr", like);
                                                    holder.data.optJSONObject("brandInfo").put("brandShopLikeYn", "Y");
                                                    ProductCellSnapshotBrandInfo.updateListCell(Intro.instance, holder.data, holder.data, holder.convertView, holder.position, onCellClickListener);
                                                    String myBrandUrl = resJson.optString("myBrandUrl", "");
                                                    showBrandLikePopup("\uc88b\uc544\uc694 \uc644\ub8cc!", myBrandUrl);
                                                } else {
                                                    String resultMsg = resJson.optString("resultMessage", "");
                                                    String myBrandUrl = resJson.optString("myBrandUrl", "");
                                                    showBrandLikePopup(resultMsg, myBrandUrl);
                                                }
                                            } catch (Exception e) {
                                                Trace.e(ProductFragment.class.getSimpleName(), e);
                                            }
                                            hideIndicator();
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            hideIndicator();
                                        }
                                    });
                            VolleyInstance.getInstance().getRequestQueue().add(request);
                        } else {
                            // When logged out this only opens login, with no retry after it.
                            String nativeIntentURL = PreloadData.getInstance().getUrl("login");
                            Intent loginIntent = new Intent(Intro.instance, AppLoginActivity.class);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            loginIntent.putExtra("URL", nativeIntentURL);
                            Intro.instance.startActivityForResult(loginIntent, 79);
                        }
                        break;
                    case 50:
                        updateTripAdviser();
                        break;
                    case 56:
                        launchToc11();
                        break;
                    // Q&A filter: extraString1 replaces curUrlQna, so every later Q&A refetch,
                    // including those after edit or delete, uses the filtered URL.
                    case 57:
                        if (holder.extraString1 != null && holder.extraString1.length() > 0) {
                            listTypeTabReview.clear();
                            listDataTabReview.clear();
                            getFilterAndReview(true, holder.extraString1);
                        }
                        break;
                    case 58:
                        if (holder.extraString1 != null && holder.extraString1.length() > 0) {
                            listTypeTabQna.clear();
                            listDataTabQna.clear();
                            curUrlQna = holder.extraString1;
                            updateQnA();
                        }
                        break;
                    case 69:
                        // Tour step cell: both indexes change the bottom reserve button text, and
                        // index 0 also posts a scroll that brings the tour view to the top.
                        if (clickIndex == 0) {
                            ((TextView) root.findViewById(R.id.reserve_btn_txt)).setText("\uc608\uc57d\ud558\uae30");
                            adjustTourConvertViewPosition();
                        } else if (clickIndex == 1) {
                            ((TextView) root.findViewById(R.id.reserve_btn_txt)).setText("\ucd9c\ubc1c\uc77c \uc120\ud0dd\ud558\uae30");
                        }
                        break;
                    case 74:
                        if (holder.extraString1 != null && holder.extraString1.length() > 0) {
                            listTypeTabReview.clear();
                            listDataTabReview.clear();
                            getFilterAndReview(true, holder.extraString1);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // An exception from any branch is only logged, and the list stays as it was.
                Trace.e(ProductFragment.class.getSimpleName(), e);
            }
        }
    };

    /**
     * Read from the prdNo query parameter of the current URL. It keys the static JSON caches and
     * is sent with like, live-data and tracking requests.
     */
    String prdNo = null;

    /***************   Product Detail Tab View Start   ****************/
    List<Integer> listTypeTabProductDetail = new ArrayList<Integer>();
    /**
     * Each tab keeps a pair of parallel lists as its cache: entry i of the type list is the cell
     * type for entry i of the data list, so both lists must always change together. resetData
     * clears every pair, and a tab whose type list is empty is built or fetched again.
     */
    List<Object> listDataTabProductDetail = new ArrayList<Object>();
    /***************   Product Detail Tab View End   ****************/

    /***************   Review Tab View Start   ****************/
    int selectedTabIndex = 0;
    /**
     * Review sub-tab: 0 is product reviews, 1 is after-purchase posts and 2 is the trip adviser
     * page.
     */
    int selectedReviewTabIndex = 0;

    List<Integer> listTypeTabReview = new ArrayList<Integer>();
    List<Object> listDataTabReview = new ArrayList<Object>();
    /**
     * The reportForm object from the latest filtered review response. It is attached to every
     * review row added afterwards, including paged rows.
     */
    JSONObject mReviewReport;
    JSONObject mReviewSummary;
    /**
     * Taken from the summary response's photoReview. When a later summary has no photoReview, the
     * earlier object is shown again.
     */
    JSONObject dataPhotoReview = null;
    /**
     * The first-page URL comes from prdReviewPost.reviewPostListApiUrl, and the more-URL from each
     * response's nexApiUrl. isReviewMore gates scroll paging in requestMore.
     */
    String curUrlReview = null;
    String curUrlReviewMore = null;
    boolean isReviewMore = false;

    // 리뷰, QNA
    List<Integer> listTypeTabReviewSummary = new ArrayList<Integer>();
    /**
     * Copy of the rows built from the summary response, such as the summary and photo strip.
     * Filter reloads put them back at the top of the review tab.
     */
    List<Object> listDataTabReviewSummary = new ArrayList<Object>();

    List<Integer> listTypeTabReviewAfter = new ArrayList<Integer>();
    List<Object> listDataTabReviewAfter = new ArrayList<Object>();
    /**
     * After-purchase post paging state, filled from prdPost.postListApiUrl and each page's
     * nexApiUrl and nextYn.
     */
    String curUrlReviewAfter = null;
    String curUrlReviewAfterMore = null;
    boolean isReviewAfterMore = false;

    List<Integer> listTypeTabTripAdviser = new ArrayList<Integer>();
    List<Object> listDataTabTripAdviser = new ArrayList<Object>();


    /**
     * Removing before posting leaves at most one pending run. Posting defers the selection until
     * the list has laid out the rows just swapped in.
     */
    public void adjustSelectPosition() {
        try {
            listView.removeCallbacks(adjustSelectPositionRunnable);
            listView.post(adjustSelectPositionRunnable);
        } catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
    }

    private Runnable adjustSelectPositionRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // 상세내용 펼쳐보기 선택한 경우 0번뷰가 tabConvertView 가 되기에 스크롤이안됌
                if (adapter.getPrdTabConvertViewIndex() == 0) {
                    // Row 5 is a fixed fallback used when the tab row index reads 0.
                    listView.setSelection(5);
                } else {
                    // Then the top bar is pushed up by dp52 and the floating tab bar is pinned to
                    // the top edge, so the selected tab stays in view.
                    listView.setSelection(adapter.getPrdTabConvertViewIndex());
                }

                // 강제 조정
                Intro.instance.setGnbY(-Mobile11stApplication.dp52);
                ((FrameLayout.LayoutParams) topFloating.getLayoutParams()).topMargin = 0;
            } catch (Exception e) {
                Trace.e(ProductFragment.class.getSimpleName(), e);
            }
        }
    };

    /**
     * Marks the tab in both the in-list tab bar, when the adapter has created it, and the floating
     * copy. Both bars therefore always show the same selection.
     */
    public void updateSelectedTabIndex(int idx) {
        this.selectedTabIndex = idx;
        if (adapter.getPrdTabConvertView() != null) {
            ProductCellTab.setSelectedIndex(idx, adapter.getPrdTabConvertView());
        }
        ProductCellTab.setSelectedIndex(idx, topFloatingConvertView);
    }

    public void updateTourCalendarCheckInOut(String checkIn, String checkOut) {
        try {
            View view = adapter.getTourConvertView();
            // Passes the calendar range only when the tour cell is a TourStepView; otherwise it
            // logs an error.
            if (view instanceof TourStepView) {
                TourStepView tourStepView = (TourStepView) view;
                tourStepView.updateCalendarCheckInOut(checkIn, checkOut);
            } else {
                Trace.e(ProductFragment.class.getSimpleName(), "It's not view instanceof TourStepView");
            }
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    /**
     * Same deferred pattern as adjustSelectPosition, but it scrolls to the tour cell.
     */
    public void adjustTourConvertViewPosition() {
        listView.removeCallbacks(adjustTourConvertViewPositionRunnable);
        listView.post(adjustTourConvertViewPositionRunnable);
    }

    private Runnable adjustTourConvertViewPositionRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                listView.setSelection(adapter.getTourConvertViewIndex());

                // 강제 조정
                Intro.instance.setGnbY(-Mobile11stApplication.dp52);
                ((FrameLayout.LayoutParams) topFloating.getLayoutParams()).topMargin = 0;
            } catch (Exception e) {
                Trace.e(ProductFragment.class.getSimpleName(), e);
            }
        }
    };

    public void updateProductDetail() {
        // 상세탭이 선택된 상태1.
        if (!listTypeTabProductDetail.isEmpty()) {
            // Does nothing until constructResJson has filled the detail cache from the adapter's
            // tab lists.
            adapter.removeTabData();

            List<Integer> nowListType = adapter.getListType();
            List<Object> nowListData = adapter.getListData();

            nowListType.addAll(listTypeTabProductDetail);
            nowListData.addAll(listDataTabProductDetail);

            updateSelectedTabIndex(0);
            adapter.notifyDataSetChanged();
        }
    }

    /***************   Product Detail Tab View End   ****************/

    @Override
    public void requestMore() {
        // Called from onScroll near the end of the list. It is skipped while the indicator shows,
        // so a page is not requested twice, and it only requests when the active tab's more-flag
        // is set.
        if (!showingIndicator) {
            if (selectedTabIndex == 1) {
                if (selectedReviewTabIndex == 0 && isReviewMore) {
                    requestMoreReview();
                } else if (selectedReviewTabIndex == 1 && isReviewAfterMore) {
                    requestMoreReviewAfter();
                }
            } else if (selectedTabIndex == 2 && isQnaMore) {
                requestMoreQna();
            }
        }
    }

    /**
     * Scroll-paging entry with no row to update, hence the null holder.
     */
    public void requestMoreReviewAfter() {
        requestMoreReviewAfter(null);
    }

    /**
     * Fetches the next after-post page and appends type 12 rows to both the tab cache and the
     * adapter. The adapter rows go last because the tab section is the list's tail.
     */
    public void requestMoreReviewAfter(final CellCreator.CellHolder holder) {
        showIndicator();
        StringRequestWithCookie request = new StringRequestWithCookie(getActivity(),
                curUrlReviewAfterMore,
                "UTF-8",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideIndicator();

                            JSONObject resJson = new JSONObject(response);
                            JSONArray reviewAfterList = resJson.optJSONObject("post").optJSONArray("list");
                            // The next URL and flag come from the response. An empty or missing
                            // list clears the flag and ends paging.
                            curUrlReviewAfterMore = resJson.optJSONObject("post").optString("nexApiUrl");
                            isReviewAfterMore = "Y".equals(resJson.optJSONObject("post").optString("nextYn"));

                            if (reviewAfterList != null && reviewAfterList.length() != 0) {
                                for (int i = 0; i < reviewAfterList.length(); ++i) {
                                    listTypeTabReviewAfter.add(12);
                                    listDataTabReviewAfter.add(reviewAfterList.optJSONObject(i));
                                    adapter.getListType().add(12);
                                    adapter.getListData().add(reviewAfterList.optJSONObject(i));
                                }
                                // Only a click on a "more" row passes a holder, which switches
                                // that row back from its loading look.
                                if (holder != null) {
                                    ProductCellReviewMore.loadingCompleteStatus(holder.convertView);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                isReviewAfterMore = false;
                            }
                        } catch (Exception e) {
                            Trace.e(ProductFragment.class.getSimpleName(), e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            hideIndicator();
                            if (holder != null) {
                                ProductCellReviewMore.loadingFailStatus(holder.convertView);
                            }
                        } catch (Exception e) {
                            Trace.e(ProductFragment.class.getSimpleName(), e);
                        }
                    }
                });
        VolleyInstance.getInstance().getRequestQueue().add(request);
    }

    public void requestMoreQna() {
        // Mart products show only a contact cell in the Q&A tab, so scroll paging is skipped for
        // them.
        if (!isMart) {
            requestMoreQna(null);
        }
    }

    /**
     * Fetches the next Q&A page into type 5 rows, using the same flow as the after-post pager.
     */
    public void requestMoreQna(final CellCreator.CellHolder holder) {
        showIndicator();
        StringRequestWithCookie request = new StringRequestWithCookie(getActivity(),
                curUrlQnaMore,
                "UTF-8",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideIndicator();

                            JSONObject resJson = new JSONObject(response);
                            JSONArray qnaList = resJson.optJSONObject("qna").optJSONArray("list");
                            curUrlQnaMore = resJson.optJSONObject("qna").optString("nexApiUrl");
                            isQnaMore = "Y".equals(resJson.optJSONObject("qna").optString("nextYn"));

                            if (qnaList != null && qnaList.length() != 0) {
                                for (int i = 0; i < qnaList.length(); ++i) {
                                    listTypeTabQna.add(5);
                                    listDataTabQna.add(qnaList.optJSONObject(i));
                                    adapter.getListType().add(5);
                                    adapter.getListData().add(qnaList.optJSONObject(i));
                                }
                                if (holder != null) {
                                    ProductCellReviewMore.loadingCompleteStatus(holder.convertView);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                isQnaMore = false;
                            }
                        } catch (Exception e) {
                            Trace.e(ProductFragment.class.getSimpleName(), e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            hideIndicator();
                            if (holder != null) {
                                ProductCellReviewMore.loadingFailStatus(holder.convertView);
                            }
                        } catch (Exception e) {
                            Trace.e(ProductFragment.class.getSimpleName(), e);
                        }
                    }
                });
        VolleyInstance.getInstance().getRequestQueue().add(request);
    }

    public void requestMoreReview() {
        requestMoreReview(null);
    }

    /**
     * Review pager: like the others, plus it attaches the stored reportForm to each new review.
     */
    public void requestMoreReview(final CellCreator.CellHolder holder) {
        showIndicator();
        StringRequestWithCookie request = new StringRequestWithCookie(getActivity(),
                curUrlReviewMore,
                "UTF-8",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideIndicator();

                            JSONObject resJson = new JSONObject(response);
                            JSONArray reviewList = resJson.optJSONObject("review").optJSONArray("list");
                            curUrlReviewMore = resJson.optJSONObject("review").optString("nexApiUrl");
                            isReviewMore = "Y".equals(resJson.optJSONObject("review").optString("nextYn"));

                            if (reviewList != null && reviewList.length() != 0) {
                                for (int i = 0; i < reviewList.length(); ++i) {
                                    if (mReviewReport != null) {
                                        reviewList.optJSONObject(i).put("reportForm", mReviewReport);
                                    }
                                    listTypeTabReview.add(7);
                                    listDataTabReview.add(reviewList.optJSONObject(i));
                                    adapter.getListType().add(7);
                                    adapter.getListData().add(reviewList.optJSONObject(i));
                                }
                                if (holder != null) {
                                    ProductCellReviewMore.loadingCompleteStatus(holder.convertView);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                isReviewMore = false;
                            }
                        } catch (Exception e) {
                            Trace.e(ProductFragment.class.getSimpleName(), e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            hideIndicator();
                            if (holder != null) {
                                ProductCellReviewMore.loadingFailStatus(holder.convertView);
                            }
                        } catch (Exception e) {
                            Trace.e(ProductFragment.class.getSimpleName(), e);
                        }
                    }
                });
        VolleyInstance.getInstance().getRequestQueue().add(request);
    }

    public void updateReview() {
        // Three paths: show the cached review rows, fetch the summary when a URL exists, or show
        // the possibly empty cache when there is none.
        if (!listTypeTabReview.isEmpty()) {
            adapter.removeTabData();

            adapter.getListType().addAll(listTypeTabReview);
            adapter.getListData().addAll(listDataTabReview);

            updateSelectedTabIndex(1);
            selectedReviewTabIndex = 0;
            adapter.notifyDataSetChanged();

            // The scroll is posted only while the floating tab bar shows, which means the user was
            // past the tab row.
            if (topFloating.getVisibility() == View.VISIBLE) {
                adjustSelectPosition();
            }
        } else if (curUrlReview != null && curUrlReview.length() > 0) {
            showIndicator();

            // 리뷰 요약 최초 호출
            StringRequestWithCookie request = new StringRequestWithCookie(getActivity(),
                    curUrlReview,
                    "UTF-8",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Trace.d(ProductFragment.class.getSimpleName(), "Invoke ReviewApi=" + curUrlReview);

                                // True only when tourInfo.tripAdvisor has display flag "Y" and a
                                // positive count. A non-numeric count throws inside the inner try,
                                // which leaves the flag false.
                                boolean isTripAdviseReview = false;
                                try {
                                    if (adapter.getData().has("tourInfo")) {
                                        JSONObject tripAdvisorData = adapter.getData().optJSONObject("tourInfo").optJSONObject("tripAdvisor");
                                        if (tripAdvisorData != null && "Y".equals(tripAdvisorData.optString("tripAdvisorReviewDisplayYn"))) {
                                            Integer.parseInt(tripAdvisorData.optString("tripAdvisorReviewCount"));
                                            if (Integer.parseInt(tripAdvisorData.optString("tripAdvisorReviewCount")) > 0) {
                                                isTripAdviseReview = true;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Trace.e(ProductFragment.class.getSimpleName(), e);
                                }

                                listTypeTabReviewSummary.clear();
                                listDataTabReviewSummary.clear();

                                mReviewSummary = new JSONObject(response);
                                String reviewAreaApiUrl = mReviewSummary.optString("reviewAreaApiUrl", "");
                                int reviewCount = 0;
                                if (mReviewSummary.has("reviewSummary")) {
                                    reviewCount = mReviewSummary.optJSONObject("reviewSummary").optInt("totalCnt", 0);
                                }

                                // Hides the indicator now when no second request will follow.
                                if (reviewCount == 0 || "".equals(reviewAreaApiUrl)) {
                                    hideIndicator();
                                }

                                // A seller restriction ("N") replaces the whole cache with a
                                // single notice row of type 4.
                                if ("N".equals(adapter.getData().optString("reviewPostDispYN"))) {
                                    // 판매자 요청으로 리뷰 노출 제한
                                    listTypeTabReview.clear();
                                    listDataTabReview.clear();
                                    listTypeTabReview.add(4);
                                    listDataTabReview.add(ProductCellNoData.createDefaultJson("\ud310\ub9e4\uc790\uc758 \uc694\uccad\uc5d0 \uc758\ud574 \uc0c1\ud488\ub9ac\ubdf0/\uad6c\ub9e4\ud6c4\uae30 \ub178\ucd9c\uc744 \uc81c\ud55c\ud569\ub2c8\ub2e4.", true));
                                } else {
                                    // Without reviews or an area URL, paging is stopped and the
                                    // cache is cleared so only the rows below are added.
                                    if (reviewCount == 0 || "".equals(reviewAreaApiUrl)) {
                                        isReviewMore = false;
                                        listTypeTabReview.clear();
                                        listDataTabReview.clear();
                                    }

                                    if (isTripAdviseReview) {
                                        // Sub-tab bar 9 with data 0 and closing row 35 with false.
                                        // The 0 matches selectedReviewTabIndex for product
                                        // reviews, just as updateTripAdviser passes 2.
                                        listTypeTabReview.add(9);
                                        listDataTabReview.add(0);
                                        listTypeTabReview.add(35);
                                        listDataTabReview.add(false);
                                    }

                                    if (reviewCount != 0 && !"".equals(reviewAreaApiUrl)) {
                                        // The summary cell (52) is added unless the summary's
                                        // dispType is "none".
                                        if (mReviewSummary.has("reviewSummary")
                                                && !"none".equals(mReviewSummary.optJSONObject("reviewSummary").optString("dispType"))) {
                                            listTypeTabReview.add(52);
                                            listDataTabReview.add(mReviewSummary.optJSONObject("reviewSummary"));
                                        }

                                        if (mReviewSummary.has("photoReview") || dataPhotoReview != null) {
                                            JSONArray photoArr;
                                            if (mReviewSummary.has("photoReview")) {
                                                photoArr = mReviewSummary.optJSONObject("photoReview").optJSONArray("list");
                                                dataPhotoReview = mReviewSummary.optJSONObject("photoReview");
                                            } else {
                                                photoArr = dataPhotoReview.optJSONArray("list");
                                            }

                                            // The photo strip (54) is added only when the list is
                                            // non-empty. SCROLL is written into the shared object,
                                            // which is the same object when it is reused later.
                                            if (photoArr != null && photoArr.length() > 0) {
                                                dataPhotoReview.put("viewType", "SCROLL");
                                                listTypeTabReview.add(54);
                                                listDataTabReview.add(dataPhotoReview);
                                            }
                                        }
                                    } else {
                                        listTypeTabReview.add(4);
                                        listDataTabReview.add(ProductCellNoData.createDefaultJson("\uc791\uc131\ub41c \uc0c1\ud488 \ub9ac\ubdf0\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.", true));
                                    }
                                }

                                adapter.removeTabData();

                                adapter.getListType().addAll(listTypeTabReview);
                                adapter.getListData().addAll(listDataTabReview);

                                // Saves the rows built so far so that filter reloads can restore
                                // them.
                                listTypeTabReviewSummary.addAll(listTypeTabReview);
                                listDataTabReviewSummary.addAll(listDataTabReview);

                                updateSelectedTabIndex(1);
                                selectedReviewTabIndex = 0;

                                // The second request loads the reviews themselves. It needs
                                // reviewPostDispYN to be exactly "Y", so a missing flag also skips
                                // it and just scrolls.
                                if ("Y".equals(adapter.getData().optString("reviewPostDispYN"))
                                        && reviewCount != 0 && !"".equals(reviewAreaApiUrl)) {
                                    getFilterAndReview(false, reviewAreaApiUrl);
                                } else {
                                    hideIndicator();
                                    adjustSelectPosition();
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Trace.e(ProductFragment.class.getSimpleName(), e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideIndicator();
                        }
                    });
            VolleyInstance.getInstance().getRequestQueue().add(request);
        } else {
            // No review URL: the cached rows are shown anyway, which may leave the tab empty.
            Trace.e(ProductFragment.class.getSimpleName(), "Not found ProductDetail review api url");

            adapter.removeTabData();

            adapter.getListType().addAll(listTypeTabReview);
            adapter.getListData().addAll(listDataTabReview);

            updateSelectedTabIndex(1);
            selectedReviewTabIndex = 0;
            adjustSelectPosition();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * addSummary true means the caller emptied the review cache, so the saved summary rows are put
     * back first and the tab section is rebuilt. false means updateReview already placed the
     * summary rows and results are appended after them.
     */
    public void getFilterAndReview(final boolean addSummary, String reqUrl) {
        try {
            showIndicator();
            StringRequestWithCookie request = new StringRequestWithCookie(getActivity(),
                    reqUrl,
                    "UTF-8",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                hideIndicator();

                                if (addSummary) {
                                    adapter.removeTabData();
                                    adapter.getListType().addAll(listTypeTabReviewSummary);
                                    adapter.getListData().addAll(listDataTabReviewSummary);
                                    listTypeTabReview.addAll(listTypeTabReviewSummary);
                                    listDataTabReview.addAll(listDataTabReviewSummary);
                                }

                                JSONObject resJson = new JSONObject(response);
                                JSONArray reviewList = null;
                                // Resets paging: the flag stays false unless this response's
                                // nextYn is "Y" further down.
                                if (resJson.has("review")) {
                                    curUrlReviewMore = resJson.optJSONObject("review").optString("nexApiUrl");
                                    isReviewMore = false;
                                    mReviewReport = resJson.optJSONObject("reportForm");
                                    reviewList = resJson.optJSONObject("review").optJSONArray("list");
                                }

                                // Appended rows follow a fixed order: top area (74), reviews (7),
                                // an empty-state row (75 when a filter produced nothing, otherwise
                                // 4), then the "more" row (44).
                                if (resJson.has("reviewTopArea")) {
                                    try {
                                        adapter.getListType().add(74);
                                        adapter.getListData().add(resJson);
                                        listTypeTabReview.add(74);
                                        listDataTabReview.add(resJson);
                                    } catch (Exception e) {
                                        Trace.e(ProductFragment.class.getSimpleName(), e);
                                    }
                                }

                                for (int i = 0; i < reviewList.length(); ++i) {
                                    if (mReviewReport != null) {
                                        reviewList.optJSONObject(i).put("reportForm", mReviewReport);
                                    }
                                    adapter.getListType().add(7);
                                    adapter.getListData().add(reviewList.optJSONObject(i));
                                    listTypeTabReview.add(7);
                                    listDataTabReview.add(reviewList.optJSONObject(i));
                                }

                                if (reviewList.length() == 0) {
                                    if (resJson.has("optionFilter")
                                            && "Y".equals(resJson.getJSONObject("optionFilter").optString("filteredYn"))) {
                                        adapter.getListType().add(75);
                                        adapter.getListData().add(resJson);
                                        listTypeTabReview.add(75);
                                        listDataTabReview.add(resJson);
                                    } else {
                                        adapter.getListType().add(4);
                                        adapter.getListData().add(ProductCellNoData.createDefaultJson("\uc791\uc131\ub41c \uc0c1\ud488 \ub9ac\ubdf0\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.", true));
                                        listTypeTabReview.add(4);
                                        listDataTabReview.add(ProductCellNoData.createDefaultJson("\uc791\uc131\ub41c \uc0c1\ud488 \ub9ac\ubdf0\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.", true));
                                    }
                                }

                                if (resJson.has("review") && "Y".equals(resJson.optJSONObject("review").optString("nextYn"))) {
                                    isReviewMore = true;
                                    adapter.getListType().add(44);
                                    adapter.getListData().add(ProductCellReviewMore.createDefaultJson("\ub9ac\ubdf0 \ub354\ubcf4\uae30"));
                                    listTypeTabReview.add(44);
                                    listDataTabReview.add(ProductCellReviewMore.createDefaultJson("\ub9ac\ubdf0 \ub354\ubcf4\uae30"));
                                }

                                // Only the first load scrolls to the tab, so changing a filter
                                // keeps the user's position.
                                if (!addSummary) {
                                    adjustSelectPosition();
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Trace.e(ProductFragment.class.getSimpleName(), e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideIndicator();
                        }
                    });
            VolleyInstance.getInstance().getRequestQueue().add(request);
        } catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
    }

    /***************   Q&A Tab View Start   ****************/
    List<Integer> listTypeTabQna = new ArrayList<Integer>();
    List<Object> listDataTabQna = new ArrayList<Object>();
    String curUrlQna = null;
    String curUrlQnaMore = null;
    boolean isQnaMore = false;

    /**
     * Set from martInfo.isMart in constructResJson and reset by resetData.
     */
    boolean isMart = false;

    public void updateQnA() {
        // Mart products never call the Q&A API. Their tab is one type 45 contact cell holding the
        // whole product data, built on first use.
        if (isMart) {
            if (!listTypeTabQna.isEmpty()) {
                adapter.removeTabData();

                List<Integer> nowListType = adapter.getListType();
                List<Object> nowListData = adapter.getListData();

                nowListType.addAll(listTypeTabQna);
                nowListData.addAll(listDataTabQna);

                updateSelectedTabIndex(2);
                adapter.notifyDataSetChanged();
            } else {

                listTypeTabQna.add(45);
                listDataTabQna.add(adapter.getData());

                adapter.removeTabData();

                List<Integer> nowListType = adapter.getListType();
                List<Object> nowListData = adapter.getListData();

                nowListType.addAll(listTypeTabQna);
                nowListData.addAll(listDataTabQna);

                updateSelectedTabIndex(2);
                adapter.notifyDataSetChanged();
            }

            // Scrolls only when the floating tab bar shows, as in the cached non-mart path.
            if (topFloating.getVisibility() == View.VISIBLE) {
                adjustSelectPosition();
            }

        } else {
            if (!listTypeTabQna.isEmpty()) {
                adapter.removeTabData();

                List<Integer> nowListType = adapter.getListType();
                List<Object> nowListData = adapter.getListData();

                nowListType.addAll(listTypeTabQna);
                nowListData.addAll(listDataTabQna);

                updateSelectedTabIndex(2);
                adapter.notifyDataSetChanged();

                if (topFloating.getVisibility() == View.VISIBLE) {
                    adjustSelectPosition();
                }
            } else {
                showIndicator();

                // Q&A 최초 호출
                StringRequestWithCookie request = new StringRequestWithCookie(getActivity(),
                        curUrlQna,
                        "UTF-8",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    hideIndicator();

                                    JSONObject resJson = new JSONObject(response);
                                    Trace.d(ProductFragment.class.getSimpleName(), "Invoke QnaApi=" + curUrlQna);

                                    // isQnaMore stays false unless nextYn is "Y" below.
                                    curUrlQnaMore = resJson.optJSONObject("qna").optString("nexApiUrl");
                                    isQnaMore = false;

                                    // The header row (6) carries the product data, and case 6 of
                                    // the click listener reads the write link from it.
                                    listTypeTabQna.add(6);
                                    listDataTabQna.add(adapter.getData());

                                    if (resJson.has("qnaFilter")) {
                                        listTypeTabQna.add(58);
                                        listDataTabQna.add(resJson.optJSONObject("qnaFilter"));
                                    }

                                    JSONArray qnaList = resJson.optJSONObject("qna").optJSONArray("list");


                                    // A missing or empty list gets the placeholder row (4) instead
                                    // of Q&A rows.
                                    if (qnaList == null || qnaList.length() == 0) {
                                        listTypeTabQna.add(4);
                                        listDataTabQna.add(ProductCellNoData.createDefaultJson("\uc774 \uc0c1\ud488\uc5d0 \uad81\uae08\ud55c \uc810\uc774 \uc788\uc73c\uc138\uc694?\n\uc140\ub7ec\uac00 \uce5c\uc808\ud788 \ub2f5\ubcc0\ud574\ub4dc\ub9bd\ub2c8\ub2e4.", true));
                                    } else {

                                        for (int i = 0; i < qnaList.length(); ++i) {
                                            listTypeTabQna.add(5);
                                            listDataTabQna.add(qnaList.optJSONObject(i));
                                        }
                                    }

                                    if ("Y".equals(resJson.optJSONObject("qna").optString("nextYn"))) {
                                        isQnaMore = true;

                                        listTypeTabQna.add(44);
                                        listDataTabQna.add(ProductCellReviewMore.createDefaultJson("Q&A 더보기"));
                                    }

                                    adapter.removeTabData();

                                    List<Integer> nowListType = adapter.getListType();
                                    List<Object> nowListData = adapter.getListData();

                                    nowListType.addAll(listTypeTabQna);
                                    nowListData.addAll(listDataTabQna);

                                    updateSelectedTabIndex(2);
                                    adapter.notifyDataSetChanged();

                                    adjustSelectPosition();
                                } catch (Exception e) {
                                    Trace.e(ProductFragment.class.getSimpleName(), e);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideIndicator();
                            }
                        });
                VolleyInstance.getInstance().getRequestQueue().add(request);
            }
        }
    }
    /***************   Q&A Tab View End   ****************/

    /***************   Tour Adviser Tab View Start   ****************/
    public void updateTripAdviser() {

        // Built once per product: sub-tab bar (9, index 2), a web view (49) with the more-reviews
        // URL, and closing row 35 with true.
        if (listTypeTabTripAdviser.isEmpty()) {

            listTypeTabTripAdviser.add(9);
            listDataTabTripAdviser.add(2);

            listTypeTabTripAdviser.add(49);
            String tripUrl = adapter.getData().optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorMoreReviewUrl");
            listDataTabTripAdviser.add(ProductCellWebView.createDefaultJson(tripUrl));

            listTypeTabTripAdviser.add(35);
            listDataTabTripAdviser.add(true);
        }

        adapter.removeTabData();

        List<Integer> nowListType = adapter.getListType();
        List<Object> nowListData = adapter.getListData();

        nowListType.addAll(listTypeTabTripAdviser);
        nowListData.addAll(listDataTabTripAdviser);

        updateSelectedTabIndex(1);
        // Makes review sub-tab 2 current inside review tab 1.
        selectedReviewTabIndex = 2;

        adapter.notifyDataSetChanged();
    }
    /***************   Tour Adviser Tab View End   ****************/

    /***************   Product Recall Tab View Start   ****************/

    List<Integer> listTypeTabRecall = new ArrayList<Integer>();
    List<Object> listDataTabRecall = new ArrayList<Object>();

    // 상품이력 WebView 로딩 (상품 정보 고시가)
    public void updateRecall() {
        // Built once per product, with the URL chosen by prdTypCd. "29" uses a schedule web view
        // (70) from tourInfo.prdScheduleDefaultUrl, "30" the seller info URL, and any other type
        // buyInfoLinkUrl.
        if (listTypeTabRecall.isEmpty()) {
            if ("29".equals(adapter.getData().optString("prdTypCd"))) {
                listTypeTabRecall.add(70);
                listDataTabRecall.add(ProductCellSnapshotScheduleWebView.createDefaultJson(adapter.getData().optJSONObject("tourInfo").optString("prdScheduleDefaultUrl")));
            } else if ("30".equals(adapter.getData().optString("prdTypCd"))) {
                listTypeTabRecall.add(11);
                listDataTabRecall.add(ProductCellWebView.createDefaultJson(adapter.getData().optJSONObject("tourInfo").optString("sellerInfoUrl")));
            } else {

                listTypeTabRecall.add(11);
                listDataTabRecall.add(ProductCellWebView.createDefaultJson(adapter.getData().optString("buyInfoLinkUrl")));
            }

            listTypeTabRecall.add(35);
            listDataTabRecall.add(true);
        }

        adapter.removeTabData();

        List<Integer> nowListType = adapter.getListType();
        List<Object> nowListData = adapter.getListData();

        nowListType.addAll(listTypeTabRecall);
        nowListData.addAll(listDataTabRecall);

        updateSelectedTabIndex(3);
        adapter.notifyDataSetChanged();
    }
    /***************   Product Recall Tab View End   ****************/

    /***************   Product Schedule Tab View Start   ****************/

    List<Integer> listTypeTabSchedule = new ArrayList<Integer>();
    List<Object> listDataTabSchedule = new ArrayList<Object>();

    // 일정탭 버튼으로 들어왓을때 상세 내용
    public void updateSchedule() {
        // Built once per product. "29" reads prdScheduleDefaultUrl from
        // tourInfo.tourTypeOptionInfo, a different path from updateRecall, and every other type
        // uses buyInfoLinkUrl.
        if (listTypeTabSchedule.isEmpty()) {
            if ("29".equals(adapter.getData().optString("prdTypCd"))) {
                listTypeTabSchedule.add(70);
                listDataTabSchedule.add(ProductCellSnapshotScheduleWebView.createDefaultJson(
                        adapter.getData().optJSONObject("tourInfo").optJSONObject("tourTypeOptionInfo").optString("prdScheduleDefaultUrl")));
            } else {
                listTypeTabSchedule.add(11);
                listDataTabSchedule.add(ProductCellWebView.createDefaultJson(adapter.getData().optString("buyInfoLinkUrl")));
            }

            listTypeTabSchedule.add(35);
            listDataTabSchedule.add(true);
        }

        adapter.removeTabData();

        List<Integer> nowListType = adapter.getListType();
        List<Object> nowListData = adapter.getListData();

        nowListType.addAll(listTypeTabSchedule);
        nowListData.addAll(listDataTabSchedule);

        updateSelectedTabIndex(4);
        adapter.notifyDataSetChanged();
    }
    /***************   Product Schedule Tab View End   ****************/

    /***************   Optionview define start ***************/
    JSONObject optionData = null;
    /**
     * The drawer is looked up in the activity, not in this fragment's layout, so it outlives a
     * recreated view. optionData holds its option state from onPause so onCreateView can restore
     * it.
     */
    ProductOptionDrawer option = null;
    /***************   Optionview define end ***************/

    /***************   Floating ImageView define start ***************/
    FrameLayout topFloating = null;
    /**
     * A second tab-bar cell rendered inside topFloating. It shows while the list's own tab row is
     * scrolled out of view.
     */
    View topFloatingConvertView = null;
    /***************   Floating ImageView define end ***************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // startUrl and status.curUrl are set only when still null, so a recreated fragment
            // keeps the product it was already showing.
            if (startUrl == null) {
                startUrl = getArguments().getString("ARG_STRING");
            }

            if (status.curUrl == null) {
                status.curUrl = startUrl;
                prdNo = Uri.parse(startUrl).getQueryParameter("prdNo");
            }

            if (adapter == null) {
                // Uses the application context so the adapter does not hold the activity.
                adapter = new ProductAdapter(getActivity().getApplicationContext(), onCellClickListener);
            }
        } catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
    }


    private void launchToc11() {

        try {
            // When logged out, login starts with request code 54 and the chat room details are
            // stored first so they can be used after login. When logged in, the chat opens at
            // once.
            if (!Auth.getInstance().isLogin()) {
                String nativeIntentURL = PreloadData.getInstance().getUrl("login");
                Intent loginIntent = new Intent(Intro.instance, AppLoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.putExtra("URL", nativeIntentURL);

                Intro.instance.startActivityForResult(loginIntent, 54);

                if (adapter.getData() != null) {
                    String sellerMemNo = selMemNo;
                    // The tocOneId from the data takes priority over the mini-mall seller number.
                    if (adapter.getData().has("tocOneId")) {
                        sellerMemNo = adapter.getData().optString("tocOneId");    // 판매자고유번호
                    }

                    String prdNm = adapter.getData().optString("prdNm");   // 상품명
                    String headerImgUrl = "";
                    if (adapter.getData().has("prdImg")) {
                        headerImgUrl = adapter.getData().optJSONObject("prdImg").optString("headerImgUrl");    // 상품썸네일
                    }
                    String selPrc = "";
                    if (adapter.getData().has("prdPrice")) {
                        selPrc = adapter.getData().optJSONObject("prdPrice").optString("selPrc");  // 상품가격
                    }

                    Toc11Manager.getInstance().setCurrentRoomInfo(sellerMemNo, prdNo, prdNm, headerImgUrl, selPrc);

                }
            } else {
                Toc11Manager.onClick11TocProductDetail(getActivity(), adapter.getData());
            }
        } catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
    }

    LinearLayout optionFloationgLayout;
    ImageView top;
    ImageView pcDetailButton;
    ImageView tocButton;

    /**
     * Must run before setFloatingData and the scroll listener, both of which use the button fields
     * bound here.
     */
    private void setFloatingOption(View detailView) {
        optionFloationgLayout = (LinearLayout) detailView.findViewById(R.id.top_option);

        top = (ImageView) detailView.findViewById(R.id.top);
        pcDetailButton = (ImageView) detailView.findViewById(R.id.top_webview);
        tocButton = (ImageView) detailView.findViewById(R.id.top_toc);

        tocButton.setOnClickListener(onFloatingClick);
        top.setOnClickListener(onFloatingClick);
        pcDetailButton.setOnClickListener(onFloatingClick);
    }

    private void setFloatingData(JSONObject data) {
        // The chat button shows only when the data has tocAgreeYn set to "Y" and the global chat
        // switch is on; every other case hides it.
        if (data.has("tocAgreeYn")) {
            if (!PreloadData.getInstance().is11TocSwitchOn()) {
                tocButton.setVisibility(View.GONE);
            } else if ("Y".equals(data.optString("tocAgreeYn"))) {
                tocButton.setVisibility(View.VISIBLE);
            } else {
                tocButton.setVisibility(View.GONE);
            }
        } else {
            tocButton.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_fragment, null);
        try {
            setRoot((ViewGroup) view);

            listView = (ProductZoomListView) view.findViewById(R.id.product_list);

            // Zoom stays off until product data decides it, and the zoom height starts as a square
            // of the screen width.
            listView.setZoomEnabled(false);
            listView.setZoomHeight(FlexScreen.getInstance().getScreenWidth(), FlexScreen.getInstance().getScreenWidth());

            topFloating = (FrameLayout) view.findViewById(R.id.top_layer);

            option = (ProductOptionDrawer) Intro.instance.findViewById(R.id.optionview);

            option.setOnOpenDrawerListener(new ProductOptionDrawer.OpenDrawerListener() {

                @Override
                public void onScrollStarted() {

                }

                @Override
                public void onDrawerOpened() {

                }

                // Closing the drawer leaves gift and period modes and rebuilds the buy bar for
                // normal buying.
                @Override
                public void onDrawerClosed() {
                    try {
                        option.setGiftMode(false);
                        option.setPeriodMode(false);
                        constructProductDetail(adapter.getData());
                    } catch (Exception e) {
                        Trace.e(ProductFragment.class.getSimpleName(), e);
                    }
                }

                @Override
                public void onGiftMove() {
                    // 선물하기 클릭로그
                    if (rakePosition != null) {
                        RakeTracker.sendGiftClickShuttle(rakeDispId, rakeTrackId, prdNo, rakePosition, adapter.getData().optString("lDispCtgrNo"), adapter.getData().optString("mDispCtgrNo"), adapter.getData().optString("sDispCtgrNo"));
                    }
                }

                @Override
                public void onBuyMove() {
                    // 구매하기 클릭로그
                    if (rakePosition != null) {
                        RakeTracker.sendPurchaseClickShuttle(rakeDispId, rakeTrackId, prdNo, rakePosition, adapter.getData().optString("lDispCtgrNo"), adapter.getData().optString("mDispCtgrNo"), adapter.getData().optString("sDispCtgrNo"));
                    }
                }

                @Override
                public void onCartComplete() {
                    // 장바구니 담기 클릭로그
                    if (rakePosition != null) {
                        RakeTracker.sendCartShuttle(rakeDispId, rakeTrackId, prdNo, rakePosition, adapter.getData().optString("lDispCtgrNo"), adapter.getData().optString("mDispCtgrNo"), adapter.getData().optString("sDispCtgrNo"));
                    }
                }
            });

            if (first) {
                first = false;

                // The footer spec is one object with group pdpFooter. It can be filled after being
                // added because the array keeps a reference to the object.
                JSONArray footer = new JSONArray();
                JSONObject commonFooter = new JSONObject();

                footer.put(commonFooter);
                commonFooter.put("groupName", "pdpFooter");

                removeAllFooterView(listView);
                setFloatingOption(view);

                nativeFooter = constructFooter(listView, footer, onCellClickListener);
                View btnLogin = null;

                if (nativeFooter != null) {
                    btnLogin = nativeFooter.findViewById(R.id.btn_login);
                }

                if (btnLogin != null) {
                    btnLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                GAOnClickListener.onClick(v);
                                // The footer button logs out when logged in and otherwise opens
                                // login with request code 79.
                                if (Auth.getInstance().isLogin()) {
                                    setFooterLogout();
                                } else {
                                    String nativeIntentURL = PreloadData.getInstance().getUrl("login");

                                    Intent loginIntent = new Intent(Intro.instance, AppLoginActivity.class);
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    loginIntent.putExtra("URL", nativeIntentURL);

                                    Intro.instance.startActivityForResult(loginIntent, 79);
                                }
                            } catch (Exception e) {
                                Trace.e(e);
                            }
                        }
                    });
                }

                showIndicator();


                // The drawer stays hidden until the product response arrives.
                option.hide();
                requestUpdate(startUrl, 1);

            } else {

                // Recreated view: footer, scroll listener and adapter are reattached, and the
                // drawer gets back its product and the optionData saved in onPause.
                reviveFooter(listView);
                setScrollListener();

                listView.setAdapter(adapter);

                option.setPrdNo(prdNo);
                option.setData(adapter.getData());
                option.initWithData(optionData);

                constructProductDetail(adapter.getData());
                setFloatingOption(view);
                setFloatingData(adapter.getData());
                constructTopFloating();
                option.updateGiftBtn();

                updateSelectedTabIndex(selectedTabIndex);


                try {
                // Zoom is off for prdTypCd 29 and 30, below API 14 and on tablets. Otherwise the
                // zoomed height is the screen height without the status bar minus dp88.
                if ("29".equals(adapter.getData().optString("prdTypCd")) || "30".equals(adapter.getData().optString("prdTypCd")) || !(android.os.Build.VERSION.SDK_INT >= 14)
                        || Mobile11stApplication.isTablet) {
                    listView.setZoomEnabled(false);
                    listView.setZoomHeight(FlexScreen.getInstance().getScreenWidth(), FlexScreen.getInstance().getScreenWidth());
                } else {
                    listView.setZoomEnabled(true);
                    listView.setZoomHeight(FlexScreen.getInstance().getScreenWidth(), FlexScreen.getInstance().getScreenHeightWithoutStatusBar() - Mobile11stApplication.dp88);
                }

                if ("30".equals(adapter.getData().optString("prdTypCd"))) {
                    // Called for its side effect on the tour cell; the returned view is not used.
                    adapter.getTourConvertView();
                }
                }catch(Exception e){
                    Trace.e(e);
                }

            }

            // Set only when the steps above did not throw.
            viewCreated = true;
        } catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
        return view;
    }

    public void constructTopFloating() {
        try {

            // Old content is removed first so that each rebuild leaves exactly one floating tab
            // bar.
            topFloating.removeAllViews();
            topFloatingConvertView = PCellCreator.createListCell(null, getActivity(), 1, adapter.getData(), adapter.getData(), onCellClickListener);
            View divider = topFloatingConvertView.findViewById(R.id.divider_h5);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }

            // Binds the cell with the in-list tab row's index as its position.
            PCellCreator.updateListCell(getActivity(), 1, adapter.getData(), adapter.getData(), topFloatingConvertView, adapter.getPrdTabConvertViewIndex(), onCellClickListener);

            topFloating.addView(topFloatingConvertView);

        } catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
    }

    @Override
    public void updateFooter(View rootView) {
    }

    /**
     * Pops the current view off the stack, then opens the auth page with the current product as
     * the redirect target.
     */
    public void auth19() throws Exception {
        HBComponentManager.getInstance().backOfViewStack();

        HBComponentManager.getInstance().loadUri("https://m.11st.co.kr/MW/Auth/commonAuth.tmall?goPage=" + getThisRedirectAddress());
    }

    /**
     * page is not used. The method updates URL state and tracking values, resets the web view and
     * top bar mode, then loads the product from the full cache, the lite cache or the network.
     */
    @Override
    public void requestUpdate(String surl, int page) {
        try {
            status.curUrl = surl;
            Uri uri = Uri.parse(surl);
            prdNo = uri.getQueryParameter("prdNo");
            option.setPrdNo(prdNo);
            try {
                if (uri.getQueryParameter("dispSpceRank") == null) {
                    rakePosition = null;
                    rakeDispId = null;
                    rakeTrackId = null;
                } else {
                    // A non-numeric rank makes Long.valueOf throw, and the catch below clears all
                    // three rake values.
                    rakePosition = Long.valueOf(uri.getQueryParameter("dispSpceRank"));
                    rakeDispId = uri.getQueryParameter("dispSpceId");
                    rakeTrackId = uri.getQueryParameter("rakeTrTypeCd");
                }
            } catch (Exception e) {
                Trace.e(e);
                rakePosition = null;
                rakeDispId = null;
                rakeTrackId = null;
            }

            // reset cahced webView
            removeCachedWebView();

            String mallType = uri.getQueryParameter("mallType");
            String mallTitle = uri.getQueryParameter("mallTitle");
            String categoryNo = uri.getQueryParameter("mallCtgrNo");
            if (mallType != null) {
                HBComponentManager.getInstance().setGnbTopMode(mallType, mallTitle, categoryNo);
            } else {
                // Without mallType the top bar goes to mode "1" with no title or category.
                HBComponentManager.getInstance().setGnbTopMode("1", null, null);
            }

            // A full cached JSON wins over a lite one. When prdNo is only marked as waiting,
            // nothing is requested here and the indicator stays as it is.
            if (jsonCacheMap.get(prdNo) != null) {
                constructResJson(jsonCacheMap.get(prdNo), false);
            } else if (jsonLiteCacheMap.get(prdNo) != null) {
                constructResJson(jsonLiteCacheMap.get(prdNo), true);
            } else if (jsonWaitMap.get(prdNo) == null && jsonCacheMap.get(prdNo) == null) {
                GATracker.performanceTimeCheck();
                StringRequestWithCookie request = new StringRequestWithCookie(
                        getActivity(),
                        surl,
                        "UTF-8",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    Trace.i("V-Request", "got resposnse");
                                    JSONObject resJson = new JSONObject(response);
                                    constructResJson(resJson, false);
                                } catch (JSONException e) {
                                    // A body that is not JSON is treated as a network failure.
                                    setNoNetworkViewVisible(true);
                                    Trace.e(ProductFragment.class.getSimpleName(), e);
                                }
                                hideIndicator();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideIndicator();
                                setNoNetworkViewVisible(true);
                            }
                        });
                VolleyInstance.getInstance().getRequestQueue().add(request);
            }
        } catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
    }

    public void constructResJson(JSONObject resJson, boolean isLiteVersion) {

        try {
            // Each cache entry is used once: a lite build clears the lite map, and a full build
            // clears the wait and full maps.
            if (isLiteVersion) {
                jsonLiteCacheMap.clear();
            } else {
                jsonWaitMap.clear();
                jsonCacheMap.clear();
            }

            if ("Y".equals(resJson.optString("networkErrorYn"))) {
                setNoNetworkViewVisible(true);
            } else {

                // All tab caches, paging flags and the drawer are reset before the status code is
                // checked, including for error responses.
                resetData();
                int statusCode = resJson.optJSONObject("status").optInt("code");
                // The status code is checked in order: 202 asks before opening webLinkUrl, any
                // webLinkUrl key redirects directly, 804 runs auth19, 805 needs login, other
                // non-200 codes show the message and roll back, and 200 builds the page.
                if (statusCode == 202) {
                    final String redirectUrl = resJson.optString("webLinkUrl");
                    AlertUtil alert;
                    alert = new AlertUtil(getActivity(), resJson.getJSONObject("status").optString("d_message"));
                    alert.setPositiveButton("확인", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            try {
                                HBComponentManager.getInstance().backOfViewStack();
                                HBComponentManager.getInstance().loadUrl(Intro.instance, redirectUrl, null);
                            } catch (Exception e) {
                                Trace.e(e);
                            }
                        }
                    });

                    alert.setNegativeButton("취소", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            try {
                                HBComponentManager.getInstance().backOfViewStack();
                            } catch (Exception e) {
                                Trace.e(e);
                            }
                        }
                    });
                    alert.show(Intro.instance);
                } else if (resJson.has("webLinkUrl")) {
                    final String redirectUrl = resJson.optString("webLinkUrl");
                    HBComponentManager.getInstance().rollbackLastNativeView();
                    HBComponentManager.getInstance().loadUrl(Intro.instance, redirectUrl, null);
                } else if (statusCode == 804) {
                    auth19();
                } else if (statusCode == 805) {
                    final String nextUrl = status.curUrl;

                    HBComponentManager.getInstance().backOfViewStack();
                    String nativeIntentURL = PreloadData.getInstance().getUrl("login");
                    Intent loginIntent = new Intent(Intro.instance, AppLoginActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent.putExtra("URL", nativeIntentURL);

                    Intro.instance.setNextUrl("app://goproduct/" + URLEncoder.encode(nextUrl, "utf-8"));
                    Intro.instance.startActivityForResult(loginIntent, 79);

                } else if (statusCode != 200) {

                    // alert show  mesg
                    AlertUtil alert;
                    alert = new AlertUtil(getActivity(), resJson.getJSONObject("status").optString("d_message"));
                    alert.setPositiveButton("확인", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            try {
                                HBComponentManager.getInstance().rollbackLastNativeView();
                            } catch (Exception e) {
                                Trace.e(ProductFragment.class.getSimpleName(), e);
                            }
                        }
                    });
                    alert.show(Intro.instance);

                } else {
                    JSONObject data = resJson.optJSONObject("appDetail");

                    // When minorSelCnYn is "N", auth19 runs if the user is logged out or the
                    // TMALL_STATIC cookie is not "Y".
                    if (("N".equals(data.optString("minorSelCnYn")) && !Auth.getInstance().isLogin()) ||
                            ("N".equals(data.optString("minorSelCnYn")) && !"Y".equals(Auth.getInstance().getCookieValue("TMALL_STATIC")))) {
                        auth19();
                    } else {

                        setFloatingData(data);
                        listView.setAdapter(adapter);

                        // The previous data is kept so the code further down can tell whether the
                        // product changed.
                        JSONObject preData = adapter.getData();

                        adapter.setData(data, isLiteVersion);

                        option.setData(adapter.getData());

                        // The detail tab cache starts as a copy of the tab rows the adapter built
                        // from the new data.
                        listTypeTabProductDetail.addAll(adapter.getTabTypeList());
                        listDataTabProductDetail.addAll(adapter.getTabDataList());

                        adapter.notifyDataSetChanged();
                        Trace.d(ProductFragment.class.getSimpleName(), "constructResJson isLiteVersion=" + isLiteVersion);

                        // A lite build only shows the basic rows and, except for prdTypCd 20, 26,
                        // 29 and 30, the drawer, then returns. Everything below waits for the full
                        // JSON.
                        if (isLiteVersion) {
                            hideIndicator();
                            if (!"20".equals(data.optString("prdTypCd"))
                                    && !"26".equals(data.optString("prdTypCd"))
                                    && !"29".equals(data.optString("prdTypCd"))
                                    && !"30".equals(data.optString("prdTypCd"))) {
                                option.setData(data);
                                option.setVisibility(View.VISIBLE);
                            }
                            return;
                        }

                        constructTopFloating();

                        listView.setSelection(0);
                        if ("29".equals(data.optString("prdTypCd")) || "30".equals(data.optString("prdTypCd")) || !(android.os.Build.VERSION.SDK_INT >= 14)
                                || Mobile11stApplication.isTablet) {
                            listView.setZoomEnabled(false);
                            listView.setZoomHeight(FlexScreen.getInstance().getScreenWidth(), FlexScreen.getInstance().getScreenWidth());
                        } else {
                            listView.setZoomEnabled(true);
                            listView.setZoomHeight(FlexScreen.getInstance().getScreenWidth(), FlexScreen.getInstance().getScreenHeightWithoutStatusBar() - Mobile11stApplication.dp88);
                        }
                        setScrollListener();

                        setNoNetworkViewVisible(false);
                        if (adapter.getData().has("prdReviewPost")) {
                            curUrlReview = adapter.getData().optJSONObject("prdReviewPost").optString("reviewPostListApiUrl");
                        }

                        if (adapter.getData().has("prdQna")) {
                            curUrlReviewAfter = adapter.getData().optJSONObject("prdPost").optString("postListApiUrl");
                            curUrlQna = adapter.getData().optJSONObject("prdQna").optString("qnaApiUrl");
                        }

                        // The buy bar is rebuilt only when the product number changed, so a reload
                        // of the same product keeps the drawer's mode.
                        if (preData == null ||
                                "".equals(preData.optString("prdNo")) ||
                                !preData.optString("prdNo").equals(data.optString("prdNo"))) {
                            constructProductDetail(adapter.getData());
                        }
                        updateFooter(nativeFooter);
                        isMart = "Y".equals(adapter.getData().optJSONObject("martInfo").optString("isMart"));

                        AccessLogger.getInstance().sendUrlLog(getActivity(), "http://m.11st.co.kr/MW/Product/todayProductAjax.tmall?prdNo=" + prdNo);

                        adTrcCd(data);

                        Uri uri = Uri.parse(status.curUrl);
                        String ctlgStockNo = uri.getQueryParameter("ctlgStockNo");
                        // A ctlgStockNo in the URL preselects that stock in the drawer.
                        if (ctlgStockNo != null) {
                            option.putOption(ctlgStockNo, null);
                        }

                        //착불시 배송비 쿠폰 제거
                        if (data.has("prdDelivery")) {
                            // Payment type "02" writes the IS_CHAKBUL flag into the data for the
                            // option code to read.
                            if ("02".equals(data.optJSONObject("prdDelivery").optString("dlvCstPayTypCd"))) {
                                data.put("IS_CHAKBUL", "Y");
                            }
                        }

                        // Logged-in users get a POST for live values. The listed keys of the
                        // response overwrite the same keys in the adapter's data, and setData runs
                        // again to rebuild the rows.
                        if ("Y".equals(data.optString("htmlGenYn")) && Auth.getInstance().isLogin()) {
                            String genUrl = data.optString("prdLiveDataUrl") + "?";
                            genUrl = URLUtil.addHybridParameters(getActivity(), genUrl);

                            StringRequestWithCookie request = new StringRequestWithCookie(
                                    Request.Method.POST,
                                    Intro.instance,
                                    genUrl,
                                    "UTF-8",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject resJson = new JSONObject(response);
                                                if (resJson.optJSONObject("status").optInt("code") == 200) {
                                                    if (resJson.has("prdLike")) {
                                                        adapter.getData().put("prdLike", resJson.optJSONObject("prdLike"));  // 찜
                                                    }
                                                    if (resJson.has("bnfMyDiscount")) {
                                                        adapter.getData().put("bnfMyDiscount", resJson.optJSONObject("bnfMyDiscount")); // 혜택 및 할인 > 마이 할인
                                                    }
                                                    if (resJson.has("bnfAddDiscount")) {
                                                        adapter.getData().put("bnfAddDiscount", resJson.optJSONObject("bnfAddDiscount"));  // 혜택 및 할인 > 추가 할인
                                                    }
                                                    if (resJson.has("prdBenfitIcon")) {
                                                        adapter.getData().put("prdBenfitIcon", resJson.optJSONArray("prdBenfitIcon"));  // 혜택 및 할인 > 아이콘
                                                    }
                                                    if (resJson.has("prdAddPrice")) {
                                                        adapter.getData().put("prdAddPrice", resJson.optJSONObject("prdAddPrice"));  // 총배송비 및 추가배송비
                                                    }
                                                    if (resJson.has("benefitInfoArea")) {
                                                        adapter.getData().put("benefitInfoArea", resJson.optJSONObject("benefitInfoArea"));
                                                    }

                                                    adapter.setData(adapter.getData(), false);   // 라이브데이터 갱신후 다시 setData 실행
                                                    adapter.notifyDataSetChanged();

                                                }
                                            } catch (Exception e) {
                                                Trace.e(ProductFragment.class.getSimpleName(), e);
                                            }
                                            hideIndicator();
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            hideIndicator();
                                        }
                                    });

                            request.putParam("prdNo", prdNo);
                            // The live-data parameter string is URL-encoded before it is added as
                            // a form parameter.
                            request.putParam("prdData", URLEncoder.encode(data.optString("prdLiveDataParam"), "UTF-8"));

                            VolleyInstance.getInstance().getRequestQueue().add(request);
                        }

                        AccessLogger.getInstance().sendUrlLog(getActivity(), adapter.getData().optJSONArray("shockingDealWiseLogUrl"));

                        if (adapter.getData().has("logUrl")) {
                            AccessLogger.getInstance().sendUrlLog(Intro.instance, adapter.getData().optJSONObject("logUrl").optJSONArray("items"));
                        }

                        if ("30".equals(data.optString("prdTypCd"))) {
                            adapter.getTourConvertView();
                        }
                    }

                    // Runs whether or not auth19 was taken above.
                    if (data.has("miniMall")) {
                        selMemId = data.optJSONObject("miniMall").optString("selMemId");
                        selMemNo = data.optJSONObject("miniMall").optString("selMemNo");
                    }

                    try {
                        Uri uri = Uri.parse(status.curUrl);
                        String tabNm = uri.getQueryParameter("moveTabNm");
                        // Writing IS_PROC_MOVE_TAB into the data applies moveTabNm once per data
                        // object, and only the value "review" opens a tab.
                        if (!data.optBoolean("IS_PROC_MOVE_TAB", false) && StringUtils.isNotEmpty(tabNm)) {
                            data.put("IS_PROC_MOVE_TAB", true);

                            if ("review".equals(tabNm)) {
                                updateReview();
                            }
                        }
                    } catch (Exception e) {
                        Trace.e(e);
                    }

                    try {
                        // Stamp fields are only filled when empty, so values already set are kept.
                        if (GALastStampManager.getInstance().getCurrentStamp().getSellerNo() == null) {
                            GALastStampManager.getInstance().getCurrentStamp().setSellerNo(data.optString("cpnSelMnbdNo"));
                        }
                        if (GALastStampManager.getInstance().getCurrentStamp().getCategory1() == null) {
                            GALastStampManager.getInstance().getCurrentStamp().setCategory1(data.optString("lDispCtgrNo"));
                        }
                        if (GALastStampManager.getInstance().getCurrentStamp().getCategory2() == null) {
                            GALastStampManager.getInstance().getCurrentStamp().setCategory2(data.optString("mDispCtgrNo"));
                        }
                        if (GALastStampManager.getInstance().getCurrentStamp().getCategory3() == null) {
                            GALastStampManager.getInstance().getCurrentStamp().setCategory3(data.optString("sDispCtgrNo"));
                        }

                        // A missing ga object is created, with gaSoption set to APP_Y only for
                        // tagging-style detail images.
                        if (!data.has("ga")) {
                            JSONObject ga = new JSONObject();
                            data.put("ga", ga);
                            if (data.has("prdDescImage")) {
                                if ("Y".equals(data.optString("prdDetailImgViewYn"))) {
                                    if ("tagging".equals(data.optJSONObject("prdDescImage").optString("detailViewType"))) {
                                        ga.put("gaSoption", "APP_Y");
                                    }
                                }
                            }
                        }

                        constructAbTest(data);
                        GALastStampManager.getInstance().getCurrentStamp().setAbTest2(status.abTest2);

                        if (data.has("ga")) {
                            String sd = data.optJSONObject("ga").optString("gaSD", null);
                            String now = data.optJSONObject("ga").optString("gaRetail", null);
                            String prdSort = data.optJSONObject("ga").optString("gaPrdSort", null);
                            String stock = data.optJSONObject("ga").optString("gaStock", null);
                            String soption = data.optJSONObject("ga").optString("gaSoption", null);

                            // Empty strings become null, so the tracker receives null instead of
                            // "".
                            if (StringUtils.isEmpty(sd)) {
                                sd = null;
                            }
                            if (StringUtils.isEmpty(now)) {
                                now = null;
                            }
                            if (StringUtils.isEmpty(prdSort)) {
                                prdSort = null;
                            }
                            if (StringUtils.isEmpty(stock)) {
                                stock = null;
                            }
                            if (StringUtils.isEmpty(soption)) {
                                soption = null;
                            }

                            GALastStampManager.getInstance().getCurrentStamp().setShorkingDeal(sd);
                            GALastStampManager.getInstance().getCurrentStamp().setNowDelivery(now);
                            GALastStampManager.getInstance().getCurrentStamp().setProductType(prdSort);
                            GALastStampManager.getInstance().getCurrentStamp().setRetail(stock);
                            GALastStampManager.getInstance().getCurrentStamp().setSmartOption(soption);

                            GALastStampManager.getInstance().getCurrentStamp().setSmartOption(soption);

                            // 20 Screen View 와 Event view 를 동시에 넣기위해 정리를 먼저함
                            status.log20PageId = "/prd_detail";
                            status.data = data;

                            // The AB argument is null here. The experiment label goes to the stamp
                            // and the event dimension right after.
                            GATracker.sendScreenView(
                                    getStatus().curUrl,
                                    data.optString("cpnSelMnbdNo"),                             // seller no
                                    data.optString("lDispCtgrNo"),                             // cat 1
                                    data.optString("mDispCtgrNo"),                             // cat 2
                                    data.optString("sDispCtgrNo"),                             // cat 3
                                    null,// ab test
                                    sd, // shorking deal
                                    now,// now delivery
                                    prdSort,// product type
                                    stock,// retail
                                    soption,// smart option
                                    true, status.log20PageId, status.data);
                        } else {
                            // 20 Screen View 와 Event view 를 동시에 넣기위해 정리를 먼저함
                            status.log20PageId = "/prd_detail";
                            status.data = data;

                            GATracker.sendScreenView(
                                    getStatus().curUrl,
                                    data.optString("cpnSelMnbdNo"),                             // seller no
                                    data.optString("lDispCtgrNo"),                             // cat 1
                                    data.optString("mDispCtgrNo"),                             // cat 2
                                    data.optString("sDispCtgrNo"),                             // cat 3
                                    null,// ab test
                                    null, // shorking deal
                                    null,// now delivery
                                    null,// product type
                                    null,// retail
                                    null,// smart option
                                    true, status.log20PageId, status.data);
                        }

                        GALastStampManager.getInstance().getCurrentStamp().setAbTest2(status.abTest2);
                        GATracker.setCustomDimentionForCurrentScreenForEvent(GALastStampManager.INDEX_AB_TEST_EVENT, status.abTest2);

                        GATracker.commerceProductView(prdNo,
                                                        data.optString("prdNm"),
                                                        data.optJSONObject("prdPrice").optString("finalDscPrc")
                                                        );


                        // 래이크 상품상세 전송
                        if (rakePosition != null) {
                            RakeTracker.sendProductDetailShuttle(rakeDispId, rakeTrackId, prdNo, rakePosition, data.optString("lDispCtgrNo"), data.optString("mDispCtgrNo"), data.optString("sDispCtgrNo"));
                        }


                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }
                hideIndicator();
                Trace.i("V-Request", "constructResJson finised");

            }
        } catch (Exception e) {
            setNoNetworkViewVisible(true);
            Trace.e(ProductFragment.class.getSimpleName(), e);
            // The product number is the Throwable's message, so the crash report shows which
            // product failed.
            Crashlytics.logException(new Throwable(prdNo, e));
            hideIndicator();
        }
    }

    public void putOption(String stockNo, String ctgNm) {
        option.putOption(stockNo, ctgNm);
    }

    public void constructProductDetail(JSONObject data) {
        // Reserve and rental bars are hidden and the drawer shown first. The first matching mode
        // below then decides: gift, period, private deal, download (20), rental, tour 30, tour 29,
        // or normal buying.
        root.findViewById(R.id.reserve_layout).setVisibility(View.GONE);
        root.findViewById(R.id.rental_btn_layout).setVisibility(View.GONE);
        option.setVisibility(View.VISIBLE);

        if (option.isGiftMode) {
            option.setBtnBuyString("선물하기");

            option.shouldShowSyrupPay("Y".equals(data.optString("syrupPayYn")) ? true : false);
            option.shouldShow1Click(("Y".equals(data.optString("oneClickPrdYn")) ? true : false));
            option.shouldShowCart(false);
        } else if (option.isPeriodMode) {
            option.setBtnBuyString("정기배송 신청");

        } else if ("Y".equals(data.optString("dealPrivatePrdYn"))) {
            try {
                // Writes giftYn "N" into the shared data, so later code sees gifting as off for
                // this product.
                data.put("giftYn", "N");
            } catch (Exception e) {
                Trace.e(e);
            }
            option.setBtnBuyString("쇼킹딜앱 전용상품(쇼킹딜앱 실행)");

            option.shouldShowSyrupPay(false);
            option.shouldShow1Click(false);
            option.shouldShowCart(false);
        } else if ("20".equals(data.optString("prdTypCd"))) {
            // 다운로드상품
            option.setBtnBuyString("다운로드");

            option.shouldShowSyrupPay(("Y".equals(data.optString("syrupPayYn")) ? true : false));
            option.shouldShow1Click(("Y".equals(data.optString("oneClickPrdYn")) ? true : false));

            option.shouldShowCart(!("Y".equals(data.optString("bcktExYn")) ? true : false));
        } else if ("Y".equals(data.optString("rentalPrdYn"))) {
            root.findViewById(R.id.rental_btn_layout).setVisibility(View.VISIBLE);

            option.setVisibility(View.GONE);
        } else if ("30".equals(data.optString("prdTypCd"))) {
            root.findViewById(R.id.reserve_layout).setVisibility(View.GONE);
            option.setVisibility(View.GONE);

            ((TextView) root.findViewById(R.id.reserve_btn_txt)).setText("객실조회/예약하기");
        } else if ("29".equals(data.optString("prdTypCd"))) {
            root.findViewById(R.id.reserve_layout).setVisibility(View.VISIBLE);
            option.setVisibility(View.GONE);

            ((TextView) root.findViewById(R.id.reserve_btn_txt)).setText("예약하기");

            try {
                // The tour step is set once and kept after it reaches the reserve step. A
                // defaultStartDyV2 value leads to the product step, and an empty one to the
                // calendar step.
                if (!"SELECTED_TOUR_INCOMING_STEP_RESERVE".equals(data.optString("SELECTED_TOUR_INCOMING_STEP"))) {
                    if (!"".equals(data.optJSONObject("tourInfo").optJSONObject("tourTypeOptionInfo").optString("defaultStartDyV2", ""))) {
                        // 상품 상세에서 정보가 왓을때
                        data.put("SELECTED_TOUR_INCOMING_STEP", "SELECTED_TOUR_INCOMING_STEP_PRODUCT");
                        ((TextView) root.findViewById(R.id.reserve_btn_txt)).setText("출발시간 선택하기");
                    } else {
                        data.put("SELECTED_TOUR_INCOMING_STEP", "SELECTED_TOUR_INCOMING_STEP_CALENDAR");
                        ((TextView) root.findViewById(R.id.reserve_btn_txt)).setText("출발일 선택하기");
                    }
                }
            } catch(Exception e) {
                Trace.e(ProductFragment.class.getSimpleName(), e);
            }
        } else {
            option.shouldShowSyrupPay(("Y".equals(data.optString("syrupPayYn")) ? true : false));
            option.shouldShow1Click(("Y".equals(data.optString("oneClickPrdYn")) ? true : false));
            // In normal mode the cart button needs bcktExYn other than "Y" and the drawer open.
            option.shouldShowCart(!("Y".equals(data.optString("bcktExYn")) ? true : false) && option.isOpened());

            option.setBtnBuyString("구매하기");
        }

        option.shouldShowPeriod(false);
        if ("Y".equals(data.optString("periodicalOrderYn"))) {
            option.shouldShowPeriod(true);
        }

        // optDrawerYn "N" overrides every mode above, hiding the drawer, the side menu and both
        // extra bars.
        if ("N".equals(data.optString("optDrawerYn"))) {
            option.hide();
            OpenMenuManager.getInstance().hideLeftMenuProduct(Intro.instance);
            root.findViewById(R.id.reserve_layout).setVisibility(View.GONE);
            root.findViewById(R.id.rental_btn_layout).setVisibility(View.GONE);

        }


        // The listeners are attached again on every call; a reserve tap acts only when the tour
        // cell is a TourStepView.
        View reserveView = root.findViewById(R.id.reserve_layout);
        reserveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                try {
                    View tourConvertView = adapter.getTourConvertView();
                    if (tourConvertView != null && tourConvertView instanceof TourStepView) {
                        TourStepView tourStepView = (TourStepView) tourConvertView;
                        tourStepView.doReserve();
                    }
                } catch (Exception e) {
                    Trace.e(ProductFragment.class.getSimpleName(), e);
                }
            }
        });

        View rentalButton = root.findViewById(R.id.rental_btn);
        rentalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                try {

                    openRentalOption(adapter.getData());
                } catch (Exception e) {
                    Trace.e(ProductFragment.class.getSimpleName(), e);
                }
            }
        });
    }

    public void removeCachedWebView() {
        // The field is nulled after destroying so the next open creates a new web view.
        RecycleUtil.destroyWebView(cachedWebView);
        cachedWebView = null;
    }

    public void openRentalOptionToCachedWebView(String javascript) throws Exception {
        String url = adapter.getData().optString("rentalOptUrl");

        String str = "{\"url\":\"" + url + "\",\"title\":\"신청서 작성하기\",\"showTitle\":true,\"controls\":\"\"}";
        // When a popup browser is already open, the form is stacked on it; otherwise a new one
        // opens. The web view returned is kept for reuse, and javascript is passed on.
        if (SPopupBrowserManager.getInstance().getBrowserListSize() > 0) {
            cachedWebView = SPopupBrowserManager.getInstance().moreBrowser(getContext(), str, cachedWebView, javascript);
        } else {
            cachedWebView = SPopupBrowserManager.getInstance().showBrowser(getContext(), str, cachedWebView, javascript);
        }
    }


    public void openRentalOption(final JSONObject productData) throws Exception {
        // Login is checked with request code 79, and the form opens only when the callback reports
        // true.
        Intro.instance.loginCheckAndCallback(new Intro.LoginCallback() {
            @Override
            public void onLogin(boolean alreadyLogin) {
                if (alreadyLogin) {
                    try {
                        String url = adapter.getData().optString("rentalOptUrl");
                        String str = "{\"url\":\"" + url + "\",\"title\":\"신청서 작성하기\",\"showTitle\":true,\"controls\":\"\"}";
                        if (SPopupBrowserManager.getInstance().getBrowserListSize() > 0) {
                            cachedWebView = SPopupBrowserManager.getInstance().moreBrowser(getContext(), str, cachedWebView, null);
                        } else {
                            cachedWebView = SPopupBrowserManager.getInstance().showBrowser(getContext(), str, cachedWebView, null);
                        }
                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }
            }
        }, 79);
    }


    public void setScrollListener() {
        // Keeps the current top bar view.
        gnbTop = HBComponentManager.getInstance().getGnbTop();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            /**
             * Each type that can be zoomed is registered here.
             */
            private final int[] zoomTypes = { 3, 2, 37, 23 };

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The onScroll work below waits until this flag is set.
                onScrollEnable = true;
                try {
                    Trace.i(ProductFragment.class.getSimpleName(), "onScrollStateChanged - " + scrollState);

                    // Visible rows are reported for impression logging on touch scroll and when
                    // scrolling stops.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        GAOnClickListener.impressedOfListView(view, adapter);
                    }

                } catch (Exception e) {
                    Trace.e(e);
                }
            }

            /**
             * Determine whether the associated type is specified type.
             *
             * @param type
             * @return true if associated type is specified type, otherwise return
             *         false.
             */
            boolean isIn(int type) {
                for (int zoomType : zoomTypes) {
                    if (zoomType == type) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {

                    if (onScrollEnable && HBComponentManager.getInstance().getCurrentNativeViewItem() != null) {
                        View firstItem = view.getChildAt(0);
                        if (firstItem != null) {
                            if (!OpenMenuManager.getInstance().isOpenLeft() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                // Once the first visible row is 4 or later, the top bar switches
                                // to its solid color.
                                if (firstVisibleItem >= 4) {
                                    ((GnbTop) HBComponentManager.getInstance().getGnbTop()).toColorSpectrum(1, true);
                                }
                            }

                            boolean flag = false;
                            // Check if convertView is displayed.
                            if (firstVisibleItem < adapter.getPrdTabConvertViewIndex() && adapter.getPrdTabConvertViewIndex() < (firstVisibleItem + visibleItemCount)) {
                                // The tab row is on screen but its top has passed under the bar.
                                // Example: tab row 6, first 3, 5 visible: 3 < 6 < 8, so flag is
                                // true when its top is below dp52 plus the bar's offset.
                                flag = adapter.getPrdTabConvertView().getTop() < (Mobile11stApplication.dp52 + Intro.instance.getGnbY());
                            }
                            if (firstVisibleItem >= adapter.getPrdTabConvertViewIndex() || flag) {
                                topFloating.setVisibility(View.VISIBLE);
                                optionFloationgLayout.setVisibility(View.VISIBLE);
                                // The PC-detail button shows only on the detail tab and only for
                                // image-style detail, not for the tagging or webview types.
                                if (selectedTabIndex == 0) {
                                    top.setVisibility(View.VISIBLE);
                                    if (adapter.getData().has("prdDescImage") && "Y".equals(adapter.getData().optString("prdDetailImgViewYn"))) {
                                        if ("tagging".equals(adapter.getData().optJSONObject("prdDescImage").optString("detailViewType"))) {
                                            pcDetailButton.setVisibility(View.GONE);
                                            // 이미지 웹뷰일때
                                        } else if ("webview".equals(adapter.getData().optJSONObject("prdDescImage").optString("detailViewType"))) {
                                            pcDetailButton.setVisibility(View.GONE);
                                        } else {
                                            pcDetailButton.setVisibility(View.VISIBLE);

                                        }
                                    }
                                } else {
                                    top.setVisibility(View.VISIBLE);
                                    pcDetailButton.setVisibility(View.GONE);
                                }
                            } else {
                                topFloating.setVisibility(View.GONE);
                                optionFloationgLayout.setVisibility(View.GONE);
                            }

                            // Scaling is allowed when the first visible row or the row just below
                            // the visible range is a zoom type. The bound check keeps the second
                            // index inside the list.
                            if (firstVisibleItem + visibleItemCount < adapter.getCount()
                                    && (isIn(adapter.getListType().get(firstVisibleItem)) || isIn(adapter.getListType().get(firstVisibleItem + visibleItemCount)))) {
                                listView.canScale();
                            } else {
                                listView.resetScale();
                            }

                            if (firstVisibleItem >= 1) {
                                top.setVisibility(View.VISIBLE);
                            } else {
                                top.setVisibility(View.GONE);
                            }

                            // Pages when the view reaches the last two rows. Example: 30 rows,
                            // first 25 and 5 visible give 30 > 28, so requestMore runs.
                            if (firstVisibleItem + visibleItemCount > adapter.getCount() - 2) {
                                requestMore();
                            }
                            onListViewScroll(listView, firstVisibleItem, visibleItemCount, 4);
                            if (topFloating.getVisibility() == View.VISIBLE) {
                                ((FrameLayout.LayoutParams) topFloating.getLayoutParams()).topMargin = Mobile11stApplication.dp52 + Intro.instance.getGnbY();
                                // The floating bar follows the top bar: its margin is dp52 plus
                                // the bar's current offset.
                                topFloating.requestLayout();
                            }
                        }
                    }

                } catch (Exception e) {
                    Trace.e(ProductFragment.class.getSimpleName(), e);
                }
            }
        });
    }

    public static JSONObject getSelectedDeliveryAddr(JSONObject data) {
        JSONObject selectedAddr = null;

        // "SELECTED_ADDR_INDEX2" : 배송지 관련해서는 product detail user 에서만 사용 되기에 별도의 인덱스로 빼냄
        int selectedAddrIndex = data.optInt("SELECTED_ADDR_INDEX2");
        // The index defaults to 0 when the key is missing. The method returns null when there is
        // no address list or the index is past its end. Example: index 2 and a 2-entry list give
        // null.
        JSONArray addrList = data.optJSONObject("prdDelivery").optJSONArray("dlvAddrList");
        if (addrList != null && selectedAddrIndex < addrList.length()) {
            selectedAddr = addrList.optJSONObject(selectedAddrIndex);
        }
        return selectedAddr;
    }

    @Override
    public boolean consumeBackPress() {
        // Back presses go to the drawer first, which reports whether it used the press.
        return option.consumeBackPress();
    }

    public void updateCouponInfo(String data, boolean autoOpenOptionDrawer) throws JSONException, UnsupportedEncodingException {
        JSONObject json = new JSONObject(data);
        // Prices are updated from the coupon JSON, and the buy flow opens only when requested.
        option.updateCouponPrice(json);
        if (autoOpenOptionDrawer) {
            option.onClickBuy(false, false, false, false);
        }

    }

    public void updateSnapshotImageCount(String url) {

        for (int i = 0; i < adapter.getListType().size(); ++i) {
            if (adapter.getListType().get(i) == 37) {
                // Only the first type 37 row with this url is checked, because of the break below.
                if (((JSONObject) adapter.getListData().get(i)).optString("url").equals(url)) {
                    boolean shouldAdd = false;

                    // Expands only when the match is the last row for this url, so a second call
                    // does not add the pieces again.
                    if (i + 1 == adapter.getListType().size()) {
                        shouldAdd = true;
                    } else if (i + 1 < adapter.getListType().size() && adapter.getListType().get(i + 1) != 37) {
                        shouldAdd = true;
                    } else if (i + 1 < adapter.getListType().size() && adapter.getListType().get(i + 1) == 37) {
                        if (!((JSONObject) adapter.getListData().get(i + 1)).optString("url").equals(url)) {
                            shouldAdd = true;
                        }
                    }

                    if (shouldAdd) {
                        int count = ProductCellSnapshotSmartOption.getInstance().getCachedHeightOfImage(url);

                        // Adds count - 1 piece rows after the match. Example: match at row 10 and
                        // count 3 give rows 11 and 12 with piece numbers 1 and 2.
                        for (int j = 1; j < count; ++j) {
                            adapter.getListType().add(i + j, 37);
                            adapter.getListData().add(i + j, ProductCellSnapshotSmartOption.createDefaultJson(url, j));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    public void adTrcCd(JSONObject data) {
        try {
            String recopickLogUrl;
            // Each present, non-empty ad log URL has its placeholders filled and is sent. Example:
            // {{actionType}} becomes view and {{count}} becomes empty. An exception stops the
            // remaining logs.
            if (data.has("recopickLogUrl") && !"".equals(data.optString("recopickLogUrl"))) {
                recopickLogUrl = data.optString("recopickLogUrl");
                recopickLogUrl = recopickLogUrl.replace("{{actionType}}", "view");
                recopickLogUrl = recopickLogUrl.replace("{{count}}", "");
                AccessLogger.getInstance().sendUrlLog(Intro.instance, recopickLogUrl);
            }
            String syrupAdLogUrl;
            if (data.has("syrupAdLogUrl") && !"".equals(data.optString("syrupAdLogUrl"))) {
                syrupAdLogUrl = data.optString("syrupAdLogUrl");
                syrupAdLogUrl = syrupAdLogUrl.replace("{{action}}", "view");
                syrupAdLogUrl = syrupAdLogUrl.replace("{{count}}", "1");
                // The sales value is finalDscPrc read as an int.
                syrupAdLogUrl = syrupAdLogUrl.replace("{{total_sales}}", String.valueOf(data.optJSONObject("prdPrice").optInt("finalDscPrc")));
                AccessLogger.getInstance().sendUrlLog(Intro.instance, syrupAdLogUrl);
            }
			String hotClickPairingLogUrl;
            if (data.has("hotClickPairingLogUrl") && !"".equals(data.optString("hotClickPairingLogUrl"))) {
                hotClickPairingLogUrl = data.optString("hotClickPairingLogUrl");
                hotClickPairingLogUrl = hotClickPairingLogUrl.replace("{{method}}", "visit");
                AccessLogger.getInstance().sendUrlLog(Intro.instance, hotClickPairingLogUrl);
            }
            String googleAdLogUrl;
            if (data.has("googleAdLogUrl") && !"".equals(data.optString("googleAdLogUrl"))) {
                googleAdLogUrl = data.optString("googleAdLogUrl");
                AccessLogger.getInstance().sendUrlLog(Intro.instance, googleAdLogUrl);
            }
            String facebookAdLogUrl;
            if (data.has("facebookAdLogUrl") && !"".equals(data.optString("facebookAdLogUrl"))) {
                facebookAdLogUrl = data.optString("facebookAdLogUrl");
                AccessLogger.getInstance().sendUrlLog(Intro.instance, facebookAdLogUrl);
            }
        }catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
    }

    //찜로그
    public void adLikeClikeCd(JSONObject data) {
        // Same flow as adTrcCd for a like, with like-specific action words, plus a log whose
        // {{logTime}} is the current time in milliseconds.
        try {
            String recopickLogUrl;
            if (data.has("recopickLogUrl") && !"".equals(data.optString("recopickLogUrl"))) {
                recopickLogUrl = data.optString("recopickLogUrl");
                recopickLogUrl = recopickLogUrl.replace("{{actionType}}", "like");
                recopickLogUrl = recopickLogUrl.replace("{{count}}", "");
                AccessLogger.getInstance().sendUrlLog(Intro.instance, recopickLogUrl);
            }
            String syrupAdLogUrl;
            if (data.has("syrupAdLogUrl") && !"".equals(data.optString("syrupAdLogUrl"))) {
                syrupAdLogUrl = data.optString("syrupAdLogUrl");
                syrupAdLogUrl = syrupAdLogUrl.replace("{{action}}", "wish");
                syrupAdLogUrl = syrupAdLogUrl.replace("{{count}}", "1");
                syrupAdLogUrl = syrupAdLogUrl.replace("{{total_sales}}", String.valueOf(data.optJSONObject("prdPrice").optInt("finalDscPrc")));
                AccessLogger.getInstance().sendUrlLog(Intro.instance, syrupAdLogUrl);
            }
            String ad11stPrdLogUrl;
            if (data.has("ad11stPrdLogUrl") && !"".equals(data.optString("ad11stPrdLogUrl"))) {
                ad11stPrdLogUrl = data.optString("ad11stPrdLogUrl");
                ad11stPrdLogUrl = ad11stPrdLogUrl.replace("{{actionType}}", "jjim");
                ad11stPrdLogUrl = ad11stPrdLogUrl.replace("{{logTime}}", String.valueOf(System.currentTimeMillis()));
                AccessLogger.getInstance().sendUrlLog(Intro.instance, ad11stPrdLogUrl);
            }
            String hotClickPairingLogUrl;
            if (data.has("hotClickPairingLogUrl") && !"".equals(data.optString("hotClickPairingLogUrl"))) {
                hotClickPairingLogUrl = data.optString("hotClickPairingLogUrl");
                hotClickPairingLogUrl = hotClickPairingLogUrl.replace("{{method}}", "zzim");
                AccessLogger.getInstance().sendUrlLog(Intro.instance, hotClickPairingLogUrl);
            }
        }catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
    }

    /**
     * The static maps are shared by every instance and keyed by prdNo. The lite map holds early
     * partial JSON, the full map complete JSON, and the wait map an empty marker for a fetch in
     * progress.
     */
    static Map<String, JSONObject> jsonLiteCacheMap = new HashMap<String, JSONObject>();
    static Map<String, JSONObject> jsonCacheMap = new HashMap<String, JSONObject>();
    static Map<String, JSONObject> jsonWaitMap = new HashMap<String, JSONObject>();

    public static void cacheLiteJson(String prdNo, JSONObject json) throws Exception {
        // When full JSON is already cached, it is stored in the lite map as well. Otherwise
        // appDetail is marked isLiteVersion "Y" in place.
        if (jsonCacheMap.get(prdNo) != null) {
            jsonLiteCacheMap.put(prdNo, jsonCacheMap.get(prdNo));
        } else {
            if (json.has("appDetail")) {
                json.optJSONObject("appDetail").put("isLiteVersion", "Y");
            }
            jsonLiteCacheMap.put(prdNo, json);
        }
    }

    public static void cacheJson(String prdNo, JSONObject json) {
        // Clears the wait marker as the full JSON arrives.
        jsonWaitMap.remove(prdNo);
        jsonCacheMap.put(prdNo, json);
    }

    public static void waitJson(String prdNo) {
        // requestUpdate only tests for a non-null entry, so an empty object is enough as the
        // marker.
        jsonWaitMap.put(prdNo, new JSONObject());
    }

    @Override
    public void setNoNetworkViewVisible(boolean visible) {
        super.setNoNetworkViewVisible(visible);
        // A failure drops this product's entries so the next attempt goes to the network.
        if (visible) {
            jsonWaitMap.remove(prdNo);
            jsonCacheMap.remove(prdNo);
        }

    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Saves the drawer's option state for onCreateView and empties the full cache.
            optionData = option.getOptData();
            ProductCellShockingDealB.pauseRunable();
            KeyPadManager.getInstance().hideInputView();
            jsonCacheMap.clear();

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pausedAlpha = HBComponentManager.getInstance().getGnbTop().getAlpha();
            }
        } catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Restarts the timer that onPause stopped.
            ProductCellShockingDealB.resumeRunable();

        } catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            ProductCellShockingDealB.destroyRunable();

            // Pending posted scrolls are removed so they do not run after the fragment is
            // destroyed.
            removeCachedWebView();
            listView.removeCallbacks(adjustSelectPositionRunnable);
            listView.removeCallbacks(adjustTourConvertViewPositionRunnable);
        } catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
    }

    /**
     * Called for every new response. Paging flags go back to true, the tab goes back to detail and
     * the list to the top. The photo review object is kept.
     */
    public void resetData() {

        // dataPhotoReview is not cleared here.
        listTypeTabProductDetail.clear();
        listDataTabProductDetail.clear();
        selectedTabIndex = 0;
        selectedReviewTabIndex = 0;
        listTypeTabReview.clear();
        listDataTabReview.clear();

        curUrlReview = null;
        curUrlReviewMore = null;
        // The paging flags restart as true, and each first fetch sets them from the response.
        isReviewMore = true;

        listTypeTabReviewAfter.clear();
        listDataTabReviewAfter.clear();

        curUrlReviewAfter = null;
        curUrlReviewAfterMore = null;
        isReviewAfterMore = true;

        listTypeTabQna.clear();
        listDataTabQna.clear();

        curUrlQna = null;
        curUrlQnaMore = null;
        isQnaMore = true;

        listTypeTabTripAdviser.clear();
        listDataTabTripAdviser.clear();
        listTypeTabRecall.clear();
        listDataTabRecall.clear();
        listTypeTabSchedule.clear();
        listDataTabSchedule.clear();
        // Jumping to row 0 here means every new response starts at the top.
        listView.setSelection(0);

        isMart = false;

        // The drawer and the deal timer are reset as well, so nothing from the previous product
        // remains.
        option.resetData();
        ProductCellShockingDealB.destroyRunable();
    }


    public String getThisRedirectAddress() throws Exception {
        URI uri = new URI(status.curUrl);

        List<NameValue> parmList = URLUtil.getNameValuePair(uri);

        String redirectAddress;

        // Rebuilds the current URL's parameters onto productBasicInfo for the configured domain.
        // Every parameter is appended with "&". Example: prdNo=123&x=1 gives
        // "...productBasicInfo.tmall?&prdNo=123&x=1", which is then URL-encoded for use as a query
        // value.
        redirectAddress = "http://" + Defines.getDomain() + "/MW/Product/productBasicInfo.tmall?";

        for (NameValue nav : parmList) {
            if ("prdNo".equals(nav.getName())) {
                redirectAddress += "&prdNo=" + nav.getValue();
            } else {
                redirectAddress += "&" + nav.getName() + "=" + nav.getValue();
            }
        }

        return URLEncoder.encode(redirectAddress, "UTF-8");
    }

    boolean viewCreated = false;

    public boolean isViewCreated() {
        return viewCreated;
    }

    public void notifyDataSetChangedForList() {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    private void constructAbTest(JSONObject data) {
        try {

            // Cleared first, so a product that matches no experiment reports none. When both
            // experiments apply, the second one's label is kept.
            status.abTest2 = null;

            setABTest("상품상세_ATF개선_0919");

            JSONObject prdReviewPostJson = data.optJSONObject("prdReviewPost");

            // The review experiment applies only when reviews are shown and
            // prdReviewPost.totalCount is above 0.
            if (!"N".equals(data.optString("reviewPostDispYN")) && prdReviewPostJson != null && prdReviewPostJson.optInt("totalCount", 0) > 0){
                setABTest("리뷰_필터개선_0919");
            }
        } catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
    }
    private void setABTest(String expName){
        try {
            // The label is the experiment's display name plus _A or _B, and only for a variation
            // that has not won. Any other variation leaves abTest2 unchanged.
            String ab = ABTest.getVariation(expName);
            boolean win = ABTest.isWinner(expName);

            // winner 상태면 카우트 하지 않는다
            if ("B".equals(ab) && !win){
                status.abTest2 = ABTest.getDisplayExpName(expName) + "_" + "B";
            } else if ("A".equals(ab) && !win) {
                status.abTest2 = ABTest.getDisplayExpName(expName) + "_" + "A";
            }
        } catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
        }
    }

    // ab test b mode 만 true
    public static boolean isBType(String expName) {
        boolean result = true;
        try {
            // true only for variation "B"; any exception gives false.
            String ab = ABTest.getVariation(expName, true);

            if (ab != null && "B".equals(ab)) {
                return result;
            } else {
                return false;
            }
        } catch (Exception e) {
            Trace.e(ProductFragment.class.getSimpleName(), e);
            return false;
        }

    }
}
