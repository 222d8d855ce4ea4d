/*
 * Plain data holder for one grid entry: id, uri, title, timestamps and bucket, with itemType
 * choosing the image or video cell, plus video-only duration, size and path.
 */
package com.sankuai.xm.integration.mediapicker.picchooser;

import android.net.Uri;

public class MediaGridItem {

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_OTHER = 2;

    public long id;
    public Uri uri;
    public String title;
    public long dateAdded;
    public long dateModified;
    public String bucketId;
    public int itemType;

    //video
    public long duration;
    public long size;
    public String path;

}
