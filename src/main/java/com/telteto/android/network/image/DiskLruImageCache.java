/*
 * Gives Volley's ImageLoader a disk cache that lasts across runs: putBitmap compresses a bitmap
 * into a one-value DiskLruCache entry, and getBitmap decodes it back. If the constructor cannot
 * open the cache, diskCache stays null, so every put and get does nothing and every lookup misses.
 * putBitmap commits an entry only after compress succeeds and otherwise aborts it, so no
 * half-written entry is left behind. getBitmap closes each snapshot it opens. clearCache replaces
 * diskCache with a new instance, so any reference to the old instance goes stale.
 */
package com.telteto.android.network.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;
import com.telteto.android.utils.CustomLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap cache on disk, in a folder of the app's cache directory, capped at a byte size; bitmaps
 * are written in the given format and quality. Keys must be valid DiskLruCache keys
 * ([a-z0-9_-]{1,120}), as ImageCacheManager's hash keys are.
 */
public class DiskLruImageCache implements ImageLoader.ImageCache {

    /**
     * DiskLruCache records this value in its journal, and opening with a different value discards
     * the existing entries.
     */
    public static final int APP_VERSION = 1;
    /**
     * Each entry holds one file, so stream index 0 is the only one written and read.
     */
    public static final int VALUE_COUNT = 1;
    /**
     * An 8 KiB buffer is used both for compressing into an entry and for decoding from it.
     */
    public static final int IO_BUFFER_SIZE = 8 * 1024;

    public DiskLruCache diskCache;
    public Bitmap.CompressFormat compressFormat;
    public int compressQuality;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
                             Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.compressQuality = quality;
        try {
            File diskCacheDir = new File(context.getCacheDir(), uniqueName);
            // diskCacheSize is the byte cap; once it is exceeded, DiskLruCache evicts the least
            // recently used entries.
            diskCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize);
        } catch (IOException e) {
            // Without a disk cache every lookup misses and nothing is written.
            CustomLog.e("DiskLruImageCache open failed : " + e);
        }
    }

    public final boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
            // compress returns false when the bitmap cannot be encoded. Closing the buffered
            // stream in finally pushes its remaining bytes into the entry before the caller
            // commits.
            return bitmap.compress(compressFormat, compressQuality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    @Override
    public void putBitmap(String key, Bitmap data) {
        if (diskCache == null || key == null || data == null) {
            return;
        }

        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            if (editor == null) {
                // Another edit of this entry is in progress.
                return;
            }

            if (writeBitmapToFile(data, editor)) {
                // The journal is flushed first, then commit publishes the entry to readers.
                diskCache.flush();
                editor.commit();
            } else {
                // Aborting drops the partial file, so a later get sees a miss instead of broken
                // data.
                editor.abort();
            }
        } catch (IOException e) {
            CustomLog.e("DiskLruImageCache putBitmap failed : " + e);
            try {
                // Aborting releases the key so later edits can proceed; a failure while aborting
                // is ignored.
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public Bitmap getBitmap(String key) {
        if (diskCache == null || key == null) {
            return null;
        }

        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            // get returns null when the key has no committed entry.
            snapshot = diskCache.get(key);
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                // decodeStream returns null for data it cannot decode, which reaches the caller as
                // a miss.
                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in, IO_BUFFER_SIZE));
            }
        } catch (IOException e) {
            CustomLog.e("DiskLruImageCache getBitmap failed : " + e);
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return bitmap;
    }

    /**
     * Deletes every entry and the cache folder, then reopens an empty cache in the same place so
     * later puts still work.
     */
    public void clearCache() {
        if (diskCache == null) {
            return;
        }
        File directory = diskCache.getDirectory();
        // The folder and cap are read before delete, because the old cache is closed after that
        // call.
        long maxSize = diskCache.getMaxSize();
        try {
            diskCache.delete();
            diskCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize);
        } catch (IOException e) {
            CustomLog.e("DiskLruImageCache clearCache failed : " + e);
        }
    }

}
