/*
 * Shows a product's photo reviews either as a three-column gallery grid or as a swipeable pager
 * with one review image per page, and fills both from JSON fetched through the shared Volley
 * request queue. setData picks the mode from the incoming URL's isPhotoReviewYn flag and fetches
 * that URL. construct then parses the response into gridData or pageData and builds both the grid
 * adapter and the pager adapter, so either section can be shown later. Tapping a grid cell fetches
 * the review list around that image, switches to the pager and jumps to the tapped row; closing
 * the pager returns to the grid. The grid loads further pages as the list nears its end, the pager
 * widens its loaded row window when an edge row is instantiated, and every page selection fetches
 * that review's details into a shared info panel.
 */
package com.skplanet.renvadex.global.subfragment.product.tour;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.NetworkZoomImageView;
import com.facebook.R;
import com.braterex.video11st.lite.view.TextureMovieView;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.deals.moviepopup.MoviePopup;
import com.skplanet.renvadex.global.global.anim.MorphAnimation;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.toucheffect.TouchEffectTextView;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.view.InfinitePagerAdapter;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.util.HBLayoutUtil;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

/**
 * Holds two separate data sets: gridData feeds the gallery and pageData feeds the pager.
 * incomingMode decides which of them the first response fills, and all requests share the loading
 * and failure overlays defined further down.
 */
public class PhotoReviewView extends FrameLayout
{
    /**
     * A loaded set of review images. For the pager, firstRow and lastRow hold the lowest and
     * highest 1-based rowNum fetched so far, and galleryImgTotCnt is the total row count that
     * sizes the pager. prdNo is the product number that every follow-up URL is built from.
     */
    private class PhotoReview
    {
        JSONObject data;
        int firstRow;
        int lastRow;
        List<PhotoReviewContent> contentList;
        String prdNo;
        int galleryImgTotCnt;

        public PhotoReview(JSONObject data)
        {
            this.data = data;
            this.contentList = new ArrayList<PhotoReviewContent>();
        }

        /**
         * Used only for the grid, where totcnt is the length of the first gallery page rather than
         * a server-side total.
         */
        public PhotoReview(JSONObject data, int totcnt)
        {
            this.data = data;
            this.galleryImgTotCnt = totcnt;
            this.contentList = new ArrayList<PhotoReviewContent>();
        }
    }

    /**
     * One image or video entry. rowNum is its 1-based position across all review images and maps
     * to pager position rowNum - 1. contMapNo is the key sent when fetching the review's details,
     * and isClickImg is "Y" on the entry the user tapped. Grid entries fill only the type code,
     * image number, map number and image URL.
     */
    private class PhotoReviewContent
    {
        /**
         * A value of "07" is handled as a video: the grid shows the video badge over the thumbnail
         * and the pager inflates the movie layout instead of the zoomable image.
         */
        String contImgTypCd;
        String isClickImg;
        int contImgNo;
        int contMapNo;
        String contImgUrl;
        String contMovieUrl;
        int rowNum;
        int totCnt;
    }

    ViewPager pager;
    InfinitePagerAdapter pagerAdapter;

    /**
     * page is the last gallery page requested. isMore becomes false once a page comes back empty
     * and stays false from then on. isLoadingMore keeps requestMore to a single request in flight.
     */
    PhotoReview gridData;
    BaseAdapter gridAdapter;
    int page = 1;
    boolean isMore = true;
    boolean isLoadingMore = false;

    /**
     * Null until the first review-list response arrives, and set back to null when the pager is
     * closed, so the next grid tap builds a fresh row window.
     */
    PhotoReview pageData = null;
    /**
     * Set only by setData from the request URL; it stays 0 when neither flag appears there.
     */
    int incomingMode = 0;
    /*
    0 : gallery grid
    1 : review pager, grid loaded as well (isPhotoReviewYn=Y)
    2 : review pager only (isPhotoReviewYn=N)
     */

    public PhotoReviewView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public PhotoReviewView(Context context)
    {
        super(context);

        init(context);
    }

    /**
     * Inflates the layout into this frame and starts a looping six-frame loading animation at 300
     * ms per frame. It then shows the loading overlay, which stays up until the first response
     * hides it. Any failure here is only logged, which leaves the view empty.
     */
    public void init(Context context)
    {
        try
        {
            // The layout is inflated without a parent, so its root layout params are dropped; the
            // explicit MATCH_PARENT params on the next line make it fill this frame.
            View view = LayoutInflater.from(context).inflate(R.layout.photo_review_view, null);
            addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView indicator = (ImageView) view.findViewById(R.id.img_indicator);
            AnimationDrawable animationDrawable = new AnimationDrawable();
            animationDrawable.addFrame(getResources().getDrawable(R.drawable.loading_frame_1), 300);
            animationDrawable.addFrame(getResources().getDrawable(R.drawable.loading_frame_2), 300);
            animationDrawable.addFrame(getResources().getDrawable(R.drawable.loading_frame_3), 300);
            animationDrawable.addFrame(getResources().getDrawable(R.drawable.loading_frame_4), 300);
            animationDrawable.addFrame(getResources().getDrawable(R.drawable.loading_frame_5), 300);
            animationDrawable.addFrame(getResources().getDrawable(R.drawable.loading_frame_6), 300);
            animationDrawable.setOneShot(false);
            indicator.setImageDrawable(animationDrawable);
            animationDrawable.start();

            // Also hides the failure view, so a reused view starts in the loading state.
            showIndicator();
        }
        catch(Exception e)
        {
            Trace.e("PhotoReviewView", e);
        }
    }

