package com.skplanet.ec2sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.share.ShareModule;
import com.skplanet.ec2sdk.utils.CommonUtils;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.view.SwipeBackLayout;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the title bar's close button, which is the one view
 * registered with this listener.
 */
public class TalkPlusWebViewActivity extends Activity implements View.OnClickListener {

    /**
     * Holds Order payloads keyed by the CMD string. Result writes it on the bridge thread, and the
     * success callback of performSwitchAction reads it through the action's tag. A later Order
     * replaces the earlier one.
     */
    Map<String, String> mDataMap = new LinkedHashMap<String, String>();

    protected WebView mWebView;
    /**
     * Sits above mWebView in the same FrameLayout and stays hidden until a popup URL is loaded.
     * Its id popup_up is what performWebViewAction and setupWebView use to tell it apart.
     */
    protected WebView mPopupWebView;
    private RelativeLayout mTitleLayout;
    /**
     * Created only when a title extra is present and otherwise left null, so onBackPressed falls
     * back to the default back handling.
     */
    private SwipeBackLayout mSwipeBackLayout;


    private LinearLayout mRootLayout;
    private TalkPlusWebViewClient mWebViewClient;
    private ImageView mLoadingImageView;
    private String mUrl;
    /**
     * Overwritten by initBundle before setContentView tests it.
     */
    private String mTitle = "";
    /**
     * Four semicolon-separated percentages. Entries 0 and 2 reduce the window width, and entries 1
     * and 3 reduce the height.
     */
    private String mMargins;
    /**
     * Only the exact string "true" makes the root layout and the main web view transparent.
     */
    private String mTransparent;
    /**
     * Passed to RoomManager.switchOperatorRoom when a switch action arrives.
     */
    private String mRoomId;

	@Override
	public void onClick(View view) {
		if (view instanceof ImageButton) {
			// Closes by sliding the activity out through the swipe-back layout instead of calling
			// finish directly.
			mSwipeBackLayout.scrollToFinishActivity();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before any content view is set, because window features cannot be requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebViewClient = new TalkPlusWebViewClient();
        // Must run first: the title decides whether a header is built, and setupWindow needs
        // mMargins and mTransparent as well as the mRootLayout and mWebView that setContentView
        // creates.
        initBundle();
        setContentView();
        setupWindow();
        setupWebView(mWebView);
        // Configures the popup view the same way, but setupWebView loads mUrl only into the view
        // whose id is main.
        setupWebView(mPopupWebView);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume and onPause exist from API 11. Only the main view is resumed and paused
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
    }

    public void setContentView() {
        mRootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        mRootLayout.setLayoutParams(params);

        // The header and swipe-back layout exist only when a title was passed. Otherwise
        // mTitleLayout and mSwipeBackLayout stay null, which the maximize action and onBackPressed
        // check for.
        if(!TextUtils.isEmpty(mTitle)){
            makeTitleHeader(mRootLayout);
			setSwipeBackLayout();
        }
        makeContentView(mRootLayout);

        setContentView(mRootLayout);
    }

	private void setSwipeBackLayout() {
		mSwipeBackLayout = (SwipeBackLayout) View.inflate(
				getApplicationContext(), R.layout.partial_swipeback_layout,
				null);

        mSwipeBackLayout.setEdgeTrackingEnabled(1);

        // Edge swiping stays off, but scrollToFinishActivity is still used by the close button and
        // by back presses.
        mSwipeBackLayout.setEnableGesture(false);
		mSwipeBackLayout.attachToActivity(this);
	}
    
    private void makeTitleHeader(ViewGroup root) {
    	// One dp height shared by the header, the title text and the square close button,
    	// converted to pixels with dipToPixels.
    	final int TITLE_HEIGHT = 41;
        mTitleLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams headerLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)DisplayUtils.dipToPixels(getApplicationContext(), TITLE_HEIGHT));
        mTitleLayout.setLayoutParams(headerLayoutParam);
        
