/*
 * Shows a search or category result list. It loads a JSON page from a URL with Volley, filters and
 * numbers its cells, and feeds them to a GridListAdapter bound to the list view. onCreate builds
 * the adapter once, and the first onCreateView calls requestUpdate; its success handler resets
 * paging and tracking state, stores the cells in data and the footer cells in mFooterData, and
 * installs the scroll listener. Later pages come from requestMore, which appends each page before
 * the footer, while scrolling drives the product count guide, the bottom ad banner and
 * impressions. updateStamp copies URL filters, experiment labels and response fields into the
 * analytics stamp, and the tracking methods send the response's log URLs through AccessLogger.
 */
package com.skplanet.renvadex.global.subfragment.search;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.abtest.ABTest;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellType;
import com.skplanet.renvadex.global.cell.CellUtil;
import com.skplanet.renvadex.global.gird.GridListAdapter;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.openmenu.OpenMenuManager;
import com.skplanet.renvadex.global.subfragment.NativeFragment;
import com.skplanet.renvadex.global.subfragment.SubFragmentStatus;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20PageIdFromGA;
import com.skplanet.renvadex.global.volley.StringRequestWithCookieWrite;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.network.NetworkUtil;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

/**
 * status, listView, adapter, startUrl and title are not declared here, so they come from
 * NativeFragment; status carries the paging, URL and experiment state that updateStamp and
 * onScroll read.
 */
public class SearchFragment extends NativeFragment {
    private FrameLayout bottomBanner;
    /**
     * Adapter position of the row the top floating frame follows in onScroll. Integer.MAX_VALUE
     * means there is no such row, and constructTopFloating always resets it to that value.
     */
    private int topFloatingIndex = Integer.MAX_VALUE;
    private FrameLayout topFloating;
    private View productGuideLayout;
    private TextView curProductText;
    private TextView totalProductText;
    /**
     * searchMeta object of the last first-page response. It is handed to the right menu and read
     * by setTrcCd to choose SubFragmentStatus.searchStatus.
     */
    public JSONObject mMetaData = null;
    /**
     * Footer cells collected from first-page data, from the first searchMore cell onward.
     * requestMore appends them again once the last page has arrived, so they stay at the end of
     * the list.
     */
    private JSONArray mFooterData = null;
    /**
     * Whole last first-page response, kept so updateStamp can copy its search_* fields into the
     * analytics stamp. It stays null until the first successful parse.
     */
    private JSONObject response = null;

    /**
     * Cell list of the current result. It grows in place as addData appends footer items and
     * further pages, and it is the array requestMore strips and extends.
     */
    private JSONArray data = null;

    /**
     * Display, ad, log and etc tracking arrays of the latest response, sent by sendLogUrlCd and
     * setTrcCd.
     */
    private JSONArray trcData = null;
    private JSONArray adTrcData = null;
    private JSONArray logUrlData = null;
    private JSONArray etcTrcUrl = null;

    /**
     * Running product number handed out by putProductIndex. It is reset to 0 only on a first-page
     * response, so numbering continues across requestMore pages.
     */
    int mProductNumber = 0;

