/*
 * Singleton that routes payment-page results back to callers by request type. ElevenPayOp is a
 * blank, untitled activity: on first creation it forwards token, req_type, SERVER_TYPE and
 * SPASS_APP_ID to the ElevenPay activity and waits for its result under request code 1000. The
 * result's req_type picks which listener field receives the code and message, and then the helper
 * activity finishes.
 */
package com.skplanet.payment.elevenpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

public class ElevenPayAgent {
	/**
	 * Holds the application Context of the first Context passed to getInstance; later calls reuse
	 * it regardless of their argument.
	 */
	private static ElevenPayAgent instance;

	private OnResultListener authListener;
	private OnResultListener payListener;
	private OnResultListener registerListener;
	private OnResultListener cardListener;
	private OnResultListener cancelListener;

	private Context context;

	private ElevenPayAgent(Context ctx) {
		this.context = ctx;
	}

	/**
	 * req_type 0 goes to payListener, 1 to authListener, 2 to registerListener, 3 to cardListener,
	 * and both 4 and 5 to cancelListener; any other type, or a null listener for the type, drops
	 * the result.
	 */
	private void dispatchResult(int reqType, int code, String msg) {
		if (reqType == 1 && authListener != null) {
			authListener.onResult(code, msg);
		} else if (reqType == 0 && payListener != null) {
			payListener.onResult(code, msg);
		} else if (reqType == 2 && registerListener != null) {
			registerListener.onResult(code, msg);
		} else if (reqType == 3 && cardListener != null) {
			cardListener.onResult(code, msg);
		} else if ((reqType == 4 || reqType == 5) && cancelListener != null) {
			cancelListener.onResult(code, msg);
		}
	}

	public static ElevenPayAgent getInstance(Context ctx) {
		if (instance == null) {
			// The application context is stored, not ctx itself, so the singleton does not keep
			// the calling activity.
			instance = new ElevenPayAgent(ctx.getApplicationContext());
		}

		return instance;
	}

	public interface OnResultListener {
		void onResult(int code, String msg);
	}

	public static class ElevenPayOp extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Other request codes only reach super and leave the activity open.
			if (requestCode == 1000) {
				if (data != null) {
					// -100 marks missing extras; a missing req_type matches no branch in
					// dispatchResult, so no listener is told.
					int code = data.getIntExtra("code", -100);
					String resMsg = data.getStringExtra("msg");
					int reqType = data.getIntExtra("req_type", -100);

					ElevenPayAgent.getInstance(this).dispatchResult(reqType, code, resMsg);
				}
				// finish runs even when the result carries no intent, so the blank helper closes
				// in every case with request code 1000.
				finish();
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			LinearLayout layout = new LinearLayout(this);
			// This has to come before setContentView, because Android rejects window features
			// requested after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(layout);

			// Recreated while ElevenPay is open: that page's result still comes here, so it is not
			// started again.
			if (savedInstanceState != null) {
				return;
			}

			Intent in = getIntent();
			String token = in.getStringExtra("token");
			int reqType = in.getIntExtra("req_type", -1);
			ServerType serverType = (ServerType) in.getSerializableExtra("SERVER_TYPE");
			String spassAppId = in.getStringExtra("SPASS_APP_ID");

			Intent intent = new Intent();
			// The target is named by a class string in this app's own package, so that activity
			// must be part of the host app.
			intent.setClassName(getPackageName(), "com.skplanet.payment.elevenpay.activity.ElevenPay");
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("req_type", reqType);
			intent.putExtra("token", token);
			intent.putExtra("SERVER_TYPE", serverType);
			intent.putExtra("SPASS_APP_ID", spassAppId);
			// The page's result comes back to onActivityResult above under request code 1000,
			// which is the only code it handles.
			startActivityForResult(intent, 1000);
		}
	}

	public static enum ServerType {
		DEVELOPMENT, PRODUCTION_READY, PRODUCTION;
	}
}
