/*
 * Shows the coupons available for one seller and buyer pair, and lets the user open a coupon's
 * details or pick one to hand back to the hosting activity. newInstance stores the seller and
 * buyer in the arguments, and onCreate reads them back. onCreateView starts a looping loading
 * animation and fires the coupon request. The response callbacks then call initCouponList, which
 * hides the animation and binds mArrCoupon to a new CouponListAdapter. The row buttons either show
 * a detail dialog or, after an OK/Cancel confirmation, return the chosen coupon through a result
 * intent with code 200 and finish the activity.
 */
package com.skplanet.ec2sdk.fragment.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.coupon.CouponListAdapter;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.data.Coupon;
import com.skplanet.ec2sdk.dialog.CouponDetailDialog;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.StringUtils;

import java.util.ArrayList;

public class IssueCouponFragment extends Fragment {

    /**
     * Set to an empty list in onCreateView and replaced by the first response element on success.
     * On error it keeps its current contents, which after onCreateView is that empty list, so the
     * empty view shows.
     */
    ArrayList<Coupon> mArrCoupon;

    ListView mCouponListView;
    FrameLayout mEmptyView;
    ImageView mLoadingIcon;

    CouponListAdapter mAdapter;

    /**
     * Read from the "seller" and "buyer" argument keys and passed unchanged to couponList. Both
     * stay null when the fragment has no arguments.
     */
    String mSeller;
    String mBuyer;

    private OnFragmentInteractionListener mListener;


    public IssueCouponFragment() {
        // Required empty public constructor
    }

    /**
     * Putting the values in the argument Bundle, not in constructor fields, lets them survive when
     * the framework recreates the fragment through the empty constructor.
     */
    public static IssueCouponFragment newInstance(String seller, String buyer) {
        IssueCouponFragment fragment = new IssueCouponFragment();

        Bundle args = new Bundle();
        args.putString("seller", seller);
        args.putString("buyer", buyer);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSeller = getArguments().getString("seller");
            mBuyer = getArguments().getString("buyer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issue_coupon, container, false);

        mCouponListView = (ListView) view.findViewById(R.id.coupon_list);
        mEmptyView = (FrameLayout) view.findViewById(R.id.coupon_emptyView);
        mLoadingIcon = (ImageView) view.findViewById(R.id.loadingIcon);

        AnimationDrawable animation;
        // Six frames of 100 ms each make one loop 600 ms. setOneShot(false) repeats the loop until
        // initCouponList hides the icon.
        animation = new AnimationDrawable();
        animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_01_ec2), 100);
        animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_02_ec2), 100);
        animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_03_ec2), 100);
        animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_04_ec2), 100);
        animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_05_ec2), 100);
        animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_06_ec2), 100);
        animation.setOneShot(false);
        mLoadingIcon.setImageDrawable(animation);
        animation.start();

        // Must be non-null before the request, so an error response binds an empty list rather
        // than null.
        mArrCoupon = new ArrayList<>();

        // The request goes out on every onCreateView. The callbacks touch the views found above,
        // so those must be assigned first.
        requestCouponList();

        return view;
    }

    public void requestCouponList() {
        new API().etc().couponList(mSeller, mBuyer, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... result) {
                // An empty result leaves the loading icon spinning and the list without an
                // adapter.
                if (result.length > 0) {
                    // Unchecked cast: the first result element is assumed to be an ArrayList of
                    // Coupon.
                    mArrCoupon = (ArrayList<Coupon>) result[0];

                    initCouponList();
                }
            }

            @Override
            public void onError(Object... result) {
                // The error path still builds the list, so the loading icon is hidden and the
                // empty view appears for an empty mArrCoupon.
                initCouponList();
            }
        });
    }

    /**
     * Builds a fresh adapter on each call, so a repeated request replaces the previous binding
     * instead of updating it.
     */
    private void initCouponList() {
        DateUtils.getTimeStamp(DateUtils.getDate2(System.currentTimeMillis(), "yyyyMMdd"), "yyyyMMdd");

        mLoadingIcon.setVisibility(View.GONE);
        // With this set, the ListView shows mEmptyView whenever the adapter reports zero items.
        mCouponListView.setEmptyView(mEmptyView);
        mAdapter = new CouponListAdapter(getContext(), mArrCoupon);
        mCouponListView.setAdapter(mAdapter);
        mAdapter.setCouponItemBtnListener(new CouponListAdapter.CouponItemBtnClickListener() {
            @Override
            public void onBtnClicked(final View v) {
                if (v.getId() == R.id.btn_detail) {
                    // The clicked button's tag carries the Coupon of its row. A null tag opens no
                    // dialog.
                    final Coupon couponData = (Coupon) v.getTag();

                    if (couponData != null) {
                        final CouponDetailDialog dialog = CouponDetailDialog.newInstance(couponData);
                        dialog.show(getFragmentManager(), "detail_dlg");
                        // The listener is attached after show. The dialog's button only dismisses
                        // it.
                        dialog.setButtonClickListener(new CouponDetailDialog.OnClickButtonListener(){
                            @Override
                            public void OnClicked(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                else if (v.getId() == R.id.btn_issue) {

                    ArrayList<String> strings = new ArrayList<>();
                    strings.add(StringUtils.getResourceString(R.string.tp_issue_coupon));
                    // Confirmation dialog with the single issue-coupon message line and an
                    // OK/Cancel bottom bar.
                    final DialogWindow dialogWindow = DialogWindow.newInstance(0, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third,
                            DialogWindow.E_DIALOG_BOTTOM_TYPE.e_okcancel, false);
                    dialogWindow.show(getFragmentManager(), "alert");
                    dialogWindow.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
                        @Override
                        public void onClicked(DialogWindow.E_CLICK_EVENT event, DialogWindow.E_CHECK_STATE check) {
                            if (event == DialogWindow.E_CLICK_EVENT.e_click_ok) {
                                // The coupon is read from the tag when OK is pressed, not when the
                                // dialog opened.
                                Coupon couponData = (Coupon) v.getTag();

                                Intent intent = new Intent();
                                intent.putExtra("couponData", couponData);

                                // Result code 200 with the "couponData" extra is how the caller
                                // receives the pick. Finishing the activity also ends this
                                // fragment, and the dialog is dismissed after that.
                                getActivity().setResult(200, intent);
                                getActivity().finish();

                                dialogWindow.dismiss();
                            } else {
                                dialogWindow.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
    }
}
