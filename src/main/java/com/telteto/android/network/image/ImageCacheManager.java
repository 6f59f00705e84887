/*
 * A two-level bitmap cache for Volley's ImageLoader, made of a memory LRU cache and a disk cache.
 * Either level may be null, and a null level is skipped. Both levels are keyed by the decimal
 * string of the URL's hashCode. Lookups try memory first and copy disk hits into memory, while
 * stores write to both levels.
 */
package com.telteto.android.network.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class ImageCacheManager implements ImageLoader.ImageCache {
    public BitmapLruImageCache memoryCache;
    public DiskLruImageCache diskCache;

    public ImageCacheManager() { }

    public ImageCacheManager(Context context, DiskLruImageCache diskCache, BitmapLruImageCache memoryCache) {
        this.diskCache = diskCache;
        this.memoryCache = memoryCache;
    }

    /**
     * hashCode can be negative, so a key may begin with a minus sign.
     */
    public final String hashKey(String url) {
        return String.valueOf(url.hashCode());
    }

    public void clearAllCache() {
        clearDiskCache();
        clearMemoryCache();
    }

    public void clearDiskCache() {
        if(diskCache != null) {
            diskCache.clearCache();
        }
    }

    public void clearMemoryCache() {
        if(memoryCache != null) {
            memoryCache.clearAll();
        }
    }

    @Override
    public Bitmap getBitmap(String url) {
        if(url == null || url.isEmpty()) {
            return null;
        }

        String key = hashKey(url);
        Bitmap bitmap = null;

        if(memoryCache != null) {
            bitmap = memoryCache.getBitmap(key.toString());
        }

        // On a memory miss, a disk hit is copied into memory, so the next lookup for the same URL
        // skips the disk.
        if(bitmap == null) {
            if(diskCache != null) {
                bitmap = diskCache.getBitmap(key.toString());
            }

            if(bitmap != null && memoryCache != null) {
                memoryCache.putBitmap(key.toString(), bitmap);
            }
        }

        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if(url == null || url.isEmpty()) {
            return;
        }

        // A null bitmap stores nothing in either level.
        if(bitmap == null) {
            return;
        }
        if(diskCache != null) {
            diskCache.putBitmap(hashKey(url), bitmap);
        }

        if(memoryCache != null) {
            memoryCache.putBitmap(hashKey(url), bitmap);
        }
    }
}
