/*
 * Flattens a JSON tree into a list of rows for a ListView in which tapping a row collapses or
 * expands it. The constructor walks the JSON depth first, adding one TreeNodeInfo per object,
 * array or value in pre-order with its depth. That full list is copied into originalList, while
 * list holds only the rows on show. Collapsing removes the deeper rows that follow a node, and
 * expanding copies them back from originalList. Descendants of children that are still collapsed
 * are skipped.
 */
package com.skplanet.renvadex.global.jsonmode;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreeJsonAdapter extends BaseAdapter {

    /**
     * Full pre-order snapshot of every node; never changed after construction, so expansion can
     * restore hidden rows from it.
     */
    public List<TreeNodeInfo> originalList = new ArrayList<TreeNodeInfo>();

    /**
     * Rows on show; shrinks and grows as nodes collapse and expand.
     */
    public List<TreeNodeInfo> list = new ArrayList<TreeNodeInfo>();

    Context context;
    JSONObject json;
    int margin;

    public TreeJsonAdapter(Context context, JSONObject json){
        this.context = context;
        this.json = json;

        parseJson(0, json, "");

        originalList.addAll(list);

        // Indentation step of 20dp per depth level, converted to pixels for this screen.
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
    }

    /**
     * Example: {"a":{"b":1}} gives the rows root "{}" at level 0, "a" "{}" at level 1, and "S" "b
     * - 1" at level 2.
     */
    public void parseJson(int level, Object unknown, String keyname){
        if(unknown instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) unknown;

            Iterator<String> keys = jsonObject.keys();

            // Asks for a fresh iterator so that the one used by the loop below is not advanced.
            boolean hasChildren = jsonObject.keys().hasNext();

            list.add(new TreeNodeInfo(jsonObject, level, hasChildren, true, true, "{}", keyname));

            while (keys.hasNext()) {
                String k = keys.next();
                Object v = jsonObject.opt(k);

                parseJson( level + 1, v, k);
            }
        }else if(unknown instanceof JSONArray){
            JSONArray arr = (JSONArray) unknown;
            boolean hasChildren = arr.length() > 0;

            list.add(new TreeNodeInfo(unknown, level, hasChildren, true, true, "[]", keyname));
            for(int i = 0; i < arr.length(); i++){
                // Array elements are named by their index, such as "[0]".
                parseJson(level + 1, arr.opt(i), "["+ i +"]");
            }
        }else{
            // Any non-container value, including JSON null, becomes a leaf whose name joins its
            // key and its value.
            list.add(new TreeNodeInfo(unknown, level, false, true, true, "S", keyname + " - " + unknown));
        }
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if(convertView == null){

            convertView = LayoutInflater.from(context).inflate(R.layout.row_json_tree, null);

            // The listener is attached once per inflated row. It reads the node from the row's
            // tag, which is reset on every bind, so a recycled row acts on the node it currently
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    TreeNodeInfo node = (TreeNodeInfo) view.getTag();

                    if(node.isExpanded()) {
                        node.setExpanded(false);
                        // TreeNodeInfo does not override equals, so indexOf finds this exact node
                        // object.
                        int from = list.indexOf(node);

                        List<TreeNodeInfo> shouldRemove = new ArrayList<TreeNodeInfo>();
                        // Descendants are the rows right after the node with a greater level. For
                        // the first row with the same or a lower level the loop stops; a leaf
                        // therefore removes nothing.
                        for(int i = from + 1; i < list.size();i++) {
                            if(node.getLevel() < list.get(i).getLevel()){
                                shouldRemove.add(list.get(i));
                            }else
                                break;
                        }
                        list.removeAll(shouldRemove);
                        notifyDataSetChanged();
                    }else{
                        node.setExpanded(true);
                        // Searches originalList, because hidden descendants exist only there.
                        int from = originalList.indexOf(node);

                        List<TreeNodeInfo> shouldAdd = new ArrayList<TreeNodeInfo>();
                        for(int i = from + 1; i < originalList.size();i++) {
                            if(node.getLevel() < originalList.get(i).getLevel()){
                                shouldAdd.add(originalList.get(i));

                                // skip the descendants of a collapsed child
                                if(!originalList.get(i).isExpanded()){
                                    int thisLevel = originalList.get(i).getLevel();
                                    for(int j = i + 1; j < originalList.size(); j++) {
                                        if(thisLevel < originalList.get(j).getLevel()) {
                                            // Advances the outer index past this collapsed child's
                                            // subtree, so those rows stay hidden and the child
                                            // keeps its collapsed state.
                                            i++;
                                        }else
                                            break;
                                    }
                                }
                            }else
                                break;
                        }

                        // Inserts the restored rows directly after the node in list.
                        list.addAll(list.indexOf(node) + 1, shouldAdd);
                        notifyDataSetChanged();


                    }
                }
            });
        }

        TreeNodeInfo t = list.get(i);

        if(t.isWithChildren()){
            // The arrow shows up when a node is expanded and down when it is collapsed. Leaves get
            // an invisible icon that still takes up space, so the text stays aligned.
            if(t.isExpanded())
                ((ImageView)convertView.findViewById(R.id.icon)).setImageResource(R.drawable.arrow_up);

            else
                ((ImageView)convertView.findViewById(R.id.icon)).setImageResource(R.drawable.arrow_down);

            convertView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
        }
        ((TextView)convertView.findViewById(R.id.type)).setText(t.getType());
        ((TextView)convertView.findViewById(R.id.name)).setText(t.getName());
        ((ViewGroup)convertView.findViewById(R.id.layout)).setPadding(t.getLevel() * margin, 0, 0, 0);

        convertView.setTag(t);

        return convertView;
    }
}
