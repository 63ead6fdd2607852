/*
 * Checks the display drawables and the Java blur on 40-pixel bitmaps, drawing each drawable into a
 * fresh bitmap and reading pixels back. The static helpers edgeImage, render and between are
 * shared with the loader test. Native graphics mode gives real pixel values.
 */
package com.weibo.image.ext.core.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.weibo.image.ext.core.display.blur.JavaBlurProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayerTest {

	public static final int SIZE = 40;

	/** Black, with a white square in the top-left quarter: sharp edges at x = 20 and at y = 20. */
	public static Bitmap edgeImage() {
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		Paint white = new Paint();
		white.setColor(Color.WHITE);
		// SIZE / 2 is 20, so the white square covers x and y from 0 to 19.
		new Canvas(bitmap).drawRect(0, 0, SIZE / 2, SIZE / 2, white);
		return bitmap;
	}

	public static Bitmap render(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		// Bounds are set before drawing because the drawables size their shapes from them.
		drawable.setBounds(0, 0, SIZE, SIZE);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** True when the pixel is neither of the two colours of edgeImage but lies between them. */
	public static boolean between(Bitmap bitmap, int x, int y) {
		int red = Color.red(bitmap.getPixel(x, y));
		// Only red is read, because both colours are 0 or 255 in every channel, so any grey mix of
		// them lies strictly between.
		return red > 0 && red < 255;
	}

	private static Bitmap solid(int color) {
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void circleIsCutOutAndTheRingIsWhiteAtItsEdge() {
		Bitmap circle = render(new CircleBitmapDisplayer.CircleDrawable(solid(Color.RED)));
		// The corners lie outside the inscribed circle of radius 20, so they stay transparent.
		assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
		assertEquals(0, Color.alpha(circle.getPixel(SIZE - 1, SIZE - 1)));
		assertEquals(Color.RED, circle.getPixel(SIZE / 2, SIZE / 2));

		Bitmap ring = render(new CircleRingBitmapDisplayer.CircleRingDrawable(solid(Color.RED)));
		// Red has no green or blue, so high green and blue at (20, 1), near the circle's top, can
		// come only from the white ring.
		int edge = ring.getPixel(SIZE / 2, 1);
		assertTrue(Color.green(edge) > 200 && Color.blue(edge) > 200);
		assertEquals(0, Color.alpha(ring.getPixel(0, 0)));
		assertEquals(Color.RED, ring.getPixel(SIZE / 2, SIZE / 2));
	}

	@Test
	public void vignetteDarkensTheRoundedImageTowardItsBorder() {
		Bitmap plain = render(new RoundedBitmapDisplayer.RoundedDrawable(solid(Color.GRAY), 8, 0));
		Bitmap vignette = render(new RoundedVignetteBitmapDisplayer.RoundedVignetteDrawable(solid(Color.GRAY), 8, 0));
		assertEquals(0, Color.alpha(plain.getPixel(0, 0)));
		assertEquals(0, Color.alpha(vignette.getPixel(0, 0)));
		// The shade is fully transparent at the centre, so both drawings match there.
		assertEquals(plain.getPixel(SIZE / 2, SIZE / 2), vignette.getPixel(SIZE / 2, SIZE / 2));
		// At (20, 1), 19 of 20 radius units out and past the 0.7 stop, the shade darkens the grey.
		assertTrue(Color.red(vignette.getPixel(SIZE / 2, 1)) < Color.red(plain.getPixel(SIZE / 2, 1)));
		assertTrue(Color.red(vignette.getPixel(1, SIZE / 2)) < Color.red(plain.getPixel(1, SIZE / 2)));
	}

	@Test
	public void blurSpreadsBothEdgesAndLeavesTheSourceAsItWas() {
		Bitmap source = edgeImage();
		Bitmap blurred = new JavaBlurProcess().blur(source, 10);
		assertEquals(SIZE, blurred.getWidth());
		assertEquals(SIZE, blurred.getHeight());
		assertTrue(between(blurred, 19, 10) && between(blurred, 20, 10));
		assertTrue(between(blurred, 10, 19) && between(blurred, 10, 20));
		// The pixel on the white side stays lighter than its neighbour on the black side.
		assertTrue(Color.red(blurred.getPixel(19, 10)) > Color.red(blurred.getPixel(20, 10)));
		// The blur only reads its source, so the source's edge pixels keep their colours.
		assertEquals(Color.WHITE, source.getPixel(19, 10));
		assertEquals(Color.BLACK, source.getPixel(20, 10));
	}

	@Test
	public void blurKeepsAOneColourImageOneColour() {
		// With every pixel the same, each window sums to 2r + 1 times that colour and divides back
		// exactly, and clamping at the edges repeats that colour too, so the output must match it
		// exactly.
		Bitmap blurred = new JavaBlurProcess().blur(solid(0xff336699), 10);
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				assertEquals(0xff336699, blurred.getPixel(x, y));
			}
		}
	}
}
