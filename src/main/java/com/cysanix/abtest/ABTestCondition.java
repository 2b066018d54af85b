/*
 * Tests tracking stamps and displayed cells against one fixed home-tab A/B condition, builds a
 * JSON parameter object from a stamp and a product, and resolves seller names through two lookup
 * tables. In constructParam the stamp's fields are copied first and the product's fields second,
 * so the product wins on every key both supply. The two seller maps are shared static state. Each
 * of the four seller lookups fills them on demand before reading, so callers need no separate
 * setup call.
 */
package com.cysanix.abtest;

import com.cysanix.abtest.util.PlabUtil;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GALastStamp;
import com.skplanet.renvadex.global.tracker.ProductAndPrdNo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ABTestCondition {
	/**
	 * Maps a seller key, either a plain name or an "@"-prefixed alias, to the name it resolves to.
	 * Several keys can share one value. It is filled by initMinimallSeller only while it is empty.
	 */
	public static Map<String, String> majorSellers = new HashMap<String, String>();
	/**
	 * Same key-to-resolved-name layout as majorSellers, for the second seller group, and filled by
	 * the same method.
	 */
	public static Map<String, String> minorSellers = new HashMap<String, String>();
	public static Map<String, String> imageSearchCategory = new HashMap<String, String>();

	/**
	 * True only when all three hold: the stamp's abTest starts with the fixed prefix, fromCell is
	 * "bannerProduct", and addInfo1 equals the fixed code. The constants sit on the left of
	 * equals, so a null fromCell or addInfo1 gives false instead of throwing. lastStamp itself is
	 * dereferenced unchecked and must be non-null.
	 */
	public static boolean isHomeMab(GALastStamp lastStamp) {
		if (lastStamp.getAbTest() != null && lastStamp.getAbTest().startsWith("홈탭_MAB2")
				&& "bannerProduct".equals(lastStamp.getFromCell()) && "BN_MDEAL_7363".equals(lastStamp.getAddInfo1())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Applies exactly the same three tests as isHomeMab, written out separately, so a change to
	 * one method does not carry over to the other.
	 */
	public static boolean isHomeMabForClick(GALastStamp lastStamp) {
		if (lastStamp.getAbTest() != null && lastStamp.getAbTest().startsWith("홈탭_MAB2")
				&& "bannerProduct".equals(lastStamp.getFromCell()) && "BN_MDEAL_7363".equals(lastStamp.getAddInfo1())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mixes sources: the abTest prefix comes from the stamp, but the group name comes from the
	 * cell being shown and the codes come from the product's addInfo list. For example, groupName
	 * "bannerProduct" with addInfo ["BN_MDEAL_7363", "MAB"] and a matching stamp prefix gives
	 * true.
	 */
	public static boolean isHomeMabForImpresssion(GALastStamp lastStamp, CellCreator.CellHolder currentCell,
			ProductAndPrdNo productAndPrdNo) {
		if (lastStamp.getAbTest() != null && lastStamp.getAbTest().startsWith("홈탭_MAB2")
				&& "bannerProduct".equals(currentCell.groupName) && productAndPrdNo.addInfo != null
				&& productAndPrdNo.addInfo.size() > 1
				&& "BN_MDEAL_7363".equals(productAndPrdNo.addInfo.get(0))
				&& "MAB".equals(productAndPrdNo.addInfo.get(1))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Either argument may be null, and a null one just contributes no keys. Stamp fields are added
	 * only when non-null, while product fields are written unconditionally after them.
	 */
	public static JSONObject constructParam(ProductAndPrdNo productAndPrdNo, GALastStamp lastStamp) {
		JSONObject param = new JSONObject();
		try {
			// With a null stamp the result holds only the product's keys. With both arguments null
			// it is an empty object.
			if (lastStamp != null) {
				if (lastStamp.getFromContent() != null)
					param.put("fromContent", lastStamp.getFromContent());
				if (lastStamp.getFromCell() != null)
					param.put("fromCell", lastStamp.getFromCell());
				if (lastStamp.getKeyword() != null)
					param.put("keyword", lastStamp.getKeyword());
				if (lastStamp.getReKeyword() != null)
					param.put("reKeyword ", lastStamp.getReKeyword());
				if (lastStamp.getSortCd() != null)
					param.put("sortCd ", lastStamp.getSortCd());
				if (lastStamp.getCategoryNo() != null)
					param.put("categoryNo ", lastStamp.getCategoryNo());
				if (lastStamp.getSameProduct() != null)
					param.put("sameProduct ", lastStamp.getSameProduct());
				if (lastStamp.getBrand() != null)
					param.put("brand", lastStamp.getBrand());
				if (lastStamp.getPartner() != null)
					param.put("partner", lastStamp.getPartner());
				if (lastStamp.getAttrribute() != null)
					param.put("attrribute", lastStamp.getAttrribute());
				if (lastStamp.getMaxCost() != null)
					param.put("maxCost", lastStamp.getMaxCost());
				if (lastStamp.getMinCost() != null)
					param.put("minCost", lastStamp.getMinCost());
				if (lastStamp.getInResultKeyword() != null)
					param.put("inResultKeyword", lastStamp.getInResultKeyword());
				if (lastStamp.getSearchDetailCheck() != null)
					param.put("searchDetailCheck", lastStamp.getSearchDetailCheck());
				if (lastStamp.getAddInfo1() != null)
					param.put("addInfo1", lastStamp.getAddInfo1());
				if (lastStamp.getAddInfo2() != null)
					param.put("addInfo2", lastStamp.getAddInfo2());
				if (lastStamp.getAddInfo3() != null)
					param.put("addInfo3", lastStamp.getAddInfo3());
				if (lastStamp.getSellerNo() != null)
					param.put("sellerNo", lastStamp.getSellerNo());
				if (lastStamp.getCategory1() != null)
					param.put("category1", lastStamp.getCategory1());
				if (lastStamp.getCategory2() != null)
					param.put("category2", lastStamp.getCategory2());
				if (lastStamp.getCategory3() != null)
					param.put("category3", lastStamp.getCategory3());
				if (lastStamp.getCategory4() != null)
					param.put("category4", lastStamp.getCategory4());
				if (lastStamp.getDispSpceId() != null)
					param.put("dispSpceId", lastStamp.getDispSpceId());
				if (lastStamp.getVialUrl() != null)
					param.put("vialUrl", lastStamp.getVialUrl());
				// A negative position counts as absent, but zero is written. For example,
				// rakePosition -1 adds no "rank" key, while 0 adds "rank": 0.
				if (lastStamp.getRakePosition() >= 0)
					param.put("rank", lastStamp.getRakePosition());
				if (lastStamp.getPosition() >= 0)
					param.put("position", lastStamp.getPosition());
				if (lastStamp.getShorkingDeal() != null)
					param.put("shorkingDeal", lastStamp.getShorkingDeal());
				if (lastStamp.getNowDelivery() != null)
					param.put("nowDelivery", lastStamp.getNowDelivery());
				if (lastStamp.getProductType() != null)
					param.put("productType", lastStamp.getProductType());
				if (lastStamp.getRetail() != null)
					param.put("retail", lastStamp.getRetail());
				if (lastStamp.getSmartOption() != null)
					param.put("smartOption", lastStamp.getSmartOption());
				if (lastStamp.getContentKey() != null)
					param.put("contentKey", lastStamp.getContentKey());
				if (lastStamp.getAppArea() != null)
					param.put("appArea", lastStamp.getAppArea());
			}
			// Runs after the stamp block, so it overwrites position, rank, category1 to category4,
			// addInfo1 to addInfo3, contentKey and appArea. For example, stamp position 3 and
			// product position 5 give "position": 5. In org.json, putting a null value removes the
			// key, so a null object field here also drops what the stamp had stored under that
			// key.
			if (productAndPrdNo != null) {
				param.put("prdNo", productAndPrdNo.prdNo);
				param.put("prdName", productAndPrdNo.prdName);
				param.put("price", productAndPrdNo.price);
				param.put("position", productAndPrdNo.position);
				param.put("rank", productAndPrdNo.rakePosition);
				param.put("category1", productAndPrdNo.category1);
				param.put("category2", productAndPrdNo.category2);
				param.put("category3", productAndPrdNo.category3);
				param.put("category4", productAndPrdNo.category4);
				// A null addInfo list adds no addInfo keys, and the fields after it are still
				// written.
				if (productAndPrdNo.addInfo != null && productAndPrdNo.addInfo.size() > 0)
					param.put("addInfo1", productAndPrdNo.addInfo.get(0));
				if (productAndPrdNo.addInfo != null && productAndPrdNo.addInfo.size() > 1)
					param.put("addInfo2", productAndPrdNo.addInfo.get(1));
				if (productAndPrdNo.addInfo != null && productAndPrdNo.addInfo.size() > 2)
					param.put("addInfo3", productAndPrdNo.addInfo.get(2));
				param.put("viaUrl", productAndPrdNo.viaUrl);
				param.put("subIndex", productAndPrdNo.subIndex);
				param.put("contentKey", productAndPrdNo.contentKey);
				param.put("appArea", productAndPrdNo.appArea);
			}
		} catch (Exception e) {
			// Any exception stops the filling at that point. The method then logs it and still
			// returns the object with whatever keys were put before the failure.
			PlabUtil.trace(e);
		}
		// Never returns null; the caller at least gets an empty JSONObject.
		return param;
	}

	/**
	 * Fills each map only while it is empty. Every public seller lookup calls this first, so the
	 * tables exist before any read.
	 */
	private static void initMinimallSeller() {
		// The guard is on size, so if the public map already holds any entry, none of the entries
		// below are added.
		if (majorSellers.size() == 0) {
			majorSellers.put("majorSeller01", "majorSeller01");
			majorSellers.put("majorSeller02", "majorSeller02");
			majorSellers.put("majorSeller03", "majorSeller03");
			majorSellers.put("majorSeller04", "majorSeller04");
			// "@"-prefixed keys are aliases that resolve to an existing seller name. Here
			// "@majorAlias01" resolves to "majorSeller04".
			majorSellers.put("@majorAlias01", "majorSeller04");
			majorSellers.put("majorSeller05", "majorSeller05");
			majorSellers.put("@majorAlias02", "majorSeller05");
			majorSellers.put("majorSeller06", "majorSeller06");
			majorSellers.put("majorSeller07", "majorSeller07");
			majorSellers.put("majorSeller08", "majorSeller08");

			majorSellers.put("@majorAlias03", "majorSeller09");
			majorSellers.put("majorSeller09", "majorSeller09");
			majorSellers.put("@majorAlias04", "majorSeller10");
			majorSellers.put("majorSeller10", "majorSeller10");
			majorSellers.put("@majorAlias05", "majorSeller10");
			// Unlike most entries, this key does not map to itself:
			// getMinimallMajorSellerBName("majorSeller11") returns "majorSeller12", as does the
			// "@majorSeller11" key below.
			majorSellers.put("majorSeller11", "majorSeller12");
			majorSellers.put("@majorSeller11", "majorSeller12");
			majorSellers.put("majorSeller12", "majorSeller12");

			majorSellers.put("majorSeller13", "majorSeller13");
			majorSellers.put("majorSeller14", "majorSeller14");
			majorSellers.put("majorSeller15", "majorSeller15");
			majorSellers.put("majorSeller16", "majorSeller16");
			majorSellers.put("majorSeller17", "majorSeller17");
			majorSellers.put("majorSeller18", "majorSeller18");
			majorSellers.put("majorSeller19", "majorSeller19");
			majorSellers.put("majorSeller20", "majorSeller20");
			majorSellers.put("majorSeller21", "majorSeller21");
			majorSellers.put("majorSeller22", "majorSeller22");
			majorSellers.put("majorSeller23", "majorSeller23");
			majorSellers.put("majorSeller24", "majorSeller24");
			majorSellers.put("majorSeller25", "majorSeller25");
			majorSellers.put("majorSeller26", "majorSeller26");
			majorSellers.put("majorSeller27", "majorSeller27");
			majorSellers.put("majorSeller28", "majorSeller28");
			majorSellers.put("majorSeller29", "majorSeller29");
			majorSellers.put("majorSeller30", "majorSeller30");
			majorSellers.put("majorSeller31", "majorSeller31");
			majorSellers.put("majorSeller32", "majorSeller32");
			majorSellers.put("majorSeller33", "majorSeller33");
			majorSellers.put("majorSeller34", "majorSeller34");
			majorSellers.put("majorSeller35", "majorSeller35");
			majorSellers.put("majorSeller36", "majorSeller36");
			majorSellers.put("majorSeller37", "majorSeller37");
			majorSellers.put("majorSeller38", "majorSeller38");
			majorSellers.put("majorSeller39", "majorSeller39");
			majorSellers.put("majorSeller40", "majorSeller40");
			majorSellers.put("majorSeller41", "majorSeller41");
			majorSellers.put("majorSeller42", "majorSeller42");
			majorSellers.put("majorSeller43", "majorSeller43");
			majorSellers.put("majorSeller44", "majorSeller44");
			majorSellers.put("majorSeller45", "majorSeller45");
			majorSellers.put("majorSeller46", "majorSeller46");
			majorSellers.put("majorSeller47", "majorSeller47");
			majorSellers.put("majorSeller48", "majorSeller48");
			majorSellers.put("majorSeller49", "majorSeller49");
			majorSellers.put("majorSeller50", "majorSeller50");
			majorSellers.put("majorSeller51", "majorSeller51");
			majorSellers.put("majorSeller52", "majorSeller52");
			majorSellers.put("majorSeller53", "majorSeller53");
			majorSellers.put("majorSeller54", "majorSeller54");
			majorSellers.put("majorSeller55", "majorSeller55");
			majorSellers.put("majorSeller56", "majorSeller56");
			majorSellers.put("majorSeller57", "majorSeller57");
			majorSellers.put("majorSeller58", "majorSeller58");
			majorSellers.put("majorSeller59", "majorSeller59");
			majorSellers.put("majorSeller60", "majorSeller60");
			majorSellers.put("majorSeller61", "majorSeller61");
			majorSellers.put("majorSeller62", "majorSeller62");
		}
		// Filled independently of majorSellers, so one map can be filled while the other is
		// skipped for being non-empty.
		if (minorSellers.size() == 0) {
			// Five keys here, the plain minorSeller01 to minorSeller03 names plus two "@" forms,
			// all resolve to "minorSeller02".
			minorSellers.put("minorSeller01", "minorSeller02");
			minorSellers.put("minorSeller02", "minorSeller02");
			minorSellers.put("minorSeller03", "minorSeller02");
			minorSellers.put("@minorSeller03", "minorSeller02");
			minorSellers.put("@minorSeller01", "minorSeller02");

			minorSellers.put("minorSeller04", "minorSeller04");
			minorSellers.put("@minorAlias01", "minorSeller04");
			minorSellers.put("minorSeller05", "minorSeller05");
			minorSellers.put("minorSeller05", "minorSeller05");
			// "minorSeller06" and its "@" form resolve to "minorSeller05", not to themselves.
			minorSellers.put("minorSeller06", "minorSeller05");
			minorSellers.put("@minorSeller05", "minorSeller05");
			minorSellers.put("@minorSeller06", "minorSeller05");
			minorSellers.put("minorSeller07", "minorSeller07");
			minorSellers.put("minorSeller08", "minorSeller08");

			minorSellers.put("@minorAlias02", "minorSeller09");
			minorSellers.put("@minorAlias03", "minorSeller09");
			minorSellers.put("minorSeller09", "minorSeller09");

			minorSellers.put("@minorAlias04", "minorSeller10");
			minorSellers.put("minorSeller10", "minorSeller10");
			minorSellers.put("@minorAlias05", "minorSeller10");
			minorSellers.put("minorSeller11", "minorSeller11");
			minorSellers.put("minorSeller12", "minorSeller12");
			minorSellers.put("minorSeller13", "minorSeller13");
			minorSellers.put("minorSeller14", "minorSeller14");

			// Three aliases resolve to "minorSeller15", along with its own key below.
			minorSellers.put("@minorAlias06", "minorSeller15");
			minorSellers.put("@minorAlias07", "minorSeller15");
			minorSellers.put("@minorAlias08", "minorSeller15");
			minorSellers.put("minorSeller15", "minorSeller15");
			minorSellers.put("minorSeller16", "minorSeller16");
			minorSellers.put("minorSeller17", "minorSeller17");
			minorSellers.put("minorSeller18", "minorSeller18");
			minorSellers.put("minorSeller19", "minorSeller19");
			minorSellers.put("minorSeller20", "minorSeller20");
			minorSellers.put("minorSeller21", "minorSeller21");
			minorSellers.put("minorSeller22", "minorSeller22");
			minorSellers.put("minorSeller23", "minorSeller23");

			minorSellers.put("@minorAlias09", "minorSeller24");
			minorSellers.put("minorSeller24", "minorSeller24");
			minorSellers.put("minorSeller25", "minorSeller25");

			minorSellers.put("minorSeller26", "minorSeller26");
			minorSellers.put("minorSeller27", "minorSeller27");
			minorSellers.put("minorSeller28", "minorSeller28");
			minorSellers.put("minorSeller29", "minorSeller29");
			minorSellers.put("minorSeller30", "minorSeller30");
			minorSellers.put("minorSeller31", "minorSeller31");
			minorSellers.put("minorSeller32", "minorSeller32");
			minorSellers.put("minorSeller33", "minorSeller33");
			minorSellers.put("minorSeller34", "minorSeller34");

			minorSellers.put("minorSeller35", "minorSeller35");
			minorSellers.put("minorSeller36", "minorSeller36");
			minorSellers.put("minorSeller37", "minorSeller37");
			minorSellers.put("@minorAlias10", "minorSeller37");

			minorSellers.put("minorSeller38", "minorSeller38");
			minorSellers.put("minorSeller39", "minorSeller39");
			minorSellers.put("minorSeller40", "minorSeller40");
			minorSellers.put("minorSeller41", "minorSeller41");
			minorSellers.put("minorSeller42", "minorSeller42");
			minorSellers.put("minorSeller43", "minorSeller43");
			minorSellers.put("minorSeller44", "minorSeller44");
			minorSellers.put("minorSeller45", "minorSeller45");
			minorSellers.put("minorSeller46", "minorSeller46");
			minorSellers.put("minorSeller47", "minorSeller47");
			minorSellers.put("minorSeller48", "minorSeller48");
			minorSellers.put("minorSeller49", "minorSeller49");
			minorSellers.put("minorSeller50", "minorSeller50");
			minorSellers.put("minorSeller51", "minorSeller51");
			minorSellers.put("minorSeller52", "minorSeller52");
			minorSellers.put("minorSeller53", "minorSeller53");
			minorSellers.put("minorSeller54", "minorSeller54");
			minorSellers.put("minorSeller55", "minorSeller55");
			minorSellers.put("minorSeller56", "minorSeller56");
			minorSellers.put("minorSeller57", "minorSeller57");
			minorSellers.put("minorSeller58", "minorSeller58");
			minorSellers.put("minorSeller59", "minorSeller59");
			minorSellers.put("minorSeller60", "minorSeller60");
			minorSellers.put("minorSeller61", "minorSeller61");
			minorSellers.put("minorSeller62", "minorSeller62");
			minorSellers.put("minorSeller63", "minorSeller63");
			minorSellers.put("minorSeller64", "minorSeller64");
		}
	}

	public static boolean isMinimallMajorSeller(String seller) {
		initMinimallSeller();
		String bName = majorSellers.get(seller);
		return bName != null ? true : false;
	}

	/**
	 * Same membership test as isMinimallMajorSeller, against minorSellers. A name in the major
	 * table alone gives false here.
	 */
	public static boolean isMinimallMinorSeller(String seller) {
		initMinimallSeller();
		String bName = minorSellers.get(seller);
		return bName != null ? true : false;
	}

	public static String getMinimallMajorSellerBName(String seller) {
		initMinimallSeller();
		return majorSellers.get(seller);
	}

	/**
	 * Resolves against minorSellers. For example, "minorSeller01" returns "minorSeller02", and an
	 * unknown key returns null.
	 */
	public static String getMinimallMinorSellerBName(String seller) {
		initMinimallSeller();
		return minorSellers.get(seller);
	}

}
