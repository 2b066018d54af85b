/*
 * Shows a full-screen video popup, with or without a list of linked products, and reports watch
 * time when it is dismissed. Both show methods first go through showSktPopupAndPlay, which off
 * Wi-Fi may query the server and ask the user to accept data charges. They then set the static
 * isMovieView flag and call showCore, which builds a MovieComponent, opens this DialogFragment or
 * a plain Dialog, and requests a play-count update. createView reads that flag to pick the layout,
 * and byOrientation sizes the player from the static margin the chosen builder set.
 */
package com.skplanet.renvadex.global.deals.moviepopup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.braterex.video11st.lite.view.TextureMovieView;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.network.NetworkUtil;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.URLUtil;

public class MoviePopup extends DialogFragment {
	/**
	 * The inflated layout, kept for resizing on rotation and for reading the title and playback
	 * position when the view log is sent; it is null until onCreateView runs.
	 */
	private View root;
	/**
	 * The full JSON passed to showCore; sendVideoViewLog appends its movie.movieNo to the logged
	 * title.
	 */
	private JSONObject data;
	private MovieComponent mc;
	/**
	 * When false, onCreateView passes a null product callback to the layout builders.
	 */
	private boolean onClickDetailMode = true;

	public void setOnClickDetailMode(boolean onClickDetailMode) {
		this.onClickDetailMode = onClickDetailMode;
	}

	public void setData(MovieComponent mc, JSONObject data){
		this.mc = mc;
		this.data = data;
	}

	/**
	 * Static, so once any SKT-check response arrives in the process, later calls skip the check
	 * and play at once; it is set before parsing, so even an unparsable response counts.
	 */
	private static boolean thisIsSktInited = false;

	/**
	 * Must run after isMovieView is set for the current popup, because that static flag alone
	 * picks the layout; the show methods set it right before showCore.
	 */
	private static View createView(Activity activity, LayoutInflater inflater, MovieComponent mc, final JSONObject opt, final MovieProductAdapter.Callback onClickDetail, View.OnClickListener onClickClose){
		return isMovieView ? createMovieView(activity, inflater, mc, opt, onClickDetail, onClickClose) : createMovieProductView(activity, inflater, mc, opt, onClickDetail, onClickClose);
	}

	/**
	 * Shared by every popup: byOrientation always uses the value the most recent builder set,
	 * which is 0 for the product layout and 11 dp for the video-only layout.
	 */
	private static int margin = 0;

