package com.sankuai.xm.im.message.bean;

/**
 * A short video message (type 3): the video file kept at a local path and the path of its cover
 * image.
 */
public class VideoMessage extends MediaMessage {
    private String thumbnailPath;

    public VideoMessage() {
        super();
        this.setMsgType(3);
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        super.copyTo(newMsg);
        if (newMsg instanceof VideoMessage) {
            ((VideoMessage) newMsg).thumbnailPath = thumbnailPath;
        }
    }
}
