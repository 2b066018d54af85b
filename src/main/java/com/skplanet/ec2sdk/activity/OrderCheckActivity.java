/*
 * Lists orders between a seller and a buyer, both identified by Intent extras, and lets the user
 * open order details in a web view or send one order back to the caller. onCreate shows a loading
 * dialog and requests the list. Whichever way the request ends, initView builds the list, header
 * text and button handlers and then dismisses the dialog. Conf.isSeller decides both the header
 * wording and which detail page is opened. Choosing to send returns the Order under orderData with
 * result code 200 after the user confirms.
 */
package com.skplanet.ec2sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.OrderListAdapter;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.dialog.LoadingDialog;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.HttpUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.ViewHeader;

import java.util.ArrayList;

/**
 * Activity - OrderCheck
 * 판매자 or 구매자 주문 관련 내역 리스트 화면
 */
public class OrderCheckActivity extends TalkPlusActivity {

    ViewHeader viewHeader;
    ArrayList<Order> orderList = new ArrayList<Order>();
    OrderListAdapter orderListAdapter;
    ListView orderListView;
    LoadingDialog progressDialog;
    String seller;
    String buyer;
    FrameLayout orderEmptyLayout;
    TextView orderEmptyTextView;
    LinearLayout orderTitleLayout;
    TextView titleinfoTextView;
    /**
     * Starts empty so the success handler can fill it from the first order's buyer name; initView
     * hides the seller header while it stays empty.
     */
    String titleName = "";
    String title_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_check);

        viewHeader = (ViewHeader)findViewById(R.id.viewheader);
        viewHeader.setTitleText(StringUtils.getResourceString(R.string.tp_order_check_activity_title));
        viewHeader.setTitleTextColor(ContextCompat.getColor(this, R.color.roomfragment_title_color));

        viewHeader.setOnHeaderLeftClickListener(new ViewHeader.OnHeaderLeftClickListener() {
            @Override
            public void OnHeaderLeftClicked(View v) {
                finish();
            }
        });

        progressDialog = LoadingDialog.newInstance();
        progressDialog.show(getSupportFragmentManager(), "loadingDialog");

        Intent intent = getIntent();
        seller = intent.getStringExtra("seller"); // seller UserID.
        buyer = intent.getStringExtra("buyer"); // buyer UserID
        title_id = intent.getStringExtra("title_id");

        // Views are looked up in initView, which only runs once this request answers, so the list
        // fields are not usable before then.
        getOrderList(seller, buyer);

    }

    /**
     * MethodName	: getOrderList
     * Method Info	: 주문 리스트 가져오는 Method < Seller, Buyer 둘다 모두 처리 >.
     * Params		:
     * @param Seller
     * @param UserId
     */
    private void getOrderList(String Seller, String UserId) {
        new API().etc().orderList(Seller, UserId, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                // Only the first element is read, as an ArrayList of Order; an empty list leaves
                // titleName unchanged but still reaches initView, which then shows the empty view.
                if (params.length > 0) {
                    ArrayList<Order> order = (ArrayList<Order>) params[0];
                    if (order.size() > 0) {
                        if (TextUtils.isEmpty(titleName)) {
                            titleName = order.get(0).getBuyerName(); // 구매자 이름입니다.
                        }
                    }
                    // Orders are appended to the shared list that initView hands to the adapter.
                    orderList.addAll(order);
                }

                initView();
            }

            @Override
            public void onError(Object... params) {
                // On failure the list stays as it was, so the screen shows the empty view and the
                // loading dialog is still closed.
                initView();
            }

        });
    }


    /**
     * MethodName	: initView
     * Method Info	: View init < ListItemView binding 이후 >.
     *
     * Params		: void
     */
    public void initView() {
        orderListView = (ListView)findViewById(R.id.order_listview);
        orderEmptyLayout = (FrameLayout)findViewById(R.id.order_empty_layout);
        orderEmptyTextView = (TextView)findViewById(R.id.order_empty_textview);
        orderTitleLayout = (LinearLayout)findViewById(R.id.order_title_layout);
        orderListAdapter = new OrderListAdapter(getApplicationContext(), orderList);
        orderListView.setAdapter(orderListAdapter);
        titleinfoTextView = (TextView)findViewById(R.id.customer_info);

        // The ListView shows orderEmptyLayout instead of rows whenever the adapter has no items.
        orderListView.setEmptyView(orderEmptyLayout);

        if (Conf.isSeller()) { // 판매자
            if (!TextUtils.isEmpty(titleName)) {
                // The seller format takes the buyer name and title_id; the buyer format below
                // takes title_id only.
                titleinfoTextView.setText(String.format(StringUtils.getResourceString(
                        R.string.tp_order_check_title_seller), titleName, title_id));
            } else {
                titleinfoTextView.setVisibility(View.GONE);
            }
        } else { // 일반
            titleinfoTextView.setText(String.format(
                    StringUtils.getResourceString(R.string.tp_order_check_title_buyer), title_id));
        }

        // detail 관련 > OrderListAdapter.java에서 Custom Listener 구현.
        orderListAdapter.setButtonClickListener(new OrderListAdapter.OnButtonClickListener() {
            @Override
            public void onClicked(final View v) {
                if (v.getId() == R.id.btn_detail) { // 주문 내역 상세정보.
                    // The clicked button's tag is expected to hold the Order for its row.
                    Order order = (Order)v.getTag();
                    // The search range ends at the current time and starts at
                    // DateUtils.getOrdateFrom; in both dates each '-' becomes '/'.
                    String mOrdAugtEnd = DateUtils.getCouponDate(System.currentTimeMillis()).replace("-",
                            "/");
                    String mOrdAugtSt = DateUtils.getOrdateFrom().replace("-", "/");
                    String URL;
                    // 구매자는 구매내역 > 판매자는 주문내역
                    if (Conf.isSeller()) { // 판매자 주문내역.
                        RequestParams params = new RequestParams();
                        // The buyer ID is Base64 encoded before it becomes a query parameter;
                        // RequestParams.toString joins all pairs into the query string appended to
                        // the page address.
                        String encodeBuyerID = HttpUtils.getBase64Encode(order.getBuyerID());
                        params.put("shBuyerGetText", encodeBuyerID);
                        params.put("shBuyerType", "02");
                        params.put("shDateFrom", mOrdAugtSt);
                        params.put("shDateTo", mOrdAugtEnd);
                        params.put("searchDt", "ALL");
                        params.put("listType", "orderingLogistics");
                        URL = "http://seller-office.example/mobile/" +
                                "OrderingLogistics.tmall?" + params.toString();
                    } else { // 구매자 구매내역.
                        requestGAEvent("detail", "btn");
                        RequestParams params = new RequestParams();
                        params.put("sort", "11");
                        String ordNm = order.getProductName();
                        // The product name is Base64 encoded the same way and used as the search
                        // term.
                        ordNm = HttpUtils.getBase64Encode(ordNm);
                        params.put("shPrdGetNm", ordNm);
                        URL = "http://m.shop.example/MW/" +
                                "MyPage/orderList.tmall?" + params.toString();
                    }
                    // Both branches open the built address through TocManager's web view.
                    TocManager.getInstance().showUrlWebView(OrderCheckActivity.this.getApplicationContext(), URL);

                }
                else if (v.getId() == R.id.btn_send) {
                    requestGAEvent("send", "btn");
                    ArrayList<String> messages = new ArrayList<>();
                    messages.add(StringUtils.getResourceString(R.string.tp_ask_send_order));
                    // A confirmation dialog with OK and Cancel asks before anything is sent back.
                    final DialogWindow dialogWindow = DialogWindow.newInstance(0, messages,
                            DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_okcancel, false);
                    dialogWindow.show(getSupportFragmentManager(), "alert");
                    dialogWindow.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
                        @Override
                        public void onClicked(DialogWindow.E_CLICK_EVENT e_click_event, DialogWindow.E_CHECK_STATE e_check_state) {
                            if (e_click_event == DialogWindow.E_CLICK_EVENT.e_click_ok) {
                                // v is final so the listener can read the same button's Order tag
                                // once OK is pressed.
                                Order orderData = (Order)v.getTag();
                                Intent intent = new Intent();
                                intent.putExtra("orderData", orderData);
                                // The chosen Order goes back to the caller in the result Intent
                                // with code 200, and the dialog is dismissed before the activity
                                // finishes.
                                setResult(200, intent);
                                dialogWindow.dismiss();
                                finish();
                            }
                            else {
                                // Any other click only closes the dialog and leaves the screen
                                // open.
                                dialogWindow.dismiss();
                            }
                        }
                    });

                }
            }
        });

        // Dismissed here because initView runs once the order request has answered, on success or
        // error.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The empty-list message defaults to the buyer text and switches to the seller text in
        // seller mode.
        String text = StringUtils.getResourceString(R.string.tp_order_check_empty_buyer);
        if (Conf.isSeller()) { // Mode Seller
            text = StringUtils.getResourceString(R.string.tp_order_check_empty_seller);
        }
        orderEmptyTextView.setText(text);
    }



    private void requestGAEvent(String category, String action){
        // The order detail screen view is sent only when it was not the last page recorded, so
        // repeated clicks send just the click event.
        if(!TocManager.getInstance().LAST_PAGE_ID.equals("/11talk/order_detail")) {
            TocManager.getInstance().sendToc11GAScreen("/11talk/order_detail");
        }
        TocManager.getInstance().sendToc11GAEvent("click",category,action);
    }
}
