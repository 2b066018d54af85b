/*
 * Draws one circular image-and-title tab in a horizontally scrolling strip, using a different
 * background and text color for the selected tab. createListCell inflates the layout, tags it with
 * a CellHolder whose extraString1 is "#ffffff" and extraInt1 is 20, and fixes the item width by
 * device type. updateListCell binds the image, title and selected state from the JSON item each
 * time the view is shown.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.pui.PuiFrameLayout;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

public class CellPuiTabs_ImgTextCircle_Scroll {

    public static View createListCell(Context context, JSONObject data,
                                      CellCreator.OnCellClickListener onCellClickListener) {

    	//==============================================================
    	//===== 상태값 선택 (배경 이미지 변경) =====
		//    (  클릭한 아이템 표시  )
    	//   --------------------------------  <<가로스크롤>>
		//    이미지 | 이미지 | 이미지 | 이미지
		//     ( 타이틀)
    	//=============================================================

    	View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_tabs_img_text_circle_scroll, null, false);
		CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, data, 0, 0, 0, 0 ,0);
		holder.extraString1 = "#ffffff";  
		holder.extraInt1 = 20; 
		convertView.setTag(holder);

		// 태블릿/폰에 따라 아이템 너비 설정
		View rootView = convertView.findViewById(R.id.root_view_2);
		// Tablets get a width of 130 and phones 72, each converted by PuiFrameLayout.getPx. The
		// width is written into the existing layout params before the view is attached.
		if(Mobile11stApplication.isTablet) {
			rootView.getLayoutParams().width = PuiFrameLayout.getPx(130);
		} else {
			rootView.getLayoutParams().width  = PuiFrameLayout.getPx(72);
		}
		
        return convertView;
    }

    public static void updateListCell(final Context context, JSONObject data, final View convertView, final int position) {

        // 이미지
    	ImageView bg = (ImageView) convertView.findViewById(R.id.bg);
        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.img);
        TextView tv = (TextView)convertView.findViewById(R.id.text);
        
        // A missing imageUrl1 or title1 becomes an empty string here.
        niv.setImageUrl(data.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
        tv.setText(data.optString("title1"));
        convertView.setContentDescription(data.optString("title1"));
        
        // Only a selectedYN of exactly Y gives the darker #333333 text and the "on" background.
        // Any other value, including a missing key, gives #747474 and the "off" background, so
        // every bind sets both.
        if("Y".equals(data.optString("selectedYN"))) {
        	tv.setTextColor(Color.parseColor("#333333"));
        	bg.setImageResource(R.drawable.tab_circle_bg_on);
        } else {
        	tv.setTextColor(Color.parseColor("#747474"));
        	bg.setImageResource(R.drawable.tab_circle_bg_off);
        }
    }
}
