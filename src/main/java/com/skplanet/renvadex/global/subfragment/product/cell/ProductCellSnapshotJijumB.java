/*
 * Builds and refreshes a list cell that shows one branch taken from the shopLayer array under
 * townShopBranch in the row's JSON data: its name, address, phone number, a map link and a dial
 * action. createListCell inflates the layout, wires the map, phone and branch-picker click
 * handlers, and fills the cell from entry 0. updateListCell later redraws it from whichever entry
 * SELECTED_JIJUM_INDEX names. That key in data is the shared state: createListCell sets it to 0
 * and picking a branch in the popup rewrites it, so the choice survives when the list rebinds the
 * view. The shown branch's JSON object is kept as the tag of the phone layer and its mapLinkUrl as
 * the tag of the map button, and the click handlers read them from there.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skplanet.payment.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellPopupDialog;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellSnapshotJijumB {

/**
 * Returns a fresh view with its CellHolder as the tag so updateListCell can record the position;
 * cellClickListener is not used here.
 */
public static View createListCell(Context context, final JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		
		final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_product_snapshot_jijum_b, null);
		
		CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject)cellData, 0, 0, 0, 0, 0);
		convertView.setTag(holder);
		
		 convertView.findViewById(R.id.map_find).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				// The map URL comes from this button's tag, set from the shown branch's
				// mapLinkUrl; if no branch was ever shown the tag is null and string concatenation
				// inserts "null".
				String url = "app://popupBrowser/open/";
				String qurl = (String) v.getTag();
				url += "{\"url\":\"" + qurl + "\",\"title\":\"지점정보\",\"showTitle\":true,\"controls\":\"\"}";
				HBComponentManager.getInstance().loadUri(url);
			}
		});
		
		
		View.OnClickListener onTelClick =  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					 String tel = ((JSONObject)v.getTag()).optString("tel");
					
					// An empty or missing tel skips dialing with no message.
					if(tel.length() > 0) {
						
						// A range such as "02-123-4567~8" is cut at the tilde to "02-123-4567",
						// which the digit filter below turns into "021234567".
						if(tel.contains("~")) {
							int endIdx = tel.indexOf("~");
							tel = (String) tel.subSequence(0, endIdx);
						}
						
						// Keep only the digits of the number before dialing
						tel = tel.replaceAll("[^0-9]", "");
						
						// ACTION_DIAL opens the dialer with the number filled in and places no
						// call; it is started through Intro.instance, not the context passed to
						// createListCell.
						Intent intnetCall = new Intent("android.intent.action.DIAL");
						intnetCall.setData(Uri.parse("tel:" + tel));
						Intro.instance.startActivity(intnetCall);
					}
					
				} catch (ActivityNotFoundException e) {
					// No app handles the dial intent, so the error is logged and a short toast is
					// shown.
					Trace.e(e);
					Toast.makeText(Intro.instance, R.string.failed_make_phone_call, Toast.LENGTH_SHORT).show();
				} catch (NullPointerException e) {
					// A null tag, meaning no branch was ever shown, lands here and is only logged.
					Trace.e(e);
				}
			}
		};
		
		// Opens a popup listing every branch, placed at the current region label, and lets the
		// user switch the shown branch.
		convertView.findViewById(R.id.current_region_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				
				try {
					JSONObject jijum = data.optJSONObject("townShopBranch");

					
					final CellPopupDialog d = new CellPopupDialog(Intro.instance, R.layout.cell_search_sorting_popup_layer);
					int[] xy = new int[2];
					// Window coordinates of the current region label, used below to place the
					// popup.
					v.findViewById(R.id.current_region).getLocationInWindow(xy);
					LinearLayout sorting_popup_item_container = ((LinearLayout)d.findViewById(R.id.sorting_popup_container).findViewById(R.id.sorting_popup_container));
					JSONArray list = jijum.optJSONArray("shopLayer");
					for(int i=0; i < list.length(); i++) {
					 final JSONObject item = list.optJSONObject(i);
					 
					 
					 View cell_search_sorting_popup_item = LayoutInflater.from(context).inflate(R.layout.cell_search_sorting_popup_item, null, true);
					 sorting_popup_item_container.addView(cell_search_sorting_popup_item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					 
					 ((TextView)cell_search_sorting_popup_item.findViewById(R.id.sorting_popup_item)).setText(item.optString("shopBranchNm"));
					 
					 
					 // Read on every pass, so all rows compare against the same stored index; the
					 // matching row is marked selected and its name becomes the popup title.
					 int selectedDumIndex = -1;
					 if(data.has("SELECTED_JIJUM_INDEX")){
						 selectedDumIndex = data.optInt("SELECTED_JIJUM_INDEX");
					 }
					 
					 
					 if(selectedDumIndex == i) {
						 ((TextView)d.findViewById(R.id.branch_popup_title)).setText( item.optString("shopBranchNm"));
						 cell_search_sorting_popup_item.findViewById(R.id.sorting_popup_item).setSelected(true);
					 }
					 // Copy of i that the row's listener can capture.
					 final int index = i;
					 cell_search_sorting_popup_item.findViewById(R.id.sorting_popup_item).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v);
							try {
								 // Storing the pick in data lets updateListCell redraw this branch
								 // when the view is rebound.
								 data.put("SELECTED_JIJUM_INDEX", index);
								 ((TextView)convertView.findViewById(R.id.current_region)).setText(item.optString("shopBranchNm"));
								 ((TextView)convertView.findViewById(R.id.current_region_address)).setText(item.optString("address"));
								 ((TextView)convertView.findViewById(R.id.current_region_tel_title)).setText(item.optString("tel"));
								 // Retagging the phone layer and map button makes the other
								 // handlers act on the newly picked branch.
								 convertView.findViewById(R.id.current_region_tel_layer).setTag(item);
								 convertView.findViewById(R.id.map_find).setTag(item.optString("mapLinkUrl"));
								 convertView.findViewById(R.id.map_include_layer).setVisibility(View.VISIBLE);
								 convertView.findViewById(R.id.current_region_tel_layer).setVisibility(View.VISIBLE);
								 ((TextView) convertView.findViewById(R.id.current_region_tel_title_tite)).setText(item.optString("shopBranchNm"));

								// Dismissed only after the cell is updated; an exception above
								// leaves the popup open.
								d.dismiss();
							
							} catch (Exception e) {
								Trace.e("ProductCellSnapshotJijum", e);
							}
						}
					});

					}
					
					// The y coordinate is shifted up by the status bar height, e.g. a label at
					// y=300 with a 75 px bar gives 225.
					d.construct(xy[0], xy[1] - FlexScreen.getInstance().getStatusBarHeight());
					d.show();
					
				} catch (Exception e) {
					// If townShopBranch or shopLayer is missing the popup is never shown and the
					// error is only logged.
					Trace.e("ProductCellSnapshotJijum", e);
				}
				
			}
		});
		
		try {
			
	     // If townShopBranch, shopLayer or entry 0 is missing, the exception is caught below
	     // before SELECTED_JIJUM_INDEX is written.
	     final JSONObject item = data.optJSONObject("townShopBranch").optJSONArray("shopLayer").optJSONObject(0);
	     
	     // Every create resets the selection, so any earlier pick stored in data is replaced by 0.
	     data.put("SELECTED_JIJUM_INDEX", 0);
	     
		 ((TextView)convertView.findViewById(R.id.current_region)).setText(item.optString("shopBranchNm"));
		 ((TextView)convertView.findViewById(R.id.current_region_address)).setText(item.optString("address"));
		 ((TextView)convertView.findViewById(R.id.current_region_tel_title)).setText(item.optString("tel"));
		 convertView.findViewById(R.id.current_region_tel_layer).setTag(item);
		 convertView.findViewById(R.id.map_find).setTag(item.optString("mapLinkUrl"));

		 convertView.findViewById(R.id.map_include_layer).setVisibility(View.VISIBLE);
		 convertView.findViewById(R.id.current_region_tel_layer).setVisibility(View.VISIBLE);

		} catch (Exception e) {
		Trace.e("ProductCellSnapshotJijum", e);
		}

		 // Attached even when the fill above failed; the handler then finds a null tag.
		 convertView.findViewById(R.id.current_region_tel_layer).setOnClickListener(onTelClick);
		
		return convertView;
	}

	/**
	 * Redraws the cell from the branch at SELECTED_JIJUM_INDEX, where optInt gives 0 if the key is
	 * absent; unlike the create path it hides the phone text when tel is empty, and missing branch
	 * data is not caught here, so the exception reaches the caller.
	 */
	@SuppressLint("NewApi")
	public static void updateListCell(Context context, final JSONObject data, Object cellData, final View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {
		
		CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
		holder.position = position;
		
	     final JSONObject item = data.optJSONObject("townShopBranch").optJSONArray("shopLayer").optJSONObject(data.optInt("SELECTED_JIJUM_INDEX"));

		 ((TextView)convertView.findViewById(R.id.current_region)).setText(item.optString("shopBranchNm"));
		 ((TextView)convertView.findViewById(R.id.current_region_address)).setText(item.optString("address"));
		 
		 if(item.optString("tel").length() > 0) {
			 convertView.findViewById(R.id.current_region_tel_title).setVisibility(View.VISIBLE);
			 ((TextView)convertView.findViewById(R.id.current_region_tel_title)).setText(item.optString("tel"));
		 } else {
			 convertView.findViewById(R.id.current_region_tel_title).setVisibility(View.GONE);
		 }
		 
		 convertView.findViewById(R.id.current_region_tel_layer).setTag(item);
		 convertView.findViewById(R.id.map_find).setTag(item.optString("mapLinkUrl"));
		 

		 convertView.findViewById(R.id.map_include_layer).setVisibility(View.VISIBLE);
		 convertView.findViewById(R.id.current_region_tel_layer).setVisibility(View.VISIBLE);
		 
		 ((TextView) convertView.findViewById(R.id.current_region_tel_title_tite)).setText(item.optString("shopBranchNm"));

	}

}
