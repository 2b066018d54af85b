/*
 * A vertical compound button that inflates a layout holding an icon, an optional tag image and a
 * text label. It applies the custom buttonIcon, buttonText and tagImage attributes during
 * construction. A tag image is shown only when its attribute names a resource. It also moves the
 * icon down 8dp and gives the label a 5dp right margin. setButtonText and setIconImage change the
 * label and icon afterwards.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.utils.ViewUtil;

public class TalkPlusVerticalImageButton extends LinearLayout {
    ImageView mIcon;
    ImageView mTagImage;
    TextView mButtonTextView;

    public TalkPlusVerticalImageButton(Context context) {
        // Delegates with null attributes, so no XML values are read for the icon, text or tag.
        this(context, null);
    }

    public TalkPlusVerticalImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the child views to this button, which the
        // findViewById calls below rely on.
        layoutInflater.inflate(R.layout.vertical_image_button, this);

        mIcon = (ImageView) findViewById(R.id.imageview_icon);
        mTagImage = (ImageView) findViewById(R.id.imageview_tag);
        mButtonTextView = (TextView) findViewById(R.id.textview_button);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.VerticalImageButton);
        // Iterates only the attributes that have values, so unset ones leave the inflated layout
        // as it is.
        for (int i = 0; i < styledAttributes.getIndexCount(); i++) {
            int attrId = styledAttributes.getIndex(i);

            if (attrId == R.styleable.VerticalImageButton_buttonIcon) {
                // A resource id of 0 means none was given, and the icon from the layout is kept.
                int iconId = styledAttributes.getResourceId(R.styleable.VerticalImageButton_buttonIcon, 0);
                if (iconId != 0) {
                    mIcon.setImageResource(iconId);
                }
            }
            if (attrId == R.styleable.VerticalImageButton_buttonText) {
                String text = styledAttributes.getString(R.styleable.VerticalImageButton_buttonText);
                // A missing or empty string keeps the layout's label.
                if (!TextUtils.isEmpty(text))
                    mButtonTextView.setText(text);
            }
            if (attrId == R.styleable.VerticalImageButton_tagImage) {
                int iconId = styledAttributes.getResourceId(R.styleable.VerticalImageButton_tagImage, 0);
                if (iconId != 0) {
                    mTagImage.setImageResource(iconId);
                    mTagImage.setVisibility(View.VISIBLE);

                    // The casts assume the icon sits in a FrameLayout and the label in a
                    // LinearLayout. A layout that changes these parents would throw
                    // ClassCastException here.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mIcon.getLayoutParams();
                    if (layoutParams != null) {
                        // Pushes the icon down 8dp, converted to pixels, when a tag image is
                        // shown.
                        layoutParams.topMargin = ViewUtil.dp2px(8);
                        mIcon.setLayoutParams(layoutParams);
                    }
                    LinearLayout.LayoutParams btnLayoutParams = (LinearLayout.LayoutParams) mButtonTextView.getLayoutParams();
                    if (btnLayoutParams != null) {
                        btnLayoutParams.rightMargin = ViewUtil.dp2px(5);
                        mButtonTextView.setLayoutParams(btnLayoutParams);
                    }
                }
            }
        }
        // Returns the TypedArray once all indices are read. It must not be used after this call.
        styledAttributes.recycle();
    }

    public void setButtonText(String text) {
        mButtonTextView.setText(text);
    }

    public void setIconImage(int resId) {
        // Replaces only the icon. The tag image and its margin changes stay as set at
        // construction.
        mIcon.setImageResource(resId);
    }

}
