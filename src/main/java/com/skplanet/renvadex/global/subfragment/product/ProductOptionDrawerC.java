package com.skplanet.renvadex.global.subfragment.product;
import android.view.GestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapterC;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapterC;
import org.json.JSONObject;
import skt.tmall.mobile.util.Trace;

/**
 * 상품 세로형 옵션/스마트옵션 화면
 *
 */
public class ProductOptionDrawerC extends ProductOptionDrawer {

	int minHeight;
	int maxHeight;
	int cutlineHeight;
	int closedHeight;
	int bottomHeight;
	int handleIconHeight;
	View drawer_root;
	View drawer_handle;
	View bottomRoot;
	View drawer_handle_icon;
	ListView optionList;
	ListView optionPopupList;
	ProductOptionAdapterC optionListAdapter = null;
	ProductOptionSelectAdapterC optionSelectListAdapter = null;
	JSONObject data;
	JSONObject optData;
	String prdNo;
	View price_layer;


	float MAX_HEIGHT_RATE = 0.95f;


	/* gesture */
	GestureDetector mGestureDetector;
	boolean drawer_handle_icon_touching = false;
	int status = 0;
	int userSet = 0;

	String changeCupnYN = null;

	boolean show11PayToopTip = true;

	// layer 클릭 이벤트
	View.OnClickListener onClickBtnRightBg2 = null;

	boolean initialized = false;
	boolean initializedRequest = false;

	boolean isPopupListScrolling = false;

	boolean showingIndicator = false;
	View connectingView = null;

