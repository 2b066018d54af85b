/*
 * Checks that every block type on the shop's blocks page draws a cell without logged errors. The
 * expected types come from the first block of each carrier in the page's JSON. The drawn types
 * come from the groupName in each CellHolder found by walking each laid-out cell's view tree.
 * Trace.isDebug is on for the run and reset in finally. ShadowLog is cleared after the page loads,
 * so only errors from building the cells are counted.
 */
package com.skplanet.renvadex.global.subfragment;

import static org.junit.Assert.assertEquals;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.skplanet.renvadex.global.cell.CellCreator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

import skt.tmall.mobile.util.Trace;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class PuiBlocksTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Depth-first walk: a view tagged with a CellHolder that has data adds its groupName, and
     * children are visited too, so nested cells also count.
     */
    private static void collect(View view, Set<String> drawn) {
        if (view.getTag() instanceof CellCreator.CellHolder && ((CellCreator.CellHolder) view.getTag()).data != null) {
            drawn.add(((CellCreator.CellHolder) view.getTag()).data.optString("groupName"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), drawn);
            }
        }
    }

    /** The stand-in's blocks page holds a carrier per block type: each type draws its cell, and no cell fails. */
    @Test
    public void everyBlockTypeOfThePageDrawsItsCell() throws Exception {
        String url = "http://m.shop.example/MW/api/app/shop/pui/blocks.tmall";
        Set<String> types = new TreeSet<>();
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole body as one token.
            JSONArray carriers = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next()).getJSONArray("data");
            for (int i = 0; i < carriers.length(); i++) {
                // Only the first block of each carrier is read, and the TreeSet drops repeated
                // types.
                types.add(carriers.getJSONObject(i).getJSONArray("blockList").getJSONObject(0).getString("type"));
            }
        }
        Trace.isDebug = true;
        try {
            final PuiFragment fragment = (PuiFragment) SubScreens.open("gopui", url);
            SubScreens.await(() -> fragment.adapter != null && fragment.adapter.getCount() > 0);
            ShadowLog.clear();
            Set<String> drawn = new TreeSet<>();
            for (int i = 0; i < fragment.adapter.getCount(); i++) {
                // Each cell is created with a null convertView, measured exactly 1080 px wide with
                // unbounded height, and laid out at its measured height, as a list would do.
                View cell = fragment.adapter.getView(i, null, fragment.listView);
                cell.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                cell.layout(0, 0, 1080, cell.getMeasuredHeight());
                collect(cell, drawn);
            }
            List<String> errors = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Keeps ERROR and higher entries from the Trace and CellCreator tags, and their
                // throwables become the list that a failure prints.
                if (item.type >= Log.ERROR && (item.tag.equals("Trace") || item.tag.equals("CellCreator"))) {
                    errors.add(String.valueOf(item.throwable));
                }
            }
            assertEquals(new ArrayList<String>(), errors);
            // Any type left after removing the drawn ones was on the page but produced no cell.
            types.removeAll(drawn);
            assertEquals(new TreeSet<String>(), types);
        } finally {
            Trace.isDebug = false;
        }
    }
}
