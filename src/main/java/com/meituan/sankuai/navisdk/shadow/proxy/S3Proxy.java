/*
 * Uploads a local file to a storage bucket through one of two Mss clients, picked on each call
 * from ServiceUtils.environment. getInstance builds the singleton lazily, and building it creates
 * both clients with AppProxy.getContext(), so that context must be available before first use.
 * uploadFileToS3 sends a put request with content MD5 enabled. It turns the Mss success and error
 * callbacks into S3UploadResultListener calls that carry a message string.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.meituan.android.mss.Mss;
import com.meituan.android.mss.MssCompletedCallback;
import com.meituan.android.mss.net.error.MssError;
import com.meituan.android.mss.upload.PutObjectRequest;
import com.meituan.android.mss.upload.PutObjectResult;
import com.meituan.android.mss.utils.ServiceUtils;

import java.io.File;

/**
 * S3上传的代理类
 */
@Keep
public class S3Proxy {

    /**
     * 测试环境的S3
     */
    public static final String S3_ACCESS_KEY_TEST = "YOUR_S3_ACCESS_KEY_TEST";
    public static final String S3_SECRET_KEY_TEST = "YOUR_S3_SECRET_KEY_TEST";

    /**
     * 线上环境的S3
     */
    public static final String S3_ACCESS_KEY_ONLINE = "YOUR_S3_ACCESS_KEY_ONLINE";
    public static final String S3_SECRET_KEY_ONLINE = "YOUR_S3_SECRET_KEY_ONLINE";

    /**
     * 测试S3桶
     */
    private final Mss MSS_CLIENT_TEST = Mss.createWithAkSk(AppProxy.getContext(),
            S3_ACCESS_KEY_TEST,
            S3_SECRET_KEY_TEST,
            "com.meituan.sankuai.navisdk");

    /**
     * 线上S3桶
     */
    private final Mss MSS_CLIENT_ONLINE = Mss.createWithAkSk(AppProxy.getContext(),
            S3_ACCESS_KEY_ONLINE,
            S3_SECRET_KEY_ONLINE,
            "com.meituan.sankuai.navisdk");

    /**
     * Set once by getInstance and never cleared, so both clients live for the rest of the process.
     */
    private static S3Proxy instance;

    private S3Proxy() {
    }

    public static S3Proxy getInstance() {
        // Double-checked creation. The outer check skips the lock once the instance exists. The
        // inner check stops two threads that both saw null from each building a pair of clients.
        if (instance == null) {
            synchronized (S3Proxy.class) {
                if (instance == null) {
                    instance = new S3Proxy();
                }
            }
        }
        return instance;
    }

    /**
     * 获取S3实例，区分线上和测试
     */
    public Mss getS3Instance() {
        // Evaluated on every call, so a change to ServiceUtils.environment applies to the next
        // upload without rebuilding either client.
        if (isS3Online()) {
            return MSS_CLIENT_ONLINE;
        }
        return MSS_CLIENT_TEST;
    }

    /**
     * 上传文件到S3
     */
    public void uploadFileToS3(String bucketName, String objectName, String filePath, S3UploadResultListener uploadResultListener) {
        PutObjectRequest request = new PutObjectRequest(bucketName, objectName);
        // Asks Mss to compute and send an MD5 of the content. How a mismatch is handled is decided
        // inside Mss.
        request.contentMd5Enabled = true;
        // This method returns no status. Outcomes reach the caller only through
        // uploadResultListener, which may be null if the caller does not need the result.
        getS3Instance().putObject(request, filePath,
                new MssCompletedCallback<PutObjectResult, MssError>() {
                    @Override
                    public void onSuccess(PutObjectResult result) {
                        if (uploadResultListener != null) {
                            uploadResultListener.onUploadSuccess();
                        }
                    }

                    @Override
                    public void onFailure(MssError error) {
                        // clientError and serviceError are checked separately. One failure can therefore
                        // produce two onUploadFail calls, or none when both are null.
                        if (error.clientError != null) {
                            //处理客户端，网络错误
                            if (uploadResultListener != null) {
                                uploadResultListener.onUploadFail("S3上传失败ClientException：" + error.clientError.getReason());
                            }
                        }
                        if (error.serviceError != null) {
                            if (uploadResultListener != null) {
                                // Uses the same message prefix as the client-error branch. Only
                                // the text from getError(), instead of getReason(), shows that
                                // this is a service-side error.
                                uploadResultListener.onUploadFail("S3上传失败ClientException：" + error.serviceError.getError());
                            }
                        }
                    }
                });
    }

    /**
     * 当前是否为线上环境
     */
    public static boolean isS3Online() {
        // True only when ServiceUtils.environment equals 1. Any other value selects the test client.
        return ServiceUtils.environment == 1;
    }

    /**
     * S3上传结果代理类
     */
    @Keep
    public interface S3UploadResultListener {
        /**
         * Called once from onSuccess. No file path or result object is passed on.
         */
        void onUploadSuccess();

        void onUploadFail(String reason);
    }

    /**
     * S3下载结果代理类
     */
    @Keep
    public interface S3DownloadResultListener {
        void onDownloadSuccess(File file);

        void onDownloadFail(String reason);
    }
}
