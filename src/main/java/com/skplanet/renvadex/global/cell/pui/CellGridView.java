/*
 * Grid container that lays out child cells in horizontal rows inside a vertical LinearLayout and
 * reuses cell views across rebinds. Callers set the columns, rows, line and margin options, then
 * supply either a JSONArray through setData or an adapter through setAdapter. A call to
 * notifyDataSetChanged then places item i at row i/col, column i%col. A cell is kept in place when
 * its type matches; otherwise it is parked in a per-type cache for later positions. After the
 * children draw, dispatchDraw paints separator lines over them, and one extra "opening" row can be
 * inserted between rows.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.cell.CellType;
import com.skplanet.renvadex.global.global.util.FlexScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import skt.tmall.mobile.util.Trace;

public class CellGridView extends LinearLayout {
    Context context;
    boolean 	leftLine = false;
    boolean		rightLine = false;
    boolean		innerLine = false;
    boolean		topLine = false;
    boolean		bottomLine = false;
    JSONArray 	items = null;
    /**
     * Passed as the pos argument when each cell is rebound from JSON data.
     */
    public void setPosition(int pos) {
        this.position = pos;
    }	protected static int[] ROWIDS = new int[] {
    	R.id.grid_row_1, R.id.grid_row_2, R.id.grid_row_3, R.id.grid_row_4, R.id.grid_row_5, R.id.grid_row_6, R.id.grid_row_7,
    	R.id.grid_row_8, R.id.grid_row_9, R.id.grid_row_10, R.id.grid_row_11, R.id.grid_row_12, R.id.grid_row_13, R.id.grid_row_14, R.id.grid_row_15, R.id.grid_row_16,
    	R.id.grid_row_17, R.id.grid_row_18, R.id.grid_row_19, R.id.grid_row_20, R.id.grid_row_21, R.id.grid_row_22, R.id.grid_row_23, R.id.grid_row_24, R.id.grid_row_25,
    	R.id.grid_row_26, R.id.grid_row_27, R.id.grid_row_28, R.id.grid_row_29, R.id.grid_row_30, R.id.grid_row_31, R.id.grid_row_32, R.id.grid_row_33, R.id.grid_row_34,
    	R.id.grid_row_35, R.id.grid_row_36, R.id.grid_row_37, R.id.grid_row_38, R.id.grid_row_39, R.id.grid_row_40, R.id.grid_row_41
	};
    /**
     * Detached cell views keyed by cell type, waiting to be reused when an item of that type needs
     * a view.
     */
    Map<Integer, List<View>> gridViewCacheByType = new HashMap<Integer, List<View>>();
    /**
     * Row layouts in creation order; entry i is row i, which may stay hidden when the current data
     * needs fewer rows.
     */
    List<View> rowViews = new ArrayList<View>();
    String innerLineColor;
    int position = -1;
    int innerMargin = 0;
    int col = 1;
    int row = 1;
    Paint paint = null;
    boolean adapterMode = false;
    BaseAdapter adapter = null;
    private int openingRowIndex = -1;
    
    /**
     * Holds at most one inserted row view, keyed by the row it follows.
     */
    Map<Integer, View> openningRowView = new HashMap<Integer, View>();
    
    /**
     * Removes any earlier opening row, then inserts v as child rowAt+1, just after row rowAt when
     * rows sit at the start; drawInnerLine skips the separator at that index.
     */
    public void addOpenningRow(View v, int rowAt) {
    	for(Object key : openningRowView.keySet()) {
    		removeView(openningRowView.get(key));
    	}
    	openningRowView.clear();
    	openningRowView.put(rowAt, v);
    	addView(v, rowAt+1);
    	openingRowIndex = rowAt + 1;
    	
    }
    
    public void removeOpenningRow() {
    	for(Object key : openningRowView.keySet()) {
    		removeView(openningRowView.get(key));
    	}
    	openningRowView.clear();
    	openingRowIndex = -1;
    }
    
    public CellGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CellGridView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context con) {
    	this.context = con;
        setOrientation(VERTICAL);
        openingRowIndex = -1;
    }
    
    public void setOuterLine(boolean flag) {
    	if(flag) {
    		topLine = false;
    		rightLine = false;
    		leftLine = false;
    		bottomLine = false;
    	} else {
    		topLine = false;
    		rightLine = false;
    		leftLine = false;
    		bottomLine = false;
    	}
    }

    public void setColAndRow(int col, int row) {
    	this.col = col;
    	this.row = row;
    }
    
    public void setInnerLine(boolean flag) {
    	this.innerLine = flag;
    }
    
    public void setInnerLineColor(String innerLineColor) {
    	this.innerLineColor = innerLineColor;
    }
    
    /**
     * Takes dp and stores pixels, e.g. 5 at a density of 2.0 becomes 10; zero or a negative value
     * gives no margin.
     */
    public void setInnerMargin(int px) {
    	if(px > 0) {
			this.innerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics());
    	} else {
    		this.innerMargin = 0;
    	}
    }

    /**
     * Switches to JSON mode; whichever of setData and setAdapter is called last decides the
     * source.
     */
    public void setData(JSONArray items) {
    	this.adapterMode = false;
    	this.items = items;
    }
    
    public void notifyDataSetChanged() {
    	notifyDataSetChanged(null);
    }

    /**
     * Hides all rows first, so rows beyond the new item count stay gone.
     */
    public void notifyDataSetChanged(OnCellClickListener listener) {
    	Trace.i("CellGridView", "" + this);
    	for(int i =0;i< rowViews.size();i++) {
    		//모든 row를 임시로 visibility gone시킨다.
    		rowViews.get(i).setVisibility(GONE);
    	}
    	int itemLen = 0;
    	if(adapterMode) {
    		itemLen = adapter.getCount();
    	} else {
    		itemLen = items.length();
    	}
    	for(int i = 0; i < itemLen;i++){
        	int cellType;
        	if(adapterMode) {
        		cellType = adapter.getItemViewType(i);
        	} else {
        		// In JSON mode the type comes from each item's groupName.
        		cellType = CellType.fromString(items.optJSONObject(i).optString("groupName"));
        	}

            View c = null;
            //i column의 row
        	int rowIndex = i / col;
        	//i column의 column
        	int colIndex = i % col;

        	LinearLayout row = null;
        	// Rows are created lazily, get their ID from ROWIDS by row index and are appended in
        	// order, so the rowViews index matches the row index and at most 41 rows are possible.
        	if(findViewById(ROWIDS[rowIndex]) == null) {
        		row = new LinearLayout(context);
        		row.setOrientation(LinearLayout.HORIZONTAL);
        		row.setId(ROWIDS[rowIndex]);
        		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        		addView(row, l);
        		rowViews.add(row);
        	} else {
        		row = (LinearLayout)rowViews.get(rowIndex);
        	}
         	row.setVisibility(VISIBLE);
        	LinearLayout.LayoutParams l = (LinearLayout.LayoutParams)row.getLayoutParams();
            // With inner lines, each row after the first is pushed down 1dp to leave room for the
            // horizontal separator drawn in that gap; otherwise innerMargin spaces the rows.
            if(innerLine && rowIndex > 0) {
            	l.setMargins(0, Mobile11stApplication.dp1, 0, 0);
            } else if(rowIndex > 0) {
            	l.setMargins(0, innerMargin, 0, 0);
            } else {
            	l.setMargins(0, 0, 0, 0);
            }

            // At the start of each row every existing cell is hidden, so cells left over from a
            // longer previous row stay hidden unless they are reused below.
            if(colIndex == 0) {
                // if change order case
                for(int j = 0;j<row.getChildCount();j++) {
                	row.getChildAt(j).setVisibility(GONE);
                }
            }
            
            if(gridViewCacheByType.get(cellType) == null) {
            	gridViewCacheByType.put(cellType, new ArrayList<View>());
            }

        	if(colIndex < row.getChildCount()) {
        		int theCellType = cellType;
        		if(adapterMode) {
        		} else {
        			// The existing cell's type is read from its holder's groupName; in adapter
        			// mode the existing cell is always kept.
        			theCellType = CellType.fromString(((CellHolder)row.getChildAt(colIndex).getTag()).groupName);
        		}
	           	 if(cellType == theCellType) {
	           		 //타입이 같다면 보존한다. 최선의 경우!
	           		 c = row.getChildAt(colIndex);
	           	 } else {
	           		 //타입이 달라지면 gridViewCacheByType에 옮긴다.
	      			 View shouldRemove = row.getChildAt(colIndex);
	      			 // A cell of another type is detached and parked under its own type so later
	      			 // positions can reuse it.
	      			 row.removeViewAt(colIndex);
	           		 gridViewCacheByType.get(theCellType).add(shouldRemove);
	           		 c = null;
	           	 }
        	}
           	 
            if(c == null) {
            	// New views are built only when the cache for this type is empty.
            	if(gridViewCacheByType.get(cellType).size() == 0) {
            		if(adapterMode) {
            			c = adapter.getView(i, null, null);
                	} else {
                		c = CellCreator.createListCell(null, context, items.optJSONObject(i), listener);
                	}
            	} else {
            		List<View> reserved = gridViewCacheByType.get(cellType);
            		c = reserved.get(0);
            		reserved.remove(0);
            	}
        	}

           	 // Width is set only for views just attached, e.g. a 1080px screen with 45px padding
           	 // on each side and 3 columns gives 990/3 = 330px per cell.
           	 if(c.getParent() == null)
           	 {
	            row.addView(c, colIndex);
	            LinearLayout.LayoutParams lc = (LinearLayout.LayoutParams)c.getLayoutParams();

	    		int sw = FlexScreen.getInstance().getScreenWidth() - this.getPaddingLeft() - this.getPaddingRight();

	    		int w = (sw)/col;

	    		lc.width = w;
	            lc.height = LinearLayout.LayoutParams.WRAP_CONTENT;
           	 }
        	c.setVisibility(VISIBLE);

            //update call
        	if(adapterMode) {
        		// Adapter mode rebinds by passing the view as convertView and ignores the return
        		// value.
        		adapter.getView(i, c, null);
        	} else {
	            CellCreator.updateListCell(this.context, items.optJSONObject(i), c, position);
	            CellHolder holder = (CellHolder)c.getTag();
	            // Records the item's index within the grid on its holder.
	            holder.inPuiSubPosition = i;
        	}
        }
    }
    
    /**
     * Uses the same index mapping, e.g. position 5 with 3 columns is row 1, column 2; that row
     * must already exist.
     */
    public View getGridViewAt(int position) {
    	int rowIndex = position / col;
    	int colIndex = position % col;
    	ViewGroup r = (ViewGroup)rowViews.get(rowIndex);
    	return r.getChildAt(colIndex);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void drawInnerLine(Canvas canvas) {
    	try {
	    	// Paint is built only once, so the line color in effect at the first draw stays for
	    	// all later draws.
	    	if(paint == null)
	    	{
	        	paint = new Paint();
				try {
					if(innerLineColor != null) {
						paint.setColor(Color.parseColor(innerLineColor));
					} else {
						paint.setColor(Color.parseColor("#f4f4f4"));
					}
				} catch(Exception e) {
					Trace.nothing(e);
					paint.setColor(Color.parseColor("#f4f4f4"));
				}
	    	}

        //HEIGHT
        int h = this.getHeight();
        //WIDTH
        int w = this.getWidth();
        if(topLine) {
            canvas.drawRect(0, 0, w, Mobile11stApplication.dp1, paint);
        }
        if(leftLine) {
            canvas.drawRect(0, 0, 0, h, paint);
        }
        if(rightLine) {
            canvas.drawRect(w, 0, w, h, paint);
        }
        if(bottomLine) {
            canvas.drawRect(0, h - Mobile11stApplication.dp1, w, h, paint);
        }
        if(innerLine) {
            int i, j, s;
            for(i=0;i<rowViews.size();i++) {
            	
            	// Stops at the configured row count so hidden extra rows get no lines.
            	if(i >= row) {
            		break;
            	}
            	
            	int rowS = rowViews.get(i).getTop();
            	int rowE = rowS + rowViews.get(i).getHeight();
                for(j=1;j<col;j++) {
                    // Vertical separators split the full width evenly, e.g. a width of 1080 with 3
                    // columns puts them at x = 360 and 720, each 1dp wide over the row's height.
                    s = (w/col) * j;
                    canvas.drawRect(s, rowS, s + Mobile11stApplication.dp1 ,rowE, paint);
                }

                //아이템 가로 라인
                if(i > 0 && i != openingRowIndex) {
                	// Horizontal separator in the 1dp gap above each row, except the first and the
                	// index equal to openingRowIndex.
                	canvas.drawRect(0, rowS - Mobile11stApplication.dp1, w ,rowS, paint);
                }
            }
        }
    	} catch(Exception e) {
    		Trace.e(e);
    	}
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Lines are drawn after the children so they appear over the cells.
        drawInnerLine(canvas);
    }

	
	public void setAdapter(BaseAdapter adapter) {
		this.adapterMode = true;
		this.adapter = adapter;
	}

}
