/*
 * Wraps the Universal Image Loader singleton behind static calls, configuring it once with a
 * size-limited disk cache, a memory cache sized from the heap, and LIFO loading threads. Callers
 * either pass display options straight to display/load, or use create(url) to get a Builder whose
 * placeholder, flag and tuning settings become DisplayImageOptions with a matching bitmap
 * displayer. The display type is a bit set of the DISPLAY_ constants, and only certain
 * combinations map to a special displayer. init must run before any other method, since each of
 * them reads mImageLoader and the cache lookups also read mContext. getCache, getMemoryCache and
 * getDiskCache read cached bitmaps without starting a download, refilling the memory cache from
 * disk when needed.
 */
package com.weibo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.weibo.image.ext.cache.disc.naming.SimpleFileNameGenerator;
import com.weibo.image.ext.core.display.BlurBitmapDisplayer;
import com.weibo.image.ext.core.display.BlurFadeInBitmapDisplayer;
import com.weibo.image.ext.core.display.CircleBitmapDisplayer;
import com.weibo.image.ext.core.display.CircleBlurBitmapDisplayer;
import com.weibo.image.ext.core.display.CircleFadeInBitmapDisplayer;
import com.weibo.image.ext.core.display.CircleRingBitmapDisplayer;
import com.weibo.image.ext.core.display.RoundedBitmapDisplayer;
import com.weibo.image.ext.core.display.RoundedBlurBitmapDisplayer;
import com.weibo.image.ext.core.display.RoundedFadeInBitmapDisplayer;
import com.weibo.image.ext.core.display.RoundedVignetteBitmapDisplayer;
import com.weibo.image.ext.core.display.RoundedVignetteBlurBitmapDisplayer;
import com.weibo.image.ext.core.display.RoundedVignetteFadeInBitmapDisplayer;
import com.weibo.image.ext.core.imageaware.ImageSwitcherAware;
import com.weibo.image.ext.core.imageaware.SimpleViewAware;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class SinaImageLoader {

	/**
	 * Single-bit flags with values 1, 2, 4, 8, 16, 32 and 64, so they can be OR-ed together; for
	 * example DISPLAY_ROUND | DISPLAY_FADE_IN = 6 selects the rounded fade-in displayer in
	 * Builder.build.
	 */
	public static final int DISPLAY_SIMPLE  = 1;
	public static final int DISPLAY_FADE_IN = DISPLAY_SIMPLE << 1;
	public static final int DISPLAY_ROUND   = DISPLAY_SIMPLE << 2;
	public static final int DISPLAY_ROUND_VIGNETTE = DISPLAY_SIMPLE << 3;
	public static final int DISPLAY_CIRCLE  = DISPLAY_SIMPLE << 4;
	public static final int DISPLAY_CIRCLE_RING = DISPLAY_SIMPLE << 5;
	public static final int DISPLAY_BLUR  = DISPLAY_SIMPLE << 6;

	/**
	 * Set by init and read by getMaxImageSize; shared by all callers because everything here is
	 * static.
	 */
	private static Context 				mContext;
	private static ImageLoader    		mImageLoader;

	/**
	 * Synchronized so concurrent first calls configure the singleton only once. The context is
	 * stored before the isInited check, so a later call still replaces mContext while the
	 * configuration stays unchanged; cacheDir only matters on the first call.
	 */
	public static synchronized void init(Context context, String cacheDir){
		mContext = context;
		
		mImageLoader = ImageLoader.getInstance();
		if(mImageLoader.isInited()){
			return;
		}
		
		// Workers run one step below normal priority with cores + 1 threads, e.g. 9 on an 8-core
		// device, and LIFO makes the newest queued request run first. The disk cache is capped at
		// 128 MB (134,217,728 bytes), the memory cache at 25% of the max heap, and the default
		// options decode as RGB_565 at 2 bytes per pixel.
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(mContext)
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.threadPoolSize(Runtime.getRuntime().availableProcessors() + 1)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.diskCache(createDiskCache(context, cacheDir, new SimpleFileNameGenerator(), 1024 * 1024 * 128))
		.memoryCache(createMemoryCache(25))
		.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build())
		.build();
		
		mImageLoader.init(imageLoaderConfiguration);
	}

	/**
	 * Sizes the LRU memory cache as a share of the VM heap limit: with maxMemory of 256 MB and
	 * percentage 25, the cap is 64 MB, cast to int bytes.
	 */
	private static MemoryCache createMemoryCache(int percentage) {

		long available = Runtime.getRuntime().maxMemory();
		return new LruMemoryCache((int) (available * (percentage / 100.0f)));
	}

	@SuppressWarnings("static-access")
	private static DiskCache createDiskCache(Context context, String dirName, FileNameGenerator diskCacheFileNameGenerator, long limitCacheSize) {

		// The app-specific cache directory, used as the cache directory when dirName is null or
		// empty and always passed as the reserve directory.
		File reserveCacheDir = StorageUtils.getIndividualCacheDirectory(context);
		
		File diskCacheDir = null;
		
		
		if (!TextUtils.isEmpty(dirName)) {
			diskCacheDir = new File(dirName);
		} else {
				diskCacheDir = reserveCacheDir;
		}
		

		DiskCache diskCache = null;
		try {
			// LruDiscCache enforces the byte limit; if its constructor throws IOException,
			// diskCache stays null and the fallback below is used.
			diskCache = new LruDiscCache(diskCacheDir, reserveCacheDir, diskCacheFileNameGenerator, limitCacheSize, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		// The fallback keeps the same directories and name generator but has no size limit, so the
		// 128 MB cap does not apply to it.
		if(diskCache == null){
			diskCache = new UnlimitedDiscCache(diskCacheDir, reserveCacheDir, diskCacheFileNameGenerator);
		}

		return diskCache;
	}
	
	/**
	 * resume, pause, stop and destory pass straight through to the singleton and assume init has
	 * run.
	 */
	public static void resume(){
		mImageLoader.resume();
	}
	
	public static void pause(){
		mImageLoader.pause();
	}
	
	public static void stop(){
		mImageLoader.stop();
	}
	
	public static void destory(){
		mImageLoader.destroy();
	}

	public static DiskCache getDiskCache(){
		return mImageLoader.getDiskCache();
	}
	
	public static MemoryCache getMemoryCache(){
		return mImageLoader.getMemoryCache();
	}
	

	/**
	 * Sums the lengths of plain files directly inside the cache directory; subdirectories are not
	 * descended into, and a missing directory gives 0.
	 */
	public static long getUsedDiskCacheSize() {
		long size = 0;
		DiskCache diskCache = mImageLoader.getDiskCache();
		File cacheDir = diskCache.getDirectory();
		if (cacheDir.exists()) {
			if (cacheDir.isDirectory()) {
				for (File file : cacheDir.listFiles()) {
					if (file != null && file.isFile()) {
						size += file.length();
					}
				}
			}
		}

		return size;
	}

	/**
	 * Estimates bytes held by summing height × rowBytes of each live bitmap; a 1080×1920 RGB_565
	 * bitmap has 2160 row bytes and counts 4,147,200. Keys whose bitmap is gone or recycled add
	 * nothing.
	 */
	public static long getUsedMemoryCacheSize() {
		long size = 0;
		MemoryCache memoryCache = mImageLoader.getMemoryCache();
		Collection<String> keys = memoryCache.keys();
		for(String key : keys){
			Bitmap b = memoryCache.get(key);
			if(b != null && !b.isRecycled()){
				size += b.getHeight() * b.getRowBytes();
			}
		}
		return size;
	}

	public static void clearDiskCache(){
		mImageLoader.clearDiskCache();
	}
	
	public static void clearMemoryCache(){
		mImageLoader.clearMemoryCache();
	}
	

	
	/**
	 * Each shorter overload fills one more argument with a default: defaultRes 0, DISPLAY_SIMPLE,
	 * no listeners, and defaultRes reused as failRes and emptyRes.
	 */
	public static void display(String url, View view){
		display(url, view, 0);
	}
	
	public static void display(String url, View view,int defaultRes){
		display(url, view, defaultRes, DISPLAY_SIMPLE);
	}
	
	public static void display(String url, View view, int defaultRes, int displayType){ 
		display(url, view, defaultRes, displayType, null);
	}
 
	public static void display(final String url, final View view, final int defaultRes, final int displayType, final ImageLoadingListener imageLoadingListener){
		display(url, view, defaultRes, displayType, imageLoadingListener, null); 
	}
	
	public static void display(final String url, final View view, final int defaultRes, final int displayType, final ImageLoadingListener imageLoadingListener, final ImageLoadingProgressListener imageLoadingProgressListener){
		display(url, view, defaultRes, defaultRes, displayType, imageLoadingListener, imageLoadingProgressListener); 
	}
	
	public static void display(final String url, final View view, final int defaultRes, final int failRes, final int displayType, final ImageLoadingListener imageLoadingListener, final ImageLoadingProgressListener imageLoadingProgressListener){
		display(url, view, defaultRes, failRes, defaultRes,  displayType, imageLoadingListener, imageLoadingProgressListener); 
	}
	 
	public static void display(final String url, final View view,  final int defaultRes, final int failRes, final int emptyRes, final int displayType, final ImageLoadingListener imageLoadingListener, final ImageLoadingProgressListener imageLoadingProgressListener){
		// Routes through the Builder so the flag-to-displayer mapping and the placeholder
		// fallbacks are applied exactly as for create(url).
		create(url).setDefaultRes(defaultRes).setFailRes(failRes).setEmptyRes(emptyRes).setDisplayType(displayType).setImageLoadinglistener(imageLoadingListener).setImageLoadingProgressListener(imageLoadingProgressListener).into(view); 
	}
	
	/**
	 * These overloads skip the Builder and hand options to the library as given; a null options
	 * value is passed on unchanged, and the library then uses the defaults set in init.
	 */
	public static void display(String url, View view, DisplayImageOptions displayImageOptions){
		display(url, view, displayImageOptions, null);
	}
	
	public static void display(String url, View view, ImageLoadingListener imageLoadingListener){
		display(url, view, null, imageLoadingListener);
	}
	
	public static void display(String url, View view, DisplayImageOptions displayImageOptions, ImageLoadingListener imageLoadingListener){  
		display(url, view, displayImageOptions, imageLoadingListener, null);
	}
	
	/**
	 * Wraps the view in the ImageAware matching its type, which the library uses to measure the
	 * view and set the image; any other View gets SimpleViewAware. OutOfMemoryError and exceptions
	 * thrown while starting the request are printed and swallowed, so the caller gets no signal.
	 */
	public static void display(final String url, final View view, final DisplayImageOptions displayImageOptions, final ImageLoadingListener imageLoadingListener,final ImageLoadingProgressListener imageLoadingProgressListener){
		try {
			if(view instanceof ImageView){
				mImageLoader.displayImage(url, new ImageViewAware((ImageView) view), displayImageOptions, imageLoadingListener, imageLoadingProgressListener);
			}else if(view instanceof ImageSwitcher){
				mImageLoader.displayImage(url, new ImageSwitcherAware(view), displayImageOptions, imageLoadingListener, imageLoadingProgressListener);
			}else{
				mImageLoader.displayImage(url, new SimpleViewAware(view), displayImageOptions, imageLoadingListener, imageLoadingProgressListener);
			}
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Loads a bitmap with no target view and hands it to the listener; the shorter overloads pass
	 * null for size, options and progress listener.
	 */
	public static void load(String url, ImageLoadingListener imageLoadingListener){
		load(url, null, null, imageLoadingListener, null);
	}
	
	public static void load(String url, ImageSize targetImageSize, ImageLoadingListener imageLoadingListener){
		load(url, targetImageSize, null, imageLoadingListener, null);
	}
	
	public static void load(String url, DisplayImageOptions displayImageOptions, ImageLoadingListener imageLoadingListener){
		load(url, null, displayImageOptions, imageLoadingListener, null);
	}
 
	public static void load(String url, ImageSize targetImageSize, DisplayImageOptions displayImageOptions, ImageLoadingListener imageLoadingListener){
		load(url, targetImageSize, displayImageOptions, imageLoadingListener, null);
	}
	
	/**
	 * Errors are printed and swallowed the same way as in display.
	 */
	public static void load(String url, ImageSize targetImageSize, DisplayImageOptions displayImageOptions, ImageLoadingListener imageLoadingListener, ImageLoadingProgressListener imageLoadingProgressListener){
		try {
			mImageLoader.loadImage(url, targetImageSize, displayImageOptions, imageLoadingListener, imageLoadingProgressListener);
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public static Builder create(String url) {
		return new Builder(url);
	}
	
	/**
	 * Collects placeholder, effect and decoding settings for one URL; into(view) or load() turns
	 * them into a fresh DisplayImageOptions and starts the request. Setters change the instance in
	 * place and return it for chaining.
	 */
	public static class Builder {
		
		private String mUrl;
		
		/**
		 * Resource ids use values of 0 or below as unset; build replaces unset fail and empty ids
		 * with mDefaultRes, and null fail and empty drawables with mDefaultDrawable.
		 */
		private int mDefaultRes;
		private int mFailRes;
		private int mEmptyRes;
		private Drawable mDefaultDrawable;
		private Drawable mFailDrawable;
		private Drawable mEmptyDrawable;
		
		/**
		 * Defaults: plain display, corner radius 5, blur depth 10 and a 300 ms fade.
		 */
		private int mDisplayType = DISPLAY_SIMPLE;
		private int mRoundRadius = 5;
		private int mBlurDepth = 10;
		private int mFadeInTime = 300;
		
		private ImageLoadingListener mImageLoadingListener;
		private ImageLoadingProgressListener mImageLoadingProgressListener;
		private ImageSize mImageSize;
		/**
		 * No downscaling and 2-byte RGB_565 pixels unless changed; ARGB_8888 uses 4 bytes per
		 * pixel, doubling bitmap memory.
		 */
		private ImageScaleType mImageScaleType = ImageScaleType.NONE;
		private Bitmap.Config mBitmapConfig = Bitmap.Config.RGB_565;

		Builder(String url){
			mUrl = url;
		}
		
		public Builder setBitmapConfig(Bitmap.Config bitmapConfig){
			mBitmapConfig = bitmapConfig;
			return this;
		}
		
		public Builder setImageScaleType(ImageScaleType imageScaleType){
			mImageScaleType = imageScaleType;
			return this;
		}
		
		public Builder setDefaultDrawable(Drawable defaultDrawable){
			mDefaultDrawable = defaultDrawable;
			return this;
		}
		public Builder setFailDrawable(Drawable failDrawable){
			mFailDrawable = failDrawable;
			return this;
		}
		public Builder setEmptyDrawable(Drawable emptyDrawable){
			mEmptyDrawable = emptyDrawable;
			return this;
		}
		
		public Builder setDefaultRes(int defaultRes){
			mDefaultRes = defaultRes;
			return this;
		}
		public Builder setFailRes(int failRes){
			mFailRes = failRes;
			return this;
		}
		public Builder setEmptyRes(int emptyRes){
			mEmptyRes = emptyRes;
			return this;
		}
		
		/**
		 * Takes an OR of DISPLAY_ flags; build decides which combinations are recognized.
		 */
		public Builder setDisplayType(int displayType){
			mDisplayType = displayType;
			return this;
		}
		
		public Builder setRoundRadius(int roundRadius) {
			mRoundRadius = roundRadius;
			return this;
		}
		
		public Builder setBlurDepth(int blurDepth) {
			mBlurDepth = blurDepth;
			return this;
		}
		
		public Builder setFadeInTime(int fadeInTime) {
			mFadeInTime = fadeInTime;
			return this;
		}
		
		public Builder setImageLoadinglistener(
				ImageLoadingListener imageLoadingListener) {
			mImageLoadingListener = imageLoadingListener;
			return this;
		}
		
		public Builder setImageLoadingProgressListener(
				ImageLoadingProgressListener imageLoadingProgressListener) {
			mImageLoadingProgressListener = imageLoadingProgressListener;
			return this;
		}
		
		public Builder setImageSize(ImageSize imageSize) {
			mImageSize = imageSize;
			return this;
		}

		/**
		 * Fills unset fail and empty placeholders from the default ones, then maps mDisplayType to
		 * a displayer. The fallback writes back into the fields, so a later build on the same
		 * Builder sees them as already set.
		 */
		private DisplayImageOptions build(){
			
			if(mFailRes <= 0){
				mFailRes = mDefaultRes;
			}
			
			if(mEmptyRes <= 0){
				mEmptyRes = mDefaultRes;
			}
			
			if(mFailDrawable == null){
				mFailDrawable = mDefaultDrawable;
			}
			
			if(mEmptyDrawable == null){
				mEmptyDrawable = mDefaultDrawable;
			}
			
			// Both the drawable and the resource placeholders are passed; which one is shown when
			// both are set is decided inside the library's DisplayImageOptions.
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
			.showImageOnFail(mFailDrawable)
			.showImageForEmptyUri(mEmptyDrawable)
			.showImageOnLoading(mDefaultDrawable)
			.showImageOnFail(mFailRes)
			.showImageForEmptyUri(mEmptyRes)
			.showImageOnLoading(mDefaultRes)
			.imageScaleType(mImageScaleType)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(mBitmapConfig);

			DisplayImageOptions displayImageOptions = null;
			// Matches exact flag values, so any unlisted combination falls to default:
			// DISPLAY_ROUND | DISPLAY_CIRCLE = 20 and DISPLAY_BLUR | DISPLAY_ROUND |
			// DISPLAY_FADE_IN = 70 both get the plain displayer, and DISPLAY_CIRCLE_RING |
			// DISPLAY_FADE_IN = 34 does too.
			switch (mDisplayType) {
			case DISPLAY_SIMPLE:
				displayImageOptions = builder.displayer(new SimpleBitmapDisplayer()).build();
				break;
			case DISPLAY_FADE_IN:
			// DISPLAY_SIMPLE | DISPLAY_FADE_IN = 3 is treated the same as plain fade-in.
			case DISPLAY_SIMPLE | DISPLAY_FADE_IN:
				displayImageOptions = builder.displayer(new FadeInBitmapDisplayer(mFadeInTime)).build();
				break;
			case DISPLAY_ROUND:
				displayImageOptions = builder.displayer(new RoundedBitmapDisplayer(mRoundRadius)).build();
				break;
			case DISPLAY_ROUND | DISPLAY_FADE_IN:
				displayImageOptions = builder.displayer(new RoundedFadeInBitmapDisplayer(mRoundRadius, mFadeInTime)).build();
				break;
			case DISPLAY_ROUND_VIGNETTE:
				displayImageOptions = builder.displayer(new RoundedVignetteBitmapDisplayer(mRoundRadius)).build();
				break;
			case DISPLAY_ROUND_VIGNETTE | DISPLAY_FADE_IN:
				displayImageOptions = builder.displayer(new RoundedVignetteFadeInBitmapDisplayer(mRoundRadius, mFadeInTime)).build();
				break;
			case DISPLAY_CIRCLE:
				displayImageOptions = builder.displayer(new CircleBitmapDisplayer()).build();
				break;
			case DISPLAY_CIRCLE | DISPLAY_FADE_IN:
				displayImageOptions = builder.displayer(new CircleFadeInBitmapDisplayer(mFadeInTime)).build();
				break;
			case DISPLAY_CIRCLE_RING:
				displayImageOptions = builder.displayer(new CircleRingBitmapDisplayer()).build();
				break;
			case DISPLAY_BLUR:
				displayImageOptions = builder.displayer(new BlurBitmapDisplayer(mBlurDepth)).build();
				break;
			case DISPLAY_BLUR | DISPLAY_CIRCLE:
				displayImageOptions = builder.displayer(new CircleBlurBitmapDisplayer(mBlurDepth)).build();
				break;
			case DISPLAY_BLUR | DISPLAY_FADE_IN:
				displayImageOptions = builder.displayer(new BlurFadeInBitmapDisplayer(mBlurDepth, mFadeInTime)).build();
				break;
			case DISPLAY_BLUR | DISPLAY_ROUND:
				displayImageOptions = builder.displayer(new RoundedBlurBitmapDisplayer(mRoundRadius, mBlurDepth)).build();
				break;
			case DISPLAY_BLUR | DISPLAY_ROUND_VIGNETTE:
				displayImageOptions = builder.displayer(new RoundedVignetteBlurBitmapDisplayer(mRoundRadius, mBlurDepth)).build();
				break;
			default:
				displayImageOptions = builder.displayer(new SimpleBitmapDisplayer()).build();
				break;
			}
			return displayImageOptions;
		}

		/**
		 * Decodes without a view at mImageSize, which stays null unless setImageSize was called.
		 */
		public void load(){
			SinaImageLoader.load(mUrl, mImageSize, build(), mImageLoadingListener, mImageLoadingProgressListener);
		}
 		
		/**
		 * Options are built at this point, so every setter called before into takes effect.
		 */
		public void into(View view){
			SinaImageLoader.display(mUrl, view, build(), mImageLoadingListener, mImageLoadingProgressListener);			
		}

	}

	/**
	 * Every callback is empty, so a subclass overrides only the events it needs.
	 */
	public abstract static class DefaultLoadingListener implements ImageLoadingListener {
		public void onLoadingStarted(String imageUri, View view) {}

		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

		public void onLoadingCancelled(String imageUri, View view) {}
	}
	
	/**
	 * Checks memory first, then disk; a recycled memory bitmap counts as a miss. Returns null on a
	 * miss in both and never downloads.
	 */
	public static Bitmap getCache(String url, View view){
		if(url == null){
			return null;
		}
		Bitmap bitmap = getMemoryCache(url, view); 
		
		if(bitmap == null || bitmap.isRecycled()){
			bitmap = getDiskCache(url, view);
		} 
		
		return bitmap;
	}

	/**
	 * The key combines the URL with the target size derived from the view, so the same URL shown
	 * in views of different sizes has separate entries. With no view the size is the screen size,
	 * e.g. 1080×1920, with crop scaling; a non-ImageView, including an ImageSwitcher, is measured
	 * through SimpleViewAware.
	 */
	public static Bitmap getMemoryCache(String url, View view) {
		if(url == null){
			return null;
		}
		MemoryCache memoryCache = mImageLoader.getMemoryCache();
		String mkey = null;
		if(view == null){
			mkey = getMemoryCacheKey(url, new NonViewAware(getMaxImageSize(), ViewScaleType.CROP));
		}else if(view instanceof ImageView){
			mkey = getMemoryCacheKey(url, new ImageViewAware((ImageView) view));
		}else{
			mkey = getMemoryCacheKey(url, new SimpleViewAware(view));
		}
		return memoryCache.get(mkey);
	}

	/**
	 * The disk key is the raw URL, which the cache's file name generator maps to a file. The file
	 * is decoded synchronously at a size derived from the view, blocking the calling thread until
	 * the bitmap is ready.
	 */
	public static Bitmap getDiskCache(String url, View view) {
		if(url == null){
			return null;
		}
		
		DiskCache diskCache = mImageLoader.getDiskCache();
		String dkey = getDiskCacheKey(url);
		File cacheFile = diskCache.get(dkey);
		if(cacheFile == null || !cacheFile.exists()){
			return null;
		}
		
		ImageSize targetSize = null;
		
		if(view == null){
			targetSize = getMaxImageSize();
		} else if(view instanceof ImageView){
			targetSize = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware((ImageView) view), getMaxImageSize());

		}else{
			targetSize = ImageSizeUtils.defineTargetSizeForView(new SimpleViewAware(view), getMaxImageSize());
		}
		
		Bitmap bitmap = mImageLoader.loadImageSync(ImageDownloader.Scheme.FILE.wrap(cacheFile.getAbsolutePath()), targetSize);

		// Stores the decoded bitmap under the same key getMemoryCache computes for this url and
		// view, so the next getCache call for them hits memory.
		if(bitmap != null && !bitmap.isRecycled()){
			String mkey = null;
			if(view == null){
				mkey = getMemoryCacheKey(url, new NonViewAware(getMaxImageSize(), ViewScaleType.CROP));
			}else if(view instanceof ImageView){
				mkey = getMemoryCacheKey(url, new ImageViewAware((ImageView) view));
			}else{
				mkey = getMemoryCacheKey(url, new SimpleViewAware(view));
			}
			mImageLoader.getMemoryCache().put(mkey, bitmap);
		}
		
		return bitmap;
	}
	
	/**
	 * The screen's pixel size from mContext, e.g. 1080×1920 on a portrait full-HD screen, used as
	 * the upper bound for target sizes; needs init to have set mContext.
	 */
	private static ImageSize getMaxImageSize(){
		
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();  

		return new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}
	
	/**
	 * Asks the library for the view's target size capped at the screen size, then builds its
	 * memory key from the URI and that size; a null aware is replaced by a screen-sized crop
	 * target.
	 */
	private static String getMemoryCacheKey(String imageUri, ImageAware imageAware) {
		
		if(imageAware == null){
			imageAware = new NonViewAware(imageUri, getMaxImageSize(), ViewScaleType.CROP);
		}
		
		ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(imageAware, getMaxImageSize());
		return MemoryCacheUtils.generateKey(imageUri, targetSize);
	}
	
	/**
	 * Identity mapping: the disk cache receives the URL unchanged.
	 */
	private static String getDiskCacheKey(String imageUri) {
		return imageUri;
	}
}
