/*
 * File message adding name, URL, id, extension type and byte size to the media fields. Strings
 * default to empty and the size to 0, and the constructor sets message type 8.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 文件消息
 *
 */
public class FileMessage extends MediaMessage {

    // 文件名
    private String fileName = "";
    // 文件地址
    private String fileUrl = "";
    // 文件ID
    private String fileId = "";
    // 文件大小（字节）
    private long fileSize;
    // 文件类型（扩展名）
    private String fileType = "";

    public FileMessage() {
        super();
        this.setMsgType(8);
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        // Media fields are copied by the super chain first; the five file fields follow only for a
        // FileMessage target.
        super.copyTo(newMsg);
        if (!(newMsg instanceof FileMessage)) {
            return;
        }

        FileMessage msg = (FileMessage)newMsg;
        msg.fileName = fileName;
        msg.fileUrl = fileUrl;
        msg.fileId = fileId;
        msg.fileSize = fileSize;
        msg.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
