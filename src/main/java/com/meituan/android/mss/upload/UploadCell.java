/*
 * Tracks one upload: its request, target bucket and key, file, callback, state and byte counters,
 * plus the headers to send and the current call. The constructor copies bucket, key and the MD5
 * setting from the request. When MD5 is enabled, it hashes the whole file into a Content-MD5
 * header.
 */
package com.meituan.android.mss.upload;

import com.meituan.android.mss.MssCompletedCallback;
import com.meituan.android.mss.net.MssBaseRequest;
import com.meituan.android.mss.utils.FileUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.statictunnel.upload.UploadTask;

import java.io.File;
import java.util.HashMap;

public class UploadCell {

    // Upload state.
    protected int state;

    protected MssCompletedCallback callback;

    // S3 bucket
    protected String bucket;

    // An object key
    protected String objectKey;

    // A object fileName
    protected String fileName;

    protected String filePath;

    //缓存当前上传对象的Request
    public PutObjectRequest request;

    protected long totalBytes;

    // Uploaded bytes.
    protected volatile long uploadedBytes;

    protected boolean completed;

    protected boolean contentMd5Enabled = false;

    /**
     * Headers sent with the upload; the constructor adds Content-MD5 here when MD5 is enabled.
     */
    public HashMap<String, String> headers = new HashMap<>();

    public MssBaseRequest.RequestType requestType;

    public String label;

    public UploadTask uploadTask;

    public Call call;

    /**
     * volatile so that a value written on one thread is visible to reads on other threads.
     */
    protected volatile long progressBytes;


    /**
     * The MD5 hash is computed over the full file inside the constructor, on the caller's thread,
     * so constructing a cell for a large file costs a full read of that file.
     */
    public UploadCell(PutObjectRequest request, String fileName, String filePath, MssCompletedCallback callback) {
        this.request = request;
        this.bucket = request.bucket;
        this.objectKey = request.key;
        this.fileName = fileName;
        this.filePath = filePath;
        this.callback = callback;
        this.state = 0;
        this.contentMd5Enabled = request.contentMd5Enabled;
        // Every cell starts with the S3Plus request type; the field is public and can be changed
        // after construction.
        requestType = MssBaseRequest.RequestType.S3Plus;
        if (contentMd5Enabled) {
            String contentMd5 = FileUtils.encodeBase64(FileUtils.computeFileMd5(new File(filePath)));
            headers.put("Content-MD5", contentMd5);
        }
    }

    public String getBucket() {
        return this.bucket;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public String getFileName() {
        return this.fileName;
    }

    public MssCompletedCallback getCallback() {
        return callback;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public int getState() {
        return state;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isContentMd5Enabled() {
        return contentMd5Enabled;
    }

    public void setState(int state) {
        this.state = state;
    }
}
