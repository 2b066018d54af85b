/*
 * Manages sticker views layered on a frame layout and renders that layout into a JPEG file. Each
 * added sticker gets the next index from 1 upward and becomes current. Selecting a sticker moves
 * the current index and shows control items only on that sticker. saveImage hides every sticker's
 * controls before drawing so they stay out of the image, then restores them on the current sticker
 * and keeps the rendered bitmap for getSavedBitmap.
 */
package com.renvadex.review.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.renvadex.review.Trace;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerUtil {
	private Context mContext;
	private Bitmap mSavedBitmap;
	/**
	 * Last index handed out; nothing decrements it, so indices are unique.
	 */
	private int mIndexNum = 0;
	/**
	 * Index of the sticker whose controls should be visible.
	 */
	private int mCurrentNum = 0;
	private FrameLayout mCanvas;
	private List<StickerView> mStickerViews = new ArrayList<StickerView>();

	public StickerUtil(Context context, FrameLayout canvas) {
		try {
			mIndexNum = 0;
			mContext = context;
			mCanvas = canvas;
			mSavedBitmap = null;
		} catch (Exception e) {
			Trace.e("StickerUtil", e);
		}
	}

	public void addSticker(Bitmap bmp) {
		try {
			mIndexNum++;
			// Hides controls on the existing stickers so they no longer look selected.
			for (StickerView view : mStickerViews) {
				view.setControlItemsHidden(true);
			}

			mCurrentNum = mIndexNum;
			StickerView ivSticker = new StickerView(mContext, mIndexNum);
			ivSticker.setImageBitmap(bmp);
			mCanvas.addView(ivSticker);
			ivSticker.setItemSelectListener(new StickerView.ItemSelectListener() {
				@Override
				public void onSelectUpdate(int index) {
					try {
						// mCurrentNum follows the selection.
						mCurrentNum = index;
						setStickerBorder(index);
					} catch (Exception e) {
						Trace.e("StickerUtil", e);
					}
				}
			});
			mStickerViews.add(ivSticker);
		} catch (Exception e) {
			Trace.e("StickerUtil", e);
		}
	}

	public boolean saveImage(String filePath, Rect contentRect) {
		Boolean retFlag = false;

		try {
			for (StickerView view : mStickerViews) {
				view.setControlItemsHidden(true);
			}

			Bitmap convert = viewToBitmap(mCanvas, contentRect);
			// Kept even if writing fails below; if rendering failed it is null, compress throws,
			// and false is returned.
			mSavedBitmap = convert;

			FileOutputStream output = null;
			try {
				output = new FileOutputStream(filePath);
				// Quality 100 is the highest JPEG setting, but compression still loses detail.
				convert.compress(Bitmap.CompressFormat.JPEG, 100, output);
				output.close();
				retFlag = true;
			} catch (Exception e) {
				Trace.e("StickerUtil", e);
				retFlag = false;
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (Exception e) {
						Trace.e("StickerUtil", e);
					}
				}
			}

			// Restores controls on the currently selected sticker.
			for (StickerView iv_sticker : mStickerViews) {
				// Only the current sticker regains its controls.
				if (iv_sticker.getViewIndex() == mCurrentNum)
					iv_sticker.setControlItemsHidden(false);
			}
		} catch (Exception e) {
			Trace.e("StickerUtil", e);
		}

		return retFlag;
	}

	public Bitmap getSavedBitmap() {
		return mSavedBitmap;
	}

	private Bitmap viewToBitmap(View view, Rect contentRect) {
		Bitmap bitmap = null;
		try {
			// Full-size render of the view, including the stickers as they look at this moment.
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);

			if (contentRect != null) {
				// The copy has the same size as contentRect. A rect reaching outside the view
				// throws, and null is returned.
				bitmap = Bitmap.createBitmap(bitmap, contentRect.left, contentRect.top, contentRect.width(),
						contentRect.height());
			}
		} catch (Exception e) {
			Trace.e("StickerUtil", e);
			bitmap = null;
		}

		return bitmap;
	}

	private void setStickerBorder(int index) {
		try {
			for (StickerView iv_sticker : mStickerViews) {
				// Indices are unique, so at most one sticker shows controls after this loop.
				if (iv_sticker.getViewIndex() == index) {
					iv_sticker.setControlItemsHidden(false);
				} else {
					iv_sticker.setControlItemsHidden(true);
				}
			}
		} catch (Exception e) {
			Trace.e("StickerUtil", e);
		}
	}
}
