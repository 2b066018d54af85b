package com.skplanet.renvadex.global.subfragment.product;

import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapter;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapter;
import org.json.JSONObject;
import skt.tmall.mobile.util.Trace;

/**
 * Option drawer whose option-list cell clicks are handled by onCellClickListener, which uses the
 * cell's defineId to choose what happens.
 */
public class ProductOptionDrawerB2 extends ProductOptionDrawer {

    public interface OnInitRequestCallback {
        void onComplete();
    }

    // 최소 높이값
    public static int minHeight;

    public int cutlineHeight;

    ProductOptionAdapter optionListAdapter = null;

    ProductOptionSelectAdapter optionSelectListAdapter = null;

    //  초기 데이터
    JSONObject data;

    JSONObject optData;

    // <- 하단 RootLayout
    View bottomRoot;

    View drawer_root;

    View drawer_handle;

    View drawer_handle_layer;

    View drawer_handle_icon;

    ImageView drawer_handle_icon_img;

    GestureDetector mGestureDetector;

    int closedHeight;

    private float MAX_HEIGHT_RATE = 0.75f;

    boolean drawer_handle_icon_touching = false;


    String prdNo;

    ListView optionList;

    ListView optionPopupList;

    View price_layer;

    View bottomLayer;

    int status = 0;

    int userSet = 0;

    private String changeCupnYN = null;

    boolean show11PayToopTip = true;

    boolean initialized = false;

    boolean initializedRequest = false;

    OnInitRequestCallback callback;

    View.OnClickListener onClickBtnRightBg2 = null;

    String prdDtlTypCdParameter = "";

    boolean showingIndicator = false;

    View connectingView = null;

