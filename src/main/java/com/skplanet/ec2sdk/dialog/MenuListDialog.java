/*
 * Presents a list of strings under an optional title and reports which one the user taps.
 * newInstance stores the title and list in the fragment arguments. onCreateDialog builds the
 * dialog, and initWidgets reads the arguments back, hides the title bar when the title is empty,
 * wires the close button and fills a MenuListAdapter with the list. A tap on a row passes that
 * row's string to the OnMenuItemClickListener. That listener is read at tap time, so it can be set
 * before or after the dialog is shown.
 */
package com.skplanet.ec2sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;

import java.util.ArrayList;

public class MenuListDialog extends DialogFragment {

    ImageButton mCloseButton;

    TextView mTitleTextView;

    MenuListAdapter mAdapter;

    OnMenuItemClickListener mMenuItemClickListener;

    public void setMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    /**
     * Arguments live in a Bundle rather than fields so they survive the system recreating the
     * fragment. The keys "title" and "menu_list" must match the ones read in initWidgets.
     */
    public static MenuListDialog newInstance(String title, ArrayList<String> menuList) {
        MenuListDialog dilog = new MenuListDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArrayList("menu_list", menuList);
        dilog.setArguments(args);
        return dilog;
    }

    public interface OnMenuItemClickListener {
        public void OnClick(String menu);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.menulist_dialog);
        dialog.setCanceledOnTouchOutside(true);

        initWidgets(dialog);

        return dialog;
    }

    /**
     * Adapter over a list of strings, where each row shows one string in the text view of
     * menulist_dialog_item.
     */
    public class MenuListAdapter extends BaseAdapter {
        ArrayList<String> mMenuList = new ArrayList<String>();

        private Context mContext;

        public MenuListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuList.get(position);
        }

        /**
         * Every row reports id 0, and the item click handler uses the position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemViewHolder viewHolder;

            // A new row view is inflated only when ListView has none to reuse. Its text view is
            // cached in a MenuItemViewHolder tag so later binds skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.menulist_dialog_item, null);

                viewHolder = new MenuItemViewHolder();
                viewHolder.mTextView = (TextView) convertView.findViewById(R.id.menu_item_textview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MenuItemViewHolder) convertView.getTag();
            }

            viewHolder.mTextView.setText(mMenuList.get(position));
            return convertView;
        }

        /**
         * Keeps the caller's list reference instead of copying it, so the adapter and caller share
         * one list. notifyDataSetChanged makes ListView redraw with the new count.
         */
        public void setMenuItems(ArrayList<String> menus) {
            mMenuList = menus;
            notifyDataSetChanged();
        }
    }

    public class MenuItemViewHolder {
        public TextView mTextView;
    }

    private void initWidgets(Dialog dialog) {
        final String title = getArguments().getString("title");
        final ArrayList<String> menuList = getArguments().getStringArrayList("menu_list");

        // TextUtils.isEmpty treats null and "" alike, so a missing title also hides both the title
        // bar and the divider line beneath it.
        if (TextUtils.isEmpty(title)) {
            RelativeLayout titleLayout = (RelativeLayout) dialog.findViewById(R.id.dialog_title);
            View titleLine = dialog.findViewById(R.id.title_line);

            titleLayout.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            mTitleTextView = (TextView) dialog.findViewById(R.id.dialog_header_title);
            mTitleTextView.setText(title);
        }

        // The close button only dismisses the dialog and never calls the item listener.
        mCloseButton = (ImageButton) dialog.findViewById(R.id.btn_close);
        mCloseButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        MenuListDialog.this.dismiss();
                    }
                }
        );

        ListView menuListView = (ListView) dialog.findViewById(R.id.menu_list);
        mAdapter = new MenuListAdapter(getActivity());
        mAdapter.setMenuItems(menuList);
        menuListView.setAdapter(mAdapter);
        // A tap does nothing while no listener is set. The index works on
        // menuList because the adapter holds the same list.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mMenuItemClickListener != null) {
                    mMenuItemClickListener.OnClick(menuList.get(i));
                }
            }
        });
    }
}
