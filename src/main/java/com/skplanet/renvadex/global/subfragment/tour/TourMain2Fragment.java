/*
 * Fetches a tour category page as JSON and shows its cells in a ListView through a
 * GridListAdapter. The first cell of type 191 is also copied into a floating header that appears
 * once the list scrolls that cell up to the top. onCreate fixes the start URL and the adapter. The
 * first onCreateView calls requestUpdate, and later ones rebuild from the stored data. The
 * response handler fills the shared status fields, adds a bottom divider, builds the header and
 * sends display tracking. topFloatingIndex links constructTopFloating to the scroll listener.
 */
package com.skplanet.renvadex.global.subfragment.tour;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellType;
import com.skplanet.renvadex.global.cell.CellUtil;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.gird.GridListAdapter;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.NativeFragment;
import com.skplanet.renvadex.global.subfragment.SubFragmentStatus;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

/**
 * 여행 대분류 2 전용 서브프래그먼트
 */
public class TourMain2Fragment extends NativeFragment {
    /**
     * Holds the copy of the floating cell, and the scroll listener toggles its visibility.
     */
    FrameLayout topFloating;

    /**
     * Cell clicks do nothing in this fragment.
     */
    CellCreator.OnCellClickListener onCellClickListener = new CellCreator.OnCellClickListener() {
        @Override
        public void onClick(CellCreator.CellHolder holder, int clickDepth, int clickIndex) {
        }
    };

    /**
     * Kept from the last response so that setTrcCd can run again when the view is recreated.
     */
    JSONArray trcData = null;
    JSONArray adTrcData = null;
    /**
     * Integer.MAX_VALUE means there is no floating cell, and the scroll checks then never show the
     * header.
     */
    int topFloatingIndex = Integer.MAX_VALUE;
    /**
     * The last filtered cell list, reused to rebuild the header when the view is recreated.
     */
    JSONArray data = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read only when startUrl is unset, so a value already held is kept.
        if (startUrl == null) {
            startUrl = getArguments().getString("ARG_STRING");
        }

        if (status.curUrl == null)
            status.curUrl = startUrl;

