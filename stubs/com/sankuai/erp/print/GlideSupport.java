// Stand-in for the print library's Glide helper: loads an image synchronously through Glide 3.
package com.sankuai.erp.print;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.ExecutionException;

public class GlideSupport {
    private GlideSupport() {
    }

    /**
     * Blocks until the image at url is decoded at its original size; must not run on the main thread.
     */
    public static Bitmap loadBitmap(Context context, String url) throws InterruptedException, ExecutionException {
        return Glide.with(context)
                .load(url)
                .asBitmap()
                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
    }
}
