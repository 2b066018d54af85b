package skt.tmall.mobile.hybrid.preload;

import android.content.Context;

import com.cysanix.abtest.ABTest;
import com.cysanix.abtest.Plab;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.tracker.Log20Tracker;

import org.json.JSONObject;

import skt.tmall.mobile.network.HttpClientUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

/**
 * Fetches the preload JSON from the server and stores it in PreloadData for the rest of the app.
 */
public class SPreloadManager {

	/** instance */
	private static SPreloadManager instance	= null;

	/** singleton pattern */
	public static SPreloadManager getInstance() {
		// The instance is created on the first call and reused after that.
		if( instance == null )
			instance = new SPreloadManager();

		return instance;
	}

	/** private constructor */
	private SPreloadManager() {	}
	
	
	/**
	 * 프리로드 파일 다운로드 서버에서 받아오기 
	 * @param context
	 * @throws Exception 
	 */
	public void loadPreloadJsonHtml(Context context) throws Exception {
		
		String strPreloadJSON = null; 
		//start: core code
		String url = Defines.getPreloadURLHtml(context);
		
		//debug
		boolean isDebug = false;
		try {
			isDebug = UtilSharedPreferences.getBoolean(context, "IS_DEBUG_PRELOAD", false);			
		} catch (Exception e) {
			Trace.e("SPreloadManager", e);
		}
		strPreloadJSON = HttpClientUtil.request(context, url, null, "UTF-8", isDebug, false);
		
		// A response that is not a JSON object throws here, so the method exits before anything is
		// stored.
		final JSONObject mPreloadJSON = new JSONObject(strPreloadJSON);
		//end: core code
		
		// This runs before the A/B test setup, so the log flag below reads the new data, and a
		// failed request or parse leaves the earlier preload data as it was.
		PreloadData.getInstance().setPreloadJson(mPreloadJSON);
		
		// A/B 테스트 초기화
		if (Trace.isDebug) {
			Plab.DEBUG_MODE = true;
		}
		// A failure while setting up A/B test values or the log flag is only logged, and the
		// preload JSON above stays stored.
		try{
			// 로그인 되어 있으면 나이, 성별, 회원식별번호를 A/B 테스트에 설정한다.
			if(Auth.getInstance().isLogin()){
				ABTest.setAge(Auth.getInstance().getAge());
				ABTest.setSex(Auth.getInstance().getSex());
				ABTest.setMemberNo(Auth.getInstance().getMemberNo());
			}
			
			Log20Tracker.ACTIVATE = PreloadData.getInstance().isLog20On();
			
		} catch (Exception e){
			Trace.e(e);
		}
	}

	/**
	 * 프리로드jsp 파일 다운로드 서버에서 받아오기 
	 * @param context
	 * @throws Exception 
	 */
	public void loadPreloadJsonJsp(Context context) throws Exception {
		
		// preload data가 이미 있으면 preload url을 다시 요청하지 않는다.
		if (PreloadData.getInstance().getPreloadJson() == null) {
			
			// This block runs only while no preload JSON is stored. Once either loader has
			// succeeded, this call does nothing.
			String strPreloadJSON = null; 
			//start: core code
			String url = Defines.getPreloadURLJsp(context);
			
			//debug
			boolean isDebug = false;
			try {
				// The flag defaults to false, and it stays false if reading the preference fails.
				isDebug = UtilSharedPreferences.getBoolean(context, "IS_DEBUG_PRELOAD", false);			
			} catch (Exception e) {
				Trace.e("SPreloadManager", e);
			}
			strPreloadJSON = HttpClientUtil.request(context, url, null, "UTF-8", isDebug, false);
			
			// A parse failure throws before anything is stored, so the next call requests the URL
			// again.
			final JSONObject mPreloadJSON = new JSONObject(strPreloadJSON);
			//end: core code
			
			PreloadData.getInstance().setPreloadJson(mPreloadJSON);
		      
		}
	}
}
