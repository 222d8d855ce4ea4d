package com.sankuai.xm.integration.mediapicker.picchooser;

import android.net.Uri;

import java.io.Serializable;

/**
 * One row of the bucket list, built by MediaCursorLoader and shown by MediaBucketFragment's
 * adapter.
 */
public class BucketMediaItem implements Serializable {

    /**
     * bucket id
     */
    public String bucketId;

    /**
     * bucket name
     */
    public String bucketName;

    /**
     * bucket cover uri
     */
    public Uri coverUri;

    /**
     * image count in buckets
     */
    public int count;

    /**
     * 0: image folder, 1: all videos, 2: all media of the filter
     */
    public int bucketType;

}
