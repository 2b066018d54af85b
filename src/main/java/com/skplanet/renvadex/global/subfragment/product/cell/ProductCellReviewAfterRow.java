/*
 * Renders one review row. The view is created with a CellHolder tag, and each bind stores the
 * position and row data in that holder. It then sets a rating label, color and star image from
 * evlPnt, and fills in the subject, option and creation date.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.payment.R;

import org.json.JSONObject;

public class ProductCellReviewAfterRow {
    public static View createListCell(Context context, JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.dr_list_cell_review_after_row, null);

        // holder
        convertView.setTag(new CellCreator.CellHolder(convertView, (JSONObject)cellData,0,0,0,0,0));
        
        return convertView;
    }

    public static void updateListCell(Context context, final
                                      JSONObject data, Object cellData, View convertView,
                                      int position, CellCreator.OnCellClickListener cellClickListener) {

        // holder
        CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
        holder.position = position;
        // The row's source is cellData, not data, and it must be a JSONObject or the cast fails.
        // The texts below use optString, so an absent field shows an empty string.
        holder.data = (JSONObject)cellData;

        // etc
        TextView text_icon = (TextView)convertView.findViewById(R.id.textIcon);
        ImageView img = (ImageView)convertView.findViewById(R.id.icon);
        // Only evlPnt values "3", "2" and "1" set the label, color and star. Any other value
        // leaves whatever this recycled view showed last.
        if ("3".equals(holder.data.optString("evlPnt"))) {
            text_icon.setText("만족");
            text_icon.setTextColor(Color.parseColor("#ff1119"));
            img.setImageResource(R.drawable.icon_star_1);
        } else if ("2".equals(holder.data.optString("evlPnt"))) {
            text_icon.setText("보통");
            text_icon.setTextColor(Color.parseColor("#627ee4"));
            img.setImageResource(R.drawable.icon_star_2);
        } else if ("1".equals(holder.data.optString("evlPnt"))) {
            text_icon.setText("불만족");
            text_icon.setTextColor(Color.parseColor("#7b7b7b"));
            img.setImageResource(R.drawable.icon_star_3);
        }
        
        // title
        ((TextView) convertView.findViewById(R.id.text1)).setText(holder
                .data.optString("subject"));
        
        
        // option
        ((TextView) convertView.findViewById(R.id.text2)).setText(holder
                .data.optString("option"));

        // date
        ((TextView) convertView.findViewById(R.id.regDate)).setText(holder
                .data.optString("createDate"));
    }
}
