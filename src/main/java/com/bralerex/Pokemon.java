/*
 * Shows a floating, animated promotional icon over the current screen and handles taps on it.
 * getPokemon asks a configured endpoint for an icon description, passing along the path and query
 * of the page being viewed, and showPokemon downloads every frame image the description lists.
 * Once the last frame arrives, showPokemonComplete builds a looping frame animation, places it in
 * the screen's overlay container and wires the tap and close buttons. All of this shares one
 * singleton's fields, and showingJson marks which description is current so late downloads for an
 * older one are dropped. hidePokemon clears that state and removes the view.
 */
package com.bralerex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.global.photoreviewlibrary.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.fragment.MainNativeFragment;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class Pokemon {
	private static Pokemon instance = null;

	/**
	 * Created on first call; every caller shares the same fields, so one icon at most is tracked
	 * at a time.
	 */
	public static Pokemon getInstance() {
		if(instance == null) {
			instance = new Pokemon();
		}

		return instance;
	}

	/**
	 * Starts at -1 so the first getPokemon call always passes the interval check.
	 */
	long lastGetPokemonTime = -1; 
	FrameLayout pokemonFrameView = null;
	ImageView pokemonView = null;
	boolean showingPokemon = false;
	JSONObject showingJson = null;
	/**
	 * Frame slots indexed by position in the floatIcon array, so frames keep their listed order
	 * even when downloads finish out of order.
	 */
	Bitmap[] bitmaps = new Bitmap[100];
	/**
	 * Number of frames downloaded for showingJson; the icon is built only when this equals the
	 * floatIcon length.
	 */
	int completeCount = 0;

	public void getPokemon(Context context) {
		getPokemon(context, null);
	}
	/**
	 * curUrl may be null, in which case the page now on screen is used; the icon is always hidden
	 * first, even when the call is throttled and nothing is requested.
	 */
	public void getPokemon(final Context context, String curUrl) {
		try {
			hidePokemon();

			long now = System.currentTimeMillis();

			// The interval is configured in seconds and floored at 500 ms; for example 0.2 gives
			// 200 ms, which is raised to 500.
			long term = (long) (PreloadData.getInstance().getPokemonCallTime() * 1000);
			if(term < 500) term = 500;
			if(now - lastGetPokemonTime > term) {
				Trace.i("Pokemon", "request Pokemon");
				// Stamped before the request is sent, so a failed or empty response still counts
				// toward the interval.
				lastGetPokemonTime = now;

				String url = PreloadData.getInstance().getPokemonUrl();

				if(!StringUtils.isEmpty(url)) {
					HBComponentManager.NativeStackItem currentItem = HBComponentManager.getInstance().getCurrentNativeViewItem();
					// The page is taken from the current native view if there is one, otherwise
					// from the open browser, otherwise from the selected main tab's start URL.
					if(curUrl == null) {
						if(currentItem == null) {
							if(HBComponentManager.getInstance().getCurrentBrowser() == null)
								curUrl = MainNativeFragment.getMainFragment(Intro.instance.getCurrentPagerItemIndex()).getStartUrl();
							else 
								curUrl = HBComponentManager.getInstance().getCurrentBrowser().getUrl();
						} else {
							curUrl = URLDecoder.decode(HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.getStatus().curUrl, "utf-8");
						}
					}

					Uri uri = Uri.parse(curUrl);
					curUrl = uri.getQuery() == null ? uri.getPath() : uri.getPath() + "?" + uri.getQuery();
					
					// The encoded page path is appended to the configured URL; the replace turns
					// "floatingEvent.jsp=inflowUrl" into "floatingEvent.jsp?inflowUrl" so the
					// appended value is read as a query parameter.
					url = (url + URLEncoder.encode(curUrl, "utf-8")).replace("floatingEvent.jsp=inflowUrl", "floatingEvent.jsp?inflowUrl");
					StringRequestWithCookie stringRequest = new StringRequestWithCookie(
							context, url, new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									try {
										// A blank body means no icon for this page, so nothing is
										// shown.
										if(response != null && !"".equals(response.trim())) {
											JSONObject json = new JSONObject(response);
											showPokemon(context, json);
										}
									} catch (Exception e) {
										Trace.e(e);
									}
								}
							}, new Response.ErrorListener() {

								// Failures are ignored; a retry waits for the next getPokemon call
								// after the interval.
								@Override
								public void onErrorResponse(VolleyError error) {
								}
							});
					VolleyInstance.getInstance().getRequestQueue().add(stringRequest);
				}
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}

	/**
	 * With eventProcType "api" the URL is fetched and its JSON either redirects or opens a dialog;
	 * with "web" the URL is loaded directly; any other type does nothing.
	 */
	private void clickPokemon(final Context context, final JSONObject json) {
		String type = json.optString("eventProcType");
		String url = json.optString("eventProcUrl");

		if("api".equals(type)) {
			StringRequestWithCookie stringRequest = new StringRequestWithCookie(
					context, url, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject json = new JSONObject(response);
								
								// A non-empty directLink.url is loaded instead of showing the
								// dialog.
								if(json.has("directLink")
										&& !StringUtils.isEmpty(json.optJSONObject("directLink").optString("url"))) {
									// 포켓몬 클릭에 대한 페이지 이동
									HBComponentManager.getInstance().loadUrl(json.optJSONObject("directLink").optString("url"));
								} else {
									PokemonDialog d = new PokemonDialog(context, json);
									d.show();
								}
							} catch (Exception e) {
								Trace.e(e);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Trace.e("Pokemon", error);
						}
					});
			VolleyInstance.getInstance().getRequestQueue().add(stringRequest);
		} else if("web".equals(type)) {
			// 포켓몬 클릭에 대한 페이지 이동
			HBComponentManager.getInstance().loadUrl(url);
		}
	}

	private void showPokemonComplete(final Context context, final JSONObject json) {
		// Ignores callbacks for a description that has since been replaced or hidden.
		if(json == showingJson) {
			// Waits until every listed frame has arrived; if one download fails the icon is never
			// shown.
			if(completeCount != json.optJSONArray("floatIcon").length()) return;

			// The overlay view is inflated once and reused until hidePokemon detaches it.
			if(pokemonView == null) {
				pokemonFrameView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_for_pokemon, null);
				pokemonView = (ImageView) pokemonFrameView.findViewById(R.id.img);
			}

			FrameLayout forPokemon = (FrameLayout) Intro.instance.findViewById(R.id.fl_for_pokemon);

			AnimationDrawable animation = new AnimationDrawable();
			// Each frame lasts floatIconAnimationDuration milliseconds, or 100 when the key is
			// absent.
			for(int i=0; i<completeCount; i++) {
				Drawable frameDrawable = new BitmapDrawable(context.getResources(), bitmaps[i]);

				if(json.has("floatIconAnimationDuration")) {
					animation.addFrame(frameDrawable, json.optInt("floatIconAnimationDuration"));
				} else {
					animation.addFrame(frameDrawable, 100);
				}
			}
			animation.setOneShot(false);
			pokemonView.setImageDrawable(animation);
			animation.start();
			
			// The rotate animation runs on the view on top of the frame animation inside it.
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
			pokemonView.startAnimation(anim);

			pokemonView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					GAOnClickListener.onClick(arg0, "포켓몬아이콘클릭");
					try {
						// When login is needed and the user is logged out, the login flow runs and
						// its callback fetches the icon again instead of acting on the tap.
						if("Y".equals(json.optString("needLogin"))) {
							if(Auth.getInstance().isLogin()) {
								clickPokemon(context, json);
							} else {
								Intro.instance.loginCheckAndCallback(new Intro.LoginCallback() {

									@Override
									public void onLogin(boolean isLogin) {
										try {
											getPokemon(context);
										} catch (Exception e) {
											Trace.e(e);
										}
									}
								}, 79);
							}
						} else {
							clickPokemon(context, json);
						}
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			});
			pokemonFrameView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try {
						hidePokemon();
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			});

			// Size and position are set only when the view is first attached; later calls just
			// swap the animation and listeners.
			if(pokemonFrameView.getParent() == null) {
				JSONObject imageControl = json.optJSONObject("imageControl").optJSONObject("Android");
				// Width is a percentage of screen width and height keeps the first frame's aspect
				// ratio; e.g. screen 1080, ratio 20 gives 216, and a 100x150 frame gives height
				// 324.
				int width = imageControl.optInt("sizeWidth_Ratio") * FlexScreen.getInstance().getScreenWidth() / 100;
				int height = (int) (width * bitmaps[0].getHeight() / (float)bitmaps[0].getWidth());
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);

				pokemonView.getLayoutParams().width = width;
				pokemonView.getLayoutParams().height = height;

				// The ratios give the icon's centre, so half the size is subtracted; both axes
				// scale by screen width. With 1080, positionX_Ratio 90 and width 216 the left
				// margin is 864; a right edge past the screen is pulled back by width plus dp10.
				layoutParams.leftMargin = imageControl.optInt("positionX_Ratio") * FlexScreen.getInstance().getScreenWidth() / 100 - width/2;
				layoutParams.topMargin = imageControl.optInt("positionY_Ratio") * FlexScreen.getInstance().getScreenWidth() / 100 - height/2;

				// 포켓몬 애니메이션의 위치가 화면에 벗어나지 않는 범위에서만 표시
				if(layoutParams.leftMargin+width > FlexScreen.getInstance().getScreenWidth()) layoutParams.leftMargin = FlexScreen.getInstance().getScreenWidth() - width - Mobile11stApplication.dp10;
				if(layoutParams.leftMargin < 0) layoutParams.leftMargin = 0;
				// The bottom limit is the screen height without the status bar.
				if(layoutParams.topMargin + height > FlexScreen.getInstance().getScreenHeightWithoutStatusBar()) layoutParams.topMargin = FlexScreen.getInstance().getScreenHeightWithoutStatusBar() - height;
				if(layoutParams.topMargin < 0) layoutParams.topMargin = 0;

				forPokemon.addView(pokemonFrameView, layoutParams);
			}
		}
	}

	/**
	 * Resets frame state and starts one image request per floatIcon entry; the icon appears from
	 * showPokemonComplete when the last one completes.
	 */
	public void showPokemon(final Context context, final JSONObject json) {
		try {
			showingJson = json;
			completeCount = 0;
			for(int i=0; i<bitmaps.length; i++) {
				bitmaps[i] = null;
			}

			JSONArray floatIcon = json.optJSONArray("floatIcon");
			for(int i=0; i<floatIcon.length(); i++) {
				String imageUrl = floatIcon.optString(i);
				// Captured so each callback stores its bitmap in the slot matching its position in
				// the array.
				final int findex = i;
				ImageRequest imageRequest = new ImageRequest(
						imageUrl, 
						new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap response) {
								try {
									// A frame for a description that has been replaced or hidden
									// is discarded and not counted.
									if(json == showingJson) {
										completeCount++;
										bitmaps[findex] = response;
										showPokemonComplete(context, json);
									}
								} catch (Exception e) {
									Trace.e(e);
								}
							}
						}, 
						FlexScreen.getInstance().getScreenWidth(),
						FlexScreen.getInstance().getScreenHeight(), 
						Bitmap.Config.ARGB_8888,
						new Response.ErrorListener(){

							@Override
							public void onErrorResponse(VolleyError arg0) {
								Trace.e("Pokemon", arg0.toString());
							}
						});
				VolleyInstance.getInstance().getRequestQueue().add(imageRequest);
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}

	/**
	 * Clearing showingJson makes any pending frame callbacks drop their results.
	 */
	public void hidePokemon() {
		try {
			showingPokemon = false;
			showingJson = null;
			completeCount = 0;
			for(int i=0; i<bitmaps.length; i++) {
				bitmaps[i] = null;
			}

			// The view references are cleared only when it was attached, so an unattached inflated
			// view is kept for reuse.
			if(pokemonFrameView != null && pokemonFrameView.getParent() != null) {
				((ViewGroup)pokemonFrameView.getParent()).removeView(pokemonFrameView);
				pokemonFrameView = null;
				pokemonView = null;
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}
}
