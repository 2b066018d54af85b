/*
 * Holds one quick-reply entry (title, icon URL, action array) and computes at construction the
 * pixel width its button will need, so layout code can read getWidth without building a view.
 */
package com.skplanet.ec2sdk.view.quickReplies;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.utils.ViewUtil;

public class QuickRepliesItemData {
    private String title;
    private String url;
    private JsonArray actions;
    /**
     * 1-based row number that QuickRepliesPageView.setData compares with its current row count to
     * decide when to open a new row.
     */
    public int lineIndex=1;

    public QuickRepliesItemData(String title, String url, JsonArray actions){
        this.title = title;
        this.url = url;
        this.actions = actions;
        width = calculateWidth();
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    private int width;

    public JsonArray getActions(){

        return actions;
    }

    /**
     * Sums both outer LAYOUT_MARGINs and both inner ITEM_MARGINs, then adds the title width
     * measured at 15dp when the title is non-empty, and ICON_SIZE when a URL is present, plus
     * ICON_MARGIN only when the icon and the text both show. An icon-only item gets no gap.
     */
    private int calculateWidth(){
        int _width = QuickRepliesView.LAYOUT_MARGIN*2;
        Rect textBound = new Rect();
        Paint p = new Paint();
        p.setTextSize(ViewUtil.dp2px(15));
        float textWidth = p.measureText(title);
        p.getTextBounds(title,0,title.length(),textBound);
        boolean isTextVisible = !TextUtils.isEmpty(title);
        boolean isIconVisible = !TextUtils.isEmpty(url);
        _width += QuickRepliesView.ITEM_MARGIN*2;
        if(isTextVisible){
            _width += textWidth;
        }
        if(isIconVisible){
            _width += QuickRepliesView.ICON_SIZE;
            if(isTextVisible){
                _width += QuickRepliesView.ICON_MARGIN;
            }
        }
        return _width;
    }
}
