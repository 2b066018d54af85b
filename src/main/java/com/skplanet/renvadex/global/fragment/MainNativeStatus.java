/*
 * Mutable holder for a native main page's paging and scroll state, loaded JSON and A/B test
 * labels, starting at page 1 of 1 with success set and no more pages.
 */
package com.skplanet.renvadex.global.fragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainNativeStatus {

    public boolean isMore = false;
    public boolean isSuccess = true;

    public int page = 1;
    public String curUrl;
    public String moreUrl;

    public int position = 0;
    public int fromTop = 0;
    public int pageTotal = 1;
    public int productCount = 0;
    public int viewType = 1;

    public String log20PageId;
    public JSONObject data;
    public JSONArray homeLayerData;

    /**
     * The A/B labels start null, meaning not set.
     */
    public String abTest = null;
    public String abTest2 = null;
    public String abTest3 = null;
    public String abTest4 = null;
    public String abTest5 = null;
}
