/*
 * Wraps the Plab A/B test client in static helpers for the app. init derives two numbers from the
 * device id and installs the app's own variation rule. It also indexes lego and plan experiments
 * by trigger URL, so getLegoExp and getPlanExp can later match a URL against those triggers and
 * rewrite it for the decided variation. getVariation and the order methods forward to the client,
 * and getVariation attaches analytics events for visits and impressions. The URL maps are filled
 * only by init, so lookups made before it find nothing and return null.
 */
package com.cysanix.abtest;

import android.content.Context;
import android.text.TextUtils;

import com.cysanix.abtest.model.Experiment;
import com.cysanix.abtest.model.Variation;
import com.cysanix.abtest.strategy.VariationDecisionLogic;
import com.cysanix.abtest.util.PlabUtil;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.test.TestActivity;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GATracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ABTest {

	/**
	 * Last six hex characters of the cleaned device id, so 0 to 16777215; e.g. "...ef567890" gives
	 * 0x567890 = 5666960. It stays 0, or keeps an earlier value, when the id is shorter than 8
	 * characters.
	 */
	private static long deviceIdDecimal;
	/**
	 * Bucket 0–99 taken from the two hex characters just before the last six, mod 100; e.g. "ef" =
	 * 239 gives 39. It picks which devices are held out of, or let into, particular experiments.
	 */
	private static long samplingSeed;


	/**
	 * Installed on the scheme once init succeeds. Branches are tested in order, so a declared
	 * winner beats every holdout rule below it. Any path that matches nothing keeps the NONE
	 * variation set at the start.
	 */
	static VariationDecisionLogic variationDecisionLogic = new VariationDecisionLogic() {

		@Override
		public Variation decideVariation(Experiment experiment) {
			List<Variation> variations = experiment.getVariations();
			int sampling = 100;
			Variation result = experiment.getNoneVariation();
			long seed = getSeed(experiment);
			int cumulative = 0;
			// Traffic is summed over variation indexes 0, 3, 2, 1 in that order; indexes beyond
			// the list size are skipped.
			int weightedOrder[] = {0, 3, 2, 1};
			boolean isWinner = false;
			
			if(experiment.hasWinner()){
				isWinner = true;
				result = experiment.getWinnerVariation();
			}else if(samplingSeed < 10 && !"\ud648\ud0ed_\ud0ed\uc21c\uc11c_REODERING2".equals(experiment.getKey())){
				result = experiment.getVariation("NONE");
			//10%유저에게만 홈탭탭순서 리오더링2 실험대상 페이지별로 처리
			}else if(samplingSeed < 10 && "\ud648\ud0ed_\ud0ed\uc21c\uc11c_REODERING2".equals(experiment.getKey())){
				// Weighted pick: the first variation whose cumulative traffic exceeds seed%100
				// wins. With traffic 50/25/25 on indexes 0/1/2, the visiting order is 0, 2, 1;
				// seed%100 = 60 fails at 50 and stops at 75, choosing index 2.
				for(int i =0 ;i< weightedOrder.length;i++){
					if(weightedOrder[i] < variations.size()){
						cumulative+=variations.get(weightedOrder[i]).getTraffic();
						if(seed%100 < cumulative){
							result = variations.get(weightedOrder[i]);
							break;
						}						
					}
				}	
				
				return result;				
			//홈탭 탭순서 리오더링2 
			}else if(samplingSeed >= 10 && "\ud648\ud0ed_\ud0ed\uc21c\uc11c_REODERING2".equals(experiment.getKey())){
				result = experiment.getVariation("NONE");
			}else if("\ud3ec\ud1a0\ub9ac\ubdf0\uac1c\uc120_0530".equals(experiment.getKey())){
				// Members are split by member number: positive even goes to A, positive odd goes
				// to B, and null, zero or negative goes to NONE. A non-numeric value makes
				// parseInt throw out of this method.
				String memNo = Auth.getInstance().getMemberNo();
				if(memNo == null){
					result = experiment.getVariation("NONE");
				}else{
					int intMemNo = Integer.parseInt(memNo);
					if(intMemNo > 0 && intMemNo%2==0){
						result = experiment.getVariation("A");	
					}else if(intMemNo > 0 && intMemNo%2==1){
						result = experiment.getVariation("B");
					}else{
						result = experiment.getVariation("NONE");
					}
				}	
			 }
			else if("\uc5ec\ud589\ud0ed_\ud035\uc11c\uce58_0822".equals(experiment.getKey()) && samplingSeed < 50){
				result = experiment.getVariation("NONE");	
			//여행탭 카테고리 변경 0822
			}else if("\uc5ec\ud589\ud0ed_\uce74\ud14c\uace0\ub9ac\ubcc0\uacbd_0822".equals(experiment.getKey())
					&& samplingSeed >= 50 && samplingSeed < 100){
				result = experiment.getVariation("NONE");	
			}else if("\ud648\ud0ed_\ucd94\ucc9c\uce74\ud14c\uace0\ub9ac_MAB".equals(experiment.getKey()) && samplingSeed < 50){
				result = experiment.getVariation("NONE");	
			} else if("\ud648\ud0ed_BOTTOMPLAINCONTENT3".equals(experiment.getKey())
					&& samplingSeed >= 50 && samplingSeed < 100){
				result = experiment.getVariation("NONE");	
			} else {
				if(sampling == 100){
					// Same weighted pick as above, using the per-experiment seed, so one device
					// can land in different variations of different experiments.
					for(int i =0 ;i< weightedOrder.length;i++){
						if(weightedOrder[i] < variations.size()){
							cumulative+=variations.get(weightedOrder[i]).getTraffic();
							if(seed%100 < cumulative){
								result = variations.get(weightedOrder[i]);
								break;
							}						
						}
					}	
					
				}else{
					result = experiment.getNoneVariation();
				}
			}
			
			return result;
		}
	};
	
	private static Map<String, LegoExpInfoMeta> legoExperiments = new HashMap<String, LegoExpInfoMeta>();
	private static Map<String, PlanExpInfoMeta> planExperiments = new HashMap<String, PlanExpInfoMeta>();

	
	
	public static void setAge(int age){
		Plab.getABTest().getSetting().setAttribute("age", age);
	}
	
	public static void setSex(String sex){
		Plab.getABTest().getSetting().setAttribute("sex", sex);
	}
	
	public static void setMemberNo(String memberNo){
		Plab.getABTest().getSetting().setAttribute("memberNo", memberNo);
	}
	
	
	public static boolean isInited(){
		return Plab.getABTest().isInitialized();
	}
	
	public static void init(String deviceId, Context context, String productId, JSONObject extraMeta) {
		try {
			int appVersionInt = Mobile11stApplication.version; 

			// Strips "_beta" and dashes before taking hex suffixes. A null id throws here, and the
			// catch below skips all of init.
			deviceId = deviceId.replaceAll("_beta", "").replaceAll("-", "");
			
			if (!TextUtils.isEmpty(deviceId) && deviceId.length() >= 8) {
				int deviceIdLen = deviceId.length();
				String  last6digit = deviceId.substring(deviceIdLen - 6, deviceIdLen);
				deviceIdDecimal = Long.parseLong(last6digit, 16);
			}

			//샘플링 처리를 위한 seed
			if (!TextUtils.isEmpty(deviceId) && deviceId.length() >= 8) {
				int deviceIdLen = deviceId.length();
				String  last8digit = deviceId.substring(deviceIdLen - 8, deviceIdLen - 6);
				samplingSeed = Long.parseLong(last8digit, 16)%100;
			}
			
			if(extraMeta == null){
				extraMeta = new JSONObject();
			}

			// The decision logic and URL maps are set up only when the client reports itself
			// initialized.
			Plab.getABTest().init(context, extraMeta, null);
			
			if(Plab.getABTest().isInitialized()){
				// The app's own sampling rules decide the variations in place of the default ones.
				Plab.getABTest().getScheme().setVariationDecisionLogic(variationDecisionLogic);
				
				// Cleared first so a repeated init does not keep trigger URLs from experiments
				// that are gone or have changed.
				legoExperiments.clear();
				planExperiments.clear();
				List<Experiment> experiments = Plab.getABTest().getScheme().getExperiments();
				for(Experiment experiment : experiments){
					
					String expKey = experiment.getKey();
					// Only running or decided experiments are indexed. Their type, version and
					// trigger URLs come from the first variation's metas JSON, and experiments
					// without that JSON are skipped.
					if(experiment.isRunning() || experiment.hasWinner()){
						List<Variation> variations = experiment.getVariations();
						
						if(variations.size() > 0){
							String metaString = variations.get(0).getMetas();
							
							if(TextUtils.isEmpty(metaString) || "null".equals(metaString))continue;
							
							JSONObject meta = new JSONObject(metaString);
							
							String experimentType = meta.optString("type");
							int version = meta.optInt("version");
							
							isWinner(expKey);
							
							// Entries apply only when the meta version equals the app's version
							// code.
							if("lego".equals(experimentType) 
									&& appVersionInt == version){
								
								
								JSONArray triggerUrlArray = meta.optJSONArray("triggerUrl");
								
								// One entry per trigger URL, mapping each non-NONE variation key
								// to the replaceUrl at the same index i. A later experiment with
								// the same trigger URL overwrites the earlier one.
								for(int i = 0 ; i < triggerUrlArray.length() ; i++){
									LegoExpInfoMeta legoExpInfoMeta = new LegoExpInfoMeta();
									legoExpInfoMeta.expName = expKey;
									
									for(int j = 0 ; j < variations.size() ; j++){
										
										Variation variation = variations.get(j);
										String variationMetaString = variation.getMetas();
										// Variation 0 reuses the experiment meta already parsed;
										// other variations parse their own metas.
										JSONObject individualMeta = meta;
										
										if(!variation.isNoneVariation()){
											if(j > 0){
										
												individualMeta = new JSONObject(variationMetaString);
											}
											

											String variationName = variation.getKey();
											String replacedUrl = individualMeta.optJSONArray("replaceUrl").optString(i);
											
											legoExpInfoMeta.replaceStringByVariation.put(variationName, replacedUrl);
										}
										
									}
									
									String triggerUrlString = triggerUrlArray.optString(i);
									legoExperiments.put(triggerUrlString, legoExpInfoMeta);
								}
								
							}else if("plan".equals(experimentType) 
									&& appVersionInt == version){
								
								
								JSONArray triggerUrlArray = meta.optJSONArray("triggerUrl");
								
								// Same indexing as the lego branch, but stored in planExperiments.
								for(int i = 0 ; i < triggerUrlArray.length() ; i++){
									PlanExpInfoMeta planExpInfoMeta = new PlanExpInfoMeta();
									planExpInfoMeta.expName = expKey;
									
									for(int j = 0 ; j < variations.size() ; j++){
										
										Variation variation = variations.get(j);
										String variationMetaString = variation.getMetas();
										JSONObject individualMeta = meta;
										
										if(!variation.isNoneVariation()){
											if(j > 0){
										
												individualMeta = new JSONObject(variationMetaString);
											}
											

											String variationName = variation.getKey();
											String replacedUrl = individualMeta.optJSONArray("replaceUrl").optString(i);
											
											planExpInfoMeta.replaceStringByVariation.put(variationName, replacedUrl);
										}
										
									}
									
								
									String triggerUrlString = triggerUrlArray.optString(i);
									planExperiments.put(triggerUrlString, planExpInfoMeta);
								}
								
							}
							
							
						}

					}

				}
			}
		} catch (Exception e) {
			PlabUtil.trace(e);
		}
	}

	private static long getSeed(Experiment experiment) {
		// Mixes the device number with a hash of the experiment key, so each experiment draws its
		// own seed; only seed%100 is used by the decision.
		return ((deviceIdDecimal * PlabUtil.getHash(experiment.getKey())) % 1000000L);
	}

	public static void flush(){
		// Guards against a missing client so flush can be called before or without init.
		if (Plab.getABTest() != null) 
			Plab.getABTest().flush();
	}

	public static String getVariation(final String expKey, boolean justVariation) {
		
		
		// The callbacks report "<display name>_<variation key>", e.g. "X_A", as a custom dimension
		// and then as a click event. visitSent and impressionSent differ only in the event action.
		String variationKey = Plab.getABTest().getVariationKey(expKey, justVariation, new Plab.VariationVisitAndImpressionCallback() {
			@Override
			public void visitSent(String variationKey) {	
				String displayExperimentName = Plab.getABTest().getScheme().getExperimentDisplayName(expKey);
				displayExperimentName = displayExperimentName + "_" +  variationKey;
				
				//dimension설정
				GATracker.getInstance().setCustomDimentionForCurrentScreenForEvent(
						GALastStampManager.INDEX_AB_TEST_EVENT, displayExperimentName);
				//이벤트 전송
				GATracker.getInstance().sendClickEvent("abtest", "abTestVisit", displayExperimentName); 
				
			}
			@Override
			public void impressionSent(String variationKey) {
				String displayExperimentName = Plab.getABTest().getScheme().getExperimentDisplayName(expKey);
				displayExperimentName = displayExperimentName + "_" +  variationKey;
				
				//dimension설정
				GATracker.getInstance().setCustomDimentionForCurrentScreenForEvent(
						GALastStampManager.INDEX_AB_TEST_EVENT, displayExperimentName);
				//이벤트 전송
				GATracker.getInstance().sendClickEvent("abtest", "abTestImpression", displayExperimentName); 				
			}
		});
		
		return variationKey;
	}

	public static String getVariation(final String expKey) {
		return getVariation(expKey, false);
	}
	
	public static boolean isWinner(String expKey){
		return Plab.getABTest().getScheme().hasWinner(expKey);
	}
	
	/**
	 * 한글명 반환
	 * @param expKey
	 * @return
	 */
	public static String getDisplayExpName(String expKey){
		return Plab.getABTest().getScheme().getExperimentDisplayName(expKey);
	}
	
	public static void  subVariation(String motherExpKey,String subExpKey){
		Plab.getABTest().getScheme().subVariation(motherExpKey, subExpKey);
	}
	
	public static void  startTestListActivity(TestActivity testActivity){
		Plab.getABTest().getSetting().startTestListActivity(testActivity);
	}
	
	//전체매출
	public static void orderTotal(JSONObject extraMeta) {
		try{
			List<String> expKeyList = new ArrayList<String>();
			List<Experiment> experiments = Plab.getABTest().getScheme().getExperiments();
			Experiment experiment;

			// Experiments not yet decided are decided here with justVariation true, so they can
			// count toward total sales. Only running experiments that are decided and visited are
			// tracked.
			for(int i = 0; i < experiments.size(); ++i) {
				experiment = experiments.get(i);
				
				if(experiment.getVariationDecided() == null){
					getVariation(experiment.getKey(), true); 
				}

				if(experiment.isRunning() && experiment.getVariationDecided() != null 
						&& Plab.getABTest().getScheme().isExperimentVisit(experiment.getKey())){
					expKeyList.add(experiment.getKey());
				}
			}
			
			Plab.getABTest().track("total_order", expKeyList, extraMeta);
	
			
		}catch(Exception e){
			PlabUtil.trace(e);
		}
		
	}
	
	//연관영역 매출
	public static void orderRelatedArea(List<String> expKeyList, JSONObject extraMeta) {
		Plab.getABTest().track("experiment_order", expKeyList, extraMeta);
	}
	
	//연관화면 매출
	public static void orderRelatedScreen(List<String> expKeyList, JSONObject extraMeta) {
		Plab.getABTest().track("order", expKeyList, extraMeta);
	}

	//연관화면 매출 + 전체 매출 호출
	public static void order(List<String> expKeyList, JSONObject extraMeta) {
		orderRelatedScreen(expKeyList, extraMeta);
		orderTotal(extraMeta);
	}
	
	public static boolean fliteredTrack(String eventName, List<String> expKeyList, JSONObject extraMeta){
		return 	Plab.getABTest().track(eventName, expKeyList, extraMeta);
	}
	
	
	/**
	 * 실험을 위해 url에 붙여주는 값들을 생성해서 반환
	 * @param url
	 * @return
	 */
	public static LegoExpInfo getLegoExp(String url) {
		return getLegoExp(url, false);
	}
	
	/**
	 * 실험을 위해 url에 붙여주는 값들을 생성해서 반환
	 * @param url
	 * @return
	 */
	public static LegoExpInfo getLegoExp(String url, boolean justVariation) {
		try {

			// HashMap order is unspecified, so if a URL contains several triggers, any one of them
			// may be the match.
			Object[] urlArray = legoExperiments.keySet().toArray();
			for (int i = 0; i < urlArray.length; i++) {
				String urlTrigger = (String) urlArray[i];
				if(url.contains(urlTrigger)){
					LegoExpInfoMeta legoInfoMeta = legoExperiments.get(urlArray[i]);
					
					LegoExpInfo legoExpInfo = new LegoExpInfo();
					legoExpInfo.expName = Plab.getABTest().getScheme().getExperimentDisplayName(legoInfoMeta.expName);
					legoExpInfo.isWinner = isWinner(legoInfoMeta.expName);
					legoExpInfo.variation = getVariation(legoInfoMeta.expName, justVariation);

					//None버전은 가지고 있지 않도록 한다.
					if("NONE".equals(legoExpInfo.variation)){
						return null;
					}					
					
					// A variation key with no entry gives null here, and contains then throws; the
					// catch returns null.
					String shouldBeReplaceString = legoInfoMeta.replaceStringByVariation.get(legoExpInfo.variation);
					//이미 교체될 문자열이 들어 있는 url은 그대로 사용한다.
					if (url.contains(shouldBeReplaceString))
					{
						legoExpInfo.newUrl = url;
					}
					else 
					{
						legoExpInfo.newUrl = url.replace(urlTrigger, shouldBeReplaceString);
					}
					return legoExpInfo;
					
				}

			}
		} catch (Exception e) {
			PlabUtil.trace(e);
		}

		return null;
	}
	
	/**
	 * 실험을 위해 url에 붙여주는 값들을 생성해서 반환
	 * @param url
	 * @return
	 */
	public static PlanExpInfo getPlanExp(String url) {
		return getPlanExp(url, false);
	}
	
	/**
	 * 실험을 위해 url에 붙여주는 값들을 생성해서 반환
	 * @param url
	 * @return
	 */
	public static PlanExpInfo getPlanExp(String url, boolean justVariation) {
		try {

			// Same matching and rewriting as getLegoExp, applied to the plan trigger map.
			Object[] urlArray = planExperiments.keySet().toArray();
			for (int i = 0; i < urlArray.length; i++) {
				String urlTrigger = (String) urlArray[i];
				if(url.contains(urlTrigger)){
					PlanExpInfoMeta planInfoMeta = planExperiments.get(urlArray[i]);
					
					PlanExpInfo planExpInfo = new PlanExpInfo();
					planExpInfo.expName = Plab.getABTest().getScheme().getExperimentDisplayName(planInfoMeta.expName);
					planExpInfo.isWinner = isWinner(planInfoMeta.expName);
					planExpInfo.variation = getVariation(planInfoMeta.expName, justVariation);

					//None버전은 가지고 있지 않도록 한다.
					if("NONE".equals(planExpInfo.variation)){
						return null;
					}					
					
					String shouldBeReplaceString = planInfoMeta.replaceStringByVariation.get(planExpInfo.variation);
					//이미 교체될 문자열이 들어 있는 url은 그대로 사용한다.
					if (url.contains(shouldBeReplaceString))
					{
						planExpInfo.newUrl = url;
					}
					else 
					{
						planExpInfo.newUrl = url.replace(urlTrigger, shouldBeReplaceString);
					}
					return planExpInfo;
					
				}

			}
		} catch (Exception e) {
			PlabUtil.trace(e);
		}

		return null;
	}

	
	//legoexp 를 담는 자료구조 
	public static class LegoExpInfo{
		public String expName;
		public String variation;
		public String newUrl;
		public boolean isWinner = false;
	}
	
	/**
	 * Stored per trigger URL by init: the experiment key and the replacement string for each
	 * non-NONE variation.
	 */
	public static class LegoExpInfoMeta{
		public String expName;
		public Map<String, String> replaceStringByVariation = new HashMap<String,String>();
	}

	//planExp 를 담는 자료구조 
	public static class PlanExpInfo{
		public String expName;
		public String variation;
		public String newUrl;
		public boolean isWinner = false;
	}
	
	/**
	 * Plan counterpart of LegoExpInfoMeta, stored per trigger URL by init.
	 */
	public static class PlanExpInfoMeta{
		public String expName;
		public Map<String, String> replaceStringByVariation = new HashMap<String,String>();
	}



	/**
	 * @param expNameList
	 * @return   TCS정보를 갖고 있는 json문자열
	 */
	public static String getTcsString(List<String> expNameList) {
		String result=null;
		//getting current experiment running
		Plab.getABTest().getScheme().getExperiments();
		// Unknown names are skipped. Each found experiment is decided first if needed, then its
		// TCS string is appended. Two matches give "[t1,t2]", and no matches give null.
		for(int i=0; i< expNameList.size();i++){
			//이름으로 주어진 실험에 대한 객체 얻어옴
			Experiment exp = Plab.getABTest().getScheme().getExperiment(expNameList.get(i));
			if(exp!=null){
				if(exp.getVariationDecided()==null){
					//bucket이 결정되지 않았다면
					getVariation(expNameList.get(i), false);
				}
				
				if(result!=null){
					result+=",";
				}
				if(result==null){
					result=exp.getTcsString(exp.getVariationDecided().getKey());
				}else{
					result+=exp.getTcsString(exp.getVariationDecided().getKey());
				}
			}
		}
		
		if(result!=null){//값이 없으면 null을 그대로 반환한다
			result="["+result+"]";
		}
		return result;
	}
	
}
