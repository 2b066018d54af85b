package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.util.StringUtils;

/**
 * Horizontal-scroll product cell. Its layout ids are shared with the other pui cells.
 */
public class CellPuiProductScroll_HomeShopping {

    /**
     * The CellHolder is set as the view tag once, here. The default image is also set once,
     * because updateListCell only sets the URL.
     */
    public static View createListCell(Context context, JSONObject data, CellCreator.OnCellClickListener onCellClickListener){
        View convertView = LayoutInflater.from(context).inflate(2130968679, null, false);
        NetworkImageView imgView = (NetworkImageView) convertView.findViewById(2131493142);
        imgView.setDefaultImageResId(2130838701);
        CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, data, 0, 0, 0, 0, 0);
        holder.extraInt1 = 12;
        convertView.setTag(holder);
        return convertView;
    }

    public static void updateListCell(Context context, JSONObject data, View convertView, final int position){

        // 상품명
        TextView prdNmTxtView = (TextView) convertView.findViewById(2131493234);
        prdNmTxtView.setText(data.optString("prdNm"));
        // The content description reuses the product name, so screen readers speak the text that
        // is shown.
        convertView.setContentDescription(data.optString("prdNm"));

        // 상품이미지
        NetworkImageView niv = (NetworkImageView) convertView.findViewById(2131493142);
        niv.setImageUrl(PreloadData.getInstance().createImgUrl(data.optString("imageUrl1")), VolleyInstance.getInstance().getImageLoader());

        // 판매가격
        TextView finalDscPrice = (TextView) convertView.findViewById(2131493233);
        finalDscPrice.setText(CellCreator.commaInEvery3Digit(data.optString("finalDscPrice")));

        // 판매가단위
        if(StringUtils.isEmpty(data.optString("finalDscPrice"))){
        	convertView.findViewById(2131493235).setVisibility(View.GONE);
        }else{
        	convertView.findViewById(2131493235).setVisibility(View.VISIBLE);
        }
        
        // 정상가
        DisplayUtil.setPriceTilt(data.optString("optPrcText"), convertView, 2131493236);

        // 품절여부
        TextView soldOutYn = (TextView) convertView.findViewById(2131493326);
        // Only an exact "Y" shows the sold-out label, and a missing key falls back to "N". Both
        // branches set visibility so a reused view never keeps the previous state.
        if("Y".equals(data.optString("soldOutYn", "N"))) {
            soldOutYn.setVisibility(View.VISIBLE);
        } else {
            soldOutYn.setVisibility(View.GONE);
        }
    }
}
