/*
 * Downloads one object from an S3-style bucket into a local folder and reports the outcome to a
 * listener. It uses the Mss client held by S3Proxy. downloadFile makes sure the folder exists,
 * builds the target path from the folder plus the file name, and hands a completion callback to
 * the client. The listener then hears onDownloadSuccess with that path, or onDownloadFail with a
 * text message. getInstance keeps one shared helper, and isAvailable reads a static environment
 * flag from the Mss utilities.
 */
package com.meituan.sankuai.navisdk.s3;

import android.content.Context;

import com.meituan.android.mss.Mss;
import com.meituan.android.mss.MssCompletedCallback;
import com.meituan.android.mss.download.GetObjectRequest;
import com.meituan.android.mss.download.GetObjectResult;
import com.meituan.android.mss.net.error.MssError;
import com.meituan.android.mss.utils.ServiceUtils;
import com.meituan.sankuai.navisdk.shadow.proxy.S3Proxy;
import com.sankuai.andytools.LogUtils;

import java.io.File;

public class S3DownloadHelper {
    private final Context context;

    public S3DownloadHelper(Context context) {
        this.context = context;
    }

    private static S3DownloadHelper instance;

    /**
     * Lazy creation with a double check: only the first caller's Context is kept, and later calls
     * return the same instance and ignore their argument.
     */
    public static S3DownloadHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (S3DownloadHelper.class) {
                if (instance == null) {
                    instance = new S3DownloadHelper(context);
                }
            }
        }
        return instance;
    }

    public void downloadFile(String bucketName, String fileObject, String chooseLocalPath
            , String fileName, final S3Proxy.S3DownloadResultListener listener) {
        LogUtils.logAsInfo("playback_s3", "bucketName : " + bucketName + " fileObject: " + fileObject + " 存储位置：" + chooseLocalPath + " 文件名：" + fileName);

        // mkdirs also creates any missing parent folders; its return value is not checked before
        // the download starts.
        File folder = new File(chooseLocalPath);
        if(!folder.exists()){
            folder.mkdirs();
        }
        //创建一个GetObjectRequest
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucketName, fileObject);
        //设置 localPath 文件存放的本地路径
        final String localPath = folder.getAbsolutePath() + File.separator + fileName;
        // The client is fetched from S3Proxy on every call rather than stored, so each download
        // uses whatever instance the proxy holds at that moment.
        Mss mss = getMssClient();
        //下载文件到localPath路径
        mss.downloadObject(getObjectRequest, localPath,
                new MssCompletedCallback<GetObjectResult, MssError>() {
                    @Override
                    public void onSuccess(GetObjectResult result) {
                        // Reaching onSuccess is not enough on its own: the file is reported only
                        // when result.streamed is true, and otherwise the listener gets a failure
                        // message naming the object.
                        if (result.streamed) {
                            LogUtils.logAsInfo("playback_s3", bucketName + File.separator + fileObject + "-->文件下载成功-->" + localPath);
                            if (listener != null) {
                                listener.onDownloadSuccess(new File(localPath));
                            }
                        } else {
                            if (listener != null) {
                                listener.onDownloadFail(bucketName + File.separator + fileObject + "-->文件下载失败-->saved is false");
                            }
                        }
                    }

                    @Override
                    public void onFailure(MssError e) {
                        // The two checks are independent. If both clientError and serviceError are
                        // set, the listener receives two onDownloadFail calls; if neither is set,
                        // it receives none.
                        if (e.clientError != null) {
                            if (listener != null) {
                                listener.onDownloadFail("bucket创建失败ClientException：" + e.clientError.toString());
                            }
                        }
                        if (e.serviceError != null) {
                            if (listener != null) {
                                listener.onDownloadFail("bucket创建失败ClientException：" + e.serviceError.toString());
                            }
                        }
                    }
                });
    }

    private Mss getMssClient() {
        return S3Proxy.getInstance().getS3Instance();
    }

    /**
     * True only when ServiceUtils.environment equals exactly 1; every other value gives false.
     */
    public static boolean isAvailable() {
        return ServiceUtils.environment == 1;
    }
}
