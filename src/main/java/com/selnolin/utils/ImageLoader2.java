package com.selnolin.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Shows local image files (picked from the gallery) in ImageViews, decoded on threadCount
 * threads that take queued loads in the given order. The work is done by an own Universal Image
 * Loader instance.
 */
public class ImageLoader2 {

    /**
     * Order in which queued loads are run: first in first out, or last in first out.
     */
    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader2 mInstance;

    private final int mThreadCount;
    private final Type mType;
    private final Loader mLoader = new Loader();
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    private static class Loader extends com.nostra13.universalimageloader.core.ImageLoader {
    }

    private ImageLoader2(int threadCount, Type type) {
        this.mThreadCount = threadCount;
        this.mType = type;
    }

    /**
     * The one loader; threadCount and type are those of the first call.
     */
    public static synchronized ImageLoader2 getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            mInstance = new ImageLoader2(threadCount, type);
        }
        return mInstance;
    }

    /**
     * Shows the image file at path in imageView, sampled down to the view's size.
     */
    public void loadImage(String path, ImageView imageView) {
        synchronized (mLoader) {
            if (!mLoader.isInited()) {
                mLoader.init(new ImageLoaderConfiguration.Builder(imageView.getContext().getApplicationContext())
                        .threadPoolSize(mThreadCount)
                        .tasksProcessingOrder(mType == Type.LIFO ? QueueProcessingType.LIFO : QueueProcessingType.FIFO)
                        .build());
            }
        }
        mLoader.displayImage("file://" + path, imageView, mOptions);
    }
}
