/*
 * Checks a local file, zipping it first if needed, before passing it to S3Proxy for upload, and
 * reports every early rejection through the listener's onUploadFail. uploadFile checks, in order,
 * the arguments, that the file exists, that it is not empty and the configured upload switch, then
 * calls s3Proxy.uploadFileToS3. zipAndUpload compresses input that is not already a zip with
 * ZipUtils, then goes through uploadFile with force set to false. The private constructor fills
 * the static s3Proxy field, so uploads must go through getInstance.
 */
package com.meituan.sankuai.navisdk.s3;

import android.text.TextUtils;

import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.shadow.proxy.S3Proxy;
import com.sankuai.andytools.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;

public class S3UploadHelper {

    private static volatile S3UploadHelper instance = null;
    /**
     * Static, but assigned only in the private constructor, so it is set once the singleton has
     * been created.
     */
    private static S3Proxy s3Proxy = null;
    public static final String EMPTY_FILE_MESSAGE = "要上传的文件为空";
    public static final String S3_UPLOAD_CLOSED_MESSAGE = "s3上传关闭";
    /**
     * Used by formatCurrentTime; the pattern yields eight date digits, a literal underscore and
     * six 24-hour time digits, 15 characters in all.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'_'HHmmss");

    private S3UploadHelper() {
        s3Proxy = S3Proxy.getInstance();
    }

    public static S3UploadHelper getInstance() {
        if (instance == null) {
            synchronized (S3UploadHelper.class) {
                if (instance == null) {
                    instance = new S3UploadHelper();
                }
            }
        }
        return instance;
    }

    public String formatCurrentTime() {
        long currentTimeMillis = System.currentTimeMillis();
        // DateFormat.format(Object) accepts the boxed long and treats it as milliseconds since the
        // epoch.
        return dateFormat.format(currentTimeMillis);
    }

    public void uploadFile(String bucketName, String fileObject, File file, boolean force, S3Proxy.S3UploadResultListener listener) {

        // TextUtils.isEmpty is true for null or zero-length text; failing any of the three checks
        // leads to the generic illegal-arguments message in the else branch.
        boolean isArgsLegal = !TextUtils.isEmpty(bucketName) && !TextUtils.isEmpty(fileObject) && null != file;
        if (isArgsLegal) {
            if (!file.exists()) {
                if (listener != null) {
                    listener.onUploadFail("要上传的文件不存在");
                }
                return;
            } else if (file.length() == 0) {
                if (listener != null) {
                    listener.onUploadFail(EMPTY_FILE_MESSAGE);
                }
                return;
            }

            // The upload goes ahead when either the configured switch is on or force is true; only
            // when both are off does the listener get S3_UPLOAD_CLOSED_MESSAGE.
            if (!BaseConfig.getInstance().getLogConfig().isS3Upload() && !force) { //外部没有打开上传开关，并且强制上传标记为false时
                if (listener != null) {
                    listener.onUploadFail(S3_UPLOAD_CLOSED_MESSAGE);
                }
                return;
            }

            LogUtils.logInfo("playback_s3", "开始发起文件上传请求");
            LogUtils.logInfo("playback_s3", "bucketName : " + bucketName + " fileObject: " + fileObject + " 准备上传文件：" + file.getPath());
            // Only the path string goes to the proxy, and the listener is handed on to it for the
            // rest of the outcome.
            s3Proxy.uploadFileToS3(bucketName, fileObject, file.getPath(), listener);
        } else {
            if (listener != null) {
                listener.onUploadFail("参数不合法，请检查");
            }
        }
    }

    public void zipAndUpload(String bucketName, String fileObject, File file, final String zipDestFolder, S3Proxy.S3UploadResultListener listener) {
        // zipDestFolder is required even when the input is already a zip and no compression
        // happens.
        boolean isArgsLegal = !TextUtils.isEmpty(bucketName) && !TextUtils.isEmpty(fileObject) && null != file
                && !TextUtils.isEmpty(zipDestFolder);
        if (isArgsLegal) {
            File uploadFile = file;
            // This is a substring test on the name, so any name containing .zip anywhere, such as
            // a.zip.log, is uploaded as it is.
            if (!file.getName().contains(".zip")) { //没有zip则先压缩
                ZipFileModel zipModel = ZipUtils.compressToZip(file.getPath(), zipDestFolder);
                uploadFile = zipModel.zipFile;
                // compressToZip sets zipFile only after the stream finished and closed; a file
                // that exists passes this check even if zipException was recorded for some entry.
                if (uploadFile == null || !uploadFile.exists()) { //压缩失败
                    Exception ex1 = zipModel.zipException;
                    Exception ex2 = zipModel.zipWriteException;
                    // Collects whichever of the two exception messages are present, each tagged
                    // and followed by a separator; for example, only ex2 set gives
                    // "ex2：message^_^".
                    StringBuilder resultExStringBuilder = new StringBuilder();
                    if (null != ex1) {
                        String ma = ex1.getLocalizedMessage();
                        resultExStringBuilder.append("ex1：").append(ma).append("^_^");
                    }
                    if (null != ex2) {
                        String ma = ex2.getLocalizedMessage();
                        resultExStringBuilder.append("ex2：").append(ma).append("^_^");
                    }
                    if (listener != null) {
                        listener.onUploadFail("文件压缩失败：" + resultExStringBuilder);
                    }
                    return;
                } else { //压缩成功
                    LogUtils.logInfo("playback_s3", "压缩文件成功：" + uploadFile.getAbsolutePath());
                }
            }
            // force is false here, so zipped uploads still obey the configured upload switch.
            this.uploadFile(bucketName, fileObject, uploadFile, false, listener);
        } else {
            if (listener != null) {
                listener.onUploadFail("参数不合法，请检查");
            }
        }
    }

    public static boolean isS3Online() {
        return S3Proxy.isS3Online();
    }
}
