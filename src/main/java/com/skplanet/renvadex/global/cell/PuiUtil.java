/*
 * Turns server JSON that describes carriers (containers) holding blocks of cards into one flat
 * list of cell items, then binds those items onto row views. convertPuiToCell flattens the data
 * and stamps each item with PUI_S_MAR/PUI_S_PAD/PUI_E_PAD/PUI_E_MAR spacing, background, underline
 * flags and an APP_CARRIER_KEY. setPuiDesignForCell later reads those keys back onto a
 * PuiFrameLayout and calls replaceCarrier. replaceCarrier fetches replacement JSON, runs it
 * through convertPuiToCell again and splices the result into the adapter in place of the items
 * sharing that carrier key. The setPui* binders fill price, rank, icon and cart widgets from a
 * card's JSON. Cart clicks go through setCartLayout, which requires login before requestCartLayout
 * runs, and flags such as AJAX_URL_REQUESTED, APP_IMG_WIDTH and cartCount are written back into
 * the same JSON objects.
 */
package com.skplanet.renvadex.global.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.NetworkSoldOutAdultImageView;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.gird.GridListAdapter;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.intro.NowDlvFloating;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.pui.PuiFrameLayout;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

/**
 * 상품 UI(이하 PUI) 데이터 처리 클래스
 */
public class PuiUtil {
	
	// 별점 5단계 리소스 id
	private static int[] star5resId = new int[] {
			R.id.star_point_1,
			R.id.star_point_2,
			R.id.star_point_3,
			R.id.star_point_4,
			R.id.star_point_5,
	};

	private static Map<String, Long> lastCalledByConvertview = new HashMap<String, Long>();
	
