/*
 * Shows one product in a share list: a thumbnail loaded through Picasso, name, price and a checked
 * or unchecked overlay. initView inflates partial_share_product_item into this view and keeps its
 * child views. setData fills them from a Product and then applies its check flag through setCheck,
 * which can also be called alone to flip the overlay.
 */
package com.skplanet.ec2sdk.view.chat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.ChatData.Product;
import com.squareup.picasso.Picasso;

public class ShareProductItemView extends LinearLayout {
    /**
     * The constructor's context, used for inflating, string lookup and the Picasso load.
     */
    Context mContext;
    FrameLayout mLayoutCheck;

    ImageView mImageThumb;
    TextView mTextName;
    TextView mTextPrice;

    public ShareProductItemView(Context context) {
        this(context, null);
    }

    public ShareProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.partial_share_product_item, this);

        mImageThumb = (ImageView) findViewById(R.id.product_thumb);
        mTextName = (TextView) findViewById(R.id.product_name);
        mTextPrice = (TextView) findViewById(R.id.product_price);
        mLayoutCheck = (FrameLayout) findViewById(R.id.product_check);
    }

    public void setData(Product data) {
        Picasso.with(mContext.getApplicationContext()).load(data.getThumb()).into(mImageThumb);
        mTextName.setText(data.getProductNm());

        // isEmpty runs first because isDigitsOnly is true for an empty string. A digits-only price
        // such as "15000" is parsed to 15000 and put through tp_price_format; anything else, such
        // as "15,000" or null, is shown as it is.
        if(!TextUtils.isEmpty(data.getProdPrice()) && TextUtils.isDigitsOnly(data.getProdPrice())) {
            mTextPrice.setText( String.format(mContext.getString(R.string.tp_price_format), Integer.parseInt(data.getProdPrice())) );
        } else {
            mTextPrice.setText(data.getProdPrice());
        }

        setCheck(data.isCheck());
    }

    /**
     * From Lollipop on, the two-argument getDrawable is used with a null theme; older versions use
     * the one-argument form, whose deprecation warning is suppressed here.
     */
    @SuppressWarnings("deprecation")
	public void setCheck(boolean isChecked) {
        if(isChecked) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            	mLayoutCheck.setForeground(getResources().getDrawable(R.drawable.share_check_on, null));
            else
                mLayoutCheck.setForeground(getResources().getDrawable(R.drawable.share_check_on));
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mLayoutCheck.setForeground(getResources().getDrawable(R.drawable.share_check_off, null));
            else
                mLayoutCheck.setForeground(getResources().getDrawable(R.drawable.share_check_off));
        }
    }
}
