package com.squareup.picasso;

/**
 * Told the size, in pixels, a target wants its image loaded at.
 */
public interface SizeReadyCallback {
    void onSizeReady(int width, int height);
}
