/*
 * Blurs each loaded bitmap by the configured depth with a new JavaBlurProcess, then hands the
 * blurred result to the inherited CircleDrawable and sets that on the target view.
 */
package com.weibo.image.ext.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.weibo.image.ext.core.display.blur.BlurProcess;
import com.weibo.image.ext.core.display.blur.JavaBlurProcess;

/**
 * 圆型模糊displayer。
 */
public class CircleBlurBitmapDisplayer extends CircleBitmapDisplayer {

	/**
	 * Passed unchanged as the blur radius, widened from int to float.
	 */
	private final int depth;

	public CircleBlurBitmapDisplayer(int depth) {
		super();
		this.depth = depth;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		BlurProcess blurProcess = new JavaBlurProcess();
		Bitmap blur = blurProcess.blur(bitmap, depth);
		// If the blur yields null or an already recycled bitmap, nothing is set, so the view keeps
		// whatever drawable it had.
		if (blur != null && !blur.isRecycled()) {
			imageAware.setImageDrawable(new CircleBitmapDisplayer.CircleDrawable(blur));
		}
	}
}
