/*
 * Parses a quick-reply JSON string into QuickRepliesItemData entries and shows them inside this
 * FrameLayout as a scroll row or a paged view. setText clears old children, calls parse, picks a
 * child view by the returned style and makes the parent visible. setParent must be called first,
 * because setText, show, hide and visibility all use parent. The callback is static, so a single
 * setOnCallBack covers every instance, and it and isEffect are copied into each child view when
 * that view is built.
 */
package com.skplanet.ec2sdk.view.quickReplies;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.bot.StructuredViewTemplate;
import com.skplanet.ec2sdk.io.json.Json;
import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class QuickRepliesView extends FrameLayout implements View.OnClickListener {

    /**
     * Static, so it is shared by every QuickRepliesView and outlives any single instance.
     */
    static StructuredViewAction.OnCallback callback;
    boolean isEffect;
    Context context;
    View parent;
    public static final int ICON_SIZE = ViewUtil.dp2px(20);
    /**
     * Integer division truncates, so a dp2px(5) of 15 gives 7.
     */
    public static final int LAYOUT_MARGIN = ViewUtil.dp2px(5)/2;
    public static final int ICON_MARGIN = ViewUtil.dp2px(3);
    public static final int ITEM_MARGIN = ViewUtil.dp2px(10);

    public static void setOnCallBack(StructuredViewAction.OnCallback callback) {
        QuickRepliesView.callback = callback;
    }

    public void setClickEffect(boolean isEffect) {
        this.isEffect = isEffect;
    }

    public void setParent(View v) {
        parent = v;
    }

    public void hide() {
        parent.setVisibility(GONE);
        scrollTo(0, 0);
    }

    public void show() {
        parent.setVisibility(VISIBLE);
    }

    public int visibility() {
        return parent.getVisibility();
    }

    public QuickRepliesView(Context context) {
        this(context, null);
    }

    public QuickRepliesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setText(String replies, String uuid) {
        removeAllViews();
        List<QuickRepliesItemData> replyData = new ArrayList<>();

        String style = parse(replies, replyData);
        // "0002" selects the paged view. "not_support" returns with the view left empty and the
        // parent's visibility unchanged. "0001" or any other string falls through to the scroll
        // row.
        switch(style){
            case "0002":
                showViewPager(replyData);
                break;
            case "not_support":
                return;
            case "0001":
            default:
                showScrollView(replyData);
                break;
        }

        parent.setVisibility(VISIBLE);
    }

    private void setupView(List<QuickRepliesItemData> data){
    }

    private void showScrollView(List<QuickRepliesItemData> data){
        QuickRepliesScrollView scrollView = new QuickRepliesScrollView(getContext());
        scrollView.setOnCallBack(callback);
        scrollView.setData(data);
        scrollView.setClickEffect(isEffect);
        addView(scrollView);
    }

    private void showViewPager(List<QuickRepliesItemData> data){
        QuickRepliesViewPager viewPager = new QuickRepliesViewPager(getContext());
        viewPager.setOnCallBack(callback);
        viewPager.setData(data);
        viewPager.setClickEffect(isEffect);
        addView(viewPager);
    }

    public String parse(String quickreplyString, List<QuickRepliesItemData> list) {
        // Only the top three bits of the flags count, and they must equal 001. For example, 0x21 &
        // 0xe0 is 0x20 and passes, while 0x41 gives 0x40 and returns "not_support".
        int versionFlag = StructuredViewTemplate.getFlags(quickreplyString);
        String style = "not_support";
        if((versionFlag & 0xe0) == 0) {
            return style;
        }
        if((versionFlag & 0xe0) != 0x20) {
            //Only version flag 0x20 is supported
            return style;
        }
        try {
            JsonObject quickReply = Json.parse(quickreplyString).asObject();
            JsonObject quickPayload = quickReply.getObject("payload");
            String type = quickPayload.getString("type");
            // The payload's own style is the default, but maxline "2" or paging "y" below override
            // it to "0002".
            if(quickPayload.has("style")){
                style = quickPayload.getString("style");
            }
            if(type.equals("quick_replies") == false) {
                return "not_support";
            }
            JsonObject quickCallObject = quickPayload.getObject("call_to_actions");
            JsonArray replies = quickCallObject.getArray("data");
            JsonObject quickProperty = quickCallObject.getObject("property");
            if(quickProperty.has("maxline")){
                if(quickProperty.getString("maxline").equalsIgnoreCase("2")){
                    style = "0002";
                }
            }
            if(quickProperty.has("paging")){
                if(quickProperty.getString("paging").equalsIgnoreCase("y")){
                    style = "0002";
                }
            }
            // Global actions are appended to each item's own action array in place, after the
            // item's actions. Element 0, which QuickRepliesScrollView.onClick patches with "txt",
            // is therefore the item's own first action when it has one.
            JsonArray globalAction = quickCallObject.getArray("action");
            int count = replies.length();
            for(int i = 0; i < count; i++) {
                JsonObject item = replies.get(i).asObject();
                String title = item.getString("txt");
                String url = "";
                if(item.has("icon")){
                    url = item.getString("icon");
                }
                JsonArray actions = item.getArray("action");
                for(int a=0;a < globalAction.length();a++){
                    actions.add(globalAction.get(a).asObject());
                }
                QuickRepliesItemData itemData = new QuickRepliesItemData(title,url,actions);
                list.add(itemData);
            }
            // Zero items count as unsupported. Otherwise alpha is reset to full opacity before the
            // style is returned.
            if(count > 0 ){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    setAlpha(1.0f);
                }
            }else{
                return "not_support";
            }
            return style;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "not_support";
    }

    @Override
    public void onClick(View v) {

    }
}
