/*
 * Builds an Android view tree for one structured bot message from its JSON payload and attaches it
 * to a weakly held parent ViewGroup. convert first reads the payload's type, items and item
 * properties into fields. It then creates a root container, a horizontal scroller for type
 * "horizon" or a bubble layout otherwise. For each item it builds an "item" layout whose top,
 * middle, bottom and freedom sections are filled with widgets. Every view is described as a
 * property JsonObject and created by createWidget through the WidgetProvider, which numbers views
 * in call order with mID, while mCurItem (the index of the item being built) drives slide
 * backgrounds and where a horizontal list stops.
 */
package com.skplanet.ec2sdk.bot;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.io.json.Json;
import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonValue;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;
import com.skplanet.ec2sdk.view.smt.TalkPlusHorizontalScrollView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

class StructuredViewConverter extends StructuredViewProperty {
    private Context context;
    private int mCurItem;
    /**
     * Items array from the payload, set by createLayout(JsonObject) and read by getChildCount and
     * getChildAt, so it is only valid once that overload has run.
     */
    private JsonArray mItems;
    private JsonObject mProperties;
    /**
     * Payload type; only "horizon" changes the layout, and each convert reassigns it from the
     * payload.
     */
    private String type = "normal";
    private WidgetProvider mProvider = new WidgetProvider();

    StructuredViewConverter(final Context context, final ViewGroup parent) {
        this.context = context;
        this.mParent = new WeakReference<ViewGroup>(parent);
        this.mCurItem = 0;
    }

    private Boolean isHorizon() {
        return type.equals("horizon");
    }

    /**
     * Clears the parent's old children unless the view cache is on. If the parent is then empty,
     * the cache is turned off so that the rebuilt views are really attached by addView. It always
     * returns false.
     */
    private Boolean needsRemoveView() {
        if (mParent.get() != null) {
            if (!isViewCacheEnabled()) {
                ViewUtil.removeAllViews(mParent.get());
            }
            if (mParent.get().getChildCount() == 0) {
                setViewCacheEnabled(false);
            }
        }

        return false;
    }

    /**
     * A section value is either an object whose "data" array lists its widgets or that array
     * itself; anything else gives an empty list, leaving the section empty.
     */
    private JsonArray createChildren(final Object item_array_or_object) throws Exception {
        JsonArray items;
        if (item_array_or_object instanceof JsonObject) {
            items = ((JsonObject) item_array_or_object).get("data").asArray();
        } else if (item_array_or_object instanceof JsonArray) {
            items = (JsonArray) item_array_or_object;
        } else {
            items = new JsonArray();
        }

        return items;
    }

    private int getChildCount() {
        return mItems == null ? 0 : mItems.size();
    }

    private JsonObject getChildAt(int item_index) throws Exception {
        return mItems.get(item_index).asObject();
    }

    Boolean convert(final JsonObject json, Boolean remove_sub_layout) {
        try {

            if (getUUID().equals("e1d0a6eed60849c4aa75cd723a1274ea")) {
                DebugUtils.log("");
            }

            if (needsRemoveView()) {
                return true;
            }

            // createLayout(payload) must run before the loop because it sets type, mItems and
            // mProperties, which getChildCount, isHorizon and getParentProperty read.
            JsonObject payload = json.getObject("payload");
            ViewGroup parent = createLayout(payload);

            prepareLayout(parent);
            for (int idx = 0; idx < getChildCount(); ++idx) {
                // Item layouts are created without a parent; nextLayout attaches each one to the
                // root once it is filled.
                ViewGroup item = createLayout(null, "item", null);
                for (String key : getChildAt(idx).names()) {
                    // Each section key gets its own layout inside the item, styled by the
                    // section's "property" plus the payload-level item properties, and its
                    // non-null entries are added as widgets.
                    if (hasLayout(key)) {
                        JsonValue child_item = getChildAt(idx).get(key);
                        ViewGroup layout = createLayout(item, key, getParentProperty(child_item));
                        JsonArray array = createChildren(child_item);
                        for (JsonValue comp : array) {
                            if (!comp.isNull()) {
                                addChildView(layout, key, comp.asObject());
                            }
                        }
                        continue;
                    }

                    // A key that is not a section means the item is a plain widget: the whole item
                    // object is rendered once as a middle component, and its remaining keys are
                    // not examined.
                    addChildView(item, "middle", getChildAt(idx));
                    break;
                }

                // nextLayout returns true when a horizontal list should stop adding slides.
                if (nextLayout(parent, item)) {
                    break;
                }
            }
            dispatchLayout(parent);
        } catch (Exception e) {
            // Any failure drops the parent reference and reports false.
            mParent = null;
            return false;
        }
        return true;

    }

