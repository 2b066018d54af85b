/*
 * Shows the seller's FAQ entries in a list and lets the seller add, edit and delete them through
 * the seller API. onCreateView builds the views and adapter first, then requests the list, because
 * the list callback writes into mFaqList and refreshes mAdapter. mFaqList is the same list object
 * handed to the adapter, so each server callback changes or fills it and then calls
 * notifyDataSetChanged. Add and edit both open InsertFaqDialog, with null for a new entry or the
 * existing Faq for an edit, and the dialog's button sends the request and closes the dialog.
 */
package com.skplanet.ec2sdk.fragment.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.setting.SettingFaqAdapter;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.dialog.InsertFaqDialog;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.ViewHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RegistFaqFragment extends Fragment {

    /**
     * Host activity, cast in onAttach; used to leave this screen from the header's back action.
     */
    SettingFragmentChangeListener mFragmentListener;

    ListView mFaqListView;
    Button mFaqAddBtn;

    SettingFaqAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; created in initView, so initView must run before any
     * request callback touches it.
     */
    List<Faq> mFaqList;

    ViewHeader mViewHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regist_faq, container, false);

        initView(view, inflater);
        requestFaqList();

        return view;
    }

    private void initView(View view, LayoutInflater inflater) {
        mFaqListView = (ListView) view.findViewById(R.id.faq_listview);
        mFaqAddBtn = (Button) view.findViewById(R.id.faq_add_btn);
        mViewHeader = (ViewHeader)view.findViewById(R.id.viewheader);
        mViewHeader.setOnHeaderLeftClickListener(new ViewHeader.OnHeaderLeftClickListener() {
            @Override
            public void OnHeaderLeftClicked(View v) {
                mFragmentListener.onFragmentBackPressed();
            }
        });

        // The footer is added before setAdapter because older platform versions reject
        // addFooterView once an adapter is set.
        View faqListFooter = inflater.inflate(R.layout.regist_faq_list_footer, null);
        mFaqListView.addFooterView(faqListFooter);

        mFaqAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Client-side cap of 20 entries, checked against the loaded list; with 20 already
                // shown the max-count dialog appears instead of the insert dialog. The server can
                // still refuse with 403, which requestFaqAdd handles the same way.
                if(mFaqList.size() >= 20) {
                    showMaxCountDialog();
                } else {
                    // A null Faq opens the dialog empty; the no value it passes back is ignored
                    // for a new entry.
                    final InsertFaqDialog dialog = InsertFaqDialog.newInstance(null);
                    dialog.setOnButtonClickListener(new InsertFaqDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(Integer no, String kwyword, String question, String message) {
                            requestFaqAdd(kwyword, question, message);
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getFragmentManager(), "faq dialog");
                }
            }
        });

        mFaqList = new ArrayList<>();
        mAdapter = new SettingFaqAdapter(getContext(), mFaqList);
        mAdapter.setOnItemClickListener(new SettingFaqAdapter.OnItemClickListener() {
            @Override
            public void onClick(final String event, final Faq faq) {
                // The adapter reports the row action as a string; only "delete" and "change" are
                // handled, and any other value does nothing.
                if(event.equals("delete")) {
                    requestFaqDelete(faq.no);
                } else if(event.equals("change")){
                    final InsertFaqDialog dialog = InsertFaqDialog.newInstance(faq);
                    dialog.setOnButtonClickListener(new InsertFaqDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(Integer no, String keyword, String question, String message) {
                            requestFaqChange(no, keyword, question, message);
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getFragmentManager(), "change dialog");
                }
            }
        });
        mFaqListView.setAdapter(mAdapter);
    }

    private void showMaxCountDialog() {
        ArrayList<String> strings = new ArrayList<String>();
        strings.add(StringUtils.getResourceString(R.string.tp_max_faq));

        final DialogWindow dialogWindow = DialogWindow.newInstance(0, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
        dialogWindow.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
            @Override
            public void onClicked(DialogWindow.E_CLICK_EVENT event, DialogWindow.E_CHECK_STATE type) {
                dialogWindow.dismiss();
            }
        });
        dialogWindow.show(getFragmentManager(), "max_count_dialog");
    }

    /**
     * Selects the last data row so a newly added entry is visible. The count check avoids
     * setSelection(-1) on an empty adapter; the footer is not part of mAdapter's count.
     */
    private void scrollToBottom() {
        if (mAdapter.getCount() > 0) {
            mFaqListView.setSelection(mAdapter.getCount() - 1);
        }
    }

    private void requestFaqList() {

        if (mFaqList == null) {
            mFaqList = new ArrayList<>();
        }

        // A user id that is a positive number is sent with a leading minus, e.g. "123" becomes
        // "-123"; any other id is sent unchanged.
        String usn = Conf.getUserID();
        if (StringUtils.isPositiveNum(usn)) {
            usn = "-" + usn;
        }

        new API().seller().faqList(usn, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                // Parsed entries are appended to whatever mFaqList already holds; an entry whose
                // parse returns false or throws JSONException is skipped and the rest still load.
                JSONArray arrFaq = (JSONArray)params[0];
                Faq faq;
                for (int i = 0; i < arrFaq.length(); i ++) {
                    faq = new Faq();
                    try {
                        if (faq.parse(arrFaq.getJSONObject(i))) {
                            mFaqList.add(faq);
                        }
                    } catch (JSONException e) {}
                }
                mAdapter.notifyDataSetChanged();
            }

            // A failed list request leaves the list as it is, with no message shown.
            @Override
            public void onError(Object... params) {

            }
        });
    }

    private void requestFaqAdd(String keyword, String question, String message) {
        new API().seller().faqAdd(keyword, question, message, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                // The server's Faq is handed to the adapter directly, and the list then scrolls to
                // the new last row.
                Faq faq = (Faq)params[0];
                mAdapter.addItem(faq);
                mAdapter.notifyDataSetChanged();
                scrollToBottom();
            }

            @Override
            public void onError(Object... params) {
                // 403 is treated as the server-side count limit and shows the same dialog as the
                // client-side check; other error codes are ignored.
                int errorResult = (int)params[0];
                if(errorResult == 403) {
                    showMaxCountDialog();
                }
            }
        });
    }

    private void requestFaqDelete(int no) {
        new API().seller().faqRemove(no, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                // params[0] carries the removed entry's number; the boxed equals compares it by
                // value.
                int num = (int)params[0];
                for (Faq faq : mFaqList) {
                    if (faq.no.equals(num)) {
                        // Only the first match is removed, and breaking right after remove keeps
                        // the for-each loop from going on over a modified list, which would throw
                        // ConcurrentModificationException.
                        mFaqList.remove(faq);
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Object... params) {

            }
        });
    }

    private void requestFaqChange(int no, String titile, String question, String content) {
        new API().seller().faqModify(no, titile, question, content, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                Faq resFaq = (Faq)params[0];
                // The matching entry is updated in place, so the adapter's list keeps the same
                // object; if nothing matches, the list is unchanged but still refreshed.
                for (Faq faq : mFaqList) {
                    if (faq.no.equals(resFaq.no)) {
                        faq.no = resFaq.no;
                        faq.keyword = resFaq.keyword;
                        faq.question = resFaq.question;
                        faq.message = resFaq.message;
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Object... params) {

            }
        });

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // SettingFragmentChangeListener.
        mFragmentListener = (SettingFragmentChangeListener) context;
    }
}
