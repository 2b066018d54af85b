/*
 * Reads a card number and an MM/YY expiry from a bitmap through a single shared instance. init
 * loads six raw model pairs and builds two static CardDigitReaders from slots 0 and 2; until it
 * runs, every recognition method fails because the readers are null. Each recognition first turns
 * the bitmap upright. The number comes from the first read line of 13 to 19 glyphs: its digits,
 * group starts and card type are written into the caller's CardInfo, and the result depends on the
 * Luhn check. The expiry comes from the first '/' that has two glyphs on each side.
 */
package com.skplanet.imgproc.creditcardrecognizer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.skplanet.syruppay.cardrecognizedlib.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreditCardRecognizer {
	private static final String tag = "CreditCardRecognizer";

	/**
	 * Built once by the static block below; the readers and the initialized flag are static, so
	 * every caller shares them.
	 */
	private static CreditCardRecognizer mRecognizer;
	private static boolean initialized = false;

	static {
		mRecognizer = new CreditCardRecognizer();
	}

	// Readers of the card number and of the expiry, made from the models by initDlConnector.
	private static CardDigitReader numberReader;
	private static CardDigitReader dateReader;

	private CreditCardRecognizer() {
	}

	public static CreditCardRecognizer getInstance() {
		return mRecognizer;
	}

	/**
	 * Copies the resource in 1024-byte chunks. On an IOException it prints the stack trace and
	 * returns whatever bytes were read up to that point, which may be none.
	 */
	public static byte[] readRawFile(Context context, int id) {
		ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		InputStream in1 = null;
		try {
			in1 = context.getResources().openRawResource(id);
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
		finally {
			if (in1 != null) {
				try {
					in1.close();
				}
				catch (IOException ignored) {
				}
			}
		}
		return bos1.toByteArray();
	}

	public void init(Context context, AssetManager assetManager) {
		// Six slots, each pairing a symbol list with its parameters; initDlConnector uses only
		// slots 0 and 2.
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

		// initialized is true only when both readers came out non-empty. Calling init again
		// replaces the static readers.
		initialized = initDlConnector(context, assetManager, model_symbol, model_param);
		Log.e(tag, "CreditCardRecognizer::init : " + initialized);
	}

	public static boolean isInit() {
		return initialized;
	}

	/**
	 * Returns null unless both number and date succeed, but cardInfo may already hold the number
	 * and type, since those are set before the Luhn check.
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
	 * Returns cardInfo whether or not a date was found, so a failure shows only as an unchanged
	 * date field.
	 */
	public CardInfo recognizeDate(Bitmap bmpSource, int rotate_degree, CardInfo cardInfo) {
		doRecognizeDate(bmpSource, rotate_degree, cardInfo);
		return cardInfo;
	}

	/**
	 * Reads the number off the picture turned upright: the first line of 13 to 19 digits. The
	 * wider gaps in it split the groups (format), the leading digits tell the card type, and the
	 * result counts when the number passes the Luhn check.
	 */
	private boolean doRecognizeNumber(Bitmap bmpSource, int rotate_degree, CardInfo cardInfo) {
		if (numberReader == null) {
			return false;
		}
		Bitmap upright = upright(bmpSource, rotate_degree);
		// The corners span the whole upright image, starting at the top-left and going clockwise.
		cardInfo.corners = new int[]{0, 0, upright.getWidth(), 0, upright.getWidth(), upright.getHeight(), 0, upright.getHeight()};
		for (List<CardDigitReader.Glyph> line : numberReader.readLines(upright)) {
			// Only the first line of acceptable length is used. If it fails the Luhn check, false
			// is returned without trying any later lines.
			if (line.size() < 13 || line.size() > 19) {
				continue;
			}
			ArrayList<RecognizedDigit> number = new ArrayList<RecognizedDigit>();
			StringBuilder digits = new StringBuilder();
			for (CardDigitReader.Glyph glyph : line) {
				number.add(new RecognizedDigit(glyph.symbol - '0', glyph.rect, glyph.confidence));
				digits.append(glyph.symbol);
			}
			cardInfo.setNumber(number);
			cardInfo.setFormat(groupStarts(line));
			cardInfo.setType(cardType(digits.toString()).ordinal());
			// For example, "79927398713" sums to 70 in luhn and passes.
			return luhn(digits.toString());
		}
		return false;
	}

	private boolean doRecognizeCreditCard(Bitmap bmpSource, int rotate_degree, CardInfo cardInfo) {
		// The && short-circuits, so the date is read only when the number passes.
		return doRecognizeNumber(bmpSource, rotate_degree, cardInfo) && doRecognizeDate(bmpSource, rotate_degree, cardInfo);
	}

	/**
	 * Builds the readers from the models: slot 0 (number digits) and slot 2 (expiry digits and
	 * '/'), each a symbol list and the font its symbols are printed in.
	 */
	private boolean initDlConnector(Context context, AssetManager am, byte[][] model_symbol, byte[][] model_param) {
		numberReader = new CardDigitReader(model_symbol[0], model_param[0]);
		dateReader = new CardDigitReader(model_symbol[2], model_param[2]);
		return !numberReader.isEmpty() && !dateReader.isEmpty();
	}

	/** Reads MM/YY: the two digits before the first '/' and the two after it, as four digits. */
	private boolean doRecognizeDate(Bitmap bmpSource, int rotate_degree, CardInfo cardInfo) {
		if (dateReader == null) {
			return false;
		}
		for (List<CardDigitReader.Glyph> line : dateReader.readLines(upright(bmpSource, rotate_degree))) {
			// Stopping at i + 2 < size keeps two glyphs on each side of the slash. For example,
			// "12/25" has size 5, and i = 2 is checked.
			for (int i = 2; i + 2 < line.size(); i++) {
				if (line.get(i).symbol == '/') {
					ArrayList<RecognizedDigit> date = new ArrayList<RecognizedDigit>();
					for (int j : new int[]{i - 2, i - 1, i + 1, i + 2}) {
						CardDigitReader.Glyph glyph = line.get(j);
						if (glyph.symbol < '0' || glyph.symbol > '9') {
							// A non-digit beside the first '/' ends the search with false, without
							// trying other lines.
							return false;
						}
						date.add(new RecognizedDigit(glyph.symbol - '0', glyph.rect, glyph.confidence));
					}
					cardInfo.setDate(date);
					return true;
				}
			}
		}
		return false;
	}

	private static Bitmap upright(Bitmap bmpSource, int rotate_degree) {
		// Multiples of 360, including negative ones, return the same bitmap. Any other angle
		// returns a new bitmap, and a 90-degree turn swaps its width and height.
		if (rotate_degree % 360 == 0) {
			return bmpSource;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate_degree);
		return Bitmap.createBitmap(bmpSource, 0, 0, bmpSource.getWidth(), bmpSource.getHeight(), matrix, false);
	}

	/** Indexes of the digits that start a group: those after a gap clearly wider than the usual one. */
	private static ArrayList<Integer> groupStarts(List<CardDigitReader.Glyph> line) {
		// Callers pass at least 13 glyphs, so gaps is never empty.
		int[] gaps = new int[line.size() - 1];
		for (int i = 1; i < line.size(); i++) {
			gaps[i - 1] = line.get(i).rect.left - line.get(i - 1).rect.right;
		}
		int[] sorted = gaps.clone();
		Arrays.sort(sorted);
		// Takes the median gap, using the upper middle value when the count is even. For example,
		// 16 digits in groups of four give twelve 4 px gaps and three 14 px gaps; sorted[7] is 4,
		// the threshold is 10, and the starts are 4, 8 and 12.
		int usual = sorted[sorted.length / 2];
		ArrayList<Integer> starts = new ArrayList<Integer>();
		for (int i = 0; i < gaps.length; i++) {
			if (gaps[i] > usual * 2 + 2) {
				starts.add(i + 1);
			}
		}
		return starts;
	}

	private static CardInfo.CardType cardType(String digits) {
		// The order of the tests matters: a leading "1" is checked first, then the two-digit
		// prefixes. For example, "4111…" gives 41, which matches none of the 3x values and so
		// becomes VISA.
		int two = Integer.parseInt(digits.substring(0, 2));
		if (digits.startsWith("1")) {
			return CardInfo.CardType.UATP;
		} else if (two == 34 || two == 37) {
			return CardInfo.CardType.Amex;
		} else if (two == 35) {
			return CardInfo.CardType.JCB;
		} else if (two == 36 || two == 38 || two == 30) {
			return CardInfo.CardType.Diners;
		} else if (digits.startsWith("4")) {
			return CardInfo.CardType.VISA;
		} else if (two >= 51 && two <= 55) {
			return CardInfo.CardType.Master;
		} else if (two == 50 || (two >= 56 && two <= 58)) {
			return CardInfo.CardType.Maestro;
		} else if (two == 62) {
			return CardInfo.CardType.China;
		} else if (digits.startsWith("9")) {
			return CardInfo.CardType.Local;
		}
		return CardInfo.CardType.None;
	}

	/** The Luhn check digit test of card numbers. */
	private static boolean luhn(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			// Every second digit counting from the right is doubled, and 9 is subtracted from any
			// result above 9. For example, 8 becomes 16 and then 7.
			if (i % 2 == 1) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return sum % 10 == 0;
	}
}
