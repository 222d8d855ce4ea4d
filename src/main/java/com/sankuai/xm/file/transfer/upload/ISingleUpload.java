package com.sankuai.xm.file.transfer.upload;

/**
 * An upload sent in one request: prepared (file checked, md5 taken), then uploaded.
 */
public interface ISingleUpload {
    boolean prepare();

    boolean upload();
}