        // The adapter is created once, on the application context, and outlives recreated views.
        if (adapter == null) {
            adapter = new GridListAdapter(getActivity().getApplicationContext(), onCellClickListener);
            adapter.setGridMarginAndDesign(0, 0, 0, 0, 0, 0);
        }
    }

    /**
     * first is true only until the first onCreateView, so only that call fetches. keepListPosition
     * is set by a URL marker and cleared by the response.
     */
    boolean first = true;
    boolean keepListPosition = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View r = inflater.inflate(R.layout.new_main_fragment, null);
        setRoot((ViewGroup) r);
        topFloating = (FrameLayout) r.findViewById(R.id.top_floating);
        listView = (ListView) r.findViewById(R.id.listview);
        // Rows start below a 52-dp top padding but still draw into it while scrolling, because
        // clipping to padding is off.
        listView.setPadding(0, Mobile11stApplication.dp52, 0, 0);
        listView.setClipToPadding(false);
        if (first) {
            first = false;
            showIndicator();
            requestUpdate(startUrl, 1);
        } else {
            // Later view creations make no request: footer, scroll listener, header, adapter and
            // tracking are restored from stored state.
            reviveFooter(listView);
            setScrollListener();
            constructTopFloating(data);
            listView.setAdapter(adapter);
            setTrcCd();
        }
        return r;
    }
    public void constructTopFloating(JSONArray data) {
        try {
            // SDK_INT above 10 means API 11 or later, and older devices get no floating header.
            if (android.os.Build.VERSION.SDK_INT > 10) {   //API 11 3.0
                // Reset first, so data without a type 191 cell leaves the header empty and
                // disabled.
                topFloatingIndex = Integer.MAX_VALUE;
                topFloating.removeAllViews();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    // 191: 상단 플로팅으로 띄울 셀 타입
                    if (CellType.fromString(item.optString("groupName")) == 191) {
                        // Only the first type 191 cell is used. It is built as a fresh cell with
                        // no padding and its title and line hidden, then bound with its list
                        // index.
                        final View v = CellCreator.createListCell(null, getActivity(), item, onCellClickListener);
                        v.setPadding(0, 0, 0, 0);
                        v.findViewById(R.id.title).setVisibility(View.GONE);
                        v.findViewById(R.id.line).setVisibility(View.GONE);

                        CellCreator.updateListCell(getActivity(), item, v, i);
                        topFloating.addView(v);
                        // Records the adapter position that the scroll listener compares against.
                        topFloatingIndex = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Failures such as a null data array are logged, and the header stays in its reset
            // state.
            Trace.e("TourMain2Fragment", e);
        }
    }
    /**
     * Reads the appListPos query parameter, so "...?appListPos=12" gives 12. A missing, empty or
     * non-numeric value gives 0, because parse errors are caught.
     */
    public int getListSelectedPos(String surl) {
        int listPos = 0;
        try {
            Uri uri = android.net.Uri.parse(surl);
            String pos = uri.getQueryParameter("appListPos");
            if (pos != null && pos.length()>0)
                listPos = Integer.parseInt(pos);
        } catch (Exception e) {
            Trace.e("TourMain2Fragment", e);

        }

        return listPos;
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            updateStamp();
        } catch (Exception e) {
            Trace.e(e);
        }
    }
    /**
     * Empty here, though onResume and requestUpdate both call it.
     */
    @Override
    public void updateStamp() {
    }

    @Override
    public void requestUpdate(String surl, int page) {
        // KEEP_LIST_POSITION 표시가 있으면 응답 후 목록 위치를 해당 셀로 이동
        if (surl.contains("KEEP_LIST_POSITION")) {
            // The marker is stripped from the URL before use, and the flag is consumed when the
            // response arrives.
            keepListPosition = true;
            surl = surl.replace("KEEP_LIST_POSITION", "");
        }
        // curUrl is stored without the page suffix.
        status.curUrl = surl;
        updateStamp();
        // For page 3 the request URL ends in "&page=3", while page 1 is sent unchanged.
        if (page > 1) surl = surl + "&page=" + page;
        // The target position comes from the final request URL and is captured before the request
        // is sent.
        final int selectedPos = getListSelectedPos(surl);
        StringRequestWithCookie request = new StringRequestWithCookie(getActivity(), surl, "UTF-8", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resJson = new JSONObject(response);
                    Trace.d("TourMain2Fragment", "<- Category json=" + resJson.toString());
                    // The footer is rebuilt from the response's footerData.
                    removeAllFooterView(listView);
                    setFinishSearchMode(listView);

                    nativeFooter = constructFooter(listView, resJson.optJSONArray("footerData"), onCellClickListener);
                    listView.setAdapter(adapter);
                    // Only "Y" counts as more pages. This must be set before
                    // constructBottomDivider, which reads status.isMore.
                    status.isMore = "Y".equals(resJson.optString("isMore"));
                    status.moreUrl = resJson.optString("moreUrl");
                    status.page = resJson.optInt("page");

                    //-- data parsing
                    data = resJson.optJSONArray("data");
                    // Filtering happens before the divider is added and before the adapter sees
                    // the data.
                    data = CellUtil.filterData(data);  //필터링한 후
                    constructBottomDivider(data);      //마지막에 divider추가
                    adapter.setData(data);

                    CellUtil.setGridFromTo(adapter);
                    adapter.notifyDataSetChanged();

                    // Jumps to appListPos, or to 0 when none was given.
                    listView.setSelection(selectedPos);
                    CellCreator.updateListCellFooter(getActivity(), null, nativeFooter, 0);

                    setScrollListener();
                    setNoNetworkViewVisible(false);

                    // Built from the same filtered data as the adapter, so topFloatingIndex
                    // matches list positions.
                    constructTopFloating(data);
                    // The tracking arrays are replaced only when their keys are present; otherwise
                    // the previous arrays are kept.
                    if (resJson.has("productDispTrcCd")) {
                        trcData = resJson.optJSONArray("productDispTrcCd");
                    }

                    if (resJson.has("adDispTrcUrl")) {
                        adTrcData = resJson.optJSONArray("adDispTrcUrl");
                    }
                    setTrcCd();
                    searchKeyword(PreloadData.getInstance().getPreloadJson().optString("tourGnbTextAppScheme"));

                    //데이터로깅
                    if (resJson.has("logUrl")) {
                        AccessLogger.getInstance().sendUrlLog(Intro.instance, resJson.optJSONObject("logUrl").optJSONArray("items"));
                    }

                    // When the marker was present, this scrolls to the first type 191 cell. The 30
                    // ms delay lets the list lay out first, and this selection then overrides the
                    // appListPos one.
                    if (keepListPosition) {
                        keepListPosition = false;
                        for (int i=0; i<data.length(); i++) {
                            JSONObject o = data.optJSONObject(i);
                            int type = CellType.fromString(o.optString("groupName"));
                            if (type == 191) {
                                final int index = i;
                                // 목록이 그려진 뒤 0.03초 후에 위치 이동
                                listView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            listView.setSelection(index);
                                        } catch (Exception e) {
                                            Trace.e(e);
                                        }
                                    }
                                }, 30);

                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Trace.e("TourMain2Fragment", e);
                }
                // After the catch, so the indicator is hidden even when parsing fails.
                hideIndicator();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error hides the indicator and shows the no-network view.
                hideIndicator();
                setNoNetworkViewVisible(true);
            }
        });

        VolleyInstance.getInstance().getRequestQueue().add(request);
    }

    /**
     * Runs only when there are no more pages, appending a divider cell to data. The height is "20"
     * when the last cell is type 139 and "16" otherwise. With empty data, optJSONObject(-1) is
     * null, so the exception is logged and no divider is added.
     */
    public void constructBottomDivider(JSONArray data) {
        try {
            if (!status.isMore) {
                JSONObject divider = new JSONObject();
                divider.put("groupName", "cellDivider");
                if(139 == CellType.fromString(data.optJSONObject(data.length() - 1).optString("groupName")))
                    divider.put("height", "20");
                else
                    divider.put("height", "16");
                data.put(divider);
            }
        } catch (Exception e) {
            Trace.e("TourMain2Fragment", e);
        }
    }

    public void setScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Impressions are logged when a touch drag starts and when scrolling stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    GAOnClickListener.impressedOfListView(view, TourMain2Fragment.this.adapter);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    if (android.os.Build.VERSION.SDK_INT > 10) {   //API 11 3.0
                        boolean visible = false;

                        // While the floating cell is on screen, its window top minus the status
                        // bar, plus 49 dp (dp52 - dp3), is compared with 52 dp below getGnbY. Once
                        // it reaches that line, the header shows.
                        if (topFloatingIndex >= firstVisibleItem && topFloatingIndex < firstVisibleItem + visibleItemCount) {
                            final View cv = listView.getChildAt(topFloatingIndex - firstVisibleItem);
                            final int dp49 = Mobile11stApplication.dp52 - Mobile11stApplication.dp3;
                            int[] xy = new int[2];
                            cv.getLocationInWindow(xy);
                            int cvtop = xy[1] - FlexScreen.getInstance().getStatusBarHeight();
                            cvtop += dp49;
                            if (cvtop <= Mobile11stApplication.dp52 + Intro.instance.getGnbY()) {
                                visible = true;
                            } else
                                visible = false;
                        }

                        // Once the cell is at or above the first visible position, the header
                        // stays visible even if the cell's view is gone.
                        if (topFloatingIndex <= firstVisibleItem) visible = true;

                        if (visible) {
                            topFloating.setVisibility(View.VISIBLE);
                        } else {

                            topFloating.setVisibility(View.GONE);

                        }
                    }

                } catch (Exception e) {
                    Trace.e("TourMain2Fragment", e);
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the fragment pauses.
        closeKeyboard(listView);
    }

    public void setFinishSearchMode(View view) {
        closeKeyboard(view);
    }

    /**
     * A null view or context makes this a no-op.
     */
    public void closeKeyboard(View view) {
        if (view != null) {
            Context context = view.getContext();
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void adDispTrcCd(JSONArray adTrcData) {
        try {
            // Ad tracking URLs are sent only when the shared isCategoryChanged flag is true and
            // the array is non-empty.
            if (adTrcData != null && SubFragmentStatus.isCategoryChanged == true) {
                if (adTrcData.length() > 0) {
                    AccessLogger.getInstance().sendUrlLog(Intro.instance, adTrcData);
                }
            }
        } catch (Exception e) {
            Trace.e("TourMain2Fragment", e);
        }
    }

    public void productDispTrcCd(JSONArray trcData) {
        if (trcData != null) {
            // Sets the shared flag whenever product tracking data exists. Because setTrcCd checks
            // ads first, a flag set here affects only later calls.
            SubFragmentStatus.isCategoryChanged = true;
        }
    }

    /**
     * Runs after every response and on every view recreation.
     */
    public void setTrcCd() {
        try {
            adDispTrcCd(adTrcData);
            productDispTrcCd(trcData);
        } catch (Exception e) {
            Trace.e("TourMain2Fragment", e);
        }
    }
}
