/*
 * Creates the product video cell around a TextureMovieView. createListCell builds the view once
 * and installs a single click handler whose action depends on the player's current status code.
 * updateListCell runs on each bind: it puts the current movie JSON on the player as its tag, which
 * the handler reads at tap time, and refreshes the thumbnail, play count and running time. The
 * holder's data and position are also replaced on every bind, so a recycled row always reflects
 * its latest item.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.braterex.video11st.lite.view.TextureMovieView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.deals.moviepopup.MoviePopup;
import com.skplanet.renvadex.global.deals.moviepopup.VideoUtil;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import skt.tmall.mobile.util.Trace;

public class ProductCellMovie {
    public static View createListCell(Context context, org.json.JSONObject data, Object cellData
            , CellCreator.OnCellClickListener cellClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_cell_movie, null, false);
        CellCreator.CellHolder holder = new CellCreator.CellHolder(view, (org.json.JSONObject)cellData, 0,0,0, 0,0);
        view.setTag(holder);

        final TextureMovieView tmv = (TextureMovieView)view.findViewById(R.id.product_cell_movie_tmv);
        tmv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    GAOnClickListener.onClick(v);
                    int status = tmv.getStatus();
                    // The movie object comes from the tag set in updateListCell, so a reused row
                    // acts on its current item. It is null if no bind has happened yet.
                    final org.json.JSONObject movie = (org.json.JSONObject)v.getTag();
                    // Status 5 pauses and 1 resumes. Status 2 or 8 starts playback after the
                    // MoviePopup step, and 9 switches to full mode. Any other status leaves the
                    // player untouched.
                    if(status == 5) {
                        tmv.pauseMovie();
                    } else if(status == 1) {
                        tmv.resumeMovie();
                    } else if(status == 2 || status == 8) {
                        MoviePopup.showSktPopupAndPlay(Intro.instance, new MoviePopup.SktPopupCallback() {
                            @Override
                            public void onComplete() {
                                try {
                                    // The popup callback runs later, so it uses the movie captured
                                    // at tap time; a missing tag skips playback entirely.
                                    if(movie != null) {
                                        tmv.showMovie(VideoUtil.getProperUrl(movie));
                                    }
                                } catch(Exception e) {
                                    Trace.e("ProductCellMovie", e);
                                }
                            }
                        });
                    } else if(status == 9) {
                        tmv.playFullMode();
                    }
                }catch(Exception e) {
                    Trace.e("ProductCellMovie", e);
                }
            }
        });
        // The player height is 75% of the shorter screen side, so it is the same in portrait and
        // landscape. For example, 1080 by 1920 px gives 810 px.
        tmv.getLayoutParams().height = (int)((float)Math.min(FlexScreen.getInstance().getScreenWidth(), FlexScreen.getInstance().getScreenHeight()) * 0.75f);

        return view;
    }

    public static void updateListCell(Context context, org.json.JSONObject data, Object cellData, final View view, int position, CellCreator.OnCellClickListener cellClickListener) {
        CellCreator.CellHolder holder = (CellCreator.CellHolder)view.getTag();
        holder.data = (org.json.JSONObject)cellData;
        holder.position = position;

        TextureMovieView tmv = (TextureMovieView)view.findViewById(R.id.product_cell_movie_tmv);

        tmv.setTag(holder.data);
        tmv.showThumbnail(PreloadData.getInstance().createImgUrlLarge(holder.data.optString("movieImgUrl")));
        // optInt yields 0 for a missing play count, so the player then shows "0".
        tmv.setViewCount(String.valueOf(holder.data.optInt("moviePlayCnt")));
        tmv.setPlayTime(holder.data.optInt("movieRunningTime"));
    }
}
