/*
 * Renders a special-benefits block with a title and eight benefit slots from the layout. Binding
 * fills one slot per JSON item in order and picks a text badge or an image icon for each. Every
 * slot left over is hidden, so a recycled view never keeps items from an earlier row.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCellRentalSpecialBenefit {
    /**
     * Slot view ids in display order; the length of this array caps how many items can show, and
     * items past the eighth are ignored.
     */
    static int[] benets = {
      R.id.benefit0, R.id.benefit1, R.id.benefit2, R.id.benefit3,
      R.id.benefit4, R.id.benefit5, R.id.benefit6, R.id.benefit7 
    };
    
    public static View createListCell(Context context, final JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
        return LayoutInflater.from(context).inflate(R.layout.dr_list_cell_benefit, null);
    }

    public static void updateListCell(Context context, final
                                      JSONObject data, Object cellData, View convertView,
                                      int position, CellCreator.OnCellClickListener cellClickListener) {
        JSONObject specialBenefitInfoArea = data.optJSONObject("specialBenefitInfoArea");
        JSONArray items = specialBenefitInfoArea.optJSONArray("items");

        // title
        ((TextView)convertView.findViewById(R.id.title)).setText(specialBenefitInfoArea.optString("text"));

        // items
        int i;
        // Stops at the shorter of items and slots. With no items array, i stays 0 and the second
        // loop hides all eight slots. For example, 3 items fill slots 0 to 2 and leave i at 3.
        for ( i = 0; items != null && i < items.length() && i < benets.length; i++) {
            View v = convertView.findViewById(benets[i]);
            // Made visible again because an earlier bind of this recycled view may have hidden the
            // slot.
            v.setVisibility(View.VISIBLE);
            JSONObject item = items.optJSONObject(i);
            ((TextView)v.findViewById(R.id.text1)).setText(item.optString("benefitTitle"));
            ((TextView)v.findViewById(R.id.text2)).setText(item.optString("benefitDesc"));
            // A non-empty iconText wins: the text badge shows and the image icon is hidden.
            // Otherwise the badge is hidden and the image icon shows only when iconYn is "Y".
            if (!item.has("iconText") || "".equals(item.optString("iconText"))) {
                v.findViewById(R.id.textIcon).setVisibility(View.GONE);
                if ("Y".equals(item.optString("iconYn"))) {
                    v.findViewById(com.skplanet.ec2sdk.R.id.icon).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(com.skplanet.ec2sdk.R.id.icon).setVisibility(View.GONE);
                }
            } else {
                v.findViewById(com.skplanet.ec2sdk.R.id.icon).setVisibility(View.GONE);
                v.findViewById(R.id.textIcon).setVisibility(View.VISIBLE);
                ((TextView)v.findViewById(R.id.textIcon)).setText(item.optString("iconText"));
            }
        }
        
        // gone
        for (; i < benets.length; i++) {
            View v = convertView.findViewById(benets[i]);
            v.setVisibility(View.GONE);
        }
    }
}
