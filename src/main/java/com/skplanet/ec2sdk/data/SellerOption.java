/*
 * Holds a seller's chat settings read from JSON and expands the allow_service schedule into
 * serviceTimeMap, which maps day slots 1 to 8 to time strings. The constructor seeds all eight
 * slots with empty strings. parse then fills each slot whose week flag is "1". When the server
 * sends no off-time message, parse builds one from resource strings and the times in slots 1 and
 * 6, passed through getTimeMessage. The message getters return empty strings instead of null.
 */
package com.skplanet.ec2sdk.data;

import android.text.TextUtils;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerOption {
    public String allow_chat;           // 채팅
    public String allow_service;        // 상담 요일/시간 목록 (JSON 배열)
    public String allow_alarm;          // 채팅 알람
    public String allow_autores;        // 자동화 대응
    private String welcome_message;     // 환영 메시지
    public String welcome_message_continue;
    public String delay_message;
    private String offtime_message;         // 상담 시간 외 메시지
    public String complete_message;         // 상담완료 메시지
    public HashMap<Integer, String> serviceTimeMap; // 상담 요일별 시간 (1 ~ 8)

    /**
     * parse does not read delay_message, so it stays empty unless a caller sets it.
     */
    public SellerOption() {
        delay_message = "";
        initServiceTime();
    }

    private void initServiceTime() {
        // LinkedHashMap keeps the slots in key order 1 to 8. Every slot starts as an empty string,
        // which getTimeMessage shows as a holiday.
        serviceTimeMap = new LinkedHashMap<Integer, String>();
        serviceTimeMap.put(1, "");
        serviceTimeMap.put(2, "");
        serviceTimeMap.put(3, "");
        serviceTimeMap.put(4, "");
        serviceTimeMap.put(5, "");
        serviceTimeMap.put(6, "");
        serviceTimeMap.put(7, "");
        serviceTimeMap.put(8, "");
    }

    public String getWelcomeMessage() {
        // Turns a null or missing welcome message into an empty string.
        return TextUtils.isEmpty(welcome_message) ? "" : welcome_message;
    }

    public String getOfftimeMessage() {
        return TextUtils.isEmpty(offtime_message) ? "" : offtime_message;
    }

    /**
     * parsing from Data
     */
    public boolean parse(JSONObject jsonObject) {

        try {
            // 채팅
            allow_chat = jsonObject.has("allow_chat") ? jsonObject.getString("allow_chat") : "";
            // 상담
            allow_service = jsonObject.has("allow_service") ? jsonObject.getString("allow_service") : "";

            // allow_service is JSON array text. Each element that has both week and time sets its
            // time on slots; elements missing either key are skipped. Slots are not reset here, so
            // on a repeated parse they keep earlier times unless overwritten.
            if (!TextUtils.isEmpty(allow_service)) {
                JSONArray jsonArray = new JSONArray(allow_service);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.getJSONObject(i);
                    if (itemJson.has("week") && itemJson.has("time")) {
                        String weekValue = itemJson.getString("week");
                        String time = itemJson.getString("time");

                        // week 문자열의 각 자리가 "1"이면 해당 요일(자리 + 1)에 시간 지정
                        if (!TextUtils.isEmpty(weekValue)) {
                            // For example, week "0111110" with time "09:00-18:00" sets slots 2 to
                            // 6 and leaves slots 1 and 7 unchanged. Later elements overwrite
                            // earlier ones on the same slot, and a week string longer than 8
                            // characters adds keys above 8.
                            for (int j = 0; j < weekValue.length(); j++) {
                                if (!weekValue.substring(j, j + 1).equals("1")) {
                                    continue;
                                }
                                serviceTimeMap.put(j + 1, time);
                            }
                        }
                    }
                }
            }


            allow_alarm = jsonObject.has("allow_alarm") ? jsonObject.getString("allow_alarm") : "";
            allow_autores = jsonObject.has("allow_autores") ? jsonObject.getString("allow_autores") : "";
            // Replaced only when the key is present. Otherwise the previous value stays, and
            // getWelcomeMessage turns null into an empty string.
            if (jsonObject.has("welcome_message")) {
                welcome_message = jsonObject.getString("welcome_message");
            }

            welcome_message_continue = jsonObject.has("welcome_message_continue") ? jsonObject.getString("welcome_message_continue") : "";
            // The off-time text comes from the welcome_message_offtime key.
            offtime_message = jsonObject.has("welcome_message_offtime") ? jsonObject.getString("welcome_message_offtime") : "";
            complete_message = jsonObject.has("complete_message") ? jsonObject.getString("complete_message") : "";

            // Without a server off-time message, one is assembled from four resource strings and
            // the times of slots 1 and 6, each formatted by getTimeMessage.
            if (TextUtils.isEmpty(offtime_message)) {
                String value1 = serviceTimeMap.get(1);
                String value2 = serviceTimeMap.get(6);
                offtime_message = StringUtils.getResourceString(R.string.tp_seller_service_time_info_0) +
                        StringUtils.getResourceString(R.string.tp_seller_service_time_info_1) + getTimeMessage(value1) + "\n" +
                        StringUtils.getResourceString(R.string.tp_seller_service_time_info_2) + getTimeMessage(value2) + "\n\n" +
                        StringUtils.getResourceString(R.string.tp_seller_service_time_info_3);
            }
        } catch (JSONException e) {
            // A malformed allow_service array or an unreadable value returns false. Slots already
            // filled stay filled.
            return false;
        }
        return true;

    }

    private String getTimeMessage(String value) {
        String timeMessage = value;
        // A null or empty time shows the holiday resource string, and "00:00-23:59" shows the
        // all-day resource string. Any other value, such as "09:00-18:00", is returned unchanged.
        if (TextUtils.isEmpty(value) || value.equals("")) {
            timeMessage = StringUtils.getResourceString(R.string.tp_holiday);
        } else if (value.equals("00:00-23:59")) {
            timeMessage = StringUtils.getResourceString(R.string.tp_all_day_service);
        }
        return timeMessage;
    }
}
