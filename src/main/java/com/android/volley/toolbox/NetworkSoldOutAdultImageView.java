/*
 * A LinearLayout that inflates one layout holding a NetworkImageView and two overlay panels, and
 * shows or hides them for each product. Construction inflates the layout first and then applies
 * the SoldoutImageView XML attributes, because those attributes act on views the inflate creates.
 * The three-argument setImageUrl loads the image and then uses two JSON flags to choose the
 * panels. The other public setters pass straight through to the inner NetworkImageView.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class NetworkSoldOutAdultImageView extends LinearLayout {
	private static final String TAG = NetworkSoldOutAdultImageView.class.getSimpleName();

	protected NetworkImageView mNiv;
	protected LinearLayout m19View;
	protected LinearLayout mSoldoutView;

	public NetworkSoldOutAdultImageView(Context context) {
		this(context, null);
	}

	public NetworkSoldOutAdultImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetworkSoldOutAdultImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
		setupAttributes(attrs);
	}

	/**
	 * Runs once from the constructor and stores the three child views that the later methods use.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing false for attachToRoot still gives the inflated root layout params from this
		// view, and the next line attaches it by hand.
		final View view = inflater.inflate(R.layout.sold_out_adult_imageview, this, false); // root is 'this'
		addView(view);
		mNiv = (NetworkImageView) view.findViewById(R.id.id_image);
		m19View = (LinearLayout) view.findViewById(R.id.layout_id_19_give);
		mSoldoutView = (LinearLayout) view.findViewById(R.id.layout_id_sold_out_give);
	}

	/**
	 * Reads the scale type name and the sold-out text size from XML. If an attribute is missing,
	 * the look set by the layout stays as it is.
	 */
	public void setupAttributes(AttributeSet attrs) {
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SoldoutImageView, 0, 0);
		try {
			// index 0: scale type name
			String scaleTypeName = a.getString(R.styleable.SoldoutImageView_soldoutScaleType);
			// A switch on a null String throws NullPointerException, so a missing attribute
			// becomes "" and then matches no case.
			if(null == scaleTypeName) {
				scaleTypeName = "";
            }
			ImageView.ScaleType scaleType = null;
			switch(scaleTypeName) {
				case "center"		: scaleType = ImageView.ScaleType.CENTER;		break;
				case "centerCrop"	: scaleType = ImageView.ScaleType.CENTER_CROP;	break;
				case "centerInside" : scaleType = ImageView.ScaleType.CENTER_INSIDE;break;
				case "fitCenter"	: scaleType = ImageView.ScaleType.FIT_CENTER; 	break;
				case "fitEnd"		: scaleType = ImageView.ScaleType.FIT_END; 		break;
				case "fitStart"		: scaleType = ImageView.ScaleType.FIT_START; 	break;
				case "fitXY"		: scaleType = ImageView.ScaleType.FIT_XY; 		break;
				case "matrix"		: scaleType = ImageView.ScaleType.MATRIX; 		break;
            }
			// A name outside the eight cases leaves scaleType null, so the scale type from the
			// layout is kept.
			if(null != scaleType) {
				mNiv.setScaleType(scaleType);
            }

			// index 1: soldout text 의 size 만 정해줌.
			int soldoutTextSize = a.getDimensionPixelSize(R.styleable.SoldoutImageView_soldoutTextSize, 0);
			// The value is already in pixels, so it is applied in PX and is not scaled a second
			// time. For example, 14dp at density 2.0 arrives as 28 and is set as 28 px.
			if(soldoutTextSize > 0) {
				TextView st = (TextView) this.findViewById(R.id.tv_id_soldout);
				st.setTextSize(TypedValue.COMPLEX_UNIT_PX, soldoutTextSize);
			}

		} finally {
			// The finally block hands the TypedArray back even if reading an attribute throws.
			a.recycle();
		}
	}

	/**
	 * Simply logs and returns if the image view was never found in the inflated layout.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		if(null == mNiv) {
			Trace.e(TAG, "setImageUrl()... NetworkImageView is null");
			return;
		}
		mNiv.setImageUrl(url, imageLoader);
	}

	/**
	 * Sets both panels on every call, so a reused view shows no state from an earlier product.
	 * optString returns "" for a missing key, so a missing key counts as neither case.
	 */
	public void setImageUrl(String url, final ImageLoader imageLoader, JSONObject prodResJsonObj) {
		setImageUrl(url, imageLoader);
		boolean is19 = false;
		// The adult panel replaces the image only when minorSelCnYn is "N" and Auth reports
		// isAuth19() as false.
		if(      "N".equals( prodResJsonObj.optString("minorSelCnYn") )
				&&  false == Auth.getInstance().isAuth19()
				) {
			is19 = true;
		}
		if(	is19 ) {
			m19View.setVisibility(View.VISIBLE);
			mNiv.setVisibility(View.GONE);
		} else {
			m19View.setVisibility(View.GONE);
			mNiv.setVisibility(View.VISIBLE);
		}

		// The sold-out panel is separate from the adult check, so both panels can be visible at
		// once.
		if("Y".equals( prodResJsonObj.optString("soldOutYn") )) {
			mSoldoutView.setVisibility(View.VISIBLE);
		} else {
			mSoldoutView.setVisibility(View.GONE);
		}
	}

	public void setScaleType(ImageView.ScaleType st) {
		if(null == mNiv) {
			Trace.e(TAG, "setImageUrl()... NetworkImageView is null");
			return;
		}
		mNiv.setScaleType(st);
	}

	/**
	 * Unlike setImageUrl and setScaleType, this method and the two setters after it call mNiv
	 * without a null check.
	 */
	public void setDefaultImageResId(int defaultImage) {
		mNiv.setDefaultImageResId(defaultImage);
	}

	public void setErrorImageResId(int errorImage) {
		mNiv.setErrorImageResId(errorImage);
	}

	public void setOnCompleteListener(NetworkImageView.OnCompleteListener listener)
	{
		mNiv.setOnCompleteListener(listener);
	}
}
