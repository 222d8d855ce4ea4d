/*
 * Static shortcuts over the ImageLoader builder: each method starts a request with load(uri),
 * applies a fixed subset of the size, placeholder, shape, error and gif options, and ends with
 * into(view). The methods hold no state and differ only in which builder calls they chain and in
 * what order.
 */
package com.sankuai.xm.integration.imageloader.utils;

import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.integration.imageloader.shape.ImageShape;

public class ImgLoadUtils {

    /**
     * Applies no options, leaving every setting to the builder's defaults.
     */
    public static void display(@NonNull View view, @NonNull Uri uri) {
        ImageLoader.load(uri)
                .into(view);
    }

    public static void displayWithPlaceholder(@NonNull View view, @NonNull Uri uri, int defaultPlaceholder) {
        ImageLoader.load(uri)
                .defaultPlaceholder(defaultPlaceholder)
                .into(view);
    }

    public static void displayWithSize(@NonNull View view, @NonNull Uri uri, int width, int height, int defaultPlaceholder) {
        ImageLoader.load(uri)
                .size(width, height)
                .defaultPlaceholder(defaultPlaceholder)
                .into(view);
    }

    public static void displayWithShape(@NonNull View view, @NonNull Uri uri, ImageShape shape){
        ImageLoader.load(uri)
                .shape(shape)
                .into(view);
    }

    /**
     * Chains size, default placeholder, shape, placeholder resource and error resource, in that
     * order, before into(view); it is the fullest option set here.
     */
    public static void displayWithShapeAndPlaceholders(@NonNull View view, @NonNull Uri uri, int width, int height, 
                                                  int defaultPlaceholder, ImageShape shape, @DrawableRes int placeholderResId, @DrawableRes int errorResId){
        ImageLoader.load(uri)
                .size(width, height)
                .defaultPlaceholder(defaultPlaceholder)
                .shape(shape)
                .placeholder(placeholderResId)
                .error(errorResId)
                .into(view);

    }

    /**
     * Differs from display only by passing 0 explicitly to defaultPlaceholder.
     */
    public static void displayPlain(@NonNull View view, @NonNull Uri uri) {
        ImageLoader.load(uri)
                .defaultPlaceholder(0)
                .into(view);
    }

    /**
     * Like displayWithShape but also passes 0 to defaultPlaceholder, after the shape call.
     */
    public static void displayShape(@NonNull View view, @NonNull Uri uri, ImageShape shape){
        ImageLoader.load(uri)
                .shape(shape)
                .defaultPlaceholder(0)
                .into(view);
    }

    public static void displayWithFallbackPlaceholders(@NonNull View view, @NonNull Uri uri,
                                                       @DrawableRes int placeholderResId, @DrawableRes int errorResId) {

        // Delegates with -1 as the default placeholder, so it matches
        // displayWithSizeAndPlaceholders except for that fixed value.
        displayWithSizeAndPlaceholders(view, uri, -1, placeholderResId, errorResId);
    }

    /**
     * Despite its name, sets no size; the defaultPlaceholder argument goes straight to the
     * builder.
     */
    public static void displayWithSizeAndPlaceholders(@NonNull View view, @NonNull Uri uri, int defaultPlaceholder,
                                                      @DrawableRes int placeholderResId, @DrawableRes int errorResId) {

        ImageLoader.load(uri)
                .defaultPlaceholder(defaultPlaceholder)
                .placeholder(placeholderResId)
                .error(errorResId)
                .into(view);
    }

    /**
     * Makes no defaultPlaceholder call, unlike displayWithPlaceholderAndError, which passes 0.
     */
    public static void displayShapeWithPlaceholders(@NonNull View view, @NonNull Uri uri, ImageShape shape,
                                                    @DrawableRes int placeholderResId, @DrawableRes int errorResId) {

        ImageLoader.load(uri)
                .shape(shape)
                .placeholder(placeholderResId)
                .error(errorResId)
                .into(view);
    }

    public static void displayWithPlaceholderAndError(View view, @NonNull Uri uri, @DrawableRes int placeholderResId, @DrawableRes int errorResId) {
        ImageLoader.load(uri)
                .defaultPlaceholder(0)
                .placeholder(placeholderResId)
                .error(errorResId)
                .into(view);
    }

    /**
     * Sets only the shape and the error resource; no placeholder of either kind is applied.
     */
    public static void displayShapeWithError(View view, @NonNull Uri uri, ImageShape shape, @DrawableRes int errorResId) {
        ImageLoader.load(uri)
                .shape(shape)
                .error(errorResId)
                .into(view);
    }

    /**
     * The gif flag is set through config(), whose returned object carries the chain on to
     * into(view).
     */
    public static void displayWithSizeAndFlag(View view, @NonNull Uri uri, int w, int h, boolean isGif) {
        ImageLoader.load(uri)
                .size(w, h)
                .config().gif(isGif)
                .into(view);
    }
}
