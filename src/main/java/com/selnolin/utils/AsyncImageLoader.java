package com.selnolin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Downloads images as Bitmaps in the background (Glide) and hands them to a callback on the main
 * thread.
 */
public class AsyncImageLoader {

    /**
     * Receives a downloaded image: the bitmap, or null when the download failed.
     */
    public interface ImageCallback {
        void onImageLoaded(Bitmap bitmap, String imageUrl);
    }

    private static AsyncImageLoader mInstance;

    private final Context mContext;

    private AsyncImageLoader(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static synchronized AsyncImageLoader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AsyncImageLoader(context);
        }
        return mInstance;
    }

    /**
     * Downloads the image at imageUrl and calls callback with it. With cache the image is kept in
     * the memory and disk caches; without, it is fetched anew. Call on the main thread.
     */
    public void downloadImage(final String imageUrl, boolean cache, final ImageCallback callback) {
        Glide.with(mContext)
                .load(imageUrl)
                .asBitmap()
                .diskCacheStrategy(cache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                .skipMemoryCache(!cache)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        callback.onImageLoaded(resource, imageUrl);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        callback.onImageLoaded(null, imageUrl);
                    }
                });
    }
}
