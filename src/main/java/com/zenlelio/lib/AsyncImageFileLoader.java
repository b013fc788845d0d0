/*
 * Loads scaled bitmaps off the main thread, with a soft-reference cache keyed by path and
 * requested size. loadBitmap returns a cached bitmap at once. Otherwise it returns null, decodes
 * on a shared two-thread pool, caches any non-null result and posts the callback to the main
 * thread, even when decoding failed.
 */
package com.zenlelio.lib;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 非同步讀取圖檔: 有快取時直接傳回, 否則傳回 null, 在背景縮小解碼 (Utilis.getLimitBitmap),
 * 完成後在主執行緒呼叫 ImageCallback. 呼叫者以 tag 找回對應的 ImageView.
 */
public class AsyncImageFileLoader {
    private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Static, so every loader instance shares these two threads.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void imageCallback(Bitmap imageBitmap, String imageFile, String tag);
    }

    public Bitmap loadBitmap(final String imagePath, final int width, final int height, final String tag, final ImageCallback callback) {
        // The size is part of the key, so the same file asked for at 100x100 and at 200x200 is
        // cached twice, e.g. "a.jpg#100x100".
        final String key = imagePath + "#" + width + "x" + height;
        synchronized (imageCache) {
            SoftReference<Bitmap> ref = imageCache.get(key);
            if (ref != null && ref.get() != null) return ref.get();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = Utilis.getLimitBitmap(imagePath, width, height);
                if (bitmap != null) {
                    synchronized (imageCache) {
                        imageCache.put(key, new SoftReference<Bitmap>(bitmap));
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageCallback(bitmap, imagePath, tag);
                    }
                });
            }
        });
        return null;
    }
}
