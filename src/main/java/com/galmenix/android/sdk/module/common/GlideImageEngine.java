/*
 * Loads media into ImageViews for the Matisse picker through Glide, answering its ImageEngine
 * callbacks. Thumbnail calls, GIF thumbnails included, decode a still bitmap center-cropped into a
 * resize-by-resize square with a placeholder. Full image and GIF calls override to the requested
 * width and height at high priority. The private helpers build a fresh option set on each call.
 */
package com.galmenix.android.sdk.module.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * {@link ImageEngine} implementation using Glide.
 */

public class GlideImageEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView,
                              Uri uri) {
        Glide.with(context)
                .asBitmap()
                .apply(placeholderOptions(resize, placeholder))
                .load(uri)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context)
                .load(uri)
                .apply(priorityOptions(resizeX, resizeY))
                .into(imageView);
    }

    /**
     * asGif makes Glide decode and play the animation, which is why supportAnimatedGif reports
     * true.
     */
    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asGif()
                .apply(sizedOptions(resizeX, resizeY))
                .load(uri)
                .into(imageView);
    }

    /**
     * asBitmap here means a GIF thumbnail shows a single still frame rather than animating.
     */
    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder,
                                 ImageView imageView, Uri uri) {
        Glide.with(context)
                .asBitmap()
                .apply(placeholderOptions(resize, placeholder))
                .load(uri)
                .into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        return true;
    }

    /**
     * A resize of 200 yields a 200x200 crop, so grid cells stay square whatever the source's
     * aspect ratio.
     */
    private RequestOptions placeholderOptions(int resize, Drawable placeholder) {
        return new RequestOptions()
                .centerCrop()
                .override(resize, resize)
                .placeholder(placeholder);
    }

    private RequestOptions sizedOptions(int resizeX, int resizeY) {
        return new RequestOptions()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH);
    }

    /**
     * Builds the same override and HIGH priority as sizedOptions.
     */
    private RequestOptions priorityOptions(int resizeX, int resizeY) {
        return new RequestOptions()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH);
    }

}
