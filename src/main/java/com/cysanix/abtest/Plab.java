/*
 * Runs an A/B testing client as one process-wide instance. It loads a scheme JSON, either from
 * PlabRepository in initInternal or passed to init, and builds an ABTestModel from it. It derives
 * a variation seed from the device UUID and installs a DefaultVariationDecisionLogic on every
 * experiment. getVariationKey decides and persists a variation per experiment, then reports
 * "visit" and "impression" events through track and visitIfFirst. sendEvent assembles each event
 * with uid, timestamp and attrMap attributes and hands it to PlabEventProcessor on a background
 * task. The inner Scheme and Setting classes read testModel directly, so most of their methods
 * expect init to have run.
 */
package com.cysanix.abtest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cysanix.abtest.model.ABTestModel;
import com.cysanix.abtest.model.ExclusiveGroup;
import com.cysanix.abtest.model.Experiment;
import com.cysanix.abtest.model.Variation;
import com.cysanix.abtest.strategy.DefaultVariationDecisionLogic;
import com.cysanix.abtest.strategy.VariationDecisionLogic;
import com.cysanix.abtest.util.PlabEventProcessor;
import com.cysanix.abtest.util.PlabRepository;
import com.cysanix.abtest.util.PlabUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plab {

	// DEBUG_MODE
	public static boolean DEBUG_MODE = false;
	
    /**
     * Holder idiom: the JVM creates the instance when getABTest first touches this class, and
     * class initialization makes that creation thread-safe without explicit locking.
     */
    private static class Singleton {
        private static final Plab instance = new Plab();
    }

    /**
     * One lock guards the lazy creation of both schemeInstance and settingInstance.
     */
    private final static Object schemeLock = new Object();
    private static Scheme schemeInstance = null;
    private static Setting settingInstance = null;
    
    /**
     * Holds the application context weakly, so every later use goes through get() and may see null
     * once the context is collected.
     */
    private WeakReference<Context> ctxRef;
    
    private ABTestModel testModel;
    
    /**
     * Stays -1 until init, and also after init when uniqueId is empty or shorter than 8
     * characters.
     */
    private long variationSeed = -1;
    private String uniqueId = null;
    private String appVersion = null;
    
    /**
     * Filled by Setting.setAttribute, including the attributes passed to init; sendEvent copies
     * every entry into the params of each outgoing event.
     */
    private Map<String, Object> attrMap = new HashMap<String, Object>();
    
    private Plab() {
    }
    
    public static interface OnInitComplete {
    	public void onFinish(Plab plab);
    	public void onError();
    }

    public static Plab getABTest() {
        return Singleton.instance;
    }
    
    /**
     * True once init has built testModel; with initAsync this happens on a background thread, so
     * it can read false right after initAsync returns.
     */
    public boolean isInitialized() {
    	return testModel != null;
    }

    /**
     * Loads the project's scheme from the A/B server in the background (InitTask) and reports to
     * onInitComplete there.
     */
    public void initAsync(Context ctx, Map<String, Object> attributes, OnInitComplete onInitComplete) {
    	// InitTask runs initInternal in doInBackground, so onFinish and onError are called on that
    	// background thread, not the UI thread.
    	InitTask task = new InitTask();
    	task.plab = this;
    	task.attributes = attributes;
    	task.onInitComplete = onInitComplete;
    	task.execute(ctx);
    }

    /**
     * Returns false and leaves all state untouched when the repository yields no scheme.
     */
    final boolean initInternal (Context ctx, Map<String, Object> attributes) {
    	JSONObject metaObj = PlabRepository.getScheme(ctx);
    	
    	if (metaObj == null) {
    		return false;
    	} 
    	
    	init(ctx, metaObj, attributes);
    	
    	return true;
    }
    
    /**
     * Order matters here: testModel must exist before setVariationDecisionLogic, which iterates
     * the model's experiments, and uniqueId must be read before the seed is derived from it.
     */
    public void init(Context ctx, JSONObject metaObj, Map<String, Object> attributes) {
    	this.ctxRef = new WeakReference<Context>(ctx.getApplicationContext());
    	this.testModel = ABTestModel.getInstance(ctx, metaObj);
    	
    	if (attributes != null) {
    		for (String k : attributes.keySet()) {
    			this.getSetting().setAttribute(k, attributes.get(k));
    		}
    	}
    	
    	this.uniqueId = PlabUtil.getUUID(ctx);
    	this.variationSeed = this.getVariationSeed(this.uniqueId);
    	this.getScheme().setVariationDecisionLogic(new DefaultVariationDecisionLogic(this.variationSeed));
    	
    	try {
			// Any failure reading the package info leaves appVersion as "0", so events still carry
			// a value.
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			this.appVersion = String.valueOf(packageInfo.versionCode);
    	} catch (Exception e) {
    		this.appVersion = "0";
    		PlabUtil.trace(e);
    	}
    }
    
    /**
     * Parses the last six characters as hexadecimal, giving a seed from 0 to 16777215; for
     * example, an id ending in "00a1ff" yields 41471. Those characters must be hex digits, or
     * Long.parseLong throws out of init.
     */
    private long getVariationSeed (String uniqueID) {
    	long seed = -1;
    	
    	if (!TextUtils.isEmpty(uniqueID) && uniqueID.length() >= 8) {
    		int len = uniqueID.length();
    		seed = Long.parseLong(uniqueID.substring(len - 6, len), 16);
    	}
    	
    	return seed;
    }
    
    /**
     * Passing theOnly as true only decides and returns the key; no visit or impression event is
     * sent.
     */
    public String getVariationKey (String experimentId, boolean theOnly) {
    	return getVariationKey(experimentId, theOnly, null);
    }
    
    /**
     * Returns "NONE" when not initialized, when the experiment id is unknown, or when any
     * exception is thrown.
     */
    public String getVariationKey (String experimentId, boolean theOnly, VariationVisitAndImpressionCallback variationVisitAndImpressionCallback) {
    	try {
			if (this.testModel == null) {
				return "NONE";
			}
			
			Experiment experiment = this.testModel.getExperiment(experimentId);
			
			if (experiment != null) {
				// Captured before decideVariation, so the check below can tell whether this very
				// call made the decision.
				boolean isDecided = experiment.isVariationDecided();
				
				Variation decidedVariation = experiment.decideVariation();
				
				// A fresh, real decision on a running experiment is persisted, and the experiment
				// is recorded as its exclusive group's participant. Later
				// canExperimentOccupyExclusiveGroup calls for other members of that group then
				// return false.
				if (experiment.isRunning() && !isDecided) {
					if (experiment.getVariationDecided() != null && !experiment.getVariationDecided().isNoneVariation()) {
						this.testModel.flushVariationDecided(ctxRef.get());
						
						final ExclusiveGroup exclusiveGroup = experiment.getExclusiveGroup();
						if (exclusiveGroup != null) {
							this.testModel.addParticipatingExperimentInExclusiveGroup(exclusiveGroup.getKey(), experimentId);
							this.testModel.flushParticipatedExclusive(ctxRef.get());
						}
					}
				}
				
				String decidedVariationKey = decidedVariation.getKey();
				if (!theOnly) {
					// Events go out only for a real, non-winner variation. The visit is sent once
					// per variation through visitIfFirst, while an impression is attempted on
					// every call.
					if (!decidedVariation.isNoneVariation() && !decidedVariation.isWinner()) {
						boolean isVisitSent = this.visitIfFirst("visit", experimentId, null);
						if (isVisitSent && variationVisitAndImpressionCallback != null) {
							variationVisitAndImpressionCallback.visitSent(decidedVariationKey);
						}
						decidedVariation.setTrackingEvent(true);
						this.testModel.flushTrakingEventRecord(ctxRef.get());
						// track only sends this when the experiment is running and lists
						// "impression" among its events.
						boolean isImpressionSent = this.track("impression", Arrays.asList(experimentId), null);
						if (isImpressionSent && variationVisitAndImpressionCallback != null) {
							variationVisitAndImpressionCallback.impressionSent(decidedVariationKey);
						}
					}
				}
				return decidedVariationKey;
			} 
    	} catch (Exception e) {
    		PlabUtil.trace(e);
    	}
    	
    	return "NONE";
    }
    
    /**
     * Keeps only ids whose experiment is running and contains eventId. Returns true when at least
     * one id passes, even if internalTrack then finds no decided variation to send. A null list
     * throws inside the try, so the result is false.
     */
    public boolean track(String eventId, List<String> testIdList, JSONObject params) {
    	boolean isSent = false;
    	if (this.testModel != null) {
    		try {
    			final List<String> copyTestIdList = new ArrayList<String>(); 
    			
    			for (int i = 0; i < testIdList.size(); i++) {
    				String oneTestId = testIdList.get(i);
    				if (getScheme().isExpRunningAndContainsEvent(oneTestId, eventId)) {
    					copyTestIdList.add(oneTestId);
    				}
    			}
    			
    			this.internalTrack(eventId, copyTestIdList, params);
    			
    			if (copyTestIdList.size() > 0) {
    				isSent = true;
    			}
    		} catch (Exception e) {
    			PlabUtil.trace(e);
    		}
    	}

    	return isSent;
    }
    
    /**
     * Asks the event processor to push queued events; does nothing before init or after the
     * context has been collected.
     */
    public void flush() {
    	if (this.testModel != null) {
    		Context ctx = ctxRef.get();
    		if (ctx != null) {
    			PlabEventProcessor.getInstance(ctx).flush();
    		}
    	}
    }
    
    /**
     * Marks the variation as visit-tracked before sending, so a repeated call for the same
     * experiment sends nothing and returns false. The visit is queued with dontFlushNow set to
     * true.
     */
    private boolean visitIfFirst(String eventType, String testKey, JSONObject jsonObject) {
    	boolean isSent = false;
    	if (testKey != null) {
	    	try {
	    		Experiment experiment = this.testModel.getExperiment(testKey);
	    		if (experiment != null && experiment.isRunning() && !experiment.isVariationNone() && !experiment.getVariationDecided().isVisitTracked()) {
	    			experiment.getVariationDecided().setVisitTracked(true);
	    			
	    			JSONArray tcs = new JSONArray();
	    			String tcsStr = experiment.getTcsString(experiment.getVariationDecided().getKey());
	    			tcs.put(tcsStr);
	    			
	        		sendEvent(eventType, jsonObject, tcs, true);
	        		
	    			Context context = ctxRef.get();
	    			if (context != null) {
	    				this.testModel.flushVariationVisited(context);
	    			}
	    			isSent = true;
	    		}
	    	} catch (Exception e) {
	    		PlabUtil.trace(e);
	    	}
    	}
    	
    	return isSent;
    }
    
    /**
     * Builds one tcs entry per experiment with a decided, non-none variation and sends a single
     * event for all of them. Nothing is sent when none qualify. The keys are expected to resolve
     * to experiments, which track's filter ensures.
     */
    private void internalTrack(String eventType, List<String> testKeyList, JSONObject jsonObject) {
    	try { 
    		if (!testKeyList.isEmpty()) { 
    			JSONArray tcs = new JSONArray();
    			for (int i=0; i < testKeyList.size(); i++) {
    				String oneTestKey = testKeyList.get(i);
    				Experiment experiment = this.testModel.getExperiment(oneTestKey);
    				
    				if (experiment.isVariationDecided() && !experiment.isVariationNone()) {
    					String tcsStr = experiment.getTcsString(experiment.getVariationDecided().getKey());
    					tcs.put(tcsStr);
    				}
    			}
    			
    			if (tcs.length() != 0) {
    				sendEvent(eventType, jsonObject, tcs);
    			}
    		}
    	} catch (Exception e) {
    		PlabUtil.trace(e);
    	}
    }
    
    private void sendEvent(String eventType, JSONObject jsonObject, JSONArray tcs) throws JSONException {
    	sendEvent(eventType, jsonObject, tcs, false);
    }

    /**
     * The event JSON has the keys e, tcs, et, uid, metas and params. The "Z" pattern writes a
     * numeric zone offset such as +0900.
     */
    private void sendEvent(final String eventType, JSONObject jsonObject, JSONArray tcs, final boolean dontFlushNow) throws JSONException {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    	long currentMillis = System.currentTimeMillis();
    	JSONObject wholeJson = new JSONObject();
    	wholeJson.put("e", eventType);
    	wholeJson.put("tcs", tcs);
    	wholeJson.put("et", sdf.format(new Date(currentMillis)));
    	wholeJson.put("uid", this.uniqueId);
    	
    	JSONObject metasJson = new JSONObject();
    	metasJson.put("appVersion", this.appVersion);
    	metasJson.put("sdkVersion", "1.0");
    	wholeJson.put("metas", metasJson);
    	
    	// PV를 보낼 때와 No PV를 보낼 때 JSONObject 처리
    	if (jsonObject == null) {
    		// A null params argument becomes an empty object, so attrMap attributes are still
    		// attached. A non-null object is modified in place, and attrMap values overwrite
    		// caller keys with the same name.
    		jsonObject = new JSONObject();
    	}
    	
    	for (Map.Entry<String, Object> entry : attrMap.entrySet()) {
    		jsonObject.put(entry.getKey(), entry.getValue());
    	}
    	wholeJson.put("params", jsonObject);

    	// Sending runs off the calling thread. If the context is gone by the time the task runs,
    	// the event is dropped.
    	new AsyncTask<JSONObject, Void, Void>() {

			@Override
			protected Void doInBackground(JSONObject... params) {
				Context ctx = ctxRef.get();
				if (ctx != null) {
					PlabEventProcessor.getInstance(ctx).send(params[0], dontFlushNow);
				}
				
				return null;
			}
    		
    	}.execute(wholeJson);
    }

    /**
     * Double-checked creation shares schemeLock with getSetting. The Scheme object reads whatever
     * testModel the singleton holds at call time.
     */
    public Scheme getScheme() {
    	if (schemeInstance == null) {
    		synchronized (schemeLock) {
    			if (schemeInstance == null) {
    				schemeInstance = new Scheme();
    			}
    		}
    	}
    	
    	return schemeInstance;
    }
    
    public Setting getSetting() {
    	if (settingInstance == null) {
    		synchronized (schemeLock) {
    			if (settingInstance == null) {
    				settingInstance = new Setting();
    			}
    		}
    	}
    	
    	return settingInstance;
    }
    
    /**
     * Read and write access to the model for test screens and forced variations. Only
     * getExperiment, getTestIdAt and canExperimentOccupyExclusiveGroup tolerate a null testModel.
     */
    public class Scheme {
    	Scheme() {
    	}
    	
		public List<Experiment> getExperiments () {
			return testModel.getExperiments();
		}
		
		public int getExperimentCount () {
			return testModel.getExperiments().size();
		}
		
		public Experiment getExperiment(String experimentId) {
			if (testModel == null) {
				return null;
			}
			return testModel.getExperiment(experimentId);
		}
		
		public boolean isExperimentVisit(String experimentId) {
			boolean isVisited = false; 
			if (experimentId != null) {
				Experiment experiment =  testModel.getExperiment(experimentId);
				if (experiment != null && experiment.getVariationDecided() != null && !experiment.isVariationNone()) {
					isVisited = experiment.getVariationDecided().isVisitTracked(); 
				}
			}
			
			return isVisited;
		}
		
		public boolean hasWinner(String testId) {
			Experiment experiment = this.getExperiment(testId);
			return (experiment != null && experiment.hasWinner());
		}
		
		public boolean isExpRunningAndContainsEvent(String testId, String eventId) {
			Experiment experiment = this.getExperiment(testId);
			
			return (experiment != null && experiment.isRunning() && experiment.containEvent(eventId));
		}
		
		/**
		 * The experiment id must exist in the model. The forced choice is persisted immediately
		 * through flushVariationForced.
		 */
		public void putForcedVariation(String experimentId, String variationId) {
			testModel.getExperiment(experimentId).setVariationForced(variationId);
			
			Context context = ctxRef.get();
			testModel.flushVariationForced(context); 
		}
		
		public String getForcedVariation(String experimentId) {
			if (testModel.getExperiment(experimentId).isVariationForced()) {
				return testModel.getExperiment(experimentId).getVariationForced().getKey();
			}
			return "NONE";
		}
		
		/**
		 * Clearing the decided variation as well means the next getVariationKey call decides anew
		 * instead of reusing the forced result.
		 */
		public void removeForcedVariation(String experimentId) {
			testModel.getExperiment(experimentId).removeVariationForced();
			//  remove decided variation too
			testModel.getExperiment(experimentId).removeVariationDecided();
			
			Context context = ctxRef.get();
			testModel.flushVariationForced(context); 
		}

		/**
		 * Returns "nnn" when not initialized or when index is past the end; a negative index
		 * reaches get() and throws.
		 */
		public String getTestIdAt(int index) {
			String result = "nnn";
			if (testModel != null) {
				List<Experiment> experimentList = testModel.getExperiments(); 
				if (experimentList.size() > index) {
					result = experimentList.get(index).getKey();
				}
			}
			return result;
		}
		
		public String getStatusText(String testID) {
			String result = "";
			
			Experiment experiment = testModel.getExperiment(testID);
			if (experiment != null) {
				result = experiment.getStatus().getValue();
			}
			return result;
		}

		/**
		 * Concatenates each variation key with its traffic share; for example, variations A at 50
		 * and B at 50 give "A(50%)B(50%)".
		 */
		public String getRateText(String testID) {
			String result = "";
			Experiment experiment = testModel.getExperiment(testID);
			if (experiment != null) {
				List<Variation> variations = experiment.getVariations();
				for (int i=0; i < variations.size(); i++) {
					int rate = variations.get(i).getTraffic();
					result += variations.get(i).getKey();
					result += "(" + rate + "%)";
				}
			}
			return result;
		}

		public String getVariationText(String testID, int index) {
			String result = null;
			Experiment experiment = testModel.getExperiment(testID);
			if (experiment != null) {
				List<Variation> variations = experiment.getVariations();
				if (index < variations.size()) {
					result = variations.get(index).getKey();
				}
			}
			return result;
		}

		public int getVariationCount(String testID) {
			int result = 0;
			
			Experiment experiment = testModel.getExperiment(testID);
			if (experiment != null) {
				result = experiment.getVariations().size();
			}
			return result;
		}
		
		public void setVariationDecisionLogic(VariationDecisionLogic variationDecisionLogic) {
			for (Experiment experiment : testModel.getExperiments()) {
				experiment.setVariationDecisionLogic(variationDecisionLogic);
			}
		}

		/**
		 * Returns false only when the experiment's exclusive group already has a different
		 * participating experiment recorded. It returns true with no group, no participant, or no
		 * model.
		 */
		public boolean canExperimentOccupyExclusiveGroup(Experiment experiment) {
			ExclusiveGroup exclusiveGroup = experiment.getExclusiveGroup();
			if (testModel != null && exclusiveGroup != null) {
				String exp = testModel.getParticipatingExperimentInExclusiveGroup(exclusiveGroup.getKey());
				if (exp != null) {
					return experiment.getKey().equals(exp);
				}
			}
			
			return true;
		}
		
		public String getExperimentDisplayName(String expKey) {
			String result = null;
			try {
				Experiment exp = testModel.getExperiment(expKey);
				if (exp != null) {
					// For example, key "exp1", id 12 and first-variation traffic 50 give
					// "exp1//12//50". An experiment with no variations throws, which is traced,
					// and null is returned.
					result = String.format("%s//%d//%s", exp.getKey(), exp.getId(), exp.getVariations().get(0).getTraffic());
				}
			} catch (Exception e) {
				PlabUtil.trace(e);
			}
			
			return result;
		}
		
		/**
		 * Copies the parent's decided variation key onto the sub-experiment, so both follow the
		 * same branch; nothing is persisted here.
		 */
		public void subVariation(String experimentKey, String subExperimentKey) {
			try {
				Experiment experiment = testModel.getExperiment(experimentKey);
				if (experiment != null && experiment.isVariationDecided()) {
					Experiment subExperiment = testModel.getExperiment(subExperimentKey);
					if (subExperiment != null) {
						subExperiment.setVariationDecided(experiment.getVariationDecided().getKey());
					}
				}
			} catch (Exception e) {
				PlabUtil.trace(e);
			}
		}
    }
    
    /**
     * Attribute store for events, plus the launcher and result handler for the test list screen.
     */
    public class Setting {
    	Setting () {
    	}
    	
    	public void setAttribute (String key, Object value) {
    		attrMap.put(key, value);
    	}
    	
    	/**
    	 * Request code 44123 must match the check in onActivityResult.
    	 */
    	public void startTestListActivity(Activity activity) {
    		Intent intent = new Intent(activity, PlabListActivity.class);
    		activity.startActivityForResult(intent, 44123);
    	}
    	
    	// Must call on activity result
    	public boolean onActivityResult(int requestCode, int resultCode, Intent data, ABTestListCallback abTestListCallback) {
    		// Handles only request 44123 with non-null data. The forced variation is applied and
    		// persisted only when the "variation" extra is present and the experiment exists. The
    		// callback is invoked in either case and must be non-null.
    		if (requestCode == 44123 && data != null) {
				String testId = data.getStringExtra("expKey");
				String newVariationId = data.getStringExtra("variation");
				
				if (newVariationId != null && testModel.getExperiment(testId) != null) {
					testModel.getExperiment(testId).setVariationForced(newVariationId);
					testModel.flushVariationForced(ctxRef.get());
				}
				
				abTestListCallback.onClickTest(testId, newVariationId);

    			return true;
    		}
    		return false;
    	}
    }
    
    /**
     * Receives the experiment key and chosen variation from the test list result; the variation
     * may be null.
     */
    public static interface ABTestListCallback {
    	public void onClickTest(String testId, String newVariationId);
    }
    
    /**
     * visitSent and impressionSent fire from getVariationKey only when the matching event was
     * actually handed off for sending.
     */
    public static interface VariationVisitAndImpressionCallback {
    	public void visitSent(String variationKey);
    	public void impressionSent(String variationKey);
    }
}
