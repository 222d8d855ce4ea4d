// The IM SDK's image-loader proxy: loads a Uri into an ImageView through Glide, with the placeholder and error art asked for.
package com.sankuai.xm.integration.imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.integration.imageloader.shape.ImageShape;

public class ImageLoader {

    public static Request load(Uri uri) {
        return new Request(uri);
    }

    /** A path or URI; an empty one loads nothing, and the view is cleared. */
    public static Request load(String pathOrUri) {
        return new Request(TextUtils.isEmpty(pathOrUri) ? null : Uri.parse(FileUtils.toUriString(pathOrUri)));
    }

    /** One of the app's drawables. */
    public static Request loadResource(Context context, int resId) {
        return new Request(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId));
    }

    public static class Request {
        private final Uri uri;
        private int width = -1;
        private int height = -1;
        private int defaultPlaceholder = -1;
        private int placeholderResId;
        private int errorResId;
        private boolean gif;
        private boolean autoPlay = true;
        private Priority priority = Priority.NORMAL;
        private int mode;

        Request(Uri uri) {
            this.uri = uri;
        }

        public Request size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** The placeholder drawn while loading when no other is given; 0 or -1 draws none. */
        public Request defaultPlaceholder(int defaultPlaceholder) {
            this.defaultPlaceholder = defaultPlaceholder;
            return this;
        }

        /** Clipping shapes are not drawn here; the image shows unclipped. */
        public Request shape(ImageShape shape) {
            return this;
        }

        public Request placeholder(int placeholderResId) {
            this.placeholderResId = placeholderResId;
            return this;
        }

        public Request error(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        public Request config() {
            return this;
        }

        /** The image's source kind; Glide tells the source by the Uri itself, so it changes nothing. */
        public Request type(int type) {
            return this;
        }

        public Request gif(boolean gif) {
            this.gif = gif;
            return this;
        }

        /** How the image takes the view: 1 crops it to fill the view; otherwise it fits inside. */
        public Request mode(int mode) {
            this.mode = mode;
            return this;
        }

        /** An animated image: it plays as it shows. */
        public Request asGif() {
            return gif(true);
        }

        /** Whether an animated image plays by itself; otherwise its first frame shows. */
        public Request setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return gif(autoPlay);
        }

        /** 1 loads before others, -1 after them, 0 in turn. */
        public Request priority(int priority) {
            this.priority = priority > 0 ? Priority.HIGH : priority < 0 ? Priority.LOW : Priority.NORMAL;
            return this;
        }

        public void into(View view) {
            if (!(view instanceof ImageView)) {
                return;
            }
            ImageView imageView = (ImageView) view;
            if (uri == null) {
                Glide.clear(imageView);
                imageView.setImageDrawable(null);
                return;
            }
            DrawableTypeRequest<Uri> request = Glide.with(view.getContext()).load(uri);
            int placeholder = placeholderResId != 0 ? placeholderResId : Math.max(defaultPlaceholder, 0);
            GenericRequestBuilder<Uri, ?, ?, ?> builder;
            if (autoPlay) {
                DrawableRequestBuilder<Uri> drawable = request;
                if (!gif) {
                    drawable = drawable.dontAnimate();
                }
                if (mode == 1) {
                    drawable = drawable.centerCrop();
                }
                builder = drawable;
            } else {
                // A still bitmap: an animated image shows its first frame.
                BitmapRequestBuilder<Uri, Bitmap> still = request.asBitmap().dontAnimate();
                if (mode == 1) {
                    still = still.centerCrop();
                }
                builder = still;
            }
            builder = builder.priority(priority);
            if (placeholder != 0) {
                builder = builder.placeholder(placeholder);
            }
            if (errorResId != 0) {
                builder = builder.error(errorResId);
            }
            if (width > 0 && height > 0) {
                builder = builder.override(width, height);
            }
            builder.into(imageView);
        }
    }
}
