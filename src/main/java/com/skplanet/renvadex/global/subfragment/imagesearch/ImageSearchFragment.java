/*
 * Shows image-search results as a native list. An argument string is parsed into a result URL plus
 * image details, the URL is fetched with Volley, and filterData reshapes the JSON "data" array
 * into cell rows that GridListAdapter draws. onCreate makes the adapter, the first onCreateView
 * issues the request, and later view recreations reattach the adapter with the rows it still
 * holds. Column changes rebuild rows from the cached response without a new request, while
 * category clicks refetch. For the two camera search types, back presses and header clicks
 * relaunch ImageSearchCameraActivity with request code 223.
 */
package com.skplanet.renvadex.global.subfragment.imagesearch;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellType;
import com.skplanet.renvadex.global.cell.CellUtil;
import com.skplanet.renvadex.global.gird.GridListAdapter;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.NativeFragment;
import com.skplanet.renvadex.global.toucheffect.TouchEffectImageView;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20PageIdFromGA;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.util.Trace;

public class ImageSearchFragment extends NativeFragment {
    /**
     * Floating bar toggled by the scroll listener; it becomes visible once the first list item is
     * scrolled away.
     */
    private View mTopFloating;

    /**
     * Last parsed response; column changes rebuild the rows from its "data" array instead of
     * refetching.
     */
    private JSONObject mResJson = null;

    /**
     * Rows handed to the adapter; set to null while a request loads so the list shows empty.
     */
    private JSONArray mData = null;

    /**
     * Last category row (type 125) seen by filterData; its "viewItems" array supplies the new
     * category name on depth-2 clicks.
     */
    private JSONObject mCtgrItem = null;

    /**
     * Argument string of the last request, prefix included; a category click rewrites the category
     * inside it and requests it again.
     */
    private String mUrl = "";

    /**
     * True until the first onCreateView has issued the initial request; afterwards recreated views
     * reuse the adapter's rows.
     */
    private boolean first = true;

    /**
     * Loading overlay, inflated once by showLoading and afterwards only attached and detached.
     */
    private View connectingView = null;

    /**
     * Static, so the column count is shared by every instance. It is reset to 2 when a view is
     * first created and when the camera is started; a recreated view restores mViewCol.
     */
    public static int mItemViewCol = 2;

    /** The column count this instance's rows were last built with. */
    private int mViewCol = 2;

    /**
     * Cleared in onCreate and set after the first header row is built, so only later builds flag
     * info and header rows with isFirstLoad.
     */
    private boolean mIsFirst;

    /**
     * Category decoded from the second comma field of a shooting/history argument; it is also the
     * text replaced in mUrl on category clicks.
     */
    private String mCatetory;

    /**
     * Image paths decoded from fields three to five; the first two go to the camera activity and
     * the crop path becomes each info row's thumbPath.
     */
    private String mImgPath;

    private String mAppImgPath;

    private String mCropImgPath;

    private String mArgString;

    /**
     * Set by requestUpdate to "shooting", "history" or "listing" and compared with ImageSearchType
     * values to decide whether the camera can be relaunched.
     */
    private String mSearchType;

    /**
     * Optional sixth and seventh fields, sent to the camera only on a retake; a shorter argument
     * leaves them null or holding the previous request's values.
     */
    private String mRectStr;

