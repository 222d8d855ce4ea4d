package com.sankuai.xm.im.message.bean;

/**
 * An image message (type 4): the image file kept at a local path, its server url and format
 * (for example "jpg", "gif").
 */
public class ImageMessage extends MediaMessage {
    private String imageUrl;
    private String imageFormat;

    public ImageMessage() {
        super();
        this.setMsgType(4);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        super.copyTo(newMsg);
        if (newMsg instanceof ImageMessage) {
            ((ImageMessage) newMsg).imageUrl = imageUrl;
            ((ImageMessage) newMsg).imageFormat = imageFormat;
        }
    }
}
