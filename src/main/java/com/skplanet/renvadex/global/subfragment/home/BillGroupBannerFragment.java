/*
 * Shows a full-screen list of home bill-group banners built from the static JSON string
 * billGroupBannerData. onCreateView sets up the ListView with top padding, a 40dp footer spacer
 * and a GridListAdapter. It then parses the string and passes the result to setData, which numbers
 * the type-68 groups and loads the adapter. Finally setScrollListener attaches impression tracking
 * and the top-button toggle. A parse or data failure is logged and leaves the list empty.
 */
package com.skplanet.renvadex.global.subfragment.home;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellType;
import com.skplanet.renvadex.global.cell.CellUtil;
import com.skplanet.renvadex.global.gird.GridListAdapter;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.NativeFragment;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

/**
 * <pre>
 * 
 * BillGroupBannerFragment.java
 * 설명 : 홈빌 합배너 전체화면(68)
 *
 * </pre>
 */
public class BillGroupBannerFragment extends NativeFragment
{
    /**
     * Static, so every instance shares it; it is read only in onCreateView, so it must hold the
     * JSON text before the view is built, and text that cannot be parsed is caught and logged
     * there.
     */
    public static String billGroupBannerData = null;
    
    /**
     * Created in onCreateView; setData fills it only when it is non-null, so an earlier call just
     * tags the JSON objects.
     */
    private GridListAdapter mGridListAdapter;

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        try
        {
            // Any exception from this assignment is logged and creation carries on.
            status.curUrl = "홈빌배너전체화면";
        }
        catch (Exception e)
        {
            Trace.e(e);
        }
    }

    @Override
    public void onDestroy()
    {
        Trace.d("11st-BillGroupBannerFragment", ">onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.intro_home_billboard, null);
        setRoot((ViewGroup) root);

        listView = (ListView) root.findViewById(R.id.home_billboard_set);
        // Dividers are turned off, so rows are separated only by the adapter's own grid settings.
        listView.setPadding(0, Mobile11stApplication.dp44, 0, 0);
        listView.setDividerHeight(0);
        
        mGridListAdapter = new GridListAdapter(getContext(), onCellClickListener);
        // Converts 1dp to pixels for the device, for example 1px at 160dpi and 3px at 480dpi,
        // truncated by the int cast.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                                                     this.getContext().getResources().getDisplayMetrics());
        mGridListAdapter.setGridMarginAndDesign(0, 0, 0, 0,
                                                margin, 0);

        // This empty 40dp frame is added as a footer, leaving blank space after the last row; it
        // is attached before setAdapter, as older ListView versions require.
        FrameLayout header = new FrameLayout(getContext());
        header.setLayoutParams(new AbsListView.LayoutParams(listView.getWidth(),
                                                                    (int) TypedValue.applyDimension(
                                                                        TypedValue.COMPLEX_UNIT_DIP, 40,
                                                                        this.getContext().getResources()
                                                                            .getDisplayMetrics())));
        listView.addFooterView(header);
        listView.setAdapter(mGridListAdapter);
        
        try
        {
            // Parsing runs after the adapter exists, so setData can fill it; setScrollListener is
            // reached only if parsing and setData do not throw.
            JSONObject jsonObj = new JSONObject(billGroupBannerData);
            setData(jsonObj);
            
            setScrollListener();
            
        }
        catch (Exception e)
        {
            Trace.e(e);
        }

        return root;
    }

    @Override
    public void requestUpdate(String url, int appendType)
    {
    }
    @Override
    public void requestMore()
    {
    }


    @Override
    public void onResume()
    {
        Trace.d("11st-BillGroupBannerFragment", ">onResume");
        listView.requestFocus();
        
        //프로그래스바 숨김
        hideIndicator();
        
        super.onResume();
    }

    /*
     * Numbers the bill-board groups (cell type 68) with "accountIndex",
     * starting at 0, and hands the whole list to the adapter.
     */
    public void setData(JSONObject json)
    {
        if (json != null)
        {
            // The put calls below change the objects inside this same array, so the adapter
            // receives the tagged objects.
            JSONArray ja = json.optJSONArray("billGroupBannerList");
            int accountIndex = 0;
            for (int p = 0; p < ja.length(); p++) {
                JSONObject groupObj = ja.optJSONObject(p);
                String groupName = groupObj.optString("groupName");

                // Only groups whose type maps to 68 are numbered; for types [68, other, 68] the
                // result is accountIndex "0", none, "1", stored as strings. The counter advances
                // even if the put fails.
                if (CellType.fromString(groupName) == 68) {
                    try {
                        groupObj.put("accountIndex", String.valueOf(accountIndex));
                    } catch (Exception ex) {
                        Trace.e(ex);
                    }
                    accountIndex = accountIndex + 1;
                }
            }
            
            if(mGridListAdapter != null)
            {
                mGridListAdapter.setData(ja);
                // The grid ranges are computed from the new data before notifyDataSetChanged
                // redraws the list.
                CellUtil.setGridFromTo(mGridListAdapter);
                mGridListAdapter.notifyDataSetChanged();
            }
        }
    }
    

    public void setScrollListener()
    {
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                // First visible position from the previous onScroll call, not the current one.
                int mLastFirstVisibleItem;

                // Largest visible-row count seen so far; it only grows.
                int mVisibleItemCount;

                @Override
                public void onScrollStateChanged(AbsListView v, int scrollState)
                {
                    // Impressions are logged when a touch scroll starts and when scrolling stops,
                    // not during flings.
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_IDLE)
                    {
                        GAOnClickListener.impressedOfListView(v, mGridListAdapter);
                    }

                }

                @Override
                public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    try
                    {
                        if (this.mVisibleItemCount < visibleItemCount)
                        {
                            this.mVisibleItemCount = visibleItemCount;
                        }
                        // With a largest count of 5, a previous first position of 5 shows the top
                        // button and 4 hides it; because the previous position is used, the button
                        // reacts one scroll event late.
                        if (this.mLastFirstVisibleItem >= this.mVisibleItemCount)
                        {
                            Intro.instance.showTopButton();
                        }
                        else if (mLastFirstVisibleItem < this.mVisibleItemCount)
                        {
                            Intro.instance.hideTopButton();
                        }

                        this.mLastFirstVisibleItem = firstVisibleItem;
                    }
                    catch (Exception e)
                    {
                        Trace.e(e);
                    }
                }
            });
    }
    
    /**
     * Handed to the GridListAdapter when the view is created, to receive cell clicks.
     */
    CellCreator.OnCellClickListener onCellClickListener;
    
}
