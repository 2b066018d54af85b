/*
 * An Android activity that lets the user pick gallery photos from a grid, up to a limit, and
 * numbers each one in the order it was picked. Grid items live in the shared gallery list of the
 * PhotoReviewDataManager singleton. Each tap flips an item's state flag and order in that list,
 * and this activity keeps its own pick-ordered list and a count. The grid adapter reads the same
 * shared list to draw thumbnails and order badges. Complete copies the picked paths, in pick
 * order, into the shared path list of PhotoReviewImageEffectManager, while Cancel and Back clear
 * that list.
 */
package com.renvadex.review.photo;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvadex.review.Trace;
import com.renvadex.review.data.PhotoReviewGalleryImgData;
import com.skplanet.renvadex.global.toucheffect.TouchEffectTextView;
import com.global.photoreviewlibrary.R;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class PhotoSelector extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView mGridView;
    private GridAdapter mGridAdapter;
    /**
     * Number of picked items, kept equal to the size of mListSelectedGridObject by every branch of
     * onItemClick.
     */
    private int mNumSelectedPicture = 0;
    /**
     * Limit read from the "PICK_NUM" extra, or 4 when the extras bundle lacks that key; zero or
     * less blocks every pick.
     */
    private int mMaxSelectedPicture;
    /**
     * Picked items in pick order: index i holds the item whose order is i, and Complete copies
     * paths in this order.
     */
    private LinkedList<PhotoReviewGalleryImgData> mListSelectedGridObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.photoreview_photoselector);
            mListSelectedGridObject = new LinkedList<PhotoReviewGalleryImgData>();
            mGridView = (GridView) findViewById(R.id.gridview_gallery);
            mGridAdapter = new GridAdapter();
            mGridView.setAdapter(mGridAdapter);
            mGridView.setEmptyView(findViewById(R.id.emptyLayout));
            mGridView.setOnItemClickListener(this);

            Intent intent = getIntent();
            mMaxSelectedPicture = intent.getExtras().getInt("PICK_NUM", 4);
            mNumSelectedPicture = 0;
            findViewById(R.id.btnCancel).setOnClickListener(this);
            findViewById(R.id.btnComplete).setOnClickListener(this);
            // Resets the shared gallery state before any tap; onDestroy resets it again on the way
            // out.
            PhotoReviewDataManager.getInstance().resetGalleryDataState();
        } catch (Exception e) {
			Trace.e("PhotoSelector", e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            PhotoReviewDataManager.getInstance().resetGalleryDataState();
        } catch (Exception e) {
			Trace.e("PhotoSelector", e);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            LinkedList<PhotoReviewGalleryImgData> tmpList = PhotoReviewDataManager.getInstance().getListGalleryData();
            // With no usable limit, a tap only shows the toast and changes no item, but the
            // Complete button is still restyled below.
            if (mMaxSelectedPicture <= 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.photoreview_max_image).replace("N", Integer.toString(mMaxSelectedPicture)), Toast.LENGTH_SHORT).show();
            } else {
                if (mNumSelectedPicture < mMaxSelectedPicture) {
                    tmpList.get(position).setState(!tmpList.get(position).getState());
                    if (tmpList.get(position).getState()) {
                        // updateOrder runs before add, so the new item's order is the list size
                        // before adding, which is its index. With two picks (orders 0 and 1), the
                        // third gets order 2 and shows badge "3".
                        updateOrder(position, true);
                        mNumSelectedPicture++;
                        mListSelectedGridObject.add(tmpList.get(position));
                    } else {
                        // updateOrder runs before remove because it walks the list by index with
                        // the deselected item still in place to shift the items after it.
                        updateOrder(position, false);
                        mNumSelectedPicture--;
                        mListSelectedGridObject.remove(tmpList.get(position));
                    }
                } else {
                    // At the limit, tapping an unpicked item plays the limit banner animation and
                    // returns early, skipping the redraw and button update. Tapping a picked item
                    // still deselects it.
                    if (!tmpList.get(position).getState()) {
                        View rlSelected = findViewById(R.id.rl_photomaxselected);
                        TextView maxInfo = (TextView) findViewById(R.id.max_info);
                        maxInfo.setText(getString(R.string.photoreview_max_image).replace("N", Integer.toString(mMaxSelectedPicture)));
                        maxInfo.setContentDescription(getString(R.string.photoreview_max_image).replace("N", Integer.toString(mMaxSelectedPicture)));

                        // Slides the banner down by its own height. One reverse repeat brings it
                        // back to its start.
                        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, rlSelected.getHeight());
                        animate.setDuration(500);
                        animate.setRepeatCount(1);
                        animate.setRepeatMode(TranslateAnimation.REVERSE);
                        animate.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animation animation) {
                                // Setting the offset when the repeat begins delays the return leg
                                // by 1500 ms, so the banner stays displaced before sliding back.
                                animation.setStartOffset(1500);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });
                        rlSelected.startAnimation(animate);
                        return;
                    } else {
                        // Same order as the deselect above: renumber first, then clear the state
                        // and remove the item.
                        updateOrder(position, false);
                        mNumSelectedPicture--;
                        tmpList.get(position).setState(false);
                        mListSelectedGridObject.remove(tmpList.get(position));
                    }
                }

                // Redraws every cell, because deselecting renumbers the badges of other items, not
                // only the tapped one.
                mGridAdapter.notifyDataSetChanged();
            }

            // Button look tracks the count: white text and the next-button background with at
            // least one pick, grey and disabled-looking with none.
            TouchEffectTextView selectButton = (TouchEffectTextView) findViewById(R.id.btnComplete);
            if (mNumSelectedPicture > 0) {
                selectButton.setTextColor(Color.parseColor("#ffffff"));
                selectButton.setBackgroundResource(R.drawable.photoreview_next_button);
            } else {
                selectButton.setTextColor(Color.parseColor("#cccccc"));
                selectButton.setBackgroundResource(R.drawable.btn_disable);
            }
        } catch (Exception e) {
			Trace.e("PhotoSelector", e);
        }
    }

    /**
     * With check true, gives the item the next order, equal to the current pick-list size, so call
     * it before adding. With false, sets the item's order to -1 and lowers by one the order of
     * every item picked after it. Each later item is found in the gallery list by indexOf.
     * Example: picks A,B,C,D with orders 0 to 3; removing B (order 1) loops i=2..3, so C becomes 1
     * and D becomes 2. After the caller removes B, list indices and orders match again.
     */
    private void updateOrder(int position, boolean check) {
        try {
            LinkedList<PhotoReviewGalleryImgData> galleryList = PhotoReviewDataManager.getInstance().getListGalleryData();
            if (check) {
                galleryList.get(position).setOrder(mListSelectedGridObject.size());
            } else {
                int curOrder = galleryList.get(position).getOrder();
                int selectedCount = mListSelectedGridObject.size();

                galleryList.get(position).setOrder(-1);
                PhotoReviewGalleryImgData item = null;
                int galleryIdx = 0;
                for (int i = curOrder + 1; i < selectedCount; i++) {
                    item = mListSelectedGridObject.get(i);
                    galleryIdx = galleryList.indexOf(item);
                    galleryList.get(galleryIdx).setOrder(i - 1);
                }
            }
        } catch (Exception e) {
			Trace.e("PhotoSelector", e);
        }
    }

    /**
     * Reads the manager's shared list on every call, so count and cells follow that list; the item
     * id is just the position.
     */
    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return PhotoReviewDataManager.getInstance().getListGalleryData().size();
        }

        @Override
        public Object getItem(int position) {
            return PhotoReviewDataManager.getInstance().getListGalleryData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retView = convertView;
            try {
                if (retView == null) {
                    LayoutInflater inflater = (LayoutInflater) PhotoSelector.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflates a new cell only when no recycled view is passed in; recycled cells
                    // are fully re-bound below.
                    retView = inflater.inflate(R.layout.photoreview_girdview_row, null);
                }
                retView.setTag(new Integer(position));

                PhotoReviewGalleryImgData objGrid = PhotoReviewDataManager.getInstance().getListGalleryData().get(position);

                ImageView img = (ImageView) retView.findViewById(R.id.img_gridview);
                ImageView imgSelected = (ImageView) retView.findViewById(R.id.selected_item);
                // The thumbnail field is parsed as a numeric media id and appended to the external
                // images content URI. A non-numeric value throws, the catch logs it, and the cell
                // keeps whatever it showed before.
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(objGrid.getmThumbnainPath()));
                // Picasso loads the image asynchronously, scaled to fit inside a square of the
                // grid dimension.
                Picasso.with(getApplicationContext()).load(uri).resizeDimen(R.dimen.prm_grid_width_height, R.dimen.prm_grid_width_height).centerInside().into(img);

                View uncheckView = retView.findViewById(R.id.uncheck);
                TextView checkView = (TextView) retView.findViewById(R.id.check);

                // Picked cells show a 1-based badge (order 0 shows "1") and the selected overlay;
                // unpicked cells show only the uncheck view.
                if (objGrid.getState()) {
                    checkView.setText(Integer.toString(objGrid.getOrder() + 1));
                    checkView.setVisibility(View.VISIBLE);
                    imgSelected.setVisibility(View.VISIBLE);
                    uncheckView.setVisibility(View.GONE);
                } else {
                    checkView.setVisibility(View.GONE);
                    imgSelected.setVisibility(View.GONE);
                    uncheckView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
				Trace.e("PhotoSelector", e);
            }
            return retView;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back clears the shared path list, so the caller sees no picked paths.
            PhotoReviewImageEffectManager.getInstance().getListPhotoSelectedPath().clear();
        } catch (Exception e) {
			Trace.e("PhotoSelector", e);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btnCancel) {
                // Cancel also clears the shared path list before closing, like Back.
                PhotoReviewImageEffectManager.getInstance().getListPhotoSelectedPath().clear();
                finish();
            } else if (v.getId() == R.id.btnComplete) {
                // Clears the shared path list and refills it from the pick-ordered list; the count
                // is also stored in the data manager.
                if (mNumSelectedPicture > 0) {
                    PhotoReviewImageEffectManager.getInstance().getListPhotoSelectedPath().clear();
                    PhotoReviewDataManager.getInstance().setNumSelectLimit(mNumSelectedPicture);
                    for (int i = 0; i < mNumSelectedPicture; i++) {
                        PhotoReviewImageEffectManager.getInstance().getListPhotoSelectedPath().add(mListSelectedGridObject.get(i).getPath());
                    }
                    finish();
                } else {
                    // With nothing picked, Complete only shows a toast and the activity stays
                    // open.
                    Toast.makeText(this.getApplicationContext(), R.string.photoreview_selector_request_select, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
			Trace.e("PhotoSelector", e);
        }
    }
}
