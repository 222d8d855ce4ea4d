package com.squareup.picasso;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

/**
 * A drawable a request loads: a still bitmap or an animation that may loop. isAnimated() tells
 * which; setLoopCount(int) sets how often an animation runs (a count above 0, LOOP_FOREVER or
 * LOOP_INTRINSIC).
 */
public abstract class PicassoDrawable extends GlideDrawable {
}
