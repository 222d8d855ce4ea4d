package com.sankuai.xm.im.message.bean;

/**
 * A message that carries a media file, kept at a local path.
 */
public class MediaMessage extends IMMessage {
    // 本地文件路径
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        super.copyTo(newMsg);
        if (!(newMsg instanceof MediaMessage)) {
            return;
        }
        ((MediaMessage) newMsg).path = path;
    }
}