	/**
	 * Routes row clicks by cell type. Types 2 and 3 open the popup select list with modes 1 and 0.
	 * Types 4 and 5 can remove a tag. Types 4 and 6 can open the smart option popup (mode 2) or
	 * the option popup (mode 3) for the tapped tag.
	 */
	ProductOptionDrawer.OnCellClickListener onCellClickListener = new ProductOptionDrawer.OnCellClickListener() {

		@Override
		public void onClick(int type, int sub_type, int position, JSONObject json) {

			try {
	    		switch (type) {

				case 2: {
	    			// The same option list data and product data are handed to the popup adapter.
	    			// Only the mode argument differs between cases 2 and 3.
	    			optionSelectListAdapter.setData(optionListAdapter.getData(), data, onPopupCellClickListener, (LinearLayout)findViewById(2131494668), ProductOptionDrawerC.this, 1);
	    			showPopupOptionSelectListView();
	    		}
	    		break;

	    		case 3: {
	    			optionSelectListAdapter.setData(optionListAdapter.getData(), data, onPopupCellClickListener, (LinearLayout)findViewById(2131494668), ProductOptionDrawerC.this, 0);
	    			showPopupOptionSelectListView();
	    		}
	    		break;

	    		case 4:
	    		{
	    			if( sub_type == 2131494104) {

	      				// The tab type list and tab data list are parallel. They must always be
	      				// changed at the same index so a type keeps matching its data.
	      				optionListAdapter.getTabTypeList().remove(position);
	    				optionListAdapter.getTabDataList().remove(position);

	    				// 들어있는 태그중에 타입 4 또는 5 태그가 있는지 여부
                        int i = 0;
                        boolean hasExpressOnTagList = false;
                        for( i=0; i<optionListAdapter.getTabTypeList().size(); i++) {
                            // Entries of the tab type list are boxed Integers, so they are unboxed
                            // before comparing.
                            if( ((Integer) optionListAdapter.getTabTypeList().get(i)).intValue() == 4
                                    || ((Integer) optionListAdapter.getTabTypeList().get(i)).intValue() == 5 ){
                                hasExpressOnTagList = true;
                                break;
                            }
                        }

                        // 남은 4/5 태그가 없으면 타입 8 태그도 삭제
                        if(hasExpressOnTagList == false ) {
                            for( i=0; i<optionListAdapter.getTabTypeList().size(); i++) {
                                if( ((Integer) optionListAdapter.getTabTypeList().get(i)).intValue() == 8 ){
                                    optionListAdapter.getTabTypeList().remove(i);
                                    optionListAdapter.getTabDataList().remove(i);
                                }

                            }

                        }

	    			} else if( sub_type == 2131494106 ) {

	    				// For this sub type the tag data at the position must be a JSONObject. Any
	    				// other entry throws and is caught below.
	    				JSONObject smartOptJson = (JSONObject) optionListAdapter.getTabDataList().get(position);

	    				optionSelectListAdapter.setData(optionListAdapter.getData(), data, onPopupCellClickListener, (LinearLayout)findViewById(2131494668), ProductOptionDrawerC.this, 2, smartOptJson);
	    				showPopupOptionSelectListView();

	    			} else if( sub_type == 2131494108 ) {

	    				JSONObject optJson = (JSONObject) optionListAdapter.getTabDataList().get(position);

	    				optionSelectListAdapter.setData(optionListAdapter.getData(), data, onPopupCellClickListener, (LinearLayout)findViewById(2131494668), ProductOptionDrawerC.this, 3, optJson);
	    				showPopupOptionSelectListView();

	    			}


	    			// Refresh the rows after the tag lists changed, before recomputing the price.
	    			optionListAdapter.notifyDataSetChanged();

	    			updatePrice();

					// 쿠폰 리프레쉬
					requestCouponInfo();

					// 입력 옵션 여부 판단해서 합계 레이어 오픈
					if(isOptionSelected() && optionPopupList.getVisibility() == View.GONE)
						price_layer.setVisibility(View.VISIBLE);
					else
						price_layer.setVisibility(View.GONE);

	    		}
	    		break;

	    		case 5:
	    		{
	    			if( sub_type == 2131494104) {

	      				// This mirrors the removal in case 4, with the 4/5 check done in the other
	      				// order. A match on either type keeps type 8 tags.
	      				optionListAdapter.getTabTypeList().remove(position);
	    				optionListAdapter.getTabDataList().remove(position);

	    				// 들어있는 태그중에 타입 4 또는 5 태그가 있는지 여부
                        int i = 0;
                        boolean hasExpressOnTagList = false;
                        for( i=0; i<optionListAdapter.getTabTypeList().size(); i++) {
                            if( ((Integer) optionListAdapter.getTabTypeList().get(i)).intValue() == 5
                                    || ((Integer) optionListAdapter.getTabTypeList().get(i)).intValue() == 4 ){
                                hasExpressOnTagList = true;
                                break;
                            }
                        }

                        // 남은 4/5 태그가 없으면 타입 8 태그도 삭제
                        if(hasExpressOnTagList == false ) {
                            for( i=0; i<optionListAdapter.getTabTypeList().size(); i++) {
                                if( ((Integer) optionListAdapter.getTabTypeList().get(i)).intValue() == 8 ){
                                    optionListAdapter.getTabTypeList().remove(i);
                                    optionListAdapter.getTabDataList().remove(i);
                                }

                            }

                        }

	    			}


	    			optionListAdapter.notifyDataSetChanged();

	    			updatePrice();

					// 쿠폰 리프레쉬
					requestCouponInfo();

					// 입력 옵션 여부 판단해서 합계 레이어 오픈
					if(isOptionSelected() && optionPopupList.getVisibility() == View.GONE)
						price_layer.setVisibility(View.VISIBLE);
					else
						price_layer.setVisibility(View.GONE);

	    		}
	    		break;

	    		case 6:
	    		{
	    			if( sub_type == 2131494106 ) {

	    				JSONObject smartOptJson = (JSONObject) optionListAdapter.getTabDataList().get(position);

	    				optionSelectListAdapter.setData(optionListAdapter.getData(), data, onPopupCellClickListener, (LinearLayout)findViewById(2131494668), ProductOptionDrawerC.this, 2, smartOptJson);
	    				showPopupOptionSelectListView();

	    			} else if( sub_type == 2131494108 ) {

	    				JSONObject optJson = (JSONObject) optionListAdapter.getTabDataList().get(position);

	    				optionSelectListAdapter.setData(optionListAdapter.getData(), data, onPopupCellClickListener, (LinearLayout)findViewById(2131494668), ProductOptionDrawerC.this, 3, optJson);
	    				showPopupOptionSelectListView();

	    			}


	    			// Unlike cases 4 and 5, the sum layer visibility is left as it was here.
	    			optionListAdapter.notifyDataSetChanged();

	    			updatePrice();

					// 쿠폰 리프레쉬
					requestCouponInfo();

	    		}
	    		break;

	    		}

	        } catch (Exception e) {
	            Trace.e("ProductOptionDrawerB2", e);
	        }



		}
	};

	/**
	 * Notified once the initial request has finished.
	 */
	public interface OnInitRequestCallback {
		void onComplete(); 
	}

	OnInitRequestCallback callback;

	String prdDtlTypCdParameter = "";

}
