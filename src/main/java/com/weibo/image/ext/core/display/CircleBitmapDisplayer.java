package com.weibo.image.ext.core.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 圆形displayer。
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageDrawable(new CircleDrawable(bitmap));
	}

	/**
	 * The bitmap stretched to the bounds, cut to the largest circle that fits them. mRect and the
	 * fitted shader in paint come from the rounded drawable with no corner radius and no margin.
	 */
	public static class CircleDrawable extends RoundedBitmapDisplayer.RoundedDrawable {

		public CircleDrawable(Bitmap bitmap) {
			super(bitmap, 0, 0);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawCircle(mRect.centerX(), mRect.centerY(), Math.min(mRect.width(), mRect.height()) / 2f, paint);
		}
	}
}
