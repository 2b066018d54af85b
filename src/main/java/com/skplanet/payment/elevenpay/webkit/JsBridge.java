package com.skplanet.payment.elevenpay.webkit;

import android.net.Uri;
import android.text.TextUtils;

import com.skplanet.payment.common.utils.Logger;

import java.lang.reflect.InvocationTargetException;

public abstract class JsBridge {

	// URL의 host를 메서드 이름으로 보고, 쿼리 파라미터에 맞는 메서드를 리플렉션으로 호출
	public void callMethod(String url) {
		Logger.logVerbose("url : " + url);

		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String method = uri.getHost();
		String isSuccess = uri.getQueryParameter("isSuccess");
		final String response = uri.getQueryParameter("response");

		final String IS_ENABLE = "isEnable";
		final String MESSAGE = "message";
		final String CODE = "code";
		String isEnable = uri.getQueryParameter(IS_ENABLE);
		String message = uri.getQueryParameter(MESSAGE);
		String code = uri.getQueryParameter(CODE);
		
		// When isSuccess is absent but code is given, code "1" becomes "true" and any other value
		// "false", so "?code=1&msg=done" is treated as a success.
		if (TextUtils.isEmpty(isSuccess) && !TextUtils.isEmpty(code)) {
			isSuccess = uri.getQueryParameter(CODE).equals("1") ? "true" : "false";
		}
		
		String msg = uri.getQueryParameter("msg");
		String mResponse = msg;
		// A non-empty response always wins. msg is used only when response is empty and msg is
		// not; otherwise mResponse stays whatever response was, null or empty.
		if (!TextUtils.isEmpty(response) || TextUtils.isEmpty(msg)) {
			mResponse = response;
		}

		try {
			// The branch order sets the precedence: a result pair beats isEnable, which beats
			// message, and the no-argument lookup runs only when none is present. Boolean.valueOf
			// gives false for any text but a case-insensitive "true".
			if (isSuccess != null && mResponse != null) {
				getClass().getMethod(method, Boolean.class, String.class).invoke(this, Boolean.valueOf(isSuccess), mResponse);
			} else if (isEnable != null) {
				getClass().getMethod(method, Boolean.class).invoke(this, Boolean.valueOf(isEnable));
			} else if (message != null) {
				getClass().getMethod(method, String.class).invoke(this, message);
			} else {
				getClass().getMethod(method).invoke(this);
			}
		} catch (NoSuchMethodException e) {
			Logger.logException(e.getLocalizedMessage(), e);
		} catch (InvocationTargetException e) {
			Logger.logException(e.getLocalizedMessage(), e);
		} catch (IllegalAccessException e) {
			Logger.logException(e.getLocalizedMessage(), e);
		}
	}

	public abstract void onSignInResult(final Boolean isSuccess, final String response);

	public abstract void onSignUpResult(final Boolean isSuccess, final String response);

	public abstract void onExit();

	public abstract void onPaymentAuthResult(final Boolean isSuccess, final String response);

	public abstract void onSubscriptionAuthResult(final Boolean isSuccess, final String response);

	public abstract void requestOSS();

	public abstract void prepareMetadata();

	public abstract void requestCardRecognize();

	public abstract void requestSmsReceiver(final Boolean enabled);

	public abstract void requestLineNumber();

	public abstract void showToast(String message);

}
