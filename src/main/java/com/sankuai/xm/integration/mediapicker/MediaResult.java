package com.sankuai.xm.integration.mediapicker;

import android.net.Uri;

/**
 * One picked medium: its uri, its type, and whether the user asked for the original image.
 */
public class MediaResult {
    private final Uri uri;
    private final int type;
    private boolean originImage;

    public MediaResult(Uri uri, int type) {
        this.uri = uri;
        this.type = type;
    }

    public Uri getUri() {
        return uri;
    }

    public void setOriginImage(boolean originImage) {
        this.originImage = originImage;
    }
}
