/*
 * Fills a product grid in which each Product's number chooses its cell: "-1" gives a non-clickable
 * title cell showing the name, and other entries get a product cell with name, formatted price and
 * a thumbnail loaded by Picasso. getItemViewType sorts positions into four types, one of them for
 * the product whose number matches the one passed to setSelectProduct, so recycled cells of each
 * kind stay apart. The list is shared with the caller. addProduct, setSelectProduct and
 * setProductList do not refresh the grid themselves, so a refresh has to follow them.
 */
package com.skplanet.ec2sdk.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.ChatData.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductGridAdapter extends BaseAdapter {
	private ArrayList<Product> mProductList;
	private Context mContext;
	/**
	 * Compared by product number, not by reference, in getItemViewType.
	 */
	private Product mSelectedProduct = null;
	
	public ProductGridAdapter(Context context, ArrayList<Product> productList) {
		mContext = context;
		mProductList = productList;
	}
	
	public void setSelectProduct(Product product) {
		mSelectedProduct = product;
	}
	
	@Override
	public int getCount() {
		return mProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProductList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends to the shared list without notifying the grid.
	 */
	public void addProduct(Product p) {
		mProductList.add(p);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		IViewHolder viewHolder = null;
		
		Product productData = mProductList.get(position);
		if (convertView == null) {
			// equals is called on getProductNo(), so every product needs a non-null number.
			if(productData.getProductNo().equals("-1")) {
				view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.product_grid_title, parent, false);
				view.setClickable(false);
				view.setEnabled(false);
				viewHolder = new ProductTitleViewHolder();
				viewHolder.initViewHolder(view);
				view.setTag(viewHolder);
				
			} else {
				view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.partial_share_product_item, parent, false);
				viewHolder = new ProductViewHolder();
				viewHolder.initViewHolder(view);
				view.setTag(viewHolder);
			} 
		} else {
			// The holder class is chosen by the same "-1" test that chose the layout when this
			// view was inflated.
			if(productData.getProductNo().equals("-1")) {
				viewHolder =  (ProductTitleViewHolder) view.getTag();
			} else {
				viewHolder =  (ProductViewHolder) view.getTag();
			}
		}
		viewHolder.setViewHolder(productData);
		
		return view;
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Example trace: number "-1" gives 2, "-2" gives 3, a number equal to the selected
		// product's gives 1, and anything else, or a null entry, stays 0.
		int ret = 0;
		Product product = mProductList.get(position);
		if (product != null) {
			if (product.getProductNo().equals("-1")) {
				ret = 2;
			} else if (product.getProductNo().equals("-2")) {
				ret = 3;
			} else if (mSelectedProduct != null && product.getProductNo().equals(mSelectedProduct.getProductNo())) {
				ret = 1;
			}
		}
		return ret;
	}
	
	public void setProductList(ArrayList<Product> arrProduct) {
		// clear() empties the list object held until now, which is the same object the caller
		// passed to the constructor or to an earlier call.
		mProductList.clear();
		mProductList = null;
		mProductList = arrProduct;
	}
	
	
	/**
	 * initViewHolder runs once per new cell to find its child views, and setViewHolder runs on
	 * every bind to fill them.
	 */
	interface IViewHolder {
		public void initViewHolder(View v);
		public void setViewHolder(Product product);
	}
	
	private class ProductViewHolder implements IViewHolder {
		private ImageView thumbImageView;
		private TextView productNmTextView;
		private TextView priceTextView;
		private TextView priceTextView2;
		private FrameLayout mCheckImageLayout;
 
		@Override
		public void initViewHolder(View v) {
			thumbImageView = (ImageView) v.findViewById(R.id.product_thumb);
			productNmTextView = (TextView) v.findViewById(R.id.product_name);
			priceTextView = (TextView) v.findViewById(R.id.product_price);
			mCheckImageLayout = (FrameLayout) v.findViewById(R.id.product_check);
			priceTextView2 = (TextView) v.findViewById(R.id.price_textview_2);
			
			
		}
		@Override
		public void setViewHolder(Product productData) {
			// TextUtils.isEmpty treats null and "" alike, and either one hides every view of the
			// cell instead of filling it.
			if (!TextUtils.isEmpty(productData.getProdPrice())) {
				productNmTextView.setText(productData.getProductNm());
				// An integer string such as "15000" is formatted through tp_price_format; anything
				// else is shown as it is, followed by tp_price.
				String price;
				try {
					price = String.format(mContext.getString(R.string.tp_price_format), Integer.parseInt(productData.getProdPrice()));
				} catch (NumberFormatException e) {
					price = productData.getProdPrice() + mContext.getString(R.string.tp_price);
				}
				priceTextView.setText(price);
				// Picasso fetches the thumbnail in the background and sets it into the image view
				// when it arrives.
				Picasso.with(mContext.getApplicationContext()).load(productData.getThumb()).into(thumbImageView);
			} else {

				thumbImageView.setVisibility(View.GONE);
				productNmTextView.setVisibility(View.GONE);
				priceTextView.setVisibility(View.GONE);
				mCheckImageLayout.setVisibility(View.GONE);
				priceTextView2.setVisibility(View.GONE);
			}
			
		}
	}
	
	private class ProductTitleViewHolder implements IViewHolder {
		private TextView mTitleTextView;
		
		@Override
		public void initViewHolder(View v) {
			mTitleTextView = (TextView) v.findViewById(R.id.title_textview);
		}

		@Override
		public void setViewHolder(Product product) {
			// A title cell shows the product name as its heading text.
			mTitleTextView.setText(product.getProductNm());
		}
	}
}
