/*
 * Builds a horizontally scrolling row cell whose items are themselves cells built by CellCreator
 * from the "list" array of the row's JSON data. createListCell inflates the row and installs the
 * item click handler. updateListCell then runs for each binding: it applies the shared PUI design,
 * scrolls to the item flagged selectedYN, attaches a fresh adapter, and finally sizes, colors and
 * pads the strip from its first item. Both the click handler and the adapter read the current row
 * data from the CellHolder stored in the row view's tag, not from the opt argument, so that tag
 * must be set before they run.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.view.HorizontalListView;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class CellHorizontal {
	public static View createListCell(Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener) {
		final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_horizontal, null, false);
		HorizontalListView hListView = (HorizontalListView)convertView.findViewById(R.id.listview);

		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long arg3) {
				// The tapped item's JSON is looked up by position in the tagged row data. A
				// sold-out item ("Y" in soldOutYn) only shows a cancelable alert. An item with a
				// linkUrl1 is opened through HBComponentManager. An item without one is handed to
				// PuiUtil.replaceCarrier together with the holder's adapter; optString yields ""
				// when the key is absent. Any exception, such as a missing tag, is logged and the
				// tap is ignored.
				try {
					CellCreator.CellHolder holder = (CellCreator.CellHolder)convertView.getTag();
					JSONArray list = holder.data.optJSONArray("list");
					String url = list.optJSONObject(position).optString("linkUrl1");
					
					if ("Y".equals(list.optJSONObject(position).optString("soldOutYn"))) {
						AlertUtil alert = new AlertUtil(Intro.instance, "죄송합니다. 본 상품은 품절되어\n주문이 불가합니다.");			
						alert.setCancelable(true);
						alert.show(Intro.instance);
					} else {
						if(!"".equals(url)) {
							HBComponentManager.getInstance().loadUrl(url);
						} else {
				        	PuiUtil.replaceCarrier(context, holder.adapter, convertView, list.optJSONObject(position), false);
				        }
					}
			    } catch (Exception e) {
			    	Trace.e(e);
			    }
			}
			
		});
		return convertView;
	}
	
	/**
	 * Order matters here: the scroll offset is worked out from opt before the adapter is attached.
	 * initializeUI runs after setAdapter, so it measures the first child if one is already laid
	 * out, otherwise a freshly built cell for item 0.
	 */
	public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
		PuiUtil.setPuiDesignForCell(context, convertView, opt);
		
		HorizontalListView hListView = (HorizontalListView)convertView.findViewById(R.id.listview);

		// scroll 포지션 이동 설정
		scrollToSelectedItem(context, opt, hListView);
		
		// A new adapter is made for each binding; it captures this row view and the row's
		// position, and passes that position unchanged to every child's update.
		HorizontalAdapter adapter = new HorizontalAdapter();
		adapter.setData(context, convertView, position);
		hListView.setAdapter(adapter);

        initializeUI(context, opt, hListView);
	}

	/**
	 * Serves the row's child cells. setData must be called before the list asks for anything,
	 * because getCount and getView dereference mConvertView.
	 */
	private static class HorizontalAdapter extends BaseAdapter {
		private Context mContext;
        private View mConvertView;
        private int mPosition;

        public void setData(Context context, View convertView, int position) {
            this.mContext = context;
            this.mConvertView = convertView;
            this.mPosition = position;
        }
        
		@Override
		public int getCount() {
			// Counts the items in the tagged row data's "list" array on every call. A missing tag
			// or list is logged and yields 0, so the strip shows no items.
			int length = 0;
			try {
				CellCreator.CellHolder holder = (CellCreator.CellHolder)mConvertView.getTag();
				JSONArray list = holder.data.optJSONArray("list");
				length = list.length();
			} catch (Exception e) {
				Trace.e(e);
			}
            return length;
		}
		
		@Override
	    public int getViewTypeCount() {
	        return 2000;
	    }
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself, boxed, rather than the item's JSON.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
        public View getView(int vposition, View hv, ViewGroup parent) {
            try {
            	
            	// Reuses hv when one is given, otherwise builds a child cell for the item. It then
            	// binds the child with the parent row's position, not vposition.
            	CellCreator.CellHolder holder = (CellCreator.CellHolder)mConvertView.getTag();
	            JSONArray list = holder.data.optJSONArray("list"); 
	            
	            if ( hv == null ) {
	                hv = CellCreator.createListCell( null, mContext, list.optJSONObject(vposition), null );
	            }
	            // Writes the parent's PUI_C_KEY into the item JSON itself, so the shared list is
	            // changed in place before the child cell is bound.
	            list.optJSONObject(vposition).put("PUI_C_KEY", holder.data.optString("PUI_C_KEY"));
	            CellCreator.updateListCell(mContext, list.optJSONObject(vposition) , hv, mPosition);
	            CellCreator.CellHolder childHolder = (CellCreator.CellHolder)(hv.getTag());
	            // Records the child's index in its own holder and sets the parent holder's
	            // puiChildGroupName from item 0's groupName on every call.
	            childHolder.inPuiSubPosition = vposition;
	            holder.puiChildGroupName = list.optJSONObject(0).optString("groupName");
	            
            } catch (Exception e) {
            	Trace.e(e);
            	// On any failure an unbound cell_horizontal_item view is returned, so the list
            	// still receives a non-null view.
            	hv = LayoutInflater.from(mContext).inflate(R.layout.cell_horizontal_item, null, false);
            }
            return hv;
        }

	}
	

	/**
	 * 첫 번째 view를 읽어서 listview의 높이, 배경색, 좌우 여백을 변경
	 */
	private static void initializeUI(Context context, JSONObject opt, HorizontalListView hListView) {
		// measure(0, 0) passes UNSPECIFIED specs, so the item reports its natural size, and that
		// measured height in pixels becomes the strip's height. A missing "list" throws, is
		// logged, and leaves the strip unchanged.
		try {
			if (opt.optJSONArray("list").length() > 0) {
				View listItem = null;
				if(hListView.getChildAt(0) != null) {
					listItem = hListView.getChildAt(0);
				} else {
					listItem = CellCreator.createListCell(null, context, opt.optJSONArray("list").optJSONObject(0), null);
				}
				listItem.measure(0, 0);
				int realHeightByDp = listItem.getMeasuredHeight();
				
				ViewGroup.LayoutParams l = hListView.getLayoutParams();
				l.height = realHeightByDp;
				hListView.setLayoutParams(l);
				
				if (listItem.getTag() instanceof CellCreator.CellHolder) {
					CellCreator.CellHolder holder = (CellCreator.CellHolder)listItem.getTag();
					String bgColor = holder.extraString1; 
					// An empty or missing extraString1 gives a transparent background. A string
					// that Color.parseColor rejects throws, is logged, and leaves the padding
					// unset.
					if (bgColor != null && !"".equals(bgColor)) {
						hListView.setBackgroundColor(Color.parseColor(bgColor));
					} else {
						hListView.setBackgroundColor(Color.parseColor("#00000000"));
					}
					
					// extraInt1 is read as dp and applied as equal left and right padding; for
					// example, 8 at density 2.0 gives 16 px on each side.
					int leftRightPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, holder.extraInt1, context.getResources().getDisplayMetrics());
					hListView.setPadding(leftRightPaddingPx, 0, leftRightPaddingPx, 0);
					
					
				}
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}
	
	/**
	 * The first pass returns early unless some item has selectedYN "Y". The second pass builds,
	 * binds and measures items off-screen up to the selected one. posX starts with item 0's left
	 * padding and adds the width of each item before the selected one. Example at density 2.0 with
	 * extraInt1 8, widths 100 and 120 px, and item 2 selected with width 150: posX = 16+100+120 =
	 * 236, and the scroll target is 236 - 122 = 114. No scroll happens when the selected item
	 * measures zero width.
	 */
	private static void scrollToSelectedItem(Context context, JSONObject opt, HorizontalListView hListView) {
		try {
			boolean isExistSelectedItem = false;
			for (int i = 0 ; i < opt.optJSONArray("list").length(); i++) {
				if ("Y".equals(opt.optJSONArray("list").optJSONObject(i).optString("selectedYN"))) {
					isExistSelectedItem = true;
					break;
				}
			}
			
			if (!isExistSelectedItem) {
				return;
			}
			
			int posX = 0;
			int selectedWidth = 0;
			for (int i = 0 ; i < opt.optJSONArray("list").length(); i++) {
				View itemView  = CellCreator.createListCell(null, context, opt.optJSONArray("list").optJSONObject(i), null);
				CellCreator.updateListCell(context, opt.optJSONArray("list").optJSONObject(i), itemView, 0);
				itemView.measure(0, 0);
				if(i == 0) {
					CellCreator.CellHolder holder = (CellCreator.CellHolder)itemView.getTag();
					int leftPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, holder.extraInt1, context.getResources().getDisplayMetrics());
					posX = posX + leftPaddingPx;
				}
				if ("Y".equals(opt.optJSONArray("list").optJSONObject(i).optString("selectedYN"))) {
					selectedWidth = itemView.getMeasuredWidth();
					break;
				}
				posX = posX + itemView.getMeasuredWidth();
			}
			int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 61, context.getResources().getDisplayMetrics());
			if (selectedWidth > 0) {
				hListView.scrollTo(posX - margin);
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}
}
