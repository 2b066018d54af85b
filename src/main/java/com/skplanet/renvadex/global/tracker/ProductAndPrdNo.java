/*
 * Carries one product of a list cell for analytics: the ecommerce Product, its number, name and
 * price, where the product sits in the list, and the Log 2.0 fields that came with it. The full
 * constructor fills all of these from a cell's sub-list entry. Log20Tracker reads the log20 and ad
 * fields to build click and impression records.
 */
package com.skplanet.renvadex.global.tracker;

import com.google.android.gms.analytics.ecommerce.Product;

import org.json.JSONObject;

import java.util.List;

/**
 * A product shown or clicked in a cell: the analytics product, its number, where it sits, and the
 * log fields the server sent with it.
 */
public class ProductAndPrdNo {
	public Product product;
	public String prdNo;
	public String prdName;
	public int price;
	/** The cell's data, marked "GAIMPRESSED" once its impression is sent. */
	public JSONObject nodeForMark;
	public List<String> addInfo;
	public String category1;
	public String category2;
	public String category3;
	public String category4;
	/**
	 * Both positions are -1 until a value is given.
	 */
	public int rakePosition = -1;
	public String dispSpceId;
	public String rakeTrTypeCd;
	public boolean shouldFindAlsoWhenImpression = false;
	public int position = -1;
	public String viaUrl;
	public String subIndex;
	public String contentKey;
	public String appArea;
	public String sellerNo;
	public String position_l1;
	public String position_l2;
	public String position_l3;

	public String log20ActionAreaAndLabel;
	public String log20ContentNo;
	public String log20ContentType;
	public String log20ContentName;
	public String log20ParentNo;
	public String log20ParentType;
	public String log20ParentName;
	public String disp_spce_no;
	public String ad_yn;
	public String ad_typ_gubn;
	public String ad_area_gubn;
	public String trc_no;
	public String ad_rank;
	public String sub_area;
	public String link_url;
	public String colloseo_click_info;
	public String colloseo_channel_id;
	public String display_order;
	public String search_brand_code;
	public String seller_no_enc;
	public String search_view_type;
	public String ad_type;

	public ProductAndPrdNo() {
	}

	/**
	 * A product of a cell's sub-list: the same fields as getProductIfThisCellIsProduct fills for a
	 * cell. category may be null; subIndex below 0 is left out.
	 */
	public ProductAndPrdNo(JSONObject nodeForMark, String prdNo, String name, int price, int position,
			List<String> addInfo, String[] category, String viaUrl, int subIndex, String contentKey,
			String dispSpceId, String appArea, Log20JsonBodyFromServer log20Body) {
		// The analytics product gets the same id, name, price and position as the fields below.
		this.product = new Product().setId(prdNo).setName(name).setPrice(price).setPosition(position);
		this.prdNo = prdNo;
		this.prdName = name;
		this.price = price;
		this.nodeForMark = nodeForMark;
		this.addInfo = addInfo;
		if (category != null) {
			// A category array that is not null needs at least four entries, or this throws.
			category1 = category[0];
			category2 = category[1];
			category3 = category[2];
			category4 = category[3];
		}
		this.position = position;
		this.viaUrl = viaUrl;
		// Stored as text; a negative subIndex leaves the field null.
		if (subIndex >= 0) {
			this.subIndex = String.valueOf(subIndex);
		}
		this.contentKey = contentKey;
		this.dispSpceId = dispSpceId;
		this.appArea = appArea;
		// With no body from the server, every log field stays null.
		if (log20Body != null) {
			if (log20Body.log20ActionArea != null && log20Body.log20ActionLabel != null) {
				// Set only when both parts are present, joined by a dot, so area "area" and label
				// "label" give "area.label"; otherwise it stays null and the tracker falls back to
				// "area.nl".
				log20ActionAreaAndLabel = log20Body.log20ActionArea + "." + log20Body.log20ActionLabel;
			}
			log20ContentNo = log20Body.log20ContentNo;
			log20ContentType = log20Body.log20ContentType;
			log20ContentName = log20Body.log20ContentName;
			log20ParentNo = log20Body.log20ParentNo;
			log20ParentType = log20Body.log20ParentType;
			log20ParentName = log20Body.log20ParentName;
			disp_spce_no = log20Body.disp_spce_no;
			ad_yn = log20Body.ad_yn;
			ad_typ_gubn = log20Body.ad_typ_gubn;
			ad_area_gubn = log20Body.ad_area_gubn;
			trc_no = log20Body.trc_no;
			ad_rank = log20Body.ad_rank;
			sub_area = log20Body.sub_area;
			link_url = log20Body.link_url;
			colloseo_click_info = log20Body.colloseo_click_info;
			colloseo_channel_id = log20Body.colloseo_channel_id;
			display_order = log20Body.display_order;
			search_brand_code = log20Body.search_brand_code;
			seller_no_enc = log20Body.seller_no_enc;
			search_view_type = log20Body.search_view_type;
			ad_type = log20Body.ad_type;
		}
	}
}
