/*
 * Shows a seller's profile screen from a Seller passed in the launching Intent, then refreshes it
 * with data fetched through SellerManager. onCreate reads the extras and binds the views. It
 * starts a loading animation, draws the passed-in seller at once, and then requests fresh info.
 * The callback replaces mSeller, redraws the profile and builds a horizontal strip of at most ten
 * products parsed from the seller's JSON product list. Clicks return the seller to the caller,
 * dial the seller, toggle favorite status, or open coupon, mini-mall or product pages through
 * TocManager. Leaving the screen reports whether the favorite state changed since launch.
 */
package com.skplanet.ec2sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.ChatData.Product;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.dialog.LoadingDialog;
import com.skplanet.ec2sdk.manager.SellerManager;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.TalkPlusVerticalImageButton;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerProfileActivity extends TalkPlusActivity implements View.OnClickListener {

	ImageView mBackgroundImageView;


	ProfileImageView mSellerProfileImageView;
	TextView mShopNameTextView;
	TextView mSellerSubInfoTextView;
	TextView mProductTitleTextView;

	TalkPlusVerticalImageButton mTalkButton;
	TalkPlusVerticalImageButton mCouponButton;
	TalkPlusVerticalImageButton mFavoriteButton;
	TalkPlusVerticalImageButton mMiniMallButton;
	LoadingDialog mLoadingDialog;

	ImageView mLoadingIcon;
	LinearLayout mMoreLayout;

	HorizontalScrollView mProductScrollView;

	List<Product> mProductList;
	Seller mSeller;

	/**
	 * Favorite flag as received at launch. It is never updated afterwards, so onBackPressed can
	 * compare it with the current flag.
	 */
	boolean mIntialFavorite;

	/**
	 * Compared against "list" and "chat" elsewhere. initInfo overwrites it with the "show_mode"
	 * extra, so this default only holds until that call.
	 */
	String mShowMode = "list";

	/**
	 * Spacer that showCouponIcon reveals together with the coupon button.
	 */
	View mCouponMargin;

    ImageButton mCloseButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_profile);
		// initInfo must run first because initWidget reads mShowMode and mSeller. The profile is
		// drawn from the launch data before the request, so the screen is filled while the network
		// call is pending.
		initInfo();
		initWidget();
		setSellerProfile(mSeller);
		requestSellerInfo();
	}

	/**
	 * Requires a Serializable Seller under "seller_info". Its favorite flag is captured here,
	 * before any refresh can change mSeller.
	 */
	private void initInfo(){
		Intent intent = getIntent();
		mSeller = (Seller) intent.getSerializableExtra("seller_info");
		mIntialFavorite = mSeller.isFavorite();
		mShowMode = intent.getStringExtra("show_mode");

	}



	/**
	 * Binds views and routes every button, the "more" layout and the close button to onClick. The
	 * talk and favorite buttons are restyled only for the "chat" mode and the favorite "on" state;
	 * otherwise the layout's own icon and text stay.
	 */
	private void initWidget(){

		mBackgroundImageView = (ImageView) findViewById(R.id.imageview_background);
		mShopNameTextView = (TextView) findViewById(R.id.textview_shopname);
		mSellerSubInfoTextView = (TextView) findViewById(R.id.textview_subinfo);
		mProductTitleTextView = (TextView) findViewById(R.id.textview_product_title);

		mSellerProfileImageView = (ProfileImageView) findViewById(R.id.imageview_profile);

		mTalkButton = (TalkPlusVerticalImageButton) findViewById(R.id.button_talk);
		mCouponButton = (TalkPlusVerticalImageButton) findViewById(R.id.button_coupon);
		mFavoriteButton = (TalkPlusVerticalImageButton) findViewById(R.id.button_favorite);
		mMiniMallButton = (TalkPlusVerticalImageButton) findViewById(R.id.button_minimall);

		mLoadingIcon = (ImageView) findViewById(R.id.loadingIcon);
		mMoreLayout = (LinearLayout) findViewById(R.id.layout_more);
		mCouponMargin = findViewById(R.id.coupon_margin);
		mCloseButton = (ImageButton) findViewById(R.id.button_close);

		mTalkButton.setOnClickListener(this);
		mCouponButton.setOnClickListener(this);
		mFavoriteButton.setOnClickListener(this);
		mMiniMallButton.setOnClickListener(this);
		mMoreLayout.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);

		// In "chat" mode the talk button becomes a call button; onClick dials for any mode other
		// than "list".
		if(mShowMode.equals("chat")){
			mTalkButton.setIconImage(R.drawable.tp_border_ic_seller_phnoe);
			mTalkButton.setButtonText(getString(R.string.tp_call));
		}

		if(mSeller.isFavorite()){
			mFavoriteButton.setIconImage(R.drawable.tp_border_ic_seller_heart_on);
			mFavoriteButton.setButtonText(getString(R.string.tp_remove_favorite));
		}

		String productTitle = String.format(StringUtils.getResourceString(R.string.tp_favorite_product_format), mSeller.name);

		mProductTitleTextView.setText(productTitle);

		// The animation keeps running until initProductItem hides the icon. If the refresh yields
		// no seller, an empty product string or unparsable JSON, it never stops.
		startProductLoading();

	}

	/**
	 * Builds a looping six-frame animation at 100 ms per frame, so one cycle takes 600 ms.
	 */
	private void startProductLoading(){
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_01_ec2), 100);
		animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_02_ec2), 100);
		animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_03_ec2), 100);
		animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_04_ec2), 100);
		animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_05_ec2), 100);
		animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_06_ec2), 100);
		animation.setOneShot(false);
		mLoadingIcon.setImageDrawable(animation);
		animation.start();
	}

	private void requestSellerInfo() {
		// Fetches the seller by usn. A null result is ignored, leaving the launch data on screen.
		SellerManager.getInstance(getApplicationContext()).info(mSeller.usn, "Y", 0L, 10L, new SellerManager.SellerCallback() {
			@Override
			public void onResult(Seller seller) {
				if (seller != null) {
					// mSeller is replaced but mIntialFavorite is not, so a server-side favorite
					// state that differs from the launch extra counts as a change on back press.
					mSeller = seller;
					// Both favorite states are set here because the fresh data may disagree with
					// what initWidget showed.
					if (seller.isFavorite()) {
						mFavoriteButton.setIconImage(R.drawable.tp_border_ic_seller_heart_on);
						mFavoriteButton.setButtonText(getString(R.string.tp_remove_favorite));
					} else {
						mFavoriteButton.setIconImage(R.drawable.tp_border_ic_seller_heart_off);
						mFavoriteButton.setButtonText(getString(R.string.tp_register_favorite));
					}
					setSellerProfile(seller);
					setSellerProduct(seller);
				}
			}
		});
	}

	/**
	 * Null-safe. The background is loaded only for a non-empty URL, with the default background
	 * used as placeholder and on error.
	 */
	private void setSellerProfile(Seller seller){

		if(seller != null){

			if(!TextUtils.isEmpty(seller.profileBackground)){
				Picasso.with(getApplicationContext()).load(seller.profileBackground).error(R.drawable.tp_seller_profile_background).placeholder(R.drawable.tp_seller_profile_background).into(mBackgroundImageView);
			}

			// In both callers mSeller and seller are the same object, so mSeller.usn is the usn of
			// the seller being drawn.
			mSellerProfileImageView.setNetworkImage("SB", mSeller.usn, seller.profileImage, ProfileImageView.Transform.round);
			mShopNameTextView.setText(seller.name);
			mSellerSubInfoTextView.setText(seller.profileMessage);

			// The coupon button is only ever revealed here, never hidden again. Type "01" formats
			// the value through tp_price_format1, "02" appends a percent sign (couponValue "10"
			// gives "10%"), and any other type leaves empty text on a visible button.
			if("Y".equals(seller.isFavoriteCpn)){
				String buttonText = "";
				if("01".equals(seller.couponType)){
					buttonText = String.format(getString(R.string.tp_price_format1), StringUtils.convertInteger(seller.couponValue));
				}else if ("02".equals(seller.couponType)) {
					buttonText = seller.couponValue + "%";
				}
				mCouponButton.setButtonText(buttonText);
				showCouponIcon();
			}
		}
	}

	private void showCouponIcon(){
		mCouponButton.setVisibility(View.VISIBLE);
		mCouponMargin.setVisibility(View.VISIBLE);
	}

	/**
	 * Parses prodList, a JSON array string, into a new mProductList. On JSONException the trace is
	 * printed and nothing is displayed. An empty array "[]" still reaches initProductItem, which
	 * shows an empty strip and hides the loading icon.
	 */
	private void setSellerProduct(Seller seller){

		if (!TextUtils.isEmpty(seller.prodList)) {
			mProductList = new ArrayList<Product>();
			try {
				JSONArray prod_list = new JSONArray(seller.prodList);
				for (int i = 0; i < prod_list.length(); i++) {
					JSONObject prodObject = prod_list.getJSONObject(i);
					Product product = new Product();
					product.parse(prodObject);
					mProductList.add(product);
				}

				initProductItem();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void initProductItem() {

		// Builds one horizontal row of inflated product items, shows the scroll view and hides the
		// loading icon.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		mProductScrollView = (HorizontalScrollView) findViewById(R.id.product_scrollview);
		mProductScrollView.setVisibility(View.VISIBLE);
		if (mLoadingIcon != null) {
			mLoadingIcon.setVisibility(View.GONE);
		}

		// show at most 10 products
		int productCount = mProductList.size() < 10 ? mProductList.size() : 10;

		LinearLayout rootLayout = new LinearLayout(getApplicationContext());
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

		for (int i = 0; i < productCount; i++) {

			Product product = mProductList.get(i);

			// Inflated without a parent; the item is attached later by rootLayout.addView.
			View product_item = inflater.inflate(R.layout.profile_dialog_product_item, null);

			ImageView productImage = (ImageView) product_item.findViewById(R.id.prd_image);
			TextView priceTextView = (TextView) product_item.findViewById(R.id.price_textview);

			// An item is added and made clickable only if it has the image view. The Product
			// stored as its tag is read back in onClick, which routes product taps by the id
			// R.id.item_root.
			if (productImage != null) {

				product_item.setTag(product);

				Picasso.with(this).load(product.getThumb()).placeholder(R.drawable.tp_img_no_ec2).into(productImage);
				product_item.setOnClickListener(this);

				rootLayout.addView(product_item);
			}

			if(priceTextView != null){
				// An integer string such as "15000" is formatted through tp_price_format; anything
				// else is shown as it is, followed by tp_price.
				String price;
				try {
					price = String.format(getString(R.string.tp_price_format), Integer.parseInt(product.getProdPrice()));
				} catch (NumberFormatException e) {
					price = product.getProdPrice() + getString(R.string.tp_price);
				}
				priceTextView.setText(price);
			}

		}

		// The row is attached only after every item is built.
		mProductScrollView.addView(rootLayout);

	}

	/**
	 * Returns result 201 with a flag telling whether favorites changed. For example, launched as
	 * not favorite and added here gives true. setResult must precede super, which finishes the
	 * activity. The close button also ends up here.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("seller_info_change", mIntialFavorite != mSeller.isFavorite());
		setResult(201, intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if(id == R.id.button_talk){

			// In "list" mode the seller goes back to the caller with result 200. Every other mode
			// dials instead.
			if(mShowMode.equals("list")){
				sendGAEvent("chat");
				Intent intent = new Intent();
				intent.putExtra("seller_info", mSeller);
				setResult(200, intent);
				finish();
			}else{
				sendGAEvent("phonecall");
				// tel must be non-null for trim. A blank or whitespace-only number shows a toast.
				// ACTION_DIAL only opens the dialer with the number filled in.
				if(!TextUtils.isEmpty(mSeller.tel.trim())){
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mSeller.tel));
					startActivity(intent);
				}else{
					DialogUtils.showToast(getString(R.string.tp_no_phone_number));
				}
			}

		}else if(id == R.id.button_coupon){

			// Coupons are only offered to users who have the seller as a favorite; others get an
			// explanatory popup.
			if(!mSeller.isFavorite()){
				String message = getString(R.string.tp_favorite_coupon_alert);
				DialogUtils.showPopupDialog(message, getSupportFragmentManager());
			}else{
				TocManager.getInstance().showFavoriteCouponDownload(getApplicationContext(), mSeller.id, mSeller.usn, mSeller.shopNo );
			}

		}else if(id == R.id.button_favorite){

			sendGAEvent("like");

			// The loading dialog is shown before the request and hidden at the start of each
			// result callback.
			showLoadingDialog();

			// The current flag picks remove or add. Only a successful result flips mSeller's flag
			// and the button; on failure both stay as they were.
			if(mSeller.isFavorite()){
				SellerManager.getInstance(getApplicationContext()).removeFavorite(mSeller.usn, mSeller.id, true, new SellerManager.SellerRequestCallback() {
					@Override
					public void onResult(boolean isSuccess) {
						hideLoadingDialog();
						if(isSuccess){
							showToast(R.string.tp_chatfragment_clear_favor);
							mSeller.setFavorite(false);
							mFavoriteButton.setIconImage(R.drawable.tp_border_ic_seller_heart_off);
							mFavoriteButton.setButtonText(getString(R.string.tp_register_favorite));
						}else{
							showToast(R.string.tp_chatfragment_clear_favor_fail);
						}

					}
				});
			}else{
				SellerManager.getInstance(getApplicationContext()).addFavorite(mSeller.usn, mSeller.id, "N", true, new SellerManager.SellerRequestCallback() {
					@Override
					public void onResult(boolean isSuccess) {

						hideLoadingDialog();
						if(isSuccess){
							mSeller.setFavorite(true);
							mFavoriteButton.setIconImage(R.drawable.tp_border_ic_seller_heart_on);
							mFavoriteButton.setButtonText(getString(R.string.tp_remove_favorite));
							showToast(R.string.tp_chatfragment_regist_favor_complete);
						}else{
							showToast(R.string.tp_chatfragment_regist_favor_fail);
						}
					}
				});
			}

		}else if(id == R.id.button_minimall){
			// Same action, but the GA label differs by mode.
			if("chat".equals(mShowMode)){
				sendGAEvent("home");
			}else {
				sendGAEvent("minimall_home");
			}
			TocManager.getInstance().showMiniMall(this, mSeller.id, mSeller.usn, "");

		}else if(id == R.id.item_root){
			if("chat".equals(mShowMode)){
				sendGAEvent("product_no");
			}else{
				sendGAEvent("product");
			}
			Product product = (Product) v.getTag();
			if (product != null) {
				TocManager.getInstance().showDetailProduct(this, product.getProductNo());
			}
		}else if(id == R.id.layout_more){
			// Opens the mini-mall like the mini-mall button but sends no GA event.
			TocManager.getInstance().showMiniMall(this, mSeller.id, mSeller.usn, "");
        }else if(id == R.id.button_close){
            onBackPressed();
        }
	}

	/**
	 * Picks the GA area by mode. For example, a mini-mall tap in "chat" mode sends ("click",
	 * "seller_profile", "home").
	 */
	private void sendGAEvent(String label){
		if("chat".equals(mShowMode)){
			sendGAEvent("seller_profile", label);
		}else{
			sendGAEvent("seller_info", label);
		}
	}

	private void sendGAEvent(String area, String label){
		TocManager.getInstance().sendToc11GAEvent("click", area, label);
	}

	/**
	 * Any exception from building or showing the toast is swallowed.
	 */
	private void showToast(int resId) {
		if (getApplicationContext() != null) {
			try {
				DialogUtils.showToast(getString(resId));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reuses a single dialog instance and shows it only when the fragment manager is alive and the
	 * dialog is not already visible, so repeated taps do not stack dialogs. Failures are
	 * swallowed.
	 */
	private void showLoadingDialog() {
		try {
			if (mLoadingDialog == null) {
				mLoadingDialog = LoadingDialog.newInstance();
			}

			if (getSupportFragmentManager() != null && !getSupportFragmentManager().isDestroyed()) {
				if (!mLoadingDialog.isVisible()) {
					mLoadingDialog.show(getSupportFragmentManager(), "loading");
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Dismisses only a dialog that was created and only while the fragment manager is alive;
	 * failures are swallowed.
	 */
	private void hideLoadingDialog() {

		try {
			if (mLoadingDialog != null) {
				if (getSupportFragmentManager() != null && !getSupportFragmentManager().isDestroyed()) {
					mLoadingDialog.dismiss();
				}
			}

		} catch (Exception e) {

		}

	}
}
