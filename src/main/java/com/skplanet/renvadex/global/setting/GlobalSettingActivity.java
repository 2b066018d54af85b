/*
 * Shows one of three selectable lists (language, currency or delivery country), chosen by the
 * REQUEST_ACTION extra, 1001, 1002 or 1003, with 1001 as the default. init sets the titles, sends
 * a screen view and fetches the list URL from PreloadData; requestUpdate queues a Volley request
 * whose JSON "items" array becomes the ListView's adapter. GlobalSettingAdapter picks a row binder
 * by the same mRequestCode. Tapping an unselected row requests that item's url, and the screen
 * finishes with RESULT_OK when the reply's code is "200"; any other code leaves it open.
 */
package com.skplanet.renvadex.global.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.volley.StringRequestWithCookieWrite;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.activity.HBBaseActivity;
import skt.tmall.mobile.util.Trace;

public class GlobalSettingActivity extends HBBaseActivity {

    private ListView mListView;

	/**
	 * Read in init and again in each getView, so title, request and row layout all follow this one
	 * value.
	 */
	private int	mRequestCode = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_setting);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right_viewcontroller);

		// Any value other than the three known codes leaves the titles unset and sends no request,
		// so the list stays empty.
		mRequestCode = getIntent().getIntExtra("REQUEST_ACTION", 1001);
		init();
	}
	
	public void init() {
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setClipToPadding(false);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView tvNaviTitle = (TextView) findViewById(R.id.tvNaviTitle);

        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each mode pairs a title, a description, a PreloadData URL key and a tracked screen name.
        if (mRequestCode == 1001) {
            txtTitle.setText(getString(R.string.setting_lang));
            tvNaviTitle.setText(getString(R.string.setting_txt_desc_lang));
            requestUpdate(PreloadData.getInstance().getUrl("getLanguageList"));
            GATracker.sendScreenView("설정>언어설정");
        } else if(mRequestCode == 1002) {
            txtTitle.setText(getString(R.string.setting_currency));
            tvNaviTitle.setText(getString(R.string.setting_txt_desc_currency));
            requestUpdate(PreloadData.getInstance().getUrl("getExchangeList"));
            GATracker.sendScreenView("설정>통화설정");
        } else if (mRequestCode == 1003) {
            txtTitle.setText(getString(R.string.setting_delivery));
            tvNaviTitle.setText(getString(R.string.setting_txt_desc_delivery));
            requestUpdate(PreloadData.getInstance().getUrl("getGlobalDeliveryList"));
            GATracker.sendScreenView("설정>배송국가설정");
        }
    }

	/**
	 * The body is parsed as a JSON object; when "items" is missing or not an array, no adapter is
	 * set, and parse and network errors are only logged.
	 */
	public void requestUpdate(String url) {

        StringRequestWithCookieWrite request = new StringRequestWithCookieWrite(this, url, "UTF-8",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            JSONArray data = jo.optJSONArray("items");

                            if (data != null) {
                                mListView.setAdapter(new GlobalSettingAdapter(GlobalSettingActivity.this, data));
                            }
                        } catch (Exception e) {
                            Trace.e("GlobalSettingActivity", e);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Trace.e("GlobalSettingActivity", error);
            }
        });

        // Volley delivers both listeners on the main thread, so the adapter can be set directly in
        // onResponse.
        VolleyInstance.getInstance().getRequestQueue().add(request);

    }

	/**
	 * Language rows hide the icon and show langNm; the row is marked selected only for "Y", and a
	 * missing flag counts as "N".
	 */
	private void setLanguageItemView(View convertView, JSONObject item) {

		NetworkImageView mImgIcon = (NetworkImageView) convertView.findViewById(R.id.imgIcon);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		View selectView = convertView.findViewById(R.id.selectRow);

		mImgIcon.setVisibility(View.GONE);

		String selected = item.optString("selected", "N");
		String langNm = item.optString("langNm");

		title.setText(langNm);
		selectView.setSelected("Y".equals(selected));


	}

	/**
	 * Rows are reused, so icon visibility is set explicitly; the title joins code and mark with a
	 * space, so "USD" and "$" give "USD $".
	 */
	private void setCurrencyItemView(View convertView, JSONObject item) {
		NetworkImageView mImgIcon = (NetworkImageView) convertView.findViewById(R.id.imgIcon);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		View selectView = convertView.findViewById(R.id.selectRow);
		
        mImgIcon.setVisibility(View.VISIBLE);
		
		String selected = item.optString("selected", "N");
        String countryText = item.optString("currencyCd") + " " + item.optString("currencyMark");
        String countryImgUrl = item.optString("countryImgUrl");

        title.setText(countryText);
        selectView.setSelected("Y".equals(selected));

		mImgIcon.setImageUrl(countryImgUrl, VolleyInstance.getInstance().getImageLoader());
	}

    /**
     * Country rows read the upper-case keys NTENGNM and NTIMGURL for the name and flag image.
     */
    private void setCountryItemView(View convertView, JSONObject item) {
        NetworkImageView mImgIcon = (NetworkImageView) convertView.findViewById(R.id.imgIcon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        View selectView = convertView.findViewById(R.id.selectRow);

        mImgIcon.setVisibility(View.VISIBLE);

        String selected = item.optString("selected", "N");
        String nteEngNm = item.optString("NTENGNM");
        String ntImgUrl = item.optString("NTIMGURL");

        title.setText(nteEngNm);
        selectView.setSelected("Y".equals(selected));

        mImgIcon.setImageUrl(ntImgUrl, VolleyInstance.getInstance().getImageLoader());
    }

	/**
	 * Extends ArrayAdapter but keeps its own JSONArray: getCount returns data.length() and getView
	 * reads from data, so the superclass's own list stays empty.
	 */
	class GlobalSettingAdapter extends ArrayAdapter<JSONArray> {
		Activity activity;
		private JSONArray data = null;

        public GlobalSettingAdapter(Activity activity, JSONArray data) {
            super(activity, R.layout.row_setting_item);
            this.activity = activity;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

			JSONObject item = data.optJSONObject(position);

			if (convertView == null) {
				// A row view is inflated only when none is offered for reuse.
				convertView = getLayoutInflater().inflate(R.layout.row_setting_item, null);
			}

			if (mRequestCode == 1001) {
				setLanguageItemView(convertView, item);
			} else if (mRequestCode == 1002) {
				setCurrencyItemView(convertView, item);
			} else if (mRequestCode == 1003) {
                setCountryItemView(convertView, item);
            }

            // The position is stored as the tag, and onClickRow casts it back to Integer to find
            // the item.
            convertView.setOnClickListener(onClickRow);
            convertView.setTag(position);
            return convertView;
        }

        View.OnClickListener onClickRow = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GAOnClickListener.onClick(v);

                // Tapping a row already marked "Y" does nothing; otherwise the item's own url is
                // requested.
                int position = (Integer) v.getTag();
                JSONObject item = data.optJSONObject(position);
                String selected = item.optString("selected");
                if (!"Y".equals(selected)) {
                    String url = item.optString("url");

                    StringRequestWithCookieWrite stringRequest = new StringRequestWithCookieWrite(getApplicationContext(), url, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject jo = new JSONObject(response);
                                String code = jo.optString("code");
                                // Only code "200" closes the screen; cookies are synced before
                                // RESULT_OK is set, so they are stored by the time the caller
                                // resumes.
                                if ("200".equals(code)) {
                                    CookieSyncManager.getInstance().sync();
                                    setResult(Activity.RESULT_OK);
                                    finish();

                                }
                            } catch (Exception e) {
                                Trace.e(e);
                            }

                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Trace.e("GlobalSettingActivity", error);
                        }
                    });

                    VolleyInstance.getInstance().getRequestQueue().add(stringRequest);
                }

            }
        };
    }

}
