/*
 * Produces a blurred bitmap; displayers pass their int depth as radius.
 */
package com.weibo.image.ext.core.display.blur;

import android.graphics.Bitmap;

public interface BlurProcess {

	Bitmap blur(Bitmap bitmap, float radius);
}
