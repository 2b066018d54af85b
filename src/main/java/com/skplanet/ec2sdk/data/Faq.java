/*
 * Holds a FAQ entry read from JSON and turns an entry into a JSON message with two local-message
 * actions: the question positioned "r" and the answer positioned "l". parse maps no, title,
 * question and content onto fields and leaves absent keys null. toJson builds its output from the
 * Faq passed to it, not from this instance.
 */
package com.skplanet.ec2sdk.data;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Faq {
    public Integer no;
    public String keyword;
    public String question;
    public String message;

    public boolean parse(JSONObject jsonObject) {
        try {
            // Absent keys become null rather than empty strings. If no cannot be read as an int,
            // getInt throws JSONException and parse returns false.
            no = jsonObject.has("no") ? jsonObject.getInt("no") : null;
            keyword = jsonObject.has("title") ? jsonObject.getString("title") : null;
            question = jsonObject.has("question") ? jsonObject.getString("question") : null;
            message = jsonObject.has("content") ? jsonObject.getString("content") : null;
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Output shape: txt holds the keyword, and action is an array. Its first entry carries the
     * question at position "r", and its second carries the FAQ title resource and the message at
     * position "l". A null keyword, question or message makes put drop that key.
     */
    public JSONObject toJson(Faq faq) throws JSONException {

        JSONObject faqJsonObject = new JSONObject();
        faqJsonObject.put("txt", faq.keyword);
        JSONArray actionArray = new JSONArray();

        JSONObject propObject1 = new JSONObject();
        propObject1.put("type", "local-message");
        propObject1.put("position", "r");

        JSONObject propObject2 = new JSONObject();
        propObject2.put("txt", faq.question);
        propObject2.put("position", "r");

        propObject1.put("value", propObject2);
        actionArray.put(propObject1);

        JSONObject propObject3 = new JSONObject();
        propObject3.put("type", "local-message");
        propObject3.put("position", "l");

        JSONObject propObject4 = new JSONObject();
        propObject4.put("title", StringUtils.getResourceString(R.string.tp_faq_title));
        propObject4.put("txt", faq.message);
        propObject4.put("position", "l");

        propObject3.put("value", propObject4);
        actionArray.put(propObject3);
        faqJsonObject.put("action", actionArray);
        return faqJsonObject;
    }
}
