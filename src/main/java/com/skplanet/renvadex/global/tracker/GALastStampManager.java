/*
 * Keeps per-product analytics stamps so that attribution captured while browsing can later be
 * attached to a Google Analytics ecommerce Product. The snapshot methods copy the single shared
 * currentStamp, or a given stamp, into a map keyed by product number. setStameToProduct writes a
 * stamp's non-null fields onto a Product as custom dimensions at the INDEX_ slot numbers.
 * loadStamps and flushStamps read and write that map, plus a content-visit-rate object, to files.
 * getContentVisitRate returns null until loadStamps has run.
 */
package com.skplanet.renvadex.global.tracker;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.intro.Intro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skt.tmall.mobile.util.FileUtil;
import skt.tmall.mobile.util.Trace;

public class GALastStampManager {

    /**
     * Custom-dimension slot numbers read by setStameToProduct at call time. The fields are not
     * final, so reassigning one changes the slot used by every later call.
     */
    public static int INDEX_FROM_CELL = 31;
    public static int INDEX_KEYWORD_FOR_PRODUCT = 28;
    public static int INDEX_FILTER_CATEGORY = 30;
    public static int INDEX_RESEARCH_KEYWORD_FOR_PRODUCT = 29;
    public static int INDEX_ADD_INFO1 = 34;
    public static int INDEX_ADD_INFO2 = 35;
    public static int INDEX_ADD_INFO3 = 36;
    public static int INDEX_CATEGORY1 = 37;
    public static int INDEX_CATEGORY2 = 38;
    public static int INDEX_CATEGORY3 = 39;
    public static int INDEX_CATEGORY4 = 40;
    public static int INDEX_SAME_PRODUCT_EVENT = 42;
    public static int INDEX_SAME_PRODUCT = 43;
    public static int INDEX_BRAND = 32;
    public static int INDEX_AB_TEST_USER = 61;
    public static int INDEX_AB_TEST_SESSION = 84;
    public static int INDEX_SELLER_NO = 11;
    public static int INDEX_SELLER_NO_EVENT = 14;
    public static int INDEX_AB_TEST_EC = 45;
    public static int INDEX_AB_TEST_EVENT = 44;
    public static int INDEX_AB_TEST_EVENT2 = 93;
    public static int INDEX_AB_TEST2_EC = 83;
    public static int INDEX_AB_TEST3_EC = 88;
    public static int INDEX_AB_TEST4_EC = 89;

    public static int INDEX_AB_TEST5_EC = 100;

    public static int INDEX_VIA_URL = 49;
    public static int INDEX_JUST_BEFORE_KEYWORD_EVENT = 59;
    public static int INDEX_JUST_BEFORE_KEYWORD_EC = 60;

    public static int INDEX_SHOCKING_DEAL = 47;
    public static int INDEX_NOW_DELIVERY = 64;
    public static int INDEX_PRODUCT_TYPE = 66;
    public static int INDEX_RETAIL = 68;
    public static int INDEX_SMART_OPTION = 70;

    public static int INDEX_SHOCKING_DEAL_EVENT = 46;
    public static int INDEX_NOW_DELIVERY_EVENT = 63;
    public static int INDEX_PRODUCT_TYPE_EVENT = 65;
    public static int INDEX_RETAIL_EVENT = 67;
    public static int INDEX_SMART_OPTION_EVENT = 69;

    public static int INDEX_SUBINDEX = 75;
    public static int INDEX_CONTENT_KEY = 76;
    public static int INDEX_SEG_EC = 86;
    public static int INDEX_SEG_EVENT = 85;

    public static int INDEX_APP_AREA_EVENT = 94;
    public static int INDEX_APP_AREA_EC = 95;

    /**
     * Created lazily by getInstance, so every caller shares one stamps map and one currentStamp.
     */
    static GALastStampManager instance = null;
    /**
     * Keyed by product number. Each value is whatever copy() returned, never the caller's own
     * stamp object.
     */
    private Map<String, GALastStamp> stamps = new HashMap<String, GALastStamp>();

    /**
     * The live stamp that callers fill in through getCurrentStamp; snapshot(prdNo, force) stores a
     * copy of whatever it holds at that moment.
     */
    private GALastStamp currentStamp = new GALastStamp();

    public static GALastStampManager getInstance() {
        if (instance == null)
            instance = new GALastStampManager();
        return instance;
    }

    /**
     * Returns null for a product number that was never snapshotted or has been trimmed away by
     * flushStamps.
     */
    public GALastStamp getStampFor(String prdNo) {
        return stamps.get(prdNo);
    }

    public void snapshot(String prdNo) {
        snapshot(prdNo, false);
    }

