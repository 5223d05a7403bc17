/*
 * Loads a drawable resource into an ImageView through Glide, which ties the load to the lifecycle
 * of the given context.
 */
package com.brimetor.common.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImgLoader {

    public static void display(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }
}