	/**
	 * PUI 데이터를 셀 생성용 데이터로 변환 처리
	 */
	public static JSONArray convertPuiToCell(JSONArray data) {

		// Output accumulator. It is returned only on the PUI path; any other path returns the
		// input array unchanged.
		JSONArray r = new JSONArray();

		// PUI 데이터가 있는지 검사
		if (data != null && data.length() > 0) {

			try {
				// PUI 데이터 뿐만 아니라 본품(defaultCell) 데이터도 처리됨
				// 첫 번째 데이터의 type 만 체크해서 PUI 데이터인지 판단함
				int firstBlockType = CellType.fromString(	 data.optJSONObject(0).optString("type") );
				// Only element 0 decides the format. If its type is not a PUI cell, the whole
				// array is passed through untouched, even when later elements are PUI carriers.
				if (!CellType.isPuiCell(firstBlockType)) {
					Trace.i("PuiUtil", "[NO_PUI]groupName:" + data.optJSONObject(0).optString("groupName"));
				}
				else {
					Trace.i("PuiUtil", "[PUI]type:" + firstBlockType);

					// 탭 끼고 있을때 나중에 설정할 인덱스
					JSONObject reservedTabCarrierForTabIndexTo = null;

					// PUI 데이터를 순회하면서 해석 시작
					for (int i = 0; i < data.length(); i++) {
						
						// Each carrier has its own try, so a malformed carrier (for example a
						// TabCarrier with no tabs array) is logged and skipped while the rest are
						// still converted.
						try {
							// carrierObj : 한 컨텐츠 영역의 base size 설정해주는 최상위 데이터
							JSONObject carrierObj = data.optJSONObject(i);
							
							// carrierObj > carrierHeader : PUI 데이터의 상위 객체를 한꺼풀 벗겨내고, 해당 영역의 정보를 담고 있는 상위 객체  
							JSONObject carrierHeader = new JSONObject();
							// groupName starts as the carrier type. The key-copy step below
							// overwrites it if the carrier carries its own groupName, and
							// replaceable carriers override it with replaceableCarrier.
							carrierHeader.put("groupName", carrierObj.optString("type"));
							
							String carrierType = carrierObj.optString("type"); 

							// 옵션탭 컨테이너 예외처리
							// 선택된 탭 없을 때 예외처리
							if ("TabCarrier".equals(carrierType)) {
								int selectedIndex = -1;
								
								JSONArray tabs = carrierObj.optJSONArray("tabs");
								for (int j = 0; j < tabs.length(); j++) {
									JSONObject tab = tabs.optJSONObject(j);
									if ("Y".equals(tab.optString("selectedYN"))) {
										selectedIndex = i;
										break;
									}
								}
								
								// When no tab was marked selectedYN "Y", the first tab is forced
								// to selected. This lets the block-list step below pick content
								// for a tab whenever the tabs array is non-empty.
								if (selectedIndex == -1 && tabs.length() > 0) {
									tabs.optJSONObject(0).put("selectedYN", "Y");
								}
							}

							// 옵션탭 컨테이너 예외처리
							// otherBlockMap 만들어서 tab 보여지게 처리
							if ("TabCarrier".equals(carrierType)) {

								// A carrier that already has otherBlockMap just swaps blockList
								// for the selected tab's list, looked up by the tab's index as a
								// string key. Otherwise the map is built from each tab's
								// childBlocks, which are indices into the original blockList.
								// Example: blockList [a,b,c] with tabs {childBlocks:[0,1]} and
								// {childBlocks:[2], selectedYN:"Y"} gives otherBlockMap
								// {"0":[a,b], "1":[c]} and a new blockList of [c].
								if (carrierObj.has("otherBlockMap")) {
									
									JSONArray tabs = carrierObj.optJSONArray("tabs");
									for (int j = 0; j < tabs.length(); j++) {
										JSONObject tab = tabs.optJSONObject(j);
										if ("Y".equals(tab.optString("selectedYN"))) {

											JSONArray tabBlockList = carrierObj.optJSONObject("otherBlockMap").optJSONArray(Integer.toString(j));
											carrierObj.put("blockList", tabBlockList);
											break;
										}
									}
								} else {
									JSONObject otherBlockMap = new JSONObject();
									JSONArray newBlockList = new JSONArray();
									JSONArray oldBlockList = carrierObj.optJSONArray("blockList");
									
									// The map goes on the emitted header rather than the input
									// carrier, so tab switching elsewhere can read every tab's
									// blocks from the cell item.
									carrierHeader.put("otherBlockMap", otherBlockMap);
									JSONArray tabs = carrierObj.optJSONArray("tabs");
									
									for (int j = 0; j < tabs.length(); j++) {
										JSONObject tab = tabs.optJSONObject(j);
										
										JSONArray childBlocks = tab.optJSONArray("childBlocks");
										JSONArray tabBlockList = new JSONArray();
										
										for (int k = 0; k < childBlocks.length(); k++) {
											if (k == 0) {
												// An entry is created only when a tab has at least
												// one child block, so tabs with empty childBlocks
												// have no key in otherBlockMap.
												otherBlockMap.put(Integer.toString(j), tabBlockList);
											}
											tabBlockList.put(oldBlockList.optJSONObject(childBlocks.optInt(k)));
											
											if ("Y".equals(tab.optString("selectedYN"))) {
												newBlockList.put(oldBlockList.optJSONObject( childBlocks.optInt(k) ));
											}
										}
									}
									carrierObj.put("blockList", newBlockList);
								}
							}
							
							// 탭 끼고 있을때 tabIndexTo 설정해줌
							if (reservedTabCarrierForTabIndexTo != null) {
								// Closes the previous TabCarrier's range before this carrier emits
								// anything, so tabIndexTo is the index of the last item that
								// carrier produced. Example: header at 3 and its cards at 4..7
								// give tabIndexTo 7.
								reservedTabCarrierForTabIndexTo.put("tabIndexTo", r.length() - 1);
								reservedTabCarrierForTabIndexTo = null;
							}
							
							// 탭 끼고 있는 컨테이너 설정해줌
							if ("TabCarrier".equals(carrierType)) {

								// 탭으로 분기되는 인덱스 설정
								carrierHeader.put("tabIndexFrom", r.length());
								
								// The next carrier resolves tabIndexTo; for the last carrier
								// it is resolved after the loop.
								reservedTabCarrierForTabIndexTo = carrierHeader;
							}

							// The expiry gate follows. A carrier is converted only when it has no
							// "expired" key or the running app version is below that value;
							// otherwise it produces nothing.
							boolean shouldConvertReplaceableCarrier = false;
							
							// expired 판단 및 대체컨테이너 주소 판단
							if (!carrierObj.has("expired") || Mobile11stApplication.version < carrierObj.optInt("expired")) {

								// A carrier with no blocks is dropped unless it has a replaceUrl.
								// With a replaceUrl it becomes a placeholder whose content is
								// fetched later.
								if (carrierObj.optJSONArray("blockList") == null || carrierObj.optJSONArray("blockList").length() <= 0) {
									if ("".equals(carrierObj.optString("replaceUrl") )) continue;
									shouldConvertReplaceableCarrier = true;
								}
								else {
		
									// 대체컨테이너 대상인지 판단
									if (getValidBlockCount(carrierObj) == 0) {
										// Blocks exist but none would render: no PUI type with
										// cards and no emptyResult. The same replaceUrl rule then
										// decides between dropping the carrier and marking it
										// replaceable.
										if ("".equals(carrierObj.optString("replaceUrl") )) continue;
										shouldConvertReplaceableCarrier = true;
									}

								}
								
								// 컨테이너 내부의 다른값들 복사해넣음
								{
									// Copies the carrier's own attributes (title, underline flags
									// and so on) onto the header but not its blocks. replaceUrl is
									// left out because a replaceable header receives it as
									// AJAX_URL instead.
									Iterator<String> it = carrierObj.keys();
									while (it.hasNext()) {
										String k = it.next();
										if (!"blockList".equals(k) && !"replaceUrl".equals(k)) {
											carrierHeader.put(k, carrierObj.opt(k));
										}
									}
								}

								int carrierStartMargin = carrierObj.optInt("startMargin");
								int carrierEndMargin = carrierObj.optInt("endMargin");
								int carrierStartPadding = carrierObj.optInt("startPadding");
								int carrierEndPadding = carrierObj.optInt("endPadding");

								// default = ffffff
								String carrierBgColor = carrierObj.optString("carrierBgColor");
								// A missing or empty carrierBgColor falls back to white, and the
								// value is copied to every emitted block and card as PUI_BG.
								if (carrierBgColor == null || "".equals(carrierBgColor)) carrierBgColor = "#ffffff";

								SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
								// The current time is formatted as a 14-digit yyyyMMddHHmmss
								// number. It makes the key differ between loads, but two carriers
								// with the same type and carrSn converted in the same second get
								// the same key.
								long dateTime = Long.parseLong(sf.format(new Date(System.currentTimeMillis())));

								// replaceCarrier uses this key to find every item emitted for this
								// carrier, so each block and card below receives the same value.
								String appCarrierKey = carrierType + "_" + carrierObj.optString("carrSn") + "_" + dateTime;
								carrierHeader.put("APP_CARRIER_KEY", appCarrierKey); // 현재 carrier block 이 가진 동일한 인덱스

								// The header holds only the carrier's start margin. Its paddings
								// and end margin are zero because the first and last blocks or
								// cards carry those values.
								carrierHeader.put("PUI_S_MAR", carrierStartMargin);
								carrierHeader.put("PUI_S_PAD", 0);

								carrierHeader.put("PUI_E_PAD", 0);
								carrierHeader.put("PUI_E_MAR", 0);
								
								// A BlankCarrier emits no header row. Its start margin is
								// therefore pushed into the first block or first-row cards
								// instead.
								boolean isBlankCarrier = false;
								
								// 만약 대체 컨테이너라면 replaceCarrier 함수 호출하도록 설정
								if (shouldConvertReplaceableCarrier) {
									// The placeholder keeps the carrier's attributes but renders
									// as replaceableCarrier. Its AJAX_URL is what
									// setPuiDesignForCell passes to replaceCarrier when the row is
									// bound.
									carrierHeader.put("groupName", "replaceableCarrier");
									carrierHeader.put("AJAX_URL", carrierObj.optString("replaceUrl"));
									r.put(carrierHeader);
								}
								// 공백영역이면 따로 처리
								else if ("BlankCarrier".equals(carrierType)) {
									// BlankCarrier
									isBlankCarrier = true;
								}
								else {
									r.put(carrierHeader);
								}
								
								// 영역 컨텐츠 고유키
								String contentKeyOfThisCarrier = carrierHeader.optString("title");
								// PUI_C_KEY is the carrier title, or "none" when it is empty. It
								// is copied onto every item so they can be grouped by content.
								if ("".equals(contentKeyOfThisCarrier)) contentKeyOfThisCarrier = "none";
								
								// 포함된 block 순회
								JSONArray blockList = carrierObj.optJSONArray("blockList");
								for (int j = 0; j < blockList.length(); j++) {
									
									// block : 하위에 그리드, 이미지 등 컨텐츠를 포함하는 객체
									JSONObject block = blockList.optJSONObject(j);

									// Null entries in blockList are skipped. They still count
									// toward the blockList length used for the first/last
									// decisions below.
									if (block != null) {
										
										// block 에 포함된 card 목록
										JSONArray cardList = blockList.optJSONObject(j).optJSONArray("list");

										// block 을 기준으로 margin 설정
										int blockStartMargin = block.optInt("startMargin");
										int blockInnerMargin = block.optInt("innerMargin");
										int blockEndMargin = block.optInt("endMargin");
										
										// underLine 값 설정
										String blockInnerUnderLineYN = block.optString("innerUnderLine");
										String blockLastUnderLineYN = block.optString("lastUnderLine");

										// block type
										String blockType = block.optString("type");
										
										// more
										String blockMoreUrl = block.optString("more_link_url");
										
										int cellType = CellType.fromString(blockType);
										// The column count matters only for the per-card path at
										// the end, where it decides which cards form the first and
										// last rows.
										int colForRow = CellType.getPuiColumnCount(cellType);

										// PUI 타입이 아니라면 skip
										if (!CellType.isPuiCell(cellType)) {
											// First and last are decided by position in blockList,
											// not among kept blocks. A skipped non-PUI block at
											// index 0 therefore leaves no block with the
											// first-block treatment.
											continue;
										}

										// 첫번째/마지막 block 여부 판단
										boolean isFirstBlock = false;
										boolean isLastBlock = false;

										if (j == 0 || blockList.length() == 1) {
											isFirstBlock = true;
										}

										if (j + 1 == blockList.length() || blockList.length() == 1) {
											isLastBlock = true;
										}

										// AJAX_URL 삽입
										if (isFirstBlock) {
											// The first block's leading padding adds the carrier
											// padding to its own margin; for example startPadding
											// 10 and startMargin 4 give PUI_S_PAD 14. It also
											// receives the carrier's replaceUrl as AJAX_URL.
											block.put("PUI_S_PAD", carrierStartPadding + blockStartMargin);
											block.put("AJAX_URL", carrierObj.optString("replaceUrl"));
											
											// Only a blank carrier needs its start margin here,
											// because a normal carrier's header row already holds
											// it. Non-first blocks get no PUI_S_MAR, which reads
											// back as 0.
											if (isBlankCarrier) {
												// 공백 컨테이너면 컨테이너 시작 margin 값을 넣어줌
												block.put("PUI_S_MAR", carrierStartMargin);
											}
											else {
												block.put("PUI_S_MAR", 0);
											}
										} else {
											block.put("PUI_S_PAD", blockStartMargin);
										}

										// 마지막 block 여부 판단하여 각종 마진들 처리
										if (isLastBlock) {
											// The last block closes the carrier: its end padding
											// adds carrier endPadding to its endMargin, and it
											// takes the carrier end margin. It is underlined when
											// either the block's lastUnderLine or the carrier's
											// underLine is "Y".
											block.put("PUI_E_PAD", carrierEndPadding + blockEndMargin);
											block.put("PUI_E_MAR", carrierEndMargin);

											if ("Y".equals(blockLastUnderLineYN) || "Y".equals(carrierObj.optString("underLine"))) {
												block.put("underLine", "Y");
											} else {
												block.put("underLine", "N");
											}
										} else {
											// Middle blocks use only their own endMargin, and
											// their underline comes directly from lastUnderLine.
											block.put("PUI_E_PAD", blockEndMargin);
											block.put("PUI_E_MAR", 0);
											block.put("underLine", blockLastUnderLineYN);
										}

										block.put("innerLine", blockInnerUnderLineYN);
										block.put("headerYn", block.optString("headerYn"));
										block.put("APP_CARRIER_KEY", appCarrierKey);
										// Blanking replaceUrl means a later replaceCarrier call
										// with isAjax false finds nothing to fetch for this block.
										block.put("replaceUrl", "");
										block.put("PUI_BG", carrierBgColor);

										// 상품이 없는 blokc
										if (cardList == null || cardList.length() == 0) {
											// A block with no cards is emitted as a NoInformation
											// cell only when emptyResult has content; otherwise it
											// disappears. PL1 and PL2 are the 1-based positions of
											// the carrier and the block.
											if (block.has("emptyResult") && block.optJSONObject("emptyResult").length() > 0) {
												block.put("groupName", "NoInformation");
												block.put("PUI_C_KEY", contentKeyOfThisCarrier);
												block.put("PL1", i + 1);
												block.put("PL2", j + 1);
												r.put(block);
											}
											continue;
										}
										
										// PUI CUSTOM 처리
										if (CellType.isPuiCustomCell(cellType)) {
											// A custom block becomes a single cell that renders
											// its whole card list itself.
											block.put("groupName", block.optString("type"));
											block.put("PUI_C_KEY", contentKeyOfThisCarrier);
											block.put("PL1", i + 1);
											block.put("PL2", j + 1);
											r.put(block);
										}
										// PUI_HORIZONTAL : 가로 스크롤 처리
										else if (CellType.isPuiHorizontalCell(cellType)) {

											// A horizontal block is one scrolling row. Each card
											// is tagged with the block type so the inner list can
											// choose its card layout.
											block.put("groupName", "PUI_HORIZONTAL");

											for (int k = 0; k < cardList.length(); k++) {
												cardList.optJSONObject(k).put("groupName", block.optString("type"));
											}

											block.put("PUI_C_KEY", contentKeyOfThisCarrier);
											block.put("PL1", i + 1);
											block.put("PL2", j + 1);
											r.put(block);
										}
										// 그리드 컬럼 처리
										else if (CellType.isPuiGridCell(cellType)) {

											// groupName 설정
											for (int k = 0; k < cardList.length(); k++) {
												cardList.optJSONObject(k).put("groupName", block.optString("type"));
												cardList.optJSONObject(k).put("APP_CARRIER_KEY", appCarrierKey);
											}

											// block 을 하나의 그리드 셀로 처리
											if (cardList.length() > 0) {
												// The grid cell name comes from the column count of
												// the first card's groupName, which is the block
												// type set just above. A count outside 2, 3, 4, 5,
												// 6, 8 and 16 leaves groupName as it was.
												switch (CellType.getPuiColumnCount(cardList.optJSONObject(0).optString("groupName"))) {
												case 2:
													block.put("groupName", "PUI_GRID_2");
													break;
												case 3:
													block.put("groupName", "PUI_GRID_3");
													break;
												case 4:
													block.put("groupName", "PUI_GRID_4");
													break;
												case 5:
													block.put("groupName", "PUI_GRID_5");
													break;
												case 6:
													block.put("groupName", "PUI_GRID_6");
													break;
												case 8:
													block.put("groupName", "PUI_GRID_8");
													break;
												case 16:
													block.put("groupName", "PUI_GRID_16");
													break;
												}

												block.put("PUI_C_KEY", contentKeyOfThisCarrier);
												block.put("PL1", i + 1);
												block.put("PL2", j + 1);
												r.put(block);
											}
										}
										// 그 외 타입들
										else {
											
											// 마지막 줄의 row 갯수(빈칸이 있는 경우 처리)
											int lastRowCount = colForRow;
											// Finds how many cards sit on the last, possibly
											// partial row. Example: 7 cards in 3 columns give 7 %
											// 3 = 1; 6 cards give 0, so lastRowCount stays 3.
											if (cardList.length() % colForRow > 0) {
												lastRowCount = cardList.length() % colForRow;
											}
											
											// 마지막/처음이 아닐경우, 사이즈를 0으로 하기 위한 기본 대입
											int carrierSMargin = carrierStartMargin;
											int carrierSPadding = carrierStartPadding;
											int carrierEMargin = carrierEndMargin;
											int carrierEPadding = carrierEndPadding;

											// Only the first block had AJAX_URL set above, and
											// non-first blocks clear it below. The URL therefore
											// reaches only the first-row cards of the first block.
											String ajaxUrl = block.optString("AJAX_URL");
											
											// 처음 / 끝 block 아닌 경우 0 으로 설정해주기 위해 작업해 줌
											if (!isFirstBlock) {
												// Carrier-level spacing applies only at the
												// carrier's outer edges. Cards in inner blocks get
												// zeros so spacing is not repeated between blocks.
												carrierSMargin = 0;
												carrierSPadding = 0;
												ajaxUrl = "";
											}
											
											if (!isLastBlock) {
												carrierEMargin = 0;
												carrierEPadding = 0;
											}
											
											for (int k = 0; k < cardList.length(); k++) {
												
												JSONObject card = cardList.optJSONObject(k);

												card.put("groupName", blockType);
												card.put("APP_CARRIER_KEY", appCarrierKey);

												// 첫번째 줄의 데이터입니다
												boolean firstCard = k < colForRow;
												
												// 끝 줄의 데이터 입니다
												boolean lastCard = k >= cardList.length() - lastRowCount;

												// AJAX_URL 로 가져오게 될 url
												if (firstCard) {
													if (!"".equals(ajaxUrl)) {
														card.put("AJAX_URL", ajaxUrl);
													}
												}

												if (lastCard) { // 마지막 row 인 경우, 판단
													// 마지막 줄의 block 인 경우 lastUnderLine 을 따른다
													card.put("underLine", block.optString("underLine"));
												}
												
												// 내부 라인이 그어질 경우 처리
												if (!lastCard) {
													card.put("innerLine", block.optString("innerUnderLine"));
												}
												
												// carrier 단위 설정값들 card 에 put
												card.put("PUI_BG", carrierBgColor);

												// Inner edges get half the block's innerMargin on
												// each side, so two neighbouring rows add up to the
												// full gap. Example: innerMargin 10 gives 5 + 5; an
												// odd 9 gives 4 + 4 because of integer division.
												if (firstCard && lastCard) {
													// The blank-carrier and normal branches differ only
													// in PUI_S_MAR. A normal carrier's header row
													// already applied the start margin.
													if (isBlankCarrier) {
														// 공백이라면 최상위의 카테 영역값까지 넣어줌
														card.put("PUI_S_MAR", carrierSMargin);
														card.put("PUI_S_PAD", carrierSPadding + blockStartMargin);
														card.put("PUI_E_PAD", blockEndMargin + carrierEPadding);
														card.put("PUI_E_MAR", carrierEMargin);
													}
													else {
														card.put("PUI_S_MAR", 0);
														card.put("PUI_S_PAD", carrierSPadding + blockStartMargin);
														card.put("PUI_E_PAD", blockEndMargin + carrierEPadding);
														card.put("PUI_E_MAR", carrierEMargin);
													}
												} else if (firstCard) {
													if (isBlankCarrier) {
														// 공백이라면 최상위의 카테 영역값까지 넣어줌
														card.put("PUI_S_MAR", carrierSMargin);
														card.put("PUI_S_PAD", carrierSPadding + blockStartMargin);
														card.put("PUI_E_PAD", (blockInnerMargin / 2));
														card.put("PUI_E_MAR", 0);
													}
													else {
														card.put("PUI_S_MAR", 0);
														card.put("PUI_S_PAD", carrierSPadding + blockStartMargin);
														card.put("PUI_E_PAD", (blockInnerMargin / 2));
														card.put("PUI_E_MAR", 0);
													}
												} else if (lastCard) {
													card.put("PUI_S_MAR", 0);
													card.put("PUI_S_PAD", (blockInnerMargin / 2));
													card.put("PUI_E_PAD", blockEndMargin + carrierEPadding);
													card.put("PUI_E_MAR", carrierEMargin);
												} else {
													card.put("PUI_S_MAR", 0);
													card.put("PUI_S_PAD", (blockInnerMargin / 2));
													card.put("PUI_E_PAD", (blockInnerMargin / 2));
													card.put("PUI_E_MAR", 0);
												}

												card.put("PUI_C_KEY", contentKeyOfThisCarrier);

												// Every card becomes its own output item here,
												// unlike the custom, horizontal and grid paths,
												// which emit the whole block as one item.
												r.put(card);
											}
										}

									} // if (block != null)
								} // 2depth --- 포함된 block 순회
								
							}	
						} catch (Exception e) { Trace.e(e); }
						
					}

					// A TabCarrier that came last ends at the last cell.
					if (reservedTabCarrierForTabIndexTo != null) {
						// A TabCarrier that was the last carrier was never closed inside the loop,
						// so it ends at the last emitted item.
						reservedTabCarrierForTabIndexTo.put("tabIndexTo", r.length() - 1);
					}

					// The result replaces the input only after the whole loop finishes. An
					// exception before this point returns the original array.
					data = r;
				}
			} catch (Exception e) {
				Trace.e(e);
			}
		}

		return data;
	}
	
