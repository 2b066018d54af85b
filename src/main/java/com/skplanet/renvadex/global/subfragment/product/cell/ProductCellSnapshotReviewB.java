/*
 * Builds a product review snapshot cell and fills it asynchronously from two chained HTTP
 * requests. createListCell inflates the layout and sets up the holder and the review-more button.
 * It shows the total review count from the item's prdReviewPost and queues a request to its
 * reviewPostApiUrl. That response may queue a second request to reviewAreaApiUrl for up to two
 * review rows, and it also fills the reviewSummary and photoReview sections through PCellCreator.
 * Sections without data are hidden, and a failure hides the whole content layout. The view is
 * returned before any response arrives, and updateListCell does nothing, so each view is filled
 * only once, at creation.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellSnapshotReviewB {

	/**
	 * The item supplies prdReviewPost and the key ProductCellReviewSummary, which picks cell types
	 * below, while param is cast to JSONObject and becomes the holder's data. The listeners
	 * capture convertView, holder, item and cellClickListener, so every later change lands on this
	 * exact view.
	 */
	public static View createListCell(Context context, JSONObject item,
			Object param, CellCreator.OnCellClickListener cellClickListener) {

		// Inflated with no parent, so the caller's container decides the final layout params.
		View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_reviewb, null);
		

        try{
                // All five extra ints start at 0, and only the data field carries param. The same
                // holder object is handed to cellClickListener once the first response is handled.
                CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject)param, 0, 0, 0, 0, 0);
                convertView.setTag(holder);

                // The holder is read back from the view tag at click time, so replacing the tag
                // changes what the listener receives.
                convertView.findViewById(R.id.move_review_button).setOnClickListener(
                        new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        GAOnClickListener.onClick(v, new Log20("click.detail.review_more"));
                                        try{
                                        	// Action code 18 with 0 reports the review-more click.
                                        	// Code 18 with 1 is sent after the first response is
                                        	// handled.
                                        	cellClickListener.onClick((CellCreator.CellHolder)convertView.getTag(), 18, 0);
                                        }catch(Exception e){Trace.e("ProductCellSnapshotReview",e);}
                                }


                        });

                // Falls back to "0" only when prdReviewPost is absent. If prdReviewPost has no
                // totalCount, optString gives "" and parseInt throws, so the outer catch hides
                // R.id.review_content_layout and no request is sent.
                String totalCount = "0";
                if(item.has("prdReviewPost")){
                        totalCount = item.optJSONObject("prdReviewPost").optString("totalCount");
                }
                // With "100000" or more the label is capped to the fixed text "99,999+". Smaller
                // values, for example "1234", go to CellCreator.commaInEvery3Digit and then get
                // the unit suffix.
                if( Integer.parseInt(totalCount) >= 100000){
                        totalCount = "99,999+";
                }else{
                	totalCount = CellCreator.commaInEvery3Digit(totalCount);
                }
                ((TextView)convertView.findViewById(R.id.totalcount)).setText(
                        totalCount + "건"
                );

                // By this point a present prdReviewPost is a JSON object, because a non-object
                // value would already have thrown at the count lookup and reached the outer catch.
                if(item.has("prdReviewPost")){
                        // The request carries cookies and decodes the body as UTF-8. It only goes
                        // out once it is added to the shared queue below.
                        StringRequestWithCookie reviewPostRequest =
                                new StringRequestWithCookie(
                                        context,
                                        item.optJSONObject("prdReviewPost").optString("reviewPostApiUrl"),
                                        "UTF-8",
                                        new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                        try{
                                                                // Becomes true when any of reviewAreaApiUrl,
                                                                // reviewSummary or photoReview is present. If none
                                                                // of them is present, the whole R.id.review_content_layout view is
                                                                // hidden at the end of this listener.
                                                                boolean viewFlag = false;
                                                                // A body that is not a JSON object throws here, and
                                                                // the catch at the end of this listener hides the
                                                                // whole content layout.
                                                                JSONObject resJson = new JSONObject(response);

                                                                // The review list has its own request, and its
                                                                // listeners never touch viewFlag or
                                                                // review_content_layout. A later failure there hides
                                                                // only container, root and title_layout, while the
                                                                // summary and photo sections stay as built.
                                                                if(resJson.has("reviewAreaApiUrl")){
                                                                	viewFlag = true;
                                                                        StringRequestWithCookie reviewAreaRequest =
                                                                                new StringRequestWithCookie(
                                                                                	context,
                                                                                	resJson.optString("reviewAreaApiUrl"),
                                                                                        "UTF-8",
                                                                                        new Response.Listener<String>() {

                                                                                                @Override
                                                                                                public void onResponse(String response) {
                                                                                                        try{
                                                                                                                // Rows are appended to container without clearing it
                                                                                                                // first. This relies on the list being loaded only
                                                                                                                // once per view.
                                                                                                                ViewGroup container = (ViewGroup)convertView.findViewById(R.id.container);
                                                                                                                JSONObject resRes = new JSONObject(response);

                                                                                                                // A response without "review" hides the list area,
                                                                                                                // title included, through the else branch.
                                                                                                                if(resRes.has("review")){
                                                                                                                        // getJSONArray throws when "review" has no "list",
                                                                                                                        // and a non-object "review" gives null here. Both
                                                                                                                        // cases reach the catch below, which hides the list
                                                                                                                        // area.
                                                                                                                        JSONArray list = resRes.optJSONObject("review").getJSONArray("list");
                                                                                                                        // An empty list hides root and the title. container
                                                                                                                        // stays visible, but nothing is added to it.
                                                                                                                        if(list.length() == 0){
                                                                                                                                convertView.findViewById(R.id.root).setVisibility(View.GONE);
                                                                                                                                convertView.findViewById(R.id.title_layout).setVisibility(View.GONE);
                                                                                                                        }
                                                                                                                        // At most two rows are shown. For a list of 5
                                                                                                                        // entries only indices 0 and 1 are built.
                                                                                                                        for(int i = 0; i < list.length() && i < 2; i++){
                                                                                                                                View child = null;
                                                                                                                                try{
                                                                                                                                        // For items carrying ProductCellReviewSummary,
                                                                                                                                        // evlList is dropped from the entry, so the row is
                                                                                                                                        // built without it.
                                                                                                                                        if(item.has("ProductCellReviewSummary")){
                                                                                                                                                list.optJSONObject(i).remove("evlList");
                                                                                                                                        }
                                                                                                                                        
                                                                                                                                        // Every row entry is given disableReviewEval set to
                                                                                                                                        // false before the row is built.
                                                                                                                                        list.optJSONObject(i).put("disableReviewEval", false);
                                                                                                                                        // Each row is created and then bound with cell type
                                                                                                                                        // 7. The loop index is passed as the position, and
                                                                                                                                        // the entry serves as both data and item.
                                                                                                                                        child = PCellCreator.createListCell(null,
                                                                                                                                                        context,
                                                                                                                                                        7,
                                                                                                                                                        null,
                                                                                                                                                        list.optJSONObject(i),
                                                                                                                                                        cellClickListener);

                                                                                                                                        PCellCreator.updateListCell(context, 7, null, list.optJSONObject(i),
										child, i, cellClickListener);
                                                                                                                                        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT
                                                                                                                                        // height, so each row fills the container's width.
                                                                                                                                        container.addView(
                                                                                                                                                child,
                                                                                                                                                new ViewGroup.LayoutParams(-1, -2));
                                                                                                                                }catch(JSONException e){
                                                                                                                                        Trace.e("ProductCellSnapshotReview",e);
                                                                                                                                }
                                                                                                                        }
                                                                                                                }else{
                                                                                                                	convertView.findViewById(R.id.container).setVisibility(View.GONE);
                                                                                                                	convertView.findViewById(R.id.root).setVisibility(View.GONE);
                                                                                                                	convertView.findViewById(R.id.title_layout).setVisibility(View.GONE);
                                                                                                                }
                                                                                                        }catch(Exception e){
                                                                                                        	Trace.e("ProductCellSnapshotReview",e);
                                                                                                                convertView.findViewById(R.id.container).setVisibility(View.GONE);
                                                                                                                convertView.findViewById(R.id.root).setVisibility(View.GONE);
                                                                                                                convertView.findViewById(R.id.title_layout).setVisibility(View.GONE);
                                                                                                        }
                                                                                                }
                                                                                        },
                                                                                        new Response.ErrorListener() {
                                                                                                // A network or server failure of the list request
                                                                                                // hides only the list area.
                                                                                                public void onErrorResponse(VolleyError error)
                                                                                                {
                                                                                                       convertView.findViewById(R.id.container).setVisibility(View.GONE);
                                                                                                       convertView.findViewById(R.id.root).setVisibility(View.GONE);
                                                                                                       convertView.findViewById(R.id.title_layout).setVisibility(View.GONE);
                                                                                                }
                                                                                        }
                                                                                );


                                                                        // The list request runs on its own. This listener
                                                                        // goes on at once to the summary and photo sections
                                                                        // and does not wait for the review rows.
                                                                        VolleyInstance.getInstance().getRequestQueue().add(reviewAreaRequest);
                                                                }else{
                                                                	// Without reviewAreaApiUrl the list area is hidden,
                                                                	// but viewFlag stays false unless a later section
                                                                	// sets it.
                                                                	convertView.findViewById(R.id.container).setVisibility(View.GONE);
                                                                	convertView.findViewById(R.id.root).setVisibility(View.GONE);
                                                                	convertView.findViewById(R.id.title_layout).setVisibility(View.GONE);
                                                                }
                                                        	
                                                        	/*
                                                		*	리뷰만족도가 있는 경우
                                                		*/
                                               		if (resJson.has("reviewSummary")) {
                                               			// container3layout is made visible explicitly, so it
                                               			// shows even if the layout starts it hidden.
                                               			viewFlag = true;
                                               			ViewGroup satisfyContainer = (ViewGroup) convertView.findViewById(R.id.container3);

                                               			convertView.findViewById(R.id.container3layout).setVisibility(View.VISIBLE);

                                               			// The cell type depends on the original item: 84
                                               			// when the item has ProductCellReviewSummary,
                                               			// otherwise 52. In both cases the reviewSummary
                                               			// object is passed as both param and item, with
                                               			// position 0.
                                               			if(item.has("ProductCellReviewSummary")){
                                               				View child = PCellCreator.createListCell(null,context, 
                                               						84, 
                                               						resJson.optJSONObject("reviewSummary"), 
                                               						resJson.optJSONObject("reviewSummary"),
                                               						cellClickListener);

                                               				PCellCreator.updateListCell(context, 84, resJson.optJSONObject("reviewSummary"),
                                               						resJson.optJSONObject("reviewSummary"), child, 0, cellClickListener);
                                               				satisfyContainer.addView(child, new ViewGroup.LayoutParams(-1, -2));
                                               				
                                               			} else {
	                                               			View child = PCellCreator.createListCell(null,context, 
	                                               					52, 
	                                               					resJson.optJSONObject("reviewSummary"), 
	                                               					resJson.optJSONObject("reviewSummary"),
	                                               					cellClickListener);

	                                               			PCellCreator.updateListCell(context, 52, resJson.optJSONObject("reviewSummary"),
	                                               					resJson.optJSONObject("reviewSummary"), child, 0, cellClickListener);
                                               				satisfyContainer.addView(child, new ViewGroup.LayoutParams(-1, -2));
                                               			}

                                               			
		
                                               		} else {
                                               			convertView.findViewById(R.id.container3layout).setVisibility(View.GONE);
                                               		}

                                               		
                                               		/*
                                               		 * 	포토리뷰가 있는 경우
                                               		 */
                                               		ViewGroup photoContainer = (ViewGroup) convertView.findViewById(R.id.container2);
                                               		
                                               		// The presence of photoReview alone sets viewFlag,
                                               		// even when its list turns out empty.
                                               		if (resJson.has("photoReview")) {
                                               			viewFlag = true;
                                               			
                                               			// A non-object photoReview gives null here, and the
                                               			// resulting exception hides R.id.review_content_layout.
                                               			JSONObject optRev = resJson.optJSONObject("photoReview");
                                               			JSONArray photoRevList = optRev.optJSONArray("list");
                                               			
                                               			// With an absent or empty list only container2layout
                                               			// is hidden. For a response of
                                               			// {"photoReview":{"list":[]}}, all three sections
                                               			// end up hidden, yet viewFlag is true, so
                                               			// review_content_layout stays visible.
                                               			if (photoRevList != null && photoRevList.length() > 0){
	                                               			convertView.findViewById(R.id.container2layout).setVisibility(View.VISIBLE);

	                                               			// One cell of type 54 shows the whole photo list,
	                                               			// built from the photoReview object at position 0.
	                                               			View child = PCellCreator.createListCell(null,context, 
	                                               					54, 
	                                               					resJson.optJSONObject("photoReview"), 
	                                               					resJson.optJSONObject("photoReview"),
	                                               					cellClickListener);

	                                               			PCellCreator.updateListCell(context, 54, resJson.optJSONObject("photoReview"),
	                                               					resJson.optJSONObject("photoReview"), child, 0, cellClickListener);
	                                               			photoContainer.addView(child, new ViewGroup.LayoutParams(-1, -2));
                                               			}else{
                                               				convertView.findViewById(R.id.container2layout).setVisibility(View.GONE);
                                               			}
                                               		} else {
                                               			convertView.findViewById(R.id.container2layout).setVisibility(View.GONE);
                                               		}
                                               		
                                               		if(viewFlag == false){
                                               			convertView.findViewById(R.id.review_content_layout).setVisibility(View.GONE);
                                               		}
                                               		
                                               		// This uses the holder captured at creation rather
                                               		// than the view tag. It runs even when viewFlag was
                                               		// false and the content layout was just hidden.
                                               		cellClickListener.onClick(holder, 18, 1);
                                                        }catch(Exception e){
                                                        	// Any exception here, including one thrown by
                                                        	// PCellCreator or by the listener call above, hides
                                                        	// the whole content layout, even sections that were
                                                        	// already filled.
                                                        	Trace.e("ProductCellSnapshotReview",e);
                                                        	convertView.findViewById(R.id.review_content_layout).setVisibility(View.GONE);
                                                        }
                                                }
                                        },
                                        new Response.ErrorListener() {
                                                public void onErrorResponse(VolleyError error) {
                                                       // If the first request fails, nothing else is
                                                       // requested and the whole R.id.review_content_layout view is hidden.
                                                       convertView.findViewById(R.id.review_content_layout).setVisibility(View.GONE);
                                                }
                                        }
                                );


                        // createListCell returns right after queuing, so the caller gets the view
                        // with only the count and the button set.
                        VolleyInstance.getInstance().getRequestQueue().add(reviewPostRequest);
                        
                }else{
                	// Without prdReviewPost no request is made and the content area is hidden. The
                	// count label still reads "0" with its suffix.
                	Trace.e("ProductCellSnapshotReview", "Not found data prdReviewPost");
                	convertView.findViewById(R.id.review_content_layout).setVisibility(View.GONE);
                }
        }catch(Exception e){
        	// A parse failure of totalCount or a missing view ends here and hides the content
        	// area, and no request is sent.
        	Trace.e("ProductCellSnapshotReview", e);
        	convertView.findViewById(R.id.review_content_layout).setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The method is empty, so rebinding this view to a different item keeps the content loaded at
     * creation.
     */
    public static void updateListCell(Context context, JSONObject item,
                    Object param, View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {

            return;
    }

}
