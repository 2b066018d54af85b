/*
 * Shows a hidden test screen that, once past an optional password gate, displays the current
 * domain, its resolved IP, cookies and device details, and offers debug toggles that are saved in
 * shared preferences or static flags. onCreate chooses between the password dialog and
 * onCreateCore, which binds every view and listener. Buttons and the options menu open numbered
 * managed dialogs. onCreateDialog builds each one once, and onPrepareDialog refreshes it on every
 * show. The dialogs share state through fields such as m_strCookies, m_strCookieValue and the
 * editor references captured at creation. Navigation actions load a URL through HBComponentManager
 * and then finish this activity, and AB test results come back through onActivityResult.
 */
package com.skplanet.renvadex.global.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.abtest.ABTest;
import com.cysanix.abtest.Plab;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.fragment.MainFragment;
import com.skplanet.renvadex.global.fragment.MainWebViewFragment;
import com.skplanet.renvadex.global.global.util.CookieReader;
import com.skplanet.renvadex.global.global.util.Md5;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;
import com.skplanet.renvadex.global.view.CoreWebView;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

/**
 * Implements View.OnClickListener so that a single onClick switch handles every button registered
 * in onCreateCore.
 */
public class TestActivity extends Activity implements View.OnClickListener {

    /**
     * Static so other code can read it without an instance. Only the USB debug checkbox listener
     * writes it. The saved checkbox state is restored before that listener is attached, so a saved
     * "on" preference does not set this field on its own.
     */
    public static boolean isWebViewUsbDebugOn = false;

    private EditText m_etCookieEditor;
    private String m_strURL = "";
    /**
     * Raw cookie header returned by CookieManager for m_strURL. The cookie search dialog (id 2)
     * splits this same string again on ";".
     */
    private String m_strCookies = "";
    /**
     * Holds the value of the last matched cookie. It is written by the search dialog (id 2) and
     * read by the result dialog (id 5) and its copy button.
     */
    private String m_strCookieValue = "";
    private TextView m_tvURL;
    private TextView m_tvURL_ip;
    private TextView m_tvCookies;
    private TextView m_tvCookieInfo;
    private TextView m_tvPhoneState;
    /**
     * Created in onCreateCore and never added to the layout. It is used only to read or set a user
     * agent and to clear the WebView cache, and stays null while the password dialog is still up.
     */
    private WebView m_pWebView = null;
    private Button m_btnURL;
    private Button m_btnCookie;
    /**
     * The editor fields are taken from each dialog when onCreateDialog builds it. Because managed
     * dialogs are built once per id, each field keeps pointing at that one reused dialog.
     */
    private EditText m_etUrlEditor;
    private EditText m_etUserAgentEditor;
    private CheckBox m_webViewUsbDebug;
    private CheckBox debugConsole;
    private CheckBox debugPreload;
    private EditText m_etGoDetailEditor;
    private CookieManager m_cookieManager;
    private Button m_btnGoDetailPage;
    private EditText m_etGoMWDetailEditor;
    private Button m_btnGoMWDetailPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature must be requested before setContentView, which runs later in
		// onCreateCore. For that reason it is requested here, ahead of both branches.
		super.onCreate(savedInstanceState);