    /**
     * Empties the top floating frame and sets topFloatingIndex back to Integer.MAX_VALUE, which
     * makes onScroll keep the frame hidden.
     */
    public void constructTopFloating(JSONArray data) {
        try {
            topFloatingIndex = Integer.MAX_VALUE;
            topFloating.removeAllViews();
        } catch (Exception e) {
            Trace.e("SearchFragment", e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ARG_STRING is required: getArguments() must be non-null, and the string becomes the URL
        // loaded by the first onCreateView.
        startUrl = getArguments().getString("ARG_STRING");
        // The adapter is created only when absent, so an instance whose view is destroyed and
        // recreated keeps its loaded rows.
        if (adapter == null) {
            adapter = new GridListAdapter(getActivity().getApplicationContext(), onCellClickListener);
            // Grid spacing uses Mobile11stApplication.dp8 for the common case; the three calls
            // that follow pass dp8 values with different trailing arguments.
            adapter.setGridMarginAndDesign(Mobile11stApplication.dp8, 0, Mobile11stApplication.dp8, 0, Mobile11stApplication.dp8, 0);
            adapter.setGridMarginAndDesignForCell(Mobile11stApplication.dp8, Mobile11stApplication.dp8, 0, 32);
            adapter.setGridMarginAndDesignForCell(Mobile11stApplication.dp8, Mobile11stApplication.dp8, Mobile11stApplication.dp8, 261);
            adapter.setGridMarginAndDesignForCell(Mobile11stApplication.dp8, Mobile11stApplication.dp8, Mobile11stApplication.dp8, 262);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Saves the scroll position tracked in onScroll so the next onCreateView can restore it
        // with setSelectionFromTop.
        status.position = thisFirstVisibleItem;
        status.fromTop = thisListTop;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.base_listfragment, null);
        setRoot((ViewGroup) root);

        listView = (ListView) root.findViewById(R.id.listfragment_base_list);

        // The dp52 top padding with clipToPadding off places the first row below the overlaid top
        // area while still letting rows scroll into it; onScroll compares row tops against the
        // same dp52 offset.
        listView.setPadding(0, Mobile11stApplication.dp52, 0, 0);
        listView.setClipToPadding(false);

        bottomBanner = (FrameLayout) root.findViewById(R.id.listfragment_base_list_bottom_banner);
        topFloating = (FrameLayout) root.findViewById(R.id.listfragment_base_list_top_floating);
        productGuideLayout = root.findViewById(R.id.search_product_guide_layout);
        curProductText = (TextView)root.findViewById(R.id.search_cur_product_text);
        totalProductText = (TextView)root.findViewById(R.id.search_total_product_text);

        // The GNB title is cleared first. Only a recreated view with a stored title puts one back
        // below.
        try {
            if(HBComponentManager.getInstance().getGnbTop() != null) {
                HBComponentManager.getInstance().setGnbTopMagazineTitle("");
            }
        } catch (Exception e) {
            Trace.e("SearchFragment", e);
        }

        // first is true only on the first view creation, which shows the indicator and starts the
        // page-1 load. Later creations reuse the adapter and data from that load.
        if (first) {
            first = false;
            showIndicator();
            requestUpdate(startUrl, 1);
        } else {
            try {
                if (title != null && title.isEmpty() == false && HBComponentManager.getInstance().getGnbTop() != null) {
                    HBComponentManager.getInstance().setGnbTopMagazineTitle(title);
                }
            } catch (Exception e) {
                Trace.e("SearchFragment", e);
            }
            // The scroll listener and adapter are attached again before setSelectionFromTop
            // restores the position saved in onDestroyView.
            setScrollListener();
            constructTopFloating(data);
            listView.setAdapter(adapter);
            try {
                listView.setSelectionFromTop(status.position, status.fromTop);
            } catch (Exception e) {
                Trace.e("SearchFragment", e);
            }
        }
        return root;
    }

    @Override
    public void requestUpdate(String surl, int page) {
        // requestUrl keeps the caller's URL, including any KEEP_LIST_POSITION marker, and is what
        // the right menu receives; every other use works on the stripped surl.
        final String requestUrl = surl;
        boolean fkeepListPosition = false; // 리스트 포지션 처리
        // KEEP_LIST_POSITION is a marker, not a query parameter. It is removed from the URL and
        // only tells constructLineBanner not to show the bottom banner. Example:
        // "...&q=xKEEP_LIST_POSITION" loads "...&q=x" with keepListPosition true.
        if (surl.contains("KEEP_LIST_POSITION")) {
            fkeepListPosition = true;
            surl = surl.replace("KEEP_LIST_POSITION", "");
        }
        final boolean keepListPosition = fkeepListPosition;

        // curUrl is recorded before the A/B rewrite and the page suffix, so updateStamp and the
        // redirect branch parse the URL as requested.
        status.curUrl = surl;

        boolean isWinner = false;
        // An experiment matching the URL may replace it with its newUrl. A losing variation is
        // labelled expName_variation in status.abTest, while a winner or no experiment clears the
        // label. Example: expName "e1" with variation "B" gives "e1_B".
        ABTest.LegoExpInfo legoExpInfo = ABTest.getLegoExp(surl, true);
        if (legoExpInfo == null) {
            isWinner = false;
        } else {
            isWinner = legoExpInfo.isWinner;
        }
        final boolean isWinnerFinal = isWinner;
        if (legoExpInfo != null) {
            if (legoExpInfo.isWinner == false) {
                String gaTestName = legoExpInfo.expName + "_" + legoExpInfo.variation;
                status.abTest = gaTestName;
            } else {
                status.abTest = null;
            }
            surl = legoExpInfo.newUrl;
        } else {
            status.abTest = null;
        }
        // Stamps analytics state from curUrl before the request goes out. The response handler
        // stamps again once the server fields are known.
        updateStamp();
        // Page 1 uses the URL unchanged; page 3 appends "&page=3".
        if (page > 1) {
            surl = surl + "&page=" + page;
        }
        final String furl = surl;

        // Nulling these before each load means a response lacking one of the keys sends nothing
        // for it, rather than the previous page's values.
        logUrlData = null;
        adTrcData = null;
        trcData = null;
        etcTrcUrl = null;

        // Any product count guide from the previous result stays hidden until the new list is
        // scrolled.
        productGuideLayout.setVisibility(View.GONE);

        String encodingStr = "UTF-8";
        // Tablets add tabYN=Y; the contains check keeps it from being appended twice.
        if (Mobile11stApplication.isTablet && surl.contains("&tabYN=") == false)
            surl += "&tabYN=Y";
        // When Trace.isDebug is set, a URL containing searchKeyword=1& is sent to a host taken
        // from the debug_ip resource, and URLs already on that host drop tabYN=Y.
        if (Trace.isDebug == true) {
            if (surl.contains("searchKeyword=1&")) {
                surl = "http://" + getActivity().getResources().getString(R.string.debug_ip) + ":8888/devuser/search/dev_renewal9";
                encodingStr = "utf-8";
                if (surl.contains("&tabYN=Y") == true) {
                    surl = surl.replace("&tabYN=Y", "");
                }
            } else if (surl.contains(getActivity().getResources().getString(R.string.debug_ip))) {
                encodingStr = "utf-8";
                if (surl.contains("&tabYN=Y") == true) {
                    surl = surl.replace("&tabYN=Y", "");
                }
            }
        }
        // Starts the timing that sendPerformance reports 300 ms after a successful response.
        GATracker.performanceTimeCheck();

        // The event tells keyword searches from category listings by the presence of the
        // searchKeyword parameter.
        if (surl.contains("searchKeyword=")) {
            GATracker.sendClickEvent("검색서버요청", "검색서버요청-키워드");
        } else {
            GATracker.sendClickEvent("검색서버요청", "검색서버요청-카테고리");
        }

        try {
            if (HBComponentManager.getInstance().getGnbTop() != null) {
                HBComponentManager.getInstance().setGnbTopMode("searchResult", null, null);
            }
        } catch (Exception e) {
            Trace.e(e);
        }

        if (StringUtils.isNotEmpty(surl) && surl.indexOf("searchKeyword=") > -1 && surl.indexOf("search/listing.tmall") > -1) {
        }

        // Both listeners run after the response arrives, by which time the fragment may be
        // detached.
        StringRequestWithCookieWrite request = new StringRequestWithCookieWrite(getActivity(), surl, encodingStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String jresponse) {
                try {
                    // A detached fragment returns null from getActivity(), so Intro.instance hosts
                    // the alerts and schemes instead.
                    Activity activity = getActivity();
                    if (activity == null) {
                        activity = Intro.instance;
                    }
                    final Activity finalActivity = activity;
                    // An empty body is treated like a network failure: the indicator stops, the
                    // no-network view shows and an alert is raised.
                    if (jresponse == null || "".equals(jresponse)) {
                        hideIndicator();
                        OpenMenuManager.getInstance().setRightMenuStopLoading(false);
                        setNoNetworkViewVisible(true);
                        AlertUtil alertUtil = new AlertUtil(activity,  "검색 결과를 가져오는데 실패하였습니다.");
                        alertUtil.show(activity);
                    } else {
                        final JSONObject resJson = new JSONObject(jresponse);
                        response = resJson;
                        // A missing resultCode defaults to "200", so only an explicit other code
                        // counts as a server failure. Its resultMessage, if present, replaces the
                        // default alert text.
                        String resultCode = resJson.optString("resultCode", "200");
                        if (!"200".equals(resultCode)) {
                            hideIndicator();
                            OpenMenuManager.getInstance().setRightMenuStopLoading(false);
                            setNoNetworkViewVisible(true);
                            String resultMessage = resJson.optString("resultMessage", "검색 결과를 가져오는데 실패하였습니다.");
                            AlertUtil alertUtil = new AlertUtil(activity, resultMessage);
                            alertUtil.show(activity);
                        } else {
                            // SUCCESS
                            if (resJson.has("redirectMeta")) {
                                // A redirect pops this view off the stack and opens redirectUrl.
                                // The keyword from curUrl is decoded twice, undoing two layers of
                                // URL encoding, and is logged along with the redirect logUrl.
                                // Processing then goes on, so this response still fills the list.
                                String redirectUrl = resJson.optJSONObject("redirectMeta").optString("redirectUrl");
                                HBComponentManager.getInstance().backOfViewStack();
                                HBComponentManager.getInstance().loadUri(redirectUrl);
                                Uri uri = Uri.parse(getStatus().curUrl);
                                String k = uri.getQueryParameter("searchKeyword");
                                k = URLDecoder.decode(k, "utf-8");
                                k = URLDecoder.decode(k, "utf-8");
                                if (HBComponentManager.getInstance().getGnbTop() != null) {
                                    HBComponentManager.getInstance().gnbTopClearAdSearch();
                                }
                                GATracker.sendClickEvent("redirection_keyword", k);
                                AccessLogger.getInstance().sendUrlLog(activity, resJson.optJSONObject("redirectMeta").optString("logUrl"));
                            }

                            try {
                                // title is kept so a recreated view can restore it in
                                // onCreateView; a response without pageTitle clears it.
                                if (resJson.has("pageTitle")) {
                                    if (HBComponentManager.getInstance().getGnbTop() != null) {
                                        HBComponentManager.getInstance().setGnbTopMagazineTitle(resJson.optString("pageTitle"));
                                    }
                                    title = resJson.optString("pageTitle");
                                } else {
                                    title = null;
                                }
                            } catch (Exception e) {
                                Trace.e("SearchFragment", e);
                            }

                            mMetaData = resJson.optJSONObject("searchMeta");
                            // If the right menu is open, it receives the meta data, product count
                            // and requestUrl now; otherwise it is flagged as needing them.
                            if(OpenMenuManager.getInstance().isOpenRight()) {
                                OpenMenuManager.getInstance().setRightMenuMetaData(SearchFragment.this.mMetaData, resJson.optString("productCount"), requestUrl);
                                OpenMenuManager.getInstance().setNeedRightMenuMetaData(false);
                            } else {
                                OpenMenuManager.getInstance().setNeedRightMenuMetaData(true);
                            }

                            // A postScheme runs at most once per native stack item. The item's
                            // action gets postSchemeExecute=true appended, so a later load of the
                            // same item sees the marker and skips the scheme.
                            if (mMetaData != null && !"".equals(mMetaData.optString("postScheme", "")) && HBComponentManager.getInstance().getCurrentNativeViewItem() != null) {
                                String tempURL = HBComponentManager.getInstance().getCurrentNativeViewItem().action;
                                if (tempURL != null && tempURL.indexOf("postSchemeExecute=true") < 0) {
                                    HBComponentManager.getInstance().getCurrentNativeViewItem().action = HBComponentManager.getInstance().getCurrentNativeViewItem().action + "&postSchemeExecute=true";
                                    HBSchemeManager.getInstance().openHybridScheme(null, mMetaData.optString("postScheme"), finalActivity);
                                }
                            }

                            listView.setAdapter(adapter);
                            // constructLineBanner fetches each adLineBanner footer cell
                            // asynchronously into the bottom frame.
                            constructLineBanner(resJson.optJSONArray("footerData"), keepListPosition);

                            // isMore is set false on every first page, so scroll-driven
                            // requestMore returns at once until a type-25 cell click sets it true.
                            SearchFragment.this.status.isMore = false;

                            SearchFragment.this.status.moreUrl = resJson.optString("moreUrl");
                            SearchFragment.this.status.page = resJson.optInt("page");
                            SearchFragment.this.status.pageTotal = resJson.optInt("pageTotal");
                            SearchFragment.this.status.productCount = resJson.optInt("productCount");

                            // Resetting the saved range to -1 makes the next scroll callback see a
                            // changed range, so the count guide can appear for the new list.
                            backupFirstVisibleItem = -1;
                            backupVisibleItemCount = -1;

                            // CellUtil.filterData runs on the raw cells before numbering and
                            // footer detection.
                            data = resJson.optJSONArray("data");
                            data = CellUtil.filterData(data);

                            // ABTest 정보 업데이트
                            String abTest = resJson.optString("abTest");
                            String abTestSub = resJson.optString("abTestSub");
                            // The server's abTest label overrides the one set from the URL
                            // experiment. It is cleared when empty, when "No Test", or when the
                            // URL experiment already has a winner; otherwise it becomes display
                            // name plus "_" plus variation, and abTestSub fills abTest4 the same
                            // way.
                            if (abTest == null || "".equals(abTest) || "No Test".equals(abTest) || isWinnerFinal) {
                                status.abTest = null;
                                status.abTest4 = null;
                            } else {
                                String ab = ABTest.getVariation(abTest);
                                status.abTest = ABTest.getDisplayExpName(abTest) + "_" + ab;
                                if (abTestSub == null || "".equals(abTestSub)) {
                                    status.abTest4 = null;
                                } else {
                                    ABTest.subVariation(abTest, abTestSub);
                                    if (ABTest.getDisplayExpName(abTestSub) == null) {
                                        status.abTest4 = null;
                                    } else {
                                        status.abTest4 = ABTest.getDisplayExpName(abTestSub) + "_" + ABTest.getVariation(abTestSub);
                                    }
                                }
                            }
                            updateStamp();
                            // The page id mapped from the URL wins. Only "unknown" falls back to
                            // logData.page_id, which itself defaults to "unknown".
                            String pageId = Log20PageIdFromGA.get(status.curUrl);
                            if ("unknown".equals(pageId) && resJson.has("logData")) {
                                pageId = resJson.optJSONObject("logData").optString("page_id", "unknown");
                            }
                            status.log20PageId = pageId;
                            // status.data holds the full response for the screen view sent next.
                            status.data = resJson;
                            GATracker.sendScreenView(status.curUrl, null, null, null, null,
                                    null, null, null, null, null, null, true, status.log20PageId, status.data);

                            updateStamp(); // 다음은 좀 더 확실히 갱신~~
                            // search_qc is sent only for keyword searches that came back carrying
                            // a server abTest.
                            if (abTest != null && !"".equals(abTest) && furl.contains("searchKeyword=")) {
                                GATracker.sendClickEvent("search_qc", "search_qc");
                            }

                            // getViewType reads the selected view item of the first type-102 cell;
                            // showProductNum uses the result to adjust the count it shows.
                            status.viewType = getViewType();

                            // Numbering restarts at 1 for a new result, and requestMore continues
                            // from the value left here.
                            mProductNumber = 0;
                            putProductIndex(data);
                            // addData appends footerData onto data in place, so data now ends with
                            // the footer cells and the loop below can find them.
                            adapter.setData(addData(data, resJson.optJSONArray("footerData")));
                            mFooterData = new JSONArray();

                            // Every cell from the first searchMore cell onward, that cell
                            // included, is flagged isFooterData and copied to mFooterData.
                            // Example: groups [A, B, searchMore, C] flag and collect the last two.
                            boolean isFooter = false;
                            if (data != null) {
                                int iend = data.length();
                                for (int i = 0; i < iend; i++) {
                                    if ("searchMore".equals(data.optJSONObject(i).optString("groupName"))) {
                                        isFooter = true;
                                    }

                                    if (isFooter == true) {
                                        JSONObject footerObj = data.optJSONObject(i);
                                        // requestMore checks this flag on the last cell to know
                                        // that footer cells must be stripped before the next page
                                        // is appended.
                                        footerObj.put("isFooterData", true);
                                        mFooterData.put(footerObj);
                                    }
                                }
                            }

                            // Grid ranges are recomputed after each data change and before
                            // notifyDataSetChanged.
                            CellUtil.setGridFromTo(adapter);
                            adapter.notifyDataSetChanged();

                            // A fresh result always starts at the top of the list.
                            listView.setSelection(0);
                            setScrollListener();
                            setNoNetworkViewVisible(false);
                            constructTopFloating(data);

                            // NOTE: Setting타이머 추가.(gap)
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        GATracker.sendPerformance("performance", "검색", NetworkUtil.getConnectedNetworkString(finalActivity));
                                    } catch (Exception e) {
                                        Trace.e("SearchFragment", e);
                                    }
                                }
                            }, 300);

                            // Each array is taken only when its key is present. logUrl items are
                            // sent right away with their placeholders filled in, and setTrcCd then
                            // sends the ad and etc arrays.
                            if (resJson.has("productDispTrcCd")) {
                                trcData = resJson.optJSONArray("productDispTrcCd");
                            }
                            if (resJson.has("adDispTrcUrl")) {
                                adTrcData = resJson.optJSONArray("adDispTrcUrl");
                            }
                            if (resJson.has("logUrl")) {
                                logUrlData = resJson.optJSONObject("logUrl").optJSONArray("items");
                            }
                            if (resJson.has("etcTrcUrl")) {
                                etcTrcUrl = resJson.optJSONArray("etcTrcUrl");
                            }
                            sendLogUrlCd(logUrlData);
                            setTrcCd();

                            try {
                                // The GNB search text is updated only while this fragment is the
                                // current native stack item, so a response arriving after
                                // navigation leaves another screen's GNB alone.
                                if (HBComponentManager.getInstance().getCurrentNativeViewItem() != null
                                        && HBComponentManager.getInstance().getCurrentNativeViewItem().fragment == SearchFragment.this) {
                                    searchKeyword(resJson.optJSONObject("gnbText").optString("url"));
                                }
                            } catch (Exception e) {
                                Trace.e("SearchFragment", e);
                            }

                            // Resets the GNB offset to 0; onScroll adds this offset to dp52 when
                            // placing the floating frame.
                            Intro.instance.setGnbY(0);

                            // Impressions are logged after the list lays out, and are skipped
                            // while the right menu is open.
                            if (!OpenMenuManager.getInstance().isOpenRight()) {
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        GAOnClickListener.impressedOfListView(listView, adapter);
                                    }
                                });
                            }

