/*
 * Hosts a ProductImgViewer as the whole content of a cancelable, untitled dialog with a white
 * background. Every viewer event is forwarded to the caller's listener, and a close also dismisses
 * the dialog; setData only passes data through to the viewer.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.skplanet.renvadex.global.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductImgViewerDialog extends Dialog {
	private ProductImgViewer viewer;
	private ProductImgViewer.IListener listener;

	public ProductImgViewerDialog(Context context, String isMyShop, ProductImgViewer.IListener itemListener) {
		super(context, R.style.Theme_11st_light);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		
		try {
			viewer = new ProductImgViewer(context);
			viewer.setListener(itemListener);
			
			this.listener = itemListener;
			// Replaces the listener set just above, so the caller's listener is reached only
			// through this wrapper.
			viewer.setListener(new ProductImgViewer.IListener() {
				public void onClose() {
					try {
						if(listener != null) {
							listener.onClose();
						}
						if(ProductImgViewerDialog.this.isShowing()) {
							dismiss();
						}
					} catch (Exception e) {
						Trace.e(e);
					}
				}
				
				public void onSelected(int pos) {
					if(listener != null) {
						listener.onSelected(pos);
					}			
				}
			});
		
			this.setContentView(viewer);
			this.setCancelable(true);
		} catch (Exception e) {
			Trace.e(e);
		}
	}

	/**
	 * Exceptions from the viewer, including a null viewer after a failed constructor, are logged
	 * rather than thrown.
	 */
	public void setData(JSONObject data) {
		try {
			viewer.setData(data);
		} catch (Exception e) {
			Trace.e(e);
		}
	}
}