		// 커스텀타이틀바 키를 생성자 함수 이후에 추가.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // 비밀번호 입력
        if( UtilSharedPreferences.getInt(getApplicationContext(), "INT_IS_TEST_PHONE", 0) != 2
                && Trace.isDebug == false){
            // The password prompt appears unless INT_IS_TEST_PHONE is already 2 (stored after a
            // correct password) or Trace.isDebug is true.
            showPasswordPopupAndCreateCore();
        }else{
            // This branch covers a device that has already passed the prompt, or a debug build,
            // and goes straight to building the screen.
            onCreateCore();
        }
	}

    /**
     * Shows an AlertDialog holding a bare EditText. Confirm hashes the input with Md5.md5forMab
     * and compares it against two fixed digests. A match builds the screen and stores 2 so later
     * launches skip the prompt. Any other input, or Cancel, finishes the activity.
     */
    protected void showPasswordPopupAndCreateCore(){


        // If the package lookup fails, version stays empty, so the dialog title starts with "."
        // followed by the suffix.
        String version = "";
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Trace.e(e);
        }

        // 텍스트 편집 영역 생성
        final EditText editText = new EditText( getApplicationContext() );

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 확인 버튼 설정
        builder.setPositiveButton( getString(R.string.t_common_confirm) , new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the digest of the typed text is compared, against either of the two
                // constants below. An empty entry is hashed and compared the same way.
                String passwordText = Md5.md5forMab(editText.getText().toString());
                if( "9213152235887132140".equals(passwordText)
                        || "2971034558363930031".equals(passwordText)){
                    // onCreateCore runs inside the click callback on the UI thread, and only then
                    // is the flag saved. The saved value of 2 is what the check in onCreate looks
                    // for.
                    onCreateCore();
                    UtilSharedPreferences.putInt(getApplicationContext(), "INT_IS_TEST_PHONE", 2);
                }else{
                    // A wrong entry closes the activity, so the test UI is never built without
                    // passing the gate.
                    finish();
                }
                dialog.dismiss();
            }
        });

        // 취소 버튼 설정
        builder.setNegativeButton( getString(R.string.t_common_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel also finishes the activity. Otherwise only an empty window with a custom
                // title would remain.
                finish();
            }
        });

        AlertDialog mDialog = builder.create();

        // The title is the version name, a ".", and a fixed numeric suffix. That suffix matches
        // trunk_revision in onCreateCore, so both places show the same build string.
        mDialog.setTitle(version + ".201806211714");
        mDialog.setView(editText);
        // Blocks an outside tap from closing the dialog, which would skip both the continue path
        // and the finish path of the buttons.
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.show();
    }

    /**
     * 테스트 화면을 구성합니다.
     */
    protected void onCreateCore(){

		// Must come after requestWindowFeature in onCreate, and setFeatureInt below must come
		// after this call for the custom title layout to apply.
		setContentView(R.layout.activity_test);

		// 타이틀 변경 적용.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.main_titlebar);

		// Built with the application context and never attached. Its settings supply the user
		// agent shown in dialog 3 and changed by modifyUserAgent.
		m_pWebView = new WebView(getApplicationContext());

        // The host comes from TestManager.getDomain, with Defines.getDomain() passed along. The
        // scheme is always http.
        m_strURL = "http://" + TestManager.getInstance().getDomain(this, Defines.getDomain());

        // URL 수정 버튼 추가.
        m_btnURL = (Button) findViewById(R.id.btn_url);
        // Every button registered here is dispatched by id in onClick.
        m_btnURL.setOnClickListener(this);
        // Cookie 검색 버튼 추가.
        m_btnCookie = (Button) findViewById(R.id.btn_cookie);
        m_btnCookie.setOnClickListener(this);
        // 상품 상세 이동 버튼 추가.
        m_btnGoDetailPage = (Button) findViewById(R.id.go_detail_page);
        m_btnGoDetailPage.setOnClickListener(this);
        // MW 상세 이동 버튼 추가.
        m_btnGoMWDetailPage = (Button) findViewById(R.id.go_mw_detail_page);
        m_btnGoMWDetailPage.setOnClickListener(this);
        // TZONE 페이지 이동
        this.findViewById(R.id.btn_new_app).setOnClickListener(this);
        // ABTest
        this.findViewById(R.id.btn_switch).setOnClickListener(this);

		// URL 정보를 화면에 출력..

        m_tvURL = (TextView) findViewById(R.id.cv_control_url);
        m_tvURL_ip = (TextView) findViewById(R.id.cv_control_url_ip);
        m_tvCookies = (TextView) findViewById(R.id.cv_control_cookie);
        m_tvCookieInfo = (TextView) findViewById(R.id.cv_control_cookieInfo);

		m_tvPhoneState = (TextView) findViewById(R.id.cv_phone_state);

		m_cookieManager = CookieManager.getInstance();

        if (m_strURL == null) {
            Toast.makeText(this, "Fail to start Test Mode because of url loading is not yet.", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The IP, cookie, device, toggle and build sections are all set up only when a URL
            // string is present.
            if (m_strURL.length() > 0) {
            // URL 출력...
			m_tvURL.setText(m_strURL);

            // The DNS lookup runs on a worker thread because Android rejects network calls on the
            // main thread. The address is posted back with runOnUiThread because views may only be
            // changed on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Resolves the TestManager domain for a fixed host string, which is not
                        // necessarily the host of m_strURL.
                        InetAddress ipAddress = InetAddress.getByName( TestManager.getInstance().getDomain(getApplicationContext(), "global.m.shop.example") );
                        final String address = ipAddress.getHostAddress();
                        runOnUiThread( new Runnable() {

                            @Override
                            public void run() {
                                m_tvURL_ip.setText(address);
                            }
                        });
                    } catch (UnknownHostException e) {
                        // A failed lookup is only logged, and the IP view keeps whatever text the
                        // layout gave it.
                        Trace.e(e);
                    }
                }
            }).start();


			// Cookie 정보 출력...
			m_strCookies = m_cookieManager.getCookie(m_strURL);
            // Stays null if m_strURL cannot be parsed as a URL.
            String rootDomain = null;
            try {
                String domain = new URL(m_strURL).getHost();
                int dotIndex = domain.indexOf(".");
                // Keeps everything from the first dot, leading dot included. For example, host
                // "global.m.shop.example" gives indexOf 6 and the result ".m.shop.example". A host
                // with no dot is used whole.
                rootDomain = dotIndex >= 0 ? domain.substring(dotIndex) : domain;
            } catch (MalformedURLException e) {
                Trace.e(e);
            }

			// With no cookies for the URL, the else branch shows empty text and zero counts, and
			// the root and ad host lookups are skipped.
			if (m_strCookies != null) {

                StringBuilder sbCookies = new StringBuilder();

				// Cookie 정보 분리...
                String[] arrCookies = m_strCookies.split(";");

                for( int i = 0 ; i < arrCookies.length; i ++ ){
                    // Each cookie goes on its own trimmed line. For example, "a=1; b=2" becomes
                    // "a=1\nb=2\n".
                    sbCookies.append(arrCookies[i].trim() + "\n");
                }

                sbCookies.append("\n\nRoot Domain("+ rootDomain +") Cookies\n");
                // Cookies for the parent domain computed above are appended under their own
                // heading. A null header adds only the heading.
                String strRootCookies = m_cookieManager.getCookie(rootDomain);
                if(strRootCookies != null){
                    String[] arrRootCookies = strRootCookies.split(";");

                    for( int i = 0 ; i < arrRootCookies.length; i ++ ){
                        sbCookies.append(arrRootCookies[i].trim() + "\n");
                    }
                }

                sbCookies.append("\n\nad.hotclick.netinsight.co.kr Cookies\n");
                // Cookies for one fixed ad host are appended the same way, reusing strRootCookies
                // as a scratch variable.
                strRootCookies = m_cookieManager.getCookie("ad.hotclick.netinsight.co.kr");
                if(strRootCookies != null){
                    String[] arrRootCookies = strRootCookies.split(";");

                    for( int i = 0 ; i < arrRootCookies.length; i ++ ){
                        sbCookies.append(arrRootCookies[i].trim() + "\n");
                    }
                }

                m_tvCookies.setText(sbCookies.toString());
				// Count and length describe only the m_strURL cookies, not the appended root or ad
				// host sections. For example, "a=1; b=2" shows "count: 2, length: 8".
				m_tvCookieInfo.setText("count: " + String.valueOf(arrCookies.length) + ", length: " + (m_strCookies.length()) );

			} else {
				m_tvCookies.setText("");
				m_tvCookieInfo.setText("count: 0, length: 0");
			}
            }

			// 단말 정보 출력.
			getPhoneState();

            // 티스토어 확인.
            TextView isTstore = (TextView) findViewById(R.id.tv_store_info);
            // Shows the store name together with the TZONE cookie value that CookieReader reads
            // for "shop.example".
            isTstore.setText(Defines.storeName + " / tzone =  " + CookieReader.getCookieValue("shop.example", "TZONE"));

            CheckBox jsonMode = (CheckBox) this.findViewById(R.id.checkbox_json_mode);
            // The checkbox mirrors the in-memory static flag. The listener keeps JSON_MODE in
            // preferences and CellCreator.jsonMode in step.
            jsonMode.setChecked(CellCreator.jsonMode);
            jsonMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        UtilSharedPreferences.putBoolean(TestActivity.this, "JSON_MODE", true);
                        CellCreator.jsonMode = true;
                        // Shows a notice only when the mode is turned on. The Korean text asks the
                        // user to close the app with the back button and reopen it without killing
                        // the process.
                        AlertUtil alert = new AlertUtil(TestActivity.this, "백버튼으로 앱을 끄다 켜주세요(프로세스종료 No)");
                        alert.setPositiveButton(R.string.t_common_confirm,  new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alert.show(TestActivity.this);
                    }else{
                        CellCreator.jsonMode = false;
                        UtilSharedPreferences.putBoolean(TestActivity.this, "JSON_MODE", false);
                    }
                }
            });

            CheckBox captureMode = (CheckBox) this.findViewById(R.id.checkbox_capture_mode);
            // Capture mode lives only in the static GAOnClickListener.captureMode field and is not
            // written to preferences here.
            captureMode.setChecked(GAOnClickListener.captureMode);
            captureMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        GAOnClickListener.captureMode = true;
                        // The notice, in Korean, says capture works only on the internal network.
                        // It is shown only when the mode is enabled.
                        AlertUtil alert = new AlertUtil(TestActivity.this, "사내망 연결되어야 캡쳐가 됩니다.");
                        alert.setPositiveButton(R.string.t_common_confirm,  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                        alert.show(TestActivity.this);
                    }else{
                        GAOnClickListener.captureMode = false;
                    }
                }
            });


            // WebView USB Debug 기능
            m_webViewUsbDebug = (CheckBox) findViewById(R.id.checkbox_usb_debug);

            // Stored as an int, where 1 means on and anything else means off.
            int webviewUsbDebugOn = UtilSharedPreferences.getInt( this, "INT_DEBUG_WEBVIEW_USB", 0);
            if( webviewUsbDebugOn == 1){
                // The box is checked before the listener is attached, so restoring the saved state
                // triggers none of the listener's side effects.
                m_webViewUsbDebug.setChecked(true);
            }else{
                m_webViewUsbDebug.setChecked(false);
            }

            m_webViewUsbDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @SuppressLint("NewApi")
						@Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // WebView.setWebContentsDebuggingEnabled exists from API 19 onward. On
                            // older devices the box is forced off and the method returns. The
                            // setChecked(false) call re-enters this listener, hits the same check,
                            // and returns again.
                            if( Build.VERSION.SDK_INT < 19 ){
                                buttonView.setChecked(false);
                                return;
                            }

                            if (isChecked) {
                                // The static flag and the INT_DEBUG_WEBVIEW_USB preference are
                                // both set before the WebViews are touched.
                                isWebViewUsbDebugOn = true;
                                UtilSharedPreferences.putInt(TestActivity.this, "INT_DEBUG_WEBVIEW_USB", 1);

                                // Tab
                                for (int i = -1; i < 10; i++) {
                                    // Walks browser indices -1 through 9.
                                    // setWebContentsDebuggingEnabled is a static switch for every
                                    // WebView in the process, so it is called whenever any browser
                                    // exists.
                                    HBBrowser b = HBComponentManager.getInstance().getBrowser(i);
                                    if (b != null) {
                                        b.getWebView();
                                        WebView.setWebContentsDebuggingEnabled(true);
                                    }

                                    // Fragment
                                    Object[] keys = MainFragment.getFragments().keySet().toArray();
                                    for (Object key : keys) {
                                        if (MainFragment.getFragments().get(key) instanceof MainWebViewFragment) {
                                            MainWebViewFragment f = ((MainWebViewFragment) MainFragment.getFragments().get(key));
                                            f.getWebview().getRefreshableView();
                                            CoreWebView.setWebContentsDebuggingEnabled(true);
                                        }
                                    }
                                }

                            } else {
                                // Turning the box off clears both the flag and the preference,
                                // then walks the same browsers and fragments with the switch set
                                // to false.
                                isWebViewUsbDebugOn = false;
                                UtilSharedPreferences.putInt(TestActivity.this, "INT_DEBUG_WEBVIEW_USB", 0);

                                // Tab
                                for (int i = -1; i < 10; i++) {
                                    HBBrowser b = HBComponentManager.getInstance().getBrowser(i);
                                    if (b != null) {
                                        b.getWebView();
                                        WebView.setWebContentsDebuggingEnabled(false);
                                    }

                                    // Fragment
                                    Object[] keys = MainWebViewFragment.getFragments().keySet().toArray();
                                    for (Object key : keys) {
                                        if (MainFragment.getFragments().get(key) instanceof MainWebViewFragment) {
                                            MainWebViewFragment f = ((MainWebViewFragment) MainFragment.getFragments().get(key));
                                            f.getWebview().getRefreshableView();
                                            CoreWebView.setWebContentsDebuggingEnabled(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
            );  // end of USB Debug

            /**
             * DEBUGGING CONSOLE
             */
            debugConsole = (CheckBox) findViewById(R.id.checkbox_debug_console);
            // Unlike the USB flag, DebugConsole.isOn is restored from preferences here, so the
            // saved state takes effect as soon as this screen opens.
            int debugConsoleOn = UtilSharedPreferences.getInt(this, "INT_DEBUG_CONSOLE", 0);
            if( debugConsoleOn == 1){
                debugConsole.setChecked(true);
                DebugConsole.isOn = true;
            }else{
                debugConsole.setChecked(false);
                DebugConsole.isOn = false;
            }
            debugConsole.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        DebugConsole.isOn = true;
                        UtilSharedPreferences.putInt(TestActivity.this, "INT_DEBUG_CONSOLE", 1);
                    } else {
                        DebugConsole.isOn = false;
                        UtilSharedPreferences.putInt(TestActivity.this, "INT_DEBUG_CONSOLE", 0);
                        // Turning the console off also destroys the console instance, not just the
                        // flag.
                        DebugConsole.getInstance(TestActivity.this).destroy();
                    }
                }
            });
            /**
             * DEBUGGING PRELOAD
             */
            debugPreload = (CheckBox) findViewById(R.id.checkbox_debug_preload);
            // The preload option is a plain boolean preference. The listener only writes it, and
            // nothing else happens here.
            if( UtilSharedPreferences.getBoolean(this, "IS_DEBUG_PRELOAD", false)){
                debugPreload.setChecked(true);
            }else{
                debugPreload.setChecked(false);
            }
            debugPreload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        UtilSharedPreferences.putBoolean(TestActivity.this, "IS_DEBUG_PRELOAD", true);
                    } else {
                        UtilSharedPreferences.putBoolean(TestActivity.this, "IS_DEBUG_PRELOAD", false);
                    }
                }
            });

            /**
             * 프론트 안내 팝업
             */
            RadioGroup popupRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_popup_alert);
            // A value of 1 forces the front notice popup to show, and 0 keeps the default
            // behavior.
            int popupOnOff = UtilSharedPreferences.getInt( this, "INT_FORCE_SHOW_FRONT_POPUP", 0);
            if( popupOnOff == 1){
                popupRadioGroup.check(R.id.radioButton_popup_alert_force_show);
            }else{
                popupRadioGroup.check(R.id.radioButton_popup_alert_default);
            }
            popupRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioBtn = group.findViewById(checkedId);
                    // The null check covers a cleared group, where checkedId is -1 and
                    // findViewById finds nothing. In that case no preference is written.
                    if (radioBtn != null) {
                        if (checkedId == R.id.radioButton_popup_alert_force_show) {
                            UtilSharedPreferences.putInt(TestActivity.this, "INT_FORCE_SHOW_FRONT_POPUP", 1);
                        } else {
                            UtilSharedPreferences.putInt(TestActivity.this, "INT_FORCE_SHOW_FRONT_POPUP", 0);
                        }
                    }
                }
            });

            /**
             * 메인탭 숨김 데이터 사용 여부
             */
            View layoutHiddenTab = findViewById(R.id.menu_maintab_sub_hidden_data);
            RadioGroup hiddenTabRadio = (RadioGroup) findViewById(R.id.radiogroup_hidden_maintab_data);
            // The hidden main tab section is made visible every time, whatever the saved value.
            layoutHiddenTab.setVisibility(View.VISIBLE);
            int hiddenTab = UtilSharedPreferences.getInt(this, "INT_MAINTAB_HIDDEN_DATA", 0);
            if (hiddenTab == 1){
                hiddenTabRadio.check(R.id.radiobutton_maintab_hidden_data_on);
            } else {
                hiddenTabRadio.check(R.id.radiobutton_maintab_hidden_data_off);
            }
            hiddenTabRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioBtn = group.findViewById(checkedId);
                    if (null != radioBtn) {
                        if (checkedId == R.id.radiobutton_maintab_hidden_data_on) {
                            UtilSharedPreferences.putInt(TestActivity.this, "INT_MAINTAB_HIDDEN_DATA", 1);
                        } else {
                            UtilSharedPreferences.putInt(TestActivity.this, "INT_MAINTAB_HIDDEN_DATA", 0);
                        }
                    }
                }
            });


            /**
             * PUI 페이지 처리 방식 선택 (네이티브 / 갤러리)
             */
            RadioGroup puiRadio = (RadioGroup) findViewById(R.id.radiogroup_pui);
            // A value of 1 selects the gallery handling for PUI pages, and any other value selects
            // native.
            int puiGallery = UtilSharedPreferences.getInt(this, "INT_PUI_GALLERY", 0);
            if( puiGallery == 1){
                puiRadio.check(R.id.rediobutton_pui_gallery);
            }else{
                puiRadio.check(R.id.rediobutton_pui_native);
            }
            puiRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioBtn = group.findViewById(checkedId);
                    if (radioBtn != null) {
                        if (checkedId == R.id.rediobutton_pui_gallery) {
                            UtilSharedPreferences.putInt(TestActivity.this, "INT_PUI_GALLERY", 1);
                        } else {
                            UtilSharedPreferences.putInt(TestActivity.this, "INT_PUI_GALLERY", 0);
                        }
                    }
                }
            });

            /**
             * 이미지 Resize 기능 사용 여부
             */
            RadioGroup imageResizeRadio = (RadioGroup) findViewById(R.id.radiogroup_image_resize);
            // Despite its INT_ prefix, this key is read and written as a boolean here. Reads must
            // use getBoolean to match.
            boolean sharedImageResize = UtilSharedPreferences.getBoolean(this, "INT_IMAGE_RESIZE", false);
            if( sharedImageResize ){
                imageResizeRadio.check(R.id.rediobutton_image_resize_true);
            }else{
                imageResizeRadio.check(R.id.rediobutton_image_resize_false);
            }
            imageResizeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioBtn = group.findViewById(checkedId);
                    if (radioBtn != null) {
                        if (checkedId == R.id.rediobutton_image_resize_true) {
                            UtilSharedPreferences.putBoolean(TestActivity.this, "INT_IMAGE_RESIZE", true);
                        } else {
                            UtilSharedPreferences.putBoolean(TestActivity.this, "INT_IMAGE_RESIZE", false);
                        }
                    }
                }
            });

            /**
             *  빌드 정보 출력.
             */
            String trunk_revision = "201806211714";
            try{
                // Builds "versionName.trunk_revision". If versionName is "1.2.3", the text ends in
                // "1.2.3." followed by the fixed suffix, the same string used in the password
                // dialog title.
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "." + trunk_revision;
                TextView buildVersion = (TextView) findViewById(R.id.cv_build_version);
                buildVersion.setText("URL 빌드버전 : " + version);
            }catch(PackageManager.NameNotFoundException e){
                // If the package lookup fails, the build version view keeps its layout text.
                Trace.e(e);
            }

		} // else ...
	}

	@Override
	public void onClick(View v) {
		// Button ids map to managed dialog ids: 1 edits the URL, 2 searches cookies, 4 opens a
		// product page, and 6 opens the MW product page. showDialog builds each dialog once and
		// reuses it.
		switch (v.getId()) {
            case R.id.btn_url:
                showDialog(1);
                break;
            case R.id.btn_cookie:
                showDialog(2);
                break;
            case R.id.go_detail_page :
                showDialog(4);
                break;
            case R.id.go_mw_detail_page :
                showDialog(6);
              break;
            case R.id.btn_new_app :
                try {
                    // Loads the fixed TZONE URL and closes this screen. If loadUrl throws, finish
                    // is skipped and the screen stays open.
                    HBComponentManager.getInstance().loadUrl("http://m.shop.example/TZONE");
                  finish();
                } catch (Exception e) {
                    Trace.e(TestActivity.class.getSimpleName(), e);
                }
                break;
            case R.id.btn_switch:
                // Opens the AB test list screen. Its result returns through onActivityResult.
                ABTest.startTestListActivity(TestActivity.this);
                break;
			default :
                break;
		}
	}

    /**
     * Asks the current browser from HBComponentManager to print its HTML. There is no null check
     * on the returned browser.
     */
    public void printHTML() {
        HBComponentManager.getInstance().getCurrentBrowser().printHTML();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 to 3 are matched by position in onOptionsItemSelected.
        menu.add(Menu.NONE, 0, Menu.NONE, "User Agent");
        menu.add(Menu.NONE, 1, Menu.NONE, "Open Browser");
        menu.add(Menu.NONE, 2, Menu.NONE, "Clear Cache");
        menu.add(Menu.NONE, 3, Menu.NONE, "Print HTML");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case 0:
                // m_pWebView is null until onCreateCore runs, so dialog 3 is offered only after
                // the screen has been built.
                if (m_pWebView == null) {
                    Toast.makeText(getApplicationContext(), "need call function setWebView()", Toast.LENGTH_SHORT).show();
                } else {
                    showDialog(3);
                }
                break;
            case 1:
                // Hands m_strURL to any app that handles ACTION_VIEW. Before onCreateCore the
                // string is still empty.
                Uri uri = Uri.parse(m_strURL);
                Intent intent_browser = new Intent(Intent.ACTION_VIEW, uri);
                this.startActivity(intent_browser);
                break;
            case 2:
                // Passing null makes clearAppCache start at getCacheDir().
                clearAppCache(null);
                break;
            case 3:
                printHTML();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For each id, the first showDialog builds the dialog here and later calls reuse it. Per-show
     * resets therefore belong in onPrepareDialog, not in this method.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 1: // url
                TestDialog.Builder customBuilder_url = new
                        TestDialog.Builder(this);
                customBuilder_url
                        .setTitle("URL - Edit")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // dismissDialog keeps the managed dialog cached for the next
                                // showDialog(1).
                                dismissDialog(1);
                            }
                        })
                        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    // Loads the trimmed text, then records it in the recent URL
                                    // list with the current date, then closes the screen. If
                                    // loadUri throws, nothing is recorded and the screen stays
                                    // open.
                                    HBComponentManager.getInstance().loadUri(m_etUrlEditor.getText().toString().trim());

                                    String url = m_etUrlEditor.getText().toString().trim();
									RecentSearchUrlVO recentSearchUrlVO = new RecentSearchUrlVO();
									recentSearchUrlVO.setUrl(url);
									recentSearchUrlVO.setSearchDate(new Date());

									RecentSearchUrlData.getInstance(TestActivity.this).addRecentSearch(TestActivity.this, recentSearchUrlVO);

                                    finish();
                                } catch (Exception e) {
                                    Trace.e(TestActivity.class.getSimpleName(), e);
                                }
                            }
                        });
                dialog = customBuilder_url.createEditor();
                // Every TestDialog editor uses the same R.id.edittxt, so lookups are always scoped
                // to this dialog.
                m_etUrlEditor = (EditText) dialog.findViewById(R.id.edittxt);
                break;


            case 2: // cookie
                TestDialog.Builder customBuilder_cookie = new
                        TestDialog.Builder(this);
                customBuilder_cookie
                        .setTitle("COOKIE - 검색")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dismissDialog(2);
                            }
                        })
                        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                try {
                                    // Reset before each search so that a failed search cannot show
                                    // a value from an earlier one.
                                    m_strCookieValue = "";

                                    String[] temp = m_strCookies.split(";");
                                    for (String ar1 : temp) {
                                        // The search matches any cookie entry whose text contains
                                        // the input, and the last match wins. For example, input
                                        // "id" over "uid=5; sid=7" yields "7". Splitting with a
                                        // limit of 2 keeps later "=" signs in the value, so
                                        // "t=a=b" yields "a=b". If m_strCookies is null, split
                                        // throws and the catch only logs it.
                                        if (ar1.contains(m_etCookieEditor.getText())) {
                                            String[] temp1 = ar1.split("=", 2);
                                            m_strCookieValue = temp1[1];
                                        }
                                    }

                                    // A matched cookie with an empty value, such as "a=", is
                                    // reported the same way as no match.
                                    if (m_strCookieValue.length() > 0) {
                                        showDialog(5);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "검색 결과가 없습니다.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Trace.e(TestActivity.class.getSimpleName(), e);
                                }
                            }
                        });
                dialog = customBuilder_cookie.createEditor();
                m_etCookieEditor = (EditText) dialog.findViewById(R.id.edittxt);
                break;

            case 3 : // useragent
                TestDialog.Builder customBuilder_useragent = new
                        TestDialog.Builder(this);
                customBuilder_useragent
                        .setTitle("USER AGENT - Edit")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dismissDialog(3);
                            }
                        })
                        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Changes only the detached m_pWebView's user agent, not the
                                // WebViews of the browser tabs.
                                modifyUserAgent(m_etUserAgentEditor.getText().toString());
                            }
                        });
                dialog = customBuilder_useragent.createEditor();
                m_etUserAgentEditor = (EditText) dialog.findViewById(R.id.edittxt);
                break;

            case 4: // go detail page
                TestDialog.Builder customBuilder_go_detail = new
                        TestDialog.Builder(this);
                customBuilder_go_detail
                        .setTitle("상품번호 입력")
                        .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dismissDialog(4);
                            }
                        })
                        .setPositiveButton("이동", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    // Dismissal and navigation happen only for non-blank input.
                                    if (m_etGoDetailEditor.getText() != null && m_etGoDetailEditor.getText().toString().trim().length() > 0) {
                                        dialog.dismiss();
                                        // The trimmed product number is appended without URL
                                        // encoding. For example, "123" ends the URL with
                                        // "prdNo=123".
                                        String url = "http://global.m.shop.example/MW/Product/productBasicInfo.tmall?prdNo=" + m_etGoDetailEditor.getText().toString().trim();
                                        HBComponentManager.getInstance().loadUrl(url);
                                        finish();
                                    }
                                } catch (Exception e) {
                                    Trace.e(TestActivity.class.getSimpleName(), e);
                                }
                            }
                        });
                dialog = customBuilder_go_detail.createEditor();
                m_etGoDetailEditor = (EditText) dialog.findViewById(R.id.edittxt);
                // Cleared only when the dialog is built. onPrepareDialog has no case 4, so the
                // previous entry reappears when the dialog is reused.
                m_etGoDetailEditor.setText("");
                break;

            case 5: // cookie value

                TestDialog.Builder customBuilder_cookieValue = new
                        TestDialog.Builder(this);
                customBuilder_cookieValue
                        .setTitle("COOKIE - 쿠키 검색 결과")
                        .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("복사&닫기", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            try {
                                // android.content.ClipboardManager and ClipData need API 11. On
                                // older devices the copy is skipped without any notice.
                                if (android.os.Build.VERSION.SDK_INT >= 11) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("value", m_strCookieValue);
                                    clipboard.setPrimaryClip(clip);
                                }
                            } catch (Exception e) {
                                Trace.e(TestActivity.class.getSimpleName(), e);
                            }

                            }
                        });
                // Built as an editor so that onPrepareDialog case 5 can place m_strCookieValue in
                // its text field.
                dialog = customBuilder_cookieValue.createEditor();
                break;

            case 6: // go mw detail page

                TestDialog.Builder customBuilder_go_mw_detail = new
                        TestDialog.Builder(this);
                customBuilder_go_mw_detail
                        .setTitle("상품번호 입력(MW)")
                        .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dismissDialog(6);
                            }
                        })
                        .setPositiveButton("이동", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    if (m_etGoMWDetailEditor.getText() != null && m_etGoMWDetailEditor.getText().toString().trim().length() > 0) {
                                        dialog.dismiss();
                                        // Same product URL as dialog 4, with "&productType=web"
                                        // appended after the number.
                                        String url = "http://global.m.shop.example/MW/Product/productBasicInfo.tmall?prdNo=" + m_etGoMWDetailEditor.getText().toString().trim() + "&productType=web";
                                        HBComponentManager.getInstance().loadUrl(url);
                                        finish();
                                    }
                                } catch (Exception e) {
                                    Trace.e(TestActivity.class.getSimpleName(), e);
                                }
                            }
                        });
                dialog = customBuilder_go_mw_detail.createEditor();
                m_etGoMWDetailEditor = ((EditText) dialog.findViewById(R.id.edittxt));
                // Cleared only at creation, like dialog 4, because onPrepareDialog has no case 6.
                m_etGoMWDetailEditor.setText("");
                break;
        }
        return dialog;
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every show, including the first, after onCreateDialog.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 1:
                final EditText et_url = (EditText)dialog.findViewById(R.id.edittxt);

                ListView listView = (ListView) dialog.findViewById
                        (R.id.recentSearchList);

				List<RecentSearchUrlVO> recentSearchUrlVOList = RecentSearchUrlData.getInstance(this).getArrRecentSearchUrlVO();
				// A new adapter is built on each show, so the list reflects the latest saved URLs.
				// The adapter also receives the dialog itself.
				RecentSearchUrlAdapter adapter = new RecentSearchUrlAdapter(TestActivity.this, dialog, recentSearchUrlVOList);
				listView.setAdapter(adapter);

				// 최근 검색 URL 이 있으면 가장 최근 URL 로 설정.
				if(recentSearchUrlVOList != null && !recentSearchUrlVOList.isEmpty()){
					// Prefills the editor with the first stored entry, which the code treats as
					// the most recent.
					et_url.setText(recentSearchUrlVOList.get(0).getUrl());
				} else {
					// With no history, the default is the host from the url_host_11st string
					// resource, on port 9090, with path /test.jsp.
					et_url.setText("http://" + dialog.getContext().getResources().getString(R.string.url_host_11st) + ":9090/test.jsp");
				}
                break;

            case 2:
                try {
                    final EditText et_cookie = (EditText)dialog.findViewById(R.id.edittxt);
                    // Clears the search box on every show so that the previous query does not
                    // carry over.
                    et_cookie.setText("");
                } catch (Exception e) {
                    Trace.e(TestActivity.class.getSimpleName(), e);
                }
                break;

            case 3:
                final EditText et_useragent = (EditText)dialog.findViewById(R.id.edittxt);
                if (m_pWebView == null) {
                    et_useragent.setText("need setting WebView...");
                } else {
                    WebSettings webSettings = m_pWebView.getSettings();
                    // Shows the detached WebView's current user agent, which is also what
                    // modifyUserAgent later overwrites.
                    et_useragent.setText(webSettings.getUserAgentString());
                }
                break;

            case 5:
                try {
                    final EditText et_cookieValue = (EditText)dialog.findViewById(R.id.edittxt);
                    // Refreshed on every show because the dialog instance is reused across
                    // searches.
                    et_cookieValue.setText(m_strCookieValue);
                } catch (Exception e) {
                    Trace.e(TestActivity.class.getSimpleName(), e);
                }
                break;
        }
    }

    /**
     * Writes device id, phone number and Wi-Fi MAC address into m_tvPhoneState. The phone number
     * is always the empty string here.
     */
    private void getPhoneState() {
        String strDeviceId = DeviceIdUtilRenvadex.getDeviceId(this);
        String strNumber = "";
        String strMacAddress;

        WifiManager wifiMgr = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        strMacAddress = wifiInfo.getMacAddress();

        StringBuffer strBuf = new StringBuffer();

        strBuf.append("DeviceId : ");
        strBuf.append(strDeviceId);
        strBuf.append("\n");
        strBuf.append("Phone Number : ");
        strBuf.append(strNumber);
        strBuf.append("\n");
        strBuf.append("Mac Address : ");

        // A null MAC address is shown as a prompt to turn on Wi-Fi instead of the word null.
        if(strMacAddress == null)
        {
            strBuf.append("need turn on WIFI");
        }
        else
        {
            strBuf.append(strMacAddress);
        }

        m_tvPhoneState.setText(strBuf);
    }

    /**
     * Deletes the files under the directory and recurses into subdirectories, but leaves the
     * directories themselves in place. Each directory visited shows its own toast with its count
     * of direct children. For example, 3 files plus one folder holding 2 files gives "2 files
     * deleted." first, then "4 files deleted."
     */
    private void clearAppCache(File fileDir) {
        if (fileDir == null) {
            fileDir = getCacheDir();
        }
        if (fileDir != null) {
            File[] childFiles = fileDir.listFiles();
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(childFiles.length);
            strBuf.append(" files deleted.");
            for(int i=0; i<childFiles.length; i++) {
                if (childFiles[i].isDirectory()) {
                    clearAppCache(childFiles[i]);
                } else {
                    childFiles[i].delete();
                }
            }
            Toast.makeText(getApplicationContext(), strBuf, Toast.LENGTH_SHORT).show();

            if (m_pWebView != null) {
                // Runs on every call, including the recursive ones, so the WebView cache is
                // cleared once per directory visited.
                m_pWebView.clearCache(true);
            }
        }
    }

    /**
     * Assumes m_pWebView is not null. The only caller is dialog 3, which the menu opens only after
     * the WebView exists.
     */
    private void modifyUserAgent(String strInfo) {
        WebSettings webSettings = m_pWebView.getSettings();
        webSettings.setUserAgentString(strInfo);
    }

	public void restart() {
		// Needs the static Intro.instance to be set. Intro is closed first, and then restarted
		// with CLEAR_TOP.
		Intro.instance.finish();
		finish();
		Intent restartIntent = new Intent(getApplicationContext(), Intro.class);
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(restartIntent);
	}

	public void goUrl(final String url) {
		// This screen finishes first. loadUrl is then posted 500 ms later on a view inside Intro,
		// so it runs after the test screen has gone.
		finish();
		Intro.instance.findViewById(R.id.fl_top).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					HBComponentManager.getInstance().loadUrl(url);
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		}, 500);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Plab.getABTest().getSetting().onActivityResult(requestCode, resultCode, data,new Plab.ABTestListCallback(){
            @Override
            public void onClickTest(String expKey,String variation){
                if("top_gnb_adv_keyword".equals(expKey) || "GNB개편".equals(expKey)){
                    restart();
                }else if(expKey.contains("브랜드탭") ){
                    String url = "app://gopage/BRAND/reload";
                    goUrl(url);
                }else if(expKey.contains("상품상세") || expKey.contains("product_detail")){
                    // The embedded product URL is already percent-encoded, so it is passed to
                    // goUrl as is.
                    String url = "app://goproduct/http%3A%2F%2Fm.shop.example%2FMW%2Fapi%2Fapp%2Fshop%2Fproduct%2FgetProductDetail.tmall%3F%26prdNo%3D1352511906%26trTypeCd%3DMAS04%26trCtgrNo%3D950075%26appId%3D01%26appType%3Dappmw%26appVCA%3D737%26deviceID%3D00000000-0000-0000-0000-000000000000_beta%26tStoreYN%3DN%26deviceType%3Dandroid";
                    goUrl(url);
                }else if("search_filter_214".equals(expKey)){
                    try {
                        String jsonUrl = "http://m.shop.example/MW/api/app/shop/search/listing.tmall?searchKeyword=%25EB%258B%25A5%25EC%258A%25A4&decSearchKeyword=%EB%8B%A5%EC%8A%A4";
                        String url = "app://gosearch/" + URLEncoder.encode(jsonUrl, "utf-8");
                        goUrl(url);
                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }else if("category_best".equals(expKey)){
                    try {
                            String jsonUrl = "http://m.shop.example/MW/Ctgr/PageDataAjax.tmall?ctgrNo=153148&ctgrGroup=Ctgr";
                            String url = "app://gocategory/" + URLEncoder.encode(jsonUrl,"utf-8");
                            goUrl(url);
                    } catch (Exception e){
                        Trace.e(e);
                    }
                }
            }
        });
	}
}
