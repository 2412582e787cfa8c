/*
 * Keeps one Volley ImageLoader for the app, built on RequestQueueService's queue and backed by an
 * in-memory LruCache. getInstance creates it on first use, and getImageLoader hands out that same
 * loader to views such as RoundedImageView.
 */
package com.minotec.logisticsclient.Resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.minotec.logisticsclient.API.RequestQueueService;

/** Loads the drivers' photos through the app's Volley queue, with a small memory cache. */
public class AsyncImageLoaderService {
    private static AsyncImageLoaderService instance;
    private final ImageLoader imageLoader;

    private AsyncImageLoaderService(Context context) {
        // With no sizeOf override the LruCache counts entries, so it holds up to 20 bitmaps and
        // evicts the least recently used one beyond that.
        final LruCache<String, Bitmap> cache = new LruCache<>(20);
        imageLoader = new ImageLoader(RequestQueueService.getInstance(context), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronization stops two threads from each building an instance; only the first call's
     * context is used, and later contexts are ignored.
     */
    public static synchronized AsyncImageLoaderService getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncImageLoaderService(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
