/*
 * Returns Picasso's shared instance for the stored context on each call, with no caching here.
 */
package com.meituan.android.singleton;

import com.squareup.picasso.Picasso;

public class PicassoSingleton {
    public static Picasso getPicasso() {
        return Picasso.with(ContextSingleton.getContext());
    }
}
