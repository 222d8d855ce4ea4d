// The IM SDK's image-loader proxy: loads a Uri into an ImageView through Glide, with the placeholder and error art asked for.
package com.sankuai.xm.integration.imageloader;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.sankuai.xm.integration.imageloader.shape.ImageShape;

public class ImageLoader {

    public static Request load(Uri uri) {
        return new Request(uri);
    }

    public static class Request {
        private final Uri uri;
        private int width = -1;
        private int height = -1;
        private int defaultPlaceholder = -1;
        private int placeholderResId;
        private int errorResId;
        private boolean gif;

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

        public void into(View view) {
            if (!(view instanceof ImageView) || uri == null) {
                return;
            }
            ImageView imageView = (ImageView) view;
            DrawableRequestBuilder<Uri> builder = Glide.with(view.getContext()).load(uri);
            int placeholder = placeholderResId != 0 ? placeholderResId : Math.max(defaultPlaceholder, 0);
            if (placeholder != 0) {
                builder = builder.placeholder(placeholder);
            }
            if (errorResId != 0) {
                builder = builder.error(errorResId);
            }
            if (width > 0 && height > 0) {
                builder = builder.override(width, height);
            }
            if (!gif) {
                builder = builder.dontAnimate();
            }
            builder.into(imageView);
        }
    }
}