    /**
     * The first write for a product number wins here: an existing entry is kept and only its
     * lastUseTime is refreshed.
     */
    public void snapshot(String prdNo, GALastStamp stamp) {


        // Example: snapshot("A", s1) then snapshot("A", s2) leaves the copy of s1 stored; the
        // second call only updates the timestamp.
        if (stamps.get(prdNo) == null)
            stamps.put(prdNo, stamp.copy());
        stamps.get(prdNo).lastUseTime = System.currentTimeMillis();
    }

    public void snapshot(String prdNo, boolean force) {
        // With force set, an existing entry is replaced by a fresh copy of currentStamp. Either
        // way the entry's lastUseTime becomes now, which flushStamps uses when trimming.
        if (stamps.get(prdNo) == null || force)

            stamps.put(prdNo, currentStamp.copy());
        stamps.get(prdNo).lastUseTime = System.currentTimeMillis();
    }

    /**
     * Null stamp fields leave whatever the product already had in that slot untouched. Refreshing
     * lastUseTime affects trimming only when the stamp passed in is the instance stored in the
     * map, as getStampFor returns.
     */
    public void setStameToProduct(Product product, GALastStamp prdNoStamp, ProductAction action) {
        prdNoStamp.lastUseTime = System.currentTimeMillis();

        // The action list is set only when both the content value and an action are present, so
        // callers without an action can pass null.
        if (prdNoStamp.getFromContent() != null && action != null)
            action.setProductActionList(prdNoStamp.getFromContent());

        if (prdNoStamp.getFromCell() != null)
            product.setCustomDimension(INDEX_FROM_CELL, prdNoStamp.getFromCell());

        if (prdNoStamp.getKeyword() != null)
            product.setCustomDimension(INDEX_KEYWORD_FOR_PRODUCT, prdNoStamp.getKeyword());

        if (prdNoStamp.getCategoryNo() != null)
            product.setCustomDimension(INDEX_FILTER_CATEGORY, prdNoStamp.getCategoryNo());

        if (prdNoStamp.getReKeyword() != null)
            product.setCustomDimension(INDEX_RESEARCH_KEYWORD_FOR_PRODUCT, prdNoStamp.getReKeyword());

        if (prdNoStamp.getAddInfo1() != null)
            product.setCustomDimension(INDEX_ADD_INFO1, prdNoStamp.getAddInfo1());

        if (prdNoStamp.getAddInfo2() != null)
            product.setCustomDimension(INDEX_ADD_INFO2, prdNoStamp.getAddInfo2());

        if (prdNoStamp.getAddInfo3() != null)
            product.setCustomDimension(INDEX_ADD_INFO3, prdNoStamp.getAddInfo3());

        if (prdNoStamp.getSellerNo() != null)
            product.setCustomDimension(INDEX_SELLER_NO, prdNoStamp.getSellerNo());

        if (prdNoStamp.getCategory1() != null)
            product.setCustomDimension(INDEX_CATEGORY1, prdNoStamp.getCategory1());

        if (prdNoStamp.getCategory2() != null)
            product.setCustomDimension(INDEX_CATEGORY2, prdNoStamp.getCategory2());

        if (prdNoStamp.getCategory3() != null)
            product.setCustomDimension(INDEX_CATEGORY3, prdNoStamp.getCategory3());

        if (prdNoStamp.getCategory4() != null)
            product.setCustomDimension(INDEX_CATEGORY4, prdNoStamp.getCategory4());

        if (prdNoStamp.getAbTest() != null)
            product.setCustomDimension(INDEX_AB_TEST_EC, prdNoStamp.getAbTest());

        if (prdNoStamp.getAbTest2() != null)
            product.setCustomDimension(INDEX_AB_TEST2_EC, prdNoStamp.getAbTest2());

        if (prdNoStamp.getAbTest3() != null)
            product.setCustomDimension(INDEX_AB_TEST3_EC, prdNoStamp.getAbTest3());

        if (prdNoStamp.getAbTest4() != null)
            product.setCustomDimension(INDEX_AB_TEST4_EC, prdNoStamp.getAbTest4());

        if (prdNoStamp.getAbTest5() != null)
            product.setCustomDimension(INDEX_AB_TEST5_EC, prdNoStamp.getAbTest5());

        if (prdNoStamp.getVialUrl() != null)
            product.setCustomDimension(INDEX_VIA_URL, prdNoStamp.getVialUrl());

        if (prdNoStamp.getSubIndex() != null)
            product.setCustomDimension(INDEX_SUBINDEX, prdNoStamp.getSubIndex());

        if (prdNoStamp.getContentKey() != null)
            product.setCustomDimension(INDEX_CONTENT_KEY, prdNoStamp.getContentKey());

        if (prdNoStamp.getAppArea() != null)
            product.setCustomDimension(INDEX_APP_AREA_EC, prdNoStamp.getAppArea());

        if (prdNoStamp.getSeg() != null)
            product.setCustomDimension(INDEX_SEG_EC, prdNoStamp.getSeg());

        if (prdNoStamp.getSameProduct() != null)
            product.setCustomDimension(INDEX_SAME_PRODUCT, prdNoStamp.getSameProduct());

        if (prdNoStamp.getBrand() != null)
            product.setCustomDimension(INDEX_BRAND, prdNoStamp.getBrand());


        // -1 means no position; any other value, 0 included, is set on the product.
        if (prdNoStamp.getPosition() != -1)
            product.setPosition(prdNoStamp.getPosition());


        if (prdNoStamp.getJustBeforeKeyword() != null)
            product.setCustomDimension(INDEX_JUST_BEFORE_KEYWORD_EC, prdNoStamp.getJustBeforeKeyword());

        if (prdNoStamp.getShorkingDeal() != null)
            product.setCustomDimension(INDEX_SHOCKING_DEAL, prdNoStamp.getShorkingDeal());


        if (prdNoStamp.getNowDelivery() != null)
            product.setCustomDimension(INDEX_NOW_DELIVERY, prdNoStamp.getNowDelivery());

        if (prdNoStamp.getProductType() != null)
            product.setCustomDimension(INDEX_PRODUCT_TYPE, prdNoStamp.getProductType());


        if (prdNoStamp.getRetail() != null)
            product.setCustomDimension(INDEX_RETAIL, prdNoStamp.getRetail());

        if (prdNoStamp.getSmartOption() != null)
            product.setCustomDimension(INDEX_SMART_OPTION, prdNoStamp.getSmartOption());
    }

