/*
 * Keeps a stack of popup browser views inside popup_root_container of the Intro activity, with the
 * last list element as the visible top. showBrowser opens the first popup only when none is open,
 * the moreBrowser variants stack up to three, and moreNativeWithProductData stacks up to two with
 * native data. hideBrowser pops the top, sometimes one more, and fires a one-shot callback.
 * getInstance refreshes the container from Intro.instance on every call, so views are attached to
 * the current activity.
 */
package skt.tmall.mobile.popupbrowser;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.view.ControlWebView;

public class SPopupBrowserManager {

    public interface SPopupBrowserCallback {
        public void onHide();
    }

    /**
     * Created eagerly when the class loads; the container is not looked up until getInstance.
     */
    private static SPopupBrowserManager ourInstance = new SPopupBrowserManager();

    private ViewGroup mViewGroup;
    private List<SPopupBrowser> mSPopupBrowserList;

    public static SPopupBrowserManager getInstance() {
        // init runs on every call, so Intro.instance must exist and its layout must contain
        // popup_root_container before this is used.
        ourInstance.init();
        return ourInstance;
    }

    public static void setMode(int mode) {
        SPopupBrowserManager.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Static, so it belongs to the class, not the instance; the shown code only stores and returns
     * it.
     */
    private static int mode = 0;

    public SPopupBrowserManager() {
        mSPopupBrowserList = new ArrayList<SPopupBrowser>();
    }

    public void init() {
        mViewGroup = (ViewGroup)Intro.instance.findViewById(R.id.popup_root_container);
    }

    /**
     * Detaches every popup from whatever parent holds it and empties the stack, without calling
     * hidePopupBrowser and without firing the callback.
     */
    public void destroy() {
        final Iterator<SPopupBrowser> iterator = mSPopupBrowserList.iterator();

        while(iterator.hasNext()) {
            SPopupBrowser v = iterator.next();

            if(v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }

        mSPopupBrowserList.clear();
    }

    /**
     * The top of the stack is the last element; null when empty, which isShowing and
     * processBackKeyEvent check.
     */
    public SPopupBrowser getBrowser() {
        if(!mSPopupBrowserList.isEmpty())
            return mSPopupBrowserList.get(mSPopupBrowserList.size() - 1);

        return null;
    }

    public void showBrowser(Context context, String jsonStr) {
        showBrowser(context, jsonStr, null, null);
    }

    public ControlWebView showBrowser(Context context, String jsonStr, ControlWebView webView, String postScript) {
        // Opens only the first popup; with any already open nothing is added and null is returned,
        // so stacking goes through moreBrowser.
        if(mSPopupBrowserList.isEmpty()) {
            SPopupBrowser addedView = new SPopupBrowser((Activity) context, mViewGroup, webView, postScript);
            mViewGroup.addView(addedView);
            mSPopupBrowserList.add(addedView);
            // The JSON is applied before showPopupBrowser, and the web view is cached only after
            // both.
            getBrowser().parseJSON(jsonStr);
            getBrowser().showPopupBrowser(context);
            addedView.cacheWebView();

            return (ControlWebView)addedView.getWebView();
        }

        return null;
    }

    public void moreBrowser(Context context, String jsonStr) {
        moreBrowser(context, jsonStr, (ControlWebView) null, null);
    }

    public ControlWebView moreBrowser(Context context, String jsonStr, ControlWebView webView, String postScript) {
        // Allows a third popup but not a fourth: sizes 0, 1 and 2 pass. The first popup gets depth
        // 1 and any later one depth 2.
        if(mSPopupBrowserList.size() <= 2) {
            SPopupBrowser addedView = new SPopupBrowser((Activity) context, mViewGroup, webView, postScript);

            if (!mSPopupBrowserList.isEmpty()) {
                addedView.setDepth(2);
            } else {
                addedView.setDepth(1);
            }

            mViewGroup.addView(addedView);
            mSPopupBrowserList.add(addedView);
            getBrowser().parseJSON(jsonStr);
            getBrowser().showPopupBrowser(context);
            addedView.cacheWebView();

            return (ControlWebView)addedView.getWebView();
        }

        return null;
    }

    /**
     * Same stacking rule, but the second argument is passed to postUrl as a URL together with para
     * instead of being parsed as JSON.
     */
    public void moreBrowser(Context context, String jsonStr, String para) {
        if(mSPopupBrowserList.size() <= 2) {
            SPopupBrowser addedView = new SPopupBrowser((Activity)context, mViewGroup);

            if (mSPopupBrowserList.size() >= 1) {
                addedView.setDepth(2);
            } else {
                addedView.setDepth(1);
            }

            mViewGroup.addView(addedView);
            mSPopupBrowserList.add(addedView);
            getBrowser().postUrl(jsonStr, para);
            getBrowser().showPopupBrowser(context);
        }
    }

    public int getBrowserListSize() {
        return mSPopupBrowserList.size();
    }

    public void moreNativeWithProductData(Context context, String jsonStr) {
        if(mSPopupBrowserList.size() <= 1) {
            if (jsonStr != null && jsonStr.length() != 0 && jsonStr.startsWith("app://")) {
                SPopupBrowser addedView = new SPopupBrowser((Activity) context, mViewGroup);

                addedView.setDepth(1);

                mViewGroup.addView(addedView);
                mSPopupBrowserList.add(addedView);

                try {
                    String encodedUrl = jsonStr.replace("app://popupBrowser/open/", "");
                    String jsonStr2 = URLDecoder.decode(encodedUrl, "utf-8");
                    getBrowser().parseJSON(jsonStr2);
                    getBrowser().setNativeData(new JSONObject(jsonStr2), null);
                } catch (Exception e) {
                    Trace.e(e);
                    // Undoing the push keeps the stack and the container in step when the data
                    // cannot be read, and nothing is shown.
                    mSPopupBrowserList.remove(addedView);
                    mViewGroup.removeView(addedView);
                    return;
                }

                getBrowser().showPopupBrowser(context);
            }
        }
    }

    public void moreNativeWithProductData(Context context, String jsonStr, JSONObject productData) {
        // Up to two popups, always at depth 1; unlike the string-only overload, a parse failure is
        // only logged and the view is still shown.
        if(mSPopupBrowserList.size() <= 1) {
            SPopupBrowser addedView = new SPopupBrowser((Activity) context, mViewGroup);

            addedView.setDepth(1);

            mViewGroup.addView(addedView);
            mSPopupBrowserList.add(addedView);

            try {
                getBrowser().parseJSON(jsonStr);
                getBrowser().setNativeData(new JSONObject(jsonStr), productData);
            } catch (Exception e) {
                Trace.e(e);
            }

            getBrowser().showPopupBrowser(context);
        }
    }

    /**
     * One-shot: hideBrowser clears it after calling it once.
     */
    SPopupBrowserCallback callback = null;

    public void setCallback(SPopupBrowserCallback callback) {
        this.callback = callback;
    }

    public void hideBrowser(String jsonStr) {
        if(!mSPopupBrowserList.isEmpty()) {
            if (jsonStr != null) {
                // The JSON is applied to the top popup before that popup is hidden.
                getBrowser().parseJSON(jsonStr);
            }

            int index = mSPopupBrowserList.size() - 1;
            mSPopupBrowserList.get(index).hidePopupBrowser();
            mSPopupBrowserList.remove(index);

            if (jsonStr != null)
            {
                try
                {
                    JSONObject obj = new JSONObject(jsonStr);

                    // A pType of url together with any pAction closes the next popup too: with two
                    // open and {"pType":"url","pAction":"x"}, both are removed.
                    if ("url".equals(obj.optString("pType")) && obj.has("pAction") && mSPopupBrowserList.size() > 0)
                    {
                        index = mSPopupBrowserList.size() - 1;
                        mSPopupBrowserList.get(index).hidePopupBrowser();
                        mSPopupBrowserList.remove(index);
                    }
                }

                catch (Exception e) {
                    Trace.e(e);
                }
            }

            // Fires only when something was popped; calling hideBrowser on an empty stack leaves
            // the callback registered.
            if( callback != null ) {
                callback.onHide();
                callback = null;
            }
        }
    }

    public boolean isShowing() {
        // False when no popup is on the stack; otherwise the top popup decides.
        return getBrowser() == null ? false : getBrowser().isShowingBrowser();
    }

    public void processBackKeyEvent() {
        if(getBrowser() != null)
            getBrowser().processBackEvent();
    }

    public void bringToFront() {
        // Raises the popup container above its siblings and redraws it.
        mViewGroup.bringToFront();
        mViewGroup.invalidate();
    }

    public void bringToBack() {
        // Rather than lowering the popup container, this raises the base_container view within its
        // own parent.
        Intro.instance.findViewById(R.id.base_container).bringToFront();
    }
}
