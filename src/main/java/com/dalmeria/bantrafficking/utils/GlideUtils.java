/*
 * Static helpers that load an image URL into an ImageView through Glide, bound to the given
 * Context. There are three variants: a plain load, one that shows the preloader drawable and crops
 * to fill, and one cropped to a circle.
 */
package com.dalmeria.bantrafficking.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeria.bantrafficking.R;

public class GlideUtils extends AppGlideModule {
    public static void glide(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void glideWithPlaceholder(Context context, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.preloader);
        requestOptions.centerCrop();

        Glide.with(context).setDefaultRequestOptions(requestOptions).load(url).into(imageView);
    }

    /**
     * circleCropTransform crops the loaded image into a circle.
     */
    public static void glideRounded(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }
}
