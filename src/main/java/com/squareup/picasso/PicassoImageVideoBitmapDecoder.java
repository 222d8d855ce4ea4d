/*
 * Decodes the stream half of Glide's ImageVideoWrapper into a bitmap through the given stream
 * decoder. The result is wrapped as a GifBitmapWrapper resource with no gif part.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import com.bumptech.glide.PicassoBase;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResource;

import java.io.IOException;
import java.io.InputStream;

class PicassoImageVideoBitmapDecoder implements ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper>  {

    private BitmapStreamDecoder streamDecoder;

    PicassoImageVideoBitmapDecoder(BitmapStreamDecoder streamDecoder) {
        this.streamDecoder = streamDecoder;
    }

    @Override
    public Resource<GifBitmapWrapper> decode(ImageVideoWrapper source, int width, int height) throws IOException {
        InputStream is = source.getStream();
        Bitmap bitmap = null;

        // With no stream, decoding is skipped, and the null bitmap is still passed on to the
        // resource wrapping below.
        if(is != null) {
            try {
                bitmap = streamDecoder.a(is, width, height);
            } finally {
                try {
                    is.close();
                } catch ( IOException ignored) {
                }
            }
        }

        BitmapResource bitmapResource = BitmapResource.f(bitmap, null, PicassoBase.l());
        GifBitmapWrapper bitmapWrapper = new GifBitmapWrapper(bitmapResource, null);
        return new GifBitmapWrapperResource(bitmapWrapper);
    }

    @Override
    public String getId() {
        // A fixed id string that Glide mixes into its cache keys, so changing it changes those
        // keys.
        return "com.squareup.picasso.PicassoImageVideoBitmapDecoder";
    }
}
