/*
 * Blurs the loaded bitmap with a fresh JavaBlurProcess at the given depth, then shows it through
 * the parent's RoundedVignetteDrawable. The inherited cornerRadius and margin fields are set by
 * the parent constructors.
 */
package com.weibo.image.ext.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.weibo.image.ext.core.display.blur.BlurProcess;
import com.weibo.image.ext.core.display.blur.JavaBlurProcess;

/**
 * 圆角边缘模糊displayer
 */
public class RoundedVignetteBlurBitmapDisplayer extends RoundedVignetteBitmapDisplayer {

	private final int depth;

	public RoundedVignetteBlurBitmapDisplayer(int cornerRadiusPixels, int depth) {
		super(cornerRadiusPixels);
		this.depth = depth;
	}

	/**
	 * Same as the two-argument form, but also forwards a margin to the parent.
	 */
	public RoundedVignetteBlurBitmapDisplayer(int cornerRadiusPixels, int marginPixels, int depth) {
		super(cornerRadiusPixels, marginPixels);
		this.depth = depth;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		BlurProcess blurProcess = new JavaBlurProcess();
		Bitmap blur = blurProcess.blur(bitmap, depth);
		// A null or recycled result skips display, leaving the view's current drawable in place.
		if (blur != null && !blur.isRecycled()) {
			imageAware.setImageDrawable(new RoundedVignetteBitmapDisplayer.RoundedVignetteDrawable(blur, cornerRadius,
					margin));
		}
	}
}
