/*
 * Blurs each loaded bitmap, then rounds its corners: display blurs at the set depth and passes the
 * new copy to the parent, which wraps it in a RoundedDrawable for any ImageAware.
 */
package com.weibo.image.ext.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.weibo.image.ext.core.display.blur.BlurProcess;
import com.weibo.image.ext.core.display.blur.JavaBlurProcess;

/**
 * 圆角模糊displayer。
 */
public class RoundedBlurBitmapDisplayer extends RoundedBitmapDisplayer {

	/**
	 * Blur radius, rounded by JavaBlurProcess; zero or less skips the blur passes.
	 */
	private final int depth;

	public RoundedBlurBitmapDisplayer(int roundRadius, int depth) {
		super(roundRadius);
		this.depth = depth;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		BlurProcess blurProcess = new JavaBlurProcess();
		Bitmap blur = blurProcess.blur(bitmap, depth);
		// A null or recycled result leaves the view unchanged.
		if (blur != null && !blur.isRecycled()) {
			super.display(blur, imageAware, loadedFrom);
		}
	}
}
