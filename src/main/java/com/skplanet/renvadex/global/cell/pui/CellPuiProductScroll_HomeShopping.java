/*
 * Builds and fills one product cell for a horizontal scroll of home-shopping items. createListCell
 * inflates the layout, gives the image a default drawable and tags the root with a CellHolder that
 * carries the data and an extraInt1 of 12. updateListCell then binds the name, image, sale price
 * with its unit, list price and sold-out label from the JSON item each time the cell is shown.
 * updateListCell looks up views by id in that inflated layout, so it needs a view made by
 * createListCell.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.util.StringUtils;

public class CellPuiProductScroll_HomeShopping {

    public static View createListCell(Context context, JSONObject data, CellCreator.OnCellClickListener onCellClickListener){
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_product_scroll_home_shopping, null, false);
        NetworkImageView imgView = (NetworkImageView) convertView.findViewById(R.id.img);
        imgView.setDefaultImageResId(R.drawable.default_image);
        // Setting the holder as the tag lets code that has only the view get the cell's JSON and
        // extra values back.
        CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, data, 0, 0, 0, 0, 0);
        holder.extraInt1 = 12;
        convertView.setTag(holder);
        return convertView;
    }

    public static void updateListCell(Context context, JSONObject data, View convertView, final int position){

        // 상품명
        TextView prdNmTxtView = (TextView) convertView.findViewById(R.id.prd_nm_txt_view);
        // optString returns an empty string when prdNm is missing, so the name and the
        // accessibility description become empty instead of throwing.
        prdNmTxtView.setText(data.optString("prdNm"));
        convertView.setContentDescription(data.optString("prdNm"));

        // 상품이미지
        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.img);
        // The raw imageUrl1 goes through PreloadData.createImgUrl before loading. The default
        // image set in createListCell shows while the request is pending.
        niv.setImageUrl(PreloadData.getInstance().createImgUrl(data.optString("imageUrl1")), VolleyInstance.getInstance().getImageLoader());

        // 판매가격
        TextView finalDscPrice = (TextView) convertView.findViewById(R.id.final_dsc_price);
        finalDscPrice.setText(CellCreator.commaInEvery3Digit(data.optString("finalDscPrice")));

        // 판매가단위
        if(StringUtils.isEmpty(data.optString("finalDscPrice"))){
        	convertView.findViewById(R.id.final_dsc_price_unit).setVisibility(View.GONE);
        }else{
        	convertView.findViewById(R.id.final_dsc_price_unit).setVisibility(View.VISIBLE);
        }
        
        // 정상가
        DisplayUtil.setPriceTilt(data.optString("optPrcText"), convertView, R.id.price_tilt);

        // 품절여부
        TextView soldOutYn = (TextView) convertView.findViewById(R.id.sold_out_yn);
        // soldOutYn falls back to N, so a missing key hides the label. Only the exact string Y
        // shows it.
        if("Y".equals(data.optString("soldOutYn", "N"))) {
            soldOutYn.setVisibility(View.VISIBLE);
        } else {
            soldOutYn.setVisibility(View.GONE);
        }
    }
}
