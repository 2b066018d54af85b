package com.skplanet.imgproc.creditcardrecognizer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.skplanet.syruppay.cardrecognizedlib.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CreditCardRecognizer {
	private static final String tag = "CreditCardRecognizer";

	private static CreditCardRecognizer mRecognizer;
	private static boolean initialized = false;

	static {
		System.loadLibrary("SyrupPayCardRecognizer");
		mRecognizer = new CreditCardRecognizer();
	}

	private CreditCardRecognizer() {
	}

	public static CreditCardRecognizer getInstance() {
		return mRecognizer;
	}

	/**
	 * Reads the whole resource in 1024-byte chunks. On IOException it returns whatever was read so
	 * far, possibly an empty array.
	 */
	public static byte[] readRawFile(Context context, int id) {
		ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		try {
			InputStream in1 = context.getResources().openRawResource(id);
			while (true) {
				int read = in1.read(buf, 0, 1024);
				if (read < 0)
					break;
				bos1.write(buf, 0, read);
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return bos1.toByteArray();
	}

	public void init(Context context, AssetManager assetManager) {
		// Slot i of model_symbol pairs with slot i of model_param. Both arrays go to the native
		// side in this index order, so keep the pairs aligned.
		byte[][] model_symbol = new byte[3*2][];
		byte[][] model_param = new byte[3*2][];

		model_symbol[0] = readRawFile(context, R.raw.clsnum_mc_symbol);
		model_param[0] = readRawFile(context, R.raw.clsnum_mc);

		model_symbol[1] = readRawFile(context, R.raw.clsneg_mc_symbol);
		model_param[1] = readRawFile(context, R.raw.clsneg_mc);

		model_symbol[2] = readRawFile(context, R.raw.clsvld_mc_symbol);
		model_param[2] = readRawFile(context, R.raw.clsvld_mc);

		model_symbol[3] = readRawFile(context, R.raw.det1stnum_mc_symbol);
		model_param[3] = readRawFile(context, R.raw.det1stnum_mc);

		model_symbol[4] = readRawFile(context, R.raw.det1stvld_mc_symbol);
		model_param[4] = readRawFile(context, R.raw.det1stvld_mc);

		model_symbol[5] = readRawFile(context, R.raw.detnum_mc_symbol);
		model_param[5] = readRawFile(context, R.raw.detnum_mc);

		// The flag is static, so isInit reports the last init result for the whole process. It
		// stays false until init succeeds.
		initialized = initDlConnector(context, assetManager, model_symbol, model_param);
		Log.e(tag, "CreditCardRecognizer::init : " + initialized);
	}

	public static boolean isInit() {
		return initialized;
	}

	/**
	 * Fills cardInfo in place and returns that same object, or null when native recognition fails.
	 */
	public CardInfo recognizeCreditCard(Bitmap bmpSource, int rotate_degree, CardInfo cardInfo) {
		boolean result = doRecognizeCreditCard(bmpSource, rotate_degree, cardInfo);
		if (!result) {
			return null;
		}
		return cardInfo;
	}

	public CardInfo recognizeNumber(Bitmap bmpSource, int rotate_degree, CardInfo cardInfo) {
		Log.e(tag, "recognizeNumber called.");
		boolean result = doRecognizeNumber(bmpSource, rotate_degree, cardInfo);
		if (!result) {
			return null;
		}
		return cardInfo;
	}
	
	/**
	 * 이미지에서 번호 인식한 결과 그대로 오게 된다.
	 * @param bmpSource 원본 카드사진
	 * @param cardInfo 결과객체
	 * @return 인식 성공 여부
	 */
	public boolean recognizeNumberRaw(Bitmap bmpSource, int rotate_degree, CardInfo cardInfo) {
		Log.e(tag, "recognizeNumberRaw called.");
		return doRecognizeNumber(bmpSource, rotate_degree, cardInfo);
	}

	/**
	 * Always returns cardInfo, whatever the native call reports, so callers cannot tell success
	 * from its return value.
	 */
	public CardInfo recognizeDate(Bitmap bmpSource, int rotate_degree, CardInfo cardInfo) {
		doRecognizeDate(bmpSource, rotate_degree, cardInfo);
		return cardInfo;
	}

	private native boolean doRecognizeNumber(Bitmap bmpSource, int rotate_degree, CardInfo cardInfo);

	private native boolean doRecognizeCreditCard(Bitmap bmpSource, int rotate_degree, CardInfo cardInfo);

	private native boolean initDlConnector(Context context, AssetManager am, byte[][] model_symbol, byte[][] model_param);

	private native boolean doRecognizeDate(Bitmap bmpSource, int rotate_degree, CardInfo cardInfo);
}
