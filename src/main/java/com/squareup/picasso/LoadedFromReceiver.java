package com.squareup.picasso;

/**
 * A Glide-side target told where its result came from, just before the result arrives.
 */
interface LoadedFromReceiver {
    void setLoadedFrom(Picasso.LoadedFrom from);
}
