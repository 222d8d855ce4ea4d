/*
 * Loads images through Picasso into ImageViews or Bitmaps, from either a URL string or a byte
 * array. The view-based methods differ only in the options chained before into: center crop, a
 * placeholder, an error drawable, or both of the latter. The loadBitmap methods use the
 * application context from AppProxy and return the bitmap directly.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.squareup.picasso.Picasso;

import java.io.IOException;

@Keep
public class PicassoProxy {

    public static void load(Context context, byte[] dat, ImageView imageView) {
        // into starts a load that fills the view later; nothing is returned to the caller.
        Picasso.with(context).load(dat).into(imageView);
    }

    public static void load(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }

    public static void loadCenterCrop(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).centerCrop().into(imageView);
    }

    public static void loadCenterCrop(Context context, byte[] dat, ImageView imageView) {
        Picasso.with(context).load(dat).centerCrop().into(imageView);
    }

    public static void loadWithPlaceholder(Context context, String url, Drawable placeholder, ImageView imageView) {
        Picasso.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    public static void loadWithPlaceholderAndError(Context context, String url, Drawable placeholder, Drawable error, ImageView imageView) {
        Picasso.with(context).load(url).placeholder(placeholder).error(error).into(imageView);
    }
    public static void loadWithError(Context context, String url, Drawable error, ImageView imageView) {
        Picasso.with(context).load(url).error(error).into(imageView);
    }

    public static Bitmap loadBitmap(String url) throws IOException {
        // get waits for the bitmap and passes load failures to the caller as IOException.
        return Picasso.with(AppProxy.getContext()).load(url).asBitmap().get();
    }
    public static Bitmap loadBitmap(byte[] dat) throws IOException {
        return Picasso.with(AppProxy.getContext()).load(dat).asBitmap().get();
    }
}
