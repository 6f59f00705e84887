/*
 * Checks the image path: FadeInNetworkImageView loading from the stub server, the app's shared
 * ImageCacheManager with its memory and disk LRU layers, and the view's bottom crop. show builds a
 * view whose load listener writes the bitmap into a one-slot array, which waitFor then polls.
 * imageRequests counts GET requests the stub server has seen, which separates loads from the
 * server from cache hits. The cache test puts a bitmap in, then reads it back from memory, from
 * disk, and through a second manager over the same disk cache, before clearing everything.
 */
package com.telteto.android.network.image;

import static com.telteto.android.StubServerSupport.server;
import static com.telteto.android.StubServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.TransitionDrawable;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.telteto.android.MyApplication;
import com.telteto.android.ui.FadeInNetworkImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private FadeInNetworkImageView show(String url, Bitmap[] loaded) {
        FadeInNetworkImageView view = new FadeInNetworkImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A one-slot array is used because the lambda cannot assign a local variable.
        view.setOnImageLoadedListener(bitmap -> loaded[0] = bitmap);
        view.setImageUrl(url);
        return view;
    }

    private static long imageRequests() {
        // Only image loads use GET in these tests, so the count equals loads from the server.
        return server.requests().stream().filter(r -> "GET".equals(r.method)).count();
    }

    @Test
    public void networkImageViewLoadsFromTheServerThenFromTheCache() {
        String url = server.splashUrl();
        Bitmap[] first = new Bitmap[1];
        FadeInNetworkImageView view = show(url, first);
        assertTrue(waitFor(() -> first[0] != null));
        // A TransitionDrawable shows the view faded the loaded image in rather than setting it
        // directly.
        assertTrue(view.getDrawable() instanceof TransitionDrawable);
        assertTrue(first[0].getWidth() > 0);
        assertEquals(1, imageRequests());

        // The same picture again comes from the app's caches without asking the server.
        MyApplication.get_sharedImageCacheManager().clearMemoryCache();
        Bitmap[] second = new Bitmap[1];
        show(url, second);
        assertTrue(waitFor(() -> second[0] != null));
        assertEquals(first[0].getWidth(), second[0].getWidth());
        assertEquals(1, imageRequests());
    }

    @Test
    public void bitmapIsFoundInMemoryOnDiskAndByANewCacheUntilCleared() {
        ImageCacheManager caches = MyApplication.get_sharedImageCacheManager();
        String url = "https://www.store.example/img/banner.png?v=1";
        Bitmap bitmap = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        caches.putBitmap(url, bitmap);
        // A memory hit returns the very instance that was put in.
        assertSame(bitmap, caches.getBitmap(url));

        caches.clearMemoryCache();
        // A disk read decodes a new bitmap of the same size and colour and puts it in memory under
        // hashKey(url), where the next lookup finds it.
        Bitmap fromDisk = caches.getBitmap(url);
        assertNotNull(fromDisk);
        assertEquals(12, fromDisk.getWidth());
        assertEquals(Color.RED, fromDisk.getPixel(3, 3));
        assertSame(fromDisk, caches.memoryCache.getBitmap(caches.hashKey(url)));

        // A new manager over a disk cache with the same name reads the files the first one wrote;
        // its memory cache starts empty, so the 8-pixel height comes from disk.
        ImageCacheManager reopened = new ImageCacheManager(app,
                new DiskLruImageCache(app, "CTK", 100 * 1024 * 1024, Bitmap.CompressFormat.PNG, 100),
                new BitmapLruImageCache(1024 * 1024));
        assertEquals(8, reopened.getBitmap(url).getHeight());

        caches.clearAllCache();
        // clearAllCache empties both layers; the disk lookup checks that it did not just clear
        // memory.
        assertNull(caches.getBitmap(url));
        assertNull(caches.diskCache.getBitmap(caches.hashKey(url)));
    }

    @Test
    public void bottomCropKeepsTheImageProportionsWhenTheImageIsWider() {
        Bitmap[] loaded = new Bitmap[1];
        FadeInNetworkImageView view = show(server.splashUrl(), loaded);
        assertTrue(waitFor(() -> loaded[0] != null));
        view.setCropBottom(true);
        // 32x48 into 10x100; the crop uses the size the view has before a pass, so two passes.
        view.layout(0, 0, 10, 100);
        view.layout(0, 0, 10, 100);
        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        // The 32x48 image is scaled by 100 / 48, about 2.08, to fill the 100-pixel height; its
        // width then becomes about 66.7, far over 10, so the sides are cut.
        assertEquals(100f / 48, m[Matrix.MSCALE_Y], 0.01f);
        // The same factor on both axes keeps the image's proportions.
        assertEquals(100f / 48, m[Matrix.MSCALE_X], 0.01f);
    }
}
