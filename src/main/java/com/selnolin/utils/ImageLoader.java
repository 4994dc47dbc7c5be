package com.selnolin.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shows network images in ImageViews through Universal Image Loader, the singleton that
 * TApplication configures.
 */
public class ImageLoader {

    public ImageLoader() {
    }

    /**
     * Shows the image at url in imageView, with defaultResId while it loads and when it fails.
     */
    public static void showImage(String url, ImageView imageView, int defaultResId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
