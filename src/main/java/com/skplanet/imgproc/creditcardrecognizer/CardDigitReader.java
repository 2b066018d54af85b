/*
 * Reads printed characters by template matching. The constructor draws each symbol in the given
 * font, reduces the ink to a 16 by 24 grid of ink shares and records the width-to-height ratio.
 * readLines turns the picture into ink pixels with an Otsu threshold and cuts out bands of rows
 * that contain ink. It then cuts each band into runs of columns with ink, and matches each run
 * against every template by the difference between the grids and a penalty for a different ratio.
 * The templates and the picture go through the same ink, inkBox and grid steps, which is what
 * makes their grids comparable.
 */
package com.skplanet.imgproc.creditcardrecognizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the characters printed on a card picture. The picture is split into dark-on-light (or
 * light-on-dark) ink, the ink into lines and each line into glyphs; each glyph is matched with
 * the model's symbols drawn in the model's font.
 */
class CardDigitReader {
	/**
	 * Each glyph and each template becomes 16 × 24 = 384 cells.
	 */
	private static final int GRID_W = 16;
	private static final int GRID_H = 24;

	/** One character read off the picture. */
	static class Glyph {
		char symbol;
		Rect rect;
		float confidence;
	}

	private final char[] symbols;
	private final float[][] templates;
	private final float[] aspects;

