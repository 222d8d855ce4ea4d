/*
 * Package-private wrapper that exposes the inherited r(context) call as obtainRequestManager.
 */
package com.bumptech.glide.load.resource.gif;

import android.content.Context;

import com.bumptech.glide.PicassoBase;
import com.bumptech.glide.RequestManager;

class GifGlideUtil extends PicassoBase {

    GifGlideUtil(Context context) {
        super(context);
    }

    RequestManager obtainRequestManager(Context context) {
        return r(context);
    }
}
