/*
 * Builds Log 2.0 records, one shuttle each, for screens shown, actions taken and products clicked
 * or shown, and puts them in the Rake buffer through track. sendScreen updates the page history
 * that later events and getLastlastPageId read. sendEvent copies the keyed Log20 body into shuttle
 * fields by name, using reflection. track drops every record while ACTIVATE is false.
 */
package com.skplanet.renvadex.global.tracker;

import android.content.Context;

import com.skplanet.pdp.sentinel.shuttle.LogClientSentinelShuttle;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.test.DebugConsole;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import skt.tmall.mobile.util.Trace;

/**
 * Log 2.0: the screens the user sees and what they do on them, one record (shuttle) each, kept in
 * the Rake buffer until flush.
 */
public class Log20Tracker {
	/** Whether records are kept: the preload's rakeLogSwitch (SPreloadManager sets it). */
	public static boolean ACTIVATE = true;

	/** The shuttle field of each Log20 body key. */
	private static final Map<Integer, String> FIELDS = new HashMap<Integer, String>();

	static {
		// Keys missing from this table are never copied into a shuttle by sendEvent, whatever the
		// Log20 body holds.
		FIELDS.put(0, "user_input_search_keyword");
		FIELDS.put(1, "content_no");
		FIELDS.put(2, "content_type");
		FIELDS.put(3, "content_name");
		FIELDS.put(7, "product_no");
		FIELDS.put(18, "position_l1");
		FIELDS.put(19, "position_l2");
		FIELDS.put(22, "colloseo_id");
		FIELDS.put(23, "colloseo_click_info");
		FIELDS.put(25, "disp_spce_no");
		FIELDS.put(26, "ad_yn");
		FIELDS.put(27, "ad_typ_gubn");
		FIELDS.put(28, "ad_area_gubn");
		FIELDS.put(29, "trc_no");
		FIELDS.put(30, "ad_rank");
		FIELDS.put(32, "btn_name");
		FIELDS.put(36, "search_min_price");
		FIELDS.put(38, "search_include_keyword");
		// Key 39 is passed to its setter as a JSONObject; every other key is passed as text.
		FIELDS.put(39, "cart_draw_info");
	}

	/**
	 * Both start as "unknown" until the first screen is sent.
	 */
	private static String lastPageId = "unknown";
	private static String lastlastPageId = "unknown";

	public static void init(Context context) {
		RakeTracker.init(context);
	}

	public static String getLastPageId() {
		return lastPageId;
	}

	/** The page before the current one (the screen under the side menu while it is open). */
	public static String getLastlastPageId() {
		return lastlastPageId;
	}

	public static void flush() {
		RakeTracker.getRake().flush();
	}

	public static void sendScreen(String pageId) {
		sendScreen(pageId, null);
	}

	/** A screen shown; a product detail screen names its product. */
	public static void sendScreen(String pageId, JSONObject productData) {
		if (pageId == null) {
			return;
		}
		// A repeated page leaves the history alone: sending A, A, B leaves lastPageId B and
		// lastlastPageId A.
		if (!pageId.equals(lastPageId)) {
			lastlastPageId = lastPageId;
			lastPageId = pageId;
		}
		LogClientSentinelShuttle shuttle = RakeTracker.newShuttle(pageId, "screen");
		if (productData != null) {
			shuttle.product_no(RakeTracker.toLong(productData.optString("prdNo", null)))
					.product_name(productData.optString("prdNm", null));
		}
		if (Trace.isDebug && Intro.instance != null) {
			DebugConsole.getInstance(Intro.instance).setPageId(pageId);
		}
		track(shuttle, "screen " + pageId);
	}

	public static void sendEvent(String actionId, String label) {
		Log20 log = new Log20(actionId);
		// Key 32 maps to btn_name, so the label becomes the button name.
		log.putBody(32, label);
		sendEvent(log);
	}

	public static void sendEvent(Log20 log) {
		// Attributed to the page most recently sent through sendScreen.
		sendEvent(lastPageId, null, log, null);
	}

