/*
 * An in-memory LRU cache of bitmaps for Volley's ImageLoader. sizeOf reports each bitmap's byte
 * count, so the size passed to the constructor is a byte budget, not an entry count.
 */
package com.telteto.android.network.image;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.telteto.android.utils.CustomLog;

import java.util.Map;

public class BitmapLruImageCache  extends LruCache<String , Bitmap> implements ImageLoader.ImageCache {
    public BitmapLruImageCache(int size) {
        super(size);
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    /**
     * Logs a copy of the current entries and then evicts every one of them.
     */
    public void clearAll() {
        Map<String, Bitmap> map = snapshot();
        if(map == null) {
            CustomLog.i("curr cache map is null");
        }else{
            CustomLog.i("curr cache map == " + map.toString());
        }
        evictAll();
    }
}