    /**
     * Builds the gallery as a ListView in which every row holds three square thumbnails, then
     * attaches the scroll listener that pages in more data. gridData may still be null at this
     * point; the list then stays empty until parseGridData notifies the adapter.
     */
    public void constructNormalGrid() throws JSONException
    {
        final int screenWidth = FlexScreen.getInstance().getScreenWidth();
        int padding = (int)HBLayoutUtil.convertDpToPixel(48f, getContext());
        // The three squares share whatever width is left after 48 dp of padding. For example, if
        // the screen is 1080 px wide and 48 dp converts to 144 px, each square is (1080 - 144) / 3
        // = 312 px.
        final int squareSize = (screenWidth - padding) / 3;

        ListView listView = (ListView) findViewById(R.id.listView);
        gridAdapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                int counter = 0;
                if(gridData!=null)
                {
                    // The row count is the item count divided by three and rounded up. For
                    // example, 7 items give 7 / 3 = 2 rows plus 1 for the remainder, so 3 rows.
                    counter = gridData.contentList.size()/3 + (gridData.contentList.size()%3>0 ? 1:0);
                }
                return counter;
            }

            @Override
            public Object getItem(int position)
            {
                // A row's item is its first entry, found at index position * 3.
                return gridData.contentList.get(position*3);
            }

