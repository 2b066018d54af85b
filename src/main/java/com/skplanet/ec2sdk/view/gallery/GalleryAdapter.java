/*
 * Feeds the gallery items held in AlbumData to a list view, drawing each thumbnail through Picasso
 * with a check icon from the item's checked flag. Checked state lives on the GalleryItem objects
 * in AlbumData, not in the adapter. onItemClickOnCheckMode has two modes: in CHAT_MODE it toggles
 * items, up to ten checked, and redraws only the clicked cell's icon. In any other mode it keeps
 * one selection, tracked by mSelectPosition, and refreshes the whole list.
 */
package com.skplanet.ec2sdk.view.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.GalleryActivity;
import com.skplanet.ec2sdk.view.gallery.galleryData.AlbumData;
import com.skplanet.ec2sdk.view.gallery.galleryData.GalleryItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    /**
     * Compared with GalleryActivity.CHAT_MODE to choose between multi-select and single-select
     * clicks.
     */
    private int mViewMode;
    /**
     * Position of the one checked item in single-select mode; -1 means none.
     */
    private int mSelectPosition = -1;
    /**
     * Item ids; getItem marks matching items checked but never unchecks them.
     */
    private ArrayList<Long> mSelectedList = new ArrayList<>();

    public GalleryAdapter(Context context, int mode) {
        mContext = context;
        mViewMode = mode;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Position 0 gets type 0 and every other position type 1, so recycled views only move between
     * positions of the same type; getView builds both from album_item.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCount() {
        return AlbumData.getGalleryItemCount();
    }

    /**
     * Has a side effect: an item whose id is in mSelectedList is set checked before it is
     * returned.
     */
    @Override
    public Object getItem(int position) {
        GalleryItem itemData = AlbumData.getGalleryItem(position);

        // Chat에서 사진 보내기 할때 선택된 이미지 셋팅
        if ((mSelectedList != null) && (mSelectedList.size() > 0)) {
            if (mSelectedList.contains(itemData.getId())) {
                itemData.setChecked(true);
            }
        }

        return itemData;
    }

    /**
     * The position doubles as the id, so ids are not stable when AlbumData changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the ViewHolder kept in the view's tag. Any exception is printed and the view is
     * returned as far as it was built.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder viewHolder = null;

        try {
            if (convertview == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertview = inflater.inflate(R.layout.album_item, null);

                if (null == convertview) {
                    return null;
                }

                viewHolder = new ViewHolder();
                viewHolder.initViewHolder(convertview);
                convertview.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertview.getTag();
            }

            // Read straight from AlbumData, so the mSelectedList marking in getItem does not apply
            // here.
            GalleryItem info = AlbumData.getGalleryItem(position);

            // Reset to off first so a recycled cell does not keep the icon of the item it showed
            // before.
            viewHolder.mCheckBox.setImageResource(R.drawable.tp_camera_checkbox_off);
            if (info.isChecked()) {
                viewHolder.mCheckBox.setImageResource(R.drawable.tp_camera_checkbox_on);
            }

            viewHolder.setViewHolder(info);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertview;
    }

    public class ViewHolder {
        ImageView mImage;
        ImageView mCheckBox;

        public void initViewHolder(View v) {
            mImage = (ImageView) v.findViewById(R.id.album_item_thumbnail);
            mCheckBox = (ImageView) v.findViewById(R.id.album_item_thumbnail_check);
        }

        public void setViewHolder(GalleryItem info) {
            String path = info.getRootPath();
            String fileName = info.getFileName();
            Uri uri;

            path = "file://" + path + fileName;
            uri = Uri.parse(path);

            // Loaded at the tp_gallery_item size on both sides and center-cropped, with a
            // placeholder until it arrives.
            Picasso.with(mContext)
                    .load( uri )
                    .resizeDimen(R.dimen.tp_gallery_item, R.dimen.tp_gallery_item)
                    .centerCrop()
                    .placeholder(R.drawable.tp_border_default_profile)
                    .into( mImage );
        }
    }

    public void onItemClickOnCheckMode(View v, int position, long id) {
        if (mViewMode == GalleryActivity.CHAT_MODE) { // 채팅에서 적재된 정보입니까 ?
            GalleryItem itemData = AlbumData.getGalleryItem(position);

            // A checked item whose root path no longer exists is left as it is and cannot be
            // unchecked; the check tests the root path alone, not root plus file name.
            if (itemData.isChecked() == true) // 체크된 항목의 파일이 없으면 무시
            {
                File file = new File(itemData.getRootPath());
                if (file.exists() == false) {
                    return;
                }
            }

            // 최대 10장까지 선택 가능
            if (AlbumData.getSelectedGalleryItemCount() >= 10) {
                // With ten already checked, only unchecking goes through: a checked item falls
                // through and is cleared, an unchecked one gets a toast and stays unchecked.
                if (itemData.isChecked() == false) {
                    ArrayList<String> alerodetail = new ArrayList<String>();
                    String warnig = null;
                    if (mContext != null) {
                        warnig = mContext
                                .getString(R.string.tp_galleryadapter_max_count);
                        alerodetail.add(warnig);
                        Toast.makeText(
                                mContext,
                                mContext.getString(R.string.tp_galleryadapter_max_count),
                                Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            }
            // Flips the flag on the shared GalleryItem, so the count AlbumData reports follows it.
            itemData.setChecked(itemData.isChecked() == false ? true : false);

            // Changes only the clicked cell's icon without notifyDataSetChanged, so v must be the
            // cell holding album_item_thumbnail_check.
            ImageView checkBox = (ImageView) v.findViewById(R.id.album_item_thumbnail_check);
            if (itemData.isChecked()) {
                checkBox.setImageResource(R.drawable.tp_camera_checkbox_on);
            } else {
                checkBox.setImageResource(R.drawable.tp_camera_checkbox_off);
            }
        } else
        {
            // Single-select mode reads through getItem, so the mSelectedList marking applies here.
            GalleryItem itemData = (GalleryItem) getItem(position);

            // Clicking the selected item clears the selection.
            if (itemData.isChecked()) // 현재 체크상태였다면 초기화
            {
                itemData.setChecked(false);
                mSelectPosition = -1;
                this.notifyDataSetChanged();
            } else {
                // The old pick is unchecked before the new one is set: select 3, then 7, and item
                // 3 is cleared while mSelectPosition becomes 7.
                if (mSelectPosition >= 0) {
                    GalleryItem selectitemData = (GalleryItem) getItem(mSelectPosition);
                    selectitemData.setChecked(false);
                }

                mSelectPosition = position;
                // This branch is reached only for an unchecked item, so the toggle always checks
                // it.
                itemData.setChecked(itemData.isChecked() == false ? true : false);
                // A full refresh makes the old selection's cell redraw with the off icon.
                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Only calls the parent method.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
