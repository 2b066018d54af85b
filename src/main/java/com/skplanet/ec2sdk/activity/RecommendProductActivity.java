/*
 * Lets the user pick one product from a seller's catalog and hands it back to the calling screen.
 * onCreate reads the seller id and seeds the category list with an all-products entry, then
 * requests categories; when that call returns, initCategory sends the first product request. Every
 * product request is built by makeRequestParam from the shared fields mRequestType, mRequestPage,
 * mCurrentCategory and the search text, and requestProductList either replaces the grid (page 0)
 * or appends a page reached by scrolling. Search mode saves the prior filter in mBeforeRequestType
 * and onBackPressed restores it. Tapping a grid cell toggles its check overlay and enables the
 * send button, which returns the product with result code 200.
 */
package com.skplanet.ec2sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ProductGridAdapter;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.api.API.ResponseHandler;
import com.skplanet.ec2sdk.data.Category;
import com.skplanet.ec2sdk.data.ChatData.Product;
import com.skplanet.ec2sdk.dialog.LoadingDialog;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendProductActivity extends TalkPlusActivity implements OnClickListener, OnItemClickListener{

	/**
	 * The filter a product request carries: e_category adds the category number, e_search adds the
	 * search keyword, and e_none adds neither.
	 */
	private enum E_REQUEST_TYPE {
		e_category,
		e_search,
		e_none
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_product);
		
		// makeRequestParam parses this value with Long.parseLong for every request, so it has to
		// be a numeric string.
		mSeller = getIntent().getStringExtra("seller");
		
		initTitle();
		
		mCategoryList = new ArrayList<Category>();
		// The built-in entry is added before any server categories, so it always sits at position
		// 0. onItemClick indexes mCategoryList by list position, and its label is compared to the
		// all-products string to leave off the count suffix.
		Category category = new Category();
		category.categoryNo = "0";
		category.categoryName = StringUtils.getResourceString(R.string.tp_all_product);
		
		mCategoryList.add(category);
		
		initControl();
		
		// The first product request is sent only after the category call returns, from
		// initCategory. If that call fails, initCategory still runs with only the built-in entry.
		requestCategoryList();
		
		mSendButton = (Button) findViewById(R.id.send_btn);
		
		if (Conf.isBuyer()) {
			mSendButton.setText(StringUtils.getResourceString(R.string.tp_recommend_select_buyer));
		}
		
		// Starts disabled. setSendButtonEnable turns it on only when a grid cell is selected, and
		// off when the selection is cleared or the list is reloaded.
		mSendButton.setEnabled(false);
		mSendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				requestGAEvent("question", "ok");
				
				// mSelectedProduct is null again after the same cell is tapped a second time, so a
				// click then does nothing.
				if (mSelectedProduct != null) {
					Intent resultIntent = new Intent();

					Product product = mSelectedProduct;

					resultIntent.putExtra("prodCode", product.getProductNo());
					resultIntent.putExtra("prodName", product.getProductNm());
					resultIntent.putExtra("prodPrice", product.getProdPrice());
					resultIntent.putExtra("prodThumb", product.getThumb());

					// The caller reads the four extras prodCode, prodName, prodPrice and prodThumb
					// under result code 200.
					setResult(200, resultIntent);
					
					finish();
				}
				
			}
		});
		
		
		// Dismissed only by the delayed task in initProduct, which runs when a page-0
		// response succeeds or the first product request fails.
		mLoadingDialog = LoadingDialog.newInstance();
		mLoadingDialog.show(getSupportFragmentManager(), "loadin_dialog");
			
	}

	private void initTitle() {
		mTitleBackBtn = (ImageView) findViewById(R.id.back_btn);
		mTitleSearchOnBtn = (ImageView) findViewById(R.id.search_on_btn);
		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mTitleSearchEdit = (EditText) findViewById(R.id.search_edit);
		mTitleSearchClearBtn = (ImageButton) findViewById(R.id.search_clear_btn);
		mTitleSearchBtn = (ImageButton) findViewById(R.id.search_btn);
		
		if (Conf.isSeller()) {
			mTitleTextView.setText(getString(R.string.tp_select_product));
		} else {
			mTitleTextView.setText(getString(R.string.tp_select_product));
		}
		
		mTitleSearchBtn.setOnClickListener(this);
		mTitleSearchOnBtn.setOnClickListener(this);
		mTitleSearchClearBtn.setOnClickListener(this);
		mTitleBackBtn.setOnClickListener(this);
		
		// Shows the clear button once the field has text. It hides the button on empty text only
		// while the search button is visible.
		mTitleSearchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String strSearchText = s.toString();
				
				if (strSearchText.length() > 0) {
					if (mTitleSearchClearBtn.getVisibility() == View.GONE) {
						mTitleSearchClearBtn.setVisibility(View.VISIBLE);
					}
				} else {
					if (mTitleSearchBtn.getVisibility() == View.VISIBLE) {
						mTitleSearchClearBtn.setVisibility(View.GONE);
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mTitleSearchEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
				boolean result = false;
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					if (mSelectCheckImage != null) {
						Resources resFile = getResources();
						// Removes the check mark from the previously selected cell, because the
						// grid is about to be replaced by search results.
						mSelectCheckImage.setForeground(resFile.getDrawable(R.drawable.share_check_off));
					}
					
					// The page is reset before makeRequestParam runs, since that method computes
					// start as mRequestPage * 30.
					mRequestPage = 0;
					
					RequestParams requestParams = makeRequestParam(E_REQUEST_TYPE.e_search);
					// Stored after building the params so that later scroll-triggered pages keep
					// using the keyword filter.
					mRequestType = E_REQUEST_TYPE.e_search;
					
					requestProductList(requestParams, false);
					
					setSendButtonEnable(false);
					
					result = true;
					break;
				}
				
				return result;
			}
		});
	}
	
	/**
	 * The check overlay of the grid cell that was tapped last. It is switched to share_check_off
	 * whenever the selection is dropped or the list is reloaded.
	 */
	private FrameLayout mSelectCheckImage;
	
	private void initControl() {
		mCategory = (LinearLayout)findViewById(R.id.category);
		
		mSelectedCategoryView = (TextView)findViewById(R.id.category_selected_view);
		
		mCategoryListView = (ListView)findViewById(R.id.category_list);
		
		mProductGridView = (GridView)findViewById(R.id.product_grideview);
		
		mProductGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Product product = (Product) mProductGridAdapter.getItem(position);
				
				if (product != null) {
					
					requestGAEvent("all_product", "product_select");
					
					// A second tap on the product with the same product number deselects it and
					// disables the send button. Any other tap moves the check mark to the tapped
					// cell.
					if (mSelectedProduct != null && mSelectCheckImage != null && mSelectedProduct.getProductNo().equals(product.getProductNo())) {
						if (mSelectCheckImage != null) {
							mSelectedProduct = null;
							
							Resources resFile = getResources();
							mSelectCheckImage.setForeground(resFile.getDrawable(R.drawable.share_check_off));
							
							setSendButtonEnable(false);
						}
					} else {
						if (mSelectCheckImage != null) {
							Resources resFile = getResources();
							mSelectCheckImage.setForeground(resFile.getDrawable(R.drawable.share_check_off));
						}

						// The overlay is looked up inside the tapped cell view. If the cell has
						// none, the product is still selected but no check mark is drawn.
						FrameLayout v = (FrameLayout)view.findViewById(R.id.product_check);
						if (v != null) {
							Resources resFile = getResources();
							mSelectCheckImage = v;
							mSelectCheckImage.setForeground(resFile.getDrawable(R.drawable.share_check_on));
						}

						mSelectedProduct = product;
						
						setSendButtonEnable(true);
					}
					
					
				}
				
				// Runs even when the tap cleared the selection, so the adapter is told about every
				// tapped product.
				mProductGridAdapter.setSelectProduct(product);
			}
		});
		
		mProductGridView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
				// Skips scroll callbacks that come before the grid has laid out any items.
				if (visibleItemCount == 0 || totalItemCount == 0) {
					return;
				}
				
				// Fetches the next page once the last item is visible and the total has changed
				// since the last fetch. Example: with 30 items, first 20 and 10 visible, the sum
				// is 30, so page 1 is requested with start 30. Later callbacks at a total of 30 do
				// nothing until more items arrive.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount && (beforeTotalCount != totalItemCount)) {
					beforeTotalCount = totalItemCount;
					
					// Incremented before the params are built, so the new start offset points past
					// the items already loaded.
					mRequestPage++;
					
					RequestParams requestParams = makeRequestParam(mRequestType);
					requestProductList(requestParams, true);
				}
			}
		});
		
		mSearchEmptyLayout = (LinearLayout)findViewById(R.id.empty_search_layout);
		mSearchStringTextView = (TextView)findViewById(R.id.search_string_textView);
		mShowAllProductButton = (Button)findViewById(R.id.btn_show_all_product);
		// This button sits on the empty-search layout. It leaves search mode and reloads page 0 of
		// all products without any filter.
		mShowAllProductButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DisplayUtils.closeKeyboard(mTitleSearchEdit);
				setTitleSearchVisible(false);
				
				mSelectedCategoryView.setText(StringUtils.getResourceString(R.string.tp_all_product));
				mCurrentCategory = 0;
				mRequestPage = 0;
				mRequestType = E_REQUEST_TYPE.e_none;
				
				RequestParams requestParams = makeRequestParam(mRequestType);
				requestProductList(requestParams, false);
			}
		});
		
		mEmptyProductLayout = (LinearLayout)findViewById(R.id.empty_product_layout);
		mProductLayout = (LinearLayout)findViewById(R.id.product_layout);
		
	}
	
	@Override
	public void onClick(View v) {
		// While the search bar is open, the back arrow only leaves search mode, through
		// onBackPressed. Otherwise it closes the screen without a result.
		if (v.getId() == R.id.back_btn) {
			if(mTitleSearchLayout.getVisibility() == View.VISIBLE){
				onBackPressed();
			}else{
				finish();
			}
		} else if (v.getId() == R.id.search_on_btn) {
			requestGAEvent("search", "btn");
			
			mTitleSearchEdit.setText("");
			setTitleSearchVisible(true);
			
			// Saved so that onBackPressed can return to the category or all-products filter that
			// was active before the search.
			mBeforeRequestType = mRequestType;
			if (mSelectCheckImage != null) {
				Resources resFile = getResources();
				mSelectCheckImage.setForeground(resFile.getDrawable(R.drawable.share_check_off));
				mSelectCheckImage = null;
			}

			// Closes the category dropdown if it was open, because the search bar takes its place.
			mCategory.setVisibility(View.GONE);
			setSendButtonEnable(false);
		} else if (v.getId() == R.id.search_clear_btn) {
			mTitleSearchEdit.setText("");
		} else if (v.getId() == R.id.search_btn) {
			// An empty keyword shows a toast and sends no request.
			if (TextUtils.isEmpty(mTitleSearchEdit.getText().toString())) {
				DialogUtils.showToast(getApplicationContext(), StringUtils.getResourceString(R.string.tp_input_search_keyword));
			} else {
				if (mSelectCheckImage != null) {
					Resources resFile = getResources();
					mSelectCheckImage.setForeground(resFile.getDrawable(R.drawable.share_check_off));
				}
				
				mRequestPage = 0;
				
				RequestParams requestParams = makeRequestParam(E_REQUEST_TYPE.e_search);
				mRequestType = E_REQUEST_TYPE.e_search;
				
				requestProductList(requestParams, false);
				
				setSendButtonEnable(false);
			}
		}
		
	}
	
	/**
	 * Switches the header between the title and the search field. It sets the product area's top
	 * margin to 0dp in search mode and to 49dp otherwise, with 10dp left and right margins in both
	 * cases.
	 */
	private void setTitleSearchVisible(boolean isOn) {
		if(isOn) {
			mTitleTextView.setVisibility(View.GONE);
			mTitleSearchOnBtn.setVisibility(View.GONE);
			mTitleSearchLayout.setVisibility(View.VISIBLE);
			
			// mCategoryLayout stays null until initCategory has run.
			if (mCategoryLayout != null) {
				mCategoryLayout.setVisibility(View.GONE);
			}
			
			MarginLayoutParams marginLayoutParams = (MarginLayoutParams)mProductLayout.getLayoutParams();
			marginLayoutParams.setMargins((int)DisplayUtils.dipToPixels(getApplicationContext(), 10), 0, (int)DisplayUtils.dipToPixels(getApplicationContext(), 10), 0);
			mProductLayout.requestLayout();
		} else {
			mTitleTextView.setVisibility(View.VISIBLE);
			mTitleSearchOnBtn.setVisibility(View.VISIBLE);
			mTitleSearchLayout.setVisibility(View.GONE);
			
			// The category bar returns only when the grid currently has products.
			if (mCategoryLayout != null && mProductGridAdapter.getCount() > 0) {
				mCategoryLayout.setVisibility(View.VISIBLE);
			}
			
			MarginLayoutParams marginLayoutParams = (MarginLayoutParams)mProductLayout.getLayoutParams();
			marginLayoutParams.setMargins((int)DisplayUtils.dipToPixels(getApplicationContext(), 10), (int)DisplayUtils.dipToPixels(getApplicationContext(), 49), (int)DisplayUtils.dipToPixels(getApplicationContext(), 10), 0);
			mProductLayout.requestLayout();
		}
	}
	
	/**
	 * The success and error paths both end in initCategory, so the first product request is sent
	 * whatever the category call returns.
	 */
	private void requestCategoryList() {
		API api = new API();
		api.seller().category(mSeller, new ResponseHandler() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object... params) {
				// Server categories are appended only when the first result is a list. They always
				// follow the built-in entry.
				if (params.length > 0 && params[0] instanceof ArrayList<?>) {
					mCategoryList.addAll((ArrayList<Category>) params[0]);
				}
				
				initCategory();
			}
			
			@Override
			public void onError(Object... params) {
				initCategory();
			}
		});
	}
	
	/**
	 * Creates the category adapter, wires the dropdown toggle and sends the first page-0 request
	 * for all products.
	 */
	private void initCategory() {
		mCategoryArapter = new CategoryAdapter();
		mCategoryListView.setAdapter(mCategoryArapter);
		
		mCategoryListView.setOnItemClickListener(this);
		
		
		// With more than four entries the list gets a fixed height of 175dp. Shorter lists keep
		// the height from the layout.
		if (mCategoryList.size() > 4) {
			setCategoryListViewHeight();
		}
		
		mSelectedCategoryView.setText(StringUtils.getResourceString(R.string.tp_all_product));
		mBtnCategory = (ImageView)findViewById(R.id.btn_category);
		
		
		mCategoryLayout = (LinearLayout)findViewById(R.id.category_layout);
		mCategoryLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCategory.getVisibility() != View.VISIBLE) {
					categoryOpen();
				} else {
					categoryClose();
				}
			}
		});
		
		mRequestPage = 0;
		
		RequestParams requestParams = makeRequestParam(E_REQUEST_TYPE.e_none);
		mRequestType = E_REQUEST_TYPE.e_none;
		
		requestProductList(requestParams, false);
	}
	
	private void requestProductList(RequestParams requestParams, final boolean isNext) {
		API api = new API();
		api.seller().products(requestParams, new ResponseHandler() {
			
			@Override
			public void onSuccess(Object... params) {
				
				@SuppressWarnings("unchecked")
				ArrayList<Product> arrProduct = (ArrayList<Product>) params[0];
				
				if (isNext == false) {
					initProduct(arrProduct);
				} else {
					// A next page is appended item by item and then redrawn once. The screen's
					// visibility is left as it was.
					for (Product product : arrProduct) {
						mProductGridAdapter.addProduct(product);
					}
					mProductGridAdapter.notifyDataSetChanged();
				}
				
				// Visibility is worked out only for page-0 responses. A search with no results
				// shows the typed keyword in the empty-search layout. The category filter keeps
				// the category bar visible even when the list is empty, so another category can be
				// picked.
				if (mRequestPage == 0 && mRequestType == E_REQUEST_TYPE.e_search) {
					if (mProductGridAdapter.getCount() > 0) {
						
						// mCategoryLayout is already set at this point, because the first product
						// request is sent from initCategory.
						mCategoryLayout.setVisibility(View.GONE);
						
						mSearchEmptyLayout.setVisibility(View.GONE);
						mEmptyProductLayout.setVisibility(View.GONE);
						mProductLayout.setVisibility(View.VISIBLE);
					} else {
						mCategoryLayout.setVisibility(View.GONE);
						mSearchStringTextView.setText(mTitleSearchEdit.getText().toString());
						mSearchEmptyLayout.setVisibility(View.VISIBLE);
						mEmptyProductLayout.setVisibility(View.GONE);
						mProductLayout.setVisibility(View.GONE);
					}
				} else if (mRequestPage == 0 && mRequestType == E_REQUEST_TYPE.e_category) {
					if (mProductGridAdapter.getCount() > 0) {
						
						mCategoryLayout.setVisibility(View.VISIBLE);
						
						mSearchEmptyLayout.setVisibility(View.GONE);
						mEmptyProductLayout.setVisibility(View.GONE);
						mProductLayout.setVisibility(View.VISIBLE);
					} else {
						mCategoryLayout.setVisibility(View.VISIBLE);
						
						mSearchEmptyLayout.setVisibility(View.GONE);
						mProductLayout.setVisibility(View.GONE);
						mEmptyProductLayout.setVisibility(View.VISIBLE);
					}
				} else if (mRequestPage == 0 && mRequestType == E_REQUEST_TYPE.e_none) {
					if (mProductGridAdapter.getCount() > 0) {
						
						mCategoryLayout.setVisibility(View.VISIBLE);
						
						mSearchEmptyLayout.setVisibility(View.GONE);
						mEmptyProductLayout.setVisibility(View.GONE);
						mProductLayout.setVisibility(View.VISIBLE);
					} else {
						// With no products at all and no filter, the category bar is hidden and
						// the empty-product layout is shown.
						mCategoryLayout.setVisibility(View.GONE);
						
						mSearchEmptyLayout.setVisibility(View.GONE);
						mProductLayout.setVisibility(View.GONE);
						mEmptyProductLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void onError(Object... params) {
				// A failed next page moves the page counter back and clears beforeTotalCount. The
				// next scroll to the end then asks for the same page again, for example page 1
				// fails, the counter returns to 0, and the next trigger requests page 1.
				if (isNext) {
					mRequestPage--;
					beforeTotalCount = 0;
				} else if (mProductGridAdapter == null) {
					// A failed first request still creates the adapter, with an empty list, so
					// later code can use it and the loading dialog gets dismissed.
					initProduct(new ArrayList<Product>());
				}
			}
		});
	}
	
	private void initProduct(ArrayList<Product> arrProduct) {
		// The first page-0 response, or the first failed request, creates the adapter. Later
		// page-0 responses swap its list and scroll back to the top.
		beforeTotalCount = 0;
		if (mProductGridAdapter == null) {
			mProductGridAdapter = new ProductGridAdapter(getApplicationContext(), arrProduct);
			mProductGridView.setAdapter(mProductGridAdapter);
		} else {
			mProductGridAdapter.setProductList(arrProduct);
			mProductGridAdapter.notifyDataSetChanged();
			mProductGridView.smoothScrollToPosition(0);
		}
		
		Handler handler = new Handler();
		// Dismisses the loading dialog after a 1000 ms delay.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mLoadingDialog.dismiss();
			}
		}, 1000);
	}
	
	/**
	 * Fixes the category list at 175dp, which onCreate's flow applies only when there are more
	 * than four categories.
	 */
	private void setCategoryListViewHeight(){
		LayoutParams layoutParams = mCategoryListView.getLayoutParams();
		layoutParams.height = (int)DisplayUtils.dipToPixels(getApplicationContext(), 175);
		mCategoryListView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Swaps the arrow icon to its close state and slides the dropdown in from the top.
	 */
	private void categoryOpen() {
		mBtnCategory.setImageResource(R.drawable.tp_selectbox_close);
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_top_to_bottom);
		mCategory.setAnimation(animation);
		mCategory.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Swaps the arrow icon back to its open state and shrinks the dropdown out of view.
	 */
	private void categoryClose() {
		mBtnCategory.setImageResource(R.drawable.tp_selectbox_open);
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink_from_bottom);
		mCategory.setAnimation(animation);
		mCategory.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.category_list) {
			
			requestGAEvent("all_product", "more");
			
			// The list position maps straight onto mCategoryList, so position 0 is the built-in
			// all-products entry.
			Category selectedCategory = mCategoryList.get(position);
			String strSelectedCategory = selectedCategory.categoryName;
			
			if (!strSelectedCategory.equals(StringUtils.getResourceString(R.string.tp_all_product))) {	// 전체 제품보기가 아닌 것만.
				// Builds the same label that CategoryAdapter.getView shows. Example: a category
				// named Shoes with count 12 becomes "Shoes(12)", and getView highlights the row
				// whose label matches this text.
				strSelectedCategory += String.format("(%s)", selectedCategory.ctegoryCount);
			}
			
			mSelectedCategoryView.setText(strSelectedCategory);
			
			mRequestPage = 0;
			// The built-in entry parses to 0, so picking it sends an e_category request with
			// category 0.
			mCurrentCategory = Integer.parseInt(selectedCategory.categoryNo);
			
			RequestParams requestParams = makeRequestParam(E_REQUEST_TYPE.e_category);
			mRequestType = E_REQUEST_TYPE.e_category;
			
			requestProductList(requestParams, false);
			
			categoryClose();
			
			// Redraws the rows so the highlight moves to the row that matches the new label.
			mCategoryArapter.notifyDataSetChanged();
			
			if (mSelectCheckImage != null) {
				Resources resFile = getResources();
				mSelectCheckImage.setForeground(resFile.getDrawable(R.drawable.share_check_off));
			}
			
			setSendButtonEnable(false);
		}
	}
	
	/**
	 * Enabled state and background color change together: mdn_cert_btn_on when enabled,
	 * mdn_cert_btn_off when not.
	 */
	private void setSendButtonEnable(boolean isEnable) {
		mSendButton.setEnabled(isEnable);
		
		if (isEnable) {
			mSendButton.setBackgroundResource(R.color.mdn_cert_btn_on);
		} else {
			mSendButton.setBackgroundResource(R.color.mdn_cert_btn_off);
		} 
	}
	
	/**
	 * Adapter for the category dropdown. It reads mCategoryList directly, so entries added to that
	 * list show after the next notifyDataSetChanged.
	 */
	public class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCategoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCategoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Holds the row's views and is stored as the row's tag, so recycled rows skip the
		 * findViewById lookups.
		 */
		public class CategoryViewHeader {
			public LinearLayout categoryLayout;
			public TextView categoryTextView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Category category = mCategoryList.get(position);

			CategoryViewHeader viewHeader;

			// Inflates a row only when there is no recycled view to reuse.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.product_category_item, null);

				viewHeader = new CategoryViewHeader();
				viewHeader.categoryLayout = (LinearLayout) v.findViewById(R.id.category_item_layout);
				viewHeader.categoryTextView = (TextView) v.findViewById(R.id.category_item_textview);

				v.setTag(viewHeader);
			} else {
				viewHeader = (CategoryViewHeader) v.getTag();
			}

			String strCategory = category.categoryName;
			
			if (!strCategory.equals(StringUtils.getResourceString(R.string.tp_all_product))) {	// 전체 제품보기가 아닌 것만.
				strCategory += String.format("(%s)", category.ctegoryCount);
			}
			viewHeader.categoryTextView.setText(strCategory);
			
			//현재 선택 되어있는 카테고리 색상 변경.
			if(strCategory.equals(mSelectedCategoryView.getText().toString())){
				viewHeader.categoryLayout.setBackgroundResource(R.color.recom_product_category_item_select);
				viewHeader.categoryTextView.setTextColor(DisplayUtils.getColor(getApplicationContext(), R.color.tp_active));
			}else{
				viewHeader.categoryLayout.setBackgroundResource(R.drawable.product_category_item);
				viewHeader.categoryTextView.setTextColor(DisplayUtils.getColor(getApplicationContext(), R.color.tp_inactive));
			}
			
			return v;
		}
	}
	
	private ArrayList<Category>		mCategoryList;
	private LinearLayout			mCategoryLayout;
	private LinearLayout			mCategory;
	private TextView mSelectedCategoryView;
	private ListView mCategoryListView;
	private ImageView mBtnCategory;
	private CategoryAdapter mCategoryArapter;
	private ImageView mTitleBackBtn;
	private ImageView mTitleSearchOnBtn;
	private TextView mTitleTextView;
	private LinearLayout mTitleSearchLayout;
	private EditText mTitleSearchEdit;
	private ImageButton mTitleSearchClearBtn;
	private ImageButton mTitleSearchBtn;
	GridView mProductGridView;
	private LinearLayout mEmptyProductLayout;
	private LinearLayout mProductLayout;
	private Button mSendButton;
	private Button mShowAllProductButton;
	private LoadingDialog mLoadingDialog;
	private TextView mSearchStringTextView;
	
	private String mSeller = "";
	private Product mSelectedProduct = null;
	ProductGridAdapter mProductGridAdapter;
	private LinearLayout mSearchEmptyLayout; // 상품이 0 건일때(검색)
	
	/**
	 * Zero-based page index. Every request asks for 30 rows starting at mRequestPage * 30.
	 */
	private int mRequestPage = 0;
	/**
	 * Category number sent with e_category requests. It is set from the tapped entry's categoryNo.
	 */
	private int mCurrentCategory = 0;
	
	/**
	 * The filter that scroll-triggered pages reuse. requestProductList also checks it to choose
	 * the page-0 layout.
	 */
	private E_REQUEST_TYPE mRequestType = E_REQUEST_TYPE.e_none;
	private E_REQUEST_TYPE mBeforeRequestType = E_REQUEST_TYPE.e_none;
	
	/**
	 * The grid item count when the last next-page request was sent. It stops a second request for
	 * the same end of the list and is reset to 0 by initProduct and by a failed next page.
	 */
	int beforeTotalCount = 0;
	
	@Override
	public void onBackPressed() {
		// In search mode, back closes the keyboard and search bar, restores the saved filter and
		// reloads page 0. Otherwise the default back handling runs.
		if(mTitleSearchLayout.getVisibility() == View.VISIBLE){
			DisplayUtils.closeKeyboard(mTitleSearchEdit);
			setTitleSearchVisible(false);
			mRequestType = mBeforeRequestType;
			mRequestPage = 0;
			RequestParams requestParams = makeRequestParam(mRequestType);
			requestProductList(requestParams, false);
			
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Puts seller, row 30 and start into a JSON object, plus category or keyword according to the
	 * type. It encrypts the JSON text with AES256Encrypt and sends it as the single encrypt_data
	 * parameter. Example: page 2 gives start 60.
	 */
	private RequestParams makeRequestParam(E_REQUEST_TYPE request_type) {
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("seller", Long.parseLong(mSeller));
			
			jsonObject.put("row", 30);
			jsonObject.put("start", mRequestPage * 30);
			
			switch (request_type) {
			case e_category:
				jsonObject.put("category", mCurrentCategory);
				break;
				
			case e_search:
				jsonObject.put("keyword", mTitleSearchEdit.getText().toString());
				break;

			default:
				break;
			}
			
			
		} catch (JSONException e) {
			// On a JSONException the object built so far is still encrypted and sent.
			e.printStackTrace();
		}
		
		RequestParams requestParams = new RequestParams();
		
		String encryptData = CryptoUtils.AES256Encrypt(jsonObject.toString());
		
		requestParams.put("encrypt_data", encryptData);
		
		return requestParams;
	}
	
	// GA tracking
	private void requestGAEvent(String category, String action) {
		
		// Sends a screen view before the click event only when the last recorded page id equals
		// this path.
		if(TocManager.getInstance().LAST_PAGE_ID.equals("/11talk/other_product")){
			TocManager.getInstance().sendToc11GAScreen("/11talk/other_product");
		}
		
		TocManager.getInstance().sendToc11GAEvent("click", category, action);
	}
}
