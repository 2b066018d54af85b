/*
 * Drives a booking picker whose steps depend on prdTypCd in data: for "30" it collects stay dates,
 * a room count and per-room guests, then fetches and lists rooms; for "29" it picks a departure
 * day, fetches that day's items and lets one be chosen before reservation. Each choice is written
 * into the JSONObject passed to setData under SELECTED_* keys, which resetJsonData prunes when an
 * earlier choice changes. Volley requests built from URL templates in tourInfo update data and
 * rebuild rows. setData must run before any click handler or public step method, since they read
 * data unchecked.
 */
package com.skplanet.renvadex.global.subfragment.product.tour;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.anim.MorphAnimation;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.product.CustomCalendarExtendsDialog;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.subfragment.product.SelectorDialog;
import com.skplanet.renvadex.global.subfragment.tour.TourCalendarVO;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.NumberUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class TourStepView  extends FrameLayout {
    /**
     * Both room arrays are indexed by the same selector index. The dialog lists ROOM_LIST_VALUE,
     * so only indices 0 to 4 can be chosen, and the count stored is ROOM_LIST_KEY at that index,
     * e.g. index 2 gives "3".
     */
    private static final String[] ROOM_LIST_KEY = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    private static final String[] ROOM_LIST_VALUE = { "1개", "2개", "3개", "4개", "5개"};
    /**
     * Parallel age lists for the child-age selectors: a pick at index 4 stores AGE_LIST_KEY[4],
     * "5", into the room's CHILD_AGE key, and getRoomList sends that number.
     */
    private static final String[] AGE_LIST_VALUE = { "1세", "2세", "3세", "4세", "5세", "6세", "7세", "8세", "9세", "10세", "11세"};
    private static final String[] AGE_LIST_KEY = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};

    Context mContext;
    /**
     * The shared booking state. setData keeps the caller's object itself, so every put and remove
     * here is seen by whoever else holds it, including the product screen and the room detail
     * screen it is passed to.
     */
    org.json.JSONObject data;
    /**
     * Receives the (null, code, index) notifications the tour flow sends after a default or chosen
     * item is stored; createListCell sets it, and a view built only through the constructor leaves
     * it null.
     */
    CellCreator.OnCellClickListener mCellClickListener;
    /**
     * The calendar dialog currently on screen or last shown; each open dismisses a showing one
     * before replacing it, and the callbacks and the indicator code reach the dialog through this
     * field.
     */
    CustomCalendarExtendsDialog mCalendarDialog;
    /**
     * Open flags for the three steps, set by the open and close methods; the s3 click reads
     * step3Opend to toggle step3, and setData reads step1Opend.
     */
    boolean step1Opend=true;
    boolean step2Opend=false;
    boolean step3Opend=false;
    /**
     * Read from tourInfo.timeHotel in setData; when true, the toggle row step1part11 stays hidden
     * both at setup and after every date change.
     */
    boolean isTimeHotel = false;
    /**
     * init runs after the field initialisers, so the click listeners held in the fields below
     * already exist when init attaches them.
     */
    public TourStepView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }
    /**
     * The listener is assigned before setData because setData can start getTourDefaultProduct,
     * whose response calls mCellClickListener.
     */
    public static TourStepView createListCell(Context context, JSONObject data, Object cellData, final CellCreator.OnCellClickListener cellClickListener){
        TourStepView convertView = new TourStepView(context);
        convertView.mCellClickListener = cellClickListener;
        convertView.setData(data);
        return convertView;
    }
    /**
     * Inflates with a null parent and then adds the root with explicit MATCH_PARENT params,
     * because a view inflated without a parent carries no layout params of its own. Both date tabs
     * share onCalendarTabClick, which tells them apart by the clicked view, and step1part21 opens
     * the single-day tour calendar.
     */
    public void init(Context context)
    {
        View root = LayoutInflater.from(context).inflate(R.layout.tour_step, null);
        addView(root,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        root.findViewById(R.id.step1part1).setOnClickListener(onCalendarTabClick);
        root.findViewById(R.id.step1part2).setOnClickListener(onCalendarTabClick);
        root.findViewById(R.id.step1part21).setOnClickListener(onCalendarTripClick);
    }
    /**
     * Applies a check-in/check-out pair chosen outside the native dialog, with the same steps as
     * the dialog's onUpdate callback, so a change to how dates are shown belongs in both. Both
     * values are eight-digit yyyyMMdd strings, as getWeek slices them at 4, 6 and 8.
     * resetJsonData(true) runs first because any fetched room list and chosen room belong to the
     * old dates.
     */
    public void updateCalendarCheckInOut(String checkIn, String checkOut) {
        try {
            resetJsonData(true);
            data.put("SELECTED_STEP1_ROOM_START_DAY",   checkIn);
            data.put("SELECTED_STEP1_ROOM_END_DAY",     checkOut);
            // "Y" lets the step4search button run getRoomList; only "N" blocks it.
            data.put("SELECTED_STEP1_ROOM_SELECT",      "Y");

            // Each day text gets its weekday from getWeek in parentheses, and the diffOfDate value
            // goes into both the summary and the collapsed header with the 박 suffix.
            String checkInDayText    = CustomCalendarExtendsView.getDividerData(checkIn, ".");
            String checkOutDayText   = CustomCalendarExtendsView.getDividerData(checkOut, ".");

            ((TextView)findViewById(R.id.step1part1textView)).setText(checkInDayText+" ("+getWeek(checkIn)+")");
            ((TextView)findViewById(R.id.step1part2textView)).setText(checkOutDayText+" ("+getWeek(checkOut)+")");

            String diffOfDate    = CustomCalendarExtendsView.diffOfDate(checkIn, checkOut);
            ((TextView)findViewById(R.id.step1part3textView)).setText(diffOfDate+"박");
            ((TextView)findViewById(R.id.step1part1textView1)).setText(diffOfDate+"박");
            ((TextView)findViewById(R.id.step1part3checkInfo)).setText(checkInDayText +" - "+ checkOutDayText);
            ((TextView)findViewById(R.id.step1part3checkInfo)).setTextColor(Color.parseColor("#333333"));
            ((TextView)findViewById(R.id.step1part3textView)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.step1part3textViewsub)).setVisibility(View.VISIBLE);

            // The dialog may still be open when dates arrive this way, so it is closed here.
            if(mCalendarDialog!=null){
                mCalendarDialog.dismiss();
            }
            // The old room list is hidden rather than fetched again; a new search starts from
            // step4search. step1part11 then follows isTimeHotel.
            findViewById(R.id.step1part1).setSelected(false);
            findViewById(R.id.step1part2).setSelected(false);
            findViewById(R.id.step4part).setVisibility(View.GONE);
            if(isTimeHotel==false){
                findViewById(R.id.step1part11).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.step1part11).setVisibility(View.GONE);
            }
        }catch(Exception e){ Trace.e("TourStepView", e); }
    }
    View.OnClickListener onCalendarTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GAOnClickListener.onClick(v);// [ga]
            try{
                JSONObject tourInfoJson  = data.optJSONObject("tourInfo");
                if(tourInfoJson!=null){
                    String tourCalendarUrl = tourInfoJson.optString("tourCalendarUrl");
                    if(tourCalendarUrl.length()>0){
                        // Current dates are appended as a fresh "?checkIn=...&checkOut=..." query,
                        // which expects tourCalendarUrl to carry no query of its own.
                        if(data.has("SELECTED_STEP1_ROOM_START_DAY") && !"".equals(data.optString("SELECTED_STEP1_ROOM_START_DAY"))){
                            String checkIn   = data.optString("SELECTED_STEP1_ROOM_START_DAY");
                            String checkout = data.optString("SELECTED_STEP1_ROOM_END_DAY");
                            tourCalendarUrl += "?checkIn="+checkIn+"&checkOut="+checkout;
                        }
                        String spopupUrl = "app://popupBrowser/open/"+URLEncoder.encode("{\"url\":\""+tourCalendarUrl+"\",\"title\":\"\",\"showTitle\":false,\"controls\":\"\"}", "utf-8");
                        HBComponentManager.getInstance().loadUrl(spopupUrl);
                    }else{
                        JSONObject hotel = tourInfoJson.optJSONObject("hotelTypeOptionInfo");
                        // Upper limits fall back to "0" when absent or empty; slashes are stripped
                        // so a slash-separated day becomes the eight-digit form the dialog is
                        // given everywhere else.
                        String maxCheckin = "0";
                        String maxCheckout = "0";
                        if(hotel.has("maxCheckInTime") && !"".equals(hotel.optString("maxCheckInTime"))){
                            maxCheckin = hotel.optString("maxCheckInTime").replace("/", "");
                        }
                        if(hotel.has("maxCheckOutTime") && !"".equals(hotel.optString("maxCheckOutTime"))){
                            maxCheckout = hotel.optString("maxCheckOutTime").replace("/", "");
                        }
                        // Only one dialog is kept on screen: a showing one is closed before the
                        // field is pointed at the new one, because the callbacks dismiss whatever
                        // mCalendarDialog refers to.
                        if(mCalendarDialog!=null && mCalendarDialog.isShowing()){
                            mCalendarDialog.dismiss();
                        }
                        mCalendarDialog = new CustomCalendarExtendsDialog(Intro.instance);
                        // The tapped view decides the mode. The check-in tab marks itself selected
                        // and caps the range at maxCheckin, the check-out tab at maxCheckout; the
                        // lower bound is "0" in both.
                        if(v.equals(findViewById(R.id.step1part1))){
                            findViewById(R.id.step1part1).setSelected(true);
                            findViewById(R.id.step1part2).setSelected(false);
                            mCalendarDialog.setIsCheckInSetting(true);
                            mCalendarDialog.setSalesPeriod("0",maxCheckin);
                        }else{
                            findViewById(R.id.step1part1).setSelected(false);
                            findViewById(R.id.step1part2).setSelected(true);
                            mCalendarDialog.setIsCheckInSetting(false);
                            mCalendarDialog.setSalesPeriod("0",maxCheckout);
                        }
                        // Range mode, unlike showTourCalendar, which passes true for a single day.
                        mCalendarDialog.setIsOneDay(false);
                        // Holiday marks are keyed by the day with slashes removed, so the keys
                        // match the yyyyMMdd strings the dialog uses; a repeated day keeps its
                        // last entry, since HashMap.put replaces it. Only holiday fields are
                        // filled here, whereas the tour calendar also passes price, start and wait
                        // flags.
                        JSONArray dealDates = data.optJSONObject("tourInfo").optJSONObject("hotelTypeOptionInfo").optJSONArray("dealDatesV2");
                        if (dealDates != null && dealDates.length() > 0) {
                            HashMap<String, TourCalendarVO> tourCalendarVOMap = new HashMap<String, TourCalendarVO>();
                            for (int i = 0; i < dealDates.length(); i++) {
                                JSONObject obj = dealDates.optJSONObject(i);
                                TourCalendarVO tourCalendarVO = new TourCalendarVO();
                                tourCalendarVO.day = obj.optString("day", "").replaceAll("/", "");
                                tourCalendarVO.holidayYn = obj.optString("holidayYn", "N");
                                tourCalendarVO.holidayNm = obj.optString("holidayNm", "");
                                tourCalendarVOMap.put(tourCalendarVO.day, tourCalendarVO);
                            }
                            mCalendarDialog.setHolidayMap(tourCalendarVOMap);
                        }
                        // An existing selection is preloaded so that reopening shows the current
                        // range.
                        if(data.has("SELECTED_STEP1_ROOM_START_DAY") && !"".equals(data.optString("SELECTED_STEP1_ROOM_START_DAY"))){
                            mCalendarDialog.setCheckDay(data.optString("SELECTED_STEP1_ROOM_START_DAY"), data.optString("SELECTED_STEP1_ROOM_END_DAY"));
                        }
                        // Same steps as updateCalendarCheckInOut, but the dismiss below is
                        // unconditional because this callback comes from the dialog held in
                        // mCalendarDialog.
                        mCalendarDialog.setCustomCalendarDialogCallback(new CustomCalendarExtendsDialog.OnCustomCalendarDialogCallback() {
                            @Override
                            public void onUpdate(String checkIn, String checkOut) {
                                try {
                                    resetJsonData(true);
                                    data.put("SELECTED_STEP1_ROOM_START_DAY",   checkIn);
                                    data.put("SELECTED_STEP1_ROOM_END_DAY",     checkOut);
                                    data.put("SELECTED_STEP1_ROOM_SELECT",      "Y");

                                    String checkInDayText    = CustomCalendarExtendsView.getDividerData(checkIn, ".");
                                    String checkOutDayText   = CustomCalendarExtendsView.getDividerData(checkOut, ".");

                                    ((TextView)findViewById(R.id.step1part1textView)).setText(checkInDayText+" ("+getWeek(checkIn)+")");
                                    ((TextView)findViewById(R.id.step1part2textView)).setText(checkOutDayText+" ("+getWeek(checkOut)+")");

                                    String diffOfDate    = CustomCalendarExtendsView.diffOfDate(checkIn, checkOut);
                                    ((TextView)findViewById(R.id.step1part3textView)).setText(diffOfDate+"박");
                                    ((TextView)findViewById(R.id.step1part1textView1)).setText(diffOfDate+"박");
                                    ((TextView)findViewById(R.id.step1part3checkInfo)).setText(checkInDayText +" - "+ checkOutDayText);
                                    ((TextView)findViewById(R.id.step1part3checkInfo)).setTextColor(Color.parseColor("#333333"));
                                    ((TextView)findViewById(R.id.step1part3textView)).setVisibility(View.VISIBLE);
                                    ((TextView)findViewById(R.id.step1part3textViewsub)).setVisibility(View.VISIBLE);

                                    mCalendarDialog.dismiss();
                                    findViewById(R.id.step1part1).setSelected(false);
                                    findViewById(R.id.step1part2).setSelected(false);
                                    findViewById(R.id.step4part).setVisibility(View.GONE);
                                    if(isTimeHotel==false){
                                        findViewById(R.id.step1part11).setVisibility(View.VISIBLE);
                                    }else{
                                        findViewById(R.id.step1part11).setVisibility(View.GONE);
                                    }
                                }catch(Exception e){ Trace.e("TourStepView", e); }
                            }
                            @Override
                            public void onClose() {
                                mCalendarDialog.dismiss();
                                findViewById(R.id.step1part1).setSelected(false);
                                findViewById(R.id.step1part2).setSelected(false);
                            }
                        });
                        mCalendarDialog.show();
                    }
                }
            }
            catch(Exception e){ Trace.e("TourStepView", e); }
        }
    };
    /**
     * Tour-product date tab; exceptions from showTourCalendar, such as a missing tourInfo part,
     * are logged here.
     */
    View.OnClickListener onCalendarTripClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GAOnClickListener.onClick(v);// [ga]
            try{
                showTourCalendar();
            }
            catch(Exception e){ Trace.e("TourStepView", e); }
        }
    };
    /**
     * Builds the single-day calendar for tour products from tourInfo.tourTypeOptionInfo. The
     * pickable range runs from prdSvcBgnDy (or "0") to prdSvcEndDy, or, without an end day, to
     * getAfterDay(defaultStart, 30). Picking a day does not close the dialog; it starts
     * openStep2WithRequested, whose indicator is drawn over this dialog and whose schedule dialog
     * closes both when it reports isClose.
     */
    private void showTourCalendar() throws Exception{
        JSONObject hotel = data.optJSONObject("tourInfo").optJSONObject("tourTypeOptionInfo");
        String defaultStart = hotel.optString("defaultStartDy").replace("/", "");
        String minStart  = "0";
        if(hotel.has("prdSvcBgnDy") && !"".equals(hotel.optString("prdSvcBgnDy"))){       minStart  = hotel.optString("prdSvcBgnDy").replace("/", ""); }
        String maxStart  = "";
        if(hotel.has("prdSvcEndDy") && !"".equals(hotel.optString("prdSvcEndDy"))){       maxStart  = hotel.optString("prdSvcEndDy").replace("/", ""); }else{ maxStart = CustomCalendarExtendsView.getAfterDay(defaultStart, 30); }
        if(mCalendarDialog!=null && mCalendarDialog.isShowing()){
            mCalendarDialog.dismiss();
        }
        mCalendarDialog = new CustomCalendarExtendsDialog(Intro.instance);
        mCalendarDialog.setIsOneDay(true);
        mCalendarDialog.setSalesPeriod(minStart, maxStart);

        // payload calendar info
        JSONArray dealDates = data.optJSONObject("tourInfo").optJSONObject("tourTypeOptionInfo").optJSONArray("dealDatesV2");
        // Each deal day carries start, wait, price and holiday fields and goes to the map overload
        // of setSalesPeriod, after the min/max bounds set above. Its key drops slashes to match
        // the yyyyMMdd form.
        if(dealDates!=null&&dealDates.length()>0) {
            HashMap<String, TourCalendarVO> tourCalendarVOMap = new HashMap<String, TourCalendarVO>();
            for(int i=0;i<dealDates.length();i++) {
                JSONObject obj = dealDates.optJSONObject(i);
                TourCalendarVO tourCalendarVO = new TourCalendarVO();
                tourCalendarVO.day = obj.optString("day", "").replaceAll("/","");
                tourCalendarVO.startYn   = obj.optString("startYn", "N");
                tourCalendarVO.waitYn    = obj.optString("waitYn", "N");
                tourCalendarVO.price     = obj.optString("price", "");
                tourCalendarVO.holidayYn = obj.optString("holidayYn", "N");
                tourCalendarVO.holidayNm = obj.optString("holidayNm", "");
                tourCalendarVOMap.put(tourCalendarVO.day, tourCalendarVO);
            }
            mCalendarDialog.setSalesPeriod(tourCalendarVOMap);
        }
        // Start and end are both the stored departure day because this calendar selects a single
        // day; with no stored day, optString makes both the empty string.
        mCalendarDialog.setCheckDay(data.optString("SELECTED_STEP1_TOUR_START_DAY"),data.optString("SELECTED_STEP1_TOUR_START_DAY"));
        // reservationInfo becomes the dialog's info link.
        mCalendarDialog.setInfoUrl(data.optJSONObject("tourInfo").optJSONObject("tourTypeOptionInfo").optString("reservationInfo"));

        mCalendarDialog.setCustomCalendarDialogCallback(new CustomCalendarExtendsDialog.OnCustomCalendarDialogCallback() {
            @Override
            public void onUpdate(String checkIn, String checkOut) {
                try {
                    // A previously chosen room is dropped before the new day's items are
                    // requested.
                    data.remove("SELECTED_STEP4_ROOM_JSON");
                    openStep2WithRequested(checkIn);
                }catch(Exception e){ Trace.e("TourStepView", e); }
            }
            @Override
            public void onClose() {
                mCalendarDialog.dismiss();
                findViewById(R.id.step1part1).setSelected(false);
                findViewById(R.id.step1part2).setSelected(false);
            }
        });
        mCalendarDialog.show();
    }
    /**
     * Stores the given object itself as the shared state and lays out the steps for its prdTypCd;
     * codes other than "30" and "29" leave the inflated layout untouched. In the "30" branch the
     * stay dates come from one of three sources: a previous selection in data, the V2 defaults in
     * hotelTypeOptionInfo, or, lacking both, the older defaults stored with
     * SELECTED_STEP1_ROOM_SELECT "N". The first two sources also fire getRoomList.
     */
    public void setData(JSONObject data){
        this.data = data;

        if("30".equals(data.optString("prdTypCd"))){
            ((TextView)findViewById(R.id.h29_setting_title)).setText("투숙인원 선택");
            findViewById(R.id.step1part0).setVisibility(View.VISIBLE);
            findViewById(R.id.step1part).setVisibility(View.GONE);
            findViewById(R.id.step4part).setVisibility(View.GONE);
            findViewById(R.id.showstep).setVisibility(View.GONE);
            findViewById(R.id.step1part0).setVisibility(View.VISIBLE);
            findViewById(R.id.h29_setting_type_container).setVisibility(View.GONE);
            try{
                // isTimeHotel changes only when tourInfo.timeHotel exists; otherwise it keeps its
                // current value, which is false on a new view.
                if(data.optJSONObject("tourInfo")!=null && data.optJSONObject("tourInfo").optJSONObject("timeHotel")!=null){
                    isTimeHotel = data.optJSONObject("tourInfo").optJSONObject("timeHotel").optBoolean("isTimeHotel", false);
                }
            }catch(Exception e){ Trace.e("TourStepView", e); }

            // For non-time hotels, step1part11 toggles the guest container open and closed; the
            // morph animation is applied after the visibility flip.
            if(isTimeHotel==false){
                findViewById(R.id.step1part11).setVisibility(View.VISIBLE);
                findViewById(R.id.step1part11).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GAOnClickListener.onClick(v);// [ga]
                        try{
                            View part30Container = findViewById(R.id.h29_setting_type_container);
                            if(part30Container.getVisibility()==View.GONE){
                                part30Container.setVisibility(View.VISIBLE);
                            }else{
                                part30Container.setVisibility(View.GONE);
                            }
                            MorphAnimation.morph(part30Container);
                        }
                        catch(Exception e){ Trace.e("TourStepView", e); }
                    }
                });
            }else{
                findViewById(R.id.step1part11).setVisibility(View.GONE);
            }
            // s2 is shown and step3 hidden before the three open calls; openStep3 then shows step3
            // again for non-domestic products.
            findViewById(R.id.s2).setVisibility(View.VISIBLE);
            findViewById(R.id.step3).setVisibility(View.GONE);

            openStep1();
            openStep2();
            openStep3();

            // The search button fetches rooms for the current choices. optString falls back to
            // "Y", so only an explicit "N", written when no V2 default dates exist, blocks the
            // search with a toast.
            findViewById(R.id.step4search).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAOnClickListener.onClick(v);// [ga]
                    try{
                        if("N".equals(data.optString("SELECTED_STEP1_ROOM_SELECT", "Y"))){
                            Toast.makeText(Intro.instance, "체크인, 체크아웃 날짜를 입력해주세요.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        getRoomList();
                    }catch(Exception e){ Trace.e("TourStepView", e); }
                }
            });
            // checkInOutText starts as the prompt and is written into step1part3checkInfo after
            // the branches, so the prompt remains when case three runs or an exception stops case
            // two.
            String checkInOutText = "투숙일 정보를 입력 해주세요.";
            // Case one: dates are already chosen, e.g. when the view is rebuilt for the same data;
            // the texts are restored and rooms are fetched again.
            if(data.has("SELECTED_STEP1_ROOM_START_DAY") && !"".equals(data.optString("SELECTED_STEP1_ROOM_START_DAY"))){
                String startDayTitle    = CustomCalendarExtendsView.getDividerData(data.optString("SELECTED_STEP1_ROOM_START_DAY"), ".")+" ("+getWeek(data.optString("SELECTED_STEP1_ROOM_START_DAY"))+")";
                String endDayTitle      = CustomCalendarExtendsView.getDividerData(data.optString("SELECTED_STEP1_ROOM_END_DAY"), ".")+" ("+getWeek(data.optString("SELECTED_STEP1_ROOM_END_DAY"))+")";
                ((TextView)findViewById(R.id.step1part1textView)).setText(startDayTitle);
                ((TextView)findViewById(R.id.step1part2textView)).setText(endDayTitle);
                checkInOutText = startDayTitle+" - "+endDayTitle;
                ((TextView)findViewById(R.id.step1part3checkInfo)).setTextColor(Color.parseColor("#333333"));

                String diffOfDate    = CustomCalendarExtendsView.diffOfDate(data.optString("SELECTED_STEP1_ROOM_START_DAY"), data.optString("SELECTED_STEP1_ROOM_END_DAY"));
                ((TextView)findViewById(R.id.step1part3textView)).setText(diffOfDate+"박");
                ((TextView)findViewById(R.id.step1part1textView1)).setText(diffOfDate+"박");

                ((TextView)findViewById(R.id.step1part3textView)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.step1part3textViewsub)).setVisibility(View.VISIBLE);
                try{ getRoomList(); }catch(Exception e){ Trace.e("TourStepView", e); }
            }else{
                try{
                    // Cases two and three read the hotel option block; a missing tourInfo or
                    // hotelTypeOptionInfo throws here and is logged.
                    JSONObject hotel             = data.optJSONObject("tourInfo").optJSONObject("hotelTypeOptionInfo");

                    String defaultCheckInTimeV2 = hotel.optString("defaultCheckInTimeV2", "").replace("/", "");
                    String defaultCheckOutTimeV2= hotel.optString("defaultCheckOutTimeV2", "").replace("/", "");

                    // Both V2 defaults must be present to count as chosen dates.
                    if(!"".equals(defaultCheckInTimeV2) && !"".equals(defaultCheckOutTimeV2)){
                        String startDayTitle    = CustomCalendarExtendsView.getDividerData(defaultCheckInTimeV2, ".")+" ("+getWeek(defaultCheckInTimeV2)+")";
                        String endDayTitle      = CustomCalendarExtendsView.getDividerData(defaultCheckOutTimeV2, ".")+" ("+getWeek(defaultCheckOutTimeV2)+")";
                        ((TextView)findViewById(R.id.step1part1textView)).setText(startDayTitle);
                        ((TextView)findViewById(R.id.step1part2textView)).setText(endDayTitle);
                        data.put("SELECTED_STEP1_ROOM_START_DAY",   defaultCheckInTimeV2);
                        data.put("SELECTED_STEP1_ROOM_END_DAY",  defaultCheckOutTimeV2);

                        try{
                            // The room count defaults to 1 when defaultRoomCnt is absent.
                            int defaultRoomCnt = hotel.optInt("defaultRoomCnt", 1);
                            data.put("SELECTED_STEP2_ROOM_COUNT",defaultRoomCnt);

                            if(!"Y".equals(data.optJSONObject("tourInfo").optString("isDomestic"))) {
                                // Per-room defaults arrive URL-encoded, with rooms separated by
                                // "^" and a room's child ages by ",". With defaultRoomCnt 2,
                                // adults "2^1", children "2^0" and ages "5,7^0", room 1 gets 2
                                // adults and 2 children aged 5 and 7, and room 2 gets 1 adult and
                                // none. An array with fewer than defaultRoomCnt parts throws; the
                                // catch below logs it and leaves the guest array openStep3 built
                                // earlier, while the dates and room fetch still go ahead.
                                String[] defaultAdultCnt = URLDecoder.decode(hotel.optString("defaultAdultCnt"), "UTF-8").split("\\^");
                                String[] defaultChildCnt = URLDecoder.decode(hotel.optString("defaultChildCnt"), "UTF-8").split("\\^");
                                String[] defaultChildAge = URLDecoder.decode(hotel.optString("defaultChildAge"), "UTF-8").split("\\^");

                                JSONArray defaultList  = new JSONArray();
                                for(int i=0;i<defaultRoomCnt;i++){
                                    JSONObject item = new JSONObject();
                                    item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_ADULT_COUNT",defaultAdultCnt[i]);
                                    item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT",defaultChildCnt[i]);
                                    int childCnt = Integer.parseInt(defaultChildCnt[i]);
                                    if(childCnt>0){
                                        item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE1",defaultChildAge[i].split(",")[0]);
                                    }
                                    if(childCnt>1){
                                        item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE2",defaultChildAge[i].split(",")[1]);
                                    }
                                    if(childCnt>2){
                                        item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE3",defaultChildAge[i].split(",")[2]);
                                    }
                                    defaultList.put(item);
                                }
                                data.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY",defaultList);
                                // Rebuilds the guest rows from the array just stored, replacing
                                // the rows openStep3 drew during setup.
                                openStep3();
                            }
                        }catch(Exception e){ Trace.e("TourStepView", e); }
                        checkInOutText = startDayTitle+" - "+endDayTitle;
                        ((TextView)findViewById(R.id.step1part3checkInfo)).setTextColor(Color.parseColor("#333333"));
                        String diffOfDate    = CustomCalendarExtendsView.diffOfDate(defaultCheckInTimeV2, defaultCheckOutTimeV2);

                        ((TextView)findViewById(R.id.step1part3textView)).setText(diffOfDate+"박");
                        ((TextView)findViewById(R.id.step1part1textView1)).setText(diffOfDate+"박");

                        ((TextView)findViewById(R.id.step1part3textView)).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.step1part3textViewsub)).setVisibility(View.VISIBLE);

                        try{ getRoomList(); }catch(Exception e){ Trace.e("TourStepView", e); }
                    }else{
                        // Case three: with no V2 defaults, the guest picker is opened, the nights
                        // texts show placeholders, and the older
                        // defaultCheckInTime/defaultCheckOutTime are stored with the select flag
                        // "N". If the stored start day is non-empty, a later setData on the same
                        // object takes case one instead.
                        findViewById(R.id.step1part11).setVisibility(View.GONE);
                        findViewById(R.id.h29_setting_type_container).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.step1part3textView)).setText(" - 박");
                        ((TextView)findViewById(R.id.step1part1textView1)).setText(" - 박");
                        ((TextView)findViewById(R.id.step1part3textView)).setVisibility(View.GONE);
                        ((TextView)findViewById(R.id.step1part3textViewsub)).setVisibility(View.GONE);

                        String defaultCheckInTime = hotel.optString("defaultCheckInTime", "").replace("/", "");
                        String defaultCheckOutTime= hotel.optString("defaultCheckOutTime", "").replace("/", "");
                        data.put("SELECTED_STEP1_ROOM_START_DAY",   defaultCheckInTime);
                        data.put("SELECTED_STEP1_ROOM_END_DAY",  defaultCheckOutTime);

                        data.put("SELECTED_STEP1_ROOM_SELECT",      "N");
                    }

                }catch(Exception e){ Trace.e("TourStepView", e); }
            }
            ((TextView) findViewById(R.id.step1part3checkInfo)).setText(checkInOutText);
            // A room list kept in data from an earlier search is redrawn without a new request.
            if(data.has("SELECTED_STEP4_ROOM_LIST_JSON")){
                constructRoomList(data.optJSONArray("SELECTED_STEP4_ROOM_LIST_JSON"));
                findViewById(R.id.step4part).setVisibility(View.VISIBLE);
                findViewById(R.id.step4part1).setVisibility(View.VISIBLE);
            }
            // Domestic products hide s3 and keep no per-room guests; resetJsonData(true) also
            // drops the guest arrays for domestic stays.
            if("Y".equals(data.optJSONObject("tourInfo").optString("isDomestic"))) {
                findViewById(R.id.s3).setVisibility(View.GONE);
            }

            // Writes the rooms/adults/children summary; see displayRoomPersonSummary for when it
            // leaves the text alone.
            displayRoomPersonSummary();
        }else if("29".equals(data.optString("prdTypCd"))){
            findViewById(R.id.step1part0).setVisibility(View.GONE);
            // first marks the first setup for this data object, detected by the missing departure
            // day. It is set even when defaultStartDy is empty, so the default-item request still
            // runs.
            boolean first = false;
            try{
                if(!data.has("SELECTED_STEP1_TOUR_START_DAY")){
                    String defaultStart = data.optJSONObject("tourInfo").optJSONObject("tourTypeOptionInfo").optString("defaultStartDy").replace("/", "");
                    if(!"".equals(defaultStart)) {
                        data.put("SELECTED_STEP1_TOUR_START_DAY", defaultStart);
                    }
                    first = true;
                }
            }catch(Exception e){Trace.e(e);}

            // Final state for tours: step1part shown, s2 hidden, step3 visible.
            findViewById(R.id.step1part0).setVisibility(View.GONE);
            findViewById(R.id.step1part).setVisibility(View.VISIBLE);
            findViewById(R.id.s2).setVisibility(View.GONE);
            findViewById(R.id.step3).setVisibility(View.GONE);
            findViewById(R.id.step3).setVisibility(View.VISIBLE);

            // step1Opend starts true, so this call only happens on a view whose flag was cleared;
            // openStep1 below runs either way.
            if(step1Opend==false){  openStep1();    }

            // s3 toggles step3, using step3Opend as the current state.
            findViewById(R.id.s3).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAOnClickListener.onClick(v);// [ga]
                    try{
                        if(step3Opend==false){
                            openStep3();
                        }else{
                            closeStep3();
                        }
                    }
                    catch(Exception e){ Trace.e("TourStepView", e); }
                }
            });

            openStep1();
            // Restores the step that matches data. A chosen item shows its schedule in step3, with
            // closeStep2 writing the summary and showing a toast; a fetched list alone reopens
            // step2; otherwise both stay closed.
            if(data.has("SELECTED_STEP2_TOUR_JSON")) {
                closeStep2();
                openStep3();
            } else if(data.has("SELECTED_STEP2_TOUR_JSON_LIST")){
                openStep2();
                closeStep3();
            }else{
                closeStep2();
                closeStep3();
            }
            // Placed after the layout so that the response's summary lands in views that are
            // already set up.
            if(first){
                getTourDefaultProduct();        //첫 선택 시 데이터 조회
            }
        }
    }
    private void getTourDefaultProduct() {
        try{
            String defaultStart = data.optJSONObject("tourInfo").optJSONObject("tourTypeOptionInfo").optString("defaultStartDyV2", "").replace("/", "");
            String defaultProductURL = data.optJSONObject("tourInfo").optJSONObject("tourTypeOptionInfo").optString("seatListUrlV2");
            defaultProductURL = defaultProductURL.replace("app://gotourdetail/", "");
            defaultProductURL = URLDecoder.decode(defaultProductURL, "utf-8");
            defaultProductURL = defaultProductURL.replace("{{departBgnDy}}", defaultStart);
            defaultProductURL = defaultProductURL.replace("{{defaultYn}}", "Y");
            StringRequestWithCookie request = new StringRequestWithCookie(getContext(), defaultProductURL, "UTF-8",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        org.json.JSONObject resJson = null;
                        try {
                            resJson = new org.json.JSONObject(response);
                            JSONArray list = resJson.optJSONArray("tourItem");
                            if(list!=null && list.length()>0) {
                                // Each list entry wraps the item under its own tourItem key; only
                                // the first entry is used.
                                JSONObject item =  list.optJSONObject(0).optJSONObject("tourItem");
                                if(item != null) {
                                    data.put("SELECTED_STEP2_TOUR_JSON", item);
                                    // The departure day is reset from the item's dprtBgnYear with
                                    // slashes removed, so it can differ from the default written
                                    // in setData.
                                    data.put("SELECTED_STEP1_TOUR_START_DAY", item.optString("dprtBgnYear").replace("/", ""));
                                    String scheduleUrl = item.optString("prdDetailUrlMobile");
                                    data.optJSONObject("tourInfo").optJSONObject("tourTypeOptionInfo").put("prdScheduleDefaultUrl", scheduleUrl);
                                    // prdDescImage must already be in data; if it is missing, the
                                    // put throws and the catch shows the lookup-failed alert
                                    // instead.
                                    JSONObject prdDescImage = data.optJSONObject("prdDescImage");
                                    String prdDescriptionURL = item.optString("prdDescriptionURL");
                                    prdDescImage.put("webViewUrl", prdDescriptionURL);

                                    // Summary format: the day with slashes turned into dots, the
                                    // weekday in parentheses, the time, then the trimmed airline
                                    // text in brackets; closeStep2 builds the same strings.
                                    String startSummaryText = item.optString("dprtBgnYear").replace("/", ".")+" ("+item.optString("dprtBgnWeekDay")+") "+ item.optString("dprtBgnTime")+" ["+item.optString("dprtAirlineNmText","").trim()+"]";
                                    String endSummaryText   = item.optString("arrvEndYear").replace("/", ".")+" ("+item.optString("arrvEndWeekDay")+") "+ item.optString("arrvEndTime")+" ["+item.optString("arrvAirlineNmText","").trim()+"]";
                                    ((TextView) findViewById(R.id.step3schedulstart)).setText(startSummaryText);
                                    ((TextView) findViewById(R.id.step3schedulend)).setText(endSummaryText);
                                }
                            } else {
                                //얼럿
                                data.put("SELECTED_TOUR_INCOMING_STEP", "SELECTED_TOUR_INCOMING_STEP_CALENDAR");
                                // With no item, the incoming step written above is CALENDAR, which
                                // makes doReserve open the calendar instead of reserving, and the
                                // listener is called with (null, 69, 1). The alert appears only
                                // when a default day was given.
                                mCellClickListener.onClick(null, 69, 1);
                                if(!"".equals(defaultStart)) {
                                    showAlertDialog("선택하신 날짜에 이용 가능한 상품이 없습니다. 출발일을 다시 선택해 주세요.");
                                }
                            }
                        }catch(Exception e) {
                            Trace.e("TourStepView", e);
                            showAlertDialog("일시적인 오류로 상품 조회에 실패했습니다. 출발일을 다시 선택해주세요.");
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures only alert; data keeps the default day set in setData.
                    showAlertDialog("일시적인 오류로 상품 조회에 실패했습니다. 출발일을 다시 선택해주세요.");
                }
                });

                VolleyInstance.getInstance().getRequestQueue().add(request);
        }catch(Exception e){ Trace.e("TourStepView", e); }
    }
    //투어 상품에 알럿창
    private void showAlertDialog(String msg) {
        // A single OK button that only dismisses the alert; the dialog is attached to
        // Intro.instance rather than to this view's context.
        AlertUtil alert = new AlertUtil(Intro.instance, msg);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show(Intro.instance);
    }
    /**
     * Fetches rooms for the current dates and guests. It first clears the stored results and row
     * views and shows the overlay over this view, then fills the roomListUrl template: the dates,
     * the room count into both {{roomCnt}} and {{roomCount}}, and, for non-domestic stays,
     * per-room adult, child and age strings. The response replaces the room list, updates prdPrice
     * from the first room and redraws the rows.
     */
    public void getRoomList() throws Exception{
        resetJsonData(true);
        MorphAnimation.morph(findViewById(R.id.step4part0));
        LinearLayout step3part30roomcontainer  = (LinearLayout) findViewById(R.id.step4part1);
        step3part30roomcontainer.removeAllViews();
        findViewById(R.id.showstep).setVisibility(View.GONE);
        findViewById(R.id.step4part).setVisibility(View.GONE);

        showTourIndicator(this);
        String url1 = data.optJSONObject("tourInfo").optJSONObject("hotelTypeOptionInfo").optString("roomListUrl");
        url1 = url1.replace("app://gotourdetail/", "");
        url1 = URLDecoder.decode(url1, "utf-8");

        url1 = url1.replace("{{checkIn}}",  data.optString("SELECTED_STEP1_ROOM_START_DAY"));
        url1 = url1.replace("{{checkOut}}", data.optString("SELECTED_STEP1_ROOM_END_DAY"));
        // optInt also parses a numeric string, so the string stored by the room selector, e.g.
        // "3", is sent as 3.
        url1 = url1.replace("{{roomCnt}}",     String.valueOf(data.optInt("SELECTED_STEP2_ROOM_COUNT")));
        url1 = url1.replace("{{roomCount}}",   String.valueOf(data.optInt("SELECTED_STEP2_ROOM_COUNT")));
        // Snapshot of the room count used for this search.
        data.put("SELECTED_STEP2_ROOM_COUNT_SELECTED",   data.optInt("SELECTED_STEP2_ROOM_COUNT"));

        if(!"Y".equals(data.optJSONObject("tourInfo").optString("isDomestic"))) {

            // 에러 체크
            boolean isSetChildAge = true;

            // Per-room values are joined with "^" and a room's ages with ",": rooms (2 adults,
            // children aged 5 and 7) and (1 adult, no children) give adultCnt "2^1", childCnt
            // "2^0" and childAge "5,7^0". A room without children contributes "0" as its age.
            JSONArray list = data.optJSONArray("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY");
            String adultCnt = "";
            String childCnt = "";
            String childAge = "";

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);

                item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_ADULT_COUNT");
                if (i > 0) {
                    adultCnt += "^";
                    childCnt += "^";
                    childAge += "^";
                }
                adultCnt += item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_ADULT_COUNT");
                childCnt += item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT");

                int childCntInt = item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT");
                if(childCntInt==0){
                    childAge += "0";
                } // 성인만 존재

                if (childCntInt > 0) {
                    childAge += item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE1");
                    // An age still at 0, meaning never picked since optInt defaults to 0, marks
                    // the search as incomplete.
                    if(item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE1")==0)
                        isSetChildAge = false;
                }
                if (childCntInt > 1) {
                    childAge += "," + item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE2");
                    if(item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE2")==0)
                        isSetChildAge = false;
                }
                if (childCntInt > 2) {
                    childAge += "," + item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE3");
                    if(item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE3")==0)
                        isSetChildAge = false;
                }
                data.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_SELECTED",   data.optJSONArray("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY"));
            }
            // Missing ages stop the search after the room list has already been cleared, so no
            // rooms show until the ages are set and the search is run again.
            if(!isSetChildAge) {
                showAlertDialog("소아연령을 선택해 주세요.");
                hideTourIndicator();
                return;
            }
            // Each joined string is URL-encoded so that "^" and "," survive inside the query.
            url1 = url1.replace("{{adultCnt}}", URLEncoder.encode(adultCnt, "utf-8"));
            url1 = url1.replace("{{childCnt}}", URLEncoder.encode(childCnt, "utf-8"));
            url1 = url1.replace("{{childAge}}", URLEncoder.encode(childAge, "utf-8"));
        }else{
            // Domestic stays send the guest placeholders empty.
            url1 = url1.replace("{{adultCnt}}", "");
            url1 = url1.replace("{{childCnt}}", "");
            url1 = url1.replace("{{childAge}}", "");
        }
        data.optInt("SELECTED_STEP2_ROOM_COUNT");
        // prdNo is appended only when the template lacks it, so it is not sent twice.
        if(!url1.contains("&prdNo=")){
            url1 += "&prdNo="+data.optString("prdNo");
        }
        StringRequestWithCookie request = new StringRequestWithCookie(getContext(), url1, "UTF-8",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        org.json.JSONObject resJson = null;
                        try {
                            resJson = new org.json.JSONObject(response);
                            // false keeps the room list keys; for stays it only drops the
                            // step-five option keys.
                            resetJsonData(false);
                            LinearLayout  step3part30roomcontainer  = (LinearLayout) findViewById(R.id.step4part1);
                            step3part30roomcontainer.removeAllViews();

                            JSONArray dataArray = resJson.optJSONArray("data");
                            // The raw array is kept in data so that setData and the "more" button
                            // can redraw without another request.
                            data.put("SELECTED_STEP4_ROOM_LIST_JSON",     dataArray);

                            // More than five rooms switches on the collapsed view, which
                            // constructRoomList cuts off after five rows.
                            if(dataArray!=null && dataArray.length()>5){
                                findViewById(R.id.showstep).setVisibility(View.VISIBLE);
                                data.put("SELECTED_STEP4_ROOM_LIST_SHOW_ROW",true);
                            }

                            // 첫 객실 요금으로 상품 가격 표기 갱신
                            try{
                                // The product price block shows the first room's prices. A
                                // discount rate of "0" is replaced by a label, and catalogPerPrc
                                // names the total only for stays longer than one night: diffOfDate
                                // "3" gives "(3박 총 요금)", while "1" gives an empty string.
                                JSONObject prdPrice = data.optJSONObject("prdPrice");
                                if(dataArray!=null && dataArray.length() > 0 && prdPrice!=null){
                                    JSONObject roomItemJson = dataArray.optJSONObject(0).optJSONObject("roomItem");
                                    if("0".equals(roomItemJson.optString("discountRate"))){
                                        prdPrice.put("discountRate", "판매가");
                                    }else{
                                        prdPrice.put("discountRate", roomItemJson.optString("discountRate"));
                                    }
                                    prdPrice.put("selPrc", roomItemJson.optString("selPrc"));
                                    prdPrice.put("finalDscPrc", roomItemJson.optString("finalPrc"));

                                    String diffOfDate = CustomCalendarExtendsView.diffOfDate(data.optString("SELECTED_STEP1_ROOM_START_DAY"), data.optString("SELECTED_STEP1_ROOM_END_DAY"));
                                    if(StringUtils.isNotEmpty(diffOfDate) && NumberUtil.isNumber(diffOfDate) && Integer.parseInt(diffOfDate)>1){
                                        prdPrice.put("catalogPerPrc", "("+diffOfDate+"박 총 요금)");
                                    }else {
                                        prdPrice.put("catalogPerPrc","");
                                    }

                                }
                                // The price change reaches the screen only when the current native
                                // view is a ProductFragment, which is told to redraw its list.
                                HBComponentManager.NativeStackItem nativeStackItem = HBComponentManager.getInstance().getCurrentNativeViewItem();
                                if(nativeStackItem!=null && nativeStackItem.fragment!=null && nativeStackItem.fragment instanceof ProductFragment){
                                    ((ProductFragment)nativeStackItem.fragment).notifyDataSetChangedForList();
                                }
                            }catch(Exception e){Trace.e(e);}

                            constructRoomList(dataArray);
                        }catch(Exception e) {
                            // A bad response body brings up an alert; the overlay is still hidden
                            // afterwards.
                            Trace.e("TourStepView", e);
                            showAlertDialog("일시적인 오류로 객실 조회에 실패했습니다. 다시 조회해 주세요.");
                        }
                        hideTourIndicator();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideTourIndicator();
                        showAlertDialog("일시적인 오류로 객실 조회에 실패했습니다. 다시 조회해 주세요.");
                    }
                });

        VolleyInstance.getInstance().getRequestQueue().add(request);
    }
    /**
     * Draws one row per room from the fetched array into step4part1, stopping after five while
     * SELECTED_STEP4_ROOM_LIST_SHOW_ROW is true and offering a button for the rest. An empty or
     * null array shows an alert instead and leaves the section as it was. Callers clear step4part1
     * first, since this method only appends.
     */
    public void constructRoomList(JSONArray dataArray) {
        LinearLayout step3part30roomcontainer = (LinearLayout) findViewById(R.id.step4part1);
        MorphAnimation.morph(findViewById(R.id.step4part0));
        if(dataArray==null || dataArray.length()==0){

            try{
                if(data.has("SELECTED_STEP1_ROOM_START_DAY")){
                    String checkIn = data.optString("SELECTED_STEP1_ROOM_START_DAY");
                    String checkOut = data.optString("SELECTED_STEP1_ROOM_END_DAY");
                    // The dated alert needs the two eight-digit days to differ by exactly 1, which
                    // holds for back-to-back days within one month; longer stays or a month change
                    // pass without any alert. Non-numeric days fall into the catch and get the
                    // undated alert.
                    int inIn = Integer.parseInt(checkIn);
                    int outOut = Integer.parseInt(checkOut);
                    int count = outOut - inIn;
                    if(count==1){
                        String date = checkIn.substring(0,4)+"-"+checkIn.substring(4,6)+"-"+checkIn.substring(6,8);
                        showAlertDialog("해당 날짜("+date+")에 이용 가능한 객실이 없습니다.");
                    }
                }
                else {
                    showAlertDialog("선택하신 날짜에 이용 가능한 객실이 없습니다.");
                }
            }catch(Exception e){    Trace.e("TourStepView", e);
                showAlertDialog("선택하신 날짜에 이용 가능한 객실이 없습니다.");
            }
            return; }
        findViewById(R.id.step4part).setVisibility(View.VISIBLE);

        for(int i=0;i < dataArray.length();i++){
            // With eight rooms, the loop draws rows 0 to 4, then shows "객실 더보기(3)" and returns.
            // The button clears the flag and redraws every row from the copy in data.
            if(i>=5&& data.has("SELECTED_STEP4_ROOM_LIST_SHOW_ROW") && data.optBoolean("SELECTED_STEP4_ROOM_LIST_SHOW_ROW")==true) {
                findViewById(R.id.showstep).setVisibility(View.VISIBLE);
                findViewById(R.id.showstep).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            GAOnClickListener.onClick(v);// [ga]
                            v.setVisibility(View.GONE);
                            data.put("SELECTED_STEP4_ROOM_LIST_SHOW_ROW", false);
                            LinearLayout step3part30roomcontainer  = (LinearLayout) findViewById(R.id.step4part1);
                            step3part30roomcontainer.removeAllViews();
                            constructRoomList(data.optJSONArray("SELECTED_STEP4_ROOM_LIST_JSON"));
                        }catch(Exception e){ Trace.e("TourStepView", e); }
                    }
                });
                ((TextView) findViewById(R.id.showstepview)).setText("객실 더보기("+(dataArray.length() - 5)+")");
                return;
            }

            // Each row shows the title, the base and maximum adult counts, a status badge for "01"
            // or "02" (hidden for any other or empty value), and the prices.
            JSONObject item = dataArray.optJSONObject(i).optJSONObject("roomItem");
            View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_tour_step4_item, null);
            DisplayUtil.setTextIconTag(item.optJSONArray("icons"), v);
            ((TextView) v.findViewById(R.id.first)).setText(item.optString("title"));
            ((TextView) v.findViewById(R.id.text2)).setText("(기준 "+item.optInt("baseAdultNumber")+"명/최대 "+item.optInt("maxAdultNumber")+"명)");

            // 객실 예약 상태 배지
            View roomStatView = v.findViewById(R.id.tour_room_stat_info);
            if(roomStatView!=null){
                TextView roomStatTextView = (TextView)roomStatView;
                String roomStatInfo = item.optString("roomStatInfo");
                if(roomStatInfo.length()>0){
                    roomStatTextView.setVisibility(View.VISIBLE);
                    if("01".equals(roomStatInfo)){
                        roomStatTextView.setText("일반예약");
                        roomStatTextView.setTextColor(Color.parseColor("#98abef"));
                        roomStatTextView.setBackgroundResource(R.drawable.tour_text_shape);
                    }else if("02".equals(roomStatInfo)){
                        roomStatTextView.setText("확정예약");
                        roomStatTextView.setTextColor(Color.parseColor("#fe9e9f"));
                        roomStatTextView.setBackgroundResource(R.drawable.tour_text_shape1);
                    }else{
                        roomStatTextView.setVisibility(View.GONE);
                    }
                }else{
                    roomStatTextView.setVisibility(View.GONE);
                }
            }

            long selPrc = item.optLong("selPrc", 0);
            long finalPrc = item.optLong("finalPrc", 0);

            // Equal prices show only the final price, or " - " when it is 0. Differing prices show
            // both with prdcoupon visible, or two dashes when either one is not above 0.
            if(selPrc == finalPrc) {
                ((TextView) v.findViewById(R.id.master)).setText("");
                v.findViewById(R.id.prdcoupon).setVisibility(View.GONE);
                if(finalPrc > 0) {
                    ((TextView) v.findViewById(R.id.prdserve)).setText(CellCreator.commaInEvery3Digit(finalPrc));
                } else {
                    ((TextView) v.findViewById(R.id.prdserve)).setText(" - ");
                }
            } else {
                v.findViewById(R.id.prdcoupon).setVisibility(View.VISIBLE);
                if(selPrc > 0 && finalPrc > 0) {
                    ((TextView) v.findViewById(R.id.master)).setText(CellCreator.commaInEvery3Digit(selPrc));
                    ((TextView) v.findViewById(R.id.prdserve)).setText(CellCreator.commaInEvery3Digit(finalPrc));
                } else {
                    ((TextView) v.findViewById(R.id.master)).setText(" - ");
                    ((TextView) v.findViewById(R.id.prdserve)).setText(" - ");
                }
            }

            TextView couponDscRt = ((TextView) v.findViewById(R.id.couponDscRt));
            // The discount badge shows only for a rate above 0.
            if(item.optInt("discountRate", 0) > 0) {
                v.findViewById(R.id.couponSample).setVisibility(View.VISIBLE);
                couponDscRt.setText(""+item.optInt("discountRate"));
            } else {
                couponDscRt.setText("");
                v.findViewById(R.id.couponSample).setVisibility(View.GONE);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAOnClickListener.onClick(v);// [ga]
                    try{
                        AlertUtil pop;
                        String roomStatInfo = item.optString("roomStatInfo");
                        if("01".equals(roomStatInfo)){ //일반예약 "01"
                            pop = new AlertUtil(Intro.instance,"예약안내","선택한 객실의 예약은 예약 확정이 아닌 예약 접수로 진행됩니다.\n\n선택한 객실이 없을 경우 예약은 정책에 따라 자동취소 및 환불이 진행되며 취소 및 환불 내용은 SMS와 이메일로 전송됩니다.\n\n선택한 객실의 예약을 진행하시겠습니까?");
                            pop.setNegativeButton("취소");
                            pop.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        String url = item.optString("roomDetailUrl").replace("app://gotourlist/", "");
                                        url = URLDecoder.decode(url, "utf-8");
                                        // JSONObject does not override equals, so this checks for
                                        // the same object. Tapping the stored room again keeps
                                        // data as is, while a new room first runs
                                        // resetJsonData(true), which also removes the stored room
                                        // list, before being recorded.
                                        if(!item.equals(data.optJSONObject("SELECTED_STEP4_ROOM_JSON"))){
                                            resetJsonData(true);
                                            data.put("SELECTED_STEP4_ROOM_JSON", item);
                                        }
                                        SPopupBrowserManager.getInstance().moreNativeWithProductData(Intro.instance,
                                                "{\"type\":\"NATIVE_TYPE_STEP2\" , \"url\":\""+url+"&fromAndroid=1\",\"title\":\"선택한 객실 정보\",\"showTitle\":true,\"controls\":\"\"}", data);
                                        dialog.dismiss();
                                    }catch(Exception e){ Trace.e("TourStepView", e); }
                                }
                            });
                            pop.show(Intro.instance);
                        }else{
                            String url = item.optString("roomDetailUrl").replace("app://gotourlist/", "");
                            url = URLDecoder.decode(url, "utf-8");
                            if(!item.equals(data.optJSONObject("SELECTED_STEP4_ROOM_JSON"))) {
                                resetJsonData(true);
                                data.put("SELECTED_STEP4_ROOM_JSON", item);
                            }
                            SPopupBrowserManager.getInstance().moreNativeWithProductData(Intro.instance,
                                    "{\"type\":\"NATIVE_TYPE_STEP2\" , \"url\":\""+url+"&fromAndroid=1\",\"title\":\"선택한 객실 정보\",\"showTitle\":true,\"controls\":\"\"}", data);
                        }

                    }catch(Exception e){ Trace.e("TourStepView", e); }
                }
            });
            step3part30roomcontainer.addView(v);
        }
    }

    /**
     * Hides s2. For tours with a chosen item, it also writes the departure and return summaries
     * into step3 and shows a toast.
     */
    public void closeStep2()
    {
        step2Opend=false;
        findViewById(R.id.s2).setVisibility(View.GONE);
        if("29".equals(data.optString("prdTypCd"))){
            if(data.has("SELECTED_STEP2_TOUR_JSON")){
                JSONObject item = data.optJSONObject("SELECTED_STEP2_TOUR_JSON");
                String startSummaryText = item.optString("dprtBgnYear").replace("/", ".")+" ("+item.optString("dprtBgnWeekDay")+") "+ item.optString("dprtBgnTime")+" ["+item.optString("dprtAirlineNmText","").trim()+"]";
                String endSummaryText   = item.optString("arrvEndYear").replace("/", ".")+" ("+item.optString("arrvEndWeekDay")+") "+ item.optString("arrvEndTime")+" ["+item.optString("arrvAirlineNmText","").trim()+"]";
                ((TextView) findViewById(R.id.step3schedulstart)).setText(startSummaryText);
                ((TextView) findViewById(R.id.step3schedulend)).setText(endSummaryText);
                Toast.makeText(Intro.instance, "선택하신 날짜/시간의 상품설명 및 일정표를 확인하고 예약하세요.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Only the flag and step3's visibility change; the rows inside step3 are kept.
     */
    public void closeStep3()
    {
        step3Opend=false;
        findViewById(R.id.step3).setVisibility(View.GONE);
    }
    /**
     * Shows step1part0 for stays and step1part for every other type.
     */
    public void openStep1()
    {
        step1Opend = true;
        if("30".equals(data.optString("prdTypCd"))){
            findViewById(R.id.step1part0).setVisibility(View.VISIBLE);
            findViewById(R.id.step1part).setVisibility(View.GONE);
        }else{
            findViewById(R.id.step1part0).setVisibility(View.GONE);
            findViewById(R.id.step1part).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Requests the items available on the chosen departure day, with "N" for {{defaultYn}}, and
     * covers an open calendar with the overlay. If items come back, they are stored and, for
     * tours, a schedule dialog lets one be chosen; otherwise an alert asks for another day. The
     * calendar and schedule dialogs are closed only when the schedule dialog reports isClose.
     */
    public void openStep2WithRequested(final String day) throws Exception{
        String url = data.optJSONObject("tourInfo").optJSONObject("tourTypeOptionInfo").optString("seatListUrlV2");
        url = url.replace("app://gotourdetail/", "");
        url = URLDecoder.decode(url, "utf-8");
        url = url.replace("{{departBgnDy}}",day);
        url = url.replace("{{defaultYn}}","N");
        if(mCalendarDialog!=null && mCalendarDialog.isShowing()){
            showTourIndicator(mCalendarDialog.getCalendarRootView());
        }
        StringRequestWithCookie request = new StringRequestWithCookie(getContext(), url, "UTF-8",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        org.json.JSONObject resJson = null;
                        try {
                            // tourStep2Requested becomes true on the first response and is not
                            // cleared anywhere in this class.
                            tourStep2Requested = true;
                            resJson = new org.json.JSONObject(response);
                            if(resJson.optJSONArray("tourItem")!=null && resJson.optJSONArray("tourItem").length()>0) {
                                // The help URL comes from the first item's reservationInfo. An
                                // empty response removes both keys, so an earlier day's list
                                // cannot be restored by setData.
                                data.put("SELECTED_STEP2_TOUR_JSON_LIST",      resJson.optJSONArray("tourItem"));
                                data.put("SELECTED_STEP2_TOUR_HELP_URL",      resJson.optJSONArray("tourItem").optJSONObject(0).optJSONObject("tourItem").optString("reservationInfo"));
                            }else{
                                data.remove("SELECTED_STEP2_TOUR_JSON_LIST");
                                data.remove("SELECTED_STEP2_TOUR_HELP_URL");
                            }

                            JSONArray list = data.optJSONArray("SELECTED_STEP2_TOUR_JSON_LIST");
                            if(list==null || list.length()==0){
                                showAlertDialog("선택하신 날짜에 이용 가능한 상품이 없습니다. 출발일을 다시 선택해 주세요.");
                            }else{
                                openStep2();
                                if("29".equals(data.optString("prdTypCd"))){
                                    TourScheduleView  scheduleView = new TourScheduleView(Intro.instance);
                                    final CustomScheduleViewDialog scheduleDialog = new CustomScheduleViewDialog(Intro.instance, scheduleView);
                                    scheduleView.setData(data);
                                    scheduleView.setDialogCallback(new CustomScheduleViewDialog.OnDialogCallback() {
                                        @Override
                                        public void onSelected(Object obj, boolean isClose) {
                                            try {
                                                // For tours, resetJsonData(false) wipes the
                                                // departure day, item, list and help URL, so the day
                                                // is written back below from the captured day
                                                // argument.
                                                resetJsonData(false);
                                                JSONObject item = (JSONObject) obj;
                                                if(item!=null){

                                                    // RESERVE lets doReserve go on to the reservation
                                                    // URL. The listener gets three calls in this order,
                                                    // (null, 69, 0), (null, 1, 4) and (null, 1, 0),
                                                    // interleaved with the writes to data.
                                                    data.put("SELECTED_STEP2_TOUR_JSON",item);
                                                    data.put("SELECTED_TOUR_INCOMING_STEP","SELECTED_TOUR_INCOMING_STEP_RESERVE");
                                                    mCellClickListener.onClick(null, 69, 0);

                                                    data.put("SELECTED_STEP1_TOUR_START_DAY", day);
                                                    String scheduleUrl = item.optString("prdDetailUrlMobile");
                                                    data.optJSONObject("tourInfo").optJSONObject("tourTypeOptionInfo").put("prdScheduleDefaultUrl", scheduleUrl);

                                                    mCellClickListener.onClick(null, 1, 4);

                                                    JSONObject prdDescImage = data.optJSONObject("prdDescImage");
                                                    String prdDescriptionURL = item.optString("prdDescriptionURL");
                                                    prdDescImage.put("webViewUrl", prdDescriptionURL);
                                                    mCellClickListener.onClick(null, 1, 0);
                                                    closeStep2();
                                                    openStep3();
                                                    Toast.makeText(Intro.instance, "선택하신 날짜/시간의 상품설명 및 일정표를 확인하고 예약하세요.", Toast.LENGTH_SHORT).show();
                                                }
                                                // Only isClose closes the dialogs, so a selection
                                                // without it leaves both the schedule and the
                                                // calendar on screen.
                                                if(isClose){
                                                    scheduleDialog.dismiss();
                                                    mCalendarDialog.dismiss();
                                                }
                                            }catch(Exception e){ Trace.e("TourStepView", e); }
                                        }

                                        @Override
                                        public void onClose() {
                                            try {
                                                scheduleDialog.dismiss();
                                            }catch(Exception e){ Trace.e("TourStepView", e); }
                                        }
                                    });
                                    scheduleDialog.show();
                                }
                            }
                            // The overlay is removed after both outcomes; the error listener below
                            // does the same.
                            hideTourIndicator();
                        }catch(Exception e){ Trace.e("TourStepView", e); }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    hideTourIndicator();
                }catch(Exception e){ Trace.e("TourStepView", e); }
            }
        });

        VolleyInstance.getInstance().getRequestQueue().add(request);
    }

    boolean tourStep2Requested = false;

    /**
     * For stays, it shows s2, defaults the room count to 1 if none is stored, and binds the room
     * selector; for other types s2 is hidden. Choosing N rooms stores the index and the string
     * "N", clears the shown and stored room list, and has openStep3 resize the guest rows to N.
     */
    public void openStep2()
    {
        step2Opend=true;
        if("30".equals(data.optString("prdTypCd"))){
            findViewById(R.id.s2).setVisibility(View.VISIBLE);
            if(!data.has("SELECTED_STEP2_ROOM_COUNT")){
                try {
                    data.put("SELECTED_STEP2_ROOM_COUNT", 1); // 기본값
                }catch(Exception e){Trace.e(e);}
            }
            findViewById(R.id.databox).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        GAOnClickListener.onClick(v);// [ga]
                        // The dialog opens at the stored index; optInt gives 0, the first entry,
                        // when none was stored.
                        SelectorDialog d = new SelectorDialog(Intro.instance, "객실선택", ROOM_LIST_VALUE, data.optInt("SELECTED_STEP2_ROOM_SELECT_INDEX"),  new SelectorDialog.SelectorDialogCallback() {
                            @Override
                            public void onSelect(int index) {
                                try {
                                    data.put("SELECTED_STEP2_ROOM_SELECT_INDEX",        index);
                                    data.put("SELECTED_STEP2_ROOM_COUNT",             ROOM_LIST_KEY[index]);
                                    ((TextView) findViewById(R.id.step2filldata)).setText(ROOM_LIST_KEY[index]+"개");
                                    removeRoomList();
                                    // true drops the old room list and chosen room, and for
                                    // domestic stays also the guest arrays.
                                    resetJsonData(true);
                                    openStep3();
                                    displayRoomPersonSummary();
                                } catch (Exception e) {
                                    Trace.e(e);
                                }
                            }
                        });
                        d.show();
                    }catch(Exception e){Trace.e(e);}
                }
            });
        }else{
            findViewById(R.id.s2).setVisibility(View.GONE);
        }
    }
    /**
     * For non-domestic stays, it rebuilds step3 as one guest row per room, after resizing
     * SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY to SELECTED_STEP2_ROOM_COUNT. Edits in a row write
     * into that room's JSONObject, which sits inside the array in data, so no copy-back is needed;
     * each edit clears the shown rooms, so a search has to run again. Domestic stays leave step3
     * untouched, and other types hide it.
     */
    public void openStep3()
    {
        step3Opend=true;
        if("30".equals(data.optString("prdTypCd"))){
            if(!"Y".equals(data.optJSONObject("tourInfo").optString("isDomestic"))) {
                findViewById(R.id.step3).setVisibility(View.VISIBLE);

                LinearLayout step3part30 = (LinearLayout) findViewById(R.id.step3);
                // Animated only when the guest container is open.
                if(findViewById(R.id.h29_setting_type_container).getVisibility()==View.VISIBLE){
                    MorphAnimation.morph(step3part30);
                }
                step3part30.removeAllViews();

                try{
                    JSONArray list = data.optJSONArray("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY");
                    int listSize;
                    if(list==null){
                        listSize=0;
                    }else{
                        listSize = list.length();
                    }
                    JSONArray newList  = new JSONArray();
                    int size = data.getInt("SELECTED_STEP2_ROOM_COUNT");
                    // Resizing keeps existing rooms by position and appends rooms with 2 adults
                    // and 0 children. A stored list of 1 with a count of 3 keeps room 1 and adds
                    // two defaults; a list of 3 with a count of 2 keeps the first two. getInt
                    // throws when no count is stored, and the catch then leaves the old array in
                    // place.
                    for(int i=0;i<size;i++) {
                        if(i<listSize && list!=null)
                            newList.put(list.getJSONObject(i));
                        else{
                            JSONObject item = new JSONObject();
                            item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_ADULT_COUNT",2);
                            item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT",0);
                            newList.put(item);
                        }
                    }
                    data.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY",newList);
                }catch(Exception e){ Trace.e("TourStepView", e); }

                JSONArray list = data.optJSONArray("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY");
                // The step-two label is set from the array length, so it reads what was actually
                // built.
                int roomCount = list==null?0:list.length();
                ((TextView) findViewById(R.id.step2filldata)).setText(roomCount+"개");

                for(int i = 0 ; i< roomCount && list!=null;i++){
                    JSONObject item = list.optJSONObject(i);
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_tour_step3_item, null);
                    ((TextView)v.findViewById(R.id.title)).setText("객실 "+(i+1));
                    step3part30.addView(v,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

                    CounterView counter1 = (CounterView)v.findViewById(R.id.counter1);
                    CounterView counter2 = (CounterView)v.findViewById(R.id.counter2);
                    SelectorView selector1 = (SelectorView) v.findViewById(R.id.selector1);
                    SelectorView selector2 = (SelectorView) v.findViewById(R.id.selector2);
                    SelectorView selector3 = (SelectorView) v.findViewById(R.id.selector3);

                    // Adults range from 1 to 6 per room.
                    counter1.setBoundary(1, 6);
                    counter1.setCount(item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_ADULT_COUNT"));
                    counter1.setCounterViewCallback(new CounterView.CounterViewCallback() {
                        @Override
                        public boolean validateUpdateCount() {
                            return true;
                        }
                        @Override
                        public void onUpdateCount(CounterView counterView) {
                            try {
                                item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_ADULT_COUNT", counterView.getCount());
                                removeRoomList();
                                displayRoomPersonSummary();
                            }catch(Exception e){Trace.e(e);}
                        }
                    });

                    counter2.setCount(item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT"));
                    // Children range from 0 to 3, matching the three age selectors and the
                    // CHILD_AGE1 to CHILD_AGE3 keys.
                    counter2.setBoundary(0, 3);

                    // Hidden age selectors use INVISIBLE so the visible ones keep their place in
                    // the row; the whole selector row is GONE only when there are no children.
                    if(counter2.getCount() > 0) {
                        v.findViewById(R.id.selector).setVisibility(View.VISIBLE);
                        selector1.setVisibility(View.VISIBLE);
                        if(counter2.getCount() > 1) {
                            selector2.setVisibility(View.VISIBLE);
                        } else {
                            selector2.setVisibility(View.INVISIBLE);
                        }
                        if(counter2.getCount() > 2) {
                            selector3.setVisibility(View.VISIBLE);
                        } else {
                            selector3.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        v.findViewById(R.id.selector).setVisibility(View.GONE);
                    }

                    counter2.setCounterViewCallback(new CounterView.CounterViewCallback() {
                        @Override
                        public boolean validateUpdateCount() {
                            return true;
                        }
                        @Override
                        public void onUpdateCount(CounterView counterView) {
                            try {
                                item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT", counterView.getCount());
                                removeRoomList();

                                // Lowering the child count removes the ages above it (3 to 1
                                // removes AGE2 and AGE3), so getRoomList neither sends nor checks
                                // stale ages. Raising it reloads each shown selector with its
                                // stored age.
                                int c = counterView.getCount();
                                if (c > 0) {
                                    v.findViewById(R.id.selector).setVisibility(View.VISIBLE);
                                    selector1.setVisibility(View.VISIBLE);
                                    selector1.setData(AGE_LIST_KEY, AGE_LIST_VALUE, item.optString("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE1"), "선택", "연령 선택");
                                } else {
                                    v.findViewById(R.id.selector).setVisibility(View.GONE);
                                    item.remove("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE1");
                                    selector1.setVisibility(View.INVISIBLE);
                                }
                                if (c > 1) {
                                    v.findViewById(R.id.selector).setVisibility(View.VISIBLE);
                                    selector2.setVisibility(View.VISIBLE);
                                    selector2.setData(AGE_LIST_KEY, AGE_LIST_VALUE, item.optString("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE2"), "선택", "연령 선택");
                                } else {
                                    item.remove("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE2");
                                    selector2.setVisibility(View.INVISIBLE);
                                }
                                if (c > 2) {
                                    v.findViewById(R.id.selector).setVisibility(View.VISIBLE);
                                    selector3.setVisibility(View.VISIBLE);
                                    selector3.setData(AGE_LIST_KEY, AGE_LIST_VALUE, item.optString("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE3"), "선택", "연령 선택");
                                } else {
                                    item.remove("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE3");
                                    selector3.setVisibility(View.INVISIBLE);
                                }
                                displayRoomPersonSummary();
                            }catch(Exception e){Trace.e(e);}
                        }
                    });

                    // Each selector starts from the stored age string, which is empty when none is
                    // stored, with the two label texts given here.
                    selector1.setData(AGE_LIST_KEY, AGE_LIST_VALUE, item.optString("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE1"), "선택", "연령 선택");
                    selector2.setData(AGE_LIST_KEY, AGE_LIST_VALUE, item.optString("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE2"), "선택", "연령 선택");
                    selector3.setData(AGE_LIST_KEY, AGE_LIST_VALUE, item.optString("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE3"), "선택", "연령 선택");

                     selector1.setSelectorViewCallback(new SelectorView.SelectorViewCallback() {
                         @Override
                         public void onUpdateSelect(SelectorView selectorView) {
                             try {
                                 // The stored age is the key string at the picked index, e.g.
                                 // index 0 stores "1"; the summary is not refreshed because it
                                 // shows no ages.
                                 item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE1", AGE_LIST_KEY[selectorView.getSelectedIndex()]);
                                 removeRoomList();
                             }catch(Exception e){Trace.e(e);}
                         }
                    });

                    selector2.setSelectorViewCallback(new SelectorView.SelectorViewCallback() {
                        @Override
                        public void onUpdateSelect(SelectorView selectorView) {
                            try {
                                item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE2", AGE_LIST_KEY[selectorView.getSelectedIndex()]);
                                removeRoomList();
                            }catch(Exception e){Trace.e(e);}
                        }
                    });

                    selector3.setSelectorViewCallback(new SelectorView.SelectorViewCallback() {
                        @Override
                        public void onUpdateSelect(SelectorView selectorView) {
                            try {
                                item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE3", AGE_LIST_KEY[selectorView.getSelectedIndex()]);
                                removeRoomList();
                            }catch(Exception e){Trace.e(e);}
                        }
                    });
                }
            }
        }else{
            findViewById(R.id.step3).setVisibility(View.GONE);
        }
    }
    /**
     * Only the views change; SELECTED_STEP4_ROOM_LIST_JSON stays in data unless the caller also
     * runs resetJsonData(true), as the room selector does.
     */
    private void removeRoomList() {
        MorphAnimation.morph(findViewById(R.id.step4part0));
        ((LinearLayout) findViewById(R.id.step4part1)).removeAllViews();
        findViewById(R.id.step4part).setVisibility(View.GONE);
    }

    /**
     * Builds the "객실N, 성인N, 소아N" text. Non-domestic stays sum the guest rows, so rows (2 adults, 1
     * child) and (1 adult) give "객실2, 성인3, 소아1"; domestic stays show only the stored room count.
     * With a room count of 0 the old text is left as it was, and zero adult or child counts are
     * left out.
     */
    private void displayRoomPersonSummary() {

        int adultCount = 0;
        int childCount = 0;
        int roomCount  = 0;
        if(!"Y".equals(data.optJSONObject("tourInfo").optString("isDomestic"))) {
            JSONArray list = data.optJSONArray("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY");
            roomCount = list==null?0:list.length();
            for(int i = 0 ; i< roomCount && list!=null;i++){
                JSONObject item = list.optJSONObject(i);
                adultCount += item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_ADULT_COUNT");
                childCount += item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT");
            }
        } else {
            roomCount = data.optInt("SELECTED_STEP2_ROOM_COUNT");
        }

        if (roomCount > 0) {
            String summaryText = "객실"+roomCount;
            if (adultCount > 0) summaryText += ", 성인"+adultCount;
            if (childCount > 0) summaryText += ", 소아"+childCount;
            ((TextView) findViewById(R.id.step1part3textViewsub)).setText(summaryText);
        }
    }

    boolean showingIndicator = false;
    /**
     * Lazily inflates one loading view with a three-frame looping animation, 300 ms per frame, and
     * reuses it for every call; a null target shows nothing. A View can have only one parent and
     * addView throws otherwise, so hideTourIndicator has to run before the overlay is shown again
     * on another target.
     */
    public void showTourIndicator(ViewGroup targetView) {
        if(targetView!=null){
            showingIndicator = true;
            if (connectingView == null) {
                connectingView = LayoutInflater.from(Intro.instance).inflate(R.layout.layout_loading_view, null);
                ImageView loadingIcon = (ImageView) connectingView.findViewById(R.id.progressBar2);
                AnimationDrawable animation = new AnimationDrawable();
                animation.addFrame(getResources().getDrawable(R.drawable.loading00), 300);
                animation.addFrame(getResources().getDrawable(R.drawable.loading01), 300);
                animation.addFrame(getResources().getDrawable(R.drawable.loading02), 300);
                animation.setOneShot(false);
                loadingIcon.setImageDrawable(animation);
                animation.start();
            }
            targetView.addView(connectingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
    View connectingView = null;
    /**
     * Detaches the overlay from whichever parent holds it; with no overlay or no parent, it only
     * clears the flag.
     */
    public void hideTourIndicator() {
        showingIndicator = false;
        if (connectingView != null && connectingView.getParent() != null) {
            ((ViewGroup) connectingView.getParent()).removeView(connectingView);
        }
    }
    /**
     * Sunday-first, matching Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday.
     */
    String week[] = {"일","월","화","수","목","금","토"};
    /**
     * Parses an eight-digit yyyyMMdd string, lowering the month by one because Calendar months
     * start at 0. A Wednesday gives DAY_OF_WEEK 4, index 3, "수". A shorter or non-numeric string
     * throws.
     */
    public String getWeek(String date){
        Calendar cal = Calendar.getInstance();
        cal.set(Integer.valueOf(date.substring(0,4)), Integer.valueOf(date.substring(4,6))-1, Integer.valueOf(date.substring(6,8)));
        return week[cal.get(Calendar.DAY_OF_WEEK)-1];
    }
    /**
     * Returns the live object, not a copy, so callers see and change the same state.
     */
    public org.json.JSONObject getData() {
        return data;
    }

    /**
     * Clears selections that depend on an earlier step. For stays, true also drops the room list
     * and chosen room, plus the guest arrays for domestic stays; the step-five option keys go on
     * every stay call. For any other type the flag is ignored, and the departure day, chosen item,
     * help URL and item list are all removed. An exception is logged and stops the remaining
     * removals.
     */
    public void resetJsonData(boolean isDeleteRoomList) {
        try{
            if("30".equals(data.optString("prdTypCd"))) {
                if(isDeleteRoomList) {
                    data.remove("SELECTED_STEP4_ROOM_LIST_JSON");
                    data.remove("SELECTED_STEP4_ROOM_JSON");
                    if("Y".equals(data.optJSONObject("tourInfo").optString("isDomestic"))) {
                        data.remove("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY");
                        data.remove("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_SELECTED");
                    }
                }
                data.remove("SELECTED_STEP5_ROOM_DETAIL_OPTION");
                data.remove("SELECTED_STEP5_ROOM_DETAIL_OPTION_COUNT");
                data.remove("SELECTED_STEP5_ROOM_DETAIL_OPTION_PRICE");
                data.remove("SELECTED_STEP5_ROOM_DETAIL_SEAL_PRICE");
            } else {
                data.remove("SELECTED_STEP1_TOUR_START_DAY");
                data.remove("SELECTED_STEP2_TOUR_JSON");
                data.remove("SELECTED_STEP2_TOUR_HELP_URL");
                data.remove("SELECTED_STEP2_TOUR_JSON_LIST");
            }
        }catch(Exception e){ Trace.e("TourStepView", e); }
    }

    /**
     * Runs the booking action. With a chosen item and an incoming step other than CALENDAR, it
     * goes to the item's reservationUrl3; when the step is PRODUCT, it instead re-requests the
     * items for the stored day and stops. Otherwise it opens the tour calendar. An absent incoming
     * step counts as RESERVE.
     */
    public void doReserve() {
        try {
            String incomingStep = data.optString("SELECTED_TOUR_INCOMING_STEP", "SELECTED_TOUR_INCOMING_STEP_RESERVE");

            if ((data.optJSONObject("SELECTED_STEP2_TOUR_JSON") != null) && !incomingStep.equals("SELECTED_TOUR_INCOMING_STEP_CALENDAR"))  {
                if(incomingStep.equals("SELECTED_TOUR_INCOMING_STEP_PRODUCT")) {
                    openStep2WithRequested(data.optString("SELECTED_STEP1_TOUR_START_DAY"));
                    return;
                }
                String url = URLDecoder.decode(data.optJSONObject("SELECTED_STEP2_TOUR_JSON").optString("reservationUrl3").replace("app://gotourdetail/", ""), "utf-8");
                // Logged-out users go to the login activity with request code 79, with the
                // reservation URL stored as the next URL; logged-in users load it directly. Either
                // way, a showing popup browser is hidden afterwards.
                if (!Auth.getInstance().isLogin()) {
                    Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("URL", PreloadData.getInstance().getUrl("login"));
                    Intro.instance.setNextUrl(url);
                    Intro.instance.startActivityForResult(intent, 79);
                } else {
                    HBComponentManager.getInstance().loadUrl(url);
                }
                if(SPopupBrowserManager.getInstance().isShowing()){
                    SPopupBrowserManager.getInstance().hideBrowser(null);
                }
            } else {
                showTourCalendar();
            }
        } catch (Exception e){ Trace.e("TourStepView",e);}
    }

}
