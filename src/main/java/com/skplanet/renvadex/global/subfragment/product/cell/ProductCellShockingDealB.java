/*
 * Builds and binds a product-page cell that shows a sale's remaining time, a purchase count and a
 * help button that opens a web dialog. createListCell inflates the view, tags it with a CellHolder
 * and starts or reuses a once-per-second countdown. updateListCell fills the count and help-button
 * visibility from the cell data and section flags. One static Handler and Runnable are shared by
 * every cell of this type, and the host must drive them through the resume, pause and destroy
 * calls.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renvadex.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.subfragment.product.WebViewDialog;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellShockingDealB{

	public static View createListCell(Context context, JSONObject sectionJson, Object cellData, OnCellClickListener cellClickListener){

		// The alternate layout is used when the ProductFragment.isBType flag check returns true;
		// both layouts must contain the same view ids used below.
		final View convertView = LayoutInflater.from(context).inflate(
                ProductFragment.isBType("상품상세_ATF개선_0919") ? R.layout.product_cell_shockingdeal_b_t2 : R.layout.product_cell_shockingdeal, null);

		// The holder is set on the root for updateListCell and on the help button so the click
		// listener can read the cell's JSON from v.getTag().
		CellHolder holder = new CellHolder(convertView, (JSONObject)cellData, 0, 0,0 ,0 ,0);
		convertView.setTag(holder);
		convertView.findViewById(R.id.ibShockingDealHelp).setTag(holder);
		
		try {
			// The end time is captured once here, so a later change to the cell data does not
			// reach this runnable.
			final String leftTime = ((JSONObject)cellData).optString("dealSelEndTime");
			
			// refreshes the countdown text every second
			mRunnable = new Runnable() {
				public void run() {
					try {
						setTime(convertView, leftTime);
						// The run method re-posts the static field, not itself, so whichever
						// runnable was assigned last is the one that keeps ticking.
						mHandler.postDelayed(mRunnable, 1000);
						
					} catch (Exception e) {
						Trace.e("ProductCellShockingDeal", e);
					}
				}				
			};
			
			// Only the first cell creates the Handler (bound to the calling thread's Looper) and
			// starts the loop; later cells render the time once, and the running loop switches to
			// their runnable on its next tick.
			if(mHandler == null){
				mHandler = new Handler();
				mHandler.postDelayed(mRunnable, 0);
			}else{
				setTime(convertView, leftTime);
			}
			
		} catch (Exception e) {
			Trace.e("ProductCellShockingDeal", e);
		}
		
		convertView.findViewById(R.id.ibShockingDealHelp).setContentDescription(((CellHolder)convertView.findViewById(R.id.ibShockingDealHelp).getTag()).data.optString("dealHelpTitle"));
		
		convertView.findViewById(R.id.ibShockingDealHelp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try{
					CellHolder holder = (CellHolder)v.getTag();
					String title = holder.data.optString("dealHelpTitle");

	                // The dialog is built on Intro.instance rather than the passed context, and
	                // both of its buttons only log the click and dismiss it.
	                final WebViewDialog d = new WebViewDialog(Intro.instance);
	                d.construct(title, holder.data.optString("dealHelpUrl"), new View.OnClickListener(){
	                    @Override
	                    public void onClick(View v) {
	                        try {
	                            GAOnClickListener.onClick(v);
	                            d.dismiss();
	                        } catch (Exception e) {
	                            Trace.e(e);
	                        }
	                    }
	                }, new View.OnClickListener(){
	                    @Override
	                    public void onClick(View v) {
	                        try {
	                            GAOnClickListener.onClick(v);
	                            d.dismiss();
	                        } catch (Exception e) {
	                            Trace.e(e);
	                        }
	                    }
	                });
	                d.show();

				}catch(Exception e){
					Trace.e("ProductCellShockingDeal", e);
				}
			}
		});
		
		return convertView;
	}

	public static void updateListCell(Context context, JSONObject sectionJson, Object cellData, View convertView, int position, OnCellClickListener cellClickListener) {

		// Assumes convertView came from createListCell, which set a CellHolder tag; the position
		// is stored for later use by the holder.
		CellHolder holder = (CellHolder) convertView.getTag();
		holder.position = position;
		
		// A quantity of exactly "0" replaces the count with a fixed recommendation label; any
		// other value, including an empty string, goes through the comma formatter.
		if("0".equals(holder.data.optString("dealSelQty"))){
			((TextView)convertView.findViewById(R.id.tvShockingDealBuyCount)).setText("쇼킹딜 추천상품");
			
		} else{
			String surfix = "개 구매";
			// Rental products use a different suffix for the same count.
			if("Y".equals(sectionJson.optString("rentalPrdYn"))){
				surfix =  "개 신청중";
			}
			String qty = CellCreator.commaInEvery3Digit(holder.data.optString("dealSelQty"));
			((TextView)convertView.findViewById(R.id.tvShockingDealBuyCount)).setText(qty+surfix);
		}
		
		View ivHelp = convertView.findViewById(R.id.ibShockingDealHelp);
		// The help button is always hidden for rental products; otherwise it shows only when the
		// cell data has a dealHelpTitle key, which the click handler needs.
		if("Y".equals(sectionJson.optString("rentalPrdYn"))){
			ivHelp.setVisibility(View.GONE);			
		} else{
			if(holder.data.has("dealHelpTitle")){
				ivHelp.setVisibility(View.VISIBLE);
			}else{
				ivHelp.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Static, so one countdown loop serves all cells of this type.
	 */
	private static Handler mHandler;
	private static Runnable mRunnable;

	/**
	 * At a day or more it shows days and hours, at an hour or more just hours, otherwise zero-padded minutes
	 * and seconds. At or past the end time it shows a fixed end label. Example: 90061 s left gives
	 * 1 day 1 hour, and 125 s gives 02 min 05 sec. A parse failure is logged and leaves the text
	 * as it was.
	 */
	public static void setTime(View convertView, String dealSelEndTime){
		try {
			
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			long d = sf.parse(dealSelEndTime).getTime();
			Date date = new Date();
			long y = date.getTime();

			// The difference is truncated to whole seconds; a past end time gives zero or a
			// negative value and falls to the end label below.
			long leftTime = (d - y) / 1000;

			int day = (int) (leftTime / (24 * 3600));
			int hour = (int) leftTime % (24 * 3600) / 3600;
			int min = (int) leftTime % (24 * 3600) % 3600 / 60;
			int sec = (int) leftTime % (24 * 3600) % 3600 % 60;

			TextView tv = (TextView) convertView.findViewById(R.id.tvShockingDealTime);
			
			if( leftTime > 0){
				String buff = "";
				if (leftTime >= 24 * 3600) {
					buff = day + "일 " + hour + "시간 남음";

				} else if (leftTime >= 3600) {
					buff = hour + "시간 남음";

				} else {
					String sMin = String.format("%02d", min);
					String sSec = String.format("%02d", sec);
					buff = sMin + "분 " + sSec + "초 남음";

				}
				
				// Comparing first avoids reassigning the same text on every tick.
				if(!tv.getText().equals(buff)){
					tv.setText(buff);
				}
			} else {
				if(!"쇼킹딜 종료".equals(tv.getText())){
					tv.setText("쇼킹딜 종료");
				}
			}
					
		} catch (Exception e) {
			Trace.e("ProductCellShockingDeal", e);
		}
	}
	
	public static void resumeRunable() {
		if (mHandler != null && mRunnable != null) {
			// Removing before posting keeps at most one pending callback, so repeated resumes do
			// not speed up the ticks.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 0);
		}
	}

	public static void pauseRunable() {
		if(mHandler != null){
			// Stops ticks without clearing the fields, so resumeRunable can restart the same
			// runnable.
			mHandler.removeCallbacks(mRunnable);
		}

	}

	public static void destroyRunable() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mRunnable);
			// Clearing both fields makes the next createListCell create a new Handler and start a
			// fresh loop.
			mHandler = null;
			mRunnable = null;
		}

	}
	
}
