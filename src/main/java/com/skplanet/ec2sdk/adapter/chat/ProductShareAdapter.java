/*
 * Shows products in an expandable list in which each map key is a group header and each child is a
 * row of up to three products held in a Product array. Group positions are resolved by walking the
 * map's entries in iteration order, so that order decides the header order. Each product view in a
 * row carries its Product as a tag and this adapter as its click listener. onClick keeps one
 * checked product, unchecks it on a second click, redraws the list and tells the
 * OnItemClickListener whether anything is checked. getCheckItem returns the current choice.
 */
package com.skplanet.ec2sdk.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.ChatData.Product;
import com.skplanet.ec2sdk.view.chat.ShareProductItemView;

import java.util.List;
import java.util.Map;

public class ProductShareAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
	private Context mContext;
	/**
	 * Maps each header text to its rows, and each row holds up to three products.
	 */
	private Map<String, List<Product[]>> mData;
	private OnItemClickListener mListener;
	private Product mCheckProduct;

	public ProductShareAdapter(Context context, Map<String, List<Product[]>> data) {
		mContext = context;
		mData = data;
	}
	
	public void setItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}


	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String group = getGroup(groupPosition);
		return mData.get(group).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		// Every call scans the entries from the start, so a lookup takes time linear in the
		// position, and a position past the last group leaves the empty key.
		String key = "";
		int offset = 0;
		for (Map.Entry<String, List<Product[]>> entryList : mData.entrySet()) {
			if (groupPosition == offset) {
				key = entryList.getKey();
				break;
			}
			offset++;
		}
		
		return key;
	}

	@Override
	public Product[] getChild(int groupPosition, int childPosition) {
		String group = getGroup(groupPosition);
		return mData.get(group).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Example: group 2, child 5 gives 2000005; ids stay distinct while each group has fewer
		// than 1,000,000 rows.
		return (groupPosition * 1000000) + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are built from positions, so they change whenever the data shifts.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String group = getGroup(groupPosition);
		HeaderViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.share_product_header_item, null);
			viewHolder = new HeaderViewHolder();
			viewHolder.initViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}
		viewHolder.setViewHolder(group);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Product[] data = getChild(groupPosition, childPosition);

		ItemViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.share_product_item, null);
			viewHolder = new ItemViewHolder(this);
			viewHolder.initViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		viewHolder.setViewHolder(data);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Whole rows are not selectable; clicks are handled by the product views, which have this
		// adapter as their listener.
		return false;
	}
	
	public Product getCheckItem() {
		return mCheckProduct;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Product that ItemViewHolder.setViewHolder stored on the clicked view.
		Product product = (Product)v.getTag();
		
		// Clearing the old flag first keeps at most one product marked as checked.
		if (mCheckProduct != null) {
			mCheckProduct.setCheck(false);
		}
		
		// Example: with A checked, clicking A leaves nothing checked and reports false, while
		// clicking B unchecks A, checks B and reports true; equals decides whether the click is on
		// the same product.
		if (mCheckProduct != null && mCheckProduct.equals(product)) {
			mCheckProduct = null;
		} else {
			mCheckProduct = product;
			mCheckProduct.setCheck(true);
		}
		
		// Redraws the rows so the changed check flags show.
		notifyDataSetChanged();
		
		// mListener has to be set through setItemClickListener before the first click.
		mListener.onItemClick(mCheckProduct == null ? false : true);
	}
	
	private class ItemViewHolder {
		ShareProductItemView firstView;
		ShareProductItemView secondView;
		ShareProductItemView thirdView;
		View.OnClickListener clickListener = null;
		
		ItemViewHolder(View.OnClickListener listener) {
			clickListener = listener;
		}
		
		public void initViewHolder(View view) {
			firstView = (ShareProductItemView) view.findViewById(R.id.item_first);
			secondView = (ShareProductItemView) view.findViewById(R.id.item_second);
			thirdView = (ShareProductItemView) view.findViewById(R.id.item_third);
		}
		
		public void setViewHolder(Product[] arrProduct) {
			// Each non-null slot gets its data, a tag for onClick and this adapter as click
			// listener; null slots are skipped here.
			for (int i = 0 ; i < arrProduct.length ; i++) {
				
				if (i == 0  && arrProduct[0] != null) {
					firstView.setData(arrProduct[0]);
					firstView.setTag(arrProduct[0]);
					firstView.setOnClickListener(clickListener);
				} else if (1 == i  && arrProduct[1] != null) {
					secondView.setData(arrProduct[1]);
					secondView.setTag(arrProduct[1]);
					secondView.setOnClickListener(clickListener);
				} else if (2 == i  && arrProduct[2] != null ) {
					thirdView.setData(arrProduct[2]);
					thirdView.setTag(arrProduct[2]);
					thirdView.setOnClickListener(clickListener);
				}
			}
			
			// Visibility depends only on slots 1 and 2, so each array needs at least three slots.
			// Example: {A, B, null} shows two views, and a null slot 1 hides the second and third
			// views whatever slot 2 holds.
			if (arrProduct[1] == null) {
				firstView.setVisibility(View.VISIBLE);
				secondView.setVisibility(View.GONE);
				thirdView.setVisibility(View.GONE);
			} else if (arrProduct[2] == null) {
				firstView.setVisibility(View.VISIBLE);
				secondView.setVisibility(View.VISIBLE);
				thirdView.setVisibility(View.GONE);
			} else {
				firstView.setVisibility(View.VISIBLE);
				secondView.setVisibility(View.VISIBLE);
				thirdView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public interface OnItemClickListener {
		public void onItemClick(boolean isCheck);
	}

	private class HeaderViewHolder {
		TextView textHeader;
		
		public void initViewHolder(View view) {
			textHeader = (TextView) view.findViewById(R.id.text_header);
		}
		
		/**
		 * The header shows the group's map key as its text.
		 */
		public void setViewHolder(String data) {
			textHeader.setText(data);
		}
	}
}
