/*
 * Builds one User-Agent string for the app's WebViews, caches it, and applies it to them. It
 * starts from the platform's default WebView agent and appends an app token group with the app id,
 * version name, store name and screen density, optional ad id fields, a session id group and a
 * plugin's own agent text. The singleton holds two strings, the default agent and the built agent.
 * Once the built agent is set, later calls reuse it until resetUserAgent clears it or a getNewAdid
 * call forces a rebuild. generateUserAgentForApp can fill the cache up front from any Context;
 * setUserAgentForApp fills it from the WebView itself if nothing was built yet.
 */
package skt.tmall.mobile.network;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.jimun.Jimun;
import com.skplanet.renvadex.global.tracker.SessionManager;

import java.lang.reflect.Constructor;

import skt.tmall.mobile.util.Trace;

public class UserAgentManager
{
    /**
     * Goes in as the fifth field of the app token group; because it is a mutable static, a change
     * only shows in agents built after it.
     */
    public static String STORE_NAME = "playstore";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UserAgentManager instance = null;

    /**
     * Platform agent that the built string starts from; it is kept so that a forced rebuild does
     * not start from a WebView that already carries the built string.
     */
    private String mDefaultUserAgent = null;
    /**
     * Null means the agent has not been built; the builder below only rebuilds when this is null
     * or a rebuild is forced.
     */
    private String mUserAgent = null;

    private UserAgentManager()
    {
    }

