/*
 * Builds universal-image-loader DisplayImageOptions and keeps them in static fields, so each
 * getter except getDefaultImageOptions returns the same instance after its first call. Every
 * option set caches in memory and on disk and decodes bitmaps as RGB_565.
 */
package com.zalsarel.android.mo.repository.file;

import android.graphics.Bitmap;

import com.zalsarel.android.mo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Image options factory returning every unique DisplayImageOptions object.
 * 
 */

public class ImageOptionFactory {

    /**
     * Each field starts null and is filled on the first call of its getter; mDefaultImageOptions
     * holds only the most recently built set.
     */
    private static DisplayImageOptions mGlobalOptions, mNoneStubOptions, mRoundImageOptions,
            mNoteStubFadeInOptions, mDefaultImageOptions;

    public static DisplayImageOptions getGlobalImgOptions() {
        if (null == mGlobalOptions) {
            // The same stub drawable is shown while loading and when the uri is empty.
            mGlobalOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_loading_stub)
                    .showImageForEmptyUri(R.drawable.img_loading_stub).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return mGlobalOptions;
    }

    public static DisplayImageOptions getDefaultImageOptions(int defaultImageResId) {
        // Rebuilt on every call because the stub resource is a parameter; two calls with different
        // ids give two distinct objects, and the field keeps only the last.
        mDefaultImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImageResId).showImageForEmptyUri(defaultImageResId)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        return mDefaultImageOptions;
    }

    public static DisplayImageOptions getRoundRectImageOptions() {
        if (null == mRoundImageOptions) {
            // Corner radius of 14 is passed to RoundedBitmapDisplayer; no stub images are set.
            mRoundImageOptions = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(14)).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return mRoundImageOptions;
    }

    /**
     * Returns none stub image options for loading image without any display
     * effect.
     * 
     * @return
     */
    public static DisplayImageOptions getNoneStubOptions() {
        if (null == mNoneStubOptions) {
            mNoneStubOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return mNoneStubOptions;
    }

    /***
     * Returns a none stub image options for loading image with an fading
     * rendering.
     * 
     * @return
     */
    public static DisplayImageOptions getNoneStubFadeInOptions() {
        if (null == mNoteStubFadeInOptions) {
            // Fade-in lasts 500 milliseconds; otherwise the same as getNoneStubOptions.
            mNoteStubFadeInOptions = new DisplayImageOptions.Builder()
                    .displayer(new FadeInBitmapDisplayer(500))
                    .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return mNoteStubFadeInOptions;
    }
}
