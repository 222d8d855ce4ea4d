package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageUri;

/**
 * One image wanted: its address and how to decode it. Requests with the same key share one load.
 */
public abstract class BaseImageRequest {
    protected ImageUri imageUri;
    /** -1: by the file's type; 0: static image; 1: GIF; 2: animated WebP. */
    protected int requestedType = -1;
    protected int placeholderId;
    /** 0: no limit. */
    protected long maxWidth;
    protected long maxHeight;
    protected boolean hasAlpha = true;
    protected boolean highQuality;
    protected String sandboxId = "";

    protected BaseImageRequest(String url) {
        this.imageUri = new ImageUri(url);
    }

    public ImageUri getImageUri() {
        return imageUri;
    }

    public int getRequestedType() {
        return requestedType;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    public long getMaxWidth() {
        return maxWidth;
    }

    public long getMaxHeight() {
        return maxHeight;
    }

    public boolean hasAlpha() {
        return hasAlpha;
    }

    public boolean isHighQuality() {
        return highQuality;
    }

    public String getSandboxId() {
        return sandboxId;
    }

    /**
     * Requests that would decode to the same result have the same key.
     */
    public String getKey() {
        return imageUri.getUrl() + "|" + requestedType + "|" + maxWidth + "x" + maxHeight + "|" + hasAlpha + "|" + highQuality;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getKey() + "}";
    }
}