    public static UserAgentManager getInstance()
    {
        if (instance == null)
            instance = new UserAgentManager();
        return instance;
    }

    
    /**
     * On API 17 and above the default comes from WebSettings.getDefaultUserAgent. Below that, a
     * WebSettings is built through its declared (Context, WebView) constructor by reflection, and
     * a real WebView's settings are the fallback. Because mUserAgent is only rebuilt while null, a
     * second call without resetUserAgent keeps the earlier result.
     */
    public void generateUserAgentForApp(Context activity)
    {
        if (Build.VERSION.SDK_INT >= 17)
        {
            Trace.v("UserAgentManager", "Generate User-Agent with new API above Android verion 16.");
            this.mDefaultUserAgent = getDefaultUserAgentFromNewAPI(activity);
            this.mUserAgent = getUserAgentForApp(activity, this.mDefaultUserAgent, "SKP_G_RENVADEX", "11", STORE_NAME);
        }
        else
        {
            try
            {
                // Use reflection for getting default Android User-Agent
                
                Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class,
                        WebView.class);
                // The declared constructor may be non-public, so access is opened for newInstance
                // and closed again in the finally below.
                constructor.setAccessible(true);
                try
                {
                    WebSettings settings = constructor.newInstance(activity, null);
                    this.mDefaultUserAgent = settings.getUserAgentString();
                    Trace.v("UserAgentManager", "Generate User-Agent using reflection.");
                }
                finally
                {
                    constructor.setAccessible(false);
                }
            }
            catch (RuntimeException e)
            {
                Trace.e("UserAgentManager", e);
                this.mDefaultUserAgent = new WebView(activity).getSettings().getUserAgentString();
            }
            catch (Exception e)
            {
                Trace.e("UserAgentManager", e);
                this.mDefaultUserAgent = new WebView(activity).getSettings().getUserAgentString();
            }
            finally
            {
                // Placed in finally so that the agent is built from whichever path set the default
                // string.
                this.mUserAgent = getUserAgentForApp(activity, this.mDefaultUserAgent, "SKP_G_RENVADEX", "11", STORE_NAME);
            }
        }
    }

    /**
     * Builds from the WebView's current agent only when nothing is cached, then sets the cached
     * agent on the WebView, so every WebView passed in gets the same string.
     */
    public void setUserAgentForApp(WebView webView)
    {
        WebSettings settings = webView.getSettings();
        if (this.mUserAgent == null)
        {
            this.mDefaultUserAgent = settings.getUserAgentString();
            this.mUserAgent = getUserAgentForApp(webView.getContext(), this.mDefaultUserAgent, "SKP_G_RENVADEX",
                    "11", STORE_NAME);
        }
        settings.setUserAgentString(this.mUserAgent);
    }

    /**
     * With getNewAdid false this works like the one-argument version. With true it always
     * rebuilds, and it reads the WebView's string only when no default is stored yet.
     */
    public void setUserAgentForApp(WebView webView, boolean getNewAdid)
    {
        WebSettings settings = webView.getSettings();
        // getNewAdid forces a rebuild from the stored default string, since the WebView's current
        // string may already be the built app agent.
        if (this.mUserAgent == null || getNewAdid)
        {
            if (!getNewAdid || this.mDefaultUserAgent == null)
                this.mDefaultUserAgent = settings.getUserAgentString();
            this.mUserAgent = getUserAgentForApp(webView.getContext(), this.mDefaultUserAgent, "SKP_G_RENVADEX",
                    "11", STORE_NAME, getNewAdid);
        }
        settings.setUserAgentString(this.mUserAgent);
    }

    /**
     * Delegates with getNewAdid false, so it returns the cached agent whenever one exists.
     */
    @SuppressLint("DefaultLocale")
    private String getUserAgentForApp(Context activity, String defautUserAgent, String appName, String appId,
            String storeName)
    {
        return getUserAgentForApp(activity, defautUserAgent, appName, appId, storeName, false);
    }
    /**
     * Returns the cache unless it is null or getNewAdid is true. Without a Context, versionName
     * stays "1.0.0" and dpi stays empty; a failed package lookup also leaves "1.0.0".
     */
    @SuppressLint("DefaultLocale")
    private String getUserAgentForApp(Context activity, String defautUserAgent, String appName, String appId,
                                      String storeName, boolean getNewAdid)
    {
        if (this.mUserAgent == null || getNewAdid)
        {
            // The token group is skipped only when both tests pass: a default that contains
            // appName but does not end in ')' still gets the token group appended.
            if ((!defautUserAgent.contains(appName)) || (!defautUserAgent.endsWith(")")))
            {
                String versionName = "1.0.0";
                if (activity != null)
                {
                    try
                    {
                        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                        versionName = info.versionName;
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        Trace.e("UserAgentManager", "Fail to getVersionName.", e);
                    }
                }

                String dpi = "";
                if (activity != null)
                {
                    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                    // densityDpi is the screen density bucket, for example 480 on an xxhdpi
                    // screen.
                    dpi = String.valueOf(metrics.densityDpi);
                }

                // The ad id and its md5 go in only when adid is non-empty, giving eight fields in
                // the first group instead of six. Example without them: "<default> SKP_G_RENVADEX
                // (11; 1.0.0; playstore; 480) SKP_G_SESSION_ID (<solid>; <id>)".
                if(Mobile11stApplication.adid != null && !"".equals(Mobile11stApplication.adid)) {
                    // The hashed id comes before the raw id in the group; the two session values
                    // are read from SessionManager on every build.
                    this.mUserAgent = String.format("%s %s (%s; %s; %s; %s; %s; %s) SKP_G_SESSION_ID (%s; %s)", defautUserAgent, appName, appId, versionName,
                                                    storeName, dpi, Mobile11stApplication.adidmd5, Mobile11stApplication.adid, SessionManager.getInstance().getSessionIdSolid(), SessionManager.getInstance().getSessionId());
                } else {
                    this.mUserAgent = String.format("%s %s (%s; %s; %s; %s) SKP_G_SESSION_ID (%s; %s)", defautUserAgent, appName, appId, versionName,
                                                    storeName, dpi, SessionManager.getInstance().getSessionIdSolid(), SessionManager.getInstance().getSessionId());
                }

                // The plugin call needs the Context, so the plugin's text is added after a single
                // space only when one is given.
                if(activity != null) {
                    this.mUserAgent += " " + Jimun.getInstance().getElevenPayPlugin().getUserAgent(activity);
                }

            }
            else
            {
                // The default already looks like a built agent, so it is reused unchanged.
                this.mUserAgent = defautUserAgent;
            }
        }
        return this.mUserAgent;
    }

    /**
     * Returns null until an agent has been built, and again after resetUserAgent.
     */
    public String getUserAgent()
    {
        return this.mUserAgent;
    }

    /**
     * Clears only the built agent; the stored default stays, so the next set or generate call
     * rebuilds the agent from it.
     */
    public void resetUserAgent() {
        this.mUserAgent = null;
    }

    /**
     * Called only behind the SDK_INT >= 17 check in generateUserAgentForApp.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private String getDefaultUserAgentFromNewAPI(Context activity)
    {
        return WebSettings.getDefaultUserAgent(activity);
    }
}
