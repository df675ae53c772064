package com.bribevel.doorbell.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures from the web into ImageViews. A view shows the placeholder until its picture
 * arrives; pictures stay in a memory cache. A view given a new URL before the old picture arrived
 * gets only the new one. Call on the UI thread.
 */
public class ImageLoaderCache {

    private static final String TAG = "ImageLoaderCache";
    private static final int TIMEOUT_MS = 10 * 1000;

    private static ImageLoaderCache mInstance;

    private LruCache<String, Bitmap> mCache;
    // The URL each view waits for; only read and written on the UI thread.
    private Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private ImageLoaderCache() {
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageLoaderCache getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoaderCache();
        }
        return mInstance;
    }

    /**
     * Shows the picture at url in imageView, the placeholder until then or when it can't be had.
     * Throws IllegalArgumentException when url is not a URL.
     */
    public void loader(final String url, final ImageView imageView, int placeholderRes) {
        final URL address;
        try {
            address = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("not an image URL: " + url, e);
        }
        Bitmap cached = mCache.get(url);
        if (cached != null) {
            mPending.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(placeholderRes);
        mPending.put(imageView, url);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(address);
                if (bitmap == null) {
                    return;
                }
                mCache.put(url, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(mPending.get(imageView))) {
                            mPending.remove(imageView);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap download(URL address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) address.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "no picture at " + address + ": " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "no picture at " + address + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
