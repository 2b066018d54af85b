/*
 * Builds a full-screen dialog where the user reports a review. It fills a list of reasons from the
 * "list" array of the given JSON, lets the user choose one, and requires a detail text before
 * anything is sent. The apply handler posts the content identifiers, the chosen reason code and
 * the text to "reportUrl" on a background task, then reports back through
 * ReviewReportDialogCallback and dismisses. mSelectedReason is the shared state: reason clicks
 * write it, setReasonClick repaints from it and the apply handler reads it. A layout listener on
 * the container hides the reason views while the soft keyboard takes up the screen.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.network.RequestUtil;
import skt.tmall.mobile.util.Trace;

public class ReviewReportDialog extends Dialog {
    private String mApiUrl;
    /**
     * An empty string means no reason has been chosen yet, and the apply handler refuses to send
     * while it stays empty.
     */
    private String mSelectedReason = "";
    private String contNo;
    private String contDclObjClfCd;
    private String contDclObjContCd;

    ReviewReportDialogCallback callback;

    /**
     * onSendSuccess follows a reply with an empty resultCd. onNotSend carries either a local
     * validation message or the server's resultMessage. onFail covers a failed request or a reply
     * without a message.
     */
    public interface ReviewReportDialogCallback {
        void onSendSuccess();

        void onNotSend(String notSend);

        void onFail();
    }

    public ReviewReportDialog(final Context context, String title, JSONObject contInfo, JSONObject jsonObj, ReviewReportDialogCallback callback) {
        super(context, R.style.TransparentDim);

        // The window feature must be requested before setContentView, which Android enforces by
        // throwing.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_review_report);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setCancelable(true);

        // Runs after setContentView because it looks up the container view, and the listener it
        // attaches stays for the dialog's life.
        checkKeyboardHeight(findViewById(R.id.report_container));

        try {
            // The send task uses these values later. optString gives "" for a missing key, so a
            // missing content field is sent as an empty parameter.
            mApiUrl = jsonObj.optString("reportUrl");
            contNo = contInfo.optString("contNo", "");
            contDclObjClfCd = contInfo.optString("contDclObjClfCd", "");
            contDclObjContCd = contInfo.optString("contDclObjContCd", "");

            findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GAOnClickListener.onClick(view);
                    try {
                        dismiss();
                    } catch (Exception e) {
                        Trace.e("ReviewReportDialog", e);
                    }
                }
            });
            findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
                // Guards against a second task while one is running; onPreExecute sets it and
                // onPostExecute clears it.
                boolean isSending = false;

                @Override
                public void onClick(View view) {
                    // Validation runs in order: a reason first, then the detail text. Each failure
                    // reports a message through onNotSend and sends nothing.
                    if ("".equals(mSelectedReason)) {
                        callback.onNotSend("신고 사유를 선택해 주세요");

                        // Moving focus away from the text field and hiding the keyboard lets the
                        // layout listener show the reason list again.
                        findViewById(R.id.title).requestFocus();

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(findViewById(R.id.report_reason_item_document).getWindowToken(), 0);
                    } else {
                        EditText reasonDetail = ((EditText) findViewById(R.id.report_reason_item_document));
                        String strDetail = reasonDetail.getText().toString();
                        if (strDetail == null || reasonDetail.getText().length() <= 0) {
                            callback.onNotSend("신고 이유를 입력해 주세요");
                        } else {
                            GAOnClickListener.onClick(view);
                            try {
                                // A tap while a report is in flight is dropped instead of starting
                                // a second request.
                                if (!isSending) {
                                    sendReport(strDetail);
                                }
                            } catch (Exception e) {
                                Trace.e("ReviewReportDialog", e);
                            }
                        }
                    }
                }

                private void sendReport(final String strDetail) {
                    AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {
                        String jsonString = "";

                        @Override
                        protected void onPreExecute() {
                            isSending = true;
                        }

                        @Override
                        protected Boolean doInBackground(String... params) {
                            try {
                                JSONObject joResponse;

                                Map<String, String> maps;
                                maps = new HashMap<String, String>();
                                maps.put("contNo", contNo);
                                maps.put("contDclObjClfCd", contDclObjClfCd);
                                maps.put("contDclObjContCd", contDclObjContCd);
                                maps.put("contDclRsnCd", mSelectedReason);
                                maps.put("dclCont", strDetail);
                                String responseString = RequestUtil.request(context, mApiUrl, maps, "UTF-8", true);
                                joResponse = new JSONObject(responseString);
                                Trace.i("ReviewReportDialog", "response = " + joResponse);

                                // Kept on the task so onPostExecute can choose between onNotSend
                                // with this message and onFail when it is empty.
                                jsonString = joResponse.optString("resultMessage");

                                // Success requires resultCd to be present and equal to the empty
                                // string. A missing key makes opt return null, so it counts as
                                // failure, as does any thrown exception.
                                if ("".equals(joResponse.opt("resultCd"))) {
                                    return true;
                                }
                            } catch (Exception e) {
                                Trace.e("ReviewReportDialog", e);
                            }

                            return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            try {
                                Trace.i("ReviewReportDialog", "onPostExecute - result = " + result);

                                isSending = false;
                                // For example, a reply with resultCd "" calls onSendSuccess, and a
                                // non-empty resultCd with resultMessage "X" calls onNotSend("X").
                                // A network or parse error leaves jsonString "" and calls onFail.
                                if (result) {
                                    callback.onSendSuccess();
                                } else if (jsonString.isEmpty()) {
                                    callback.onFail();
                                } else {
                                    callback.onNotSend(jsonString);
                                }
                            } catch (Exception e) {
                                Trace.e("ReviewReportDialog", e);
                            }
                            // The dialog closes after every completed send, whatever the outcome.
                            // It sits outside the try so a callback error does not keep the dialog
                            // open.
                            dismiss();
                        }
                    };
                    task.execute();
                }
            });

            ((TextView) findViewById(R.id.title)).setText(title);
            this.callback = callback;


            // getJSONArray throws when "list" is missing or is not an array. The exception lands
            // in the outer catch, which dismisses the dialog.
            JSONArray reasons = jsonObj.getJSONArray("list");

            LinearLayout itemContainer = (LinearLayout) findViewById(R.id.report_reason_container);
            if (reasons != null && reasons.length() > 0) {
                itemContainer.setVisibility(View.VISIBLE);
                JSONObject reasonObj;
                for (int i = 0; i < reasons.length(); i++) {
                    reasonObj = reasons.getJSONObject(i);
                    // With a null parent the inflated item comes back unattached, so addView below
                    // adds it to the container.
                    View selectorViewItem = LayoutInflater.from(getContext()).inflate(R.layout.inc_review_report_item, null, true);

                    selectorViewItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                mSelectedReason = (String)view.getTag();
                                setReasonClick();
                            } catch(Exception e) {
                                Trace.e("ReviewReportDialog", e);
                            }
                        }
                    });
                    // The tag carries the reason code that the click handler copies into
                    // mSelectedReason and that setReasonClick compares. An item without
                    // "reportCode" gets "", so tapping it leaves the dialog in the nothing-chosen
                    // state.
                    selectorViewItem.setTag(reasonObj.optString("reportCode"));

                    TextView reasonText = (TextView) selectorViewItem.findViewById(R.id.txt_report_reason);
                    reasonText.setText(reasonObj.optString("reportCodeNm", ""));
                    reasonText.setContentDescription(reasonObj.optString("reportCodeNm", ""));
                    itemContainer.addView(selectorViewItem);
                }
            } else {
                itemContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Trace.e("ReviewReportDialog", e);
            dismiss();
        }
    }

    /**
     * Repaints every reason row from mSelectedReason. The row whose tag matches gets the highlight
     * text color and the checked radio image; all the others get the default color and the
     * unchecked image. It must run after each change to mSelectedReason because the rows keep no
     * selection state of their own.
     */
    private void setReasonClick() {
        try {
            // 클릭된 사유 항목만 선택 상태로 표시함.
            LinearLayout itemContainer = (LinearLayout) findViewById(R.id.report_reason_container);
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                View reportItem = itemContainer.getChildAt(i);
                TextView itemText = (TextView) reportItem.findViewById(R.id.txt_report_reason);
                ImageView itemImage = (ImageView) reportItem.findViewById(R.id.selected_icon);
                String itemType = (String) reportItem.getTag();
                if (itemType.equals(mSelectedReason)) {
                    itemText.setTextColor(Color.parseColor("#f43142"));
                    itemImage.setBackgroundResource(R.drawable.btn_rdio_s_cfm);
                } else {
                    itemText.setTextColor(Color.parseColor("#111111"));
                    itemImage.setBackgroundResource(R.drawable.btn_rdio_s_dft);
                }
            }
        } catch (Exception e) {
            Trace.e("ReviewReportDialog", e);
        }
    }

    /**
     * The listener fires on each global layout pass of the container, so visibility follows the
     * keyboard as it opens and closes instead of being set once.
     */
    private void checkKeyboardHeight(final View rootLayout) {

        // 뷰가 그려져있는 rootLayout을 viewTreeObserver을 이용하여 GlobalLayout 리스너를 붙인다.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout(){
                try {
                    Rect r = new Rect();

                    // rootLayout의 현재 visible되어 보이는 크기 r
                    rootLayout.getWindowVisibleDisplayFrame(r);

                    // screenHeight : 그려진 root 전체화면의 크기
                    int screenHeight = rootLayout.getRootView().getHeight();

                    // 키보드의 높이 heightDifference = root높이 - 현재 visible된 r의 하단 위치
                    int heightDifference = screenHeight - r.bottom;

                    // A difference under 15% of the root height is a system bar, not a keyboard,
                    // and shows the background, the reason list and the detail group. A larger one
                    // hides them. For example, a root height of 1920 with r.bottom at 1794 (a
                    // navigation bar) gives 126, so those views show, and with r.bottom at 1100 it
                    // gives 820, so they are hidden.
                    if (heightDifference < screenHeight * 0.15) {
                         findViewById(R.id.left_top_bg).setVisibility(View.VISIBLE);
                         findViewById(R.id.report_reason_container).setVisibility(View.VISIBLE);
                         findViewById(R.id.report_reason_detail_group).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.left_top_bg).setVisibility(View.GONE);
                        findViewById(R.id.report_reason_container).setVisibility(View.GONE);
                        findViewById(R.id.report_reason_detail_group).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Trace.e("ReviewReportDialog", e);
                }
            }
        });
    }
}
