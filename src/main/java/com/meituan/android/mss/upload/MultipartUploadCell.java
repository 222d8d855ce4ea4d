/*
 * Mutable record of one multipart upload. It holds the target bucket and key, the source file path
 * and stream, the caller's initiation callback and the in-flight network calls. It also tracks
 * uploaded size, part size, retries, state and timing.
 */
package com.meituan.android.mss.upload;

import com.meituan.android.mss.MssCompletedCallback;
import com.meituan.android.mss.model.InitiateMultipartUploadResult;
import com.meituan.android.mss.net.error.MssError;
import com.sankuai.meituan.retrofit2.Call;

import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用于记录每次分块上传的所有过程数据
 */
public class MultipartUploadCell {
    public String bucketName;
    public String objectKey;
    public String filePath;
    public FileInputStream fileStream;
    public MssCompletedCallback<InitiateMultipartUploadResult, MssError> callback;
    /**
     * CopyOnWriteArrayList lets calls be added and iterated from different threads without
     * external locking.
     */
    public List<Call> calls;
    public boolean contentMd5Enabled;
    public int retryCount;
    public Call call;
    protected long uploadedSize;
    protected long partSize;
    /**
     * Upload state: 3 once completed, 5 once cancelled.
     */
    public volatile int state;
    public long contentLength;
    /**
     * When the upload started, for the monitor report.
     */
    public long startTime;

    public MultipartUploadCell(String bucketName, String objectKey, String filePath, FileInputStream fileStream, boolean contentMd5Enabled, MssCompletedCallback<InitiateMultipartUploadResult, MssError> callback) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.filePath = filePath;
        this.callback = callback;
        this.fileStream = fileStream;
        this.contentMd5Enabled = contentMd5Enabled;
        calls = new CopyOnWriteArrayList<>();
        // retryCount starts at 2, while uploadedSize, partSize, state, contentLength and startTime
        // keep the Java default of 0.
        retryCount = 2;
    }
}
