/*
 * A lazily created shared object that hands out the image loader of the app-wide Volley instance,
 * fetching it again on each call.
 */
package com.braterex.video11st.lite.config;

import com.android.volley.toolbox.ImageLoader;
import com.skplanet.renvadex.global.volley.VolleyInstance;

public class VideoVolley {
  private static VideoVolley mInstance = null;

  public static VideoVolley getIsntance(){
    if(mInstance == null)
      mInstance = new VideoVolley();

    return mInstance;
  }

  public ImageLoader getImageLoader(){
    return VolleyInstance.getInstance().getImageLoader();
  }
}
