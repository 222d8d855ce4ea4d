/*
 * Runs a multipart upload of a local file through Mss. upload initiates it, uploadParts sends each
 * part, and once every part has reported success, completeUpload merges the parts and reports to
 * the caller's callback. Byte progress per request is kept in uploadedBytes, and an entry's
 * presence marks the upload as still live. The first part failure removes the entry and reports
 * once, so later part results are ignored. Progress is reported only when the callback is an
 * MssProgressCompletedCallback.
 */
package com.meituan.android.mss.upload;

import com.meituan.android.mss.Mss;
import com.meituan.android.mss.MssCompletedCallback;
import com.meituan.android.mss.MssProgressCompletedCallback;
import com.meituan.android.mss.model.CompleteMultipartUpload;
import com.meituan.android.mss.model.InitiateMultipartUploadResult;
import com.meituan.android.mss.model.Part;
import com.meituan.android.mss.net.error.MssError;
import com.meituan.android.mss.utils.MssLog;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class MssMultiPartManager {
    private static final String TAG = "MssMultiPartManager";

    private final Mss mss;

    //统计进度用
    private static final long INITIAL_PROGRESS_BYTES = 1024 * 1024L;
    /**
     * Keyed by the request object itself. The entry is set to 0 in upload() and removed when a part
     * fails or when the complete step finishes, whether it succeeds or fails.
     */
    private final ConcurrentHashMap<PutObjectRequest, Long> uploadedBytes = new ConcurrentHashMap<>();

    public MssMultiPartManager(Mss mss) {
        this.mss = mss;
    }

    /**
     * Logs whichever of the client and service errors are present, so both may be logged for one
     * failure.
     */
    private void logError(MssError error) {
        if (error.clientError != null) {
            MssLog.logMessage(TAG, "clientException string: " + error.clientError.toString());
        }
        if (error.serviceError != null) {
            MssLog.logMessage(TAG, "serviceException string: " + error.serviceError.getError().toString());
        }
    }

    /**
     * request.timeout is used as the part length: every part but the last has that size, and the
     * last takes the remainder. For example, a 25-byte file with timeout 10 and partCount 3 gives
     * parts of 10, 10 and 5 bytes. All parts share one CompleteMultipartUpload.
     */
    private void uploadParts(String filePath, final PutObjectRequest request, final String uploadId, final long partCount, final MssCompletedCallback<PutObjectResult, MssError> callback) {
        File file = new File(filePath);
        final long fileLength = file.length();

        final CompleteMultipartUpload completion = new CompleteMultipartUpload();
        for (long index = 1; index <= partCount; index++) {
            int partSize;
            if (index == partCount) {
                partSize = (int) (fileLength - request.timeout * (partCount - 1));
            } else {
                partSize = request.timeout;
            }
            uploadPart(filePath, uploadId, request, partSize, index, partCount, completion, fileLength, callback);
        }
    }

    /**
     * Sends one part through mss.uploadPartSync. On success the callback adds this part's size to
     * the tracked total, stores the Part, and starts completion when the count of stored parts
     * reaches partCount.
     */
    private void uploadPart(final String filePath, final String uploadId, final PutObjectRequest request, final int partSize, final long partIndex, final long partCount, final CompleteMultipartUpload completion, final long fileLength, final MssCompletedCallback<PutObjectResult, MssError> callback) {
        MssLog.logMessage(TAG, "uploadPart index: " + partIndex);
        mss.uploadPartSync(request, partIndex, uploadId, filePath, partSize, new MssCompletedCallback<Part, MssError>() {
            @Override
            public void onFailure(MssError MssError) {
                MssLog.logMessage(TAG, "upload part fail:" + partIndex);
                logError(MssError);
                // Only the first failing part reports, and it clears the tracking entry.
                if (uploadedBytes.remove(request) == null) {
                    return;
                }
                if (callback != null) {
                    callback.onFailure(MssError);
                }
            }

            @Override
            public void onSuccess(Part part) {
                // A missing entry means a part has already failed, so this result is ignored.
                Long uploaded = uploadedBytes.get(request);
                if (uploaded == null) {
                    return;
                }
                // Progress counts the planned partSize for this part, not a byte count taken from
                // the Part result.
                uploadedBytes.put(request, uploaded + partSize);
                // Parts are appended in the order their callbacks arrive; they are not sorted by
                // index here.
                completion.parts.add(part);

                if (callback instanceof MssProgressCompletedCallback) {
                    ((MssProgressCompletedCallback) callback).onProgress(uploadedBytes.get(request), fileLength);
                }
                MssLog.logMessage(TAG, "uploadPart onSuccess, partIndex: " + partIndex + ";partSize:" + partSize);
                // Completion waits until the number of stored parts equals partCount, so no merge
                // starts while any part is still outstanding.
                if (completion.parts.size() == partCount) {
                    MssLog.logMessage(TAG, "onSuccess 开始合成");
                    completeUpload(filePath, request, uploadId, completion, callback);
                }
            }
        });
    }

    public void upload(final String filePath, final PutObjectRequest request, final long partCount, final MssCompletedCallback<PutObjectResult, MssError> callback) {
        // The entry is set before initiation so that part callbacks find it; calling upload again
        // with the same request object resets it to 0.
        uploadedBytes.put(request, 0L);
        MssLog.logMessage(TAG, "init multipart");
        mss.initiateMultipartUpload(request, filePath, new MssCompletedCallback<InitiateMultipartUploadResult, MssError>() {
            @Override
            public void onFailure(MssError MssError) {
                if (callback != null) {
                    callback.onFailure(MssError);
                }
                logError(MssError);
            }

            @Override
            public void onSuccess(InitiateMultipartUploadResult result) {
                MssLog.logMessage(TAG, "init multipart onSuccess: " + result.bucket + ",object:" + request.key + ",uploadId:" + result.uploadId);
                // Progress is reported as 1 MiB out of the server-reported content length, before
                // any part data is sent.
                if (callback instanceof MssProgressCompletedCallback) {
                    ((MssProgressCompletedCallback) callback).onProgress(INITIAL_PROGRESS_BYTES, result.contentLength);
                }
                // Parts start only after initiation succeeds, and they use the uploadId the server
                // returned.
                uploadParts(filePath, request, result.uploadId, partCount, callback);
                MssLog.logMessage(TAG, "init multipart success");
            }
        });
    }


    /**
     * Asks Mss to merge the collected parts under uploadId, then forwards the outcome to the
     * caller's callback.
     */
    private void completeUpload(final String filePath, final PutObjectRequest request, final String uploadId, final CompleteMultipartUpload completion, final MssCompletedCallback<PutObjectResult, MssError> callback) {
        mss.completeMultipartUpload(request, uploadId, filePath, completion, new MssCompletedCallback<PutObjectResult, MssError>() {
            @Override
            public void onFailure(MssError MssError) {
                uploadedBytes.remove(request);
                if (callback != null) {
                    callback.onFailure(MssError);
                }
                logError(MssError);
            }

            @Override
            public void onSuccess(PutObjectResult result) {
                MssLog.logMessage(TAG, "completeMultipartUpload onSuccess: " + result.s3Result.eTag);
                uploadedBytes.remove(request);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