    private void prepareLayout(ViewGroup layout) {
        if (layout instanceof TalkPlusHorizontalScrollView) {
            ((TalkPlusHorizontalScrollView) layout).prepareLayout(mViewType);
        }
    }

    private void dispatchLayout(ViewGroup layout) {
        if (layout instanceof TalkPlusHorizontalScrollView) {
            ((TalkPlusHorizontalScrollView) layout).dispatchLayout(isViewCacheEnabled(), getUUID());
        }

        if (mParent.get() != null) {
            addView(mParent.get(), layout);
        }
    }

    private void addChildView(ViewGroup parent, String key, JsonObject comp) throws Exception {
        if (prepareAddView(parent, key, comp)) {

            JsonObject convertComp = comp;

            addView(parent, createWidget(convertComp));
            dispatchAddView(parent, key, convertComp);
        }
    }

    /**
     * Both shortcuts call the main convert with remove_sub_layout false.
     */
    Boolean convert(final String payload) throws Exception {
        return convert(Json.parse(payload).asObject(), false);
    }

    Boolean convert(final JsonValue payload) throws Exception {
        return convert(payload.asObject(), false);
    }

    /**
     * 슬라이드 를 생성 한다.
     */
    private boolean nextLayout(ViewGroup parent, ViewGroup child) {
        // Attaches a finished item to the root and decides whether to stop. A non-horizontal root
        // takes every item and never stops. In a horizontal root the first four slides are always
        // kept, and so is the last one. Past that, mExpandableEnabled is set and building stops
        // unless isExpandableLoad or isExpandableLoaded holds. Example: with 10 items and neither
        // flag set, the call for index 3 returns true, leaving 4 slides; with exactly 4 items,
        // index 3 is the last, so all 4 stay.
        try {
            if (parent instanceof TalkPlusHorizontalScrollView) {
                ((TalkPlusHorizontalScrollView) parent).addView(child);
            } else {
                addView(parent, child);
                return false; // 한개 생성 하고 끝낸다.
            }

            if (isExpandableLoad() || mCurItem < 3 || mCurItem + 1 >= getChildCount()) {
                return false;
            }

            mExpandableEnabled = true;
            return !isExpandableLoaded();
        } finally {
            // Runs on every return, so mCurItem always equals the number of items already placed,
            // which getBackgroundRes relies on.
            ++mCurItem;
        }
    }

    private void addView(final ViewGroup parent, final View child) {
        // With the view cache on, nothing is attached; a null parent or child, such as one from a
        // failed createLayout, is skipped.
        if (!isViewCacheEnabled() && parent != null && child != null) {
            parent.addView(child);
        }
    }

