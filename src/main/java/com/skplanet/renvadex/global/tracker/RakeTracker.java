package com.skplanet.renvadex.global.tracker;

import android.content.Context;

import com.skplanet.pdp.sentinel.shuttle.LogClientSentinelShuttle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import skt.tmall.mobile.util.Trace;

/**
 * The app's log of product impressions and clicks (the "shuttles"), and the buffer that the log
 * records wait in until the app stops (getRake().flush()). This build has no log collector to
 * hand them to: flush writes them to the debug log and empties the buffer.
 */
public class RakeTracker {
	/** The id of this visit; cleared on logout so the next record starts a new one. */
	public static String sessionId = null;

	private static Rake rake = new Rake();
	private static String appRelease = "";

	/** The buffer of log records. */
	public static class Rake {
		private final List<String> pending = new ArrayList<String>();

		public synchronized void track(LogClientSentinelShuttle shuttle) {
			pending.add(shuttle.toString());
		}

		public synchronized int size() {
			return pending.size();
		}

		public synchronized void flush() {
			for (String line : pending) {
				Trace.d("RakeTracker", line);
			}
			pending.clear();
		}
	}

	public static void init(Context context) {
		try {
			appRelease = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Trace.e("RakeTracker", e);
		}
	}

	public static Rake getRake() {
		return rake;
	}

	/** A record of this session and app version for the page and action. */
	static LogClientSentinelShuttle newShuttle(String pageId, String actionId) {
		if (sessionId == null) {
			sessionId = UUID.randomUUID().toString();
		}
		return new LogClientSentinelShuttle().poc_clf("app").page_id(pageId).action_id(actionId)
				.session_id(sessionId).app_release(appRelease);
	}

	static Long toLong(String value) {
		try {
			return value == null ? null : Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static void send(String actionId, String dispSpceId, String trcNo, String prdNo, Long position, String l, String m, String s) {
		LogClientSentinelShuttle shuttle = newShuttle(Log20Tracker.getLastPageId(), actionId)
				.disp_spce_no(dispSpceId).trc_no(toLong(trcNo)).product_no(toLong(prdNo)).position_l1(position)
				.large_category_no(toLong(l)).middle_category_no(toLong(m)).small_category_no(toLong(s));
		rake.track(shuttle);
	}

	/** The products shown in the list, each with its display area and tracking number. */
	public static void sendImpressionShuttle(List<String> dispSpceIds, List<String> prdNos, List<String> trcNos) {
		for (int i = 0; i < prdNos.size(); i++) {
			send("impression.product", dispSpceIds.get(i), trcNos.get(i), prdNos.get(i), null, null, null, null);
		}
	}

	/** Every product of freshly loaded list data that carries a tracking number. */
	public static void sendAllImpressionShuttle(JSONArray data) {
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject cell = data.optJSONObject(i);
			if (cell == null) {
				continue;
			}
			JSONObject item = cell.optJSONObject(cell.optString("groupName"));
			item = item == null ? cell : item;
			if (item.has("prdNo") && item.has("rakeTrTypeCd")) {
				send("impression.product", item.optString("dispSpceId", null), item.optString("rakeTrTypeCd"), item.optString("prdNo"),
						toLong(item.optString("dispSpceRank", null)), null, null, null);
			}
		}
	}

	public static void sendClickShuttle(String dispSpceId, String trcNo, String prdNo, long position, String l, String m, String s) {
		send("click.product", dispSpceId, trcNo, prdNo, position, l, m, s);
	}

	public static void sendProductDetailShuttle(String dispSpceId, String trcNo, String prdNo, Long position, String l, String m, String s) {
		send("impression.detail", dispSpceId, trcNo, prdNo, position, l, m, s);
	}

	public static void sendLikeClickShuttle(String dispSpceId, String trcNo, String prdNo, Long position, String l, String m, String s) {
		send("click.detail.like", dispSpceId, trcNo, prdNo, position, l, m, s);
	}

	public static void sendShareClickShuttle(String dispSpceId, String trcNo, String prdNo, Long position, String l, String m, String s) {
		send("click.detail.share", dispSpceId, trcNo, prdNo, position, l, m, s);
	}

	public static void sendGiftClickShuttle(String dispSpceId, String trcNo, String prdNo, Long position, String l, String m, String s) {
		send("click.detail.gift", dispSpceId, trcNo, prdNo, position, l, m, s);
	}

	public static void sendPurchaseClickShuttle(String dispSpceId, String trcNo, String prdNo, Long position, String l, String m, String s) {
		send("click.detail.buy", dispSpceId, trcNo, prdNo, position, l, m, s);
	}

	public static void sendCartShuttle(String dispSpceId, String trcNo, String prdNo, Long position, String l, String m, String s) {
		send("click.detail.cart", dispSpceId, trcNo, prdNo, position, l, m, s);
	}
}
