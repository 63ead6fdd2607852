/*
 * Shows the image with rounded corners and lays a radial darkening over it. The drawable rebuilds
 * its gradient each time its bounds change, centred on the image rectangle. It then draws that
 * gradient through the same rounded rectangle as the image, so the shade stays inside the corners.
 */
package com.weibo.image.ext.core.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 圆角边缘暗化displayer。
 */
public class RoundedVignetteBitmapDisplayer extends RoundedBitmapDisplayer {

	public RoundedVignetteBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}

	public RoundedVignetteBitmapDisplayer(int cornerRadiusPixels, int marginPixels) {
		super(cornerRadiusPixels, marginPixels);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageDrawable(new RoundedVignetteDrawable(bitmap, cornerRadius, margin));
	}

	/**
	 * The rounded image with a shade over it that is clear in the middle and darkens from 70% of
	 * the way out to half-transparent black at the border.
	 */
	public static class RoundedVignetteDrawable extends RoundedDrawable {

		/**
		 * Created once; each bounds change replaces only its shader.
		 */
		private final Paint vignettePaint = new Paint();

		public RoundedVignetteDrawable(Bitmap bitmap, int cornerRadius, int margin) {
			super(bitmap, cornerRadius, margin);
			vignettePaint.setAntiAlias(true);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// Half the longer side of mRect reaches the middle of the longer edges, so a 40 by 30
			// rect gives 20. The floor of 1 keeps RadialGradient from getting a zero radius on
			// empty bounds, which it rejects.
			float radius = Math.max(1f, Math.max(mRect.width(), mRect.height()) / 2f);
			// Fully transparent from the centre to 0.7 of the radius, then half-alpha black at the
			// rim. CLAMP keeps the rim shade past the radius, so the corners get the darkest tone.
			vignettePaint.setShader(new RadialGradient(mRect.centerX(), mRect.centerY(), radius,
					new int[] { 0, 0, 0x7f000000 }, new float[] { 0f, 0.7f, 1f }, Shader.TileMode.CLAMP));
		}

		@Override
		public void draw(Canvas canvas) {
			// The image is drawn first so the shade blends over it.
			super.draw(canvas);
			canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, vignettePaint);
		}
	}
}
