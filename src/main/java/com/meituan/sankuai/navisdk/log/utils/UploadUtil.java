/*
 * Prepares and sends one file to S3: it checks the arguments, zips a non-zip file into a copy
 * beside it, and passes the result to the S3 helper with the caller's listener. Failures before
 * that handoff are reported through the same listener, and the original file is left in place.
 */
package com.meituan.sankuai.navisdk.log.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.sankuai.navisdk.s3.S3UploadHelper;
import com.meituan.sankuai.navisdk.s3.ZipFileModel;
import com.meituan.sankuai.navisdk.s3.ZipUtils;
import com.meituan.sankuai.navisdk.shadow.proxy.S3Proxy;
import com.meituan.sankuai.navisdk.utils.RecordFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

public class UploadUtil {
    /**
     * @param bucketName      存储的bucket名称
     * @param remoteFileName  文件上传到存储的全路径
     * @param inputFile       要上传的文件
     * @param needZip         透传给上传接口的标志
     * @param resultListener  上传回调
     */
    public static void uploadToS3(Context context, String bucketName, String remoteFileName, File inputFile, Boolean needZip, S3Proxy.S3UploadResultListener resultListener) {
        // 参数校验
        if (TextUtils.isEmpty(bucketName) || TextUtils.isEmpty(remoteFileName) || inputFile == null) {
            if(resultListener != null){
                resultListener.onUploadFail("参数不合法，请检查");
            }
            return;
        }

        // 文件压缩
        if(!inputFile.getName().contains(".zip")){
            ZipFileModel zipFileModel = zipFile(inputFile);
            inputFile = zipFileModel.zipFile;
            // zipFile leaves zipFile null when writing throws, which is what sends this branch to
            // the compression failure.
            if(inputFile == null || !inputFile.exists()){
                if(resultListener != null){
                    resultListener.onUploadFail("文件压缩失败");
                }
                return ;
            }
        }

        // s3文件上传
        S3UploadHelper.getInstance().uploadFile(bucketName, remoteFileName, inputFile, needZip, resultListener);
    }

    public static ZipFileModel zipFile(File file) {
        ZipFileModel zipFileModel = new ZipFileModel();
        File zipFile;
        try {
            // The output is name plus ".zip" in the same directory, and checkAndResetFile2 runs on
            // it before writing.
            zipFile = new File(file.getParent() + File.separator + file.getName() + ".zip");
            RecordFileUtil.checkAndResetFile2(zipFile);
            // try-with-resources closes the stream even on error; finish writes the archive's
            // closing entries first. Any exception is stored in zipWriteException and leaves
            // zipFile unset.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
                ZipUtils.addToZip(file.getParent(), file.getName(), out,zipFileModel);
                out.finish();
            }
            zipFileModel.zipFile = zipFile;
        } catch (Exception e) {
            zipFileModel.zipWriteException = e;
        }
        return zipFileModel;
    }
}
