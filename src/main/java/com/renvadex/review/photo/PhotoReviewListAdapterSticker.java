/*
 * Shows each sticker as a thumbnail cell, with the thumbnail as background and a pressed or
 * default frame drawn over it depending on the sticker's state. Rows are reused through a view
 * holder kept in the row view's tag.
 */
package com.renvadex.review.photo;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.renvadex.review.Trace;
import com.renvadex.review.data.PhotoReviewStickerData;
import com.global.photoreviewlibrary.R;

import java.util.ArrayList;

public class PhotoReviewListAdapterSticker extends ArrayAdapter<PhotoReviewStickerData> {
	/**
	 * The same list passed to the ArrayAdapter constructor; getView reads each row's data from it
	 * by position.
	 */
	private ArrayList<PhotoReviewStickerData> mListStickerData;
	private Context mContext;
	
	public PhotoReviewListAdapterSticker(Context context, int textViewResourceId, ArrayList<PhotoReviewStickerData> items) {
		super(context, textViewResourceId, items);
		
		this.mContext = context;
		this.mListStickerData = items;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		StickerThumbViewHolder holder;
		PhotoReviewStickerData data;
		
		try {
			// A row is inflated only when no recycled view is given. Recycled views already carry
			// their holder in the tag.
			if (v == null) {
				holder = new StickerThumbViewHolder();

				v = LayoutInflater.from(mContext).inflate(R.layout.photoreview_layout_listview_row_img, parent, false);			
				holder.imgThumb = (ImageView) v.findViewById(R.id.img_listview_pic_thumb);
				v.setTag(holder);
			} else {
				holder = (StickerThumbViewHolder) v.getTag();

			}
			
			data = this.mListStickerData.get(position);
			if (data != null) {
				// The thumbnail goes into the background and the frame into the image source, so
				// the frame is drawn on top of the thumbnail.
				holder.imgThumb.setBackgroundDrawable(new BitmapDrawable(data.getThumbnail()));
				if(data.getState() == true){	
					holder.imgThumb.setImageResource(R.drawable.box_sticker_press);
				}else{
					holder.imgThumb.setImageResource(R.drawable.box_sticker_default);	
				}
			}
			
		} catch (Exception e) {
			Trace.e("PhotoReviewListAdapterSticker", e);
		}
		return v;
	}
	
	/**
	 * Sticker Thumbnail listview holder
	 * 
	 */
	private static class StickerThumbViewHolder {
		// 썸네일 이미지
		ImageView imgThumb;
	}

}