                            // setRightMenuStopLoading gets true here and false on each failure
                            // path.
                            hideIndicator();

                            OpenMenuManager.getInstance().setRightMenuStopLoading(true);
                        }
                    }
                } catch (Exception e) {
                    Trace.e("SearchFragment", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error takes the same path as an empty body, without the alert.
                hideIndicator();
                OpenMenuManager.getInstance().setRightMenuStopLoading(false);
                setNoNetworkViewVisible(true);
            }
        });
        VolleyInstance.getInstance().getRequestQueue().add(request);
    }

    /**
     * Appends every footerData element to cellData and returns cellData itself, since
     * JSONArray.put changes the receiver. If either array is null, cellData comes back unchanged,
     * possibly null. Example: [a, b] plus [f] returns the same array, now [a, b, f].
     */
    private JSONArray addData(JSONArray cellData, JSONArray footerData) {
        if(cellData != null && footerData != null) {
            int iend = footerData.length();
            for (int i = 0; i < iend; i++) {
                cellData.put(footerData.optJSONObject(i));
            }
        }

        return cellData;
    }

    /**
     * Clears the bottom frame, then fetches the url of each footer item whose groupName is
     * adLineBanner. A SUCCESS reply with a CONTENTS object is stored in the item, turned into a
     * list cell and added to the frame, so several such items add several cells. With
     * keepListPosition true the cell is built but not added, and request errors are ignored.
     */
    public void constructLineBanner(JSONArray data, final boolean keepListPosition) {
        // A null footer array leaves any earlier banner in place.
        if (data != null) {
            try {
                bottomBanner.removeAllViews();
                for (int i = 0; i < data.length(); i++) {
                    final JSONObject adLineBannerJson = data.optJSONObject(i);
                    if ("adLineBanner".equals(adLineBannerJson.optString("groupName"))) {
                        String url = adLineBannerJson.optString("url");
                        StringRequest request = new StringRequest(url, "UTF-8", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject resJson = new JSONObject(response);
                                    if ("SUCCESS".equals(resJson.optString("rsCd")) && resJson.has("CONTENTS") && resJson.optJSONObject("CONTENTS") != null) {
                                        adLineBannerJson.put("CONTENTS", resJson.optJSONObject("CONTENTS"));
                                        View cell = CellCreator.createListCell(null, getActivity(), adLineBannerJson, onCellClickListener);
                                        // updateListCell binds the stored content into the view
                                        // that createListCell built, at position 0.
                                        CellCreator.updateListCell(getActivity(), adLineBannerJson, cell, 0);
                                        if(!keepListPosition) {
                                            bottomBanner.addView(cell);
                                            bottomBanner.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } catch (Exception e) {
                                    Trace.e("SearchFragment", e);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                        VolleyInstance.getInstance().getRequestQueue().add(request);
                    }
                }
            } catch (Exception e) {
                Trace.e("SearchFragment", e);
            }
        }
    }

    /**
     * Visible range seen at the last onScroll. Both are -1 after a new first page, so the next
     * range counts as changed.
     */
    int backupFirstVisibleItem = -1;
    int backupVisibleItemCount = -1;

    /**
     * Installs one listener that drives impression logging, the top button, the bottom banner, the
     * count guide, the top floating frame and scroll-triggered paging. It is set again on each
     * first page and on each view recreation, replacing the previous listener.
     */
    public void setScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Largest visible count seen so far and the first-visible index from the previous
            // callback, both starting at 0.
            int mLastFirstVisibleItem;
            int mVisibleItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    mScrollState = scrollState;
                    // Impressions are logged when a touch scroll begins and when scrolling stops,
                    // not on every frame.
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL
                            || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        GAOnClickListener.impressedOfListView(view, adapter);
                    }
                } catch (Exception e) {
                    Trace.e(e);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // The top button shows once the previous callback's first row reaches the
                    // largest visible count. Example: with 8 rows on screen, a prior first-visible
                    // of 8 shows it and 7 hides it.
                    if (mVisibleItemCount < visibleItemCount)
                        mVisibleItemCount = visibleItemCount;

                    if (mLastFirstVisibleItem >= mVisibleItemCount) {
                        Intro.instance.showTopButton();
                    } else {
                        Intro.instance.hideTopButton();
                    }

                    mLastFirstVisibleItem = firstVisibleItem;

                    // All further work needs a laid-out first child; before layout, the callback
                    // only updates the top button.
                    View child = view.getChildAt(0);
                    if (child != null) {
                        // onDestroyView saves these into status so the position can be restored.
                        thisFirstVisibleItem = firstVisibleItem;
                        thisListTop = child.getTop();

                        int sy = -child.getTop();
                        // The bottom banner hides as soon as the list is scrolled at all, or when
                        // its end is visible, which includes a list that fits on screen. Nothing
                        // here shows it again.
                        if (sy > 0 || firstVisibleItem > 0 || (firstVisibleItem + visibleItemCount) >= adapter.getData().length()) {
                            bottomBanner.setVisibility(View.GONE);
                        }

                        if (firstVisibleItem > 0) {
                            // The count guide updates only when the visible range changed and the
                            // list is not idle.
                            if (backupFirstVisibleItem != firstVisibleItem || backupVisibleItemCount != visibleItemCount) {
                                // 첫줄이 상품이 아닌 경우 상품 수 배너 보여주도록
                                if (mScrollState != SCROLL_STATE_IDLE) {
                                    showProductNum(firstVisibleItem, visibleItemCount);
                                }
                            }
                        }
                        backupFirstVisibleItem = firstVisibleItem;
                        backupVisibleItemCount = visibleItemCount;

                        boolean visible = false;
                        // The floating frame shows when row topFloatingIndex is on screen with its
                        // top at or above dp52 plus the GNB offset, or once that row has scrolled
                        // past. With the index at Integer.MAX_VALUE both tests fail and the frame
                        // stays hidden.
                        if (firstVisibleItem < topFloatingIndex && topFloatingIndex < (firstVisibleItem + visibleItemCount)) {
                            if ((topFloatingIndex - firstVisibleItem) < listView.getChildCount()) {
                                if (listView.getChildAt(topFloatingIndex - firstVisibleItem).getTop() <= Mobile11stApplication.dp52 + Intro.instance.getGnbY()) {
                                    visible = true;
                                }
                            }
                        }

                        if (firstVisibleItem < topFloatingIndex && visible == false) {
                            topFloating.setVisibility(View.GONE);
                        } else {
                            topFloating.setVisibility(View.VISIBLE);
                            topFloating.requestLayout();
                        }
                        // Paging triggers when the last visible row is within two rows of the end.
                        // Example: 40 rows, first-visible 30 and 11 visible give 41 > 38, so
                        // requestMore runs; it returns at once unless status.isMore is true and no
                        // load is running.
                        if (firstVisibleItem + visibleItemCount > adapter.getCount() - 2) {
                            requestMore();
                        }
                    }
                } catch (Exception e) {
                    Trace.e("SearchFragment", e);
                }
            }
        });
    }

    /**
     * Shows "current/total" for the last visible row that carries PRODUCT_NUMBER, then fades it
     * out. The current value adds 3 for tablet viewType 2, and 1 for tablet viewType 3 or phone
     * viewType 2, capped at productCount. Example: a phone with viewType 2, at number 10 of 1234,
     * shows "11" and "/1,234".
     */
    private void showProductNum(int firstVisibleItem, int visibleItemCount) {
        if(firstVisibleItem > 0 && visibleItemCount > 0 && status.productCount > 0) {
            // Only the last visible row is checked, so a row without PRODUCT_NUMBER at the bottom
            // leaves the guide as it was.
            JSONObject lastJSONObj = (JSONObject)adapter.getItem(firstVisibleItem + visibleItemCount - 1);
            if (lastJSONObj != null && lastJSONObj.has("PRODUCT_NUMBER")) {
                int lastProductNum = lastJSONObj.optInt("PRODUCT_NUMBER");
                DecimalFormat df = new DecimalFormat("###,###");

                productGuideLayout.setVisibility(View.VISIBLE);
                if(Mobile11stApplication.isTablet == true) {
                    if (status.viewType == 2) {
                        curProductText.setText((lastProductNum + 3) < status.productCount ? "" + df.format((lastProductNum + 3)) : "" + df.format(status.productCount));
                    } else if (status.viewType == 3) {
                        curProductText.setText((lastProductNum + 1) < status.productCount ? "" + df.format((lastProductNum + 1)) : "" + df.format(status.productCount));
                    } else {
                        curProductText.setText(lastProductNum < status.productCount ? "" + df.format(lastProductNum) : "" + df.format(status.productCount));
                    }
                } else {
                    if (status.viewType == 2) {
                        curProductText.setText((lastProductNum + 1) < status.productCount ? "" + df.format((lastProductNum + 1)) : "" + df.format(status.productCount));
                    } else {
                        curProductText.setText(lastProductNum < status.productCount ? "" + df.format(lastProductNum) : "" + df.format(status.productCount));
                    }
                }
                totalProductText.setText("/" + df.format(status.productCount));

                // On API 11 and up the guide fades from alpha 1 to 0 over 3 s and stays VISIBLE
                // but transparent. Older APIs drop any pending mRunnable and hide the guide
                // through it after 500 ms.
                if (Build.VERSION.SDK_INT >= 11) {
                    ObjectAnimator.ofFloat(productGuideLayout, "alpha", 1, 0).setDuration(3000).start();
                } else {
                    productGuideLayout.removeCallbacks(mRunnable);
                    productGuideLayout.postDelayed(mRunnable, 500);
                }
            }
        }
    }

    /**
     * Guards against overlapping page loads. It is cleared on success, on parse failure and on
     * network error.
     */
    boolean requestingMore = false;
    @Override
    public void requestMore() {
        requestMore(null);
    }

    /**
     * Loads status.moreUrl and appends its cells behind the current list while keeping the footer
     * last. It returns at once while a load is running or when status.isMore is false.
     */
    public void requestMore(View searchMoreConvertView) {
        try {
            if (requestingMore == true || this.status.isMore == false) {
                return;
            }

            requestingMore = true;
            // 더보기시 indicator노출시키지 않도록 함.
            if (Mobile11stApplication.isTablet == true && status.moreUrl.contains("&tabYN=") == false)
                status.moreUrl += "&tabYN=Y";

            if (status.moreUrl.contains("searchKeyword=")) {
                GATracker.sendClickEvent("검색서버요청", "검색서버요청-키워드");
            } else {
                GATracker.sendClickEvent("검색서버요청", "검색서버요청-카테고리");
            }

            StringRequestWithCookieWrite request = new StringRequestWithCookieWrite(getActivity(), this.status.moreUrl, "UTF-8", new Response.Listener<String>() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onResponse(String response) {
                    try {
                        JSONObject resJson = new JSONObject(response);
                        // Only an explicit "Y" keeps paging on; anything else ends it and brings
                        // the footer back below.
                        SearchFragment.this.status.isMore = "Y".equals(resJson.optString("isMore"));

                        SearchFragment.this.status.moreUrl = resJson.optString("moreUrl");
                        SearchFragment.this.status.page = resJson.optInt("page");

                        GATracker.getInstance().sendClickEvent("requestMore", "" +SearchFragment.this.status.page);

                        JSONArray data = resJson.optJSONArray("data");
                        data = CellUtil.filterData(data);

                        // If the list currently ends with a footer cell, a new array without any
                        // isFooterData cell replaces data, so the next page goes before the
                        // footer. Example: [p1, p2, f1, f2] becomes [p1, p2], then [p1, p2, p3,
                        // p4] after this page.
                        try {
                            if (SearchFragment.this.data != null && SearchFragment.this.data.length() > 0) {
                                if (SearchFragment.this.data.optJSONObject(SearchFragment.this.data.length() - 1).optBoolean("isFooterData", false) == true) {
                                    JSONArray tempArray = new JSONArray();
                                    int iend = SearchFragment.this.data.length();
                                    for (int i = 0; i < iend; i++) {
                                        if (SearchFragment.this.data.optJSONObject(i).optBoolean("isFooterData", false) != true) {
                                            tempArray.put(SearchFragment.this.data.optJSONObject(i));
                                        }
                                    }
                                    SearchFragment.this.data = tempArray;
                                }
                            }
                        } catch (Exception e) {
                            Trace.e(e);
                        }

                        JSONArray addedData = addData(SearchFragment.this.data, data);

                        // On the last page the saved footer cells are appended again, so [p1, p2,
                        // p3, p4] ends as [p1, p2, p3, p4, f1, f2].
                        if (SearchFragment.this.status.isMore == false) {
                            addedData = addData(addedData, mFooterData);
                        }

                        adapter.setData(addedData);

                        // Only the new page is numbered, continuing mProductNumber from earlier
                        // pages.
                        putProductIndex(data);
                        CellUtil.setGridFromTo(adapter);
                        adapter.notifyDataSetChanged();

                        setNoNetworkViewVisible(false);

                        requestingMore = false;

                        // Unlike on the first page, these are assigned even when absent, so a page
                        // without a key sets it to null and sends nothing for it.
                        trcData = resJson.optJSONArray("productDispTrcCd");
                        adTrcData = resJson.optJSONArray("adDispTrcUrl");
                        etcTrcUrl = resJson.optJSONArray("etcTrcUrl");
                        setTrcCd();

                        // The logUrl items of later pages go straight to AccessLogger rather than
                        // through sendLogUrlCd.
                        if (resJson.has("logUrl")) {
                            AccessLogger.getInstance().sendUrlLog(Intro.instance, resJson.optJSONObject("logUrl").optJSONArray("items"));
                        }
                    } catch (Exception e) {
                        Trace.e("SearchFragment", e);
                        requestingMore = false;
                    }
                    // The indicator is hidden after both success and parse failure.
                    hideIndicator();
                }
            }, new Response.ErrorListener() {
                @Override
                    public void onErrorResponse(VolleyError error) {
                    try {
                        hideIndicator();
                        requestingMore = false;
                    } catch (Exception e) {
                        Trace.e("SearchFragment", e);
                    }
                }
            });
            VolleyInstance.getInstance().getRequestQueue().add(request);
        } catch (Exception e) {
            Trace.e("SearchFragment", e);
        }
    }

    @Override
    public void onResume() {
        // Focus goes to the list before the base onResume runs, and the stamp is then refreshed so
        // analytics reflects this screen again.
        listView.requestFocus();
        super.onResume();
        try {
            updateStamp();
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    /**
     * Copies search state into the current analytics stamp and GA dimensions: filters parsed from
     * status.curUrl, experiment labels from status, result fields of the last response and a
     * segment from the first cells. Each absent parameter sets its field to null, so no value from
     * an earlier search survives. An exception is logged and skips the remaining updates.
     */
    @Override
    public void updateStamp() {
        try {
            Uri uri = Uri.parse(getStatus().curUrl);
            // bubbleKeywords takes precedence over searchKeyword. A plain keyword is decoded twice
            // and clears the re-keyword.
            if (uri.getQueryParameter("bubbleKeywords") == null && uri.getQueryParameter("searchKeyword") != null) {
                String k = uri.getQueryParameter("searchKeyword");
                k = URLDecoder.decode(k, "utf-8");
                k = URLDecoder.decode(k, "utf-8");

                GALastStampManager.getInstance().getCurrentStamp().setKeyword(k);
                GALastStampManager.getInstance().getCurrentStamp().setReKeyword(null);
            } else if (uri.getQueryParameter("bubbleKeywords") != null) {
                String k;
                String rek;
                // bubbleKeywords is decoded once, split on commas, and each chosen part decoded
                // again. The first part is the keyword and the last is the re-keyword, which is
                // null when there is a single part. Example: "a,b,c" gives keyword a and
                // re-keyword c.
                String[] ss = URLDecoder.decode(uri.getQueryParameter("bubbleKeywords"), "utf-8").split(",");
                k = ss[0];
                rek = ss[ss.length - 1];
                if (ss.length == 1) {
                    rek = null;
                }
                GALastStampManager.getInstance().getCurrentStamp().setKeyword(URLDecoder.decode(k, "utf-8"));
                GALastStampManager.getInstance().getCurrentStamp().setReKeyword(rek != null ? URLDecoder.decode(rek, "utf-8") : null);
            }
            // sortCd is stored with a "sortCd" prefix, so sortCd=A gives "sortCdA". When a
            // response exists, its search_sort_type, defaulting to "NP", replaces this value
            // below.
            if (uri.getQueryParameter("sortCd") != null) {
                GALastStampManager.getInstance().getCurrentStamp().setSortCd("sortCd" + uri.getQueryParameter("sortCd"));
            } else {
                GALastStampManager.getInstance().getCurrentStamp().setSortCd(null);
            }
            if (uri.getQueryParameter("dispCtgrNo") != null) {
                GALastStampManager.getInstance().getCurrentStamp().setCategoryNo(uri.getQueryParameter("dispCtgrNo"));
            } else {
                GALastStampManager.getInstance().getCurrentStamp().setCategoryNo(null);
            }
            // catalogYN must be exactly "Y"; it sets both the stamp field and the same-product
            // event dimension.
            if ("Y".equals(uri.getQueryParameter("catalogYN"))) {
                GALastStampManager.getInstance().getCurrentStamp().setSameProduct("Y");
                GATracker.getInstance().setCustomDimentionForCurrentScreenForEvent(GALastStampManager.INDEX_SAME_PRODUCT_EVENT, "Y");
            } else {
                GALastStampManager.getInstance().getCurrentStamp().setSameProduct(null);
                GATracker.getInstance().setCustomDimentionForCurrentScreenForEvent(GALastStampManager.INDEX_SAME_PRODUCT_EVENT, null);
            }

            if (uri.getQueryParameter("brandCd") != null) {
                GALastStampManager.getInstance().getCurrentStamp().setBrand(uri.getQueryParameter("brandCd"));
            } else {
                GALastStampManager.getInstance().getCurrentStamp().setBrand(null);
            }
            if (uri.getQueryParameter("sellerNos") != null) {
                GALastStampManager.getInstance().getCurrentStamp().setPartner(uri.getQueryParameter("sellerNos"));
            } else {
                GALastStampManager.getInstance().getCurrentStamp().setPartner(null);
            }
            if (uri.getQueryParameter("attributes") != null) {
                GALastStampManager.getInstance().getCurrentStamp().setAttrribute(uri.getQueryParameter("attributes"));
            } else {
                GALastStampManager.getInstance().getCurrentStamp().setAttrribute(null);
            }
            if (uri.getQueryParameter("fromPrice") != null) {
                GALastStampManager.getInstance().getCurrentStamp().setMinCost(uri.getQueryParameter("fromPrice"));
            } else {
                GALastStampManager.getInstance().getCurrentStamp().setMinCost(null);
            }
            if (uri.getQueryParameter("toPrice") != null) {
                GALastStampManager.getInstance().getCurrentStamp().setMaxCost(uri.getQueryParameter("toPrice"));
            } else {
                GALastStampManager.getInstance().getCurrentStamp().setMaxCost(null);
            }
            if (uri.getQueryParameter("inKeyword") != null) {
                GALastStampManager.getInstance().getCurrentStamp().setInResultKeyword(
                        URLDecoder.decode(uri.getQueryParameter("inKeyword"), "utf-8"));
            } else {
                GALastStampManager.getInstance().getCurrentStamp().setInResultKeyword(null);
            }
            if (uri.getQueryParameter("benefits") != null) {
                GALastStampManager.getInstance().getCurrentStamp().setSearchDetailCheck(
                        uri.getQueryParameter("benefits"));
            } else {
                GALastStampManager.getInstance().getCurrentStamp().setSearchDetailCheck(null);
            }

            GALastStampManager.getInstance().getCurrentStamp().setJustBeforeKeyword(GATracker.getJustBeforeTypingKeyword());
            GATracker.setCustomDimentionForCurrentScreenForEvent(GALastStampManager.INDEX_JUST_BEFORE_KEYWORD_EVENT, GATracker.getJustBeforeTypingKeyword());

            GALastStampManager.getInstance().getCurrentStamp().setAbTest(status.abTest);
            GATracker.setABTestForCurrentScreen(status.abTest);
            GALastStampManager.getInstance().getCurrentStamp().setAbTest4(status.abTest4);
            GATracker.setCustomDimentionForCurrentScreenForEvent(GALastStampManager.INDEX_AB_TEST_EVENT2,
                    status.abTest4);
            // Result fields come from the last first-page response. search_no_result_yn is "Y"
            // only when productCount is the string "0".
            if (response != null) {
                GALastStampManager.getInstance().getCurrentStamp().setSearch_call_id(response.optString("search_call_id", null));
                GALastStampManager.getInstance().getCurrentStamp().setSearch_result_cnt(response.optString("productCount", null));
                GALastStampManager.getInstance().getCurrentStamp().setSearch_view_type(response.optString("search_view_type", null));
                GALastStampManager.getInstance().getCurrentStamp().setSearch_ad_show(response.optString("search_ad_show", null));
                GALastStampManager.getInstance().getCurrentStamp().setSearch_custom_key(response.optString("search_custom_key", null));
                GALastStampManager.getInstance().getCurrentStamp().setSearch_custom_yn(response.optString("search_custom_yn", null));
                GALastStampManager.getInstance().getCurrentStamp().setSortCd(response.optString("search_sort_type", "NP"));
                if ("0".equals(response.optString("productCount", null))) {
                    GALastStampManager.getInstance().getCurrentStamp().setSearch_no_result_yn("Y");
                } else {
                    GALastStampManager.getInstance().getCurrentStamp().setSearch_no_result_yn("N");
                }
            }
            // The segment is cleared first, then taken from the first selected filter of the first
            // type-254 cell among the first five cells. The search stops at that cell whether or
            // not a filter was selected.
            GALastStampManager.getInstance().getCurrentStamp().setSeg(null);
            GATracker.setCustomDimentionForCurrentScreenForEvent(GALastStampManager.INDEX_SEG_EVENT, null);
            if (data != null) {
                for (int i = 0; i < data.length() && i < 5; i++) {
                    JSONObject o = data.optJSONObject(i);
                    if (CellType.fromString(o.optString("groupName")) == 254) {
                        JSONArray filterList = o.optJSONArray("filterList");
                        for (int j = 0; j < filterList.length(); j++) {
                            if ("Y".equals(filterList.optJSONObject(j).optString("selectedYN"))) {
                                String text = filterList.optJSONObject(j).optString("text");
                                GALastStampManager.getInstance().getCurrentStamp().setSeg(text);
                                GATracker.setCustomDimentionForCurrentScreenForEvent(GALastStampManager.INDEX_SEG_EVENT, text);
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Trace.e("SearchFragment", e);
        }
    }

    public void productDispTrcCd(JSONArray data) {
    }

    /**
     * Sends the ad display tracking array through AccessLogger; null sends nothing.
     */
    public void adDispTrcCd(JSONArray data) {
        if (data != null) {
            try {
                AccessLogger.getInstance().sendUrlLog(Intro.instance, data);
            } catch (Exception e) {
                Trace.e("SearchFragment", e);
            }
        }
    }

    /**
     * Handled the same way as adDispTrcCd, for the etcTrcUrl array.
     */
    public void etcTrcUrlCd(JSONArray data) {
        if (data != null) {
            try {
                AccessLogger.getInstance().sendUrlLog(Intro.instance, data);
            } catch (Exception e) {
                Trace.e("SearchFragment", e);
            }
        }
    }

    /**
     * Fills the placeholders in each logUrl item's url and sends it. {{url}} becomes the current
     * native item's URL. {{referer}} becomes the previous stack item's URL, else the current
     * browser's URL, else the current item's URL, each URL-encoded. {{googleId}} and {{deviceId}}
     * take Mobile11stApplication.adid and adidmd5, and {{deviceUId}} is removed. An exception
     * stops the remaining items.
     */
    public void sendLogUrlCd(JSONArray data) {
        try {
            if (data != null && data != null && data.length() > 0) {
                String cd = null;

                for (int i = 0; i < data.length(); i++) {
                    cd = data.optJSONObject(i).optString("url");

                    if (cd.contains("{{url}}")) {
                        cd = cd.replace("{{url}}", URLEncoder.encode(HBComponentManager.getInstance().getCurrentNativeViewItem().getHttpFormatUrl(), "utf-8"));
                    }

                    if (cd.contains("{{referer}}")) {
                        HBComponentManager.NativeStackItem mCurrentNativeStackItem = HBComponentManager.getInstance().getCurrentNativeViewItem();
                        HBComponentManager.NativeStackItem beforeView = HBComponentManager.getInstance().beforeNativeStackItem(mCurrentNativeStackItem.browserNo, mCurrentNativeStackItem.wbflIndex, mCurrentNativeStackItem);
                        if (beforeView != null) {
                            cd = cd.replace("{{referer}}", URLEncoder.encode(beforeView.getHttpFormatUrl(), "utf-8"));
                        } else if (HBComponentManager.getInstance().getCurrentBrowser() != null) {
                            cd = cd.replace("{{referer}}", URLEncoder.encode(HBComponentManager.getInstance().getCurrentBrowser().getCurrentURL(), "utf-8"));
                        } else {
                            cd = cd.replace("{{referer}}", URLEncoder.encode(HBComponentManager.getInstance().getCurrentNativeViewItem().getHttpFormatUrl(), "utf-8"));
                        }
                    }

                    if (cd.contains("{{googleId}}")) {
                        cd = cd.replace("{{googleId}}", Mobile11stApplication.adid);
                    }

                    if (cd.contains("{{deviceId}}")) {
                        cd = cd.replace("{{deviceId}}", Mobile11stApplication.adidmd5);
                    }

                    if (cd.contains("{{deviceUId}}")) {
                        cd = cd.replace("{{deviceUId}}", "");
                    }

                    AccessLogger.getInstance().sendUrlLog(Intro.instance, cd);
                }
            }
        } catch (Exception e) {
            Trace.e("SearchFragment", e);
        }
    }

    /**
     * Sets the static SubFragmentStatus.searchStatus from searchMeta.listingType, ignoring case:
     * search is 1, model 2, category 3, and anything else or missing is 0. It then passes the
     * tracking arrays held in the fields to their send methods.
     */
    public void setTrcCd() {
        try {
            if (mMetaData != null && mMetaData.has("listingType")) {
                if (mMetaData.optString("listingType").equalsIgnoreCase("search")) {
                    SubFragmentStatus.searchStatus = 1;
                } else if (mMetaData.optString("listingType").equalsIgnoreCase("model")) {
                    SubFragmentStatus.searchStatus = 2;
                } else if (mMetaData.optString("listingType").equalsIgnoreCase("category")) {
                    SubFragmentStatus.searchStatus = 3;
                } else {
                    SubFragmentStatus.searchStatus = 0;
                }
            } else {
                SubFragmentStatus.searchStatus = 0;
            }

            adDispTrcCd(adTrcData);
            productDispTrcCd(trcData);
            etcTrcUrlCd(etcTrcUrl);
        } catch (Exception e) {
            Trace.e("SearchFragment", e);
        }
    }

    /**
     * Returns 1, 2 or 3 for the selected view item text of the first type-102 cell and also stores
     * it in status.viewType. It returns 0 when that cell has no matching selected item or when no
     * type-102 cell exists. data must be non-null.
     */
    private int getViewType() {
        for (int i = 0; i < data.length(); i++) {
            JSONObject dataObj = data.optJSONObject(i);
            if (CellType.fromString(dataObj.optString("groupName")) == 102) {
                JSONArray viewItems = dataObj.optJSONArray("viewItems");

                if (viewItems != null) {
                    for (int j = 0; j < viewItems.length(); j++) {
                        JSONObject item = viewItems.optJSONObject(j);
                        if ("Y".equals(item.optString("selected"))) {
                            if ("리스트형".equals(item.optString("text"))) {
                                status.viewType = 1;
                                return status.viewType;
                            } else if ("이미지형".equals(item.optString("text"))) {
                                status.viewType = 2;
                                return status.viewType;
                            } else if ("슬라이드형".equals(item.optString("text"))) {
                                status.viewType = 3;
                                return status.viewType;
                            }
                        }
                    }
                }

                // Only the first type-102 cell is examined.
                break;
            }
        }
        return 0;
    }

    /**
     * Numbers product cells in order. Each of the eleven listed types takes the next
     * PRODUCT_NUMBER, type 263 advances the counter by 6 and takes the result, and type 102 gets
     * PRODUCT_COUNT. Example starting from 0: types 23, 102, 32, 263, 33 get 1, the count, 2, 8
     * and 9.
     */
    private void putProductIndex(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                int type = CellType.fromString(data.optJSONObject(i).optString("groupName"));

                if (type == 23 ||
                        type == 32 ||
                        type == 33 ||
                        type == 260 ||
                        type == 261 ||
                        type == 262 ||
                        type == 237 ||
                        type == 238 ||
                        type == 239 ||
                        type == 136 ||
                        type == 184) {
                    data.optJSONObject(i).put("PRODUCT_NUMBER", ++mProductNumber);
                } else if (type == 102) {
                    data.optJSONObject(i).put("PRODUCT_COUNT", status.productCount);
                } else if (type == 263) {
                    mProductNumber += 6;
                    data.optJSONObject(i).put("PRODUCT_NUMBER", mProductNumber);
                }
            }
        } catch (Exception e) {
            Trace.e("SearchFragment", e);
        }
    }

    /**
     * Only cell type 25 is handled. It forces status.isMore true and starts requestMore; after a
     * first page, this click is the only place in this class that turns paging back on.
     */
    CellCreator.OnCellClickListener onCellClickListener = new CellCreator.OnCellClickListener() {

        @Override
        public void onClick(CellCreator.CellHolder holder, int clickDepth, int clickIndex) {
            try {
                String strType = holder.data.optString("groupName");
                int type = CellType.fromString(strType);
                switch (type) {
                    case 25:
                        status.isMore = true;
                        requestMore(holder.convertView);
                        break;
                }
            } catch (Exception e) {
                Trace.e("SearchFragment", e);
            }
        }
    };

    /**
     * True until the first onCreateView starts the initial load.
     */
    boolean first = true;


    /**
     * Last first-visible row and its top offset from onScroll, plus the last scroll state, which
     * gates showProductNum.
     */
    int thisFirstVisibleItem = 0;
    int thisListTop = 0;
    int mScrollState = 0;

    /**
     * Hides the count guide; used below API 11 in place of the fade animation.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                productGuideLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                Trace.e("SearchFragment", e);
            }
        }
    };
}
