/*
 * Lets the user pick one product to share in a chat and returns it to the calling screen. onCreate
 * reads the seller, the buyer and an optional division number from the intent, then sets up the
 * views. It then loads the recent, cart and liked product lists one after another into an ordered
 * map keyed by section title. When the chain ends, the map feeds an expandable list with every
 * section opened. Checking an item enables the send button. Sending finishes with result code 200
 * and either the chosen product's fields or a prodCode of "-1".
 */
package com.skplanet.ec2sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ProductShareAdapter;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.data.ChatData.Product;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.ViewHeader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatShareProductActivity extends TalkPlusActivity implements ProductShareAdapter.OnItemClickListener {

	/**
	 * -1 means no division number was passed. Any value of 0 or more switches the screen's texts
	 * to recommendation mode.
	 */
	private int mDivisionNo = -1; // division_no 상품 추천

	Map<String, List<Product[]>> mProductData;

	ViewHeader mViewHeader;
	Button mSendButton;
	ExpandableListView mListViewProduct;

	ProductShareAdapter mAdapter;

	private LinearLayout mEmptyLayout;

	private String mSeller;
	private String mBuyer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chat_share_product);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("divisionNo")) { // 추천상품
				mDivisionNo = extras.getInt("divisionNo");
			}
			if (extras.containsKey("seller")) {
				mSeller = extras.getString("seller");
			}
			if (extras.containsKey("buyer")) {
				mBuyer = extras.getString("buyer");
			}
		}

		// LinkedHashMap keeps sections in insertion order, which matches the request order:
		// recent, cart, liked.
		mProductData = new LinkedHashMap<String, List<Product[]>>();

		initControl();

		requestChatProduct(0, mDivisionNo, new API.EntityCallback() {

			@Override
			public void onSuccess() {

				// Runs only after the liked-products request succeeds, so the adapter sees every
				// section added by the earlier steps.
				mAdapter = new ProductShareAdapter(getApplicationContext(), mProductData);

				setItemClickListener();

				mListViewProduct.setAdapter(mAdapter);
				// Expanding each group index shows all products without the user tapping a section
				// header.
				for (int i = 0; i < mProductData.size(); i++) {
					mListViewProduct.expandGroup(i);
				}

				if (mProductData.size() > 0) {
					mEmptyLayout.setVisibility(View.GONE);

					mListViewProduct.setVisibility(View.VISIBLE);
					mSendButton.setVisibility(View.VISIBLE);

				} else {
					// In recommendation mode with no products, the button is still shown and
					// enabled. The user can then send with nothing checked, which returns prodCode
					// "-1".
					if (mDivisionNo >= 0) {
						mSendButton.setText(StringUtils.getResourceString(R.string.tp_share_activity_recommend));
						mSendButton.setVisibility(View.VISIBLE);

						setSendButtonEnable(true);
					}
				}
			}

			// Nothing on screen changes when the final request fails.
			@Override
			public void onError() {

			}
		});
	}

	void setItemClickListener() {
		mAdapter.setItemClickListener(this);
	}

	private void initControl() {
		mViewHeader = (ViewHeader) findViewById(R.id.viewheader);
		mViewHeader.setOnHeaderLeftClickListener(new ViewHeader.OnHeaderLeftClickListener() {

			@Override
			public void OnHeaderLeftClicked(View v) {
				requestGAEvent("close");
				
				finish();
			}
		});

		mSendButton = (Button) findViewById(R.id.send_btn);
		mListViewProduct = (ExpandableListView) findViewById(R.id.list_product);
		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getCheckItem returns null when nothing is checked. The caller then receives
				// prodCode "-1" with the same result code 200.
				Product item = mAdapter.getCheckItem();
				Intent data;
				if (item == null) {
					data = new Intent();
					data.putExtra("prodCode", "-1");
					setResult(200, data);
				} else {
					data = new Intent();
					data.putExtra("prodCode", item.getProductNo());
					data.putExtra("prodName", item.getProductNm());
					data.putExtra("prodPrice", item.getProdPrice());
					data.putExtra("prodThumb", item.getThumb());
					setResult(200, data);
				}
				
				requestGAEvent("ok");

				finish();
			}
		});

		mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

		if (mDivisionNo >= 0) { // 추천상품
			mSendButton.setText(StringUtils.getResourceString(R.string.tp_select_product_2));
			mViewHeader.setTitleText(StringUtils.getResourceString(R.string.tp_select_product_1));
			TextView emptyTextView = ((TextView) findViewById(R.id.empty_textview));
			emptyTextView.setText(StringUtils.getResourceString(R.string.tp_share_product_empty));
		}
	}

	private void setSendButtonEnable(boolean enable) {
		mSendButton.setEnabled(enable);

		if (enable) {
			mSendButton.setBackgroundResource(R.color.mdn_cert_btn_on);
		} else {
			mSendButton.setBackgroundResource(R.color.mdn_cert_btn_off);
		}
	}

	// 최근 본 상품 -> 장바구니 -> 좋아요 상품 순으로 요청
	private void requestChatProduct(final int prodCode, final int divisionNo, final API.EntityCallback callback) {

		// prodCode selects the step: 0 recent, 1 cart, 2 liked. Steps 0 and 1 start the next step
		// from both their success and error handlers, so a failed list is skipped rather than
		// ending the chain. Step 2 reports to callback.
		if (prodCode == 0) {
			new API().etc().prodRecent(mSeller, mBuyer, new API.ResponseHandler() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object... params) {

					if (params.length > 0) {
						List<Product[]> naviViewList = (List<Product[]>) params[0];

						// An empty list adds no entry, so a section header appears only for a list
						// that has items.
						if (naviViewList.size() > 0) { // getItemCounts
							mProductData.put(getTitle(prodCode), naviViewList);
						}

						requestChatProduct(1, divisionNo, callback); // 장바구니
					} // if (params.length > 0)
				}

				@Override
				public void onError(Object... params) {
					requestChatProduct(1, divisionNo, callback); // 장바구니
				}
			}); // new API().etc().prodRecent
		}

		else if (prodCode == 1) {
			new API().etc().prodCart(mSeller, mBuyer, new API.ResponseHandler() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object... params) {

					if (params.length > 0) {
						List<Product[]> naviViewList = (List<Product[]>) params[0];

						if (naviViewList.size() > 0) { // getItemCounts
							mProductData.put(getTitle(prodCode), naviViewList);
						}

						requestChatProduct(2, divisionNo, callback); // 좋아요 상품
					} // if (params.length > 0)
				}

				@Override
				public void onError(Object... params) {
					requestChatProduct(2, divisionNo, callback); // 좋아요 상품
				}
			}); // new API().etc().prodCart
		}

		else if (prodCode == 2) {
			new API().etc().prodFavorite(mSeller, mBuyer, new API.ResponseHandler() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object... params) {

					if (params.length > 0) {
						List<Product[]> naviViewList = (List<Product[]>) params[0];

						if (naviViewList.size() > 0) { // getItemCounts
							mProductData.put(getTitle(prodCode), naviViewList);
						}

						callback.onSuccess();
					} // if (params.length > 0)
				}

				@Override
				public void onError(Object... params) {
					callback.onError();
				}
			}); // new API().etc().prodFavorite
		}
	}

	/**
	 * Codes other than 0, 1 and 2 give an empty title.
	 */
	private String getTitle(int requestCode) {
		String title = "";

		if (requestCode == 0)
			title = StringUtils.getResourceString(R.string.tp_product_recent);
		else if (requestCode == 1)
			title = StringUtils.getResourceString(R.string.tp_product_cart);
		else if (requestCode == 2)
			title = StringUtils.getResourceString(R.string.tp_product_like);

		return title;
	}

	@Override
	public void onItemClick(boolean isCheck) {
		requestGAEvent("product");
		
		setSendButtonEnable(isCheck);
	}
	
	private void requestGAEvent(String eventAction) {
		// The screen view is sent only when the last recorded page differs. Repeated clicks on
		// this screen therefore send one screen hit and then one event per click.
		if(TocManager.getInstance().LAST_PAGE_ID.equals("/11talk/product_share") == false) {
			TocManager.getInstance().sendToc11GAScreen("/11talk/product_share");
		}
		
		TocManager.getInstance().sendToc11GAEvent("click", "product_share", eventAction);
	}
}
