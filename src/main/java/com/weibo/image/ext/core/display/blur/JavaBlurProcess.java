package com.weibo.image.ext.core.display.blur;

import android.graphics.Bitmap;

/**
 * 纯Java模糊: box blurs over the rows and then the columns, three times over, which comes close to
 * a Gaussian blur. The source bitmap is only read.
 */
public class JavaBlurProcess implements BlurProcess {

	private static final int PASSES = 3;

	@Override
	public Bitmap blur(Bitmap bitmap, float radius) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		int r = Math.round(radius);
		if (r > 0) {
			int[] transposed = new int[pixels.length];
			for (int pass = 0; pass < PASSES; pass++) {
				blurRows(pixels, transposed, width, height, r);
				blurRows(transposed, pixels, height, width, r);
			}
		}

		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		return blurred;
	}

	/**
	 * Averages each pixel of each row of in over the 2r + 1 pixels around it, repeating the edge
	 * pixels past the ends, and writes the rows as columns of out. Called again with out and the
	 * sizes swapped, it blurs the columns and turns the image back.
	 */
	private static void blurRows(int[] in, int[] out, int width, int height, int r) {
		int window = 2 * r + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int a = 0, red = 0, green = 0, blue = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[row + clamp(i, width)];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				green += (p >> 8) & 0xff;
				blue += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[x * height + y] = (a / window) << 24 | (red / window) << 16 | (green / window) << 8 | blue / window;
				int in1 = in[row + clamp(x + r + 1, width)];
				int out1 = in[row + clamp(x - r, width)];
				a += (in1 >>> 24) - (out1 >>> 24);
				red += ((in1 >> 16) & 0xff) - ((out1 >> 16) & 0xff);
				green += ((in1 >> 8) & 0xff) - ((out1 >> 8) & 0xff);
				blue += (in1 & 0xff) - (out1 & 0xff);
			}
		}
	}

	private static int clamp(int i, int size) {
		return Math.min(Math.max(i, 0), size - 1);
	}
}
