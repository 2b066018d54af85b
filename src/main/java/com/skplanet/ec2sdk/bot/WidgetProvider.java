/*
 * Maps a component description from JSON to a View class and builds that view by reflection. parse
 * reads "comp", splits off an option after the first '/', and turns known keywords into class
 * names, passing unknown keywords through unchanged. newInstance then loads that name, prefixes
 * bare names with the android.widget package, and calls the class's one-argument Context
 * constructor. parse must run before newInstance, since name is only set there.
 */
package com.skplanet.ec2sdk.bot;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.view.TalkPlusEditText;
import com.skplanet.ec2sdk.view.imageview.TalkPlusImageView;
import com.skplanet.ec2sdk.view.smt.CouponView;
import com.skplanet.ec2sdk.view.smt.GradeView;
import com.skplanet.ec2sdk.view.smt.LikeView;
import com.skplanet.ec2sdk.view.smt.OldPriceView;
import com.skplanet.ec2sdk.view.smt.PriceView;
import com.skplanet.ec2sdk.view.smt.TalkPlusButton;
import com.skplanet.ec2sdk.view.smt.TalkPlusHorizontalScrollView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetProvider {
    private String name;
    private String option;
    /**
     * Names for which parse returns false.
     */
    private final List<String> unsupportedName = new ArrayList<>(Arrays.asList("custom", "a-btn"));

    WidgetProvider() {
    }
    public void initProvider() {
        name = "";
        option = "";
    }

    public String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }
    public String getOption() {
        return TextUtils.isEmpty(option) ? "" : option;
    }

    /**
     * Returns null for a null context and sets the given id on any view it creates. asSubclass
     * throws ClassCastException for a class that does not extend View.
     */
    public View newInstance(Context context, int id) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, NullPointerException {
        View view = null;

        if (context != null) {
            Class<? extends View> viewClass = Class.forName(this.getClassName(), false, WidgetProvider.class.getClassLoader()).asSubclass(View.class);
            view = viewClass.getConstructor(Context.class).newInstance(context);
            view.setId(id);
        }

        return view;
    }
    private String getClassName() {
        // A name containing a dot is taken as fully qualified; "Button" becomes
        // "android.widget.Button".
        return this.getName().contains(".") ? this.getName() : "android.widget." + this.getName();
    }

    /**
     * Returns false only when the resolved name is "custom" or "a-btn"; any other name, known or
     * not, returns true.
     */
    public Boolean parse(JsonObject source) throws Exception {
        initProvider();
        String data;
        String temp;

        String viewType = source.getString("comp", "");
        String className = "";
        // Shadows the field and is copied into it at each return.
        String option = "";
        // "text/bold" gives viewType "text" and option "bold"; only the first '/' splits.
        if (viewType.contains("/")) {
            option = viewType.substring(viewType.indexOf("/")+1);
            viewType = viewType.substring(0, viewType.indexOf("/"));
        }

        switch (viewType) {
            // Several keywords share a class: line, blank and fillLayout give View, while layout
            // and divide give LinearLayout.
            case "line":
                data = View.class.getName();
                break;
            case "blank":
                data = View.class.getName();
                break;
            case "text":
                data = TextView.class.getName();
                break;
            case "relative":
                data = RelativeLayout.class.getName();
                break;
            case "layout":
                data = LinearLayout.class.getName();
                break;
            case "fillLayout":
                data = View.class.getName();
                break;
            case "btn":
                data = TalkPlusButton.class.getName();
                break;
            case "a-btn":
                data = "a-btn";
                break;
            case "divide":
                data = LinearLayout.class.getName();
                break;
            case "image":
                data = TalkPlusImageView.class.getName();
                break;
            case "editbox":
                data = TalkPlusEditText.class.getName();
                break;
            case "horizon":
                data = TalkPlusHorizontalScrollView.class.getName();
                break;
            case "like":
                data = LikeView.class.getName();
                break;
            case "grade":
                data = GradeView.class.getName();
                break;
            case "price":
                data = PriceView.class.getName();
                break;
            // Only the grade and price subtypes resolve; any other s-type leaves the name
            // "custom", so parse returns false.
            case "custom":
                temp = source.getString("s-type");
                switch (temp) {
                    case "grade":
                        data = GradeView.class.getName();
                        break;
                    case "price":
                        // Here price maps to OldPriceView, not the PriceView used by the plain
                        // price keyword.
                        data = OldPriceView.class.getName();
                        break;
                    default:
                        className = viewType;
                        this.name = className;
                        this.option = option;
                        return !unsupportedName.contains(className);
                }
                break;
            case "coupon":
                data = CouponView.class.getName();
                break;
            // Unknown keywords become the class name unchanged, and getClassName later decides
            // their package.
            default:
                data = viewType;
                className = data;
                this.name = className;
                this.option = option;
                return !unsupportedName.contains(className);
        }
        className = data;
        this.name = className;
        this.option = option;
        return !unsupportedName.contains(className);
    }

}
