package com.meituan.sankuai.navisdk.shadow.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Every call builds a fresh request from the instance for the given context. The byte-array and
 * URL overloads differ only in image source.
 */
@Keep
public class PicassoProxy {

    public static void load(Context context, byte[] dat, ImageView imageView) {
        Picasso.with(context).x0(dat).S(imageView);
    }

    public static void load(Context context, String url, ImageView imageView) {
        Picasso.with(context).w0(url).S(imageView);
    }

    public static void loadCenterCrop(Context context, String url, ImageView imageView) {
        Picasso.with(context).w0(url).s().S(imageView);
    }

    public static void loadCenterCrop(Context context, byte[] dat, ImageView imageView) {
        Picasso.with(context).x0(dat).s().S(imageView);
    }

    public static void loadWithPlaceholder(Context context, String url, Drawable placeholder, ImageView imageView) {
        Picasso.with(context).w0(url).z0(placeholder).S(imageView);
    }

    public static void loadWithPlaceholderAndError(Context context, String url, Drawable placeholder, Drawable error, ImageView imageView) {
        Picasso.with(context).w0(url).z0(placeholder).F(error).S(imageView);
    }
    public static void loadWithError(Context context, String url, Drawable error, ImageView imageView) {
        Picasso.with(context).w0(url).F(error).S(imageView);
    }

    /**
     * Returns the bitmap instead of filling a view, and load failures come back as IOException.
     * Uses the application context.
     */
    public static Bitmap loadBitmap(String url) throws IOException {
        return Picasso.with(AppProxy.getContext()).w0(url).m().M();
    }
    public static Bitmap loadBitmap(byte[] dat) throws IOException {
        return Picasso.with(AppProxy.getContext()).x0(dat).m().M();
    }
}
