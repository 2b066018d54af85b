/*
 * Shows a dialog listing previously captured image-search photos in a three-column grid. The user
 * can pick one to run the search again, or enter edit mode to delete some or all of them.
 * ImageSearchHistMgr loads the entries and reports them through fileMgrActionListener, which
 * appends them to mHistoryItem; the adapter maps each list row to three consecutive entries. A
 * pick in normal mode uploads the photo with ImageSearchUploader, requests shooting info for the
 * returned server path, and passes an ImageSearchData, or null on any failure, to
 * ImageSearchDialogCallback.onSelect. A selective delete keys entries by appImgPath in
 * mSelectedSet and computes the surviving list first; that list only replaces mHistoryItem when
 * the manager reports onSelectDeleted.
 */
package com.skplanet.renvadex.global.subfragment.imagesearch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.toucheffect.TouchEffectRelativeLayout;
import com.skplanet.renvadex.global.toucheffect.TouchEffectTextView;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.util.HBLayoutUtil;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class ImageSearchHistoryDialog extends Dialog {
	private ListView mListView; 
	
	/**
	 * History entries in display order, created in onCreate; each is a JSONObject with appImgPath,
	 * appCropImgPath, category and crop bounds, and setImgRow also writes the entry's column into
	 * it as itemNum.
	 */
	private JSONArray 			mHistoryItem; 	
	
	/**
	 * appImgPath values marked in edit mode; because it is a set keyed by path, entries that share
	 * a path are selected and deleted together.
	 */
	private Set<String>			mSelectedSet = new HashSet<String>();
	
	/**
	 * Entries that survive the pending selective delete; it becomes mHistoryItem only when
	 * onSelectDeleted arrives.
	 */
	private JSONArray			mNewList;
	
	private BaseAdapter 		mGridAdapter;
	
	private Context 			context;
	
	/**
	 * Receives onLoading when a pick starts and onSelect with the result, or null on failure;
	 * every use checks it for null.
	 */
	private ImageSearchDialogCallback callback;
	
	/**
	 * Created on the first pick and reused afterwards, so its completion listener is attached only
	 * once.
	 */
	private ImageSearchUploader searchUploader;
	
	/**
	 * Entry currently being searched; the shooting-info response reads its crop fields, so a newer
	 * pick replaces it before an older response is handled.
	 */
	private JSONObject			mSelectedObj;
	
	/**
	 * True while in edit mode; it decides whether a cell tap toggles selection or starts a search,
	 * and whether selection marks are drawn.
	 */
	private boolean 			mEditFlag;	
	
	/**
	 * Created in onCreate, so it is null before that; the delete handlers check for this.
	 */
	private ImageSearchHistMgr	fileMgr;
	
	private View 				mSelectLayout; 
	
	private TouchEffectTextView	mDeleteAll;
	
	private TouchEffectTextView mDeleteSelect;
	
	private TouchEffectTextView mModeEdit;		
		
	public ImageSearchHistoryDialog(Context context, ImageSearchDialogCallback callback) {
		this(context, null, callback);
	}
	
	/**
	 * Sets up a transparent, title-less dialog and wires the header and footer buttons; if any
	 * step throws, the error is logged and the dialog dismissed.
	 */
	public ImageSearchHistoryDialog(Context context, String appImgPath, final ImageSearchDialogCallback callback) {
		super(context, R.style.AppCompatAlertDialogStyle);
		
		try{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			setContentView(R.layout.dialog_imgsearch_history);
			setCancelable(true);
			
			this.context = context;
			this.callback = callback;
			
			findViewById(R.id.tbbtnClose).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
	                    GAOnClickListener.onClick(v);
	                    
						dismiss();						
					}catch(Exception e){
						Trace.e(e);
					}
				}
			});
			
			// 편집
			mModeEdit = (TouchEffectTextView)findViewById(R.id.btnEdit);
			mModeEdit.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try{
	                    GAOnClickListener.onClick(v);
	                    
						// Leaving edit mode hides the selection footer; the selection itself is
						// emptied later by setImgRow as the rows redraw outside edit mode.
						if( mEditFlag ){
							mEditFlag = false;
							mModeEdit.setText("편집");
                            mModeEdit.setContentDescription("편집");
							mModeEdit.setTextColor(Color.parseColor("#888888"));
							mSelectLayout.setVisibility(View.GONE);
						}
						else{
							mEditFlag = true;
							mModeEdit.setText("완료");
                            mModeEdit.setContentDescription("완료");
							mModeEdit.setTextColor(Color.parseColor("#7062ff"));
							
							// Entering edit mode always starts with delete-all shown and
							// delete-selected hidden, because nothing is selected yet.
							findViewById(R.id.delete_all_layout).setVisibility(View.VISIBLE);
							findViewById(R.id.btnDeleteSelect).setVisibility(View.GONE);							
							mSelectLayout.setVisibility(View.VISIBLE);							
						}
						// Forces every visible row through getView again so the selection marks
						// appear or vanish right away.
						mListView.invalidateViews();
						
					}catch(Exception e){
						Trace.e("ImageSearchHistoryDialog", e);
					}
				}
			});
			mEditFlag = false;			
			
			mSelectLayout =  findViewById(R.id.layoutSelect);
			mDeleteSelect = (TouchEffectTextView)findViewById(R.id.btnDeleteSelect);
			mDeleteSelect.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try{
	                    GAOnClickListener.onClick(v);
	                    
						// An empty selection does nothing.
						if( mSelectedSet.isEmpty() == false ){
							mNewList = new JSONArray();
							// Keeps each entry whose appImgPath matches no selected path; for
							// example, 5 entries with 2 selected paths leave 3 in mNewList.
							for(int i = 0; i < mHistoryItem.length(); i++){
								JSONObject item = mHistoryItem.optJSONObject(i);
								
								boolean checkFlag = false;
								for(String selected : mSelectedSet){
									if(selected.equals(item.optString("appImgPath"))){
										checkFlag = true;
									}
								}
								if( !checkFlag ){
									mNewList.put(item);
								}
							}
							
							// The manager deletes the selected files and reports back through
							// onSelectDeleted; the grid is not changed here.
							if( fileMgr != null )
								fileMgr.deleteMetaData(mHistoryItem, mSelectedSet);
						}
					}catch(Exception e){
						Trace.e("ImageSearchHistoryDialog", e);
					}
				}
			});
			
			mDeleteAll = (TouchEffectTextView)findViewById(R.id.btnDeleteAll);
			mDeleteAll.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
                    GAOnClickListener.onClick(v);
                    
					// Deleting everything needs confirmation; only the positive button calls
					// deleteMetaData, which reports back through onAllDeleted.
					AlertUtil alert =new AlertUtil(getContext(), "알림", "이미지 촬영 기록을 삭제 하시겠습니까?");
					alert.setCancelable(true);
					alert.setPositiveButton("확인", new OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try{
								if( fileMgr != null )
									fileMgr.deleteMetaData();
							}catch(Exception e){
								Trace.e("ImageSearchHistoryDialog", e);
							}
						}					
					});
					alert.setNegativeButton("취소", new OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							if(dialog!=null) dialog.dismiss();
						}					
					});
					alert.show(Intro.instance);
				}
			});
		} catch (Exception e) {
            Trace.e("ImageSearchHistoryDialog", e);
            this.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Cell side is (screen width minus 48dp) / 3; for example, a 1080px screen at density 3
		// gives 48dp = 144px and (1080 - 144) / 3 = 312px.
		int screenWidth = FlexScreen.getInstance().getScreenWidth();
		int sumMargin = (int) HBLayoutUtil.convertDpToPixel(48, getContext());
		final int gridViewWidth = (screenWidth - sumMargin) / 3; 
		
		mHistoryItem = new JSONArray();
		mListView = (ListView)findViewById(R.id.lvMain);
		mGridAdapter = new BaseAdapter() {
			// Parallel arrays indexed by column 0 to 2, giving each cell's image, selected mark,
			// unselected mark and container inside a row layout.
			private int[] imgResID = new int[]{R.id.img1, R.id.img5, R.id.img9};
			private int[] imgSelectedID = new int[]{R.id.img1SelFlag, R.id.img5SelFlag, R.id.img9SelFlag};
			private int[] imgUnSelectedID = new int[]{R.id.img1UnselFlag, R.id.img5UnselFlag, R.id.img9UnselFlag};
			private int[] imgRowID = new int[]{R.id.imgRow1, R.id.imgRow5, R.id.imgRow9};
			
	        @Override
	        public int getCount() {
	        	// Row count is the entry count divided by 3, rounded up; for example, 7 entries
	        	// give 2 + 1 = 3 rows, and the last row shows one cell.
	        	int quotient = mHistoryItem.length() / imgRowID.length;
	        	return quotient + (((mHistoryItem.length() % imgRowID.length > 0) ? 1 : 0));
	        }

	        @Override
	        public Object getItem(int position) {
	        	if( mHistoryItem == null )
	        		return 0;
	        	else
	        		return mHistoryItem.optJSONObject(position * imgRowID.length);
	        }

	        @Override
	        public long getItemId(int position) {
	            // A row's id is the index of its first entry.
	            return position * imgRowID.length;
	        }
	        
			@Override
			public View getView(final int position, View convertView, ViewGroup viewGroup) {
				 try {
					// Rows are inflated only when no recycled view is given; updateHistoryView
					// always rebinds, because a recycled row still holds another row's entries.
					if( convertView == null ){
						convertView = createHistoryView(context, position);
					}
					updateHistoryView(context, convertView, position);
					
				 } catch (Exception e) {
					 Trace.e("ImageSearchHistoryDialog", e);
				 }
				return convertView;
			}
			
			private void setImageUploaderListener(){
				searchUploader.setActionListener(new ImageSearchUploader.ActionListener() {
					@Override
					public void onCompleted(boolean success, JSONObject resJson) {
						try {
							// Success needs both the success flag and resultCode 200 in the body;
							// the returned imgPath is URL-encoded as UTF-8 into the shooting-info
							// query, with SERVER_SHOT's value as the searchType.
							if( success && resJson != null && resJson.optInt("resultCode", 0) == 200 ){
								
								String roiReqUrl = ImageSearchUrl.getShootingInfUrl() + 
												"?searchType=" + ImageSearchType.SERVER_SHOT.getValue() +
												"&imgPath=" + URLEncoder.encode(resJson.optString("imgPath", ""), "utf-8");
								
								StringRequestWithCookie request
										= new StringRequestWithCookie(
												getContext(), // Context
												roiReqUrl, // URL to request
												"UTF-8",
												new Response.Listener<String>() { // Respond listener
										@Override
										public void onResponse(String response) {
											try {
												JSONObject resultJson = new JSONObject(response);
												// Only resultCode 200 with detectRoiData yields
												// data; a missing detectRoiData, another code, a
												// parse error or a network error each send
												// onSelect(null).
												if(resultJson.optInt("resultCode", 0) == 200){
													JSONObject roiData = resultJson.optJSONObject("detectRoiData");
													if(roiData == null ){
														if( callback != null )
															callback.onSelect(null);
													}
													else{
														// 결과 반환
														ImageSearchData searchData = new ImageSearchData();
														// Takes the server image path from local_url and the
														// other fields from the picked entry.
														searchData.type = ImageSearchType.HISTORY_SHOT;
														searchData.imgPath = roiData.optString("local_url", "");
														searchData.appImgPath = mSelectedObj.optString("appImgPath");
														searchData.appCropImgPath = mSelectedObj.optString("appCropImgPath");
														searchData.category = mSelectedObj.optString("category");
														searchData.left = mSelectedObj.optInt("left");
														searchData.top = mSelectedObj.optInt("top");
														searchData.width = mSelectedObj.optInt("width");
														searchData.height = mSelectedObj.optInt("height");
														
														if( callback != null )
															callback.onSelect(searchData);
													}
												}
												else{
													if( callback != null )
														callback.onSelect(null);
												}
											} catch (Exception e) {
												Trace.e("ImageSearchHistoryDialog", e);
												if( callback != null )
													callback.onSelect(null);
											}
										}}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {
												if( callback != null ) 
													callback.onSelect(null);
											}
										});

								// The request runs on the shared Volley queue, so its response can
								// arrive after the dismiss below.
								VolleyInstance.getInstance().getRequestQueue().add(request);
							}
							else{
								Trace.e("ImageSearchHistoryDialog", "Image upload failed json="+(resJson != null ? resJson.toString() : ""));
								if( callback != null )
									callback.onSelect(null);
							}
						} catch (Exception e) {
							Trace.e("ImageSearchHistoryDialog", e);
							if( callback != null ) callback.onSelect(null);
						}
						
						// Reached after both success and failure, so the dialog closes as soon as
						// the upload step ends.
						dismiss();
					}
				});
			}
			
			// One listener is shared by all three cells; it reads the entry from the tapped cell's
			// tag, set by setImgRow, so it stays correct when the row is recycled.
			private View createHistoryView(Context context, final int position){
				View convertView = LayoutInflater.from(context).inflate(R.layout.list_imgsearch_history_item, null);
				try {
					
					View.OnClickListener onClick = new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							try {
                                GAOnClickListener.onClick(view);
                                
								JSONObject content = (JSONObject)view.getTag();
								// Uses the visibility of the cell's selected mark as its current
								// state, toggles the path in mSelectedSet, then shows
								// delete-selected only while the set is non-empty.
								if( mEditFlag ){
									int itemNum = content.optInt("itemNum");
									View imgSelected = view.findViewById(imgSelectedID[itemNum]);
									if( imgSelected.getVisibility() == View.VISIBLE ){
										mSelectedSet.remove(content.optString("appImgPath"));
										imgSelected.setVisibility(View.GONE);
									}
									else{
										mSelectedSet.add(content.optString("appImgPath"));
										imgSelected.setVisibility(View.VISIBLE);
									}
									if( mSelectedSet.isEmpty() ){
										findViewById(R.id.delete_all_layout).setVisibility(View.VISIBLE);
										findViewById(R.id.btnDeleteSelect).setVisibility(View.GONE);
									}
									else{
										findViewById(R.id.delete_all_layout).setVisibility(View.GONE);
										findViewById(R.id.btnDeleteSelect).setVisibility(View.VISIBLE);
									}
								}
								else{
									// Normal mode: signals loading first, then uploads the
									// original appImgPath together with the device id.
									if(callback!=null) callback.onLoading();
									
									if( searchUploader == null ){
										searchUploader = new ImageSearchUploader();
										setImageUploaderListener();
									}
									
									mSelectedObj = content;
									searchUploader.requestUpload(
													ImageSearchUrl.getUploadImageUrl(), 
													content.optString("appImgPath"), 
													DeviceIdUtilRenvadex.getDeviceId(getContext()));
								}
							} catch (Exception e) {
								Trace.e("ImageSearchHistoryDialog", e);
							}
						}
					};
					
					TouchEffectRelativeLayout imgRow1 = (TouchEffectRelativeLayout)convertView.findViewById(R.id.imgRow1);
					TouchEffectRelativeLayout imgRow2 = (TouchEffectRelativeLayout)convertView.findViewById(R.id.imgRow5);
					TouchEffectRelativeLayout imgRow3 = (TouchEffectRelativeLayout)convertView.findViewById(R.id.imgRow9);
					
					imgRow1.setOnClickListener(onClick);
					imgRow2.setOnClickListener(onClick);
					imgRow3.setOnClickListener(onClick);
					
					// 정사각형으로 만들기 위해
					imgRow1.getLayoutParams().height = imgRow1.getLayoutParams().width = gridViewWidth;
					imgRow2.getLayoutParams().height = imgRow2.getLayoutParams().width = gridViewWidth;
					imgRow3.getLayoutParams().height = imgRow3.getLayoutParams().width = gridViewWidth;
					
				} catch (Exception e) {
					Trace.e("ImageSearchHistoryDialog", e);
				}
				return convertView;
			}
			
			// Binds the entry at index position * 3 + rowCount; for example, row 2, column 1 shows
			// entry 7.
			private void setImgRow(int rowCount, View imgRow, View convertView, int position){
				try {
					imgRow.setVisibility(View.VISIBLE);
					JSONObject content = mHistoryItem.optJSONObject((position * imgRowID.length) + rowCount);
					
					// The column is stored in the shared entry object so the click listener can
					// find this cell's selection mark.
					content.put("itemNum", rowCount);
					imgRow.setTag(content);
					
					// 파일존재여부
					File imgFile  = new File(content.optString("appCropImgPath"));
					// When the crop file is missing, the image view is cleared.
					if(imgFile.exists())
					{
						// Decodes the whole crop image in RGB_565, which uses 2 bytes per pixel
						// instead of 4, with dithering to soften the colour loss.
						BitmapFactory.Options o = new BitmapFactory.Options();
						o.inJustDecodeBounds = false;
						o.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;     
						o.inDither = true;
						
						ImageView imgView = (ImageView)convertView.findViewById(imgResID[rowCount]);
						Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), o);
						imgView.setImageBitmap(myBitmap);
					}
					else{
						((ImageView)convertView.findViewById(imgResID[rowCount])).setImageBitmap(null);
					}
					
					// In edit mode, the selected mark follows mSelectedSet, while the unselected
					// mark is always shown.
					if( mEditFlag ){
						// 선택 여부에 따라 세팅
						{
							// 선택 상태 처리
							View img = convertView.findViewById(imgSelectedID[rowCount]);
							img.setVisibility(mSelectedSet.contains(content.optString("appImgPath")) ? View.VISIBLE : View.GONE);
						}
						
						View img = convertView.findViewById(imgUnSelectedID[rowCount]);
						img.setVisibility(View.VISIBLE);
					}
					else{
						// Binding any cell outside edit mode empties mSelectedSet; this is how
						// leaving edit mode drops the selection.
						mSelectedSet.clear();
						
						View img = convertView.findViewById(imgSelectedID[rowCount]);
						img.setVisibility(View.GONE);
						
						img = convertView.findViewById(imgUnSelectedID[rowCount]);
						img.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Trace.e("ImageSearchHistoryDialog", e);
				}
			}
			
			// Cells past the last entry are made INVISIBLE rather than GONE, so the remaining
			// cells keep their place in the row.
			private void updateHistoryView(Context context, final View convertView, int position){
				try{
					TouchEffectRelativeLayout imgRow;
					for(int i = 0; i < imgRowID.length; i++){
						imgRow = (TouchEffectRelativeLayout)convertView.findViewById(imgRowID[i]);
						if( (position * imgRowID.length + i) < mHistoryItem.length() ){
							this.setImgRow(i, imgRow, convertView, position);
						}
						else
							imgRow.setVisibility(View.INVISIBLE);
					}
					
				}catch(Exception e){
					Trace.e("ImageSearchHistoryDialog", e);
				}
			}
		};
		
		mListView.setAdapter(mGridAdapter);
		mListView.setVerticalScrollBarEnabled( false );
		
		// Created after the adapter exists, because the listener's callbacks refresh it.
		fileMgr = new ImageSearchHistMgr(getContext());
		fileMgr.setActionListener(fileMgrActionListener);
		
		try {
			// 데이타가 있는 지 유무
			if( fileMgr.existMetaData() ){
				mListView.setVisibility(View.VISIBLE);
				findViewById(R.id.DataNot).setVisibility(View.GONE);
				findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
				
				fileMgr.loadMetaData();
			}
			else{
				showNotDataView();
			}
		} catch (Exception e) {
			Trace.e("ImageSearchHistoryDialog", e);
		}
	}
	
	private ImageSearchHistMgr.ActionListener fileMgrActionListener = new ImageSearchHistMgr.ActionListener() {
		@Override
		public void onData(JSONArray data) {
			try {
				// Null data counts as zero entries, which shows the empty view.
				int dataCnt = (data!=null) ? data.length() : 0;
				Trace.d("ImageSearchHistoryDialog", "History onData data cnt=" + dataCnt );
				if( dataCnt > 0 ){
					// Entries are appended, not replaced, so repeated onData calls add up.
					addData(data);
					mGridAdapter.notifyDataSetChanged();
				}
				else{
					Trace.d("ImageSearchHistoryDialog", "History callback data is 0");
					showNotDataView();
				}
			} catch (Exception e) {
				Trace.e("ImageSearchHistoryDialog", e);
			}
		}
		@Override
		public void onAllDeleted() {
			// 사진을 찍어주세요 보여주기
			
			Toast.makeText(getContext(), "촬영 기록이 모두 삭제 되었습니다.", Toast.LENGTH_SHORT).show();
			showNotDataView();
		}
		@Override
		public void onSelectDeleted() {
			Toast.makeText(getContext(), "선택한 이미지가 삭제 되었습니다.", Toast.LENGTH_SHORT).show();
			
			// Takes the list computed when delete-selected was tapped, then either redraws with
			// the footer reset or shows the empty view.
			mHistoryItem = mNewList;
			if( mHistoryItem.length() > 0 ){
				mSelectedSet.clear();
				mGridAdapter.notifyDataSetChanged();
				findViewById(R.id.delete_all_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.btnDeleteSelect).setVisibility(View.GONE);
			}
			else{
				showNotDataView();
			}
		}
		
		@Override
		public void onUnmount() {
			// 팝업을 보여주기
			Trace.e("ImageSearchHistoryDialog", "History onUnmount" );
			showAlertUnMount();
		}
		
		private void showAlertUnMount(){
			try {
				AlertUtil alert = new AlertUtil(getContext(), "알림", "촬영 이미지를 저장 및 삭제할 수 없습니다.");
				alert.setCancelable(true);
				alert.setPositiveButton("확인", new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dismiss();
							ImageSearchHistoryDialog.this.dismiss();
						} catch (Exception e) {
							Trace.e(e);
						}
					}
				});
				alert.show(Intro.instance);
			} catch (Exception e) {
				Trace.e("ImageSearchHistoryDialog", e);
			}
		}
		
		private void addData(JSONArray data){
			if( data != null ){
				try {
					for (int i = 0; i < data.length(); i++) {
						mHistoryItem.put(data.opt(i));
					}
				} catch (Exception e) {
					Trace.e("ImageSearchHistoryDialog", e);
				}
			}
		}
	};
	
	/**
	 * Also hides the edit button, so edit mode is not offered when there are no entries.
	 */
	private void showNotDataView(){
		try {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.DataNot).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutBottom).setVisibility(View.GONE);
			mModeEdit.setVisibility(View.GONE);
		} catch (Exception e) {
			Trace.e("ImageSearchHistoryDialog", e);
		}
	}
	
	/**
	 * onLoading comes before an upload starts; onSelect gets the search data or null.
	 */
	public static interface ImageSearchDialogCallback{
		void onSelect(ImageSearchData data);
		void onLoading();
	}	
}
