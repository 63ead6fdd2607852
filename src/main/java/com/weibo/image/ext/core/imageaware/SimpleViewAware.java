/*
 * Puts the image into any View by making it the background. A bitmap is first wrapped in a
 * drawable and then takes the same path as a drawable.
 */
package com.weibo.image.ext.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Wraps any View; the image becomes its background.
 */
public class SimpleViewAware extends ViewAware {

	public SimpleViewAware(View view) {
		super(view);
	}

	/**
	 * Uses setBackgroundDrawable because setBackground exists only from API 16 on.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		view.setBackgroundDrawable(drawable);
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		// Building the drawable with the view's resources gives it the display's density.
		setImageDrawableInto(new BitmapDrawable(view.getResources(), bitmap), view);
	}
}
