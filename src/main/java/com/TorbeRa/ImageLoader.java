package com.TorbeRa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dordelin.cma.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images from a URL in ImageViews: a placeholder first (and for "", "null" or a failed
 * download), then the picture, downloaded once into a file cache and kept in memory.
 */
public class ImageLoader {

    /**
     * Shown at once for every request that misses the memory cache, and stays up when the URL is
     * empty, "null" or fails to load.
     */
    private final int stub_id = R.drawable.sahlh_user_icon;
    private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Holds the last URL asked for each view, so a view reused for another URL ignores older
     * downloads; weak keys let discarded views be collected.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private File cacheDir;
    private Context mContext;

    public ImageLoader(Context context) {
        mContext = context;
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void DisplayImage(Context context, String url, ImageView imageView) {
        imageViews.put(imageView, url);
        // A memory hit is shown immediately and starts no task.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(stub_id);
        if (url != null && !url.equals("") && !url.equals("null")) {
            // The pool executor lets several downloads run at once instead of one after another.
            new PhotosLoader(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private Bitmap getBitmap(String url) {
        // The file is named by the URL's hashCode; an existing file is decoded without opening the
        // URL.
        File f = new File(cacheDir, String.valueOf(url.hashCode()));
        Bitmap cached = BitmapFactory.decodeFile(f.getPath());
        if (cached != null) {
            return cached;
        }
        try {
            // content: URIs are read through the ContentResolver; anything else is opened as a
            // URL.
            InputStream is = url.startsWith("content:") ? mContext.getContentResolver().openInputStream(Uri.parse(url))
                    : new URL(url).openStream();
            OutputStream os = new FileOutputStream(f);
            Utils.CopyStream(is, os);
            os.close();
            is.close();
            return BitmapFactory.decodeFile(f.getPath());
        } catch (Exception ex) {
            // Any failure returns null, which leaves the placeholder in place.
            return null;
        }
    }

    /**
     * The URL-per-view map is kept; only bitmaps and files go.
     */
    public void clearCache() {
        memoryCache.clear();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private class PhotosLoader extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private ImageView imageView;

        PhotosLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return getBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // On failure the placeholder stays; a view reused for another URL meanwhile is left alone.
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
                if (url.equals(imageViews.get(imageView))) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