    /**
     * The defineId picks the branch, and the clicked resourceId picks the action inside it.
     * Unknown ids fall to the default case and do nothing.
     */
    ProductOptionDrawer.OnCellClickListener onCellClickListener = new ProductOptionDrawer.OnCellClickListener() {
        @Override
        public void onClick(int defineId, int resourceId, int position, JSONObject data) {
            try {
                // Cases 2 and 3 do the same work and differ only in the mode passed to setData (1
                // or 0).
                switch (defineId) {
                    case 2:
                        // The popup adapter gets its data first, then the popup is shown, then the
                        // adapter is notified, so the popup never shows the previous contents.
                        optionSelectListAdapter.setData(optionListAdapter.getData(), ProductOptionDrawerB2.this.data, onPopupCellClickListener, (LinearLayout) findViewById(2131494668), ProductOptionDrawerB2.this, 1);
                        showPopupOptionSelectListView();
                        optionSelectListAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        optionSelectListAdapter.setData(optionListAdapter.getData(), ProductOptionDrawerB2.this.data, onPopupCellClickListener, (LinearLayout) findViewById(2131494668), ProductOptionDrawerB2.this, 0);
                        showPopupOptionSelectListView();
                        optionSelectListAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        // In case 4, two resource ids open the popup for this row (modes 2 and 3),
                        // and a third removes the row.
                        if(resourceId == 2131494106) {
                            optionListAdapter.getTabTypeList().get(position).intValue();
                            // The tab type list and the tab data list are parallel. The same
                            // position indexes a row in both.
                            JSONObject cellData = (JSONObject) optionListAdapter.getTabDataList().get(position);
                            optionSelectListAdapter.setData(optionListAdapter.getData(), ProductOptionDrawerB2.this.data, onPopupCellClickListener, (LinearLayout) findViewById(2131494668), ProductOptionDrawerB2.this, 2, cellData);
                            showPopupOptionSelectListView();
                            optionSelectListAdapter.notifyDataSetChanged();
                        } else if(resourceId == 2131494108) {
                            optionListAdapter.getTabTypeList().get(position).intValue();
                            JSONObject cellData = (JSONObject) optionListAdapter.getTabDataList().get(position);
                            optionSelectListAdapter.setData(optionListAdapter.getData(), ProductOptionDrawerB2.this.data, onPopupCellClickListener, (LinearLayout) findViewById(2131494668), ProductOptionDrawerB2.this, 3, cellData);
                            showPopupOptionSelectListView();
                            optionSelectListAdapter.notifyDataSetChanged();
                        } else if(resourceId == 2131494104) {
                            int resultType = 0;
                            // The row is removed from both lists at the same index so they stay
                            // aligned.
                            optionListAdapter.getTabTypeList().remove(position);
                            optionListAdapter.getTabDataList().remove(position);
                            // resultType stays 0 when no type 4 or 5 row is left, which includes
                            // the case where the list is now empty.
                            for(int i = 0; i < optionListAdapter.getTabTypeList().size(); i++) {
                                if(optionListAdapter.getTabTypeList().get(i) == 4 || optionListAdapter.getTabTypeList().get(i) == 5) {
                                    resultType = optionListAdapter.getTabTypeList().get(i);
                                    break;
                                }
                            }

                            // once no type 4 or 5 row is left, the type 8 rows go as well
                            if(resultType == 0) {
                                for(int i = 0; i < optionListAdapter.getTabTypeList().size(); i++) {
                                    if(optionListAdapter.getTabTypeList().get(i) == 8) {
                                        optionListAdapter.getTabTypeList().remove(i);
                                        optionListAdapter.getTabDataList().remove(i);
                                    }
                                }
                            }
                        }
                        // The list is redrawn and the price and coupon info are requested again
                        // after every case 4 click, even when it only opened the popup.
                        optionListAdapter.notifyDataSetChanged();
                        updatePrice();
                        requestCouponInfo();
                        break;
                    case 5:
                        // Case 5 handles only the removal id. Any other id just refreshes the
                        // list, price and coupon info.
                        if(resourceId == 2131494104) {
                            int resultType = 0;
                            optionListAdapter.getTabTypeList().remove(position);
                            optionListAdapter.getTabDataList().remove(position);
                            for(int i = 0; i < optionListAdapter.getTabTypeList().size(); i++) {
                                if(optionListAdapter.getTabTypeList().get(i) == 5 || optionListAdapter.getTabTypeList().get(i) == 4) {
                                    resultType = optionListAdapter.getTabTypeList().get(i);
                                    break;
                                }
                            }

                            // As in case 4, the type 8 rows are dropped once no type 4 or 5 row
                            // remains.
                            if(resultType == 0) {
                                for(int i = 0; i < optionListAdapter.getTabTypeList().size(); i++) {
                                    if(optionListAdapter.getTabTypeList().get(i) == 8) {
                                        optionListAdapter.getTabTypeList().remove(i);
                                        optionListAdapter.getTabDataList().remove(i);
                                    }
                                }
                            }
                        }
                        optionListAdapter.notifyDataSetChanged();
                        updatePrice();
                        requestCouponInfo();
                        break;
                    case 6:
                        // Case 6 has the same two popup branches as case 4 but no removal.
                        if(resourceId == 2131494106) {
                            optionListAdapter.getTabTypeList().get(position).intValue();
                            JSONObject cellData = (JSONObject) optionListAdapter.getTabDataList().get(position);
                            optionSelectListAdapter.setData(optionListAdapter.getData(), ProductOptionDrawerB2.this.data, onPopupCellClickListener, (LinearLayout) findViewById(2131494668), ProductOptionDrawerB2.this, 2, cellData);
                            showPopupOptionSelectListView();
                            optionSelectListAdapter.notifyDataSetChanged();
                        } else if(resourceId == 2131494108) {
                            optionListAdapter.getTabTypeList().get(position).intValue();
                            JSONObject cellData = (JSONObject) optionListAdapter.getTabDataList().get(position);
                            optionSelectListAdapter.setData(optionListAdapter.getData(), ProductOptionDrawerB2.this.data, onPopupCellClickListener, (LinearLayout) findViewById(2131494668), ProductOptionDrawerB2.this, 3, cellData);
                            showPopupOptionSelectListView();
                            optionSelectListAdapter.notifyDataSetChanged();
                        }
                        optionListAdapter.notifyDataSetChanged();
                        updatePrice();
                        requestCouponInfo();
                        break;
                    default:
                        break;
                }
            } catch(Exception e) {
                Trace.e("ProductOptionDrawerB2", e);
            }
        }
    };


}
