/*
 * Holds one segment of attributed input, made of a type, its text and an optional image source,
 * parsed from a map sent by JavaScript. parseModel reads type and text and, for image segments,
 * hands the nested map to parseImageSource. parseImageSource builds the ImageSource, fills missing
 * sizes with the caller's default and starts preloading the image. Both parsers return null
 * instead of throwing, and the view's callers skip null results.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.rnview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.image.ImageSource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 对应前端参数，每一段为：
 * {
 * type: 'text' 或 'image',
 * text: 文本,
 * imageSource: { uri, width, height }  // 仅 type 为 'image' 时使用
 * }
 */

class TextInputAttributedModel {
    /**
     * Keys read from the JavaScript maps, for the segment and for its nested image source.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_TEXT = "text";
    private static final String KEY_IMAGE_SOURCE = "imageSource";
    private static final String KEY_URI = "uri";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    public static final String TEXT_TYPE = "text";
    public static final String IMAGE_TYPE = "image";

    private final String type;
    private final String text;
    private final ImageSource imageSource;

    public TextInputAttributedModel(String type, String text, ImageSource imageSource) {
        this.type = type;
        this.text = text;
        this.imageSource = imageSource;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public ImageSource getImageSource() {
        return imageSource;
    }

    /**
     * Returns null when the context or map is null or the uri is missing or empty. The width and
     * height values are stored through u() and q(), with defaultSize used when a key is absent. A
     * Picasso preload sized by k() and d() is started with the application context before the
     * source is returned.
     */
    static ImageSource parseImageSource(Context context, ReadableMap imagesource, int defaultSize) {
        if (context == null || imagesource == null) {
            return null;
        }

        String uri = null;
        // The try covers reading, building and preloading. Any Throwable, such as one from a key
        // holding a value of another type, makes the method return null.
        try {
            if (imagesource.hasKey(KEY_URI)) {
                uri = imagesource.getString(KEY_URI);
            }

            if (TextUtils.isEmpty(uri)) {
                return null;
            }

            ImageSource imageSource = new ImageSource(context);
            imageSource.t(uri);

            if (imagesource.hasKey(KEY_WIDTH)) {
                imageSource.u(imagesource.getDouble(KEY_WIDTH));
            } else {
                imageSource.u(defaultSize);
            }
            if (imagesource.hasKey(KEY_HEIGHT)) {
                imageSource.q(imagesource.getDouble(KEY_HEIGHT));
            } else {
                imageSource.q(defaultSize);
            }
            // 尝试预加载图片
            RequestCreator request;
            Uri uriValue = imageSource.j();
            request = Picasso.with(context.getApplicationContext()).load(uriValue);

            request.preload((int) imageSource.k(),
                    (int) imageSource.d());
            return imageSource;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Accepts any non-empty type, not only text and image. Text defaults to empty when absent. An
     * image source is parsed only for type image, so other segments carry null. Returns null when
     * the context or map is null, when the type is missing or empty, or when anything throws.
     */
    static TextInputAttributedModel parseModel(Context context, ReadableMap attributedValue, int defaultSize) {
        if (context == null || attributedValue == null) {
            return null;
        }
        try {
            String type = null;
            if (attributedValue.hasKey(KEY_TYPE)) {
                type = attributedValue.getString(KEY_TYPE);
            }

            if (TextUtils.isEmpty(type)) {
                return null;
            }

            String text = "";
            if (attributedValue.hasKey(KEY_TEXT)) {
                text = attributedValue.getString(KEY_TEXT);
            }

            ImageSource imageSource = null;
            if (IMAGE_TYPE.equals(type) && attributedValue.hasKey(KEY_IMAGE_SOURCE)) {
                ReadableMap imageSourceValue = attributedValue.getMap(KEY_IMAGE_SOURCE);
                if (imageSourceValue != null) {
                    imageSource = parseImageSource(context, imageSourceValue, defaultSize);
                }
            }
            // An image segment whose image source failed to parse is still returned, with a null
            // image source, so setImageSpan later skips it.
            return new TextInputAttributedModel(type, text, imageSource);
        } catch (Throwable e) {
            return null;
        }
    }
}
