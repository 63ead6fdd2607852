/*
 * Shows the image as the blur displayer does, then fades in the wrapped view over fadeInTime. The
 * fade is started even when the blur gives no bitmap and the view keeps its old image.
 */
package com.weibo.image.ext.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 模糊渐显displayer。
 */
public class BlurFadeInBitmapDisplayer extends BlurBitmapDisplayer {

	/**
	 * Length of the fade that FadeInBitmapDisplayer.animate takes, in milliseconds.
	 */
	private final int fadeInTime;

	public BlurFadeInBitmapDisplayer(int depth, int fadeInTime) {
		super(depth);
		this.fadeInTime = fadeInTime;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		super.display(bitmap, imageAware, loadedFrom);
		FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), fadeInTime);
	}
}