        TextView titleTextView = new TextView(getApplicationContext());
        titleTextView.setBackgroundResource(R.drawable.tp_pc_view_header_bg_left);
        titleTextView.setTextColor(DisplayUtils.getColor(getApplicationContext(), R.color.tp_title));
        titleTextView.setTextSize(16);
        titleTextView.setText(mTitle);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams textViewLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)DisplayUtils.dipToPixels(getApplicationContext(), TITLE_HEIGHT));
        titleTextView.setLayoutParams(textViewLayoutParam);

        ImageButton titleCloseButton = new ImageButton(getApplicationContext());
        RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams((int)DisplayUtils.dipToPixels(getApplicationContext(), TITLE_HEIGHT), (int)DisplayUtils.dipToPixels(getApplicationContext(), TITLE_HEIGHT));
        // Pins the close button to the right edge, over the full-width title text.
        buttonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleCloseButton.setLayoutParams(buttonParam);
        titleCloseButton.setBackgroundResource(R.drawable.tp_pc_view_header_right_close_btn_bg);
        titleCloseButton.setImageResource(R.drawable.bt_close);
        titleCloseButton.setOnClickListener(this);
        
        mTitleLayout.addView(titleTextView);
        mTitleLayout.addView(titleCloseButton);
        
        // In header mode the root gets a mostly opaque black background; setupWindow may then
        // replace it with transparent.
        root.setBackgroundColor(0xcc000000);
        root.addView(mTitleLayout);
    }

    private void makeContentView(ViewGroup root) {
        FrameLayout contentLayout = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams contnetParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contnetParam);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // main webView
        mWebView = new WebView(this);
        // This id is how setupWebView and performWebViewAction recognise the main view.
        mWebView.setId(R.id.main);

        // loading imageView
        mLoadingImageView = new ImageView(getApplicationContext());
        mLoadingImageView.setBackgroundResource(R.drawable.webview_loading);
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageViewParams.gravity = Gravity.CENTER;
        
        // The webview_loading background must be an AnimationDrawable or this cast throws. It is
        // started once here, and after that only its visibility changes.
        AnimationDrawable animationFrame = (AnimationDrawable) mLoadingImageView.getBackground();
        animationFrame.start();

        // sub webView
        mLoadingImageView.setVisibility(View.GONE);
        mPopupWebView = new WebView(this);
        mPopupWebView.setId(R.id.popup_up);

        // Views are added in this order so the popup draws above the main view and the loading
        // image draws above both.
        contentLayout.addView(mWebView, webViewParams);
        contentLayout.addView(mPopupWebView, webViewParams);

        contentLayout.addView(mLoadingImageView, imageViewParams);

        root.addView(contentLayout);

        // Stays hidden until performWebViewEvent loads a popup URL into it.
        mPopupWebView.setVisibility(View.GONE);
    }

    /**
     * Returns an empty string instead of null when the extras bundle or the key is missing, so
     * later equals and split calls on these fields never see null.
     */
    private String getBundle(String key) {
        Bundle bundle = getIntent().getExtras();
        String value = "";
        if (bundle != null) {
            value = bundle.getString(key);
            if (value == null) {
                value = "";
            }
        }
        return value;
    }

    private void initBundle() {
        mUrl = getBundle("url");
        mTitle = getBundle("title");
        mMargins = getBundle("margin");
        mTransparent = getBundle("transparent");
        mRoomId = getBundle("roomId");
    }

    /**
     * Reads the system display metrics, which give the full screen size rather than this window's
     * size.
     */
    private static int deviceHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private static int deviceWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Converts "NN%" into that share of the given dimension, truncated to an int. For example,
     * "10%" with device 1080 gives 0.10 × 1080 = 108. A string without a trailing % gives 0, and a
     * non-numeric prefix throws NumberFormatException.
     */
    public static float ratioToPixel(String ratio, int device) {
        if (ratio.endsWith("%")) {
            return (int) ((Float.parseFloat(ratio.substring(0, ratio.length() - 1)) / 100f) * device);
        }
        return 0;
    }

    private void setupWindow() {
        // An empty or malformed margin extra, such as "" which splits into one element, falls back
        // to all zero margins.
        String[] params = mMargins.split(";");
        if (params.length != 4) {
            params = "0%;0%;0%;0%".split(";");
        }

        WindowManager.LayoutParams windowsParams = getWindow().getAttributes();
        // Width stays MATCH_PARENT only when both entries 0 and 2 are literally "0%". For example,
        // "10%;0%;5%;0%" on a 1080-pixel-wide screen gives 1080 − (54 + 108) = 918.
        windowsParams.width = params[2].equals("0%") && params[0].equals("0%") ? WindowManager.LayoutParams.MATCH_PARENT : deviceWidth() - (int) (ratioToPixel(params[2], deviceWidth()) + ratioToPixel(params[0], deviceWidth()));
        // Applies the same rule to the height using entries 1 and 3, with the condition written
        // the other way round.
        windowsParams.height = !params[3].equals("0%") || !params[1].equals("0%") ? (deviceHeight() - (int) (ratioToPixel(params[3], deviceHeight()) + ratioToPixel(params[1], deviceHeight()))) : WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(windowsParams);

        // Runs after setContentView because it changes mRootLayout and mWebView.
        if (mTransparent.equals("true")) {
            mRootLayout.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setupWebView(WebView webview) {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("EUC-KR");
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setGeolocationEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);

        String userAgentString = webview.getSettings().getUserAgentString();
        // Appends ";talk+" only once, so pages can detect the app without the marker being
        // duplicated if the default string already has it.
        if (!userAgentString.contains("talk+")) {
            userAgentString += ";talk+";
            webview.getSettings().setUserAgentString(userAgentString);
        }
        webview.getSettings().setSupportMultipleWindows(false);

        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Each view gets its own bridge instance, but both act on this activity, so script in the
        // popup can also finish the screen or set the result.
        WebAppInterface webAppInterface = new WebAppInterface(TalkPlusWebViewActivity.this);
        webview.addJavascriptInterface(webAppInterface, "TalkplusBridge");

        webview.setWebViewClient(mWebViewClient);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Hides the shared loading image once progress passes 90, before the page has
                // fully finished.
                if (newProgress > 90) {
                    mLoadingImageView.setVisibility(View.GONE);
                }
            }
        });

        webview.requestFocus();

        // Only the main view loads a URL at setup; the popup waits for performWebViewEvent.
        if (webview.getId() == R.id.main) {
            webview.loadUrl(mUrl);
        }
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void closePopup(){
            // Finishes the whole activity, whichever WebView's script made the call.
            finish();
        }

        @JavascriptInterface
        public void Native(String result){
            Result(result);
        }

        @JavascriptInterface
        public void Result(String result) {

            try {
                try {
                    // The payload arrives URL-encoded. The fallback uses the deprecated decoder,
                    // which relies on the platform default charset.
                    result = java.net.URLDecoder.decode(result, "UTF-8");
                }catch (UnsupportedEncodingException e){
                    result = java.net.URLDecoder.decode(result);
                }

                JSONObject jsonObject = new JSONObject(result);
                // A missing or unknown CMD maps to none, but the ACTION entries below still run.
                String cmd = jsonObject.has("CMD") ? jsonObject.getString("CMD"):"";
                command mCommand = command.getCommand(cmd);

                switch (mCommand){
                    case close_popup:
                        String data = jsonObject.has("DATA") ? jsonObject.getString("DATA"):"";

                        // Skips data of two characters or fewer, so a value like "{}" sets no
                        // result.
                        if(!TextUtils.isEmpty(data) && data.length() > 2){
                            JSONObject postbackObject = new JSONObject();
                            postbackObject.put("command",cmd.toLowerCase());

                            postbackObject.put("data",data);
                            JSONObject resultJSON = new JSONObject();
                            resultJSON.put("postback",postbackObject);
                            Intent intent = new Intent();
                            intent.putExtra("result", resultJSON.toString());
                            // Nests the command and data under a "postback" key, whereas Payment
                            // returns its object directly with a different result code.
                            setResult(301, intent);
                        }
                        break;
                    case payment:
                        data = jsonObject.has("DATA") ? jsonObject.getString("DATA"):"";
                        String code = jsonObject.has("CODE") ? jsonObject.getString("CODE"):"";

                        JSONObject paymentObject = new JSONObject();
                        paymentObject.put("command",cmd.toLowerCase());
                        paymentObject.put("data",data);
                        // The code field is added only when CODE is non-empty.
                        if(!TextUtils.isEmpty(code)) paymentObject.put("code",code);
                        Intent intent = new Intent();
                        intent.putExtra("result", paymentObject.toString());
                        setResult(300, intent);

                        break;
                    case order:
                        data = jsonObject.has("DATA") ? jsonObject.getString("DATA"):"";
                        code = jsonObject.has("CODE") ? jsonObject.getString("CODE"):"";

                        JSONObject orderObject = new JSONObject();
                        orderObject.put("command",cmd.toLowerCase());
                        orderObject.put("data",data);
                        if(!TextUtils.isEmpty(code)) orderObject.put("code",code);

                        // Order sets no activity result. The ACTION loop below passes this same
                        // cmd as the tag, so a switch action in the same message can find this
                        // entry.
                        mDataMap.put(cmd,orderObject.toString());
                        break;

                    case none:
                        break;
                }


                // Actions run after the command, so an Order's data is already in mDataMap when a
                // switch action reads it.
                JSONArray actionArray = jsonObject.has("ACTION") ? jsonObject.getJSONArray("ACTION"):new JSONArray();
                for (int i = 0; i < actionArray.length(); i++) {
                    JSONObject actionObject = actionArray.getJSONObject(i);
                    performWebViewAction(actionObject, cmd);
                }



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only these three http prefixes open in the popup view; https links to the same pages do not
     * match.
     */
    private boolean isPopupUrl(String url){
        if ( url.startsWith("http://m.shop.example/MW/Product/productBnfInfoPop") ||
                url.startsWith("http://m.shop.example/MW/Product/productVisitAddrPopup") ||
                url.startsWith("http://m.shop.example/MW/Product/Detail/productQaViewV2")) {
            return true;
        }
        return false;
    }

    private boolean isPermitUrl(Uri uri){
        String host = uri.getHost();
        return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && host != null
                && (host.equals(Uri.parse(mUrl).getHost()) || host.endsWith(".shop.example"));
    }

    public class TalkPlusWebViewClient extends WebViewClient {

        /**
         * Every navigation is intercepted and returns true, so the WebView never loads a URL by
         * itself; performWebViewEvent decides where it goes and calls loadUrl itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri uri = Uri.parse(url);
            performWebViewEvent(view,uri);

            return true;
        }

        /**
         * The API 21 and later overload follows the same routing.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            performWebViewEvent(view,request.getUrl());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows the loading image whenever either view starts a page.
            mLoadingImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the scheme first, then the popup prefixes, then the host. Permitted-scheme URLs whose
     * host fails isPermitUrl leave the app through ShareModule.
     */
    private void performWebViewEvent(WebView webview, Uri uri){
        if (isPermitScheme(uri)) {
            if(isPopupUrl(uri.toString())) {
                mPopupWebView.loadUrl(uri.toString());
                mPopupWebView.setVisibility(View.VISIBLE);
            }else if(!isPermitUrl(uri)){
                ShareModule share = new ShareModule(getApplicationContext());
                share.startIntentScheme(uri.toString());
            }else{
                String url = uri.toString();
                // If the link is a substring of mUrl, the original mUrl is loaded instead; for
                // example, a link to the start page without its query string reloads the full
                // start URL.
                if(mUrl.contains(url))url = mUrl;
                webview.loadUrl(url);
            }
        } else {
            performWebViewAction(webview, uri);
        }
    }


    private void performWebViewAction(WebView webview, Uri uri) {
        int id = webview.getId();
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();

        String action = "";
        String data = "";

        if (scheme.equals("app") && host.equals("popupBrowser")) {
            if (path.startsWith("/close/")) {   // close
                action = "close";
                data = path.replace("/close/","");
            } else if (path.startsWith("/open/")) {  // open
                action = "open";
                data = path.replace("/open/","");

            }
        }

        if (id == R.id.main) {
            if (scheme.equals("app") && host.equals("popupBrowser")) {
                if (action.equals("close")) {   // close
                    // In the main view, close means going back one page; open does nothing to the
                    // view.
                    webview.goBack();
                } else if (action.equals("open")) {  // open
                }
            }
        } else if (id == R.id.popup_up) {
            if (scheme.equals("app") && host.equals("popupBrowser")) {
                if (action.equals("close")) {   // close
                    // Closing the popup blanks it, clears its history and hides it, so the next
                    // popup starts fresh and back presses skip it.
                    webview.loadUrl("");
                    webview.clearHistory();
                    webview.setVisibility(View.GONE);
                }
            }
        }

        // The data part runs whichever view received the link.
        if(!TextUtils.isEmpty(data)){loadUrl(data);}
    }

    /**
     * With pType "url" it loads pAction into the main view, but only if isPermitUrl accepts it,
     * and with "script" it reloads the main view. Without pType, only a url containing
     * "sns=facebook" is handed to ShareModule.
     */
    private void loadUrl(String data){
        try{
            JSONObject jsonObject = new JSONObject(data);
            if(jsonObject.has("pType")) {
                String type = jsonObject.getString("pType");

                String action = jsonObject.has("pAction") ? jsonObject.getString("pAction") : "";
                if("url".equals(type)){
                    if(!TextUtils.isEmpty(action) && isPermitUrl(Uri.parse(action))) mWebView.loadUrl(action);
                }else if("script".equals(type)){
                    mWebView.reload();
                }
            }else{
                String url = jsonObject.has("url") ? jsonObject.getString("url") : "";
                if(url.contains("sns=facebook")){
                    ShareModule share = new ShareModule(getApplicationContext());
                    share.startIntentScheme(url);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Defaults the type to "C" and the action to "purchase". On success it sends the stored data
     * for the tag as event 222 on the UI thread, and errors are ignored.
     */
    private void performSwitchAction(JSONObject jsonObject){

        try {
            String type = jsonObject.has("type") ? jsonObject.getString("type") :  "C";
            String action = jsonObject.has("action") ? jsonObject.getString("action") : "purchase";
            final String tag = jsonObject.has("tag") ? jsonObject.getString("tag") : "";

            RoomManager.getInstance(getApplicationContext()).switchOperatorRoom(type, mRoomId, action, new RoomManager.ResultCallback() {
                @Override
                public void onSuccess() {
                    // The tag is the CMD of the message that carried the switch action. Only Order
                    // is stored in mDataMap, so other commands find nothing and send no event.
                    final String data = mDataMap.get(tag);
                    if(!TextUtils.isEmpty(data)) {
                        CommonUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                EventManager.getInstance().sendEvent(222, data);
                            }
                        });
                    }
                }
                @Override
                public void onError() {
                    // do nothing
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for http and https. An intent: URI is started through ShareModule and
     * returns false, and a null uri also returns false.
     */
    public boolean isPermitScheme(Uri uri) {
        boolean permitted = false;
        if (uri != null) {
            if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
                permitted = true;
            } else if (uri.getScheme().equals("intent")) {
                ShareModule share = new ShareModule(getApplicationContext());
                share.startIntentScheme(uri.toString());
            }
        }
        return permitted;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the popup's history, then hides the popup, then walks the main history,
        // then slides out through the swipe-back layout, and only then does the default finish.
        if(mPopupWebView.getVisibility() == View.VISIBLE){
            if(!mPopupWebView.canGoBack()){
                mPopupWebView.setVisibility(View.GONE);
            }else{
                mPopupWebView.goBack();
            }
        }else if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (mSwipeBackLayout != null){
        	mSwipeBackLayout.scrollToFinishActivity();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps an ACTION entry's "type" string to an action by exact match; empty or unknown strings
     * map to none. The "switch" string maps to switch_action because switch is a Java keyword.
     */
    enum action {
        close("close"), maximize("maximize"), switch_action("switch"), none("");
        String act;

        action(String act) {
            this.act = act;
        }


        public static action getAction(String type) {
            if (TextUtils.isEmpty(type)) return none;
            for (action mAction : action.values()) {
                if (type.equals(mAction.act)) {
                    return mAction;
                }
            }

            return none;
        }
    }

    /**
     * Maps CMD by exact, case-sensitive match, so "payment" in lower case maps to none.
     */
    enum command {
        close_popup("ClosePopup"), payment("Payment"), order("Order"), none("");
        String cmd;

        command(String cmd) {
            this.cmd = cmd;
        }


        public static command getCommand(String type) {
            if (TextUtils.isEmpty(type)) return none;
            for (command mCommand : command.values()) {
                if (type.equals(mCommand.cmd)) {
                    return mCommand;
                }
            }
            return none;
        }
    }

    /**
     * Called on the bridge thread. close finishes directly, switch passes the message's CMD on as
     * a tag, and maximize posts its view changes to the UI thread.
     */
    private void performWebViewAction(JSONObject actionObject,String tag) throws JSONException{
        String value = actionObject.has("type") ? actionObject.getString("type") : "";
        action mAction = action.getAction(value);
        switch (mAction) {
            case close:
                finish();
                break;
            case switch_action:
                JSONObject switchObject = actionObject.has("value") ? actionObject.getJSONObject("value") : new JSONObject();
                switchObject.put("tag",tag);
                performSwitchAction(switchObject);
                break;
            case maximize:
            	// maximize does something only when a header was built from a title extra.
            	if(mTitleLayout != null) {
            		CommonUtils.runOnUIThread(new Runnable() {
    					@Override
    					public void run() {
    						mTitleLayout.setVisibility(View.GONE);
    						mSwipeBackLayout.setEnableGesture(false);
    					}
    				});
            	}
                break;
            case none:
                break;
        }
    }

}
