package com.weibo.image;

import static com.weibo.image.SinaImageLoader.*;
import static com.weibo.image.ext.core.display.DisplayerTest.SIZE;
import static com.weibo.image.ext.core.display.DisplayerTest.between;
import static com.weibo.image.ext.core.display.DisplayerTest.edgeImage;
import static com.weibo.image.ext.core.display.DisplayerTest.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.weibo.image.ext.core.display.CircleBitmapDisplayer.CircleDrawable;
import com.weibo.image.ext.core.display.CircleRingBitmapDisplayer.CircleRingDrawable;
import com.weibo.image.ext.core.display.RoundedVignetteBitmapDisplayer.RoundedVignetteDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinaImageLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Context context;
	private String url;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Each test gets its own cache folder, so no cached file carries over between tests.
		init(context, folder.newFolder("cache").getPath());
		File png = folder.newFile("edge.png");
		try (OutputStream out = new FileOutputStream(png)) {
			edgeImage().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		url = "file://" + png.getPath();
	}

	@After
	public void tearDown() {
		// Without this, the next test's init would keep the old cache, as
		// initKeepsTheFirstCacheUntilDestory shows.
		destory();
	}

	/** Lets the loader's threads work and runs what they post to the main thread. */
	private static void settle(int millis, BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms until done holds or millis have passed. Idling the main looper after
		// each sleep runs on this thread the display work the loader posts.
		for (int waited = 0; waited < millis && !done.getAsBoolean(); waited += 10) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Waits up to ten seconds, then fails if the condition still does not hold.
		settle(10000, done);
		assertTrue(done.getAsBoolean());
	}

	private static Drawable shown(ImageSwitcher switcher) {
		// The switcher shows one child at a time, and its factory makes each child an ImageView.
		return ((ImageView) switcher.getCurrentView()).getDrawable();
	}

	@Test
	public void displayFillsAnImageViewAnImageSwitcherAndAPlainView() throws Exception {
		ImageView imageView = new ImageView(context);
		ImageSwitcher switcher = new ImageSwitcher(context);
		switcher.setFactory(() -> new ImageView(context));
		View view = new View(context);

		display(url, imageView);
		display(url, switcher, 0, DISPLAY_ROUND);
		display(url, view, 0, DISPLAY_CIRCLE_RING);
		await(() -> imageView.getDrawable() != null && shown(switcher) != null && view.getBackground() != null);

		assertEquals(SIZE, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
		assertEquals(RoundedDrawable.class, shown(switcher).getClass());
		assertEquals(CircleRingDrawable.class, view.getBackground().getClass());
	}

	@Test
	public void eachDisplayTypeLeavesItsDrawable() throws Exception {
		// Each row pairs a display type, sometimes ORed with DISPLAY_FADE_IN or DISPLAY_BLUR, with
		// the drawable class the view must end up holding.
		Object[][] cases = {
				{ DISPLAY_SIMPLE, BitmapDrawable.class },
				{ DISPLAY_FADE_IN, BitmapDrawable.class },
				{ DISPLAY_ROUND, RoundedDrawable.class },
				{ DISPLAY_ROUND | DISPLAY_FADE_IN, RoundedDrawable.class },
				{ DISPLAY_ROUND_VIGNETTE, RoundedVignetteDrawable.class },
				{ DISPLAY_ROUND_VIGNETTE | DISPLAY_FADE_IN, RoundedVignetteDrawable.class },
				{ DISPLAY_CIRCLE, CircleDrawable.class },
				{ DISPLAY_CIRCLE | DISPLAY_FADE_IN, CircleDrawable.class },
				{ DISPLAY_CIRCLE_RING, CircleRingDrawable.class },
				{ DISPLAY_BLUR, BitmapDrawable.class },
				{ DISPLAY_BLUR | DISPLAY_FADE_IN, BitmapDrawable.class },
				{ DISPLAY_BLUR | DISPLAY_ROUND, RoundedDrawable.class },
				{ DISPLAY_BLUR | DISPLAY_CIRCLE, CircleDrawable.class },
				{ DISPLAY_BLUR | DISPLAY_ROUND_VIGNETTE, RoundedVignetteDrawable.class },
		};
		for (Object[] c : cases) {
			int type = (Integer) c[0];
			ImageView imageView = new ImageView(context);
			create(url).setDisplayType(type).into(imageView);
			await(() -> imageView.getDrawable() != null);

			String name = "type " + type;
			assertEquals(name, c[1], imageView.getDrawable().getClass());
			// Types with the fade-in flag must leave an animation on the view, and all others
			// none.
			assertEquals(name, (type & DISPLAY_FADE_IN) != 0, imageView.getAnimation() != null);
			Bitmap shown = render(imageView.getDrawable());
			// Pixels (19, 10) and (20, 10) lie on either side of the white square's right edge.
			// Only a blurred image has both between black and white.
			assertEquals(name, (type & DISPLAY_BLUR) != 0, between(shown, 19, 10) && between(shown, 20, 10));
		}
	}

	@Test
	public void loadAndBuilderLoadHandTheBitmapToTheListener() throws Exception {
		// The array slots let the anonymous listeners store results that the test reads
		// afterwards.
		Bitmap[] loaded = new Bitmap[2];
		load(url, new DefaultLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loaded[0] = loadedImage;
			}
		});
		await(() -> loaded[0] != null);
		create(url).setImageLoadinglistener(new DefaultLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loaded[1] = loadedImage;
			}
		}).load();
		await(() -> loaded[1] != null);
		assertEquals(SIZE, loaded[0].getWidth());
		assertEquals(SIZE, loaded[1].getWidth());
	}

	@Test
	public void emptyUrlShowsTheDefaultImageAndAFailingUrlTheFailImage() throws Exception {
		Drawable loading = new ColorDrawable(Color.GRAY);
		Drawable fail = new ColorDrawable(Color.RED);
		ImageView empty = new ImageView(context);
		ImageView failed = new ImageView(context);

		create("").setDefaultDrawable(loading).into(empty);
		create("file:///no/such/image.png").setFailDrawable(fail).into(failed);
		// Compared by identity: the view must hold the very fail drawable that was passed in.
		await(() -> failed.getDrawable() == fail);
		// Checked only after the failing load has finished, the empty URL's view must still hold
		// the default drawable.
		assertSame(loading, empty.getDrawable());
	}

	@Test
	public void cachesAnswerAfterADisplayAndEmptyWhenCleared() throws Exception {
		ImageView imageView = new ImageView(context);
		display(url, imageView);
		await(() -> imageView.getDrawable() != null);

		assertNotNull(getMemoryCache(url, imageView));
		assertNotNull(getCache(url, null));
		assertTrue(getUsedMemoryCacheSize() > 0);
		long disk = getUsedDiskCacheSize();
		// The PNG of a 40 by 40 image takes more than 40 bytes, so this shows the disk cache holds
		// the file.
		assertTrue(disk > SIZE);

		clearMemoryCache();
		assertEquals(0, getUsedMemoryCacheSize());
		// After the memory clear, getMemoryCache misses. getCache still finds the image on disk,
		// and the next assertion shows it puts the image back in memory.
		assertNull(getMemoryCache(url, imageView));
		assertNotNull(getCache(url, imageView));
		assertNotNull(getMemoryCache(url, imageView));

		clearDiskCache();
		assertNull(getDiskCache(url, imageView));
		// Only a drop in size is checked, not zero.
		assertTrue(getUsedDiskCacheSize() < disk);
	}

	@Test
	public void pauseHoldsDisplaysBackUntilResume() throws Exception {
		ImageView imageView = new ImageView(context);
		pause();
		display(url, imageView);
		// A condition that never holds makes settle wait the full 300 ms.
		settle(300, () -> false);
		assertNull(imageView.getDrawable());

		resume();
		await(() -> imageView.getDrawable() != null);
	}

	@Test
	public void stopDropsWaitingDisplaysAndLaterOnesStillLoad() throws Exception {
		ImageView dropped = new ImageView(context);
		ImageView later = new ImageView(context);
		pause();
		display(url, dropped);
		settle(300, () -> false);
		// stop comes while pause still holds the display, so the resume below finds nothing left
		// to show.
		stop();
		resume();
		settle(300, () -> false);
		assertNull(dropped.getDrawable());

		// A display after stop still loads, so stop does not shut the loader down for good.
		display(url, later);
		await(() -> later.getDrawable() != null);
	}

	@Test
	public void initKeepsTheFirstCacheUntilDestory() throws Exception {
		File first = getDiskCache().getDirectory();
		File other = folder.newFolder("other");
		// A second init while one is active leaves the first cache directory in place.
		init(context, other.getPath());
		assertEquals(first, getDiskCache().getDirectory());

		destory();
		init(context, other.getPath());
		assertEquals(other, getDiskCache().getDirectory());

		destory();
		// With a null path, the loader falls back to the app's individual cache directory from
		// StorageUtils.
		init(context, null);
		assertEquals(StorageUtils.getIndividualCacheDirectory(context), getDiskCache().getDirectory());
	}
}