	private static View createMovieProductView(Activity activity, LayoutInflater inflater, MovieComponent mc, final JSONObject opt, final MovieProductAdapter.Callback onClickDetail, View.OnClickListener onClickClose){
		View v = inflater.inflate(R.layout.movie_popup_product, null);
		try{
			String title = opt.optString("movieTitle");
			// optString gives an empty string for a missing title, and that falls back to a fixed
			// default label.
			if(title.length() == 0){
				title = "동영상";
			}
			TextView titleView = (TextView)v.findViewById(R.id.title);
			titleView.setText(title);
			Paint paint = titleView.getPaint();
			paint.setTypeface(titleView.getTypeface());
			paint.setTextSize(titleView.getTextSize());
			// Measures the title with the view's own typeface and size; if it is wider than the
			// screen minus twice the left padding, all padding is dropped. Example: a 1080 px
			// screen with 40 px left padding gives a limit of 1000, so a 1100 px title loses its
			// padding.
			int textWidth = Math.round(paint.measureText(title));
			int maxWidth = FlexScreen.getInstance().getScreenWidth() - titleView.getPaddingLeft()*2;
			if(textWidth > maxWidth){
				titleView.setPadding(0, 0, 0, 0);
			}

			v.findViewById(R.id.close).setOnClickListener(onClickClose);

			final TextureMovieView tmv = (TextureMovieView)v.findViewById(R.id.movieView);

			// Compares the current screen dimensions rather than the configuration's orientation;
			// a square screen counts as landscape.
			boolean isPortrait = FlexScreen.getInstance().getScreenWidth() < FlexScreen.getInstance().getScreenHeight() ? true : false;
			// Must be set before byOrientation, which reads the static margin.
			margin = 0;
			byOrientation(v, isPortrait);

			final String movieUrl = VideoUtil.getProperUrl(mc);
			tmv.setViewCount(mc.getMoviePlayCnt());
			tmv.setPlayTime(mc.getMovieRunningTime());
			tmv.showThumbnail(PreloadData.getInstance().createImgUrlLarge(mc.getMovieImgUrl()));
			// Taps drive the player from its status code; a status not matched here leaves only
			// the tracking call.
			tmv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v, new Log20("click.movie_module.screen"));
					TextureMovieView tmv = (TextureMovieView)v;
					if(tmv.getStatus() == 5){
						tmv.pauseMovie();

					}else if(tmv.getStatus() == 1){
						tmv.resumeMovie();

					}else if(tmv.getStatus() == 2 ||tmv.getStatus() == 8 ){
						tmv.showMovie(movieUrl);

					}else if(tmv.getStatus() == 9){
						tmv.playFullMode();
					}


				}
			});

			ListView listView = (ListView)v.findViewById(R.id.list);
			// The product list shows unless shoppingTalkYn is "Y" in any case; the adapter
			// receives the whole JSON and the detail callback, which may be null.
			if(!"Y".equalsIgnoreCase(opt.optString("shoppingTalkYn"))){
				listView.setVisibility(View.VISIBLE);
				MovieProductAdapter adapter = new MovieProductAdapter(activity);
				adapter.setData(opt, onClickDetail);
				listView.setAdapter(adapter);
			}else{
				listView.setVisibility(View.GONE);
			}

			// Autoplay starts 300 ms later only when a non-empty URL was found; otherwise only the
			// thumbnail is shown.
			if(movieUrl != null && movieUrl.length() > 0) {
				tmv.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(tmv != null) {
							tmv.showMovie(movieUrl);
						}
					}
				}, 300);
			}
		}catch(Exception e){
			// Any failure is logged and the partly set-up view is still returned, so the popup
			// still opens.
			Trace.e("MoviePopup", e);
		}
		return v;
	}


	private static View createMovieView(Activity activity, LayoutInflater inflater, MovieComponent mc, final JSONObject opt, final MovieProductAdapter.Callback onClickDetail, View.OnClickListener onClickClose){
		View v = inflater.inflate(R.layout.movie_popup_movie, null);
		try{
			v.findViewById(R.id.close).setOnClickListener(onClickClose);

			final TextureMovieView tmv = (TextureMovieView)v.findViewById(R.id.movieView);

			boolean isPortrait = FlexScreen.getInstance().getScreenWidth() < FlexScreen.getInstance().getScreenHeight() ? true : false;
			// 11 dp converted to pixels for the current density; at density 3.0 this is 33 px,
			// which byOrientation subtracts on each side.
			margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, activity.getResources().getDisplayMetrics());
			byOrientation(v, isPortrait);

			final String movieUrl = VideoUtil.getProperUrl(mc);
			tmv.setViewCount(mc.getMoviePlayCnt());
			tmv.setPlayTime(mc.getMovieRunningTime());
			tmv.showThumbnail(PreloadData.getInstance().createImgUrlLarge(mc.getMovieImgUrl()));
			// Same tap handling as the product layout, but the tracking call carries no event
			// label.
			tmv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					TextureMovieView tmv = (TextureMovieView)v;
					if(tmv.getStatus() == 5){
						tmv.pauseMovie();

					}else if(tmv.getStatus() == 1){
						tmv.resumeMovie();

					}else if(tmv.getStatus() == 2 ||tmv.getStatus() == 8 ){
						tmv.showMovie(movieUrl);

					}else if(tmv.getStatus() == 9){
						tmv.playFullMode();
					}


				}
			});

			if(movieUrl != null && movieUrl.length() > 0) {
				tmv.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(tmv != null) {
							tmv.showMovie(movieUrl);
						}
					}
				}, 300);
			}
		}catch(Exception e){
			Trace.e("MoviePopup", e);
		}
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen platform theme; onActivityCreated then makes the window background
		// transparent and stretches the window to match its parent.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog gets content, which happens only after
        // onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        return dialog;
    }
    
    /**
     * Static, and set by the show methods just before showCore; true selects the video-only layout
     * and also skips the window animation in onActivityCreated.
     */
    private static boolean isMovieView = false;
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if(!isMovieView) {
			window.getAttributes().windowAnimations = R.style.MoviePopupAnimation;
		}
	}
	
	/**
	 * Width is the screen's shorter side minus 2 margins in portrait or 8 in landscape, and height
	 * is 3/4 of that width. Example: a 1080×1920 screen with margin 33 gives 1014×760 in portrait
	 * and 816×612 in landscape. The close button is hidden in landscape.
	 */
	public static void byOrientation(View root, boolean isPortrait) {
		if(isPortrait) {
			((TextureMovieView)root.findViewById(R.id.movieView)).getLayoutParams().width = Math.min(FlexScreen.getInstance().getScreenWidth(), FlexScreen.getInstance().getScreenHeight()) - margin * 2;
			((TextureMovieView)root.findViewById(R.id.movieView)).getLayoutParams().height = (int) ((Math.min(FlexScreen.getInstance().getScreenWidth(), FlexScreen.getInstance().getScreenHeight()) - margin * 2) * 0.75);
			root.findViewById(R.id.close).setVisibility(View.VISIBLE);
		} else {
			((TextureMovieView)root.findViewById(R.id.movieView)).getLayoutParams().width = Math.min(FlexScreen.getInstance().getScreenWidth(), FlexScreen.getInstance().getScreenHeight()) - margin * 8;
			((TextureMovieView)root.findViewById(R.id.movieView)).getLayoutParams().height = (int) (((TextureMovieView)root.findViewById(R.id.movieView)).getLayoutParams().width * 0.75);
			root.findViewById(R.id.close).setVisibility(View.GONE);
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Needs root from onCreateView, and uses the static margin of whichever view was built
    	// last.
    	if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
    		byOrientation(root, true);
    	} else {
    		byOrientation(root, false);
    	}
    }
    
	@Override
	public void onPause() {
		super.onPause();
		// Closing on pause also reaches onDismiss through DialogFragment's dismiss listener, so
		// the watch-time event goes out when the screen leaves the foreground.
		if(getDialog() != null && getDialog().isShowing()) {
			getDialog().dismiss();
		}
	}
	
    /**
     * for ga
     */
    public void sendVideoViewLog(){
    	try{
    		// Does nothing before onCreateView; if the layout has no title view, the title starts
    		// empty and only the movie number follows the dash.
    		if(root != null){
    			TextView titleView = (TextView)root.findViewById(R.id.title);
    			String title = titleView != null ? titleView.getText().toString() : "";
    			if(data != null && data.has("movie")) {
    				// Example: a title of "Summer sale" with movieNo "123" is logged as "Summer
    				// sale-123".
    				title += "-" + data.optJSONObject("movie").optString("movieNo");
    			}
    			int seconds = 0;
    			TextureMovieView tmv = (TextureMovieView)root.findViewById(R.id.movieView);
    			// Converts milliseconds to whole seconds by integer division, so 95500 becomes 95;
    			// a zero or negative position logs 0.
    			if(tmv.getLastPosition() > 0) {
    				seconds = tmv.getLastPosition() / 1000;
    			}
    			
    			GATracker.getInstance().sendVideoViewEvent(title, seconds);
    			Trace.d("MoviePopup", "sendVideoViewLog title=" + title + ", duration=" + seconds);
    		}
    	}catch(Exception e){
    		// Any failure, such as a layout without the player view, is only logged.
    		Trace.e(e);
    	}
    }
    
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Sent before the superclass handles the dismissal, while root and the player still hold
		// the last position.
		sendVideoViewLog();

		super.onDismiss(dialog);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null when detail mode is off, so selecting a product has no handler.
        MovieProductAdapter.Callback detailClick = null;
        if (onClickDetailMode) {
            detailClick = new MovieProductAdapter.Callback() {
                @Override
                public void onSelected(JSONObject prdData) {
                    try {
                        String url = PreloadData.getInstance().getUrl("product");
                        // Fills the {{prdNo}} placeholder of the preloaded product URL template,
                        // adds the hybrid parameters, loads the result in the hybrid component and
                        // then closes the popup.
                        url = url.replaceAll("\\{\\{prdNo\\}\\}", prdData.optString("prdNo"));
                        url = URLUtil.addHybridParameters(getActivity().getApplicationContext(), url);
                        HBComponentManager.getInstance().loadUrl(url);
                        dismiss();
                    } catch (Exception e) {
                        Trace.e("MoviePopup", e);
                    }
                }
            };
        }

        // root is kept for byOrientation on rotation and for sendVideoViewLog.
        root = createView(getActivity(), inflater, mc, data, detailClick, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v, new Log20("click.exiticon.close"));

                dismiss();
            }
        });

        return root;
	}
	
	public interface SktPopupCallback {
		public void onComplete();
	}

	/**
	 * Wi-Fi가 아니면 SKT 회원 여부를 확인하고, 필요하면 데이터 요금 안내 후 콜백을 실행한다.
	 */
	public static void showSktPopupAndPlay(final Activity activity, final SktPopupCallback callback){
		try{
			// On Wi-Fi, or once the check has answered, playback starts immediately. Otherwise the
			// callback runs only from the response. A network error shows a toast and runs nothing,
			// so no popup opens.
			if(!thisIsSktInited && !NetworkUtil.isConnectedWifi(activity)) {
				// Cookie-carrying request with an explicit UTF-8 charset; the isSktMem field of
				// the response JSON decides the path.
				StringRequestWithCookie request = new StringRequestWithCookie(activity, "http://m.shop.example/MW/Home/getCpIpAjax.tmall", "UTF-8", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try{
							thisIsSktInited = true;
							JSONObject o = new JSONObject(response);
							boolean isSktMem = o.optBoolean("isSktMem");
							// Plays directly for SKT members or when the device network is SKT;
							// otherwise the user must confirm the data-charge warning with OK
							// before the callback runs.
							if(isSktMem){
								callback.onComplete();
								
							}else if(NetworkUtil.isSKT(activity)) {
								callback.onComplete();
								
							}else {
								AlertUtil alert = new AlertUtil(activity, "3G/LTE 등으로 재생 시 데이터 통화료가 발생할 수 있습니다.");
								alert.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										callback.onComplete();
									}
								});
								
								alert.show(activity);
							}
							
						}catch(Exception e){
							// A parse failure shows the network-error toast, but thisIsSktInited
							// is already true, so the next call plays without a check.
							Trace.e(e);
							
		        			Toast.makeText(activity, "일시적인 네트워크 오류가 발생했습니다.", Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(activity, "일시적인 네트워크 오류가 발생했습니다.", Toast.LENGTH_LONG).show();
					}
				});
				// The request is asynchronous, so this method returns before the callback runs.
				VolleyInstance.getInstance().getRequestQueue().add(request);
				
			}else {
				callback.onComplete();
			}
			
		}catch(Exception e){
			Trace.e(e);
		}
	}

	/**
	 * 동영상과 연동된 상품 목록보기
	 * @param activity
	 * @param o
	 * @param onClickDetailMode 상세보기를 눌렀을 때 팝업을 닫을 것인지.
	 */
	public static void show(final Activity activity, final JSONObject o, final boolean onClickDetailMode){
		showSktPopupAndPlay(activity, new SktPopupCallback() {
			@Override
			public void onComplete() {
				try{
					// Video-only when shoppingTalkYn is "Y" or there is no prdNo; this must come
					// before showCore because createView and onActivityCreated read the static
					// flag.
					isMovieView = "Y".equalsIgnoreCase(o.optString("shoppingTalkYn")) || o.optString("prdNo").length() == 0;
					showCore(activity, o, onClickDetailMode);
				}catch(Exception e){
					Trace.e("MoviePopup", e);
				}
			}
		});
	}

	/**
	 * API에서 동영상 정보를 받아와 보여준다. 연동 상품이 없으면 동영상만 보여준다.
	 * @param activity
	 * @param apiUrl
	 */
	public static void show(final Activity activity, final String apiUrl, final boolean onClickDetailMode){
		showSktPopupAndPlay(activity, new SktPopupCallback() {
			@Override
			public void onComplete() {
				StringRequestWithCookie request = new StringRequestWithCookie(activity, apiUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try{
							JSONObject resJson = new JSONObject(response);
							String resultCode = resJson.optString("resultCode");

							// resultCode is compared as a string; any other value, or unparsable
							// JSON, shows the response-error toast and opens nothing.
							if("200".equals(resultCode)) {
								JSONArray moivePrdItems = resJson.optJSONArray("moviePrdItems");
								if(moivePrdItems == null) {
									moivePrdItems = new JSONArray();
								}

								// Video-only when moviePrdItems is missing or empty.
								isMovieView = moivePrdItems.length() == 0 ? true : false;

								// The response is parsed again, so showCore receives a new object
								// with the same content as resJson.
								showCore(activity, new JSONObject(response), onClickDetailMode);
							} else {
								Toast.makeText(activity, activity.getResources().getString(R.string.msg_response_error), Toast.LENGTH_LONG).show();
							}
						}catch(Exception e){
							Trace.e(e);
							Toast.makeText(activity, activity.getResources().getString(R.string.msg_response_error), Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(activity, "일시적인 네트워크 오류가 발생했습니다.", Toast.LENGTH_LONG).show();
					}
				});
				VolleyInstance.getInstance().getRequestQueue().add(request);
			}
		});
	}
	
	/**
	 * Requires o.movie with aMovies, iMovies and a numeric movieRunningTime string; if any of
	 * these is missing or parseInt fails, the exception is logged and neither the popup nor the
	 * play-count update happens.
	 */
	private static void showCore(final Activity activity, final JSONObject o, final boolean onClickDetailMode){
		try{
			MovieComponent mc = new MovieComponent();
			JSONObject movie = o.optJSONObject("movie");
			// optInt gives 0 for a missing count, which is stored as "0".
			mc.setMoviePlayCnt(String.valueOf(movie.optInt("moviePlayCnt")));
			mc.setMovieNo(movie.optString("movieNo"));
			mc.setMovieImgUrl(movie.optString("movieImgUrl"));
			mc.setMovieRunningTime(Integer.parseInt(movie.optString("movieRunningTime")));

			JSONObject amovie = movie.optJSONObject("aMovies");
			HashMap<String, String> aMovies = new HashMap<String, String>();
			// The map is attached first and filled afterwards; this works because the component
			// keeps the reference.
			mc.setaMovies(aMovies);
			Iterator<String> aMovieKeys = amovie.keys();
			while(aMovieKeys.hasNext()) {
				String k = aMovieKeys.next();
				String v = amovie.optString(k);
				aMovies.put(k, v);
			}

			JSONObject imovie = movie.optJSONObject("iMovies");
			HashMap<String, String> iMovies = new HashMap<String, String>();
			mc.setiMovies(iMovies);
			Iterator<String> iMovieKeys = imovie.keys();
			while(iMovieKeys.hasNext()) {
				String k = iMovieKeys.next();
				String v = imovie.optString(k);
				iMovies.put(k, v);
			}

			// A FragmentActivity host gets this DialogFragment; any other activity gets a plain
			// translucent full-screen Dialog with the same content and callbacks, but without the
			// rotation handling, dismiss-on-pause and view logging this class adds.
			if(activity instanceof FragmentActivity){
				MoviePopup popup = new MoviePopup();
				popup.setShowsDialog(true);
				popup.setOnClickDetailMode(onClickDetailMode);
				popup.setData(mc, o);
				popup.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
			}else{
				final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				// This detail handler mirrors the one in onCreateView but dismisses the local
				// dialog; it is null when detail mode is off.
				View v = createView(activity, LayoutInflater.from(activity), mc, o, !onClickDetailMode ? null : new MovieProductAdapter.Callback() {
					@Override
					public void onSelected(JSONObject prdData) {
						try {
							String url = PreloadData.getInstance().getUrl("product");
							url = url.replaceAll("\\{\\{prdNo\\}\\}", prdData.optString("prdNo"));
							url = URLUtil.addHybridParameters(activity.getApplicationContext(), url);
							HBComponentManager.getInstance().loadUrl(url);
							dialog.dismiss();
						} catch (Exception e) {
							Trace.e("MoviePopup", e);
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);

						try{
							dialog.dismiss();
						}catch (Exception e) {
							Trace.e("MoviePopup", e);
						}
					}
				});

				dialog.setContentView(v);
				dialog.show();
			}
			// 조회수 업데이트 처리.
			try {
				// Runs in both branches after the popup is shown, and fills the {{movieNo}}
				// placeholder of the preloaded template; the response body is ignored and no error
				// listener is passed.
				String viewUpdateUrl = PreloadData.getInstance().getUrl("updateMoviePlayCntPrefix");
				viewUpdateUrl = viewUpdateUrl.replaceAll("\\{\\{movieNo\\}\\}", o.optJSONObject("movie").optString("movieNo"));
				StringRequest req = new StringRequest(viewUpdateUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, null);
				VolleyInstance.getInstance().getRequestQueue().add(req);
			} catch (Exception e) {
				Trace.e("MoviePopup", e);
			}
		}catch(Exception e){
			Trace.e("MoviePopup", e);
		}
	}
}