    private String mRatioStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The argument string read here is parsed later by requestUpdate, which the first
            // onCreateView calls.
            mIsFirst = false;
            mArgString = getArguments().getString("ARG_STRING");
            // The adapter outlives view recreation, so it is built only once and keeps its rows
            // when onCreateView runs again.
            if(adapter == null) {
                adapter = new GridListAdapter(getContext(), onCellClickListener);
                adapter.setGridMarginAndDesignForCell(Mobile11stApplication.dp16, Mobile11stApplication.dp16, Mobile11stApplication.dp8, 264);
            }
        } catch(Exception e) {
            Trace.e("ImageSearchFragment", e);
        }
    }

    @Override
    public boolean consumeBackPress(){
        // Returns true only when the camera activity was launched, telling the caller the back
        // press was handled; listing searches return false.
        boolean ret = false;
        try {
           ret = startCameraActivity(false);
        } catch(Exception e) {
            Trace.e("ImageSearchFragment", e);
        }
        return ret;
    }

    /**
     * Only the two camera search types relaunch the camera; for any other mSearchType nothing
     * starts and false is returned.
     */
    private boolean startCameraActivity(boolean isRetake) {
        boolean ret = false;
        try {
            if(ImageSearchType.SERVER_SHOT.getValue().equals(mSearchType)
                    || ImageSearchType.HISTORY_SHOT.getValue().equals(mSearchType)) {

                // Resets the shared column count so the next result screen starts with two
                // columns.
                mItemViewCol = 2;
                Intent i = new Intent(Intro.instance, ImageSearchCameraActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing camera activity back to the front
                // instead of stacking another one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("START_TYPE_FLAG", true);
                i.putExtra("START_CATEGORY", mCatetory);
                i.putExtra("START_IMG_PATH", mImgPath);
                i.putExtra("START_APP_IMG_PATH", mAppImgPath);
                if(ImageSearchType.HISTORY_SHOT.getValue().equals(mSearchType)) {
                    i.putExtra("START_IS_HISTORY", true);
                }
                // On a retake the previous crop rectangle and ratio are sent back so the camera
                // can restore them.
                if(isRetake) {
                    i.putExtra("START_CROP_RECT", mRectStr);
                    i.putExtra("START_XY_RATIO", mRatioStr);
                }
                Intro.instance.startActivityForResult(i, 223);
                // Set only after the launch call returns, so an exception leaves the result false.
                ret = true;
            } else {
                ret = false;
            }
        } catch(Exception e) {
            Trace.e("ImageSearchFragment", e);
        }
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_search_fragment, null);
        setRoot((ViewGroup) v);
        try {
            // A first view always starts with two columns; a recreated view restores the count
            // this instance last built with, since the static field may have changed meanwhile.
            mItemViewCol = first ? 2 : mViewCol;
            mTopFloating = root.findViewById(R.id.layout_top_floating);
            TouchEffectImageView backKey = (TouchEffectImageView)root.findViewById(R.id.btn_back);
            backKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Unlike startCameraActivity, this back key leaves the column count alone
                        // and sends only START_TYPE_FLAG, without category or image extras.
                        if(ImageSearchType.SERVER_SHOT.getValue().equals(mSearchType)
                                || ImageSearchType.HISTORY_SHOT.getValue().equals(mSearchType)) {
                            Intent i = new Intent(Intro.instance, ImageSearchCameraActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.putExtra("START_TYPE_FLAG", true);
                            Intro.instance.startActivityForResult(i, 223);
                        } else {
                            // Other search types leave through the hybrid history-back scheme.
                            HBSchemeManager.getInstance().openHybridScheme(view, "app://history/back", Intro.instance);
                        }
                    } catch(Exception e) {
                        Trace.e("ImageSearchFragment", e);
                    }
                }
            });
            TouchEffectImageView colChange = (TouchEffectImageView)root.findViewById(R.id.btn_change);
            colChange.setBackgroundResource(mItemViewCol == 3 ? R.drawable.image_search_fragment_img : R.drawable.image_search_fragment_img_2);
            colChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Toggles between two and three columns, then rebuilds rows from the
                        // cached response so product rows get the new viewType and the feedback
                        // row moves to the matching threshold.
                        if(mItemViewCol == 2) {
                            mItemViewCol = 3;
                            view.setBackgroundResource(R.drawable.image_search_fragment_img);
                        } else {
                            mItemViewCol = 2;
                            view.setBackgroundResource(R.drawable.image_search_fragment_img_2);
                        }
                        // Resetting the adapter, jumping to the top and installing a fresh scroll
                        // listener also restarts the listener's counters for the new row layout.
                        listView.setAdapter(adapter);
                        filterData(mResJson.optJSONArray("data"));
                        adapter.setData(mData);
                        CellUtil.setGridFromTo(adapter);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(0);
                        setScrollListener();
                    } catch(Exception e) {
                        Trace.e("ImageSearchFragment", e);
                    }
                }
            });
            listView = (ListView) root.findViewById(R.id.list);
            listView.setClipToPadding(false);
            // Only the first view creation fetches, using the argument string read in onCreate.
            if (first) {
                first = false;
                requestUpdate(mArgString, 1);
            } else {
                setScrollListener();
                listView.setAdapter(adapter);
            }
        } catch(Exception e) {
            Trace.e("ImageSearchFragment", e);
        }
        return v;
    }

    /**
     * Each call installs a new listener that replaces the previous one, so its tracked counts
     * start again from zero.
     */
    public void setScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int mVisibleItemCount;
            int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Impressions are logged when the user starts dragging and when scrolling stops,
                // not on every scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    GAOnClickListener.impressedOfListView(view,adapter);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // Keeps the largest visible-item count seen; the top button appears once the
                    // previously recorded first visible position reaches it. Example: with at most
                    // 6 items visible, it shows when the first visible index was 6 or more.
                    if (mVisibleItemCount < visibleItemCount) {
                        mVisibleItemCount = visibleItemCount;
                    }
                    if (mLastFirstVisibleItem >= mVisibleItemCount) {
                        Intro.instance.showTopButton();
                    } else {
                        Intro.instance.hideTopButton();
                    }
                    // Stored after the comparison, so the button decision lags one scroll callback
                    // behind.
                    mLastFirstVisibleItem = firstVisibleItem;
                    // top floating view is shown once the first item is scrolled away
                    if(firstVisibleItem > 0) {
                        mTopFloating.setVisibility(View.VISIBLE);
                    } else {
                        // The bar is hidden only when a first child exists, so an empty list
                        // leaves it as it was.
                        View v = view.getChildAt(0);
                        if(v != null) {
                            mTopFloating.setVisibility(View.GONE);
                        }
                    }
                } catch(Exception e) {
                    Trace.e("ImageSearchFragment", e);
                }
            }
        });
    }

    /**
     * Routes cell clicks by depth: 0 relaunches the camera, 1 sets the column count, 2 switches to
     * another category.
     */
    CellCreator.OnCellClickListener onCellClickListener = new CellCreator.OnCellClickListener() {
        public void onClick(CellCreator.CellHolder holder, int depth, int index) {
            switch (depth) {
                case 0:
                    try {
                        // Index 0 opens the camera fresh, falling back to history back for
                        // searches that cannot relaunch it; any other index is a retake that sends
                        // the saved crop.
                        if(index == 0) {
                            if(!startCameraActivity(false)) {
                                HBComponentManager.getInstance().loadUrl("app://history/back");
                            }
                        } else {
                            startCameraActivity(true);
                        }
                    } catch(Exception e) {
                        Trace.e("ImageSearchFragment", e);
                    }
                    break;

                case 1:
                    try {
                        TouchEffectImageView colChange = (TouchEffectImageView)root.findViewById(R.id.btn_change);
                        // Index 2 selects three columns and every other index two; the rebuild
                        // matches the column toggle button.
                        if(index == 2) {
                            mItemViewCol = 3;
                            colChange.setBackgroundResource(R.drawable.image_search_fragment_img);
                        } else {
                            mItemViewCol = 2;
                            colChange.setBackgroundResource(R.drawable.image_search_fragment_img_2);
                        }
                        listView.setAdapter(adapter);
                        filterData(mResJson.optJSONArray("data"));
                        adapter.setData(mData);
                        CellUtil.setGridFromTo(adapter);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(0);
                        setScrollListener();
                    } catch(Exception e) {
                        Trace.e("ImageSearchFragment", e);
                    }
                    break;

                case 2:
                    try {
                        if(mCtgrItem != null) {
                            // Swaps the current category name inside the stored argument string
                            // for the chosen item's engCategoryNm and refetches; String.replace
                            // changes every occurrence. Example: "shooting/u,bag,..." with
                            // engCategoryNm "shoes" becomes "shooting/u,shoes,...".
                            mUrl = mUrl.replace(mCatetory, mCtgrItem.optJSONArray("viewItems").optJSONObject(index).optString("engCategoryNm"));
                            requestUpdate(mUrl, 0);
                        }
                    } catch(Exception e) {
                        Trace.e("ImageSearchFragment", e);
                    }
                    break;
            }
        }
    };

    /**
     * Clears the visible rows and shows the loading overlay before parsing, so the list stays
     * empty until a response or error arrives.
     */
    @Override
    public void requestUpdate(String url, int i){
        try {
            mUrl = url;
            listView.setAdapter(adapter);
            mData = null;
            adapter.setData(mData);
            adapter.notifyDataSetChanged();

            String real_url = mUrl;

            showLoading();

            // Camera arguments look like "shooting/URL,category,img,appImg,crop[,rect[,ratio]]" or
            // the same with "history/": the prefix sets mSearchType, the first field is the
            // request URL and the rest are URL-decoded as UTF-8. With fewer than five fields the
            // indexing throws, which is logged and no request is sent.
            if (real_url.startsWith("shooting/") || real_url.startsWith("history/")) {
                if (real_url.startsWith("shooting/")) {
                    real_url = real_url.replace("shooting/", "");
                    mSearchType = "shooting";
                } else {
                    real_url = real_url.replace("history/", "");
                    mSearchType = "history";
                }

                String[] argStrList = real_url.split(",");
                startUrl = argStrList[0];
                mCatetory = URLDecoder.decode(argStrList[1], "utf-8");
                mImgPath = URLDecoder.decode(argStrList[2], "utf-8");
                mAppImgPath = URLDecoder.decode(argStrList[3], "utf-8");
                mCropImgPath = URLDecoder.decode(argStrList[4], "utf-8");
                if(argStrList.length >= 6) { mRectStr = URLDecoder.decode(argStrList[5], "utf-8");}
                if(argStrList.length >= 7) { mRatioStr = URLDecoder.decode(argStrList[6], "utf-8");}
            } else {
                // Any other string is used whole as the request URL.
                mSearchType = "listing";
                startUrl = real_url;
            }
            GATracker.sendScreenView(startUrl);
            StringRequestWithCookie request = new StringRequestWithCookie(getContext(), startUrl, "UTF-8",

                    new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        mResJson = new JSONObject(response);
                        Trace.d("ImageSearchFragment", "requestUpdate <- resJon=" + mResJson.toString());

                        // A redirect replaces this native view and loads the redirect target; the
                        // rows below are still built from the same response.
                        if (mResJson.has("redirectMeta")) {
                            String redirectUrl = mResJson.optJSONObject("redirectMeta").optString("redirectUrl");
                            HBComponentManager.getInstance().rollbackLastNativeView();
                            HBComponentManager.getInstance().loadUri(redirectUrl);
                        }
                        listView.setAdapter(adapter);
                        filterData(mResJson.optJSONArray("data"));

                        adapter.setData(mData);
                        CellUtil.setGridFromTo(adapter);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(0);
                        setScrollListener();

                        // Stores the argument string on the current native view item.
                        HBComponentManager.getInstance().getCurrentNativeViewItem().action = mUrl;
                        // The page id comes from the GA lookup of the current URL; only when that
                        // yields "unknown" is the response's own pageId used, itself defaulting to
                        // "unknown".
                        String newPageId = Log20PageIdFromGA.get(status.curUrl);
                        if ("unknown".equals(newPageId) && mResJson.has("pageId")) {
                            newPageId = mResJson.optString("pageId", "unknown");
                        }
                        status.log20PageId = newPageId;
                        status.data = mResJson;

                        GATracker.sendScreenView(status.curUrl, null, null, null, null, null, null, null, null, null, null, true, status.log20PageId, status.data);

                    } catch(Exception e) {
                        Trace.e("ImageSearchFragment", e);
                    }
                    // Outside the try, so the overlay is removed even when parsing or row building
                    // fails.
                    hideLoading();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the list stays empty, since rows were cleared before the request,
                    // and the no-network view is shown.
                    hideLoading();
                    setNoNetworkViewVisible(true);
                }
            });
            // Volley delivers both callbacks on the main thread, so they can touch the list
            // directly.
            VolleyInstance.getInstance().getRequestQueue().add(request);
        } catch (Exception e) {
            Trace.e("ImageSearchFragment", e);
        }
    }

    /**
     * Turns the raw "data" array into adapter rows and records the column count used, which
     * onCreateView restores on recreation. Only five group types are kept; rows of any other type
     * are dropped.
     */
    public void filterData(JSONArray listData) {
        mViewCol = mItemViewCol;
        try {
            // With no data at all, the rows are a thumbnail info row with viewType 0 and a no-data
            // row; no feedback or padding row is added.
            if (listData == null) {
                mData = new JSONArray();
                //info cell
                JSONObject infoObj = new JSONObject();
                infoObj.put("groupName", "imgSearchProductInfo");
                // Here the info row carries searchType only for history searches, unlike the info
                // rows built in the loop.
                if ("history".equals(mSearchType))
                    infoObj.put("searchType", mSearchType);
                if (mIsFirst)
                    infoObj.put("isFirstLoad", true);
                infoObj.put("thumbPath", mCropImgPath);
                infoObj.put("viewType", 0);
                mData.put(infoObj);

                JSONObject infoObj2 = new JSONObject();
                infoObj2.put("groupName", "imgSearchProductNoData");
                mData.put(infoObj2);
            } else {
                mData = new JSONArray();
                int len = listData.length();
                boolean isNoData = false;
                boolean isAddVOC = false;
                // i indexes the raw array; k counts only product rows (type 264) and decides where
                // the feedback row goes.
                for (int i = 0, k = 0; i < len; i++) {
                    JSONObject objItem = listData.optJSONObject(i);
                    int type = CellType.fromString(objItem.optString("groupName"));
                    // Header rows are annotated in place: these puts modify the objects inside
                    // mResJson, and each rebuild overwrites them with current values.
                    if (type == 126 || type == 265) {
                        objItem.put("searchType", mSearchType);
                        if (mIsFirst)
                            objItem.put("isFirstLoad", true);
                        objItem.put("thumbPath", mCropImgPath);
                        objItem.put("viewType", mItemViewCol);
                        objItem.put("category", mCatetory);
                        mData.put(objItem);
                        mIsFirst = true;
                    } else if(type == 264) {
                        // The feedback row is inserted before a set product count: 10 on phones
                        // and 8 on tablets at two columns, 15 and 12 at three, which is five or
                        // four full grid rows. Example: at two columns on a phone, products 0 to 9
                        // are added, then the feedback row, then product 10.
                        if (mItemViewCol == 2) {
                            if (Mobile11stApplication.isTablet) {
                                if (k == 8) {
                                    JSONObject infoObj = new JSONObject();
                                    infoObj.put("groupName", "imgSearchProductVOC");
                                    infoObj.put("bottom", true);
                                    mData.put(infoObj);
                                    isAddVOC = true;
                                }
                            } else {
                                if (k == 10) {
                                    JSONObject infoObj = new JSONObject();
                                    infoObj.put("groupName", "imgSearchProductVOC");
                                    infoObj.put("bottom", true);
                                    mData.put(infoObj);
                                    isAddVOC = true;
                                }
                            }
                        } else {
                            if (Mobile11stApplication.isTablet) {
                                if (k == 12) {
                                    JSONObject infoObj = new JSONObject();
                                    infoObj.put("groupName", "imgSearchProductVOC");
                                    infoObj.put("bottom", true);
                                    mData.put(infoObj);
                                    isAddVOC = true;
                                }
                            } else {
                                if (k == 15) {
                                    JSONObject infoObj = new JSONObject();
                                    infoObj.put("groupName", "imgSearchProductVOC");
                                    infoObj.put("bottom", true);
                                    mData.put(infoObj);
                                    isAddVOC = true;
                                }
                            }
                        }
                        mData.put(objItem);
                        k++;
                    } else if (type == 11) {
                        if (i == 0) {
                            JSONObject infoObj = new JSONObject();
                            infoObj.put("groupName", "imgSearchProductInfo");
                            infoObj.put("searchType", mSearchType);
                            if (mIsFirst)
                                infoObj.put("isFirstLoad", true);
                            infoObj.put("thumbPath", mCropImgPath);
                            infoObj.put("viewType", 0);
                            mData.put(infoObj);
                        }
                        // Remembered so that no trailing padding row is added.
                        isNoData = true;
                         objItem.put("groupName", "imgSearchProductNoData");
                        mData.put(objItem);
                    } else if (type == 125) {
                        if (i == 0) {
                            JSONObject infoObj = new JSONObject();
                            infoObj.put("groupName", "imgSearchProductInfo");
                            infoObj.put("searchType", mSearchType);
                            if (mIsFirst)
                                infoObj.put("isFirstLoad", true);
                            infoObj.put("thumbPath", mCropImgPath);
                            infoObj.put("viewType", 0);
                            mData.put(infoObj);
                        }
                        mCtgrItem = objItem;
                        mData.put(objItem);
                    }
                }
                // Fewer products than the threshold means no inline feedback row, so one is
                // appended at the end with bottom false.
                if(!isAddVOC) {
                    JSONObject infoObj = new JSONObject();
                    infoObj.put("groupName", "imgSearchProductVOC");
                    infoObj.put("bottom", false);
                    mData.put(infoObj);
                }
                if(!isNoData) {
                    JSONObject infoObj = new JSONObject();
                    infoObj.put("groupName", "imgSearchProductPadding");
                    mData.put(infoObj);
                }
            }
        } catch (Exception e) {
            Trace.e("ImageSearchFragment", e);
        }
    }

    /**
     * Hides the base class indicator and sets its flag, then lays this fragment's own overlay over
     * the root.
     */
    private void showLoading() {
        try {
            hideIndicator();
            showingIndicator = true;
            // The overlay and its looping three-frame animation, 200 ms per frame so one cycle
            // takes 600 ms, are built only on first use.
            if (connectingView == null) {
                connectingView = LayoutInflater.from(Intro.instance).inflate(R.layout.image_search_fragment_2, null);
                ImageView loadingIcon = (ImageView) connectingView.findViewById(R.id.loading_icon);
                AnimationDrawable animation = new AnimationDrawable();
                animation.addFrame(getResources().getDrawable(R.drawable.image_search_fragment_img_3), 200);
                animation.addFrame(getResources().getDrawable(R.drawable.image_search_fragment_img_4), 200);
                animation.addFrame(getResources().getDrawable(R.drawable.image_search_fragment_img_5), 200);
                animation.setOneShot(false);
                loadingIcon.setImageDrawable(animation);
                animation.start();
            }
            // Attached only when detached, since adding a view that already has a parent throws.
            if (connectingView.getParent() == null)
                root.addView(connectingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch(Exception e) {
            Trace.e("ImageSearchFragment", e);
        }
    }

    /**
     * Detaches the overlay from whatever parent holds it and keeps it for the next showLoading; it
     * does nothing when the overlay was never shown or is already detached.
     */
    private void hideLoading() {
        showingIndicator = false;
        if (connectingView != null && connectingView.getParent() != null)
            ((ViewGroup) connectingView.getParent()).removeView(connectingView);
    }
}
