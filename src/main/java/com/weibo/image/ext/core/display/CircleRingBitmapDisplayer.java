/*
 * Shows each bitmap through a CircleDrawable subclass whose draw pass first strokes a thin white
 * ring just inside the drawable's bounds, then fills a circle shrunk by the ring width with the
 * inherited paint.
 */
package com.weibo.image.ext.core.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CircleRingBitmapDisplayer extends CircleBitmapDisplayer {

	private static final int RING_WIDTH = 2;

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageDrawable(new CircleRingDrawable(bitmap));
	}

	public static class CircleRingDrawable extends CircleDrawable {

		public CircleRingDrawable(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void draw(Canvas canvas) {
			// Inset by 1 pixel, half of RING_WIDTH, so the 2-pixel stroke, centered on the oval's
			// edge, stays inside mRect.
			RectF rectRing = new RectF(mRect.left + 1, mRect.top + 1, mRect.right
					- 1, mRect.bottom - 1);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.WHITE);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(RING_WIDTH);
			canvas.drawOval(rectRing, p);
			// The radius is reduced by RING_WIDTH so the filled circle sits inside the ring; for a
			// 100-pixel-wide rect the radius is 50 - 2 = 48.
			canvas.drawCircle(mRect.width() / 2f, mRect.height() / 2f, mRect.width() / 2f
					- RING_WIDTH, paint);
		}
	}

}
