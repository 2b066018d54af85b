/*
 * Builds a list footer view and fills it from the preloaded footer JSON, sending each tap to a URI
 * through HBComponentManager. createListCellFooter inflates the layout and attaches the click
 * handlers once, and updateListCellFooter later fills text, tags and visibility on that same view
 * from PreloadData. The two methods share state through view tags: the update puts a CellHolder on
 * each link and on the notice row, and the shared click handler reads it back to choose a URL. A
 * tap before the update finds no tag, and the handler catches and logs the error.
 * hideMarginAndNotice only hides the notice row.
 */
package com.skplanet.renvadex.global.cell.common;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class CellFooter {

	public static View createListCellFooter(Context context, JSONObject jsonObj, final OnCellClickListener listener) {

		View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click is logged under a fixed event name before the URL is resolved, so it
				// is recorded even if resolution then fails.
				GAOnClickListener.onClick(v, new Log20("click.hidden.notice"));
				try {
					CellHolder ch = (CellHolder) v.getTag();
					String uri = null;
					// Position NOTICE (4) marks the notice row, and positions 0 to 3 index into
					// linkItems. For example, the third link's holder has position 2, so its URL
					// comes from linkItems[2].url.
					if (ch.position == NOTICE) {
						uri = ch.data.optJSONObject("notice").optString("url");
					} else {
						uri = ch.data.optJSONArray("linkItems").optJSONObject(ch.position).optString("url");
					}
					// An open popup browser is closed before the URI loads here. The pc, cvcenter
					// and all handlers below do these steps the other way round.
					if (SPopupBrowserManager.getInstance().isShowing())
						SPopupBrowserManager.getInstance().hideBrowser(null);
					HBComponentManager.getInstance().loadUri(uri);
				} catch (Exception e) {
					Trace.e("CellFooter", e);
				}

			}
		};

		LayoutInflater inflater = LayoutInflater.from(context);
		View convertView = inflater.inflate(R.layout.cell_list_footer, null, false);
		// The array has four slots, and the loop below runs to NUMBER_MAX_LINK_ITEMS. The two
		// sizes must stay equal, or the loop indexes past the array.
		TextView[] link = new TextView[4];
		link[0] = (TextView) convertView.findViewById(R.id.cf_link_title1);
		link[1] = (TextView) convertView.findViewById(R.id.cf_link_title2);
		link[2] = (TextView) convertView.findViewById(R.id.cf_link_title3);
		link[3] = (TextView) convertView.findViewById(R.id.cf_link_title4);

		for (int i = 0; i < NUMBER_MAX_LINK_ITEMS; i++) {
			link[i].setOnClickListener(onClick);
		}

		View noticeLayout = convertView.findViewById(R.id.cf_notice_layout);
		TextView viewall = (TextView) convertView.findViewById(R.id.cf_notice_msg);
		TextView pc = (TextView) convertView.findViewById(R.id.cf_pc);
		TextView cvcenter = (TextView) convertView.findViewById(R.id.cf_cvcenter);
		TextView all = (TextView) convertView.findViewById(R.id.cf_all);
		TextView language = (TextView) convertView.findViewById(R.id.cf_language);
		View currency = convertView.findViewById(R.id.cf_layout_currency);
		View country = convertView.findViewById(R.id.cf_layout_country);

		// The notice row uses the same handler as the links. Its CellHolder position of NOTICE
		// sends it to the notice URL.
		noticeLayout.setOnClickListener(onClick);
		pc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				// The target URL is looked up from PreloadData when the tap happens, not when the
				// view is built.
				HBComponentManager.getInstance().loadUri(PreloadData.getInstance().getUrl("pc"));
				if (SPopupBrowserManager.getInstance().isShowing())
					SPopupBrowserManager.getInstance().hideBrowser(null);

			}
		});
		cvcenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				HBComponentManager.getInstance().loadUri(PreloadData.getInstance().getUrl("cvcenter"));
				if (SPopupBrowserManager.getInstance().isShowing())
					SPopupBrowserManager.getInstance().hideBrowser(null);
			}
		});
		all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				// A fixed app URI opens the side menu instead of a web page.
				HBComponentManager.getInstance().loadUri("app://sidemenu/open");
				if (SPopupBrowserManager.getInstance().isShowing())
					SPopupBrowserManager.getInstance().hideBrowser(null);

			}
		});

		// Uses the footer data's language.url when that key is present, otherwise a fixed settings
		// URI. The currency and country handlers below follow the same pattern with their own
		// keys.
		language.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					GAOnClickListener.onClick(v);
					JSONObject json = PreloadData.getInstance().getFooterData();
					if (json.has("language")) {
						JSONObject bj = json.optJSONObject("language");
						HBComponentManager.getInstance().loadUri(bj.optString("url"));
					} else {
						HBComponentManager.getInstance().loadUri("app://openSetting/language");
					}
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		currency.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					GAOnClickListener.onClick(v);
					JSONObject json = PreloadData.getInstance().getFooterData();
					if (json.has("currency")) {
						JSONObject bj = json.optJSONObject("currency");
						HBComponentManager.getInstance().loadUri(bj.optString("url"));
					} else {
						HBComponentManager.getInstance().loadUri("app://openSetting/currency");
					}
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		country.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					GAOnClickListener.onClick(v);
					JSONObject json = PreloadData.getInstance().getFooterData();
					if (json.has("country")) {
						JSONObject bj = json.optJSONObject("country");
						HBComponentManager.getInstance().loadUri(bj.optString("url"));
					} else {
						HBComponentManager.getInstance().loadUri("app://openSetting/country");
					}
				} catch (Exception e) {
					Trace.e(e);
				}

			}
		});

		return convertView;
	}

	/**
	 * Only the notice row is hidden. Its visibility is not restored anywhere in this class.
	 */
	public static void hideMarginAndNotice(View v) {
		v.findViewById(R.id.cf_notice_layout).setVisibility(View.GONE);
	}

	/**
	 * The value 4 sits just past the link indices 0 to 3, so a CellHolder position never mixes up
	 * the notice with a link.
	 */
	private static int NOTICE = 4;

	private static final int NUMBER_MAX_LINK_ITEMS = 4;

	/**
	 * Fills a view made by createListCellFooter. With a null view, or with no preload JSON,
	 * nothing changes. All work runs inside one try block, so the first exception stops the
	 * update, leaves the fields not yet reached as they were, and is logged.
	 */
	public static void updateListCellFooter(Context context, JSONObject obj, View v, int dataIdx) {

		if (v == null)
			return;

		try {
			TextView[] link = new TextView[4];
			link[0] = (TextView) v.findViewById(R.id.cf_link_title1);
			link[1] = (TextView) v.findViewById(R.id.cf_link_title2);
			link[2] = (TextView) v.findViewById(R.id.cf_link_title3);
			link[3] = (TextView) v.findViewById(R.id.cf_link_title4);

			View[] linkLayout = new View[4];
			linkLayout[0] = v.findViewById(R.id.cf_link_layout1);
			linkLayout[1] = v.findViewById(R.id.cf_link_layout2);
			linkLayout[2] = v.findViewById(R.id.cf_link_layout3);
			linkLayout[3] = v.findViewById(R.id.cf_link_layout4);

			TextView noticeMsg = (TextView) v.findViewById(R.id.cf_notice_msg);
			TextView footerInfo1 = (TextView) v.findViewById(R.id.cf_info1);
			TextView footerInfo2 = (TextView) v.findViewById(R.id.cf_info2);
			TextView footerCopyright = (TextView) v.findViewById(R.id.cf_copyright);
			TextView cfLoginText = (TextView) v.findViewById(R.id.cf_login_text);

			View cf_notice_layout = v.findViewById(R.id.cf_notice_layout);
			JSONObject preloadObj = PreloadData.getInstance().getPreloadJson();
			if (preloadObj != null) {
				JSONObject json = preloadObj.optJSONObject("footer");
				// If the footer object is missing, json is null and the exception ends the update
				// here. The notice row shows only when its title is non-empty; otherwise it is
				// hidden.
				if (json.has("notice") && StringUtils.isNotEmpty(json.optJSONObject("notice").optString("title"))) {
					noticeMsg.setText(json.optJSONObject("notice").optString("title"));
					// This tag is what the shared click handler reads to find notice.url.
					CellHolder ch = new CellHolder(v, json, NOTICE, 0, 0, 0, 0);
					cf_notice_layout.setTag(ch);
				} else {
					cf_notice_layout.setVisibility(View.GONE);
				}

				String tel = json.optJSONObject("info").optString("telSupport", "");
				String email = json.optJSONObject("info").optString("emailSupport", "");

				String info1Text = json.optJSONObject("info").optString("text1");
				// A non-empty text3 replaces text1. For example, with text1 "A" and text3 "B" the
				// row shows "B"; with text3 empty it shows "A".
				if (json.optJSONObject("info").has("text3") && StringUtils.isNotEmpty(json.optJSONObject("info").optString("text3"))) {
					info1Text = json.optJSONObject("info").optString("text3");
				}
				footerInfo1.setText(info1Text.trim());

				// footerEmail
				TextView footerEmail = (TextView) v.findViewById(R.id.cf_info_cs_mail);
				String cemail = json.optJSONObject("info").optString("email");
				footerEmail.setText(cemail);
				// The URL is kept in the tag so the listener can read it from the clicked view.
				footerEmail.setTag(json.optJSONObject("info").optString("emailUrl"));
				footerEmail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						String url = (String) v.getTag();
						// An empty or missing emailUrl makes the tap do nothing.
						if (!StringUtils.isNotEmpty(url)) {
							return;
						}

						HBComponentManager.getInstance().loadUrl(url);
					}
				});

				// footerEmailSupport
				TextView footerEmailSupport = (TextView) v.findViewById(R.id.cf_info_cs_mail_support);
				String cemailSupport = json.optJSONObject("info").optString("emailSupport");
				// The leading space separates the support text from the label beside it.
				footerEmailSupport.setText(" " + cemailSupport);

				// footerTel
				TextView footerTel = (TextView) v.findViewById(R.id.cf_info_cs_tel);
				// Declared final so the listener can capture it. A tap loads "tel:" followed by
				// this value.
				final String tel2 = json.optJSONObject("info").optString("tel");
				footerTel.setText(tel2);
				footerTel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							GAOnClickListener.onClick(v);
							HBComponentManager.getInstance().loadUri("tel:" + tel2);
						} catch (Exception e) {
							Trace.e("CellFooter", e);
						}

					}
				});

				// footerTelSupport
				TextView footerTelSupport = (TextView) v.findViewById(R.id.cf_info_cs_tel_support);
				String tsupport = json.optJSONObject("info").optString("telSupport");
				footerTelSupport.setText(" " + tsupport);

				// link items
				JSONArray items = null;
				if (json.has("linkItems"))
					items = json.optJSONArray("linkItems");
				int count = 0;

				if (items != null) {
					count = items.length();
					// At most four links are filled. With 6 items only the first 4 show. With 2
					// items links 0 and 1 become visible, and layouts 2 and 3 keep whatever
					// visibility they had.
					for (int i = 0; i < NUMBER_MAX_LINK_ITEMS; i++) {
						if (i >= count)
							break;
						link[i].setText(items.optJSONObject(i).optString("linkTitle"));
						// Position i is the index the click handler uses to read linkItems[i].url.
						link[i].setTag(new CellHolder(v, json, i, 0, 0, 0, 0));
						linkLayout[i].setVisibility(View.VISIBLE);
					}
				}

				footerInfo2.setText(json.optJSONObject("info").optString("text2"));
				// The HTML entity "&copy;" is replaced with the circled character U+24D2 before
				// display.
				footerCopyright.setText(json.optJSONObject("info").optString("copyright").replace("&copy;", "\u24d2"));

				if (Auth.getInstance().isLogin()) {
					cfLoginText.setText(R.string.txt_logout);
				} else {
					cfLoginText.setText(R.string.txt_mypage_login);
				}

				if (HBComponentManager.getInstance().getCurrentNativeViewItem() != null && HBComponentManager.getInstance().getCurrentNativeViewItem().fragment != null) {
					v.findViewById(R.id.cf_info1).setVisibility(View.GONE);
					v.findViewById(R.id.cf_info_cs_about).setVisibility(View.GONE);
					v.findViewById(R.id.cf_copyright).setVisibility(View.GONE);

					LinearLayout.LayoutParams fl = (LinearLayout.LayoutParams) v.findViewById(R.id.cf_list_container).getLayoutParams();
					int convert_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, context.getResources().getDisplayMetrics());
					// The existing LayoutParams object is changed in place, not replaced.
					fl.setMargins(0, 0, 0, convert_dp);
				} else {
					v.findViewById(R.id.cf_info1).setVisibility(View.VISIBLE);
					v.findViewById(R.id.cf_info_cs_about).setVisibility(View.VISIBLE);
					v.findViewById(R.id.cf_copyright).setVisibility(View.VISIBLE);

					LinearLayout.LayoutParams fl = (LinearLayout.LayoutParams) v.findViewById(R.id.cf_list_container).getLayoutParams();
					int convert_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
					fl.setMargins(0, 0, 0, convert_dp);
				}

				TextView cfLanguage = (TextView) v.findViewById(R.id.cf_language);
				TextView cfCurrency = (TextView) v.findViewById(R.id.cf_currency);
				TextView cfCountry = (TextView) v.findViewById(R.id.cf_country);
				NetworkImageView cfCurrencyImg = (NetworkImageView) v.findViewById(R.id.cf_currency_img);

				final JSONObject lO = json.optJSONObject("language");
				final JSONObject cO = json.optJSONObject("currency");
				final JSONObject coO = json.optJSONObject("country");

				// The underline spans the whole title. If the language, currency or country object
				// is missing, the null reference throws, and the labels after it stay unset.
				SpannableString content = new SpannableString(lO.optString("linkTitle"));
				content.setSpan(new UnderlineSpan(), 0, lO.optString("linkTitle").length(), 0);
				cfLanguage.setText(content);

				SpannableString contentCurrency = new SpannableString(cO.optString("linkTitle"));
				contentCurrency.setSpan(new UnderlineSpan(), 0, cO.optString("linkTitle").length(), 0);
				cfCurrency.setText(contentCurrency);

				SpannableString contentCountry = new SpannableString(coO.optString("linkTitle"));
				contentCountry.setSpan(new UnderlineSpan(), 0, coO.optString("linkTitle").length(), 0);
				cfCountry.setText(contentCountry);

				// The currency icon is fetched through the shared Volley ImageLoader, which
				// handles loading and caching.
				cfCurrencyImg.setImageUrl(cO.optString("imageUrl"), VolleyInstance.getInstance().getImageLoader());

			}
		} catch (Exception e) {
			Trace.e("CellFooter", e);
		}
	}
}