	/**
	 * 컨테이너 내부에 하나이상의 볼만한 블럭이 있는지 판단
	 * @param carrierObj
	 * @return 블럭 개수
	 */
	public static int getValidBlockCount(JSONObject carrierObj) {
		// Counts the blocks that would produce output: a block with no cards but a non-empty
		// emptyResult, or a PUI-type block with at least one card. A null carrier or a missing
		// blockList yields 0.
		int validBlockCount = 0;
		
		if (carrierObj != null) {
			try {
				JSONArray blockList = carrierObj.optJSONArray("blockList");
				for (int i = 0; i < blockList.length(); i++) {

					JSONObject block = blockList.optJSONObject(i);
					if (block == null) continue;
					
					int cellType = CellType.fromString(block.optString("type"));
					
					// 상품이 없고 emptyResult 가 있는 block 도 유효한 블럭으로 셈
					if (block.has("emptyResult") && block.optJSONObject("emptyResult").length() > 0 && (block.optJSONArray("list") == null || block.optJSONArray("list").length() == 0)) {
						validBlockCount++;
					}
					else if (CellType.isPuiCell(cellType)) {
						JSONArray cardList = blockList.optJSONObject(i).optJSONArray("list");
						if (cardList != null && cardList.length() > 0) validBlockCount++;
					}

				}

			} catch (Exception e) {
				Trace.e(e);
			}
		}
		
		return validBlockCount;
	}

