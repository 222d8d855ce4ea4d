package com.sankuai.xm.im.message.bean;

/**
 * A message that carries a media file, kept at a local path.
 */
public class MediaMessage extends IMMessage {
    // 本地文件路径
    private String path;
    // 文件传输状态（上传、下载），只在内存中
    private int fileStatus;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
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