	/**
	 * symbol is the model's symbol list (e.g. "0123456789"), param the font family its
	 * characters are printed in (e.g. "monospace").
	 */
	CardDigitReader(byte[] symbol, byte[] param) {
		Charset utf8 = Charset.forName("UTF-8");
		// Each character of the trimmed text is one symbol; an empty list leaves no templates, and
		// isEmpty then returns true.
		symbols = new String(symbol, utf8).trim().toCharArray();
		Typeface face = Typeface.create(new String(param, utf8).trim(), Typeface.NORMAL);
		templates = new float[symbols.length][];
		aspects = new float[symbols.length];

		Paint paint = new Paint();
		paint.setTypeface(face);
		paint.setTextSize(96);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		for (int i = 0; i < symbols.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap(96, 128, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawText(String.valueOf(symbols[i]), 8, 100, paint);
			boolean[] ink = ink(bitmap);
			// A symbol that draws no ink, such as a space, gets the whole 96 × 128 area as its
			// box.
			Rect box = inkBox(ink, 96, new Rect(0, 0, 96, 128));
			templates[i] = grid(ink, 96, box);
			// For example, an ink box 40 px wide and 70 px high gives an aspect of about 0.571.
			aspects[i] = (float) box.width() / box.height();
		}
	}

	boolean isEmpty() {
		return symbols.length == 0;
	}

	/** The lines of glyphs in the picture, top to bottom, each left to right. */
	List<List<Glyph>> readLines(Bitmap picture) {
		int width = picture.getWidth();
		int height = picture.getHeight();
		boolean[] ink = ink(picture);
		List<List<Glyph>> lines = new ArrayList<List<Glyph>>();

		int y = 0;
		while (y < height) {
			// Rows without ink are skipped; the run of rows with ink that follows forms the band
			// from top up to y, with y exclusive.
			while (y < height && !rowHasInk(ink, width, y)) {
				y++;
			}
			int top = y;
			while (y < height && rowHasInk(ink, width, y)) {
				y++;
			}
			// Bands shorter than 4 rows count as noise. At the end of the picture top equals y, so
			// the difference is 0 and nothing is read.
			if (y - top >= 4) {
				List<Glyph> line = readLine(ink, width, top, y);
				if (!line.isEmpty()) {
					lines.add(line);
				}
			}
		}
		return lines;
	}

	private List<Glyph> readLine(boolean[] ink, int width, int top, int bottom) {
		List<Glyph> line = new ArrayList<Glyph>();
		int x = 0;
		while (x < width) {
			while (x < width && !columnHasInk(ink, width, x, top, bottom)) {
				x++;
			}
			int left = x;
			while (x < width && columnHasInk(ink, width, x, top, bottom)) {
				x++;
			}
			if (x > left) {
				// The box is trimmed to the ink inside these columns, so a glyph can be shorter
				// than its band.
				Rect box = inkBox(ink, width, new Rect(left, top, x, bottom));
				// Keeps only glyphs at least a third as tall as their band, which drops dots and
				// dashes. In a 30-row band, a box 9 rows high (27 < 30) is dropped and one 10 rows
				// high is kept.
				if (box.height() * 3 >= bottom - top) {
					line.add(match(ink, width, box));
				}
			}
		}
		return line;
	}

	private Glyph match(boolean[] ink, int width, Rect box) {
		float[] cells = grid(ink, width, box);
		float aspect = (float) box.width() / box.height();
		Glyph glyph = new Glyph();
		glyph.rect = box;
		// If no symbol scores above -1, or there are no symbols, the glyph keeps confidence -1 and
		// the char value 0.
		glyph.confidence = -1;
		for (int i = 0; i < symbols.length; i++) {
			float difference = 0;
			for (int c = 0; c < cells.length; c++) {
				difference += Math.abs(cells[c] - templates[i][c]);
			}
			// The score is 1 minus the mean cell difference, minus 0.3 times the absolute log of
			// the aspect ratio. For example, a mean difference of 0.1 with aspect 0.5 against a
			// template aspect of 0.6 gives 1 − 0.1 − 0.3 × 0.182 ≈ 0.845. Because the comparison
			// is strict, a tie keeps the earlier symbol.
			float score = 1 - difference / cells.length - 0.3f * Math.abs((float) Math.log(aspect / aspects[i]));
			if (score > glyph.confidence) {
				glyph.confidence = score;
				glyph.symbol = symbols[i];
			}
		}
		return glyph;
	}

	/**
	 * Ink pixels: the side of the Otsu threshold that covers fewer pixels, so dark print on a
	 * light card and light print on a dark card both count.
	 */
	private static boolean[] ink(Bitmap picture) {
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] luma = new int[pixels.length];
		int[] histogram = new int[256];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Uses integer luma weights of 0.299, 0.587 and 0.114, so the value stays within 0 to
			// 255 and indexes the histogram directly.
			luma[i] = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
			histogram[luma[i]]++;
		}
		int threshold = otsu(histogram, pixels.length);
		int dark = 0;
		for (int v = 0; v <= threshold; v++) {
			dark += histogram[v];
		}
		// Ink is taken to be dark when the pixels at or below the threshold are at most half of
		// all pixels; for example 2000 of 10000 pixels. On an exact half, ink is dark.
		boolean darkInk = dark * 2 <= pixels.length;
		boolean[] ink = new boolean[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			ink[i] = darkInk ? luma[i] <= threshold : luma[i] > threshold;
		}
		return ink;
	}

	/**
	 * Picks the level v that maximises below × above × (meanBelow − meanAbove)², where v itself
	 * belongs to the lower class. With a single grey level no split is scored and 127 is returned,
	 * and ink then marks no pixels: at luma 255 none are ≤ 127, and at luma 50 none are > 127.
	 */
	private static int otsu(int[] histogram, int total) {
		long sum = 0;
		for (int v = 0; v < 256; v++) {
			sum += (long) v * histogram[v];
		}
		long sumBelow = 0;
		int below = 0;
		double best = -1;
		int threshold = 127;
		for (int v = 0; v < 256; v++) {
			below += histogram[v];
			// Leading empty levels give no lower class to split from.
			if (below == 0) {
				continue;
			}
			int above = total - below;
			// Once every pixel is at or below v, no split is left to score.
			if (above == 0) {
				break;
			}
			sumBelow += (long) v * histogram[v];
			double meanBelow = (double) sumBelow / below;
			double meanAbove = (double) (sum - sumBelow) / above;
			// Casting below to double first keeps the product from overflowing int on large
			// pictures.
			double between = (double) below * above * (meanBelow - meanAbove) * (meanBelow - meanAbove);
			if (between > best) {
				best = between;
				threshold = v;
			}
		}
		return threshold;
	}

	/**
	 * The ink array is row-major: the pixel at (x, y) is at index y × width + x.
	 */
	private static boolean rowHasInk(boolean[] ink, int width, int y) {
		for (int x = 0; x < width; x++) {
			if (ink[y * width + x]) {
				return true;
			}
		}
		return false;
	}

	private static boolean columnHasInk(boolean[] ink, int width, int x, int top, int bottom) {
		for (int y = top; y < bottom; y++) {
			if (ink[y * width + x]) {
				return true;
			}
		}
		return false;
	}

	/** The smallest rectangle holding the ink inside area. */
	private static Rect inkBox(boolean[] ink, int width, Rect area) {
		// The bounds start inverted, so the first ink pixel sets all four. If right is still less
		// than left, no ink was found and the whole area is returned.
		int left = area.right;
		int top = area.bottom;
		int right = area.left - 1;
		int bottom = area.top - 1;
		for (int y = area.top; y < area.bottom; y++) {
			for (int x = area.left; x < area.right; x++) {
				if (ink[y * width + x]) {
					left = Math.min(left, x);
					top = Math.min(top, y);
					right = Math.max(right, x);
					bottom = Math.max(bottom, y);
				}
			}
		}
		// Adding 1 turns the inclusive maximum into the exclusive right and bottom that Rect uses.
		return right < left ? new Rect(area) : new Rect(left, top, right + 1, bottom + 1);
	}

	/** The share of ink in each cell of a GRID_W x GRID_H grid laid over box. */
	private static float[] grid(boolean[] ink, int width, Rect box) {
		float[] cells = new float[GRID_W * GRID_H];
		for (int gy = 0; gy < GRID_H; gy++) {
			// Cell edges come from integer division. For a box smaller than the grid, max(y0 + 1,
			// …) gives each cell at least one pixel, so cells repeat rows rather than come out
			// empty; at a height of 12, cells 0 and 1 both cover the first row.
			int y0 = box.top + gy * box.height() / GRID_H;
			int y1 = Math.max(y0 + 1, box.top + (gy + 1) * box.height() / GRID_H);
			for (int gx = 0; gx < GRID_W; gx++) {
				int x0 = box.left + gx * box.width() / GRID_W;
				int x1 = Math.max(x0 + 1, box.left + (gx + 1) * box.width() / GRID_W);
				int count = 0;
				for (int y = y0; y < y1; y++) {
					for (int x = x0; x < x1; x++) {
						if (ink[y * width + x]) {
							count++;
						}
					}
				}
				// Each cell holds a share from 0 to 1 of its pixels that are ink.
				cells[gy * GRID_W + gx] = (float) count / ((y1 - y0) * (x1 - x0));
			}
		}
		return cells;
	}
}
