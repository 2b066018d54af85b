/*
 * Adapts a flat JSONArray of cell objects to a list in which chosen runs of entries are packed
 * into multi-column rows. gridFrom and gridLength describe those runs by data index. getCount,
 * getColcount and getDataPositionFromListPosition walk the runs to map each list position to a
 * data index and to a number of cells in that row. getView binds single cells directly through
 * CellCreator and fills a GridViewRow with pooled, per-type cell views for grid rows, sizing them
 * from the screen width and margins. Both paths adjust top and bottom padding from the types of
 * neighbouring entries, keeping each view's first padding in originalPadding so recycled views
 * start from it.
 */
package com.skplanet.renvadex.global.gird;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellType;
import com.skplanet.renvadex.global.global.util.FlexScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class GridListAdapter extends BaseAdapter {

	// 그리드 관련 설정
	protected JSONArray data;
	
	protected Context mContext;
	
	CellCreator.OnCellClickListener cellClickListener;

	/**
	 * Start data index of each grid run, read in step with gridLength by index; the walks treat
	 * run i as lying after run i-1.
	 */
	protected List<Integer> gridFrom = new ArrayList<Integer>();
	
	/**
	 * Number of data entries in each grid run; a run of n entries takes ceil(n / gridColCount)
	 * list rows.
	 */
	protected List<Integer> gridLength = new ArrayList<Integer>();
	
	/**
	 * Cells per grid row; it divides every run length and the screen width, so a value of zero
	 * would make those divisions throw.
	 */
	int gridColCount = 2;

	int gridMarginLeft;

	int gridMarginTop;

	int gridMarginRight;

	int gridMarginbottom;

	int gridMarginbetween;
	
	/**
	 * Background for grid rows unless the cell type picks another colour in getView.
	 */
	int gridBgColor;

	public GridListAdapter(Context context, CellCreator.OnCellClickListener cellClickListener) {
		mContext = context;

		this.cellClickListener = cellClickListener;
	}

	public void setData(JSONArray data) {
		this.data = data;
	}

	/**
	 * Appends the new entries to the current array in place; if either array is null the argument
	 * simply replaces the data, so passing null clears it.
	 */
	public void addData(JSONArray data) {
		if (this.data == null || data == null) {
			this.data = data;
		} else {
			for (int i = 0; i < data.length(); i++)
				this.data.put(data.opt(i));
		}
	}

	public JSONArray getData() {
		return this.data;
	}

	@Override
	public int getCount() {
		// Each grid run of len entries counts as ceil(len / gridColCount) rows instead of len;
		// e.g. 10 entries with one run of 5 in two columns give 10 - 5 + 2 + 1 = 8 rows.
		int count;

		if (data == null) {
			return 0;
		} else {
			count = data.length();
		}

		for (Integer len : gridLength) {
			count = count - len;
			count = count + len / gridColCount;

			if (len%gridColCount > 0) {
				count++;
			}
		}

		return count;
	}

	
	@Override
	public int getViewTypeCount() {
		// Grid rows report type 0 from getItemViewType, so the count comes from CellType alone.
		return CellType.getTypeCount();
	};
	
	@Override
	public int getItemViewType(int position) {
		// A grid row (more than one column) reports type 0 so any GridViewRow can be recycled for
		// any grid row; a single cell's type comes from its groupName.
		int[] colcounts = getColcount(position);
		int data_position = getDataPositionFromListPosition(position);
		
		if(colcounts[1]==1)
			return CellType.fromString(data.optJSONObject(data_position).optString("groupName"));
		else 
			return 0;
	};

	public void setGridColCount(int gridColCount) {
		this.gridColCount = gridColCount;
	}

	// [0]: 이 행에 들어가는 셀 개수, [1]: 컬럼 수
	public int[] getColcount(int list_position) {
		// Defaults to one cell in one column for list positions outside every grid run.
		int[] colcount = new int[] { 1, 1 };
		int lastListPositionFrom = 0;
		int lastListPositionLength = 0;
		int lastDataPositionFrom = 0;
		int lastDataPositionLength = 0;
		
		for (int i = 0; i < gridFrom.size(); i++) {
			// Plain single-cell entries between the end of the previous run and the start of this
			// one; each takes one list row.
			int notGridLength = gridFrom.get(i) - lastDataPositionFrom- lastDataPositionLength;

			//일반셀영역 + 그리드셀영역 결과 영역			
			int thisListPositionFrom = 0;
			int thisListPositionLength = 0;
						
			thisListPositionFrom = lastListPositionFrom + lastListPositionLength+ notGridLength;
			// Rows this run occupies, rounded up: a run of 5 in two columns takes 3 rows.
			thisListPositionLength = gridLength.get(i) / gridColCount + (gridLength.get(i) % gridColCount > 0 ? 1 : 0);

			if (list_position >= thisListPositionFrom && list_position < (thisListPositionFrom + thisListPositionLength)) {
				colcount[0] = colcount[1] = gridColCount;

				// The last row of a run may be partly filled: with gridFrom [2], gridLength [5]
				// and two columns the run covers list rows 2 to 4, and row 4 gets 5 % 2 = 1 cell,
				// while a full last row keeps gridColCount.
				if (list_position + 1 == (thisListPositionFrom + thisListPositionLength)) {
					colcount[0] = gridLength.get(i) % gridColCount;

					if (colcount[0] == 0) {
						colcount[0] = gridColCount;
					}
				}
			}

			lastListPositionFrom = thisListPositionFrom;
			lastListPositionLength = thisListPositionLength;
			lastDataPositionFrom = gridFrom.get(i);
			lastDataPositionLength = gridLength.get(i);
		}

		return colcount;
	}
	

	/**
	 * -1 marks "not found yet"; it is replaced either inside the loop or after it.
	 */
	public int getDataPositionFromListPosition(int list_position) {
		int dataPosition = -1;
		int lastListPositionFrom = 0;
		int lastListPositionLength = 0;
		int lastDataPositionFrom = 0;
		int lastDataPositionLength = 0;

		for (int i = 0; i < gridFrom.size(); i++) {
			int notGridLength = gridFrom.get(i) - lastDataPositionFrom - lastDataPositionLength;
			int thisListPositionFrom = lastListPositionFrom + lastListPositionLength + notGridLength;
			int thisListPositionLength = gridLength.get(i) / gridColCount + (gridLength.get(i) % gridColCount > 0 ? 1 : 0);

			if (list_position >= thisListPositionFrom && (list_position < thisListPositionFrom + thisListPositionLength)) {
				// Inside a run: the run's start index plus gridColCount entries per earlier row,
				// so with the run above list row 3 maps to 2 + 1 * 2 = 4, the first cell of that
				// row.
				dataPosition = lastDataPositionFrom + lastDataPositionLength + notGridLength + (list_position - thisListPositionFrom) * gridColCount;
			} else if (list_position >= lastListPositionFrom + lastListPositionLength && list_position < thisListPositionFrom) {
				// In the plain gap before this run, entries follow one per row from the end of the
				// previous run; e.g. list row 1 maps to data index 1.
				dataPosition = lastDataPositionFrom + lastDataPositionLength + (list_position - (lastListPositionFrom + lastListPositionLength));
			}

			lastListPositionFrom = thisListPositionFrom;
			lastListPositionLength = thisListPositionLength;
			lastDataPositionFrom = gridFrom.get(i);
			lastDataPositionLength = gridLength.get(i);

			// Once a match is found the remaining runs are not examined.
			if (dataPosition != -1) {
				break;
			}
		}

		// Past the last run, plain entries are counted from its end: with the run above and 10
		// entries, list row 6 gives alpha 6 - 2 - 3 = 1 and data index 2 + 5 + 1 = 8. With no runs
		// this is the identity mapping.
		if (dataPosition == -1) {
			int alpha = (list_position - lastListPositionFrom - lastListPositionLength);

			dataPosition = lastDataPositionFrom + lastDataPositionLength + alpha;
		}

		return dataPosition;
	}

	/**
	 * Stores the default margins and background for grid cells; getView reads them on every call,
	 * so a change shows as rows are rebound.
	 */
	public void setGridMarginAndDesign(int left, int top, int right, int bottom, int between, int bgcolor) {
		gridMarginLeft = left;
		gridMarginTop = top;
		gridMarginRight = right;
		gridMarginbottom = bottom;
		gridMarginbetween = between;
		gridBgColor = bgcolor;
	}

	/**
	 * Per cell-type left, right and between margins; when a type has an entry here, getView
	 * computes that cell's width and offset from it instead of the defaults.
	 */
	Map<Integer, GridMarginLeftRightBetween> gridLeftRightBetweenMarginForCell = new HashMap<Integer, GridMarginLeftRightBetween>();
	
	public void setGridMarginAndDesignForCell(int left, int right, int between, int cellType) {
		gridLeftRightBetweenMarginForCell.put(cellType, new GridMarginLeftRightBetween(left, right, between));
	}
	
	// 그리드 셀 재사용을 위한 타입별 캐시
	Map<Integer, List<View>> gridViewCacheByType = new HashMap<Integer, List<View>>();
	/**
	 * Cell type each pooled grid view was created for, so getView can tell whether a child still
	 * matches the entry it must show.
	 */
	Map<View, Integer> typeForGridView = new HashMap<View, Integer>();
	/**
	 * Padding a view had before this adapter first changed it; each rebind computes from it so
	 * adjustments don't pile up across recycles.
	 */
	Map<View, Padding> originalPadding = new HashMap<View, GridListAdapter.Padding>();
	
	/**
	 * Hands out a pooled view of the given type, or creates one bound to dataPosition and records
	 * its type; a pooled view still shows its old data until getView rebinds it.
	 */
	public View popGrid(int cellType, int dataPosition) {
		List<View> cache = gridViewCacheByType.get(cellType);
		
		if(cache==null) {
			cache = new ArrayList<View>();
			gridViewCacheByType.put(cellType, cache);
		}
		
		View r = null;
		if(!cache.isEmpty()) {
			r = cache.get(0);
			cache.remove(0);
		} else {
			r = this.getViewForGrid(dataPosition, null, null);			
			typeForGridView.put(r, cellType);
			// Keeps the cell from mirroring the pressed or selected state of the row it is placed
			// in.
			r.setDuplicateParentStateEnabled(false);
		}
		
		return r;
	}
	
	/**
	 * Returns a view to the pool of its type; callers remove it from its row themselves.
	 */
	public void pushGrid(int cellType, View view) {
		List<View> cache = gridViewCacheByType.get(cellType);
		
		if(cache==null) {
			cache = new ArrayList<View>();
			gridViewCacheByType.put(cellType, cache);
		}
		
		cache.add(view);
	}
	
	@Override
	public void notifyDataSetChanged() {
		
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while building the row is logged, and whatever convertView holds at that
		// point is returned.
		try {
			int dataPosition = getDataPositionFromListPosition(position);
			int[] colcount = getColcount(position);
			
			// Default column width: e.g. a 1080 px screen with margins 24 and 24, between 16 and
			// two columns gives (1080 - 48 - 16) / 2 = 508.
			int width = FlexScreen.getInstance().getScreenWidth() - gridMarginLeft - gridMarginRight - (gridColCount - 1)
					* gridMarginbetween;
				width /= gridColCount ; 
			if (colcount[1] == 1) {

				// Single-cell row: bind directly, then set top and bottom padding from the types
				// of the previous and next entries, with -1 for none.
				convertView = getViewForGrid(dataPosition, convertView, null);
				int thisType = CellType.fromString(data.optJSONObject(dataPosition).optString("groupName"));
				int previousType;
				int nextType;	
				if(dataPosition - 1>=0) {
					previousType = CellType.fromString(data.optJSONObject(dataPosition - 1).optString("groupName"));
				} else {
					previousType = -1;
				}
				
				if(dataPosition + 1 < data.length()) {
					nextType = CellType.fromString(data.optJSONObject(dataPosition + 1).optString("groupName"));
				} else { 
					nextType = -1;
				}
				
				//PaddingTop, PaddingBottom 설정
				int paddingTop = convertView.getPaddingTop();
				int paddingBottom = convertView.getPaddingBottom();
				
				// Start from the saved original when this view was adjusted before, so a recycled
				// view doesn't keep a previous row's values.
				if(originalPadding.get(convertView)!=null) {
					// 원래 패딩 기준으로 계산
					Padding padding = originalPadding.get(convertView);
					paddingTop = padding.top;
					paddingBottom = padding.bottom;
				}
				
				// 이전/이후 셀 타입에 따라 상하 패딩 조정
				if(thisType==73) {
					// Type 73 gets dp8 above and below only at the ends of a run of consecutive
					// type 73 entries; inner edges keep the original padding.
					if(previousType!=thisType||previousType==-1) {
						paddingTop = Mobile11stApplication.dp8;
					}
					if(nextType!=thisType||nextType==-1) {
						paddingBottom = Mobile11stApplication.dp8;
					}
					
					// The original is saved before the first setPadding so it reflects the
					// layout's own padding.
					if(originalPadding.get(convertView)==null) {
						originalPadding.put(convertView, new Padding(convertView.getPaddingLeft(), 
								convertView.getPaddingTop(), 
								convertView.getPaddingRight(), 
								convertView.getPaddingBottom()));
					}
					convertView.setPadding(convertView.getPaddingLeft(), paddingTop, convertView.getPaddingRight(), paddingBottom);
				} else if(thisType!=242&&previousType!=242&&nextType!=242&&thisType!=260) {
					// These type pairs join the cell to the one above it with no top gap.
					if((thisType==192&&previousType==191)
							||(thisType==233&&previousType==232)
							||(thisType==231&&previousType==234)
							||(thisType==259&&(previousType==261||previousType==262||previousType==260||previousType==171))) {
						paddingTop = 0;
						if(originalPadding.get(convertView)==null) {
							originalPadding.put(convertView, new Padding(convertView.getPaddingLeft(), 
									convertView.getPaddingTop(), 
									convertView.getPaddingRight(), 
									convertView.getPaddingBottom()));
						}
						convertView.setPadding(convertView.getPaddingLeft(), paddingTop, convertView.getPaddingRight(), convertView.getPaddingBottom());
					} else if(thisType!=63&&thisType!=81&&thisType!=82&&thisType!=80&&thisType!=76
							&&thisType!=66&&thisType!=104&&thisType!=14&&thisType!=132&&thisType!=158
							&&thisType!=160&&thisType!=121&&thisType!=123&&thisType!=100
							&&thisType!=180&&thisType!=102&&thisType!=38&&thisType!=196&&thisType!=60
							&&thisType!=117&&thisType!=181&&thisType!=206&&thisType!=227
							&&thisType!=205&&thisType!=252&&thisType!=171&&thisType!=23&&thisType!=32
							&&thisType!=18&&thisType!=25&&thisType!=108) {
						if(position==0&&(thisType==6||thisType==72||thisType==79||thisType==172
								||thisType==186||thisType==203||thisType==211||thisType==229
								||thisType==270)) {
							// 페이지 첫번째 셀 위쪽 여백
							paddingTop = Mobile11stApplication.dp8;
							// Bottom padding changes here only when the next entry is type 60;
							// otherwise the saved or current value stays.
							if(nextType==60) {
								paddingBottom = Mobile11stApplication.dp8;
							}
							
							if(originalPadding.get(convertView)==null) {
								originalPadding.put(convertView, new Padding(convertView.getPaddingLeft(), 
										convertView.getPaddingTop(), 
										convertView.getPaddingRight(), 
										convertView.getPaddingBottom()));
							}
							convertView.setPadding(convertView.getPaddingLeft(), paddingTop, convertView.getPaddingRight(), paddingBottom);
						} else if(position==0&&(thisType==151||thisType==137)) {
							// 페이지 첫번째인경우 위쪽 여백 제거
							paddingTop = 0;
							
							if(originalPadding.get(convertView)==null) {
								originalPadding.put(convertView, new Padding(convertView.getPaddingLeft(), 
										convertView.getPaddingTop(), 
										convertView.getPaddingRight(), 
										convertView.getPaddingBottom()));
							}
							convertView.setPadding(convertView.getPaddingLeft(), paddingTop, convertView.getPaddingRight(), paddingBottom);
						} else if(thisType==249&&nextType!=247) {
							// Type 249 gets dp8 below unless followed by type 247.
							paddingBottom = Mobile11stApplication.dp8;
							if(originalPadding.get(convertView)==null) {
								originalPadding.put(convertView, new Padding(convertView.getPaddingLeft(), 
										convertView.getPaddingTop(), 
										convertView.getPaddingRight(), 
										convertView.getPaddingBottom()));	
							}								
							convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), paddingBottom);
						} else if(originalPadding.get(convertView)!=null) {
							// No rule applies, so a view changed earlier goes back to its saved
							// padding.
							Padding padding = originalPadding.get(convertView);
							convertView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
						}
					} else {
						// The pair rules below run unless this is type 181, 38 or 171 next to a
						// 260, 261 or 262 entry; in that case only the edges touching those types
						// lose their padding.
						if((previousType!=260&&nextType!=260&&previousType!=261&&nextType!=261
								&&previousType!=262&&nextType!=262)
								||(thisType!=181&&thisType!=38&&thisType!=171)) {
							if((thisType==81&&nextType==82)||(thisType==76&&nextType==66)
									||(thisType==104&&nextType==105)||thisType==160
									||(thisType==196&&nextType==195)||(thisType==14&&nextType==195)
									||(thisType==60&&nextType==195)||(thisType==60&&nextType==108)) {
								// These types sit flush against the entry that follows.
								paddingBottom = 0;
							} else if((thisType==158&&nextType==23)||(thisType==121&&nextType==23)
									||(thisType==123&&nextType==23)||(thisType==100&&nextType==23)
									||(thisType==158&&nextType==237)||(thisType==121&&nextType==237)
									||(thisType==123&&nextType==237)||(thisType==100&&nextType==237)
									||(thisType==100&&nextType==32)||(thisType==100&&nextType==33)
									||(thisType==100&&nextType==238)||(thisType==100&&nextType==239)
									||thisType==38) {
								paddingBottom = mContext.getResources().getDimensionPixelSize(R.dimen.cell_padding_bottom);
							} else if((thisType==180&&nextType==23)||(thisType==180&&nextType==32)
									||(thisType==180&&nextType==33)||(thisType==180&&nextType==237)
									||(thisType==180&&nextType==238)||(thisType==180&&nextType==239)
									||(thisType==102&&nextType==23)||(thisType==102&&nextType==32)
									||(thisType==102&&nextType==33)||(thisType==117&&nextType==23)
									||(thisType==117&&nextType==32)||(thisType==117&&nextType==33)
									||(thisType==181&&nextType==23)||(thisType==102&&nextType==237)
									||(thisType==102&&nextType==238)||(thisType==102&&nextType==239)
									||(thisType==181&&nextType==237)||(thisType==181&&nextType==32)
									||(thisType==117&&nextType==237)||(thisType==117&&nextType==238)
									||(thisType==117&&nextType==239)||(thisType==23&&nextType==118)
									||(thisType==32&&nextType==118)||(thisType==23&&nextType==25)) {
								// 다음 셀이 paddingYN=Y 이면 하단 여백 유지
								if(!"Y".equals(data.optJSONObject(dataPosition+1).optString("paddingYN"))) {
									// Type 23 uses the larger bottom dimension; the other pairs
									// use cell_padding_bottom.
									if(thisType==23) {
										paddingBottom = mContext.getResources().getDimensionPixelSize(R.dimen.cell_padding_bottom_large);
									} else {
										paddingBottom = mContext.getResources().getDimensionPixelSize(R.dimen.cell_padding_bottom);
									}
								}
							} else if(thisType==206&&nextType==206) {
								// Consecutive type 206 entries get dp16 (dp8 * 2) below, and the
								// next one drops its top padding further down, so the gap is not
								// doubled.
								paddingBottom = Mobile11stApplication.dp8 * 2;
							} else if(thisType==205&&nextType==205) {
								paddingBottom = Mobile11stApplication.dp8;
							}
							
							if((thisType==82&&previousType==81)||(thisType==66&&previousType==76)
									||(thisType==14&&previousType==195)||(thisType==196&&previousType==195)
									||(thisType==206&&previousType==206)||(thisType==108&&previousType==60)) {
								paddingTop = 0;
							} else if((thisType==227&&previousType==210)
									||(thisType==18&&(previousType==262||previousType==261||previousType==260))
									||(thisType==25&&(previousType==262||previousType==261||previousType==260))
									||(thisType==108&&previousType==258)||(thisType==60&&previousType==258)
									||(thisType==171&&(previousType==23||previousType==32||previousType==33))) {
								paddingTop = Mobile11stApplication.dp8;
							}
						} else {
							if(previousType==260||previousType==261||previousType==262) {
								paddingTop = 0;
							}
							if(nextType==260||nextType==261||nextType==262) {
								paddingBottom = 0;
							}
						}
						
						if(originalPadding.get(convertView)==null) {
							originalPadding.put(convertView, new Padding(convertView.getPaddingLeft(), 
									convertView.getPaddingTop(), 
									convertView.getPaddingRight(), 
									convertView.getPaddingBottom()));
						}
						convertView.setPadding(convertView.getPaddingLeft(), paddingTop, convertView.getPaddingRight(), paddingBottom);
					}
				} else {
					// Type 242 and 260 entries and entries just before a 242 are padded here.
					if(thisType==242) {
						paddingTop = 0;
						if(nextType==183) {
							paddingBottom = Mobile11stApplication.dp8;
						} else {
							// A 242 cell keeps no top gap and gets dp8 below before type 183, dp4
							// otherwise.
							paddingBottom = Mobile11stApplication.dp4;
						}
					} else if(nextType==242) {
						if(thisType==251) {
							if(previousType==-1) {
								paddingTop = 0;
							}
							paddingBottom = Mobile11stApplication.dp8;
						} else {
							paddingBottom = 0;
						}
					} else if(thisType==260) {
						// Type 260 gets dp8 above after 181, 38, 171 or 102, keeps its padding
						// after another 260 and is zeroed after anything else; the bottom follows
						// the same pattern with 181, 259 and 171.
						if(previousType!=181&&previousType!=38&&previousType!=171&&previousType!=102) {
							if(previousType!=260) {
								paddingTop = 0;
							}
						} else {
							paddingTop = Mobile11stApplication.dp8;
						}
						if(nextType!=181&&nextType!=259&&nextType!=171) {
							if(nextType!=260) {
								paddingBottom = 0;
							}
						} else {
							paddingBottom = Mobile11stApplication.dp8;
						}
					}
					
					if(originalPadding.get(convertView)==null) {
						originalPadding.put(convertView, new Padding(convertView.getPaddingLeft(), 
								convertView.getPaddingTop(), 
								convertView.getPaddingRight(), 
								convertView.getPaddingBottom()));
					}
					convertView.setPadding(convertView.getPaddingLeft(), paddingTop, convertView.getPaddingRight(), paddingBottom);
				}
				
			} else if (colcount[1] >= 2) {
				// Grid row: reuse the recycled GridViewRow or create one; its children are matched
				// to entries by index.
				GridViewRow fConvertView;
				
				if (convertView == null) {
					fConvertView = new GridViewRow(mContext);
					convertView = fConvertView;
				}
				fConvertView = (GridViewRow) convertView;
				
				// 이 행에 들어가는 셀 개수만큼 처리
				for (int i = 0; i < colcount[0]; i++) {
					int thisDataPosition = dataPosition + i;
					
					View gridViewInConvertView = null;
					// Existing children are reused in place; missing ones come from the pool and
					// are inserted at the same index.
					if(i<fConvertView.getChildCount()) {
						gridViewInConvertView = fConvertView.getChildAt(i);
					}
					
					int thisDataType = CellType.fromString(data.optJSONObject(thisDataPosition).optString("groupName"));
					if(gridViewInConvertView==null) {

						gridViewInConvertView = popGrid(thisDataType, thisDataPosition);
						fConvertView.addView(gridViewInConvertView,i);
					} else {
						int previousType = typeForGridView.get(gridViewInConvertView);
						// A child built for another type goes back to its own pool and is replaced
						// at the same index by one of the right type.
						if(previousType != thisDataType) {
							pushGrid(previousType, gridViewInConvertView);
							fConvertView.removeView(gridViewInConvertView);
							gridViewInConvertView = popGrid(thisDataType,thisDataPosition);
							fConvertView.addView(gridViewInConvertView,i);
							
						}
					}
					JSONObject thisJson = data.optJSONObject(thisDataPosition);
					
					int previousType;
					if(thisDataPosition-1>=0) {
						previousType = CellType.fromString(data.optJSONObject(thisDataPosition-1).optString("groupName"));
					} else {
						previousType = -1;
					}
					
					// With two columns, the entries two away are the cells in the same column of
					// the adjacent rows.
					int prePreviousType;
					if(thisDataPosition-2>=0) {
						prePreviousType = CellType.fromString(data.optJSONObject(thisDataPosition-2).optString("groupName"));
					} else {
						prePreviousType = -1;
					}
					
					int nextType;
					if(thisDataPosition+1<data.length()) {
						nextType = CellType.fromString(data.optJSONObject(thisDataPosition+1).optString("groupName"));
					} else {
						nextType = -1;
					}
					
					int postNextType;
					if(thisDataPosition+2<data.length()) {
						postNextType = CellType.fromString(data.optJSONObject(thisDataPosition+2).optString("groupName"));
					} else {
						postNextType = -1;
					}
					
					//PaddingTop, PaddingBottom 설정
					if(!Mobile11stApplication.isTablet
							&&(thisDataType==262
							||thisDataType==261
							||thisDataType==32
							)) {
						// Only on phones, types 262, 261 and 32 recompute padding from the saved
						// original on every bind.
						if(originalPadding.get(gridViewInConvertView)==null) {
							originalPadding.put(gridViewInConvertView, new Padding(gridViewInConvertView.getPaddingLeft(), 
									gridViewInConvertView.getPaddingTop(), 
									gridViewInConvertView.getPaddingRight(), 
									gridViewInConvertView.getPaddingBottom()));
						}
						
						Padding orgPdding = originalPadding.get(gridViewInConvertView);
						boolean isConvertedPadding = false;
						int paddingTopInGrid = orgPdding.top;
						int paddingBottomInGrid = orgPdding.bottom;
						int paddingLeftInGrid = orgPdding.left;
						int paddingRightInGrid = orgPdding.right;
						
						// For 261 (262 below follows the same rule): dp8 on top unless either
						// entry above is 22 or 259 (then 0, except when the previous is 38), both
						// entries above are 261, or either is 263; dp8 below unless both entries
						// below are 261 or either is 263.
						if(thisDataType==261) {
							if ((previousType!=22&&prePreviousType!=22&&previousType!=259&&prePreviousType!=259)
									|| previousType==38) {
								if((previousType!=261||prePreviousType!=261)
										&&previousType!=263&&prePreviousType!=263) {
									paddingTopInGrid = Mobile11stApplication.dp8;
									isConvertedPadding = true;
								}
							} else {
								paddingTopInGrid = 0;
								isConvertedPadding = true;
							}
							if((nextType!=261||postNextType!=261)&&nextType!=263&&postNextType!=263) {
								paddingBottomInGrid = Mobile11stApplication.dp8;
								isConvertedPadding = true;
							}
						} else if(thisDataType==262) {
							if ((previousType!=22&&prePreviousType!=22&&previousType!=259&&prePreviousType!=259)
									|| previousType==38) {
								if((previousType!=262||prePreviousType!=262)
										&&previousType!=263&&prePreviousType!=263) {
									paddingTopInGrid = Mobile11stApplication.dp8;
									isConvertedPadding = true;
								}
							} else {
								paddingTopInGrid = 0;
								isConvertedPadding = true;
							}
							if((nextType!=262||postNextType!=262)&&nextType!=263&&postNextType!=263) {
								paddingBottomInGrid = Mobile11stApplication.dp8;
								isConvertedPadding = true;
							}
						} else if(thisDataType==32&&(nextType==25||postNextType==25)) {
							// Type 32 gets dp4 below when either of the next two entries is type
							// 25.
							paddingBottomInGrid = Mobile11stApplication.dp4;
							isConvertedPadding = true;
						}				
						
						// Without a rule the view returns to its saved padding, which exists here
						// because it was stored above.
						if(isConvertedPadding) {
							gridViewInConvertView.setPadding(paddingLeftInGrid, paddingTopInGrid, paddingRightInGrid, paddingBottomInGrid);
						}
						else if(originalPadding.get(gridViewInConvertView)!=null) {
							gridViewInConvertView.setPadding(orgPdding.left, orgPdding.top, orgPdding.right, orgPdding.bottom);
						}
					} 
					
					// Row background is white for 255, 248 and 210; for 261 and 262 it is the
					// entry's bottomPaddingColor, which defaults to fully transparent.
					int rowBgColor = gridBgColor;
					if(thisDataType == 255) {
						rowBgColor = 0xffffffff;
					} else if(thisDataType == 248) {
						rowBgColor = 0xffffffff;
					} else if(thisDataType == 210) {
						rowBgColor = 0xffffffff;
					} else if(thisDataType == 261
							|| thisDataType == 262) {
						// A malformed colour string makes Color.parseColor throw. The error is
						// logged and the configured gridBgColor is used.
						try {
							rowBgColor = Color.parseColor(thisJson.optString("bottomPaddingColor", "#00000000"));
						} catch (Exception e) {
							Trace.e(e);
						}
					}
					
					FrameLayout.LayoutParams layout;
					// A per-type margin entry overrides the default width and offsets. Cell i sits
					// at left + i * (width + between); with the defaults above the second cell
					// starts at 24 + 508 + 16 = 548.
					if(gridLeftRightBetweenMarginForCell.get(thisDataType)!=null) {
						GridMarginLeftRightBetween b = gridLeftRightBetweenMarginForCell.get(thisDataType);
						
						int specific_width = FlexScreen.getInstance().getScreenWidth() - b.left - b.right 
								- (gridColCount-1) * b.between;
						specific_width /= gridColCount;
						
						layout = new FrameLayout.LayoutParams(specific_width, 
								FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.LEFT);
						layout.leftMargin = b.left + i * specific_width + b.between * i;
					} else {
						layout = new FrameLayout.LayoutParams(width,
								FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.LEFT);
						layout.leftMargin = gridMarginLeft + i * width + gridMarginbetween * i;
					}
					
					layout.topMargin = gridMarginTop;
					layout.bottomMargin = gridMarginbottom;

					// PUI types take the row's top and bottom margins from PUI_S_MAR and
					// PUI_E_MAR, 0 when a key is absent.
					if(isPUI(thisDataType)) {
						fConvertView.setTopBottomMargin(thisJson.optInt("PUI_S_MAR"), 
								thisJson.optInt("PUI_E_MAR"));
					}
					
					gridViewInConvertView.setLayoutParams(layout);

					int nextRowDataType;
					// Type of the first entry after this row, or -1 at the end of the data.
					if(colcount[0]+dataPosition < data.length()) {
						nextRowDataType = CellType.fromString(data.optJSONObject(colcount[0]+dataPosition).optString("groupName"));
					} else {
						nextRowDataType = -1;
					}
					
					// Type 210 gets dp16 below when the next row holds another type, dp4 when the
					// same type continues.
					if(thisDataType == 210) {
						int bottomPadding = gridViewInConvertView.getPaddingBottom();
						try {
							if (thisDataType != nextRowDataType) {
								bottomPadding = Mobile11stApplication.dp16;
							} else {
								bottomPadding = Mobile11stApplication.dp4;
							}
						} catch (Exception e) {
							Trace.e(e);
						}
						
						// Left and right padding are zeroed for every grid cell; horizontal
						// spacing comes from the layout margins.
						gridViewInConvertView.setPadding(0, gridViewInConvertView.getPaddingTop(), 0, bottomPadding);
					} else {
						gridViewInConvertView.setPadding(0, gridViewInConvertView.getPaddingTop(), 0, gridViewInConvertView.getPaddingBottom());
					}
					
					// The entry is bound only after padding and layout params are set; with a
					// non-null view this only updates it.
					getViewForGrid(thisDataPosition, gridViewInConvertView, null);
					
					// Line and background settings belong to the row but are set once per cell, so
					// the last cell of the row decides them.
					if(isPUI(thisDataType)) {
						boolean underLine = false;
						boolean lastUnderLine = false;
						
						if("Y".equals(thisJson.optString("innerLine"))) {
							underLine = true;
						} 
						if("Y".equals(thisJson.optString("underLine"))) {
							lastUnderLine = true;
						}
						fConvertView.showLine(underLine, lastUnderLine, true);
						fConvertView.showSideLine(false);
						fConvertView.setPadding(0);
					} else {
						// Non-PUI rows show a line for types 33 and 255, and for 32 or 248 when
						// the next row has the same type.
						if(thisDataType == 33
								|| thisDataType == 255
								|| (thisDataType == 32 && nextRowDataType == 32)
								|| (thisDataType == 248 && nextRowDataType == 248)) {
							fConvertView.showLine(true);
						} else {
							fConvertView.showLine(false);
						}
					}
					
					if(isPUI(thisDataType) && thisJson.has("PUI_BG")) {
						try {
							// An unparsable PUI_BG is logged and the row falls back to white.
							fConvertView.setBackgroundColor(Color.parseColor(thisJson.optString("PUI_BG")));
						} catch (Exception e) {
							Trace.e(e);
							try {
								fConvertView.setBackgroundColor(0xffffffff);
							} catch (Exception e1) {
								Trace.e(e1);
							}
						}
					} else {
						fConvertView.setBackgroundColor(rowBgColor);
					}
				}

				// A short last row has fewer cells than columns; children beyond colcount[0] are
				// collected first and removed afterwards, because removing while indexing would
				// shift the remaining children.
				List<View> shouldRemovedChid = new ArrayList<View>();
				
				for (int i = colcount[0]; i < colcount[1]; i++) {
					if(i<fConvertView.getChildCount()) {
						shouldRemovedChid.add(fConvertView.getChildAt(i));
					}
				}
				
				for(View gridViewInConvertView : shouldRemovedChid) {
					// Each removed child goes back to the pool of the type it was made for.
					int previousType = typeForGridView.get(gridViewInConvertView);
					pushGrid(previousType,gridViewInConvertView);
					fConvertView.removeView(gridViewInConvertView);
				}
			}
		} catch (Exception e) {
			Trace.e(e);
		}

		return convertView;
	}

	/**
	 * Types 500 and above count as PUI cells.
	 */
	public boolean isPUI(int thisDataType) {
		return thisDataType>=500;
	}

	/**
	 * Creates the cell through CellCreator when no view is given, then always fills it with the
	 * entry at position; the adapter passes itself to both calls.
	 */
	public View getViewForGrid(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = CellCreator.createListCell(parent, mContext, data.optJSONObject(position), cellClickListener, this);
		}
		
		CellCreator.updateListCell(mContext, data.optJSONObject(position), convertView, position, this);

		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// For a grid row this is the row's first cell.
		return data.optJSONObject(getDataPositionFromListPosition(position));
	}

	@Override
	public long getItemId(int position) {
		// The list position, not the data index.
		return position;
	}

	/**
	 * Stores the given lists themselves; getCount and the position mapping read them directly, so
	 * they must match the current data before the list is refreshed.
	 */
	public void setGridFromLen(List<Integer> from, List<Integer> len) {
		this.gridFrom = from;
		this.gridLength = len;
	}

	/**
	 * Margins set by setGridMarginAndDesignForCell for one cell type.
	 */
	public class GridMarginLeftRightBetween {

		int between;
		int right;
		int left;

		public GridMarginLeftRightBetween(int l, int r, int b) {
			between = b;
			left = l;
			right = r;
		}

	}
	
	/**
	 * Padding snapshot kept in originalPadding.
	 */
	class Padding {
		int left;
		int top;
		int right;
		int bottom;
		
		public Padding(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

}
