/*
 * Holds one order record built from a JSON object and passed between Android components as a
 * Parcelable. parse reads the top-level fields, builds one OrderOption for each element of
 * "ord_list", and keeps the raw array text as well. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order: eight strings, then the typed option list.
 */
package com.skplanet.ec2sdk.data.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Parcelable {

    private String ordNo;
    private String ordDate;
    private String buyerName;
    private String prdCode;
    private String prdName;
    private String prdThumb;
    private String strOptList;
    private ArrayList<OrderOption> orderList;
    private String buyerID;

    /**
     * The list starts empty so parse can append to it; calling parse twice on one instance puts
     * the second call's options after the first's.
     */
    public Order() {
        orderList = new ArrayList<OrderOption>();
    }

    public void parse(JSONObject item) {
        try {
            // A key missing from item yields "" rather than null, so these getters only return
            // null if parsing stopped before the field was reached.
            ordNo = item.has("ord_no") ? item.getString("ord_no") : "";
            ordDate = item.has("ord_date") ? item.getString("ord_date") : "";
            buyerID = item.has("buyer_id") ? item.getString("buyer_id") : "";
            buyerName = item.has("buyer_name") ? item.getString("buyer_name") : "";
            prdCode = item.has("prod_id") ? item.getString("prod_id") : "";
            prdName = item.has("prod_name") ? item.getString("prod_name") : "";
            prdThumb = item.has("prod_thumb") ? item.getString("prod_thumb") : "";
            // Without "ord_list", orderList stays empty and strOptList stays null, so
            // getOptionList returns null in that case.
            if (item.has("ord_list")) {
                JSONArray list = item.getJSONArray("ord_list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject data = list.getJSONObject(i);
                    OrderOption option = new OrderOption();
                    option.parse(data);
                    orderList.add(option);
                }
                // Keeps the array's JSON text, for example [{"opt_name":"A"}], next to the parsed
                // OrderOption objects.
                strOptList = list.toString();
            }
        } catch (JSONException e) {
            // A JSONException, such as "ord_list" not being an array, ends parsing at that point,
            // so on a new instance the fields after the failing one stay null.
            e.printStackTrace();
        }
    }


    /**
     * Reads strings in the exact order writeToParcel writes them, with buyerID last, so the two
     * methods must be changed together.
     */
    protected Order(Parcel in) {
        ordNo = in.readString();
        ordDate = in.readString();
        buyerName = in.readString();
        prdCode = in.readString();
        prdName = in.readString();
        prdThumb = in.readString();
        strOptList = in.readString();
        buyerID = in.readString();
        // Rebuilds each option through OrderOption.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        orderList = in.createTypedArrayList(OrderOption.CREATOR);
    }

    public String getOrdNo() {
        return ordNo;
    }

    public String getOrderDate() {
        return ordDate;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public String getProductCode() {
        return prdCode;
    }

    public String getProductName() {
        return prdName;
    }

    public String getProductThumb() {
        return prdThumb;
    }

    public String getOptionList() {
        return strOptList;
    }

    public String getBuyerID() {
        return buyerID;
    }

    /**
     * Returns the field itself, so a caller that changes the list changes this order.
     */
    public ArrayList<OrderOption> getOrderOptionList() {
        return orderList;
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ordNo);
        dest.writeString(ordDate);
        dest.writeString(buyerName);
        dest.writeString(prdCode);
        dest.writeString(prdName);
        dest.writeString(prdThumb);
        dest.writeString(strOptList);
        dest.writeString(buyerID);
        // writeTypedList calls each OrderOption's own writeToParcel, so the option's field order
        // governs this part of the parcel.
        dest.writeTypedList(orderList);
    }
}