	/** An action on the page; the stamp adds the search keyword the user came with. */
	public static void sendEvent(String pageId, GALastStamp stamp, Log20 log, String abtcs) {
		LogClientSentinelShuttle shuttle = RakeTracker.newShuttle(pageId, log.actionId).ab_tcs(abtcs);
		if (stamp != null) {
			shuttle.search_keyword(stamp.getKeyword());
		}
		// Each field's setter is called on its own, so the order in which the HashMap yields its
		// entries does not matter.
		for (Map.Entry<Integer, String> field : FIELDS.entrySet()) {
			if (log.has(field.getKey())) {
				set(shuttle, field.getValue(), field.getKey() == 39 ? log.getJSONObject(39) : log.getString(field.getKey()));
			}
		}
		track(shuttle, log.actionId);
	}

	public static void sendProductClick(String pageId, ProductAndPrdNo product, GALastStamp stamp, String label, String abtcs) {
		LogClientSentinelShuttle shuttle = productShuttle(pageId, "click.", product).btn_name(label).ab_tcs(abtcs);
		if (stamp != null) {
			shuttle.search_keyword(stamp.getKeyword());
		}
		track(shuttle, "click " + product.prdNo);
	}

	public static void sendProductImpression(String pageId, ProductAndPrdNo product, GALastStamp stamp, CellCreator.CellHolder holder) {
		LogClientSentinelShuttle shuttle = productShuttle(pageId, "impression.", product);
		if (stamp != null) {
			shuttle.search_keyword(stamp.getKeyword());
		}
		track(shuttle, "impression " + product.prdNo);
	}

	private static LogClientSentinelShuttle productShuttle(String pageId, String prefix, ProductAndPrdNo p) {
		// With no area and label from the server the action falls back to "area.nl", giving for
		// example "click.area.nl".
		String action = prefix + (p.log20ActionAreaAndLabel != null ? p.log20ActionAreaAndLabel : "area.nl");
		return RakeTracker.newShuttle(pageId, action)
				.product_no(RakeTracker.toLong(p.prdNo)).product_name(p.prdName).product_price((long) p.price)
				.position_l1(RakeTracker.toLong(p.position_l1)).position_l2(RakeTracker.toLong(p.position_l2))
				.position_l3(RakeTracker.toLong(p.position_l3))
				.content_no(RakeTracker.toLong(p.log20ContentNo)).content_type(p.log20ContentType).content_name(p.log20ContentName)
				.parent_no(p.log20ParentNo).parent_type(p.log20ParentType).parent_name(p.log20ParentName)
				.disp_spce_no(p.disp_spce_no).ad_yn(p.ad_yn).ad_typ_gubn(p.ad_typ_gubn).ad_area_gubn(p.ad_area_gubn)
				.trc_no(RakeTracker.toLong(p.trc_no)).ad_rank(p.ad_rank).ad_type(p.ad_type).sub_area(p.sub_area)
				.link_url(p.link_url).colloseo_click_info(p.colloseo_click_info).colloseo_id(p.colloseo_channel_id)
				.display_order(p.display_order).search_brand_code(p.search_brand_code).seller_no(p.seller_no_enc)
				.search_view_type(p.search_view_type);
	}

	/** Sets the named field through its setter, converting the text for a number field. */
	private static void set(LogClientSentinelShuttle shuttle, String field, Object value) {
		for (Method m : LogClientSentinelShuttle.class.getMethods()) {
			// Stops at the first public one-argument method with the field's name; whether or not
			// it is called, no other method is tried.
			if (!m.getName().equals(field) || m.getParameterTypes().length != 1) {
				continue;
			}
			try {
				Class<?> type = m.getParameterTypes()[0];
				if (type == Long.class) {
					// Text that does not parse as a number, or null, makes toLong return null, and
					// the field is then left unset.
					Long number = RakeTracker.toLong(String.valueOf(value));
					if (number != null) {
						m.invoke(shuttle, number);
					}
				} else if (type.isInstance(value)) {
					m.invoke(shuttle, value);
				}
			} catch (Exception e) {
				Trace.e("Log20Tracker", e);
			}
			return;
		}
	}

	private static void track(LogClientSentinelShuttle shuttle, String actionId) {
		if (!ACTIVATE) {
			return;
		}
		// In debug builds the action id also appears on the debug console, but only for records
		// that pass the ACTIVATE check.
		if (Trace.isDebug && Intro.instance != null) {
			DebugConsole.getInstance(Intro.instance).addLog20Event(actionId);
		}
		RakeTracker.getRake().track(shuttle);
	}
}