            @Override
            public long getItemId(int position)
            {
                return position * 3;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                try
                {
                    // The click listener is created once for each newly inflated row and shared by
                    // its three cells. It reads the tapped content from the cell's tag, so
                    // rebinding a recycled row only has to replace the tags.
                    if(convertView==null)
                    {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.photo_review_view_2, null);

                        View.OnClickListener onClickListener = new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    GAOnClickListener.onClick(v);
                                    showIndicator();

                                    // The tag holds the PhotoReviewContent that getView bound to
                                    // this cell.
                                    PhotoReviewContent content = (PhotoReviewContent) v.getTag();

                                    //build url
                                    String url = "http://m.shop.example/MW/Review/photoReviewListJson.tmall?isPhotoReviewYn=Y&prdNo="+gridData.prdNo+"&contImgNo="+content.contImgNo;

                                    // The response is the review-image list around the tapped
                                    // image. It is parsed into pageData, which is created fresh
                                    // when pageData is null and otherwise gets the new rows merged
                                    // in.
                                    StringRequestWithCookie request = new StringRequestWithCookie(getContext(), url,"UTF-8",new Response.Listener<String>()
                                    {
                                        @Override
                                        public void onResponse(String response)
                                        {
                                            try
                                            {
                                                JSONObject reviewContent = new JSONObject(response);
                                                parsePageData(reviewContent);

                                                ViewPager contentPager = (ViewPager) findViewById(R.id.pager);
                                                PhotoReviewContent clickedContentInfo = null;
                                                int position = 0;

                                                // Finds the entry the server marked as clicked and
                                                // turns its 1-based rowNum into a pager position;
                                                // for example, rowNum 5 selects page 4. If no entry
                                                // is marked, the last iteration falls back to the
                                                // first entry at position 0.
                                                for(int i=0; i< pageData.contentList.size(); i++)
                                                {
                                                    PhotoReviewContent content = pageData.contentList.get(i);
                                                    if("Y".equals(content.isClickImg))
                                                    {
                                                        clickedContentInfo = content;
                                                        position = content.rowNum-1;
                                                        break;
                                                    }

                                                    if(i+1==pageData.contentList.size())
                                                    {
                                                        //no clicked image marked, fall back to the first one
                                                        clickedContentInfo = pageData.contentList.get(0);
                                                        position=0;
                                                    }
                                                }

                                                // Passing false skips the scroll animation.
                                                // ViewPager fires no page-selected callback when the
                                                // position does not change, which is why the
                                                // pagination text and the review details are set
                                                // directly below.
                                                contentPager.setCurrentItem(position, false);

                                                if(clickedContentInfo!=null)
                                                {
                                                    TextView paginText = (TextView) findViewById(R.id.pagination);
                                                    paginText.setText(clickedContentInfo.rowNum + " / " + pageData.galleryImgTotCnt);

                                                    setReviewContentUI(clickedContentInfo.contMapNo);
                                                }

                                                // A single 200 ms fade-in animation object is
                                                // started on both the image area and the info panel.
                                                Animation anim = new AlphaAnimation(0, 1);
                                                anim.setDuration(200);
                                                findViewById(R.id.normal).startAnimation(anim);
                                                findViewById(R.id.reviewInfo).startAnimation(anim);

                                                findViewById(R.id.normal).setVisibility(View.VISIBLE);
                                                findViewById(R.id.reviewInfo).setVisibility(View.VISIBLE);

                                                // The grid is hidden and the header switches to the
                                                // photo-review title, mirroring the mode 1 and 2
                                                // branch of construct.
                                                findViewById(R.id.gallery).setVisibility(View.GONE);
                                                ((TextView) findViewById(R.id.headerText)).setText("포토 리뷰");
                                                findViewById(R.id.headerText).setContentDescription("포토 리뷰");

                                                // Hidden only on success or on a parse failure; a
                                                // network error goes to requestFailed instead.
                                                hideIndicator();
                                            }
                                            catch(Exception e)
                                            {
                                                Trace.e("PhotoReviewView", e);
                                                hideIndicator();
                                            }
                                        }
                                    },new Response.ErrorListener()
                                    {
                                        @Override
                                        public void onErrorResponse(VolleyError error)
                                        {
                                            // Any network error replaces the whole view with the
                                            // failure screen.
                                            requestFailed();
                                        }
                                    });

                                    VolleyInstance.getInstance().getRequestQueue().add(request);
                                }
                                catch (Exception e)
                                {
                                    Trace.e("PhotoReviewView", e);
                                }
                            }
                        };

                        convertView.findViewById(R.id.firstImage).setOnClickListener(onClickListener);
                        convertView.findViewById(R.id.secondImage).setOnClickListener(onClickListener);
                        convertView.findViewById(R.id.thirdImage).setOnClickListener(onClickListener);
                    }

                    NetworkImageView firstImage = (NetworkImageView) convertView.findViewById(R.id.firstImage);
                    NetworkImageView secondImage = (NetworkImageView) convertView.findViewById(R.id.secondImage);
                    NetworkImageView thirdImage = (NetworkImageView) convertView.findViewById(R.id.thirdImage);

                    // Sizes are reapplied on every bind because recycled rows can come from
                    // another ListView measure pass and the square size is fixed per grid.
                    firstImage.getLayoutParams().width = squareSize;
                    secondImage.getLayoutParams().width = squareSize;
                    thirdImage.getLayoutParams().width = squareSize;

                    firstImage.getLayoutParams().height = squareSize;
                    secondImage.getLayoutParams().height = squareSize;
                    thirdImage.getLayoutParams().height = squareSize;
                    // The default image is shown while a thumbnail loads and when its URL fails.
                    firstImage.setDefaultImageResId(R.drawable.default_image);
                    secondImage.setDefaultImageResId(R.drawable.default_image);
                    thirdImage.setDefaultImageResId(R.drawable.default_image);

                    // The last row may be short. With 7 items, row 2 has only index 6, so its
                    // second and third cells are hidden and their tags cleared.
                    if(position*3<gridData.contentList.size())
                    {
                        final PhotoReviewContent content = gridData.contentList.get(position*3);

                        firstImage.setImageUrl(content.contImgUrl, VolleyInstance.getInstance().getImageLoader());
                        firstImage.setTag(content);
                        firstImage.setVisibility(View.VISIBLE);

                        // The video badge is turned on or off on every bind because recycled rows
                        // keep their previous state.
                        if("07".equals(content.contImgTypCd))
                        {
                            convertView.findViewById(R.id.firstVideo).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            convertView.findViewById(R.id.firstVideo).setVisibility(View.INVISIBLE);
                        }
                    }

                    if(position*3+1<gridData.contentList.size())
                    {
                        final PhotoReviewContent content = gridData.contentList.get(position*3+1);

                        secondImage.setImageUrl(content.contImgUrl, VolleyInstance.getInstance().getImageLoader());
                        secondImage.setTag(content);
                        secondImage.setVisibility(View.VISIBLE);

                        if("07".equals(content.contImgTypCd))
                        {
                            convertView.findViewById(R.id.secondVideo).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            convertView.findViewById(R.id.secondVideo).setVisibility(View.INVISIBLE);
                        }
                    }
                    else
                    {
                        // Clearing the tag drops the recycled row's old content from the hidden
                        // cell.
                        secondImage.setTag(null);
                        secondImage.setVisibility(View.INVISIBLE);
                        convertView.findViewById(R.id.secondVideo).setVisibility(View.INVISIBLE);
                    }

                    if(position*3+2<gridData.contentList.size())
                    {
                        final PhotoReviewContent content = gridData.contentList.get(position*3+2);

                        thirdImage.setImageUrl(content.contImgUrl, VolleyInstance.getInstance().getImageLoader());
                        thirdImage.setTag(content);
                        thirdImage.setVisibility(View.VISIBLE);

                        if("07".equals(content.contImgTypCd))
                        {
                            convertView.findViewById(R.id.thirdVideo).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            convertView.findViewById(R.id.thirdVideo).setVisibility(View.INVISIBLE);
                        }
                    }
                    else
                    {
                        thirdImage.setTag(null);
                        thirdImage.setVisibility(View.INVISIBLE);
                        convertView.findViewById(R.id.thirdVideo).setVisibility(View.INVISIBLE);
                    }
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                }

                return convertView;
            }
        };

        listView.setAdapter(gridAdapter);
        // Only onScroll matters here; the scroll-state callback is left empty.
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                try
                {
                    if(gridAdapter.getCount()>0)
                    {
                        // Requests the next page once the last visible row comes within two rows
                        // of the end. For example, with 10 rows and 7 rows visible from row 2, 2 +
                        // 7 = 9 > 10 - 2 = 8, so a request starts. onScroll fires often, so
                        // requestMore guards against repeated requests.
                        if(firstVisibleItem + visibleItemCount > gridAdapter.getCount() - 2)
                        {
                            requestMore();
                        }
                    }
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                }
            }
        });
    }

    /**
     * Fetches the next gallery page and appends it to gridData. It returns at once while a request
     * is in flight or after an empty page has ended paging. page is advanced before the request is
     * sent and rolled back on a network error, so the same page is asked for again on the next
     * scroll.
     */
    public void requestMore()
    {
        if(isLoadingMore || !isMore)
        {
            return;
        }

        isLoadingMore = true;

        page++;

        // prdNo comes from the first gallery response parsed into gridData, so this needs at least
        // one earlier parseGridData call.
        String url = "http://m.shop.example/MW/Review/photoReviewGalleryJson.tmall?prdNo="+gridData.prdNo+"&page="+page;

        StringRequestWithCookie request = new StringRequestWithCookie(getContext(), url,"UTF-8",new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject data = new JSONObject(response);
                    int count = parseGridData(data, true);
                    // An empty page ends paging for the rest of this view's life.
                    if(count==0) isMore = false;
                    isLoadingMore = false;
                    hideIndicator();
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                    // isLoadingMore is cleared on every path, so later scrolls can request again.
                    isLoadingMore = false;
                    hideIndicator();
                }
            }
        },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                page--;
                isLoadingMore = false;
                requestFailed();
            }
        });

        VolleyInstance.getInstance().getRequestQueue().add(request);
    }

    /**
     * Builds the review pager, wires its page-change listener and the close, previous, next,
     * review-expand, like and dislike controls, and jumps to the tapped row when pageData is
     * already loaded. The pager is sized by galleryImgTotCnt rather than by the number of loaded
     * rows, so pages whose rows are not loaded yet get an empty image layout.
     */
    public void constructViewPager() throws JSONException
    {
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new InfinitePagerAdapter(new PagerAdapter()
        {
            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                ViewGroup contentView = null;
                try
                {
                    // Looks the content up by rowNum rather than by list index, because
                    // pageData.contentList holds only a window of rows and earlier rows can be
                    // prepended to it later.
                    final PhotoReviewContent content = getPhotoReviewContent(position);

                    if(content!=null)
                    {
                        if("07".equals(content.contImgTypCd))
                        {
                            contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.photo_review_view_3, null);
                            final TextureMovieView movieView = (TextureMovieView) contentView.findViewById(R.id.movieView);
                            // Setting the height to the screen width makes the video area square
                            // at full width.
                            movieView.getLayoutParams().height = FlexScreen.getInstance().getScreenWidth();
                            movieView.requestLayout();

                            final String movieUrl = content.contMovieUrl;
                            movieView.showThumbnail(content.contImgUrl);
                            movieView.setViewCountVisible(false);
                            movieView.setTimeBarVisible(true);
                            movieView.enableFullScreenMode(false);

                            TextureMovieView.setMute(false);

                            movieView.setOnClickListener(new OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    GAOnClickListener.onClick(v);

                                    final TextureMovieView movieView = (TextureMovieView) v;
                                    // Each click is handled according to the player's current
                                    // status code, and codes not listed here leave the click
                                    // without effect. For codes 2 and 8, the movie URL is loaded
                                    // only after the popup's completion callback runs.
                                    if(movieView.getStatus() == 5)
                                    {
                                        movieView.controllerUp(true);
                                    }
                                    else if(movieView.getStatus() == 1)
                                    {
                                        movieView.resumeMovie();
                                    }
                                    else if(movieView.getStatus() == 2 || movieView.getStatus() == 8)
                                    {
                                        MoviePopup.showSktPopupAndPlay(Intro.instance, new MoviePopup.SktPopupCallback()
                                        {
                                            @Override
                                            public void onComplete()
                                            {
                                                movieView.showMovie(movieUrl);
                                            }
                                        });
                                    }
                                    else if(movieView.getStatus() == 9)
                                    {
                                        movieView.playFullMode();
                                    }
                                }
                            });
                        }
                        else
                        {
                            contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.photo_review_view_4, null);
                            final NetworkZoomImageView imageView = (NetworkZoomImageView) contentView.findViewById(R.id.image);
                            imageView.setMatchWidth(true);
                            imageView.setImageUrl(content.contImgUrl, VolleyInstance.getInstance().getImageLoader());

                            imageView.setOnCompleteListener(new NetworkZoomImageView.OnCompleteListener()
                            {
                                @Override
                                public void onComplete(NetworkZoomImageView view, int width, int height)
                                {
                                    // Landscape images are centred vertically within their page;
                                    // square and portrait images are pinned to the top. After
                                    // that, the page height is recomputed.
                                    boolean isWide = width > height ? true : false;
                                    if(isWide==true) ((LinearLayout) imageView.getParent()).setGravity(Gravity.CENTER);
                                    else ((LinearLayout) imageView.getParent()).setGravity(Gravity.TOP);

                                    // adjustPageLayout resizes the current page, which is not
                                    // always the page whose image just finished loading.
                                    adjustPageLayout(false);
                                }
                            });
                        }

                        // reaching the first or last loaded row loads the neighbouring rows
                        if(incomingMode!=2&&pageData.firstRow==content.rowNum&&pageData.firstRow>1)
                        {
                            // Rows are requested relative to the current window. With firstRow 11
                            // and lastRow 20 out of 50, instantiating row 11 asks for
                            // direction=left and the response is prepended, while row 20 asks for
                            // direction=right and the response is appended. ViewPager also
                            // instantiates the neighbours of the current page, so the fetch starts
                            // one page before the edge is shown. Mode 2 never widens the window.
                            String url = "http://m.shop.example/MW/Review/photoReviewListJson.tmall?isPhotoReviewYn=Y&direction=left"
                                    + "&firstRow=" + pageData.firstRow
                                    + "&lastRow=" + pageData.lastRow
                                    + "&imgTotCnt=" + pageData.galleryImgTotCnt
                                    + "&prdNo=" + pageData.prdNo;

                            requestPageDataUpdate(url, true);
                        }
                        else if(incomingMode!=2&&pageData.lastRow==content.rowNum&&pageData.lastRow<pageData.galleryImgTotCnt)
                        {
                            String url = "http://m.shop.example/MW/Review/photoReviewListJson.tmall?isPhotoReviewYn=Y&direction=right"
                                    + "&firstRow=" + pageData.firstRow
                                    + "&lastRow=" + pageData.lastRow
                                    + "&imgTotCnt=" + pageData.galleryImgTotCnt
                                    + "&prdNo=" + pageData.prdNo;

                            requestPageDataUpdate(url, false);
                        }

                        // The rowNum tag is how adjustPageLayout finds the current page with
                        // findViewWithTag.
                        contentView.setTag("pager" + content.rowNum);
                    }
                    else
                    {
                        // A row that is not loaded yet gets an empty image layout without a tag,
                        // so adjustPageLayout skips it.
                        contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.photo_review_view_4, null);
                    }

                    container.addView(contentView, 0);
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                }
                return contentView;
            }

            @Override
            public int getCount()
            {
                // The count is the server total rather than the loaded size, so the pager can be
                // swiped across the full range of rows.
                return pageData==null ? 0 : pageData.galleryImgTotCnt;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object obj)
            {
                return view==obj;
            }
        });
        // Infinite paging is turned off. The listeners below treat a pager position as rowNum - 1.
        pagerAdapter.enableInfinitePages(false);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                try
                {
                    final PhotoReviewContent content = getPhotoReviewContent(position);

                    TextView paginText = (TextView) findViewById(R.id.pagination);
                    paginText.setText(content.rowNum + " / " + pageData.galleryImgTotCnt);

                    setReviewContentUI(content.contMapNo);
                    adjustPageLayout(false);

                    if(content.rowNum<=1) findViewById(R.id.prev).setVisibility(View.GONE);
                    else findViewById(R.id.prev).setVisibility(View.VISIBLE);

                    if(content.rowNum>=pageData.galleryImgTotCnt) findViewById(R.id.next).setVisibility(View.GONE);
                    else findViewById(R.id.next).setVisibility(View.VISIBLE);
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        findViewById(R.id.closePage).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GAOnClickListener.onClick(v);

                try
                {
                    // Dropping pageData means the next grid tap builds the row window from that
                    // response alone.
                    pageData = null;

                    ((TextView) findViewById(R.id.headerText)).setText("포토 전체보기");
                    findViewById(R.id.headerText).setContentDescription("포토 전체보기");

                    findViewById(R.id.normal).setVisibility(View.GONE);
                    findViewById(R.id.reviewInfo).setVisibility(View.GONE);

                    Animation anim = new AlphaAnimation(0, 1);
                    anim.setDuration(200);
                    findViewById(R.id.gallery).startAnimation(anim);
                    findViewById(R.id.gallery).setVisibility(View.VISIBLE);
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                }
            }
        });

        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    GAOnClickListener.onClick(v);

                    // Stops at position 0, because infinite paging is off and there is no page
                    // before row 1.
                    if(pager.getCurrentItem()>0)
                    {
                        pager.setCurrentItem(pager.getCurrentItem()-1);
                    }
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                }
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    GAOnClickListener.onClick(v);

                    // The last valid position is galleryImgTotCnt - 1. For example, with 50 rows,
                    // position 49 does not advance.
                    if(pager.getCurrentItem()<pageData.galleryImgTotCnt-1)
                    {
                        pager.setCurrentItem(pager.getCurrentItem()+1);
                    }
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                }
            }
        });

        // Switches the review text between a single line and a 100 dp area with a scroll-fade
        // overlay. Taps are ignored while an animation is attached to the panel, such as the
        // fade-in started when the pager opens.
        findViewById(R.id.reviewInfo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    GAOnClickListener.onClick(v);

                    if(v.getAnimation()!=null) return;

                    TextView reviewContent = (TextView) findViewById(com.skplanet.payment.R.id.text2);
                    View toggle = findViewById(R.id.reviewToggle);
                    GAOnClickListener.onClick(toggle);
                    // The toggle's selected state doubles as the expanded flag, so the branch
                    // below reads the state it has just flipped.
                    toggle.setSelected(!toggle.isSelected());
                    if(toggle.isSelected())
                    {
                        toggle.setBackgroundResource(R.drawable.photo_review_view_img);
                        reviewContent.setSingleLine(false);
                        findViewById(R.id.contentLayout).getLayoutParams().height = (int)HBLayoutUtil.convertDpToPixel(100f, getContext());
                        findViewById(R.id.contentLayout).requestLayout();

                        findViewById(R.id.scrollFadeLayout).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        toggle.setBackgroundResource(R.drawable.photo_review_view_img_2);
                        reviewContent.setSingleLine(true);
                        reviewContent.requestLayout();
                        findViewById(R.id.contentLayout).getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                        findViewById(R.id.contentLayout).requestLayout();

                        findViewById(R.id.scrollFadeLayout).setVisibility(View.GONE);
                    }

                    // The panel's height changes, so the image page is recomputed with animate set
                    // to true; the morph then runs only if the height actually differs.
                    adjustPageLayout(false, true);
                    MorphAnimation.morph(v);
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                }
            }
        });

        findViewById(R.id.like).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    GAOnClickListener.onClick(v);

                    // The tag holds the like URL stored by setReviewContentUI. It stays empty
                    // until the details have loaded, and an empty tag makes a tap do nothing.
                    String url = (String) v.getTag();
                    if(url!=null&&!"".equals(url))
                    {
                        requestLike((TextView)v, url);
                    }
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                }
            }
        });

        findViewById(R.id.dislike).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    GAOnClickListener.onClick(v);

                    String url = (String) v.getTag();
                    if(url!=null&&!"".equals(url))
                    {
                        requestLike((TextView)v, url);
                    }
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                }
            }
        });

        // Runs only when the first response has already filled pageData, which happens in modes 1
        // and 2. In mode 0 the pager is set up without data.
        if(pageData!=null)
        {
            PhotoReviewContent content = getPhotoReviewContent(0);

            if(content!=null)
            {
                TextView paginText = (TextView) findViewById(R.id.pagination);
                paginText.setText(content.rowNum + " / " + pageData.galleryImgTotCnt);

                setReviewContentUI(content.contMapNo);

                // With a single row both arrows are hidden here; otherwise their visibility is
                // left to onPageSelected.
                if(pageData.galleryImgTotCnt<=1)
                {
                    findViewById(R.id.prev).setVisibility(View.GONE);
                    findViewById(R.id.next).setVisibility(View.GONE);
                }
            }

            // This search needs no fallback because position already defaults to 0 when no row is
            // marked as clicked.
            int position = 0;
            for(int i=0; i< pageData.contentList.size(); i++)
            {
                PhotoReviewContent c = pageData.contentList.get(i);
                if("Y".equals(c.isClickImg))
                {
                    position = c.rowNum-1;
                    break;
                }
            }

            // When the tapped row is not row 1, this fires onPageSelected, which replaces the
            // row-1 labels set above.
            pager.setCurrentItem(position, false);
        }
    }

    /**
     * Returns the entry whose rowNum equals position + 1, or null when that row is not loaded. For
     * example, position 3 finds rowNum 4. pageData must be non-null.
     */
    private PhotoReviewContent getPhotoReviewContent(int position)
    {
        PhotoReviewContent content = null;

        for(PhotoReviewContent ele: pageData.contentList)
        {
            if(ele.rowNum==position+1)
            {
                content = ele;
                break;
            }
        }

        return content;
    }

    /**
     * Parses a first gallery page, replacing any existing gridData.
     */
    private int parseGridData(JSONObject data) throws JSONException
    {
        return parseGridData(data, false);
    }
    /**
     * With isMore false, builds a fresh gridData and takes prdNo from the response; with isMore
     * true, appends to the existing gridData. The parameter shadows the field of the same name,
     * and that field is not touched here. Returns the number of entries parsed, which requestMore
     * uses to detect the end of the data. The adapter is notified only once it exists, because
     * construct parses before constructNormalGrid runs.
     */
    private int parseGridData(JSONObject data, boolean isMore) throws JSONException
    {
        JSONArray contentList = data.optJSONArray("galleryImgList");

        if(isMore==false)
        {
            gridData = new PhotoReview(data, contentList.length());
            gridData.prdNo = data.optString("prdNo");
        }

        int i = 0;
        for(; i< contentList.length(); i++)
        {
            JSONObject objContent = contentList.optJSONObject(i);
            PhotoReviewContent content = new PhotoReviewContent();

            content.contImgTypCd = objContent.optString("contImgTypCd");
            content.contImgNo = objContent.optInt("contImgNo");
            content.contMapNo = objContent.optInt("contMapNo");
            content.contImgUrl = objContent.optString("contImgUrl");

            gridData.contentList.add(content);
        }

        if(gridAdapter!=null)gridAdapter.notifyDataSetChanged();

        return i;
    }

    private void parsePageData(JSONObject data) throws JSONException
    {
        parsePageData(data, false);
    }
    /**
     * Merges a review-image list into pageData and creates pageData on first use. The batch's
     * first entry is taken as its lowest row and its last entry as its highest. firstRow only
     * moves down and lastRow only moves up; for example, window 11–20 plus a left batch of rows
     * 1–10 becomes 1–20. galleryImgTotCnt is refreshed together with firstRow, and a firstRow of 0
     * means no rows are loaded yet.
     */
    private void parsePageData(JSONObject data, boolean isPrevious) throws JSONException
    {
        JSONArray contentList = data.optJSONArray("photoReviewImgList");

        if(pageData==null)
        {
            pageData = new PhotoReview(data);
        }
        pageData.prdNo = data.optString("prdNo");

        List<PhotoReviewContent> linkedList = new ArrayList<PhotoReviewContent>();
        for(int i=0; i< contentList.length(); i++)
        {
            JSONObject objContent = contentList.optJSONObject(i);
            PhotoReviewContent content = new PhotoReviewContent();

            content.contImgTypCd = objContent.optString("contImgTypCd");
            content.totCnt = objContent.optInt("totCnt");
            content.isClickImg = objContent.optString("isClickImg");
            content.contImgNo = objContent.optInt("contImgNo");
            content.contMapNo = objContent.optInt("contMapNo");
            content.contImgUrl = objContent.optString("contImgUrl");
            content.contMovieUrl = objContent.optString("contMovieUrl");
            content.rowNum = objContent.optInt("rowNum");

            if(i==0&&(pageData.firstRow==0||pageData.firstRow>objContent.optInt("rowNum")))
            {
                pageData.galleryImgTotCnt = objContent.optInt("totCnt");
                pageData.firstRow = objContent.optInt("rowNum");
            }
            if(i+1==contentList.length()&&pageData.lastRow<objContent.optInt("rowNum")) pageData.lastRow = objContent.optInt("rowNum");

            linkedList.add(content);
        }

        // Prepending keeps earlier rows in front of the list. Lookups go by rowNum, so list order
        // matters only to the isClickImg searches.
        if(isPrevious)
        {
            pageData.contentList.addAll(0, linkedList);
        }
        else
        {
            pageData.contentList.addAll(linkedList);
        }

        if(pagerAdapter!=null)
        {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Entry point for the view. It picks the mode from the URL, wires the close button to hide the
     * popup browser, and fetches the URL, passing the response to construct. The "Y" flag is
     * checked first, so it wins if both flags appear in the URL.
     */
    public void setData(final JSONObject data, String url)
    {
        if(url.indexOf("isPhotoReviewYn=Y")>-1)
        {
            incomingMode = 1;
        }
        else if(url.indexOf("isPhotoReviewYn=N")>-1)
        {
            incomingMode = 2;
        }

        findViewById(R.id.closeButton).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                GAOnClickListener.onClick(v);

                SPopupBrowserManager popup = SPopupBrowserManager.getInstance();
                popup.hideBrowser(null);
            }
        });

        StringRequestWithCookie request = new StringRequestWithCookie(getContext(), url,"UTF-8",new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    construct(response);
                    hideIndicator();
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                    hideIndicator();
                }
            }
        },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                requestFailed();
            }
        });

        VolleyInstance.getInstance().getRequestQueue().add(request);
    }

    /**
     * Parses the first response into gridData in mode 0 or into pageData in modes 1 and 2, shows
     * the matching section, and then builds both the grid and the pager. If parsing throws,
     * neither of them is built, and the caller logs the error. In mode 1 the first gallery page is
     * fetched in parallel; in mode 2 no grid data is loaded and the pagination and close-page
     * controls are hidden.
     */
    public void construct(String response) throws JSONException
    {
        JSONObject data = new JSONObject(response);

        if(incomingMode==0)
        {
            parseGridData(data);
            ((TextView) findViewById(R.id.headerText)).setText("포토 전체보기");
            findViewById(R.id.headerText).setContentDescription("포토 전체보기");
            findViewById(R.id.normal).setVisibility(View.GONE);
            findViewById(R.id.reviewInfo).setVisibility(View.GONE);
            findViewById(R.id.gallery).setVisibility(View.VISIBLE);
        }
        else if(incomingMode==1||incomingMode==2)
        {
            parsePageData(data);

            ((TextView) findViewById(R.id.headerText)).setText("포토 리뷰");
            findViewById(R.id.headerText).setContentDescription("포토 리뷰");
            findViewById(R.id.normal).setVisibility(View.VISIBLE);
            findViewById(R.id.reviewInfo).setVisibility(View.VISIBLE);
            findViewById(R.id.gallery).setVisibility(View.GONE);

            if(incomingMode==1)
            {
                // The product number comes from the review response just parsed. By the time this
                // response arrives, constructNormalGrid has already created the adapter, so
                // parseGridData notifies it.
                String gridUrl = "http://m.shop.example/MW/Review/photoReviewGalleryJson.tmall?page=1&prdNo="+pageData.prdNo;

                StringRequestWithCookie request = new StringRequestWithCookie(getContext(), gridUrl,"UTF-8",new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject data = new JSONObject(response);
                            parseGridData(data);
                        }
                        catch(Exception e)
                        {
                            Trace.e("PhotoReviewView", e);
                        }
                    }
                },new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        requestFailed();
                    }
                });

                VolleyInstance.getInstance().getRequestQueue().add(request);
            }
            else if(incomingMode==2)
            {
                findViewById(R.id.pagination).setVisibility(View.GONE);
                findViewById(R.id.closePage).setVisibility(View.GONE);
            }
        }

        constructNormalGrid();
        constructViewPager();
    }

    /**
     * Loading and failure states are mutually exclusive: each of these helpers sets both overlays.
     */
    private void showIndicator()
    {
        findViewById(R.id.loadingImageLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.requestFailed).setVisibility(View.GONE);
    }

    private void hideIndicator()
    {
        findViewById(R.id.loadingImageLayout).setVisibility(View.GONE);
        findViewById(R.id.requestFailed).setVisibility(View.GONE);
    }

    /**
     * Used by every request's error listener, including the detail and like requests, so any
     * network failure hides all content and shows only the failure view.
     */
    private void requestFailed()
    {
        findViewById(R.id.gallery).setVisibility(View.GONE);
        findViewById(R.id.normal).setVisibility(View.GONE);
        findViewById(R.id.reviewInfo).setVisibility(View.GONE);
        findViewById(R.id.loadingImageLayout).setVisibility(View.GONE);
        findViewById(R.id.requestFailed).setVisibility(View.VISIBLE);
    }

    /**
     * Holds the five star image views in rating order.
     */
    private static int[] STAR_VIEW_ID = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
    /**
     * Fetches one review's details by contMapNo and fills the shared info panel with stars, member
     * grade and its colour, author and date, the chosen option, the review text, the like and
     * dislike counts and their URLs. The panel is updated only when the response status code is
     * "200".
     */
    private void setReviewContentUI(int contentNo)
    {
        String url = "http://m.shop.example/MW/Review/photoReviewInfoJson.tmall?contMapNo="+contentNo;
        StringRequestWithCookie request = new StringRequestWithCookie(getContext(), url,"UTF-8",new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject data = new JSONObject(response);

                    if(("200").equals(data.optJSONObject("status").optString("code")))
                    {
                        JSONObject content = data.optJSONObject("reviewInfo");

                        int rating = content.optInt("prdEvlPnt", 0);

                        for(int i=0; i< STAR_VIEW_ID.length; i++)
                        {
                            ImageView star = (ImageView)findViewById(STAR_VIEW_ID[i]);

                            // Fills the first rating stars and leaves the rest empty. For example,
                            // a rating of 3 fills indices 0 to 2 and leaves indices 3 and 4 empty;
                            // a missing rating defaults to 0, which leaves all five empty.
                            if(rating>i) star.setImageResource(R.drawable.product_review_filter_adatper_img_4);
                            else star.setImageResource(R.drawable.product_review_filter_adatper_img_5);
                        }

                        String grade = content.optString("memGrade");
                        // Grades that are unlisted or empty keep this default colour.
                        String gradeColor = "#ee0000";
                        if("VVIP".equals(grade)) gradeColor = "#f84747";
                        else if("VIP".equals(grade)) gradeColor = "#ff7e00";
                        else if("TOP".equals(grade)) gradeColor = "#15a510";
                        else if("BEST".equals(grade)) gradeColor = "#2f6be5";
                        else if("NEW".equals(grade)) gradeColor = "#565656";
                        else if("FAMILY".equals(grade)) gradeColor = "#637fdc";
                        else if("WELCOME".equals(grade)) gradeColor = "#8c96ac";

                        ((TextView) findViewById(R.id.textGradeType)).setText(grade);
                        ((TextView) findViewById(R.id.textGradeType)).setTextColor(Color.parseColor(gradeColor));

                        TextView infoText = (TextView) findViewById(R.id.srhSelText1);
                        infoText.setText(content.optString("memId")+" "+content.optString("createDt"));

                        // The option line is shown only when the key is present and its value is
                        // non-empty; otherwise the line is hidden.
                        if(content.has("slctPrdOptNm")&&!"".equals(content.optString("slctPrdOptNm")))
                        {
                            TextView choice = (TextView) findViewById(R.id.srhSelText2);
                            choice.setText(content.optString("slctPrdOptNm"));
                            findViewById(R.id.srhSelText2).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            findViewById(R.id.srhSelText2).setVisibility(View.GONE);
                        }

                        TextView reviewContent = (TextView) findViewById(com.skplanet.payment.R.id.text2);
                        reviewContent.setText(content.optString("content").trim());

                        TouchEffectTextView like = (TouchEffectTextView) findViewById(R.id.like);
                        TouchEffectTextView dislike = (TouchEffectTextView) findViewById(R.id.dislike);

                        // These URLs are read back from the tags by the like and dislike click
                        // handlers.
                        like.setTag(content.optString("likeUrl"));
                        dislike.setTag(content.optString("disLikeUrl"));

                        // The counts are stored as plain digits because requestLike parses the
                        // text back into a number.
                        like.setText("" + content.optInt("likeCnt", 0));
                        dislike.setText("" + content.optInt("dislikeCnt", 0));

                        ((TextView) findViewById(R.id.thanks)).setText(content.optString("likeStr"));
                    }
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                }
            }
        },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                requestFailed();
            }
        });

        VolleyInstance.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sends a like or dislike request to the URL taken from the button's tag and acts on resultCd.
     * On "success" it increments the number shown on the tapped button; on "login" it opens the
     * login activity for a result with request code 79 through Intro.instance; on "already" or any
     * other code it shows an alert. The count changes only on screen.
     */
    private void requestLike(final TextView view, String url)
    {
        // resultCd: success | already | login
        StringRequestWithCookie request = new StringRequestWithCookie(getContext(), url,"UTF-8",new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject res = new JSONObject(response);
                    if("success".equals(res.optString("resultCd")))
                    {
                        // For example, "12" becomes "13". Text that is not a number throws, and
                        // the exception is only logged.
                        view.setText("" + (Integer.parseInt(view.getText().toString()) + 1));
                        ((TextView) findViewById(R.id.thanks)).setText("평가해 주셔서 감사합니다.");
                    }
                    else if("login".equals(res.optString("resultCd")))
                    {
                        String url = PreloadData.getInstance().getUrl("login");
                        Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("URL", url);
                        Intro.instance.startActivityForResult(intent, 79);
                    }
                    else if("already".equals(res.optString("resultCd")))
                    {
                        alertPopup("이미 평가하셨습니다.");
                    }
                    else//error
                    {
                        alertPopup("일시적인 서버 접속 장애 입니다.\n잠시 후 다시 시도해 주세요.");
                    }
                }
                catch(Exception e)
                {
                    Trace.e(e);
                }
            }
        },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                requestFailed();
            }
        });

        VolleyInstance.getInstance().getRequestQueue().add(request);
    }

    /**
     * Fetches more rows for the pager and merges them, with isPrev choosing whether they are
     * prepended. These background loads never show the loading overlay. A parse failure hides it,
     * and a network failure shows the failure view.
     */
    private void requestPageDataUpdate(String url, final boolean isPrev)
    {
        StringRequestWithCookie request = new StringRequestWithCookie(getContext(), url,"UTF-8",new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject data = new JSONObject(response);
                    parsePageData(data, isPrev);
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                    hideIndicator();
                }
            }
        },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                requestFailed();
            }
        });

        VolleyInstance.getInstance().getRequestQueue().add(request);

    }

    private void adjustPageLayout(boolean progress)
    {
        adjustPageLayout(progress, false);
    }
    /**
     * Resizes the current pager page so its content fits between the top of the activity's content
     * area and the bottom of the screen, minus 56 dp and the review panel's height. For example, a
     * content top of 75 px, a screen height of 1920 px, 56 dp at 168 px and a 300 px panel give
     * 1920 - 468 - 75 = 1377 px. Image pages get that height on their container; video pages
     * instead get the panel's height on their overlay layer.
     */
    private void adjustPageLayout(boolean progress, final boolean animate)
    {
        // Pages are tagged with rowNum, which is the pager position plus one. A page that is not
        // loaded has no tag, so nothing happens for it.
        final View currentView = pager.findViewWithTag("pager" + (pager.getCurrentItem() + 1));
        if(currentView!=null)
        {
            // The flag is copied into a final local so that the posted runnable can read it.
            final boolean p = progress;
            currentView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        NetworkZoomImageView imageView = (NetworkZoomImageView) currentView.findViewById(R.id.image);
                        if(imageView!=null)
                        {
                            int top = Intro.instance.getWindow().findViewById(android.R.id.content).getTop();
                            int bottom = FlexScreen.getInstance().getScreenHeight();

                            int margins = (int) HBLayoutUtil.convertDpToPixel(56f, getContext());
                            margins += findViewById(R.id.reviewInfo).getHeight();

                            int height = bottom - margins - top;

                            boolean runAnim = false;
                            // Recording whether the height changes lets the morph run only when
                            // the page really changes size, not on every call.
                            if (((LinearLayout) imageView.getParent()).getLayoutParams().height != height)
                            {
                                runAnim = true;
                            }

                            ((LinearLayout) imageView.getParent()).getLayoutParams().height = height;
                            ((LinearLayout) imageView.getParent()).requestLayout();

                            imageView.requestInvalidate(p);

                            if (animate) if (runAnim) MorphAnimation.morph((LinearLayout) imageView.getParent());
                        }
                        else
                        {
                            // Video pages have no zoom image, so only their overlay layer is
                            // matched to the info panel's height.
                            currentView.findViewById(R.id.videoContentLayer).getLayoutParams().height = findViewById(R.id.reviewInfo).getHeight();
                            currentView.findViewById(R.id.videoContentLayer).requestLayout();
                        }
                    }
                    catch(Exception e)
                    {
                        Trace.e("PhotoReviewView", e);
                    }
                }
            });
        }
    }

    /**
     * Shows a one-button alert on Intro.instance that cannot be cancelled; its button only
     * dismisses the alert.
     */
    private static void alertPopup(String msg)
    {
        AlertUtil popup = new AlertUtil(Intro.instance, "알림", msg);
        popup.setCancelable(false);
        popup.setPositiveButton("확인", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int arg1)
            {
                try
                {
                    dialog.dismiss();
                }
                catch(Exception e)
                {
                    Trace.e("PhotoReviewView", e);
                }
            }
        });
        popup.show(Intro.instance);
    }
}
