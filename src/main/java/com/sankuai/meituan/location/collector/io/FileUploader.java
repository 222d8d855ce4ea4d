/*
 * Declares one upload operation that takes a file and reports the result as a success flag plus an
 * integer code.
 */
package com.sankuai.meituan.location.collector.io;

import java.io.File;

/**
 * 上传文件到指定服务器接口
 *
 */
public interface FileUploader {

    UploadResult uploadFile(File file);

    /**
     * 上传服务器最终结果，如错误码等
     */
    static class UploadResult{
        public boolean success;
        public int code;

        public UploadResult(boolean success, int code) {
            this.success = success;
            this.code = code;
        }
    }
}
