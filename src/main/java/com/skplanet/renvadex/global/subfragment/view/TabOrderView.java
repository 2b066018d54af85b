/*
 * Builds a three-column grid of tabs from the preloaded pager list and lets the user reorder the
 * tabs by dragging them. init inflates the layout and drops pager entries of type hidden_native.
 * It then creates one TabOrderViewItem per remaining entry, places each by margins from
 * getGridX/getGridY, and draws divider lines. One touch listener on the grid handles both modes.
 * In normal mode a tap reports the tab through the callback, and a held press followed by movement
 * enters edit mode. In edit mode, dragging shifts tabs inside tvs via reOrder. tvs holds the
 * current order that getKeys reads, and original_tvs is the snapshot the cancel button restores.
 */
package com.skplanet.renvadex.global.subfragment.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class TabOrderView extends FrameLayout {
    /**
     * The touch and button handlers call this without a null check, so it must be set through
     * setTabOrderViewCallback before the user can touch the grid. If it is missing, the exception
     * is thrown inside their try blocks and only logged.
     */
    TabOrderViewCallback tabOrderViewCallback;

    /**
     * onItemSelected receives the tab's key, its view and its slot index. The other three report
     * the button or long press that changed the mode, and each passes this view.
     */
    public interface TabOrderViewCallback {
        void onItemSelected(final String key, View v, int position);
        void onSave(TabOrderView tabOrderView);
        void onEditClick(TabOrderView tabOrderView);
        void onCancel(TabOrderView tabOrderView);
    }

    /**
     * Pager entries in pager order, minus those of type hidden_native. Index i here matches tvs[i]
     * only until the first reorder.
     */
    List<JSONObject> data = new ArrayList<JSONObject>();
    /**
     * Column count. itemWidth, the grid height and every index-to-position conversion derive from
     * it.
     */
    int col = 3;
    int itemWidth;
    int itemHeight;
    /**
     * After init this is n / col + 1 for n tabs, so 7 tabs give 3. getIndexOfXY clamps rows to it,
     * so it can return slots past the last tab, and every caller checks them against tvs.length.
     */
    int row = 0;
    /**
     * 0 is normal mode (tap or long press) and 1 is edit mode (drag). The touch listener branches
     * on it.
     */
    int mode = 0;
    /**
     * Order of tvs as it was when modeEdit last ran; the cancel button copies it back. Its
     * elements are the same tab objects as in tvs, not copies.
     */
    TabOrderViewItem[] original_tvs = null;
    /**
     * Tabs in current display order: tvs[i] belongs at getGridX(i), getGridY(i).
     */
    TabOrderViewItem[] tvs = null;
    /**
     * Inset marker placed on the dragged tab's current slot, showing the slot index as its text.
     * It is hidden outside a drag.
     */
    TextView redTvBg = null;

    public TabOrderView(Context context) {
        super(context);
        init(context);
    }

    public TabOrderView(Context context, AttributeSet attrset) {
        super(context, attrset);
        init(context);
    }

    /**
     * Switches the buttons to save and cancel, marks the first tab as fixed and the others as
     * movable, then snapshots the order. Needs init to have filled tvs.
     */
    public void modeEdit() {
        mode = 1;
        findViewById(R.id.btn_edit).setVisibility(View.GONE);
        findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);

        for (int i =0; i < tvs.length; ++i) {
            if(i == 0) {
                tvs[i].modeCantMoving();
            } else {
                tvs[i].modeWaitMoving();
            }
        }

        // The snapshot is retaken on each entry to edit mode, so cancel returns to the order at
        // the start of this edit, not the order from init.
        for(int i=0; i<tvs.length; i++) {
            original_tvs[i] = tvs[i];
        }
    }

    /**
     * Shows the edit button again and gives every tab its plain look. The order in tvs is kept as
     * it is.
     */
    public void modeNormal() {
        mode = 0;
        findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_save).setVisibility(View.GONE);
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);

        for (int i =0; i < tvs.length; ++i) {
            tvs[i].modeNormal();
        }
    }
    /**
     * Indexes the full pager array, hidden_native entries included, with the index Intro reports
     * as current. Only the tab whose tag equals that page's key is marked selected; if no tag
     * matches, none is.
     */
    public void updateSelected() {
        int selectedIndex = Intro.instance.getCurrentPagerItemIndexReal();
        JSONArray arr = PreloadData.getInstance().getPager();
        String selectedKey = arr.optJSONObject(selectedIndex).optString("key");

        for(int i=0; i<tvs.length; i++) {
            if(selectedKey.equals(tvs[i].getTag())) {
                tvs[i].setSelected(true);
            } else {
                tvs[i].setSelected(false);
            }
        }
    }

    /**
     * Runs from both constructors and reads PreloadData once, so the tabs reflect the pager list
     * as it was at construction.
     */
    public void init(Context context) {
        View tab_order_view = LayoutInflater.from(context).inflate(R.layout.tab_order_view, null);
        addView(tab_order_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each cell is a third of the screen width; for example, 1080 px gives 360 px cells.
        itemWidth = FlexScreen.getInstance().getScreenWidth() / col;
        itemHeight = Mobile11stApplication.dp52;

        FrameLayout tab_order_grid = (FrameLayout) tab_order_view.findViewById(R.id.tab_order_grid);

        JSONArray arr = PreloadData.getInstance().getPager();

        data.clear();

        for(int i = 0; i < arr.length(); ++i) {
            if("hidden_native".equals(arr.optJSONObject(i).optString("type"))) continue;
            data.add(arr.optJSONObject(i));
        }

        // Added to the grid before any tab, so the tabs draw over it. Divider lines are inserted
        // later at index 0 and draw beneath it.
        redTvBg = new TextView(context);
        tab_order_grid.addView(redTvBg);
        // addView without params gives the child FrameLayout default params, which makes this cast
        // hold. Fields changed on l take effect at the next layout pass.
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams)redTvBg.getLayoutParams();
        redTvBg.setBackgroundResource(R.drawable.el4_drawer_selector);
        redTvBg.setVisibility(View.GONE);
        redTvBg.setPadding(Mobile11stApplication.dp10,0,0,0);
        redTvBg.setTextColor(Color.parseColor("#f43142"));
        redTvBg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        redTvBg.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        l.gravity = Gravity.TOP|Gravity.LEFT;
        // Inset by dp5 on each side so the marker sits inside a cell. The drag code adds dp5 to
        // the cell origin to match.
        l.width = itemWidth-Mobile11stApplication.dp5*2;
        l.height = itemHeight-Mobile11stApplication.dp5*2;

        tvs = new TabOrderViewItem[data.size()];
        original_tvs = new TabOrderViewItem[data.size()];

        int i;

        // Row count rounded up, times itemHeight: 7 tabs give 2 full rows plus one partial row, so
        // 3 * itemHeight.
        int tab_order_grid_height = (data.size() / col) * itemHeight + ( (data.size() % col) > 0 ? itemHeight : 0);


        tab_order_grid.getLayoutParams().height = tab_order_grid_height;
        for(i = 0; i < data.size(); ++i) {
            JSONObject item = data.get(i);

            TabOrderViewItem tv = new TabOrderViewItem(context);
            tvs[i] = tv;
            tv.setText( item.optString("title") );
            tv.setDuplicateParentStateEnabled(false);
            tab_order_grid.addView(tv);
            l = (FrameLayout.LayoutParams)tv.getLayoutParams();
            l.gravity = Gravity.TOP|Gravity.LEFT;
            l.width = itemWidth;
            l.height = itemHeight;
            // Slot i sits at column i % col and row i / col. These margins are the only
            // positioning the tabs get.
            l.leftMargin = getGridX(i);
            l.topMargin = getGridY(i);
            // The tag holds the pager key; getKeys, updateSelected and onItemSelected read it
            // back.
            tv.setTag(item.optString("key"));
            // At the first tab of each row after the first, a full-width line is drawn at that
            // row's top. It is inserted at index 0 so it draws behind the marker and the tabs.
            if(i > 0 && (i % col) == 0) {
                View hLine = new View(context);
                hLine.setBackgroundColor(Color.parseColor("#f4f4f4"));
                tab_order_grid.addView(hLine, 0);
                l = (FrameLayout.LayoutParams) hLine.getLayoutParams();
                l.gravity = Gravity.TOP|Gravity.LEFT;
                l.width = FlexScreen.getInstance().getScreenWidth();
                l.height = Mobile11stApplication.dp1;
                l.leftMargin = 0;
                l.topMargin = ((FrameLayout.LayoutParams) tv.getLayoutParams()).topMargin;
            }
            // With col 3, only tabs 0 and 1 pass this test. That gives vertical lines at the right
            // edge of the first two columns, spanning the whole grid height.
            if(i < col && (i % col) != (col - 1)) {
                View vLine = new View(context);
                vLine.setBackgroundColor(Color.parseColor("#f4f4f4"));
                tab_order_grid.addView(vLine, 0);
                l = (FrameLayout.LayoutParams) vLine.getLayoutParams();
                l.gravity = Gravity.TOP|Gravity.LEFT;
                l.width = Mobile11stApplication.dp1;
                l.height = tab_order_grid_height;
                l.leftMargin = ((FrameLayout.LayoutParams) tv.getLayoutParams()).leftMargin + itemWidth;
                l.topMargin = 0;
            }

            // Overwritten on every pass; after the loop it equals n / col + 1.
            row = (i + 1) / col+1;
        }

        // Normal mode: tap selects a tab, long press switches to edit mode.
        // Edit mode: drag a tab (except the first) to reorder.
        tab_order_grid.setOnTouchListener(new OnTouchListener() {
            // Pointer position and tab margins at drag start. The dragged tab follows the pointer
            // by offsetting startX/startY by the pointer's travel.
            int startTouchX;
            int startTouchY;
            int startX;
            int startY;
            // Slot of the tab the gesture is on, or -1 when there is none. The value carries over
            // between events of one gesture and across the switch from normal to edit mode.
            int tvIndex = -1;
            TabOrderViewItem movingTv = null;
            long startTouchTime = 0;
            // Time in ms that must pass after the press before movement counts as a long press.
            long longPressTime = 2000;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (mode == 0) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            startTouchTime = System.currentTimeMillis();
                            tvIndex = getIndexOfXY((int) event.getX(), (int) event.getY());
                            // A press on an empty cell in the last row gives an index past the
                            // end, and nothing is pressed.
                            if (tvIndex < tvs.length) {
                                tvs[tvIndex].setPressed(true);
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // The hold time is checked only when a MOVE event arrives. A long
                            // press is therefore recognised at the first movement after 2000 ms,
                            // not by a timer.
                            if (System.currentTimeMillis() - startTouchTime > longPressTime
                                    && tvIndex < tvs.length) {
                                if (tvIndex >= 0) tvs[tvIndex].setPressed(false);
                                // The slot is read again at the current pointer, since the finger
                                // may have drifted off the tab first pressed.
                                tvIndex = getIndexOfXY((int) event.getX(), (int) event.getY());
                                // The first tab cannot be dragged, so a long press on it stays a
                                // tap. An empty cell holds no tab, so a long press there does
                                // nothing.
                                if (tvIndex == 0) {
                                    return false;
                                }
                                if (tvIndex >= tvs.length) {
                                    tvIndex = -1;
                                    return false;
                                }
                                tvs[tvIndex].setPressed(false);
                                // mode becomes 1 here, so later events of this same gesture go to
                                // the edit branch and the gesture turns straight into a drag.
                                modeEdit();
                                tabOrderViewCallback.onEditClick(TabOrderView.this);
                                movingTv = tvs[tvIndex];
                                FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) redTvBg.getLayoutParams();
                                l.leftMargin = getGridX(tvIndex)+ Mobile11stApplication.dp5;
                                l.topMargin = getGridY(tvIndex)+Mobile11stApplication.dp5;
                                redTvBg.setVisibility(View.VISIBLE);
                                redTvBg.setText(Integer.toString(tvIndex));
                                for (int i = 0; i < tvs.length; ++i) {
                                    if (tvs[i] == movingTv) {
                                        tvs[i].modeMoving();
                                    } else {
                                        if(i == 0) {
                                            tvs[i].modeCantMoving();
                                        } else {
                                            tvs[i].modeIamNotMoving();
                                        }
                                    }
                                }
                                // Start positions are captured here, so the first edit-mode MOVE
                                // measures travel from this point rather than from the original
                                // DOWN.
                                movingTv.modeMoving();
                                startX = movingTv.getMarginX();
                                startY = movingTv.getMarginY();
                                startTouchX = (int) event.getX();
                                startTouchY = (int) event.getY();
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            // UP reports the tab under the initial press as selected. CANCEL only
                            // releases it.
                            if (tvIndex >= 0 && tvIndex < tvs.length) {
                                tvs[tvIndex].setPressed(false);
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    tabOrderViewCallback.onItemSelected((String) tvs[tvIndex].getTag(), tvs[tvIndex], tvIndex);
                                }
                            }
                            tvIndex = -1;
                        }
                        return true;
                    } else {
                        // Slot 0 is fixed. While tvIndex holds 0, every edit-mode event is left to
                        // the grid.
                        if(tvIndex == 0) return false;
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            tvIndex = getIndexOfXY((int) event.getX(), (int) event.getY());
                            // Grabbing the fixed first tab or an empty cell starts no drag.
                            // tvIndex is reset, and returning false lets the event go on to the
                            // grid's own onTouchEvent.
                            if (tvIndex == 0 || tvIndex >= tvs.length) {
                                tvIndex = -1;
                                return false;
                            }
                            movingTv = tvs[tvIndex];
                            FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) redTvBg.getLayoutParams();
                            l.leftMargin = getGridX(tvIndex) + Mobile11stApplication.dp5;
                            l.topMargin = getGridY(tvIndex) + Mobile11stApplication.dp5;
                            redTvBg.setVisibility(View.VISIBLE);
                            redTvBg.setText(Integer.toString(tvIndex));
                            // On DOWN the other tabs get the waiting look; once MOVE events arrive
                            // they switch to the not-moving look.
                            for (int i = 0; i < tvs.length; ++i) {
                                if (tvs[i] == movingTv) {
                                    tvs[i].modeMoving();
                                } else {
                                    if(i == 0) {
                                        tvs[i].modeCantMoving();
                                    } else {
                                        tvs[i].modeWaitMoving();
                                    }
                                }
                            }
                            movingTv.modeMoving();
                            startX = movingTv.getMarginX();
                            startY = movingTv.getMarginY();
                            startTouchX = (int) event.getX();
                            startTouchY = (int) event.getY();
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // New position = start margin + pointer travel. A tab starting at
                            // 360,0, with the finger moved 50 right and 20 down, goes to 410,20.
                            int toX = startX + (int) event.getX() - startTouchX;
                            int toY = startY + (int) event.getY() - startTouchY;
                            Trace.i("TAG", toX + ", " + toY + "," + event.getX() + ", " + event.getY() + ", ");
                            movingTv.setMarginXY(toX, toY);
                            // Uses the slot under the finger, not under the tab's corner.
                            // Reordering as soon as this slot changes keeps tvIndex equal to the
                            // dragged tab's slot in tvs.
                            int toBeTvIndex = getIndexOfXY((int) event.getX(), (int) event.getY());
                            // Slot 0 is never a target, so the first tab keeps its place.
                            if (tvIndex != toBeTvIndex  && toBeTvIndex != 0) {
                                if(toBeTvIndex < tvs.length) {
                                    reOrder(movingTv, tvIndex, toBeTvIndex);
                                    tvIndex = toBeTvIndex;
                                }
                            }
                            for (int i = 0; i < tvs.length; ++i) {
                                if (tvs[i] == movingTv) {
                                    tvs[i].modeMoving();
                                } else {
                                    if(i == 0) {
                                        tvs[i].modeCantMoving();
                                    } else {
                                        tvs[i].modeIamNotMoving();
                                    }
                                }
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            for (int i =0; i < tvs.length; ++i) {
                                if(i == 0) {
                                    tvs[i].modeCantMoving();
                                } else {
                                    tvs[i].modeWaitMoving();
                                }
                            }
                            // MOVE has usually reordered to this slot already, so tvIndex equals
                            // it and the else branch snaps the tab into its own cell. The first
                            // branch covers a release over a slot that MOVE has not reached.
                            int toBeTvIndex = getIndexOfXY((int) event.getX(), (int) event.getY());
                            if (tvIndex != toBeTvIndex && toBeTvIndex != 0 && toBeTvIndex < tvs.length) {
                                reOrder(movingTv, tvIndex, toBeTvIndex);
                                movingTv.moveTo(getGridX(toBeTvIndex), getGridY(toBeTvIndex));
                            } else {
                                movingTv.moveTo(getGridX(tvIndex), getGridY(tvIndex));
                            }
                            // Ends the drag. The new order stays in tvs until save or cancel.
                            redTvBg.setVisibility(View.GONE);
                            tvIndex = -1;
                        }
                    }
                } catch (Exception e) {
                    Trace.e(e);
                }
                return true;
            }
        });

        findViewById(R.id.btn_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v, new Log20("click.tabnavigation.order_edit"));
                try {
                    modeEdit();
                    tabOrderViewCallback.onEditClick(TabOrderView.this);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v, new Log20("click.tabnavigation.apply"));
                try {
                    modeNormal();
                    // modeNormal runs before onSave, so the receiver finds the view in normal mode
                    // with tvs already in the dragged order.
                    tabOrderViewCallback.onSave(TabOrderView.this);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v, new Log20("click.tabnavigation.cancel"));
                try {
                    // Puts back the order snapshotted by modeEdit, then sends every tab to its
                    // slot.
                    for(int i=0; i<tvs.length; i++) {
                        tvs[i] = original_tvs[i];
                    }
                    for(int i =0; i < tvs.length; ++i) {
                        tvs[i].moveTo(getGridX(i), getGridY(i));
                    }

                    modeNormal();
                    tabOrderViewCallback.onCancel(TabOrderView.this);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });
        // Must run after tvs is built; it sets the initial button state and the selected tab.
        modeNormal();
        updateSelected();
    }

    /**
     * Pager keys in current display order, including any unsaved drag, returned as a new list on
     * each call.
     */
    public List<String> getKeys() {
        List<String> keys = new ArrayList<String>();
        for(int i =0; i< tvs.length; ++i) {
            keys.add((String)tvs[i].getTag());
        }
        return keys;
    }

    /**
     * Moves the tab at fromTvIndex to toBeTvIndex and shifts the tabs in between by one. From 1 to
     * 4 turns A B C D E into A C D E B; from 4 to 1 turns it into A E B C D. All other tabs are
     * sent to their slots, while movingTv stays where the finger holds it. Returns true whenever
     * toBeTvIndex is inside tvs, even when from equals to. Callers pass indexes of at least 0.
     */
    public boolean reOrder(TabOrderViewItem movingTv, int fromTvIndex, int toBeTvIndex) {
        boolean changed = false;
        if(toBeTvIndex < tvs.length) {
            TabOrderViewItem temp = tvs[fromTvIndex];

            if(fromTvIndex < toBeTvIndex) {
                for(int i = fromTvIndex+1; i <= toBeTvIndex; ++i) {
                    tvs[i-1] = tvs[i];
                }
                tvs[toBeTvIndex] = temp;
            } else if(fromTvIndex > toBeTvIndex) {
                for(int i = fromTvIndex; i > toBeTvIndex; --i) {
                    tvs[i] = tvs[i-1];
                }
                tvs[toBeTvIndex] = temp;
            }
            for (int i = 0; i < tvs.length; ++i) {
                if (tvs[i] != movingTv ) {
                    tvs[i].moveTo(getGridX(i), getGridY(i));
                }
            }

            FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) redTvBg.getLayoutParams();
            l.leftMargin = getGridX(toBeTvIndex) + Mobile11stApplication.dp5;
            l.topMargin = getGridY(toBeTvIndex) + Mobile11stApplication.dp5;
            redTvBg.setVisibility(View.VISIBLE);
            redTvBg.setText(Integer.toString(toBeTvIndex));
            changed = true;
        }
        return changed;
    }

    /**
     * Column is x / itemWidth and row is y / itemHeight, each clamped. With 360 px cells and 150
     * px rows, (800, 200) gives column 2, row 1, slot 5. Java division truncates toward zero, so x
     * from -359 to -1 already gives column 0.
     */
    public int getIndexOfXY(int x, int y) {
        int c = x / itemWidth;
        if(c < 0) c = 0;
        if(c >= col) c = col - 1;

        int r = y / itemHeight;
        if(r < 0) r = 0;
        if(r >= row) r = row - 1;

        return (col * r + c);
    }

    /**
     * Left margin of a slot: slot 5 with 360 px cells sits at (5 % 3) * 360 = 720.
     */
    public int getGridX(int index) {
        return (index % col) * itemWidth;
    }

    /**
     * Top margin of a slot: slot 5 is in row 5 / 3 = 1, so one itemHeight down.
     */
    public int getGridY(int index) {
        return (index / col) * itemHeight;
    }

    public void setTabOrderViewCallback(TabOrderViewCallback tabOrderViewCallback) {
        this.tabOrderViewCallback = tabOrderViewCallback;
    }
}
