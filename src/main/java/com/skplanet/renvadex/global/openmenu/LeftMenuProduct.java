/*
 * Builds a side-drawer panel listing products related to the page on top of the native navigation
 * stack, and loads more of them as the list scrolls. onCreateView inflates the layout, wires the
 * title to open or close the drawer through OpenMenuManager, and attaches the adapter and scroll
 * listener. It must run first, since root and adapter are set there. update fetches the first page
 * once per reset, taking the product number and search context from the last two stack items.
 * requestMore then fetches later pages with the same parameters, and the indicator flag keeps it
 * from starting while a request is shown as loading.
 */
package com.skplanet.renvadex.global.openmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class LeftMenuProduct extends FrameLayout {
	
	GestureDetector mGestureDetector;
	protected ViewGroup root;
	
	View mContentView;

	LeftMenuProductAdapter adapter = null;
	View connectingView = null;
	/**
	 * True from showIndicator until hideIndicator; requestMore does nothing while it is set, so a
	 * page request does not start while another is pending.
	 */
	protected boolean showingIndicator = false;
	/**
	 * Set only after the first page arrives; while true, update does nothing, so the list is
	 * fetched once until reset clears it, and a failed first request leaves it false so a later
	 * update retries.
	 */
	boolean requested = false;
	/**
	 * Enabled by a successful first page and cleared when a later page returns one entry or none;
	 * requestMore runs only while it is true.
	 */
	boolean isMore = false;
	
	/**
	 * Query values kept from update so requestMore can repeat them; the keyword is stored already
	 * encoded by update.
	 */
	String curPrdNo;
	String curDispCtgrNo;
	String curDecSearchKeyword;
	/**
	 * Next page to ask for: 1 for the first request, then incremented on each successful response.
	 */
	int curPageNo;
	
	public LeftMenuProduct(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LeftMenuProduct(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftMenuProduct(Context context) {
		super(context);
	}
	
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.tmall_openmenu_left_product, container, false);
		root = (ViewGroup) mContentView;

		mGestureDetector = new GestureDetector(getContext(), new LeftMenuProductGestureListener());
		
		mContentView.findViewById(R.id.product_title).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try{
					if(OpenMenuManager.getInstance().isOpenLeft()) {
						OpenMenuManager.getInstance().hideLeftMenu();
					}
					else {
						OpenMenuManager.getInstance().openLeftMenuProduct(Intro.instance);
					}
					
				}
				catch(Exception e){
					Trace.e(e);
				}
			}
		});
		// Because this listener returns true, the view's own touch handling does not run, so
		// finger taps reach the toggle through the gesture listener's onSingleTapUp.
		mContentView.findViewById(R.id.product_title).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try{
					mGestureDetector.onTouchEvent(event);
				}
				catch(Exception e){
					Trace.e(e);
				}
				return true;
			}
		});

		// Starts with an empty array, so getCount is 0 until update fills it.
		adapter = new LeftMenuProductAdapter(Intro.instance, new JSONArray());
		
		final ListView listView = (ListView) mContentView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: 20 rows, first visible 15 and 6 visible gives 21, above 18, so the next
				// page is asked for two rows early; with an empty list 0 > -2 also holds, but
				// requestMore does nothing until isMore is set.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				try{
					//스크롤이 끝에 도달하기 전에 추가로드
					if(lastInScreen > adapter.getCount() - 2) {
						requestMore();
					}
				} catch (Exception e) {
					Trace.e(e);
				}

			}
		});
		
		return mContentView;
	}
	
	public void showIndicator() {
		showingIndicator = true;
		
		// The indicator view is built once and reused; its six frames of 300 ms loop, so one cycle
		// takes 1.8 s.
		if (connectingView == null) {
			LayoutInflater inflater = LayoutInflater.from(Intro.instance);
			connectingView = inflater.inflate(R.layout.connecting_indicator, null);
			ImageView imgView = (ImageView) connectingView.findViewById(R.id.loading_icon);
			
			final AnimationDrawable frameAnimation = new AnimationDrawable();
			
			Resources r = this.getResources();
			frameAnimation.addFrame(r.getDrawable(R.drawable.icon_11st_loading_01), 300);
			frameAnimation.addFrame(r.getDrawable(R.drawable.icon_11st_loading_02), 300);
			frameAnimation.addFrame(r.getDrawable(R.drawable.icon_11st_loading_03), 300);
			frameAnimation.addFrame(r.getDrawable(R.drawable.icon_11st_loading_04), 300);
			frameAnimation.addFrame(r.getDrawable(R.drawable.icon_11st_loading_05), 300);
			frameAnimation.addFrame(r.getDrawable(R.drawable.icon_11st_loading_06), 300);
			frameAnimation.setOneShot(false);
			
			imgView.setImageDrawable(frameAnimation);
			frameAnimation.start();
			
			int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, Intro.instance.getResources().getDisplayMetrics());
			connectingView.setPadding(0, 0, padding, 0);
		}
		// Attaching only when it has no parent lets repeated calls leave a single indicator on
		// screen.
		if (connectingView.getParent() == null) {
			root.addView(connectingView,	new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Removes the indicator from whatever parent holds it, and does nothing if it was never built
	 * or is already detached.
	 */
	public void hideIndicator() {
		showingIndicator = false;
		if (connectingView != null && connectingView.getParent() != null) {
			((ViewGroup) connectingView.getParent()).removeView(connectingView);
		}
	}

	/**
	 * Returns to the state before any fetch: clears the stored query, sets page 1, stops paging
	 * and empties the list, so the next update fetches again.
	 */
	protected void reset() {
		requested = false;
		
		curPrdNo = null;
		curDispCtgrNo = null;
		curDecSearchKeyword = null;
		curPageNo = 1;
		
		isMore = false;
		adapter.setData(new JSONArray());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Fetches page curPageNo with the stored query and appends its entries; runs only when no
	 * request is shown as loading and the first page has enabled paging.
	 */
	public void requestMore () {
		if(!showingIndicator && isMore) {
			String requestUrl = "https://m.shop.example/MW/api/app/renvadex/product/drawerNaviProductList.tmall?";
			requestUrl += "prdNo=" + curPrdNo;
			requestUrl += "&pageNo=" + curPageNo;
			
			if(curDispCtgrNo != null) {
				requestUrl += "&dispCtgrNo=" + curDispCtgrNo;
			}
			if(curDecSearchKeyword != null) {
				requestUrl += "&decSearchKeyword=" + curDecSearchKeyword;
			}

			showIndicator();
			
			StringRequestWithCookie request = new StringRequestWithCookie(Intro.instance, requestUrl, "UTF-8", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try{
						hideIndicator();
						
						JSONObject rslt = new JSONObject(response);
						JSONArray listing = rslt.optJSONArray("listing");
						
						// The counter advances before the listing is read, so a response without a
						// listing array still moves to the next page; the exception that follows
						// is only logged and isMore stays true.
						curPageNo++;
						
						//더 받을 항목이 없으면 추가 요청을 멈춘다.
						if(listing.length() <= 1) {
							isMore = false;
						}
						else {
							// Entries from index 1 on are appended to the array the adapter
							// already holds; index 0 of each later page is not added, while update
							// shows the first page whole.
							JSONArray d = adapter.getData();
							for(int i=1; i<listing.length(); i++){
								d.put(listing.optJSONObject(i));
							}
							adapter.notifyDataSetChanged();
						}
						
					}
					catch(Exception e){
						Trace.e(e);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed page leaves isMore and curPageNo unchanged, so the next scroll near
					// the end asks for the same page again.
					try {
						hideIndicator();
					}
					catch(Exception e){
						Trace.e(e);
					}
				}
			});

			VolleyInstance.getInstance().getRequestQueue().add(request);
		}
	}

	/**
	 * Fetches the first page unless one already succeeded since the last reset.
	 */
	protected void update() {
		if(!requested) {
			showIndicator();
			
			String requestUrl = "https://m.shop.example/MW/api/app/renvadex/product/drawerNaviProductList.tmall?";
			
			List<HBComponentManager.NativeStackItem> nsi = HBComponentManager.getInstance().getNativeStackItem();
			// The top stack item supplies the product number and the one beneath it supplies
			// category and search keyword; where an item is missing, those fields keep their
			// earlier values.
			if(!nsi.isEmpty()) {
				HBComponentManager.NativeStackItem ni = nsi.get(nsi.size() - 1);
				Uri uri = Uri.parse(ni.fragment.getStatus().curUrl);
				curPrdNo = uri.getQueryParameter("prdNo");
			}
			if(nsi.size() >= 2) {
				HBComponentManager.NativeStackItem ni = nsi.get(nsi.size() - 2);
				Uri uri = Uri.parse(ni.fragment.getStatus().curUrl);
				curDispCtgrNo = uri.getQueryParameter("dispCtgrNo");
				curDecSearchKeyword = uri.getQueryParameter("searchKeyword");
			}
			curPageNo = 1;
			
			// After reset with an empty stack curPrdNo is null, and string concatenation writes it
			// as the text null.
			requestUrl += "prdNo=" + curPrdNo;
			requestUrl += "&pageNo=" + curPageNo;
			
			if(curDispCtgrNo != null) {
				requestUrl += "&dispCtgrNo=" + curDispCtgrNo;
			}
			if(curDecSearchKeyword != null) {
				try {
					// The value ends up encoded twice. Example: a space becomes "+" after one
					// encode and "%2B" after the second. If a decode step throws, the value
					// decoded so far is still encoded and sent.
					curDecSearchKeyword = URLDecoder.decode(curDecSearchKeyword, "utf-8");
					curDecSearchKeyword = URLDecoder.decode(curDecSearchKeyword, "utf-8");
				} catch (Exception e) {
					Trace.e(e);
				}
				try {
					curDecSearchKeyword = URLEncoder.encode(curDecSearchKeyword, "UTF-8");
					curDecSearchKeyword = URLEncoder.encode(curDecSearchKeyword, "UTF-8");
				} catch (Exception e) {
					Trace.e(e);
				}
				
				// The encoded value is stored back in curDecSearchKeyword, so requestMore sends
				// the same form without encoding again.
				requestUrl += "&decSearchKeyword=" + curDecSearchKeyword;
			}
			
			StringRequestWithCookie request = new StringRequestWithCookie(getContext(), requestUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try{
						hideIndicator();
						
						root.findViewById(R.id.listView).setVisibility(View.VISIBLE);
						
						JSONObject rslt = new JSONObject(response);
						// These flags are set only once the body parses as JSON; a body that does
						// not parse leaves requested false, so the next update retries.
						requested = true;
						isMore = true;
						
						// Page 1 is loaded, so the counter moves to 2 for the first requestMore.
						curPageNo++;
						
						JSONArray listing = rslt.optJSONArray("listing");
						// The listing replaces the adapter's array outright; if the key is absent
						// the array is null and getCount then returns 0.
						adapter.setData(listing);
						adapter.notifyDataSetChanged();
					}
					catch(Exception e){
						Trace.e(e);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						requestFailed();
						hideIndicator();
					}
					catch(Exception e){
						Trace.e(e);
					}
				}
			});

			VolleyInstance.getInstance().getRequestQueue().add(request);
		}
	}
	
	private void requestFailed() {
		
	}
	
	/**
	 * Handles touches on the title: a tap toggles the drawer and a fast rightward fling opens it.
	 */
	private class LeftMenuProductGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			try{
				if(OpenMenuManager.getInstance().isOpenLeft()) {
					OpenMenuManager.getInstance().hideLeftMenu();
				}
				else {
					OpenMenuManager.getInstance().openLeftMenuProduct(Intro.instance);
				}
			}
			catch(Exception e){
				Trace.e(e);
			}
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// The threshold is given in dp and converted to pixels for this screen; only a
				// fling with velocityX above it opens the drawer, and any other fling returns
				// false.
				int VELOCITY_GAP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OpenMenuManager.MOTHER_TOUCH_FLING_GAP_VELOCITY_DP, LeftMenuProduct.this.getContext().getResources().getDisplayMetrics());
			
				if(velocityX > VELOCITY_GAP) {
					
					OpenMenuManager.getInstance().openLeftMenuProduct(Intro.instance);
					return true;
				}
			}
			catch(Exception e){
				Trace.e(e);
			}
			return false;
		}
	}
	
	/**
	 * Binds a JSONArray of product objects to cells sharing one layout; the array is replaced by
	 * setData or grown in place by requestMore, and callers call notifyDataSetChanged after
	 * either.
	 */
	public class LeftMenuProductAdapter extends BaseAdapter {
		private JSONArray data;
		private Context mContext;
		private final int TYPE_NORMAL = 0;
		
		public LeftMenuProductAdapter(Context c, JSONArray list) {
			mContext = c;
			data = list;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return TYPE_NORMAL;
		}

		/**
		 * Returns 0 instead of failing when the array is null.
		 */
		public int getCount() {
			int rslt = 0;
			try{
				rslt = data.length();			
			}
			catch(Exception e){
				Trace.e(e);
			}
			
			return rslt;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Setup that does not depend on position happens once per new view; the click handler
			// reads position and data from the tag, which every bind updates.
			if (convertView == null) {
				final LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.tmall_openmenu_left_product_cell, null, false);

				NetworkImageView networkImage = (NetworkImageView) convertView.findViewById(R.id.product_image2);
				networkImage.setDefaultImageResId(R.drawable.bg_img_none);
				
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						GAOnClickListener.onClick(clickedView);
						
						try {
							final CellCreator.CellHolder cellHolder = (CellCreator.CellHolder) clickedView
									.getTag();

							OpenMenuManager.getInstance().hideLeftMenu();
							// The translated URL gets noreset appended before loading; if
							// translation gives null, the raw prdUrl is loaded instead.
							String requestUrl = Defines.httpTrans(cellHolder.data.optString("prdUrl"));
							if(requestUrl != null) {
								requestUrl = requestUrl + "noreset";
								HBComponentManager.getInstance().loadUrl(requestUrl);
							}
							else {
								HBComponentManager.getInstance().loadUrl(cellHolder.data.optString("prdUrl"));
							}
							
							// Scrolls the list to the clicked row.
							ListView listView = (ListView) mContentView.findViewById(R.id.listView);
							listView.setSelection(cellHolder.position);
						} catch (Exception e) {
							Trace.e(e);
						}

					}
				});
				
				CellCreator.CellHolder holder = new CellCreator.CellHolder(
						convertView, null, -1, -1, -1, -1, -1);
				convertView.setTag(holder);
			}

			try {
				CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
		
				// A position with no object gives null, so the put below throws; the exception is
				// logged and the view keeps whatever it showed before.
				JSONObject o = data.optJSONObject(position);
				holder.position = position;
				holder.data = o;

				// Writes the group name into the JSON item itself, so it stays in the adapter's
				// data.
				o.put("groupName", "leftProductMenu");

				holder.groupName = "leftProductMenu";
				holder.position = position;

				convertView.setTag(holder);

				// The price is followed by unitTxt, or by the default unit when the item lacks it.
				String unit = o.optString("unitTxt", "원");
				
				TextView textView = (TextView) convertView
						.findViewById(R.id.text);
				textView.setText(o.optString("prdNm"));

				textView = (TextView) convertView.findViewById(R.id.price);
				textView.setText(o.optString("prdPrice") + unit);

				NetworkImageView nIView = (NetworkImageView) convertView
						.findViewById(R.id.product_image2);

				nIView.setImageUrl(o.optString("imgUrl"), VolleyInstance.getInstance().getImageLoader());

				// The adult badge shows only when adultPrdYn is exactly Y; any other value hides
				// it, which also clears it on recycled cells.
				if("Y".equals(o.optString("adultPrdYn"))){
					convertView.findViewById(R.id.adult).setVisibility(View.VISIBLE);
				}
				else {
					convertView.findViewById(R.id.adult).setVisibility(View.GONE);
				}
			}
			catch(Exception e){
				Trace.e(e);
			}
			return convertView;
		}

		/**
		 * opt returns null for an index outside the array.
		 */
		public Object getItem(int position) {
			Object rslt = null;
			try{
				rslt = data.opt(position);			
			}
			catch(Exception e){
				Trace.e(e);
			}
			
			return rslt;
		}

		public void setData(JSONArray data) {
			this.data = data;
		}
		
		public JSONArray getData() {
			return this.data;
		}
	}
}
