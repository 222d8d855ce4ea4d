package com.squareup.picasso;

/**
 * The image request that a target is handed when its load starts.
 */
public class RequestProxy {
}