    /**
     * 한개씩 데이터를 받아 처리 한다.
     */
    private Boolean prepareAddView(ViewGroup parent, final String key, final JsonObject comp) {
        // Decides whether comp itself becomes a widget. In middle, freedom and bottom sections, a
        // "buttons" array or a "list" is drawn by its own builder and false is returned. Otherwise
        // middle and freedom comps pass unchanged. A bottom comp first gets a divider line above
        // it and then, like a top comp, a default height of 40dp, full width, a transparent
        // background and centered alignment.
        switch (key) {
            case "middle":
            case "freedom":
            case "bottom": {
                if (comp.has("buttons")) {
                    try {
                        createButtons(parent, comp.getArray("buttons"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
                if (comp.has("list")) {
                    createList(parent, comp);
                    return false;
                }
                if(key.equals("bottom")){
                    try {
                        addView(parent,createHorizonLine());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            return true;
            case "top":
                break;
            default:
                return true;
        }
        if (!comp.has("height")) {
            comp.put("height", "40dp");
        }
        comp.put("width", "match_parent");
        comp.put("background", "0x00000000");
        comp.put("align", "center");
        return true;
    }

    private void dispatchAddView(ViewGroup parent, final String key, final JsonValue comp) throws Exception {
        // Only top sections get a line after their widget, so top is underlined while bottom gets
        // its line above, from prepareAddView.
        switch (key) {
            case "top": {
                addView(parent, createHorizonLine());
            }
            break;
            default:
                return;
        }
    }

    /**
     * Chooses a bubble background by slide position, reading mCurItem before nextLayout increments
     * it. In horizon mode the last-slide check comes first, so a single slide (index 0 of 1) gets
     * bg_bubble_bottom_4. Otherwise the first slide gets _2 and middle slides get _3. A
     * non-horizon message always gets _1.
     */
    private int getBackgroundRes() {
        if (isHorizon()) {
            if (mCurItem == getChildCount() - 1) {
                return R.drawable.bg_bubble_bottom_4;
            } else if (mCurItem == 0) {
                return R.drawable.bg_bubble_bottom_2;
            }
            return R.drawable.bg_bubble_bottom_3;
        }
        return R.drawable.bg_bubble_bottom_1;
    }

    private float getDivide(final JsonObject object, int idx) throws Exception {
        String percent;
        // Column 0 takes its share from "left" and every later column from "right"; "40%" gives
        // 0.4, and a value without % gives 1.
        switch (idx) {
            case 0:
                percent = object.getString("left");
                break;
            default:
                percent = object.getString("right");
                break;
        }
        if (percent.endsWith("%")) {
            return Float.parseFloat(percent.substring(0, percent.length() - 1)) / (float) 100;
        }
        return (float) 1;
    }

    private void addMatchParentLayout(ViewGroup parent) throws Exception {
        // A zero-height widget with weight 1; callers add it in horizon mode before their list or
        // buttons.
        JsonObject jsonItem = new JsonObject();
        jsonItem.put("comp", "fillLayout");
        jsonItem.put("height", "0");
        jsonItem.put("weight", "1");
        addView(parent, createWidget(jsonItem));
    }

    private JsonObject createParams(final JsonObject json) throws Exception {
        // Layout params for a list: the comp's margin and, for list/buttons, a slide-position
        // background.
        JsonObject params = new JsonObject();
        if (json.has("margin")) {
            params.add("margin", json.getString("margin", ""));
        }

        if (json.has("comp") && json.getString("comp", "").equals("list/buttons")) {
            params.add("background", getBackgroundRes());
        }


        return params;
    }

    private JsonObject getParentProperty(Object value) throws Exception {
        // Uses the section's own property, or a new empty object, and passes it to appendProperty
        // together with the payload-level item properties.
        JsonObject property = new JsonObject();

        if (value instanceof JsonObject && ((JsonObject) value).has("property")) {
            property = ((JsonObject) value).getObject("property");
        }

        appendProperty(property, mProperties);

        return property;
    }

    private JsonObject getProperty(JsonObject json) throws Exception {
        JsonObject retItem = new JsonObject();

        // If width_min is present, the width becomes wrap_content. If there is no width, it
        // defaults to the pixel size of 70% as a string. Horizon slides also fill the scroller's
        // height. The result is wrapped into a fresh object through addProperty.
        JsonObject property = json.getObject("item_property", new JsonObject());

        if (property.has("width_min")) {
            property.add("width", "wrap_content");
        }

        if (!property.has("width")) {
            property.put("width", String.valueOf(ViewUtil.convertDimenToPixel("70%")));
        }

        if (isHorizon()) {
            property.put("height", "match_parent");
        }

        addProperty(retItem, property);

        return retItem;
    }


    /**
     * list 스타입을 결정하고 분기 한다.
     */
    private void createList(ViewGroup parent, JsonObject comp) {
        // An empty list type is inferred from comp: list/buttons means buttons, anything else
        // means normal. Unknown types are logged, and builder exceptions are printed rather than
        // thrown, so a broken list leaves the rest of the message in place.
        JsonObject list = comp.getObject("list", new JsonObject());
        String type = list.getString("type", "");

        if (TextUtils.isEmpty(type)) {
            if (comp.getString("comp", "").equals("list/buttons")) {
                type = "buttons";
            } else {
                type = "normal";
            }
        }

        try {
            switch (type) {
                case "divide":
                    createDivide(parent, comp);
                    break;
                case "buttons":
                    createButtonsV2(parent, comp);
                    break;
                case "normal":
                    createNormal(parent, comp);
                    break;
                case "bottom":
                    createBottom(parent, comp);
                    break;
                default:
                    DebugUtils.log("not supported List!");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * list 를 분할 하여 그린다
     */
    private void createDivide(ViewGroup parent, final JsonObject comp) throws Exception {
        // data is an array of columns, each itself an array of widgets. The columns sit side by
        // side in a horizontal divide layout, weighted by getDivide; for example, left "30%" and
        // right "70%" give keys "layout/0.3" and "layout/0.7". Buttons in a list/buttons comp are
        // stretched to their column width.
        if (isHorizon()) {
            addMatchParentLayout(parent);
        }

        ViewGroup outLayout = createLayout(null, "divide", createParams(comp));

        JsonObject list = comp.getObject("list", new JsonObject());
        JsonObject property = list.getObject("property", new JsonObject());
        JsonArray data = list.getArray("data", new JsonArray());
        for (int idx1 = 0; idx1 < data.size(); ++idx1) {
            ViewGroup innerLayout = createLayout(null, "layout/" + getDivide(property, idx1), null);
            for (JsonValue jsonValue : data.get(idx1).asArray()) {
                JsonObject jsonObject = jsonValue.asObject();
                if(comp.getString("comp","").equals("list/buttons")){
                    jsonObject.put("width","match_parent");
                }
                addView(innerLayout, createWidget(jsonObject));
            }
            addView(outLayout, innerLayout);
        }
        addView(parent, outLayout);
    }

    private void createBottom(ViewGroup parent, final JsonObject comp) throws Exception {
        if (isHorizon()) {
            addMatchParentLayout(parent);
        }

        // Builds nothing unless list.property is non-empty. The list layout is bottom-aligned and
        // carries the comp's action array. Each entry's width is turned into a weight and its
        // width set to "0", so entries share the row in proportion to their widths.
        JsonObject list = comp.getObject("list", new JsonObject());
        if(list.has("property")) {
            JsonObject property = list.getObject("property", new JsonObject());
            if (property.size() > 0) {
                JsonObject params = createParams(comp);
                addProperty(params, property);
                params.add("vertical-align", "bottom");
                params.add("action", comp.getArray("action", new JsonArray()));
                // layout  생성
                ViewGroup outLayout = createLayout(null, "list", params);
                JsonArray data = list.getArray("data", new JsonArray());
                for (JsonValue jsonValue : data) {
                    if (!jsonValue.isNull()) {
                        JsonObject jsonObject = jsonValue.asObject();
                        float weight = jsonObject.toFloat("width", 0);
                        // The weight is the entry width divided by the pixel size of 70%; for
                        // example, 350 against 700 gives 0.5, and a missing width gives weight 0.
                        float width = getWeight(weight);
                        jsonObject.add("weight", width);
                        jsonObject.put("width", "0");
                        addChildView(outLayout, "freedom", jsonObject);
                    }
                }

                addView(parent, outLayout);
            }
        }

    }

    private float getWeight(float weight) {
        float dimansion = ViewUtil.convertDimenToPixel("70%");
        float result = weight / dimansion;

        return result;
    }


    private void createNormal(ViewGroup parent, final JsonObject comp) throws Exception {
        // Same layout as createBottom, but entries keep their own widths, and each non-null entry
        // gets the list-level actions appended to its own action array before it is added.
        JsonObject list = comp.getObject("list");
        JsonArray action = list.getArray("action");
        if(list.has("property")) {
            JsonObject property = list.getObject("property");
            if (property.size() > 0) {
                JsonObject params = createParams(comp);//list/layout
                addProperty(params, property);
                params.add("vertical-align", "bottom");
                params.add("action",comp.getArray("action"));

                ViewGroup outLayout = createLayout(null, "list", params);

                JsonArray data = list.getArray("data");
                for (JsonValue jj : data) {
                    if(!jj.isNull()) {
                        if(action.length()>0){
                            JsonObject action_item = jj.asObject();
                            insertParentAction(action, action_item);
                        }
                        addChildView(outLayout, "freedom", jj.asObject());
                    }
                }

                addView(parent, outLayout);
            }
        }
    }
    // list /buttons
    private void createButtonsV2(ViewGroup viewGroup, JsonObject comp) throws Exception {
        // Appends the list-level actions to every button, then draws the buttons as a plain button
        // list.
        JsonObject list = comp.getObject("list");
        JsonArray action = list.getArray("action");
        //list/buttons/data
        JsonArray data = list.getArray("data");
        if(action.length()>0){
            for(JsonValue jj: data){
                JsonObject action_item = jj.asObject();
                insertParentAction(action,action_item);
            }
        }
        createButtons(viewGroup,data);
    }

    private void insertParentAction(JsonArray parent,JsonObject child){
        // Every parent action is appended after the child's own actions, keeping parent order; a
        // child without "action" gets a new array.
        for(JsonValue tmp : parent){
            if(child.has("action")){
                JsonArray actions =  child.getArray("action");
                actions.add(tmp.asObject());
            }else{
                JsonArray actions = new JsonArray();
                actions.add(tmp.asObject());
                child.add("action",actions);
            }
        }
    }


    private void createButtons(ViewGroup parent, JsonArray array) throws Exception {
        // Stacks all buttons in one "buttons" layout with a slide-position background. Each button
        // is full width and at least 40dp tall, and every button after the first gets a divider.
        if (isHorizon()) {
            addMatchParentLayout(parent);
        }

        Boolean mDivider = false;
        ViewGroup outLayout = createLayout(null, "buttons", null);
        for (JsonValue tmp : array) {
            JsonObject jsonObject = tmp.asObject();
            jsonObject.put("width", "match_parent");
            jsonObject.put("height", "wrap_content");
            jsonObject.put("minHeight", "40dp");
            if (mDivider) {
                jsonObject.put("divider", "true");
            }
            addView(outLayout, createWidget(jsonObject));
            mDivider = true;
        }
        addView(parent, outLayout);
    }
    // 가로 divider 생성
    private View createHorizonLine() throws Exception {
        JsonObject line = new JsonObject();
        line.put("comp","line");
        line.put("width","wrap_content");
        return createWidget(line);
    }
    private Boolean hasLayout(final String key) {
        switch (key) {
            case "top":
            case "bottom":
            case "middle":
            case "freedom":
                return true;
            default:
                return false;
        }
    }

    private ViewGroup createLayout(ViewGroup parent, final String key, JsonObject json) throws Exception {
        // Builds a container from defaults chosen by key, stores the key as its tag, then passes
        // json to addProperty. The middle, top and bottom keys discard json. Middle falls through
        // into freedom, so in horizon mode it also gets the 140dp minimum width. Keys of the form
        // "layout/<weight>" from createDivide become weighted columns.
        JsonObject property = new JsonObject();
        property.put("comp", "layout");
        property.put("width", "match_parent");
        property.put("height", "wrap_content");
        property.put("tag", key);

        switch (key) {
            case "horizon":
                property.put("vertical-align", "bottom");
                property.add("orientation", 0);
                break;
            case "divide":
                property.put("comp", "divide");
                property.put("width", "match_parent");
                property.add("orientation", 0);
                break;
            case "middle":
                property.put("weight", "1");
                property.put("height","0dp");
                property.put("width","250dp");
                json = null;
            case "freedom":
                if (isHorizon()) {
                    property.put("minWidth", "140dp");
                }
                break;
            case "buttons":
                property.add("background", getBackgroundRes());
                property.put("width", "match_parent");
                break;
            case "top":
            case "bottom":
                property.put("minHeight", "41dp");
                property.put("height","41dp");
                json = null;
                break;
            case "item":
                property.put("width", "wrap_content");
                property.put("height", "match_parent");
                break;
            default:
                if (key.startsWith("layout/")) {
                    String percent = key.split("/")[1];
                    property.put("weight", percent);
                    property.put("width", "0dp");
                    property.put("height", "match_parent");
                }
                break;
        }

        addProperty(property, json);
        ViewGroup view = null;
        try {
            view = (ViewGroup) createWidget(property);
            addView(parent, view);
        } catch (ClassCastException cce) {
            DebugUtils.log(cce.toString());
        }

        return view;
    }

    private ViewGroup createLayout(final JsonObject json) throws Exception {
        // These fields are read throughout the build. A horizon root fills the parent's width,
        // while other messages get a wrap_content bubble capped at 70% width.
        type = json.getString("type", "");
        mItems = json.getArray("items", new JsonArray());
        mProperties = getProperty(json);

        JsonObject property = new JsonObject();
        if (isHorizon()) {
            property.add("comp", "horizon");
            property.add("height", "wrap_content");
            property.add("width", "match_parent");
        } else {
            property.add("comp", "layout");
            property.add("height", "wrap_content");
            property.add("width", "wrap_content");
            property.add("maxWidth", String.valueOf(ViewUtil.convertDimenToPixel("70%")));
            property.add("background", R.drawable.bg_bubble_in);
        }

        return (ViewGroup) createWidget(property);
    }

    private View createWidget(JsonObject property) throws Exception {
        // Turns a property object into a view. If the provider recognises the object, a view
        // already found under the current mID is reused; otherwise a new one is instantiated.
        // Properties are applied only when neither step threw, and a returned id string is mapped
        // to mID in mIDs. Reflection failures are logged and yield null, while other errors are
        // rethrown as a plain Exception carrying the message.
        View view = null;
        try {
            if (mProvider.parse(property)) {
                Boolean options = false;
                try {
                    if ((view = findViewById(mID)) == (null)) {
                        view = mProvider.newInstance(context, mID);
                    }
                    options = true;
                } catch (ClassNotFoundException | NullPointerException | InvocationTargetException | IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                    DebugUtils.log(e);
                } finally {
                    if (options) {
                        String id = applyProperties(view, property, mProvider.getOption());
                        if (!TextUtils.isEmpty(id)) {
                            mIDs.put(id, mID);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new Exception(e.toString());
        } finally {
            // Runs on every call, so each createWidget consumes one number whether or not a view
            // was made, tying mID to call order.
            ++mID;
        }

        return view;
    }
}
