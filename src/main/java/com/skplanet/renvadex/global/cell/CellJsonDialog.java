/*
 * Shows a JSON object as a tree inside a small popup dialog. The constructor inflates the layout,
 * and fillTree then binds a TreeJsonAdapter over the object to the layout's list.
 */
package com.skplanet.renvadex.global.cell;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.jsonmode.TreeJsonAdapter;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class CellJsonDialog extends Dialog {
    JSONObject json;

    public CellJsonDialog(Context context, JSONObject json) {
        super(context, R.style.SmallPopup);

        // This must come before fillTree, because its findViewById looks up the tree list in this
        // layout.
        setContentView(R.layout.layout_cell_json);

        this.json = json;
        // Failures while building the tree are logged, not thrown, so the dialog is still created.
        try {
            fillTree();
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    private void fillTree() throws Exception {
        treeView = (ListView) findViewById(R.id.treeview);
        adapter = new TreeJsonAdapter(getContext(), json);
        treeView.setAdapter(adapter);
    }

    private ListView treeView;
    private TreeJsonAdapter adapter;

}
