package com.meituan.epassport.manage.customer.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 文件上传结果：上传后的文件 id 与地址
 */
@Keep
public class UploadFileInfo implements Serializable {
    private FileInfo file;

    public FileInfo getFile() {
        return file;
    }

    public void setFile(FileInfo file) {
        this.file = file;
    }

    @Keep
    public static class FileInfo implements Serializable {
        private String fileId;
        private String fileUrl;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }
    }
}