	/**
	 * PUI 컨테이너용 design 적용
	 */
	public static void setPuiDesignForCell(Context context, View convertView, JSONObject opt) {

		try {
			// The view must be a PuiFrameLayout. Any other view throws here, the exception is
			// logged, and no design is applied.
			PuiFrameLayout fv = (PuiFrameLayout) convertView;
			
			// An explicitly empty card list without emptyResult keeps only the outer margins, so
			// the row takes no inner padding. When the list key is absent, the normal path applies
			// all four values.
			if (opt.optJSONArray("list") != null && opt.optJSONArray("list").length() == 0) {
				if (!opt.has("emptyResult") || opt.optJSONObject("emptyResult").length() <= 0) {
					fv.setPuiPadding(opt.optInt("PUI_S_MAR"), 0, 0, opt.optInt("PUI_E_MAR"));
				}
				else {
					fv.setPuiPadding(opt.optInt("PUI_S_MAR"), opt.optInt("PUI_S_PAD"), opt.optInt("PUI_E_PAD"), opt.optInt("PUI_E_MAR"));
				}
				
			}
			else {
				fv.setPuiPadding(opt.optInt("PUI_S_MAR"), opt.optInt("PUI_S_PAD"), opt.optInt("PUI_E_PAD"), opt.optInt("PUI_E_MAR"));
			}

			// pui 의 background 를 적용
			if (opt.has("PUI_BG")) {
				try {
					// An unparsable PUI_BG is logged and replaced by white, so a bad server color
					// still resets a recycled view's background.
					fv.setPuiBackgroundColor(Color.parseColor(opt.optString("PUI_BG")));
				} catch (Exception e1) {
					Trace.e(e1);
					
					try {
						fv.setPuiBackgroundColor(Color.parseColor("#ffffff"));
					} catch (Exception e2) {
						Trace.e(e2);
					}
				}
			}
			
			// Underline precedence: carrierTitleUnderLine "Y" or "N" wins over everything else.
			// After that, underLine "Y" draws the line, except on default cells with two or more
			// columns.
			if ("Y".equals(opt.optString("carrierTitleUnderLine"))) {
				fv.setPuiBottomLine(Color.parseColor("#e4e4e4"));
			}
			else if ("N".equals(opt.optString("carrierTitleUnderLine"))) {
				fv.hidePuiBottomLine();
			}
			else  if ("Y".equals(opt.optString("underLine"))) {
				// Title and NoInformation items may lack type, so groupName is used as the
				// fallback when resolving the cell type.
				int cellType = CellType.fromString(opt.optString("type", opt.optString("groupName")));
				
				// 2열 이상인 기본 셀은 밑줄 제외
				boolean isDraw = true;
				if (CellType.isDefaultCell(cellType)) {
					isDraw = CellType.getPuiColumnCount(cellType) < 2; 
				}
				
				if (isDraw) {
					fv.setPuiBottomLine(Color.parseColor("#d1d1d6"));
				}
			}
			else if ("Y".equals(opt.optString("underLine"))) { 
				if (!CellType.isDefaultCell(CellType.fromString(opt.optString("type", opt.optString("groupName"))))) {
					fv.setPuiBottomLine(Color.parseColor("#d1d1d6"));
				}
			}
			else {
				fv.hidePuiBottomLine();
			}
			
			// Tag 를 가진 뷰에서만 대체 컨테이너를 호출한다.
			if (convertView.getTag() != null) {
				// Only tagged views start a replacement, and the tag must be a CellHolder that
				// supplies the adapter. isAjax true means an item's AJAX_URL is fetched at most
				// once.
				replaceCarrier(context, ((CellHolder) convertView.getTag()).adapter, convertView, opt, true);
			}

		} catch (Exception e) {
			Trace.e(e);
		}

	}
	
