/*
 * Adapts a list of orders shared with the caller to list rows, reusing recycled row views with
 * their view holders, and routes each holder's button clicks to one listener set on the adapter.
 */
package com.skplanet.ec2sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.viewholder.OrderListViewHolder;

import java.util.ArrayList;

/**
 * The rows of the order check list: one order a row, its detail and send buttons reported to the listener.
 */
public class OrderListAdapter extends BaseAdapter {

    public interface OnButtonClickListener {
        void onClicked(View v);
    }

    private final Context mContext;
    /**
     * The caller's list itself, not a copy; after changing it the caller must call
     * notifyDataSetChanged.
     */
    private final ArrayList<Order> mOrderList;
    private OnButtonClickListener mListener;

    public OrderListAdapter(Context context, ArrayList<Order> orderList) {
        mContext = context;
        mOrderList = orderList;
    }

    public void setButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderListViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, parent, false);
            // The holder gets a forwarding listener that reads mListener at click time, so a
            // listener set after rows exist still applies and clicks without one are dropped.
            holder = new OrderListViewHolder(mContext, new OnButtonClickListener() {
                @Override
                public void onClicked(View v) {
                    if (mListener != null) mListener.onClicked(v);
                }
            });
            holder.initOrderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps its holder in the tag and is only refilled with this position's
            // order.
            holder = (OrderListViewHolder) convertView.getTag();
        }
        holder.setOrderViewHolder(mOrderList.get(position));
        return convertView;
    }
}
