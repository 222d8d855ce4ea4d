/*
 * Decodes an image file into a bitmap through the given stream decoder. The bitmap is returned in
 * Glide's GifBitmapWrapper resource form with no gif part, so it fits decoders typed for
 * gif-or-bitmap results.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import com.bumptech.glide.PicassoBase;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class PicassoFileToStreamDecoder implements ResourceDecoder<File, GifBitmapWrapper> {
    private BitmapStreamDecoder streamDecoder;

    PicassoFileToStreamDecoder(BitmapStreamDecoder streamDecoder) {
        this.streamDecoder = streamDecoder;
    }

    @Override
    public Resource<GifBitmapWrapper> decode(File source, int width, int height) throws IOException {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = new FileInputStream(source);
            bitmap = streamDecoder.a(is, width, height);
        } finally {
            if (is != null) {
                try {
                    // The stream is closed even when decoding throws. A failure to close is
                    // swallowed, so it cannot replace the decode result or error.
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

        BitmapResource bitmapResource = BitmapResource.f(bitmap, null, PicassoBase.l());
        GifBitmapWrapper bitmapWrapper = new GifBitmapWrapper(bitmapResource, null);
        return new GifBitmapWrapperResource(bitmapWrapper);
    }

    @Override
    public String getId() {
        // A fixed id string; Glide mixes decoder ids into its cache keys, so changing it changes
        // those keys.
        return "com.squareup.picasso.PicassoFileToStreamDecoder";
    }
}