	/**
	 * Maps "center" and "right" to their RelativeLayout rules, and anything else, including null,
	 * to left alignment. The TextView's parent must be a RelativeLayout for the cast to succeed.
	 */
	public static void textViewAlign(TextView tv, String align) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		
		if ("center".equals(align)) {
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		}
		else if ("right".equals(align)) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		}
		else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		}
	}

	/**
	 * PUI 좌측 이미지 설정
	 */
	// IMAGE TYPE
	public static void setPrdImg(Context context, View convertView, JSONObject opt) {
		// Either Volley image view type is accepted. The plain one loads imageUrl1 as is, while
		// the sold-out/adult variant also receives the card JSON.
		View view = convertView.findViewById(R.id.pui_prd_img);

		if (view instanceof NetworkImageView) {
			((NetworkImageView) view).setImageUrl(PreloadData.getInstance().createImgUrl(opt.optString("imageUrl1")), VolleyInstance.getInstance().getImageLoader());
			((NetworkImageView) view).setDefaultImageResId(R.drawable.default_image);
		} else if (view instanceof NetworkSoldOutAdultImageView) {
			((NetworkSoldOutAdultImageView) view).setImageUrl(PreloadData.getInstance().createImgUrl(opt.optString("imageUrl1")), 
					VolleyInstance.getInstance().getImageLoader(), opt);
			((NetworkSoldOutAdultImageView) view).setDefaultImageResId(R.drawable.default_image);
		}
		// title1 serves as the accessibility description even when the visible title comes from
		// prdNm.
		view.setContentDescription(opt.optString("title1"));
	}
	
	// 상품명, 가격, 할인율, 품절/구매수량 표시
	private static void setPriceAndOriginalPriceAndDiscountRate(Context context, View convertView, JSONObject opt, boolean showSelQty) {
		
		// 상품명
		((TextView) convertView.findViewById(R.id.title)).setText(getGLPuiProductName(opt));
		
		// 가격 뒤에 붙는 문구
		String tilt = opt.optString("optPrcText");
		
		// selprice
		TextView finalPriceView = (TextView) convertView.findViewById(R.id.pui_info_price);
		if (finalPriceView != null) {
			// An empty finalDscPrice clears the price, unit and suffix views together, so a
			// recycled row shows no leftover price. unitTxt defaults to "원" only when the key is
			// absent.
			if(!"".equals(opt.optString("finalDscPrice"))) {
				finalPriceView.setText(CellCreator.commaInEvery3Digit(opt.optString("finalDscPrice")));
				DisplayUtil.setPriceWon(opt.optString("unitTxt", "원"), convertView, R.id.pui_info_dc_won);
				DisplayUtil.setPriceTilt(tilt, convertView, R.id.pui_info_dc_tilt);
			}else{
				finalPriceView.setText("");
				DisplayUtil.setPriceWon("", convertView, R.id.pui_info_dc_won);
				DisplayUtil.setPriceTilt("", convertView, R.id.pui_info_dc_tilt);
				convertView.findViewById(R.id.pui_info_dc_tilt).setContentDescription("");
			}
		}
		
		// sellprice
		TextView originalPriceView = (TextView) convertView.findViewById(R.id.pui_info_origin_price);
		if (originalPriceView != null) {
			// The original price is hidden when it is empty, "0" or equal to the final price, so
			// strike-through style text appears only for a real discount.
			if (StringUtils.isEmpty(opt.optString("sellPrice")) || opt.optString("finalDscPrice").equals(opt.optString("sellPrice")) || "0".equals(opt.optString("sellPrice"))  ) {
				originalPriceView.setText("");
			}
			else {
				String unitTxt = opt.optString("unitTxt");
				// The displayed text includes the suffix text, but the accessibility description
				// omits it.
				originalPriceView.setText(unitTxt + CellCreator.commaInEvery3Digit(opt.optString("sellPrice")) + tilt);
				originalPriceView.setContentDescription(unitTxt + CellCreator.commaInEvery3Digit(opt.optString("sellPrice")));
			}
		}
		
		TextView currencyAmtView = (TextView) convertView.findViewById(R.id.pui_info_origin_price_guide);
		if (currencyAmtView != null) {
			// The foreign-currency amount needs both currencyMark and currencyAmt. INVISIBLE keeps
			// its space so the row height stays the same with or without it.
			if (StringUtils.isNotEmpty(opt.optString("currencyMark")) &&  StringUtils.isNotEmpty(opt.optString("currencyAmt"))) {
				currencyAmtView.setVisibility(View.VISIBLE);
				String currencyMark = opt.optString("currencyMark");
				currencyAmtView.setText("(" + currencyMark + opt.optString("currencyAmt") + tilt + ")" );
				currencyAmtView.setContentDescription(currencyMark + opt.optString("currencyAmt"));
			} else {
				currencyAmtView.setVisibility(View.INVISIBLE);
				currencyAmtView.setText("");
			}
		}
		// discountRate
		if (convertView.findViewById(R.id.pui_info_rate) != null) {

			// Discount display priority: a non-empty discountText always uses the text layout.
			// Otherwise a digits-only discountRate such as "15" uses the numeric layout, "" or "0"
			// hides both, and something like "10%" falls to the text layout.
			String discountText = opt.optString("discountText", "");
			if (StringUtils.isNotEmpty(discountText)) {
				// 신규 할인 문구
				((TextView) convertView.findViewById(R.id.pui_info_rate_text)).setText(discountText);
				convertView.findViewById(R.id.pui_info_rate_layout).setVisibility(View.GONE);
				convertView.findViewById(R.id.pui_info_rate_text_layout).setVisibility(View.VISIBLE);
			} else {
				String discountRate = opt.optString("discountRate");
				if ("".equals(discountRate) || "0".equals(discountRate)) {
					// 미사용
					convertView.findViewById(R.id.pui_info_rate_layout).setVisibility(View.GONE);
					convertView.findViewById(R.id.pui_info_rate_text_layout).setVisibility(View.GONE);
				} else {
					if (Pattern.matches("^[0-9]+$", discountRate)) {
						// 기존 할인율
						((TextView) convertView.findViewById(R.id.pui_info_rate)).setText(discountRate);
						convertView.findViewById(R.id.pui_info_rate_layout).setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.pui_info_rate_text_layout).setVisibility(View.GONE);
					} else {
						// 신규 할인 문구
						((TextView) convertView.findViewById(R.id.pui_info_rate_text)).setText(discountRate);
						convertView.findViewById(R.id.pui_info_rate_layout).setVisibility(View.GONE);
						convertView.findViewById(R.id.pui_info_rate_text_layout).setVisibility(View.VISIBLE);
					}
				}
			}
		}
		View priceLayout = convertView.findViewById(R.id.pui_info_price_layout);
		if(priceLayout != null) {
			// Reset to visible on every bind because the unavailable-text branch below may have
			// hidden it on a recycled view.
			priceLayout.setVisibility(View.VISIBLE);
		}
		
		// 구매불가 영역 표시
		TextView unavailableView = (TextView) convertView.findViewById(R.id.unavailable_area);
		if(unavailableView != null) {
			if(!"".equals(opt.optString("unavailableText"))) {
				unavailableView.setText(opt.optString("unavailableText"));
				unavailableView.setVisibility(View.VISIBLE);
				if(priceLayout != null) {
					priceLayout.setVisibility(View.GONE);
				}
			}else{
				unavailableView.setVisibility(View.GONE);
			}
		}
		
		// soldOut
		TextView soldoutView = (TextView) convertView.findViewById(R.id.pui_info_soldout);
		TextView selQtyView = (TextView) convertView.findViewById(R.id.pui_info_quantity);
		if (soldoutView != null) {
			String soldOutYn = opt.optString("soldOutYn", "N");
			if ("Y".equals(soldOutYn)) {
				soldoutView.setVisibility(View.VISIBLE);
			} else {
				soldoutView.setVisibility(View.GONE);
			}
		}

		// selQty
		if (selQtyView != null) {

			String countStr = opt.optString("selQty");

			// showSelQty false always hides the purchase count, whatever selQty holds.
			if (StringUtils.isEmpty(countStr) || "0".equals(countStr) || !showSelQty) {
				selQtyView.setText("");
				selQtyView.setVisibility(View.GONE);
			} else {
				selQtyView.setText(countStr + "개 구매");
				selQtyView.setVisibility(View.VISIBLE);
			}
		}
		
		// When a card is both sold out and has a purchase count, only the sold-out label stays
		// visible.
		if(soldoutView != null && selQtyView != null && soldoutView.getVisibility() == View.VISIBLE && selQtyView.getVisibility() == View.VISIBLE ) {
			selQtyView.setVisibility(View.GONE);
		}
	}
	
	/*
	 * 딜 아이콘 설정
	 * B01 - Y / N
	 * */
	public static void setPuiCapB01(Context context, View convertView, JSONObject opt) {

		// 딜 아이콘 표시
		ImageView niv = (ImageView) convertView.findViewById(R.id.pui_cap_type5_cmang_icon);
		if (niv != null) {
			// Only "Y" shows the deal icon. A missing key hides it, so recycled rows are reset.
			if ("Y".equals(opt.optString("dealPrdYn"))) {
				niv.setVisibility(View.VISIBLE);
			} else {
				niv.setVisibility(View.GONE);
			}
		}
		
		// 인기상품 순위
		if(convertView.findViewById(R.id.pui_cap_type5_rank) != null) {
			((TextView) convertView.findViewById(R.id.pui_cap_type5_rank)).setText(opt.optString("rank"));
		}

	}

	
	/*
	 * MenualDeal - TimeOut
	 * */
	public static void setPuiCapC01(Context context, View convertView, JSONObject opt) {
		TextView textView = (TextView) convertView.findViewById(R.id.dlp_d2d_time_out);
		if (textView != null) {

			// An empty capTitle hides the time-out label instead of showing blank text.
			if (!"".equals(opt.optString("capTitle"))) {
				textView.setText(opt.optString("capTitle"));
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * 상품명 (prdNm 이 없으면 title1 사용)
	 * @return
	 */
	public static String getGLPuiProductName(JSONObject opt) {
		// optString yields "" for a missing key, so title1 is used whenever prdNm is absent or
		// empty, and the result may itself be "".
		String productName = opt.optString("prdNm");
		
		if(TextUtils.isEmpty(productName)) 
			productName = opt.optString("title1");
		
		return productName;
	}
	
	/*
	 * PUI 구매 가격 영역
	 * A01
	 * */
	public static void setPuiInfoA01(Context context, View convertView, JSONObject opt) {

		// 상품명
		View infoA01View = convertView.findViewById(R.id.pui_info_A01);
		// The name block hides when both prdNm and title1 are empty. The price helper below still
		// runs and fills its own views.
		if("".equals(getGLPuiProductName(opt))) {
			infoA01View.setVisibility(View.GONE);
		} else {
			infoA01View.setVisibility(View.VISIBLE);
		}
		// 판매가격
		setPriceAndOriginalPriceAndDiscountRate(context, convertView, opt, true);

		// 텍스트 아이콘
		setTextIconInfo(context, convertView, opt, -1);

		// 혜택 텍스트
		setBenefitInfoText(context, convertView, opt, -1);

		NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.pui_info_mart_logo_icon);
		setLogoIcon(niv, opt);
		
		// 혜택/텍스트 아이콘/로고 중 하나라도 보이면 영역 표시
		View relLayout = convertView.findViewById(R.id.layout_pui_info_price_tilt_detail); 
		View textView1 = convertView.findViewById(R.id.pui_info_benefit_text);
		View textView2 = convertView.findViewById(R.id.pui_info_text_icon);
		View imgView = convertView.findViewById(R.id.pui_info_mart_logo_icon);
		// The detail row is shown when at least one of the benefit text, text icon or logo is not
		// GONE. The benefit view may be missing from the layout; the other two are assumed
		// present.
		if( (textView1 != null && textView1.getVisibility() != View.GONE) || (textView2.getVisibility() != View.GONE) || imgView.getVisibility() != View.GONE) {
			relLayout.setVisibility(View.VISIBLE);
		} else {
			relLayout.setVisibility(View.GONE);
		}
	}

	/*
	 * PUI 구매 가격 영역
	 * B01
	 * */
	public static void setPuiInfoB01(Context context, View convertView, JSONObject opt) {
		// 판매가격
		setPriceAndOriginalPriceAndDiscountRate(context, convertView, opt, false);

		// 텍스트 아이콘
		setTextIconInfo(context, convertView, opt, 1);

		// 혜택 텍스트
		setBenefitInfoText(context, convertView, opt, 1);
	}
	
	
	/*
	 * 마트 우측 순위 아이콘
	 * B02 - 인기순위, 랭킹업다운, 딜아이콘
	 * */
	public static void setPuiCapB02(Context context, View convertView, JSONObject opt) {

		ImageView nivDeal = (ImageView) convertView.findViewById(R.id.display_type7_dmang_icon);
		ImageView upDown = (ImageView) convertView.findViewById(R.id.display_type7_up_down);
		TextView rankText = (TextView) convertView.findViewById(R.id.display_type7_rank);
		TextView riseText = (TextView) convertView.findViewById(R.id.display_type7_rise_rank);

		// optInt returns 0 for a missing or non-numeric riseRank, which counts as no change.
		int riseRank = opt.optInt("riseRank");

		// 딜 아이콘 표시
		if (nivDeal != null) {
			if ("Y".equals(opt.optString("dealPrdYn"))) {
				nivDeal.setVisibility(View.VISIBLE);
			} else {
				nivDeal.setVisibility(View.GONE);
			}

		}
		// 새로운 인기순위값 표시
		if (rankText != null) {
			String rank = opt.optString("rank");
			rankText.setText(rank);
		}
		// 순위 상승숫자 표시
		if (riseText != null) {
			// Zero shows no number; a positive value shows up and a negative value shows down, and
			// the arrow image follows the same sign.
			riseText.setText(riseRank == 0 ? "" : String.valueOf(riseRank));
		}
		// 순위 상승/하락 화살표 표시
		if (upDown != null) {
			// 양수는 상승 / 0은 변동없음 / 음수는 하락
			if (riseRank>0) {
				upDown.setImageResource(R.drawable.rank_ic_up);
			} else if(riseRank<0) {
				upDown.setImageResource(R.drawable.rank_ic_down);
			} else {
				upDown.setImageResource(R.drawable.rank_ic_none);
			}
		}
	}
	
	/*
	 * 마트 우측 순위 아이콘
	 * B03 - 딜아이콘, 신규 표시
	 * */
	public static void setPuiCapB03(Context context, View convertView, JSONObject opt) {

		ImageView nivDeal = (ImageView) convertView.findViewById(R.id.display_type7_dmang_icon);
		TextView newText = (TextView) convertView.findViewById(R.id.display_type7_new_rank);

		// 딜 아이콘 표시
		if (nivDeal != null) {
			if ("Y".equals(opt.optString("dealPrdYn"))) {
				nivDeal.setVisibility(View.VISIBLE);
			} else {
				nivDeal.setVisibility(View.GONE);
			}
		}
		
		// 신규 표시
		if (newText != null) {
			// INVISIBLE rather than GONE keeps the rank column the same width whether or not the
			// new marker shows.
			if ("Y".equals(opt.optString("isNew"))) {
				 newText.setVisibility(View.VISIBLE);
			} else {
				 newText.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/*
	 * 베스트 텍스트 이미지
	 * D07
	 * */
	public static void setPuiInfoD07(Context context, View convertView, JSONObject opt) {
		// Purchase counts are shown for this layout, and the description line below hides itself
		// when contentDescription is empty.
		setPriceAndOriginalPriceAndDiscountRate(context, convertView, opt, true);

		TextView descriptionView = (TextView) convertView.findViewById(R.id.pui_info_description);

		if (!"".equals(opt.optString("contentDescription"))) {
			descriptionView.setText(opt.optString("contentDescription"));
			descriptionView.setVisibility(View.VISIBLE);
		} else {
			descriptionView.setVisibility(View.GONE);
		}

		View rootView = convertView.findViewById(R.id.pui_info_D07);
		TextView titleView = (TextView) rootView.findViewById(R.id.title);
		TextView priceView = (TextView) rootView.findViewById(R.id.pui_info_price);

		// 폰, dpi 320 이하
		if (!Mobile11stApplication.isTablet && Mobile11stApplication.dpi <= 320) {
			rootView.setPadding(Mobile11stApplication.dp2, rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom());
			// dpi 240 이하 size down
			if (Mobile11stApplication.dpi <= 240) {
				titleView.setTextSize(12);
				priceView.setTextSize(12);
			}
			else {
				titleView.setTextSize(14);
				priceView.setTextSize(15);
			}
		}
		// 폰, dpi 640 이상
		else if (!Mobile11stApplication.isTablet && Mobile11stApplication.dpi >= 640) {

			titleView.setTextSize(14);
			priceView.setTextSize(15);

		}
		// 그 외 (태블릿 포함)
		else {
			rootView.setPadding(Mobile11stApplication.dp6, rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom());
			titleView.setTextSize(13);
			priceView.setTextSize(15);
		}
	}
	
	/*
	 * 베스트 텍스트 이미지
	 * D09
	 * */
	public static void setPuiInfoD09(Context context, View view, JSONObject item) {
		
		TextView titleText = (TextView) view.findViewById(R.id.title);
		// The price helper below rewrites the same title view from getGLPuiProductName, so title1
		// remains only when prdNm is empty.
		titleText.setText(item.optString("title1"));
		
		setPriceAndOriginalPriceAndDiscountRate(context, view, item, false);
	}

	public static void setPuiInfoRelA04_1(Context context, View convertView, JSONObject opt) {
		View relLayout = convertView.findViewById(R.id.pui_rel_layout);
		
		// The brand row is shown only when brandNm is non-empty and the layout has a brand_text
		// view; otherwise the whole row is hidden.
		if (!"".equals(opt.optString("brandNm")) && convertView.findViewById(R.id.brand_text) != null) {
			((TextView) convertView.findViewById(R.id.brand_text)).setText( opt.optString("brandNm"));
			relLayout.setVisibility(View.VISIBLE);
		} else {
			relLayout.setVisibility(View.GONE);
		}
	}
	
	public static void setPuiInfoRelA04_2(Context context, View convertView, JSONObject opt) {
		View relLayout = convertView.findViewById(R.id.pui_rel_layout2);
		NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.logoIcon);
		// The logo row follows logoIcon. setLogoIcon handles the loading and width, and this
		// method only toggles the surrounding row.
		if (!"".equals(opt.optString("logoIcon")) && niv != null) {
			setLogoIcon(niv, opt);
			relLayout.setVisibility(View.VISIBLE);
		} else {
			relLayout.setVisibility(View.GONE);
		}
	}


	// PUI cart/addCart
	// 장바구니 버튼 표시부분
	public static void setPuiInfoRelF01(final Context context, final View convertView, JSONObject opt) {
	
		// 카트 담을 버튼.
		final View cartLayout = convertView.findViewById(R.id.pui_info_cart_layout);
		// 카트 담으면, show.
		final View countLayout = convertView.findViewById(R.id.pui_info_cartcount_layout);
		TextView countView = (TextView) countLayout.findViewById(R.id.pui_info_cartcount);
		countView.setText(opt.optString("cartCount"));
		// The count text has its click listener cleared so that only the minus and plus areas
		// react.
		countView.setOnClickListener(null);
		

		View minusBtn = countLayout.findViewById(R.id.pui_info_minus_layout);
		View plusBtn = countLayout.findViewById(R.id.pui_info_plus_layout);
	
		// These tag holders are not what the click handlers use. Each handler reads convertView's
		// tag at click time, so that tag must be a CellHolder whose data is the current card with
		// actionUrl1, actionUrl2 and actionUrl3.
		final CellHolder holder = new CellHolder(convertView, opt, 0, 0, 0, 0, 0);
		minusBtn.setTag(holder);
		plusBtn.setTag(holder);
	
		minusBtn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
	
					CellHolder holder = (CellHolder) convertView.getTag();
					// Minus sends actionUrl2 and plus sends actionUrl3, while the add button below
					// sends actionUrl1. All three go through the same login check.
					String actionUrl = holder.data.optString("actionUrl2");
	
					setCartLayout(context, convertView, actionUrl);
					
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
	
		plusBtn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
	
					CellHolder holder = (CellHolder) convertView.getTag();
					String actionUrl = holder.data.optString("actionUrl3");
	
					setCartLayout(context, convertView, actionUrl);
					
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
	
		TextView basketTextView = (TextView) cartLayout.findViewById(R.id.pui_info_cart);
		if (!"".equals(opt.optString("buttonText"))) {
			basketTextView.setText(opt.optString("buttonText"));
		} else {
			// The add button label falls back to "담기" when buttonText is empty.
			basketTextView.setText("담기");
		}
		cartLayout.setTag(holder);
	
		cartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
	
					CellHolder holder = (CellHolder) convertView.getTag();
					String actionUrl = holder.data.optString("actionUrl1");
	
					setCartLayout(context, convertView, actionUrl);
					
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
	
		// A positive cartCount swaps the add button for the count stepper. INVISIBLE keeps both in
		// place so the swap does not shift the row.
		if (opt.optInt("cartCount") > 0) {
			cartLayout.setVisibility(View.INVISIBLE);
			countLayout.setVisibility(View.VISIBLE);
		} else {
			cartLayout.setVisibility(View.VISIBLE);
			countLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	private static void setCartLayout(final Context context, final View convertView, final String actionUrl){
		// 로그인값 확인.
		if (Auth.getInstance().isLogin()) {
			requestCartLayout(context, convertView, actionUrl, true);
		} else {
			String url = PreloadData.getInstance().getUrl("login");

			Intent i = new Intent(Intro.instance, AppLoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("URL", url);
			Intro.instance.setLoginCallback(new Intro.LoginCallback() {
				public void onLogin(boolean b) {
					try {
						requestCartLayout(context, convertView, actionUrl, false);
						
					} catch (Exception e) {
						Trace.e(e);
					}
				};
			});
			Intro.instance.startActivityForResult(i, 79);
		}
	}
	
	private static void requestCartLayout(final Context context, final View convertView, final String url, final boolean alreadyLogin){
		try {
		// A null or empty action URL sends nothing, so a card without that actionUrl key has an
		// inert button.
		if (url != null && url.length() > 0) {
			StringRequestWithCookie request = new StringRequestWithCookie(Intro.instance, url, "utf-8",
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Success is judged by resultCode 200 inside the JSON body, not by the
							// HTTP status.
							if (200 == json.optInt("resultCode")) {

								// Only a request made while already logged in updates this cell.
								// After a fresh login the view may have been rebound, so only the
								// global cart count is refreshed.
								if (alreadyLogin) {
									JSONObject data = json.optJSONObject("data");
									final View cartLayout = convertView.findViewById(R.id.pui_info_cart_layout);
									final View countLayout = convertView.findViewById(R.id.pui_info_cartcount_layout);
									TextView countView = (TextView) countLayout.findViewById(R.id.pui_info_cartcount);

									CellHolder holder = (CellHolder) convertView.getTag();
									int cartCount = data.optInt("cartCount");
									// The new count is written into the tag's data, so later binds
									// and clicks that read this object see the updated cartCount.
									holder.data.put("cartCount", cartCount);
									countView.setText(String.valueOf(cartCount));
									if (cartCount > 0) {
										cartLayout.setVisibility(View.INVISIBLE);
										countLayout.setVisibility(View.VISIBLE);
									} else {
										cartLayout.setVisibility(View.VISIBLE);
										countLayout.setVisibility(View.INVISIBLE);
									}
									// The response's price, nowDlvPrice and cartUrl are forwarded
									// to the floating cart widget.
									NowDlvFloating.setData(context, data.optInt("price"), data.optString("nowDlvPrice"), data.optString("cartUrl"));
								}
									
								Intro.instance.updateGnbCartCount(false);
							}
						} catch (Exception e) {
							Trace.e("PuiUtil", e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged, and the cart views keep their previous
						// state.
						Trace.e("PuiUtil", error);
					}
			});
			
			VolleyInstance.getInstance().getRequestQueue().add(request);
		}
		} catch (Exception e) {
			Trace.e(e);
		}
	}
	
	/**
	 * 텍스트 아이콘
	 */
	public static void setTextIconInfo(Context context, final View convertView, JSONObject opt, int displayCount) {
		TextView textView = (TextView) convertView.findViewById(R.id.pui_info_text_icon);

		// A negative displayCount shows every entry; zero or more caps the number shown. A
		// displayCount of 0 produces an empty text and hides the view.
		JSONArray infoText = opt.optJSONArray("infoText"); // displayCount 가 0 이상이면 보여줄 최대 개수
		// The text icon size is 10dip at 240 dpi or less and 12dip otherwise.
		if (Mobile11stApplication.dpi <= 240) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}

		if (infoText != null && infoText.length() > 0) {
			int count = infoText.length();

			if (displayCount >= 0) count = Math.min(infoText.length(), displayCount);

			String joinedText = "";
			for (int i = 0; i < count; i++) {
				if (i > 0) {
					joinedText += "  ";
				}
				// Entries are trimmed and joined with two spaces. The span loop below depends on
				// that exact separator length when it adds 2 to the index.
				joinedText += infoText.optJSONObject(i).optString("text").trim();
			}

			Spannable textSpan = new SpannableString(joinedText);
		
			int index = 0;
			for (int i = 0; i < count; i++) {
				
				if (i > 0) index += 2;
				
				try {
					String text = infoText.optJSONObject(i).optString("text").trim();
					String color = infoText.optJSONObject(i).optString("color", "#000000");
					// Example: entries "A" and "BC" join to "A  BC". The first span covers 0..1,
					// the index moves to 1 + 2 = 3, and the second covers 3..5. An invalid color
					// stops coloring the remaining entries, but all the text is still shown.
					textSpan.setSpan(new ForegroundColorSpan(Color.parseColor(color)), index, index + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					index += text.length();
				} catch (Exception e) {
					Trace.e(e);
					break;
				}
			}

			textView.setText(textSpan);

			if (textSpan.length() > 0) {
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}

		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/** 혜택정보 print 함수 */
	public static void setBenefitInfoText(Context context, View convertView, JSONObject opt, int displayCount) {
		TextView textView = (TextView) convertView.findViewById(R.id.pui_info_benefit_text);

		if (textView != null) {

			JSONObject benefitInfo = opt.optJSONObject("benefitInfo");

			// ldpi
			if (Mobile11stApplication.dpi <= 240) {
				textView.setTextSize(10);
			} else {
				textView.setTextSize(12);
			}

			// Benefit lines come from the array under benefitInfo and follow the same
			// join-and-span rules as the text icons. Text size here is in sp rather than dip.
			if (benefitInfo != null && benefitInfo.optJSONArray("11stApp") != null	&& benefitInfo.optJSONArray("11stApp").length() > 0) {

				JSONArray benefitText = opt.optJSONObject("benefitInfo").optJSONArray("11stApp");

				int count = benefitText.length();
				if (displayCount >= 0) count = Math.min(benefitText.length(), displayCount);

				String joinedText = "";
				for (int i = 0; i < count; i++) {
					if (i > 0) {
						joinedText += "  ";
					}
					joinedText += benefitText.optJSONObject(i).optString("text").trim();
				}

				Spannable textSpan = new SpannableString(joinedText);

				int index = 0;
				for (int i = 0; i < count; i++) {
					
					if (i > 0) index += 2;
					
					try {
						String text = benefitText.optJSONObject(i).optString("text").trim();
						String color = benefitText.optJSONObject(i).optString("color", "#000000");
						textSpan.setSpan(new ForegroundColorSpan(Color.parseColor(color)), index, index + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						index += text.length();
					} catch (Exception e) {
						Trace.e(e);
						break;
					}
				}

				textView.setText(textSpan);

				if (textSpan.length() > 0) {
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}

			} else {
				textView.setVisibility(View.GONE);
			}

		}
	}

	/** 로고 아이콘 네트워크 로딩 */
	public static void setLogoIcon(NetworkImageView niv, JSONObject opt) {
		if (niv != null) {
			String iconUrl = opt.optString("logoIcon");
			if (!"".equals(iconUrl)) {

				niv.setDefaultImageResId(R.drawable.default_image);
				
				// 저장된 이미지 width 값이 존재하면, 사용한다.
				if (opt.optInt("APP_IMG_WIDTH") > 0) {
					niv.getLayoutParams().width = opt.optInt("APP_IMG_WIDTH");
				}
				
				// The completion callback finds the card data through this tag, so the tag must
				// stay a CellHolder until loading ends.
				niv.setTag(new CellHolder(niv, opt, 0, 0, 0, 0, 0));
				
				niv.setFlexibleWidthViewlImageUrl(iconUrl, VolleyInstance.getInstance().getImageLoader());
				niv.setOnCompleteListener(new NetworkImageView.OnCompleteListener() {
					@Override
					public void onComplete(NetworkImageView view, int width, int height) {
						try {
							CellHolder holder = (CellHolder) view.getTag();
							
							// The width is computed only once per card. Later loads of the same
							// card reuse the stored value.
							if (holder.data.optInt("APP_IMG_WIDTH") > 0) return;
							
							// 이미지 비율에 맞춰 뷰 높이 기준으로 너비 계산
							int newWidth = view.getHeight() * width / height;
							holder.data.put("APP_IMG_WIDTH", newWidth);
							view.getLayoutParams().width = newWidth;
						} catch (Exception e) {
							Trace.e("PuiUtil", e);
						}
					}
				});
				
				niv.setVisibility(View.VISIBLE);
			} else {
				niv.setVisibility(View.GONE);
			}
		}
		
	}
	
	public static int dpToPx(int dp) {
	    // Uses Intro.instance's display metrics and truncates the result. Example: 10 dp at
	    // density 3.0 gives 30 px.
	    DisplayMetrics displayMetrics = Intro.instance.getResources().getDisplayMetrics();
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}
	

	/**
	 * 대체 컨테이너 이벤트 처리
	 * @param convertView
	 * @param opt
	 * @param isAjax : true 일 경우 AJAX_URL, false 일 경우 replaceUrl 을 호출한다
	 */
	public static void replaceCarrier(final Context context, final GridListAdapter adapter, final View convertView, final JSONObject opt, final boolean isAjax) {
		try {
			// The holder is read before the request is sent. Its APP_CARRIER_KEY identifies the
			// carrier whose items are replaced when the response arrives.
			if (opt == null) return;
			
			final CellHolder requestedHolder = (CellHolder) convertView.getTag();
	
			// AJAX_URL 에서 이동할 주소를 판단하여 url 변수에 넣어줌
			// AJAX_URL 에서 온 이벤트가 아닌경우 replaceUrl 이 있을경우에만 ajax 를 호출해준다
			String url = "";
			String encoding = "UTF-8";
			if (isAjax) {
				// The flag is set before sending, so each item's AJAX_URL is fetched at most once.
				// A failed request is not retried, because the error listener does nothing.
				if (!"Y".equals(opt.optString("AJAX_URL_REQUESTED")) && !"".equals(opt.optString("AJAX_URL"))) {
					try {
						opt.put("AJAX_URL_REQUESTED", "Y");
						url = opt.optString("AJAX_URL");
					} catch (Exception e) { Trace.e(e); }
				}
			}
			else {
				// With isAjax false, replaceUrl is fetched on every call. convertPuiToCell blanks
				// it on blocks, so this path applies to items that still carry one.
				if (!"".equals(opt.optString("replaceUrl"))) {
					url = opt.optString("replaceUrl");
				}
			}
			
	
			if (!"".equals(url)) {
	
				if (Trace.isDebug && url.contains(Defines.TEST_SERVER_IP)) {
					encoding = "utf-8";
				}
				
				StringRequestWithCookie request = new StringRequestWithCookie(context, url, encoding, new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
			        	try {
							JSONObject json = new JSONObject(response);
			    	        
			        		// The response's data array goes through the same conversion, so
			        		// replacement items get their own spacing and carrier keys.
			        		JSONArray replaceData = PuiUtil.convertPuiToCell( json.optJSONArray("data") );
			        		
							// 기존 데이터와 합쳐주기 위해서 처리함
			        		JSONArray origData = adapter.getData();
							JSONArray newData = new JSONArray();
							
							String carrierKey = requestedHolder.data.optString("APP_CARRIER_KEY");
							
							// 이전 컨테이너 밀어넣기
							int i;
							// Items before the first one with the matching carrier key are copied
							// unchanged. If no item matches, i ends at the list length and the
							// replacement is appended at the end.
							for (i = 0; i < origData.length(); i++) {
								JSONObject item = origData.optJSONObject(i);
								if (item.optString("APP_CARRIER_KEY").equals(carrierKey)) break;
								
								newData.put(item);
							}
							
							// 대체 데이터 밀어넣기
							for (int j = 0; j < replaceData.length(); j++) {
								JSONObject item = replaceData.optJSONObject(j);
								// Replacement items are marked as already requested so their own
								// AJAX_URL does not start another replacement when they are bound.
								item.put("AJAX_URL_REQUESTED", "Y");
								newData.put(item);
							}
			
							// 다음 컨테이너 밀어넣기
							for (int k = i; k < origData.length(); k++) {
								JSONObject item = origData.optJSONObject(k);
								// Remaining items are copied except those with the old carrier
								// key. Example: [A, B(k), C(k), D] with replacement [X, Y] becomes
								// [A, X, Y, D].
								if (!item.optString("APP_CARRIER_KEY").equals(carrierKey)) {
									newData.put(item);
								}
							}
							
							// 어댑터에 할당해주고 새로 뿌리기
							adapter.setData(newData);
							// Grid row ranges are recomputed over the new list before the adapter
							// redraws.
							CellUtil.setGridFromTo(adapter);
							adapter.notifyDataSetChanged();
						}
			        	catch (Exception e) {
			        		Trace.e(e);
			        	}
			        }
			    }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			        }
			    });
				
			    VolleyInstance.getInstance().getRequestQueue().add(request);
			}
			
		} catch (Exception e) {
			Trace.e(e);
		}
	}
}
