package com.weibo.image.ext.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageSwitcher;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Wraps an ImageSwitcher; the image goes in through its setImageDrawable, which switches to the
 * next view.
 */
public class ImageSwitcherAware extends ViewAware {

	public ImageSwitcherAware(View view) {
		super(view);
	}

	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		((ImageSwitcher) view).setImageDrawable(drawable);
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		setImageDrawableInto(new BitmapDrawable(view.getResources(), bitmap), view);
	}
}
