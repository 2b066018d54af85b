/*
 * Shows the room-selection step of a tour product. It loads room data from a URL and lays out room
 * info, detail links, priced options and per-room guest counters, then lets the user reserve.
 * setData must run first: it stores the shared productData object, and its response handler fills
 * the data field that the reserve click reads. productData is a mutable JSON bag that many of the
 * methods read and write. Option counts, prices and guest counts stored in it are later turned
 * into query parameters by convertReserveParam. Price changes flow through getOptionSelectList to
 * setCouponDscAmt, which may send a second request for a coupon discount.
 */
package com.skplanet.renvadex.global.subfragment.product.tour;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

/**
 * Inflates its own layout in init, so it can be created from code or from XML; both constructors
 * lead there.
 */
public class TourRoomView extends FrameLayout {

    public TourRoomView(Context context) {
        super(context);
        init(context);
    }

    public TourRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs once per construction: attaches the layout, hides the sections that depend on loaded
     * data, and wires the reserve button.
     */
    public void init(Context context) {

        // Inflated without a parent and then added with explicit full-size layout params, because
        // the layout root's own params are not applied when no parent is given.
        View root = LayoutInflater.from(context).inflate(R.layout.tour_room_view, null);
        addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // These sections are shown later by setData's response handler and the update methods it
        // calls.
        findViewById(R.id.room_info_group_container).setVisibility(GONE);
        findViewById(R.id.room_detail_more_btn).setVisibility(GONE);
        // Starts INVISIBLE; setData switches it to GONE while loading and to VISIBLE only when the
        // response's data array has entries.
        findViewById(R.id.scrollView).setVisibility(INVISIBLE);
        findViewById(R.id.room_adult_counter_group).setVisibility(GONE);
        findViewById(R.id.room_option_info_group_container).setVisibility(GONE);

        // The reserve flow fills the validation URL template from data and sends users who are not
        // logged in to the login screen. Logged-in users get the booking validated before the
        // reservation URL loads. data is filled only by setData's response, so a click before that
        // response arrives throws on the null field and is only logged by the outer catch.
        findViewById(R.id.reserve_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);

                try {
                    // Built before the login check, so any exception while filling the template
                    // ends the click in the outer catch without opening either screen.
                    String validationURL = convertReserveParam(data.optString("isPossibleHotelReservation"));
                    if(!Auth.getInstance().isLogin()){
                        // Login is started from the shared Intro activity rather than this view's
                        // context, with the preloaded login page URL as the extra.
                        Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("URL", PreloadData.getInstance().getUrl("login"));
                        Intro.instance.startActivityForResult(intent, 79);
                    } else {
                        StringRequestWithCookie request = new StringRequestWithCookie(getContext(), validationURL, "UTF-8", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject resJson = new JSONObject(response);
                                    // On a successful validation, open popup browsers are closed
                                    // before the reservation page loads in the main component.
                                    if (resJson.optBoolean("isSucceed")) {
                                        int i;
                                        // Hides at most five popup layers, stopping as soon as
                                        // none is showing; with two open popups hideBrowser runs
                                        // twice and the loop breaks on the third pass.
                                        for(i=0; i<5; i++) {
                                            if(!SPopupBrowserManager.getInstance().isShowing()) {
                                                break;
                                            }
                                            SPopupBrowserManager.getInstance().hideBrowser(null);
                                        }
                                        // The reservation URL template is filled with the same
                                        // prices, room count, options and guests as the validation
                                        // URL.
                                        String rsvURL = convertReserveParam(data.optString("reservationUrl2"));
                                        HBComponentManager.getInstance().loadUrl(rsvURL);
                                    } else {
                                        // A failed validation shows the server's own msg; a
                                        // response that is not JSON falls into the catch and shows
                                        // the fixed error message instead.
                                        showAlertDialog(resJson.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    Trace.e("TourRoomView", e);
                                    showAlertDialog("일시적인 오류로 상품 조회에 실패했습니다. 출발일을 다시 선택해주세요.");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                showAlertDialog("일시적인 오류로 상품 조회에 실패했습니다. 출발일을 다시 선택해주세요.");
                            }
                        });
                        // The request goes on the shared Volley queue, so the listeners above run
                        // later, after this click handler has returned.
                        VolleyInstance.getInstance().getRequestQueue().add(request);
                    }
                } catch (Exception e) {
                    Trace.e("TourRoomView", e);
                }
            }
        });
    }

    /**
     * Fills a URL template from productData: it replaces the price and room-count placeholders,
     * then appends option parameters per chosen option and guest parameters per room. Example:
     * sale price 100000 and option total 20000 give {{optionPrc}}=20000 and {{selPrc}}=120000. A
     * first room with 2 adults and one child aged 5 appends
     * &room1_adultCnt=2&room1_childCnt=1&room1_childAge=5.
     */
    private String convertReserveParam(String validationURL) throws Exception {
        // updatePriceCal stores the sale price as a string; optInt converts a numeric string, and
        // a missing key gives 0.
        int selPrc = productData.optInt("SELECTED_STEP5_ROOM_DETAIL_SEAL_PRICE");
        int optionPrc = 0;
        // The option total is written by getOptionSelectList; until that runs it defaults to 0
        // here.
        if(productData.has("SELECTED_STEP5_ROOM_DETAIL_OPTION_PRICE")) {
            optionPrc = productData.optInt("SELECTED_STEP5_ROOM_DETAIL_OPTION_PRICE");
        }
        String validation = validationURL.replace("{{optionPrc}}", String.valueOf(optionPrc));
        // selPrc is the sale price plus the option total, not the bare room price.
        validation = validation.replace("{{selPrc}}", String.valueOf(selPrc+optionPrc));
        // Both placeholder spellings are filled with the same selected room count, so a template
        // may use either.
        validation = validation.replace("{{roomCnt}}", String.valueOf(productData.optInt("SELECTED_STEP2_ROOM_COUNT_SELECTED")));
        validation = validation.replace("{{roomCount}}", String.valueOf(productData.optInt("SELECTED_STEP2_ROOM_COUNT_SELECTED")));

        JSONArray optionData = productData.optJSONArray("SELECTED_STEP5_ROOM_DETAIL_OPTION");
        for(int i=0; optionData!=null && i<optionData.length(); i++) {
            JSONObject optionItem = optionData.optJSONObject(i);
            // Only options that still carry a count key are sent; the delete button in
            // getOptionSelectList removes that key, which drops the option from the URL.
            if(optionItem.has("SELECTED_STEP5_ROOM_DETAIL_OPTION_COUNT")) {
                validation += "&optionKey=" + optionItem.optString("optionKey");
                // Only the option name is URL-encoded; key, quantity and value are appended as
                // they are.
                validation += "&optionName=" + URLEncoder.encode(optionItem.optString("optionName"), "UTF-8");
                validation += "&optionQty=" + optionItem.optString("SELECTED_STEP5_ROOM_DETAIL_OPTION_COUNT");
                validation += "&optionValue=" + optionItem.optString("optionValue");
            }
        }

        JSONArray list = productData.optJSONArray("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_SELECTED");
        for(int i=0; i<list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // Zero counts are left out, so a room with 0 children gets no childCnt parameter; room
            // numbers in parameter names start at 1.
            if(item.has("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_ADULT_COUNT") && item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_ADULT_COUNT")!=0) {
                validation += "&room" + String.valueOf(i+1) + "_adultCnt=" + item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_ADULT_COUNT");
            }
            if(item.has("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT") && item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT")!=0) {
                validation += "&room" + String.valueOf(i+1) + "_childCnt=" + item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT");
            }
            // Up to three child ages are sent, joined by commas after the first: childCnt 2 with
            // ages 4 and 7 gives _childAge=4,7, and a fourth child's age is not sent.
            int childCnt = item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT");
            if(childCnt > 0) {
                validation += "&room" + String.valueOf(i+1) + "_childAge=" + item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE1");
            }
            if(childCnt > 1) {
                validation += "," + item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE2");
            }
            if(childCnt > 2) {
                validation += "," + item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_AGE3");
            }
        }

        return validation;
    }

    /**
     * Alerts are built and shown on the shared Intro activity rather than this view's context; the
     * single OK button only dismisses.
     */
    private void showAlertDialog(String msg) {
        AlertUtil alert = new AlertUtil(Intro.instance, msg);
        alert.setPositiveButton(R.string.btn_text_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.show(Intro.instance);
    }

    /**
     * The caller owns this object. setData keeps the reference, and this view writes selected
     * options, prices and guest counts into it, so the caller sees those changes.
     */
    JSONObject productData;
    /**
     * Holds the last room response from setData; the reserve button reads its validation and
     * reservation URL templates from it.
     */
    JSONObject data;

    /**
     * Requests the room data at url and builds the view from the response, dispatching each
     * element of its data array by groupName. Groups arrive in whatever order the server sends
     * them, so the option price is recomputed once after all of them are handled. For domestic
     * tours it also builds per-room adult and child counters bound to productData's guest list.
     */
    public void setData(final JSONObject productData, final String url) {
        this.productData = productData;

        // The content stays hidden behind the loading indicator until the response decides what to
        // show; the success and error paths both remove the indicator.
        findViewById(R.id.scrollView).setVisibility(GONE);
        showIndicator();
        StringRequestWithCookie request = new StringRequestWithCookie(getContext(), url, "UTF-8", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    data = new JSONObject(response);
                    JSONArray dataArrJson = data.optJSONArray("data");
                    // A missing data array throws here and is caught below, so no section changes,
                    // but the indicator is still removed.
                    if(dataArrJson.length()>0) {
                        findViewById(R.id.scrollView).setVisibility(VISIBLE);
                        findViewById(R.id.room_info_group_container).setVisibility(VISIBLE);
                        findViewById(R.id.room_detail_more_btn).setVisibility(VISIBLE);
                    } else {
                        findViewById(R.id.scrollView).setVisibility(GONE);
                        findViewById(R.id.room_info_group_container).setVisibility(GONE);
                        findViewById(R.id.room_detail_more_btn).setVisibility(GONE);
                    }
                    for(int i=0; i<dataArrJson.length(); i++) {
                        JSONObject jsonItem = dataArrJson.optJSONObject(i);
                        // Elements with any other groupName are skipped.
                        if("roomInfo".equals(jsonItem.optString("groupName"))) {
                            updateRoomInfo(jsonItem.optJSONArray("roomInfo"));
                        } else if("optionList".equals(jsonItem.optString("groupName"))) {
                            updateOption(jsonItem.optJSONArray("optionList"));
                        } else if("detailInfo".equals(jsonItem.optString("groupName"))) {
                            updateDetailInfo(jsonItem.optJSONObject("detailInfo"));
                        } else if("priceCal".equals(jsonItem.optString("groupName"))) {
                            updatePriceCal(jsonItem.optJSONObject("priceCal"));
                        } else if("roomList".equals(jsonItem.optString("groupName"))) {
                            String noteText = jsonItem.optString("noteText");
                            String noteHigh = jsonItem.optString("noteHighlightText");
                            // The highlight is coloured red and the rest grey. With noteText "Free
                            // cancel until 3 days" and highlight "3 days", idx is 18 and endIdx
                            // 24, so 0..18 is grey, 18..24 red, and the empty 24..24 range grey.
                            if(noteText.length()>0) {
                                findViewById(R.id.room_notice_txt).setVisibility(VISIBLE);
                                int idx = noteText.indexOf(noteHigh);
                                int endIdx = idx + noteHigh.length();
                                // When the highlight text is not found, the note is shown without
                                // colouring.
                                if(idx>=0) {
                                    SpannableStringBuilder sp = new SpannableStringBuilder(noteText);
                                    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, idx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#f43142")), idx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), endIdx, noteText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ((TextView)findViewById(R.id.room_notice_txt)).setText(sp);
                                } else {
                                    ((TextView)findViewById(R.id.room_notice_txt)).setText(noteText);
                                }
                            } else {
                                findViewById(R.id.room_notice_txt).setVisibility(GONE);
                            }
                        }
                    }
                    LinearLayout container = (LinearLayout)findViewById(R.id.room_detail_info_container);
                    // The last detail row's divider gets its own colour, the same treatment
                    // getOptionSelectList gives its last option row.
                    if(container!=null && container.getChildCount()>0) {
                        container.getChildAt(container.getChildCount()-1).findViewById(R.id.divider).setBackgroundColor(Color.parseColor("#d1d1d6"));
                    }
                    // Called after the loop so the sale price from the priceCal group is included
                    // even if the optionList group came first.
                    getOptionSelectList();
                    // tourInfo must be present; otherwise this throws and the outer catch skips
                    // the whole counter section.
                    if ("Y".equals(productData.optJSONObject("tourInfo").optString("isDomestic"))) {
                        findViewById(R.id.room_adult_counter_group).setVisibility(VISIBLE);
                        LinearLayout adultCounter_container = (LinearLayout) findViewById(R.id.room_adult_counter_container);
                        adultCounter_container.removeAllViews();
                        try{
                            // Resizes the guest list to exactly the selected room count. Existing
                            // entries are kept in order, rooms beyond them get 2 adults and 0
                            // children, and surplus entries are dropped. With roomCount 3 and one
                            // stored room, the list becomes that room plus two default rooms.
                            int step3Len = 0;
                            JSONArray step3List = productData.optJSONArray("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_SELECTED");
                            if(step3List != null)
                            {
                                step3Len = productData.optJSONArray("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_SELECTED").length();
                            }
                            JSONArray inwonList = new JSONArray();
                            // getInt throws when the room count is missing; the inner catch logs
                            // it and the stored list stays as it was.
                            int roomCount = productData.getInt("SELECTED_STEP2_ROOM_COUNT_SELECTED");
                            for(int i=0; i<roomCount; i++) {
                                if(i<step3Len){
                                    if(step3List != null)
                                    {
                                        inwonList.put(step3List.getJSONObject(i));
                                    }
                                }
                                else{
                                    JSONObject tmp = new JSONObject();
                                    tmp.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_ADULT_COUNT", 2);    //성인수
                                    tmp.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT", 0);       //아동 수
                                    inwonList.put(tmp);
                                }
                            }
                            // The new list replaces the old one but holds the same JSONObjects for
                            // kept rooms, so the counters below edit the entries
                            // convertReserveParam later reads.
                            productData.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_SELECTED", inwonList);
                        }
                        catch (Exception e){
                            Trace.e("TourRoomView", e);
                        }

                        JSONArray inwon = productData.optJSONArray("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_SELECTED");
                        if(inwon != null) {
                            for (int i = 0; i < inwon.length(); i++) {
                                final JSONObject item = inwon.optJSONObject(i);

                                // One counter row per room, titled with its room number starting
                                // at 1.
                                View counterView = LayoutInflater.from(getContext()).inflate(R.layout.tour_room_counter_view, null);
                                ((TextView) counterView.findViewById(R.id.title)).setText("객실 " + (i + 1));
                                adultCounter_container.addView(counterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                final CounterView counterView1 = (CounterView) counterView.findViewById(R.id.counter_group1);
                                final CounterView counterView2 = (CounterView) counterView.findViewById(R.id.counter_group2);

                                // maxAdultNumber from the chosen room is both the adult counter's
                                // upper bound and the cap on the room's combined adult and child
                                // total.
                                JSONObject step4RoomJson = productData.optJSONObject("SELECTED_STEP4_ROOM_JSON");
                                final int maxAdultNumber = step4RoomJson.optInt("maxAdultNumber");
                                counterView1.setBoundary(1, maxAdultNumber);
                                counterView1.setCount(item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_ADULT_COUNT"));
                                // Both counters use the same check: validateUpdateCount returns
                                // false once the current adult and child counts sum to more than
                                // maxAdultNumber. With a cap of 4, 3 adults and 1 child give true,
                                // and 3 and 2 give false.
                                counterView1.setCounterViewCallback(new CounterView.CounterViewCallback() {
                                    @Override
                                    public boolean validateUpdateCount() {
                                        boolean validate = true;
                                        try {
                                            int sum = counterView1.getCount() + counterView2.getCount();
                                            if (maxAdultNumber >= sum) {
                                                validate = true;
                                            } else {
                                                validate = false;
                                            }
                                        } catch (Exception e) {
                                            Trace.e(e);
                                        }
                                        return validate;
                                    }

                                    @Override
                                    public void onUpdateCount(CounterView counterView) {
                                        try {
                                            // Writes straight into this room's entry in
                                            // productData's guest list, which convertReserveParam
                                            // reads at reservation time.
                                            item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_ADULT_COUNT", counterView.getCount());
                                        } catch (Exception e) {
                                            Trace.e(e);
                                        }
                                    }
                                });
                                counterView2.setCount(item.optInt("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT"));
                                // Children range from 0 to 6 per room, still limited by the shared
                                // total check.
                                counterView2.setBoundary(0, 6);
                                counterView.findViewById(R.id.padding_txt).setVisibility(GONE);
                                counterView2.setCounterViewCallback(new CounterView.CounterViewCallback() {
                                    @Override
                                    public boolean validateUpdateCount() {
                                        boolean validate = true;
                                        try {
                                            int sum = counterView1.getCount() + counterView2.getCount();
                                            if (maxAdultNumber >= sum) {
                                                validate = true;
                                            } else {
                                                validate = false;
                                            }
                                        } catch (Exception e) {
                                            Trace.e(e);
                                        }
                                        return validate;
                                    }

                                    @Override
                                    public void onUpdateCount(CounterView counterView) {
                                        try {
                                            item.put("SELECTED_STEP3_ROOM_PERSON_JSON_ARRAY_CHILD_COUNT", counterView.getCount());
                                        } catch (Exception e) {
                                            Trace.e("TourRoomView", e);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    Trace.e("TourRoomView", e);
                }
                // Reached whether or not the handler above threw, since every exception there is
                // caught.
                hideIndicator();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the indicator is removed; the content stays hidden.
                hideIndicator();
            }
        });
        VolleyInstance.getInstance().getRequestQueue().add(request);

    }

    /**
     * Appends one row per room-info entry without clearing the container first. The first row
     * drops its top divider, and the icon and night-days text appear only when their values are
     * non-empty.
     */
    public void updateRoomInfo(JSONArray data) {
        try {
            LinearLayout container = (LinearLayout)findViewById(R.id.room_info_container);
            for(int i=0; i<data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.tour_room_info_view, null);
                if (i==0) {
                    view.findViewById(R.id.divider_top).setVisibility(GONE);
                }
                ((TextView)view.findViewById(R.id.title)).setText(item.optString("title"));
                ((TextView)view.findViewById(R.id.room_info_content)).setText(item.optString("content"));
                if(!"".equals(item.optString("iconURL", ""))) {
                    NetworkImageView iv = (NetworkImageView) view.findViewById(R.id.roomImage);
                    iv.setImageUrl(item.optString("iconURL"), VolleyInstance.getInstance().getImageLoader());
                    iv.setVisibility(VISIBLE);
                }
                if(!"".equals(item.optString("nightDays", ""))) {
                    TextView roomInfoNightDaysTxt = (TextView)view.findViewById(R.id.room_info_night_days);
                    roomInfoNightDaysTxt.setText(item.optString("nightDays"));
                    roomInfoNightDaysTxt.setVisibility(VISIBLE);
                }
                container.addView(view);
            }
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    /**
     * Stores the option list in productData, where getOptionSelectList draws the rows and
     * convertReserveParam builds option parameters; an empty list hides the option section.
     */
    public void updateOption(JSONArray option) {
        try {
            if(option.length()>0) {
                findViewById(R.id.room_option_info_group_container).setVisibility(VISIBLE);
                productData.put("SELECTED_STEP5_ROOM_DETAIL_OPTION", option);
                getOptionSelectList();
            } else {
                findViewById(R.id.room_option_info_group_container).setVisibility(GONE);
            }
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    /**
     * Adds one tappable detail row whose tag holds its JSON item; tapping opens the item's detail
     * link in a popup browser titled with the item's title.
     */
    public void updateDetailInfo(final JSONObject item) {
        try {
            LinearLayout container = (LinearLayout)findViewById(R.id.room_detail_info_container);
            container.setVisibility(VISIBLE);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.tour_room_detail_info_view, null);
            ((TextView)view.findViewById(R.id.title)).setText(item.optString("title"));
            view.findViewById(R.id.room_detail_info_body_obj).setTag(item);
            view.findViewById(R.id.room_detail_info_body_obj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAOnClickListener.onClick(v);

                    try {
                        // Read from the tag rather than the captured parameter; both refer to the
                        // same object.
                        JSONObject item = (JSONObject) v.getTag();
                        String title = item.optString("title");
                        String content = item.optString("content");
                        String detailLinkUrl = item.optString("detailLinkUrl");
                        String para = "";

                        if (!"".equals(content)) {
                            // content is URL-encoded twice, so "a b" becomes "a+b" and then
                            // "a%2Bb"; it travels as a separate parameter string next to the JSON
                            // request.
                            para += "&content=" + URLEncoder.encode(URLEncoder.encode(content, "UTF-8"), "UTF-8");
                        }
                        // The popup request is a JSON string carrying url, title, showTitle true
                        // and an empty controls value.
                        String qurl = "{\"url\":\"" + detailLinkUrl +
                                "\",\"title\":\"" + title +
                                "\",\"showTitle\":true,\"controls\":\"\"}";
                        SPopupBrowserManager.getInstance().moreBrowser(TourRoomView.this.getContext(), qurl, para);
                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }
            });

            container.addView(view);
        } catch (Exception e) {
            Trace.e("TourRoomView", e);
        }
    }

    /**
     * Shows the sale price formatted by CellCreator.commaInEvery3Digit and stores it in
     * productData as a string; getOptionSelectList parses that string and convertReserveParam
     * reads it with optInt.
     */
    public void updatePriceCal(JSONObject data) {
        try {
            ((TextView)findViewById(R.id.room_price_txt)).setText(CellCreator.commaInEvery3Digit(data.optString("salePrice")));
            productData.put("SELECTED_STEP5_ROOM_DETAIL_SEAL_PRICE", data.optString("salePrice"));
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    /**
     * The loading overlay is built once and reused; it sits on top of the content while a request
     * runs.
     */
    View connectingView = null;
    boolean showingIndicator = false;
    /**
     * On first use, creates the overlay with a looping six-frame animation at 300 ms per frame,
     * 1.8 s per cycle. It attaches the overlay only if it has no parent, so repeated calls do not
     * add it twice.
     */
    public void showIndicator() {
        showingIndicator = true;
        if (connectingView == null) {
            // Inflated from the Intro activity rather than this view's context.
            connectingView = LayoutInflater.from(Intro.instance).inflate(R.layout.loading_process_view, null);
            ImageView loadingIcon = (ImageView) connectingView.findViewById(R.id.loading_process_icon);
            AnimationDrawable animation = new AnimationDrawable();
            animation.addFrame(getResources().getDrawable(R.drawable.sb01), 300);
            animation.addFrame(getResources().getDrawable(R.drawable.sb02), 300);
            animation.addFrame(getResources().getDrawable(R.drawable.sb03), 300);
            animation.addFrame(getResources().getDrawable(R.drawable.sb04), 300);
            animation.addFrame(getResources().getDrawable(R.drawable.sb05), 300);
            animation.addFrame(getResources().getDrawable(R.drawable.sb06), 300);
            animation.setOneShot(false);
            loadingIcon.setImageDrawable(animation);
            animation.start();
        }
        if (connectingView.getParent() == null) {
            addView(connectingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Detaches the overlay from whatever parent holds it; when nothing is shown this does nothing.
     */
    public void hideIndicator() {
        showingIndicator = false;
        if (connectingView != null && connectingView.getParent() != null) {
            ((ViewGroup) connectingView.getParent()).removeView(connectingView);
        }
    }

    /**
     * Rebuilds the option rows from productData and recomputes the total. Each row's price is
     * count times optionValue, and the sum is stored as the option price. Sale price plus that sum
     * is shown and passed to setCouponDscAmt. Example: count 2 at 15000 and no count at 5000 give
     * 30000 and 0, so a sale price of 100000 shows 130000. Counter changes and deletes write into
     * productData and call this again.
     */
    public void getOptionSelectList() {
        try {
            LinearLayout container = (LinearLayout)findViewById(R.id.room_option_info_container);
            container.removeAllViews();
            // Reset first so an empty or failed rebuild leaves no older option total for
            // convertReserveParam to send.
            productData.put("SELECTED_STEP5_ROOM_DETAIL_OPTION_PRICE", 0);
            int optionPriceSum = 0;
            JSONArray optionList = productData.optJSONArray("SELECTED_STEP5_ROOM_DETAIL_OPTION");
            if(optionList!=null && optionList.length()>0) {
                for (int i = 0; i < optionList.length(); i++) {
                    final JSONObject item = optionList.optJSONObject(i);
                    // An option without a count key, never chosen or deleted, counts as 0 and adds
                    // nothing to the price.
                    int count = item.optInt("SELECTED_STEP5_ROOM_DETAIL_OPTION_COUNT");
                    int price = item.optInt("optionValue");
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.tour_room_option_info_view, null);
                    ((TextView) view.findViewById(R.id.title)).setText(item.optString("optionName"));
                    ((TextView) view.findViewById(R.id.room_option_info_body_price_txt)).setText(CellCreator.commaInEvery3Digit(String.valueOf(count * price)));
                    optionPriceSum += count * price;
                    CounterView counterView = (CounterView) view.findViewById(R.id.room_option_info_body_counter_group);
                    // optionMaxCount goes through parseInt, so a missing or non-numeric value
                    // throws and the outer catch stops the rebuild at this row.
                    counterView.setBoundary(1, Integer.parseInt(item.optString("optionMaxCount")));
                    counterView.setCount(count);
                    // The row index in the tag lets the shared callback and the delete button find
                    // this option in productData's array.
                    counterView.setTag(i);
                    counterView.setCounterViewCallback(new CounterView.CounterViewCallback() {
                        @Override
                        public boolean validateUpdateCount() {
                            return true;
                        }

                        @Override
                        public void onUpdateCount(CounterView counterView) {
                            try {
                                int idx = (Integer)counterView.getTag();
                                productData.optJSONArray("SELECTED_STEP5_ROOM_DETAIL_OPTION").optJSONObject(idx).put("SELECTED_STEP5_ROOM_DETAIL_OPTION_COUNT", counterView.getCount());
                                // Rebuilding from inside the counter callback replaces the very
                                // row that raised it, since the container is cleared first.
                                getOptionSelectList();
                            } catch (Exception e) {
                                Trace.e("TourRoomView", e);
                            }
                        }
                    });
                    view.findViewById(R.id.room_option_info_del_btn).setTag(i);
                    view.findViewById(R.id.room_option_info_del_btn).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GAOnClickListener.onClick(v);

                            int idx = (Integer)v.getTag();
                            // Removing the count key, rather than setting it to 0, also drops the
                            // option from the reservation parameters.
                            productData.optJSONArray("SELECTED_STEP5_ROOM_DETAIL_OPTION").optJSONObject(idx).remove("SELECTED_STEP5_ROOM_DETAIL_OPTION_COUNT");
                            getOptionSelectList();
                        }
                    });
                    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                if (container.getChildCount() > 0) {
                    container.getChildAt(container.getChildCount() - 1).findViewById(R.id.divider).setBackgroundColor(Color.parseColor("#d1d1d6"));
                }
                productData.put("SELECTED_STEP5_ROOM_DETAIL_OPTION_PRICE", optionPriceSum);
                // The sale price is read as the string updatePriceCal stored; when it is absent
                // "0" is used, so the shown price is the option sum alone.
                int originPrc = Integer.parseInt(productData.optString("SELECTED_STEP5_ROOM_DETAIL_SEAL_PRICE", "0"));
                int selPrc = originPrc + optionPriceSum;
                ((TextView) findViewById(R.id.room_price_txt)).setText(CellCreator.commaInEvery3Digit(String.valueOf(selPrc)));
                setCouponDscAmt(selPrc);
            } else if (productData.has("SELECTED_STEP5_ROOM_DETAIL_SEAL_PRICE")) {
                int sealPrc = productData.optInt("SELECTED_STEP5_ROOM_DETAIL_SEAL_PRICE");
                setCouponDscAmt(sealPrc);
            }
        } catch (Exception e) {
            Trace.e("TourRoomView", e);
        }
    }

    /**
     * Fills the discount amount, rate and final price fields for a given price. Without an instant
     * coupon the discount is 0 and the final price is selPrc. With one, placeholders show until
     * the server's figures arrive. The tax-and-service note is shown only when the chosen room's
     * taxServiceYn is Y.
     */
    private void setCouponDscAmt(long selPrc) {
        try {
            final TextView couponDscAmt = (TextView) findViewById(R.id.room_price_txt1);
            final TextView couponDscRate = (TextView) findViewById(R.id.room_price_txt2);
            final TextView couponDpDscPrc = (TextView) findViewById(R.id.room_price_txt3);
            boolean isCouponPrc = productData.optJSONObject("tourInfo").optJSONObject("imdiDscCpn").optBoolean("isCouponPrc");
            if ("Y".equals(productData.optJSONObject("SELECTED_STEP4_ROOM_JSON").optString("taxServiceYn"))) {
                findViewById(R.id.room_price_desc_txt).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.room_price_desc_txt).setVisibility(GONE);
            }
            if (isCouponPrc) {
                String url = getCalCoupPrcUrl(selPrc);
                // The placeholders cover the wait and stay in place if the request fails, since
                // the error listener does nothing.
                couponDscAmt.setText("-");
                couponDscRate.setText("( - %)");
                couponDpDscPrc.setText("-");
                StringRequestWithCookie request = new StringRequestWithCookie(getContext(), url, "UTF-8", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Amounts are shown only when positive; a zero or missing amount keeps
                            // the placeholder, while a zero or missing rate hides the rate field.
                            if (json.has("tourDscAmt") && json.optInt("tourDscAmt") > 0) {
                                couponDscAmt.setText(CellCreator.commaInEvery3Digit(String.valueOf(json.optInt("tourDscAmt"))));
                            }
                            if (json.has("tourDscRate") && json.optInt("tourDscRate") > 0) {
                                couponDscRate.setText("( " + json.optInt("tourDscRate") + " %)");
                                couponDscRate.setVisibility(VISIBLE);
                            } else {
                                couponDscRate.setVisibility(GONE);
                            }
                            if (json.has("tourDpDscPrc") && json.optInt("tourDpDscPrc") > 0) {
                                couponDpDscPrc.setText(CellCreator.commaInEvery3Digit(String.valueOf(json.optInt("tourDpDscPrc"))));
                            }
                        } catch (Exception e) {
                            Trace.e("TourRoomView", e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                VolleyInstance.getInstance().getRequestQueue().add(request);
            } else {
                couponDscAmt.setText("0");
                couponDscRate.setVisibility(GONE);
                couponDpDscPrc.setText(CellCreator.commaInEvery3Digit(String.valueOf(selPrc)));
            }
        } catch (Exception e) {
            Trace.e("TourRoomView", e);
        }
    }

    /**
     * Turns the coupon URL template into a request URL: strips the app-scheme prefix, URL-decodes
     * the rest, then substitutes the price. Decoding happens before substitution, so the price
     * goes in as plain digits; selPrc 130000 replaces {{selPrc}} with 130000.
     */
    private String getCalCoupPrcUrl(long selPrc) throws Exception {
        String url = productData.optJSONObject("tourInfo").optJSONObject("imdiDscCpn").optString("calCoupPrcUrl");
        url = url.replace("app://gotourdetail/", "");
        url = URLDecoder.decode(url, "utf-8");
        url = url.replace("{{selPrc}}", String.valueOf(selPrc));
        return url;
    }
}
