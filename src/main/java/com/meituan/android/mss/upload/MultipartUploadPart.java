/*
 * Holds one part's upload parameters: its number, uploadId, byte size, and the callback that
 * receives its Part or error. uploadPartRequest reads these when it builds the request and reports
 * the result.
 */
package com.meituan.android.mss.upload;

import com.meituan.android.mss.MssCompletedCallback;
import com.meituan.android.mss.model.Part;
import com.meituan.android.mss.net.error.MssError;

public class MultipartUploadPart {

    private long partNumber;
    // Part 唯一, uploadId
    private String uploadId;
    // Part size
    private int size;
    // Part 当前调用的状态
    private int status;
    // Part 上传调用结束后回调
    private MssCompletedCallback<Part, MssError> callback;
    /**
     * Owning request; uploadPartRequest takes the timeout for the file-based body from it.
     */
    public PutObjectRequest request;
    // Part data
    private byte[] data;

    public MultipartUploadPart(int size, long partNumber, String uploadId, MssCompletedCallback<Part, MssError> callback) {
        this.partNumber = partNumber;
        this.uploadId = uploadId;
        this.size = size;
        this.callback = callback;
    }

    /**
     * Returned as a raw type, so calls to onSuccess and onFailure on it are unchecked.
     */
    public MssCompletedCallback getCallback() {
        return this.callback;
    }

    public long getPartNumber() {
        return partNumber;
    }

    public int getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setData(byte[] data) {
    }
}
