/*
 * Holds one product entry whose parse copies prod_id, prod_name, prod_price and prod_thumb only
 * when each is present. The getters return those strings, which stay null for keys never seen, and
 * a selection flag changes only through setCheck.
 */
package com.skplanet.ec2sdk.data.ChatData;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
    private String productNo;
    private String productNm;
    private String prodPrice;
    private String prodThumb;
    private boolean isCheck = false;

    /**
     * Unlike Chat.parse, this lets JSONException reach the caller. Calling it again on the same
     * object keeps earlier values for keys the new object lacks.
     */
    public void parse(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has("prod_id")){
            this.productNo = jsonObject.getString("prod_id");
        }
        if(jsonObject.has("prod_name")){
            this.productNm = jsonObject.getString("prod_name");
        }
        if(jsonObject.has("prod_price")){
            this.prodPrice = jsonObject.getString("prod_price");
        }
        if(jsonObject.has("prod_thumb")){
            this.prodThumb = jsonObject.getString("prod_thumb");
        }
        if(jsonObject.has("prod_discount")){

        }
    }

    public String getProductNm() {
        return this.productNm;
    }
    public String getProductNo() {
        return this.productNo;
    }
    public String getProdPrice() { return this.prodPrice; }
    public String getThumb() {
        return this.prodThumb;
    }
    public void setCheck(boolean _isCheck){
        this.isCheck = _isCheck;
    }
    public boolean isCheck(){
        return this.isCheck;
    }
}
