/*
 * Loads a category page as JSON from a URL and shows it as a grid list, with footer cells, a
 * bottom line banner and paging as the user scrolls. onCreate fixes the start URL and adapter. The
 * first onCreateView calls requestUpdate; later calls rebuild the view from data the adapter still
 * holds. requestUpdate rewrites the URL for an A/B experiment, adds page and tablet parameters,
 * records tracking, then hands the JSON to construct. construct fills the adapter, footer, banner,
 * selection and jump indexes, and installs the scroll listener. That listener calls requestMore
 * near the end of the list, with requestingMore allowing one paging request at a time.
 */
package com.skplanet.renvadex.global.subfragment.category;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renvadex.R;
import com.cysanix.abtest.ABTest;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellType;
import com.skplanet.renvadex.global.cell.CellUtil;
import com.skplanet.renvadex.global.gird.GridListAdapter;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.NativeFragment;
import com.skplanet.renvadex.global.subfragment.SubFragmentStatus;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20PageIdFromGA;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;
import com.skplanet.renvadex.global.util.UserHabitUtil;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.StringRequestWithCookieWrite;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CategoryFragment extends NativeFragment {
	private static final String TAG = "CategoryFragment";

	FrameLayout bottomBanner;
	private LinearLayout topFloating;
	/**
	 * List row index of each cell of type 247, in data order; the click handler reads it by
	 * clickDepth to jump to a section.
	 */
	private List<Integer> topFloatingIndexArr = new ArrayList<Integer>();

	private int eCouponTabCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The argument is read only when no start URL is set yet, so a value kept from an earlier
		// creation is not overwritten; curUrl then defaults to it.
		if (startUrl == null) {
			startUrl = getArguments().getString("ARG_STRING");
		}
		if (status.curUrl == null)
			status.curUrl = startUrl;

		// The adapter is created once and kept, which is what lets a recreated view reuse its data
		// without a new request.
		if (adapter == null) {
			adapter = new GridListAdapter(getActivity().getApplicationContext(),
					onCellClickListener);
			adapter.setGridMarginAndDesign(Mobile11stApplication.dp8, 0,
					Mobile11stApplication.dp8, 0, Mobile11stApplication.dp8, 0);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_category, null);

		topFloating = (LinearLayout) root.findViewById(R.id.topFloating);

		setRoot((ViewGroup) root);

		listView = (ListView) root.findViewById(R.id.listView);


		// The list content starts 52dp down, and with clipping off, rows still draw through that
		// padded strip while scrolling.
		listView.setPadding(0, Mobile11stApplication.dp52, 0, 0);
		listView.setClipToPadding(false);

		bottomBanner = (FrameLayout) root.findViewById(R.id.bottomBanner);

		//GNB 타이틀 초기화
		try {
			if (HBComponentManager.getInstance().getGnbTop() != null)
				HBComponentManager.getInstance().setGnbTopMagazineTitle("");
		} catch (Exception e) {
			Trace.e(TAG, e);
		}

		// The first creation fetches the page; later creations reattach the title, footer,
		// listener, adapter and tracking from the state already held.
		if (first) {
			first = false;
			showIndicator();
			requestUpdate(startUrl, 1);
		} else {
			try {
				if (title != null && (!TextUtils.isEmpty(title))) {
					if (HBComponentManager.getInstance().getGnbTop() != null)
						HBComponentManager.getInstance().setGnbTopMagazineTitle(title);
				}
			} catch (Exception e) {
				Trace.e(TAG, e);
			}

			reviveFooter(listView);

			setScrollListener();

			listView.setAdapter(adapter);

			setTrcCd();

			try {
				constructTopFloating(adapter.getData());
			} catch (Exception e) {
				Trace.e(TAG, e);
			}

		}

		return root;
	}

	CellCreator.OnCellClickListener onCellClickListener = new CellCreator.OnCellClickListener() {

		@Override
		public void onClick(CellCreator.CellHolder holder, int clickDepth, int clickIndex) {
			try {
				String strType = holder.data.optString("groupName");
				// Each branch depends on the cell type of the clicked row's groupName; types not
				// listed do nothing.
				int type = CellType.fromString(strType);
				switch (type) {
				case 16:
					setScrollPosition(holder.convertView);
					break;

				case 138:
				case 149:
					// Jumps the list straight to the clicked holder's own row.
					listView.setSelection(holder.position);
					break;

				case 140:
					// clickIndex 1 shows the loading indicator and 2 hides it; other values change
					// nothing.
					if (clickIndex == 1) {
						showIndicator();
					} else if (clickIndex == 2) {
						hideIndicator();
					}
					break;

				case 246:

					try {
						if (clickIndex == 1) {
							topFloating.setVisibility(View.VISIBLE);
							topFloating.getChildAt(0);
						} else {
							topFloating.getChildAt(0);
						}

						// the first entry scrolls flush to the top, the others leave a 30dp offset
						if (clickDepth == 0) {
							listView.setSelectionFromTop(topFloatingIndexArr.get(clickDepth) - 1, 0);
						} else {
							listView.setSelectionFromTop(
									topFloatingIndexArr.get(clickDepth) - 1, Mobile11stApplication.getDpToPx(getActivity().getApplicationContext(), 30));
						}

					} catch (Exception e) {
						Trace.e(TAG, e);
					}
					break;
				}

			} catch (Exception e) {
				Trace.e(TAG, e);
			}

		}
	};

	/**
	 * Reads appListPos from the URL query, e.g. "...&appListPos=5" gives 5; a missing, empty or
	 * non-numeric value leaves 0.
	 */
	public int getListSelectedPos(String surl) {
		int listPos = 0;
		try {
			String pos = Uri.parse(surl).getQueryParameter("appListPos");
			if (pos != null && pos.length() > 0) {
				listPos = Integer.parseInt(pos);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
		return listPos;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			updateStamp();
		} catch (Exception e) {
			Trace.e(e);
		}
	}

	@Override
	public void updateStamp() {
		try {
			// The current category number comes from the ctgrNo parameter of curUrl and is cleared
			// when the parameter is absent. The A/B label is pushed only when one is set.
			Uri uri = Uri.parse(getStatus().curUrl);
			if (uri.getQueryParameter("ctgrNo") != null) {
				GALastStampManager.getInstance().getCurrentStamp().setCategoryNo(uri.getQueryParameter("ctgrNo"));
			} else {
				GALastStampManager.getInstance().getCurrentStamp().setCategoryNo(null);
			}

			if(status.abTest != null)
			{
				GALastStampManager.getInstance().getCurrentStamp().setAbTest(status.abTest);
				GATracker.setABTestForCurrentScreen(status.abTest);
			}


		} catch (Exception e) {
			Trace.e(e);
		}
	}

	@Override
	public void requestUpdate(final String surl, int page) {
		// abTest is cleared first so the stamp sent next carries no label from the previous page.
		status.curUrl = surl;
		status.abTest = null;

		updateStamp();

		String url = surl;


		ABTest.LegoExpInfo legoExpInfo = ABTest.getLegoExp(surl);

		// An experiment match replaces the request URL and sets the label to name_variation.
		// selectedPos below still reads the original surl.
		if (legoExpInfo != null) {
		    String gaTestName = legoExpInfo.expName + "_" + legoExpInfo.variation;
		    status.abTest = gaTestName;
		    url = legoExpInfo.newUrl;
		} else {
			status.abTest = null;
		}


		// Page 1 adds nothing, while page 3 appends "&page=3"; the tablet flag is added once, only
		// if tabYN is not already in the URL.
		if (page > 1) {
			url += "&page=" + page;
		}

        if (Mobile11stApplication.isTablet) {
            if (!url.contains("&tabYN=")) {
                url += "&tabYN=Y";
            }
        }

		String encoding = "UTF-8";

		final int selectedPos = getListSelectedPos(surl);

		Trace.d(TAG, "Invoke Category API=" + surl);
		final String furl = url;
		UserHabitUtil.getInstance().sendCurrentScreen();

		StringRequestWithCookie request = new StringRequestWithCookie(getActivity(), url, encoding,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						try {

							JSONObject resJsonOrigin = new JSONObject(response);
							Uri uri = Uri.parse(status.curUrl);
							// The abTestUserHabit value picks 1, 2 or 3 by the first of "_A",
							// "_B", "_C" it contains; any other value calls nothing.
							if (status.curUrl.contains("abTestUserHabit=")) {
					        	String abTestUserHabit = uri.getQueryParameter("abTestUserHabit");
				        		if(abTestUserHabit.contains("_A")){
					        		DeviceIdUtilRenvadex.shouldBe(1);
					        	}else if(abTestUserHabit.contains("_B")){
					        		DeviceIdUtilRenvadex.shouldBe(2);
					        	}else if(abTestUserHabit.contains("_C")){
					        		DeviceIdUtilRenvadex.shouldBe(3);
					        	}

				            }
							updateStamp();
				            // When the mapped page id is "unknown", the response's logData.page_id
				            // is used if present, still falling back to "unknown".
				            String pageId = Log20PageIdFromGA.get(status.curUrl);
				            if ("unknown".equals(pageId)) {
				                if (resJsonOrigin.has("logData"))
				                    pageId = resJsonOrigin.optJSONObject("logData").optString(
				                            "page_id", "unknown");
				            }
				            status.log20PageId = pageId;
							status.data = resJsonOrigin;
				            // Page id and response data are stored on status before the screen
				            // view is sent, because the call reads both from there.
				            GATracker.sendScreenView(status.curUrl, null, null, null, null, null, null, null, null, null,
				                    null, true, status.log20PageId, status.data);
							updateStamp();

							construct(resJsonOrigin, selectedPos);

							hideIndicator();

						} catch (Exception e) {
							Trace.e(TAG, e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the indicator is hidden and the no-network view is
						// shown; status keeps the new URL.
						hideIndicator();

						setNoNetworkViewVisible(true);
					}
				});

		VolleyInstance.getInstance().getRequestQueue().add(request);
	}

	public void construct(JSONObject resJson, final int selectedPos) {
		Trace.d(TAG, "<- Category json=" + resJson.toString());

		try {
			// The title is kept in a field so a recreated view can restore it; a response without
			// pageTitle clears it.
			if (resJson.has("pageTitle")) {
				if (HBComponentManager.getInstance().getGnbTop() != null)
					HBComponentManager.getInstance().setGnbTopMagazineTitle(resJson.optString("pageTitle"));

				title = resJson.optString("pageTitle");
			} else {
				title = null;
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}

		// Old footer views are dropped before the new footer is built from footerData. The same
		// array also feeds the bottom line banner.
		removeAllFooterView(listView);

		setFinishSearchMode(listView);

		nativeFooter = constructFooter(listView,
				resJson.optJSONArray("footerData"),
				onCellClickListener);
		listView.setAdapter(adapter);
		constructLineBanner(resJson.optJSONArray("footerData"));

		status.isMore = ("Y".equals(resJson.optString("isMore")));

		if (resJson.has("moreLinkUrl")) {
			status.moreUrl = resJson.optString("moreLinkUrl");
		} else {
			status.moreUrl = resJson.optString("moreUrl");
		}

		status.page = resJson.optInt("page");

		JSONArray data = resJson.optJSONArray("data");

		data = CellUtil.filterData(data);

		// With no more URL this is the last page, so a closing divider is added. Otherwise the
		// paging flag is reset so scrolling can load the next page.
		if (status.moreUrl == null || "".equals(status.moreUrl)) {
			constructBottomDivider(data);
		} else {
			requestingMore = false;
		}

		adapter.setData(data);
		CellUtil.setGridFromTo(adapter);

		adapter.notifyDataSetChanged();
		int focusedIndex = selectedPos;

		// A non-negative appAnchorPos in the response overrides appListPos. An index not below the
		// data length falls back to row 0; with 10 rows, 12 selects row 0.
		if (resJson.optInt("appAnchorPos", -1) >= 0) {
			focusedIndex = resJson.optInt("appAnchorPos");
		}

		if (focusedIndex < data.length()) {
			listView.setSelection(focusedIndex);
		} else
			listView.setSelection(0);

		CellCreator.updateListCellFooter(getActivity(), null, nativeFooter, 0);

		setScrollListener();

		setNoNetworkViewVisible(false);

		// The tracking arrays are stored only when present, so a response without them keeps the
		// previous arrays.
		if (resJson.has("productDispTrcCd")) {
			trcData = resJson.optJSONArray("productDispTrcCd");
		}

		if (resJson.has("adDispTrcUrl")) {
			adTrcData = resJson.optJSONArray("adDispTrcUrl");
		}

		setTrcCd();

		// Jump indexes are recomputed from the filtered data the adapter now holds.
		constructTopFloating(adapter.getData());
	}

	private void constructTopFloating(JSONArray data) {
		try {
			// Everything here, including showing topFloating, runs only above API level 10.
			if (Build.VERSION.SDK_INT > 10) {
				topFloatingIndexArr.clear();

				topFloating.removeAllViews();
				float tempIndex = 0.0f;

				// Walks the data, counting list rows in tempIndex. Type 246 adds nothing, and type
				// 248 adds a fraction, so several cells share one row. Type 247 rounds up to a
				// whole row and records it. For example, on a phone, normal, 248, 248, 247 gives
				// 1, 1.5, 2.0, then records 2 and moves to 3.
				for (int i = 0; i < data.length(); i++) {
					try {
						JSONObject item = data.optJSONObject(i);
						if (CellType.fromString(item.optString("groupName")) == 246) {
							// not counted as a list row
						} else if (CellType.fromString(item.optString("groupName")) == 247) {
							tempIndex = (float) Math.ceil(tempIndex);

							topFloatingIndexArr.add((int) tempIndex);
							tempIndex++;
						} else if (CellType.fromString(item.optString("groupName")) == 248) {
							if (Mobile11stApplication.isTablet)
								tempIndex = (float) (tempIndex + 0.25);
							else {
								tempIndex = (float) (tempIndex + 0.5);
							}
						} else {
							tempIndex++;
						}
					} catch (Exception e) {
						Trace.e(TAG, e);
					}
				}
				topFloating.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}

	}

	public void constructBottomDivider(JSONArray data) {
		try {

			// Only the last page gets the divider. Its height is 20 when the last item is of type
			// 139 or 255, else 16. An empty array gives a null last item, and the exception is
			// logged with nothing added.
			if (!status.isMore) {
				JSONObject divider = new JSONObject();
				divider.put("groupName", "cellDivider");

				JSONObject item = data.optJSONObject(data.length() - 1);
				if (139 == CellType.fromString(item.optString("groupName")) || 255 == CellType.fromString(item.optString("groupName")))
					divider.put("height", "20");
				else
					divider.put("height", "16");

				data.put(divider);

			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	public void constructLineBanner(JSONArray data) {

		if (data != null && data.length() > 0) {
			try {
				// The bottom banner is emptied once, before any adLineBanner entries in footerData
				// add their cells.
				bottomBanner.removeAllViews();
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.optJSONObject(i);

					if ("adLineBanner".equals(item.optString("groupName"))) {
						// An entry with a url is filled from a separate request. An entry without
						// one is built directly from its own JSON and added without changing the
						// banner's visibility.
						if (item.has("url")) {

							final JSONObject adLineBannerJson = item;

							String url = item.optString("url");
							StringRequest request = new StringRequest(url,
									"UTF-8", new Response.Listener<String>() {
										@Override
										public void onResponse(String s) {
											try {

												boolean hasLineBanner = false;

												JSONObject resJson = new JSONObject(s);
												// Only an rsCd of SUCCESS with a CONTENTS object
												// merges that object into the entry, builds a cell
												// and shows the banner; a failed request is ignored.
												if ("SUCCESS".equals(resJson
														.optString("rsCd"))
														&& resJson.has("CONTENTS")
														&& resJson.optJSONObject("CONTENTS") != null) {

													adLineBannerJson.put("CONTENTS", resJson.optJSONObject("CONTENTS"));

													View c = CellCreator.createListCell(null, getActivity(), adLineBannerJson, onCellClickListener);
													CellCreator.updateListCell(getActivity(), adLineBannerJson,  c, 0);

													bottomBanner.addView(c);

													bottomBanner.setVisibility(View.VISIBLE);

													hasLineBanner = true;
												}

												//check Cell already created
												for (int j = 0; j < footerViews.size(); j++) {
													if(footerViews.get(j).getTag() == null) continue;
													if (footerViews
															.get(j)
															.getTag() instanceof CellCreator.CellHolder) {
														CellCreator.CellHolder holder = (CellCreator.CellHolder) footerViews
																.get(j)
																.getTag();
														if ("adLineBanner"
																.equals(holder.data
																		.optString("groupName"))) {
															if (hasLineBanner) {
																CellCreator.updateListCell(getActivity(), holder.data, holder.convertView, j);
																return;
															} else {
																listView.removeFooterView(footerViews.get(j));
																footerViews.remove(j);
																return;
															}
														}
													}
												}

											} catch (Exception e) {
												Trace.e(TAG, e);
											}
										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(VolleyError volleyError) {
										}
									});

							VolleyInstance.getInstance().getRequestQueue()
									.add(request);
						} else // no url: create the cell directly
						{

							View c = CellCreator.createListCell(null,
									getActivity(), item, onCellClickListener);

							CellCreator.updateListCell(getActivity(), item, c,
									0);
							bottomBanner.addView(c);
						}
					}
				}
			} catch (Exception e) {
				Trace.e(TAG, e);
			}

		}
	}


	public void setScrollListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Listener state: the largest visible-row count seen so far, and the first visible row
			// from the previous callback.
			int mLastFirstVisibleItem;
            int mVisibleItemCount;
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				// Impressions are logged when a touch scroll starts and when scrolling stops.
				if ((AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) || (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState)) {
					try {
						GAOnClickListener.impressedOfListView(listView, adapter);
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try {
                    if (mVisibleItemCount < visibleItemCount) mVisibleItemCount = visibleItemCount;

                    // The top button appears once the previous first visible row reaches the
                    // largest visible count. With 6 rows visible, it shows after scrolling about
                    // one screen, one callback late.
                    if (mLastFirstVisibleItem >= mVisibleItemCount)
                        Intro.instance.showTopButton();
                    else
                        Intro.instance.hideTopButton();
                    mLastFirstVisibleItem = firstVisibleItem;
					View c = absListView.getChildAt(0);
					if (c != null) {
						int sy = -c.getTop();
						// The bottom banner is hidden once the first row scrolls up, any later row
						// is first, or the visible range reaches the data's end; nothing here
						// shows it again.
						if (sy > 0 || firstVisibleItem > 0
								|| firstVisibleItem + visibleItemCount >= adapter.getData().length()) {
							bottomBanner.setVisibility(View.GONE);
						}

						// Paging starts when fewer than two rows remain; with 40 rows, first 30
						// and 9 visible gives 39 > 38.
						if (firstVisibleItem + visibleItemCount > adapter.getCount() - 2) {
							requestMore();
						}


					}
				} catch (Exception e) {
					Trace.e(TAG, e);
				}

			}
		});
	}

	public void setScrollPosition(View view) {

		// For the one brand named here, focus is requested with a null child instead of the view
		// itself.
		if ("samsung".equalsIgnoreCase(Build.BRAND)) {
			listView.requestChildFocus(null, view);
		} else {
			listView.requestChildFocus(view, view);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		closeKeyboard(listView);
	}

	public void setFinishSearchMode(View view) {
		closeKeyboard(view);
	}

	/**
	 * Hides the soft keyboard from the view's window; a null view or context does nothing.
	 */
	public void closeKeyboard(View view) {
		if (view != null) {
			Context context = view.getContext();
			if (context != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Tracking arrays from the last construct, kept so setTrcCd can resend them when the view is
	 * recreated.
	 */
	JSONArray trcData = null;
	JSONArray adTrcData = null;

	public void adDispTrcCd(JSONArray data) {
		try {
			// Ad display URLs are sent only while the shared isCategoryChanged flag is set and the
			// array is non-empty.
			if (data != null && SubFragmentStatus.isCategoryChanged && data.length() > 0) {
				AccessLogger.getInstance().sendUrlLog(Intro.instance, data);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	public void productDispTrcCd(JSONArray data) {
		if (data != null) {
			SubFragmentStatus.isCategoryChanged = true;
		}
	}

	/**
	 * The ad call runs before the product call can set the shared flag, so it sees the value left
	 * by earlier calls.
	 */
	public void setTrcCd() {
		try {
			adDispTrcCd(adTrcData);
			productDispTrcCd(trcData);
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	/**
	 * first decides fetch versus rebuild in onCreateView. requestingMore blocks overlapping paging
	 * requests.
	 */
	boolean first = true;
	boolean requestingMore = false;

	@Override
	public void requestMore() {
		// The flag stays set after the last page, and also when moreUrl is empty, so paging stops
		// until a response carrying a more URL clears it.
		if (requestingMore) return;
		requestingMore = true;

		if (status.moreUrl != null && !"".equals(status.moreUrl)) {
			try {
				StringRequestWithCookieWrite request = new StringRequestWithCookieWrite(getActivity(), status.moreUrl,
						"UTF-8", new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {

									JSONObject resJson = new JSONObject(response);

									if (resJson.has("moreLinkUrl")) {
										status.moreUrl = resJson
												.optString("moreLinkUrl");
									} else {
										// Without moreLinkUrl or moreUrl the URL becomes empty,
										// which marks this as the last page below.
										status.moreUrl = resJson.optString(
												"moreUrl", "");
									}

									JSONArray dataBest = resJson
											.optJSONArray("data");

									dataBest = CellUtil.filterData(dataBest);

									if (status.moreUrl == null || "".equals(status.moreUrl)) {
										constructBottomDivider(dataBest);
									} else {
										requestingMore = false;
									}

									// New rows are appended, not replaced, and grid positions are
									// recomputed over the whole adapter before the refresh.
									adapter.addData(dataBest);
									CellUtil.setGridFromTo(adapter);


									adapter.notifyDataSetChanged();

									setNoNetworkViewVisible(false);
								} catch (Exception e) {
									Trace.e(TAG, e);
								}
								hideIndicator();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								try {
									// A failed page clears the flag so the next scroll near the
									// end retries the same moreUrl.
									requestingMore = false;
									hideIndicator();
								} catch (Exception e) {
									Trace.e(TAG, e);
								}
							}
						});
				VolleyInstance.getInstance().getRequestQueue().add(request);
			} catch (Exception e) {
				requestingMore = false;
				Trace.e(TAG, e);
			}

		}
	}
}