    /**
     * Null until loadStamps runs; flushStamps writes whatever it holds, null included.
     */
    private GAContentVisitRate contentVisitRate = null;

    /**
     * Returns the shared object itself, so a caller's edits change what the next snapshot copies.
     */
    public GALastStamp getCurrentStamp() {
        return currentStamp;
    }

    /**
     * Synchronized together with loadStamps, so a save and a load on this instance don't
     * interleave.
     */
    public synchronized void flushStamps() {
        try {
            // Keep the most recently used stamps once the cache grows too large
            if (stamps.size() > 320) {
                List<GALastStamp> list = new ArrayList();
                list.addAll(stamps.values());
                Collections.sort(list);

                // Keys are copied to an array first so entries can be removed during the loop
                // without iterating the live keySet.
                Object[] keys = stamps.keySet().toArray();
                // Trimming runs only above 320 entries, so index 150 always exists. Entries older
                // than that element's timestamp are removed and ties are kept; which element lands
                // at index 150 depends on GALastStamp's own ordering.
                long cuttime = list.get(150).lastUseTime;
                for (Object k : keys)
                    if (stamps.get(k).lastUseTime < cuttime) {
                        stamps.remove(k);
                    }
            }
            // The file context is Auth.activity, or Intro.instance when that is null. Both files
            // are overwritten on each flush.
            FileUtil.writeObjectToFile(Auth.activity == null ? Intro.instance : Auth.activity, stamps, "GALastStamps");
            FileUtil.writeObjectToFile(Auth.activity == null ? Intro.instance : Auth.activity, contentVisitRate, "contentVisitRate");
        } catch (Exception e) {
            Trace.e("GALastStampManager", e);
        }
    }

    /**
     * Reads the map from disk only when the in-memory map is empty, so stamps gathered in this run
     * aren't replaced by the saved copy.
     */
    public synchronized void loadStamps() {
        try {
            if (stamps == null || stamps.size() == 0)
                stamps = (Map<String, GALastStamp>) FileUtil.readFileToObject(Auth.activity == null ? Intro.instance : Auth.activity, "GALastStamps");
            // A null result from the read becomes an empty map, so later get and put calls don't
            // hit a null map.
            if (stamps == null)
                stamps = new HashMap();

            if (contentVisitRate == null)
                contentVisitRate = (GAContentVisitRate) FileUtil.readFileToObject(Auth.activity == null ? Intro.instance : Auth.activity, "contentVisitRate");
            if (contentVisitRate == null) contentVisitRate = new GAContentVisitRate();
            // The tracker receives a copy as its starting value, while this manager keeps the
            // original for later reads and for saving.
            GATracker.setStartGAContentVisitRate(contentVisitRate.copy());
        } catch (Exception e) {
            // An exception such as a failed cast is logged, and the fields keep whatever was
            // assigned before it.
            Trace.e("GALastStampManager", e);
        }
    }

    public GAContentVisitRate getContentVisitRate(){
        return contentVisitRate ;
    }
}
