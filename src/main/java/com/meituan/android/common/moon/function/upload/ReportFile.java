/*
 * Compresses a local file into a uniquely named zip beside it, then on a shared background
 * executor asks a signed-url endpoint for upload addresses and uploads the file to the returned
 * putFile address. The result goes back through CallBack: onSuccess receives the returned getFile
 * address, and onFailure receives an error text. A missing input file is reported at once on the
 * caller's thread, while every later outcome is reported from the executor thread. If zipping
 * fails, the original file is uploaded instead. A finally block tries to delete the zip once the
 * task ends, whatever its outcome.
 */
package com.meituan.android.common.moon.function.upload;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.kitefly.utils.CommonUtils;
import com.meituan.android.common.moon.LuaRuntime;
import com.meituan.android.common.moon.ZipUtil;
import com.meituan.uuid.GetUUID;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFile {

    /**
     * Shared by all calls, so each upload's network work runs off the caller's thread.
     */
    private static final Executor executor = Jarvis.a("Moon-ReportFile");
    private static final String fileNamePrefix = "moon";

    public static void reportFile(final String path, final CallBack callBack) {
        File file = new File(path);
        if (!file.exists()) {
            callBack.onFailure(path + " is not exists.");
            return;
        }
        // The nanoTime suffix keeps the zips of repeated calls on the same file apart, e.g.
        // log.txt_123456789.zip.
        final String zipPath = file.getAbsolutePath() + "_" + System.nanoTime() + ".zip";
        // Zipping runs on the caller's thread before the task is queued.
        final boolean zipped = ZipUtil.zipFile(path, zipPath);
        // zipped if false means that use original path
        if (!zipped) {
            // Despite its name this points at the zip path, so a partial archive left by a failed
            // zip is removed and only the original path is used.
            File originalFile = new File(zipPath);
            if (originalFile.exists()) {
                originalFile.delete();
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = LuaRuntime.getContext();
                    if (context == null) {
                        callBack.onFailure("context is null.");
                        return;
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("contentType", "application/zip");
                    params.put("fileNamePrefix", fileNamePrefix);
                    params.put("uuid", GetUUID.getInstance().getUUID(context));

                    String response = ReportRequest.requestUploadInfo(buildSignedUrl(context), params);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            // getJSONObject throws when "data" is absent, so such a response
                            // reports the JSON exception text instead of the server message.
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String putFile = dataObject.optString("putFile");
                            String getFile = dataObject.optString("getFile");
                            // For example, code 1 with message "denied" gives onFailure("denied");
                            // getFile may be an empty string on success, since optString returns
                            // "" for a missing key.
                            if (code == 0 && !TextUtils.isEmpty(putFile)) {
                                // The zip is chosen only when compression succeeded.
                                boolean uploadSuccess = ReportRequest.uploadFile(putFile, zipped ? zipPath : path);
                                if (uploadSuccess) {
                                    callBack.onSuccess(getFile);
                                } else {
                                    callBack.onFailure("report file error.");
                                }
                            } else {
                                callBack.onFailure(message);
                            }
                        } catch (JSONException e) {
                            callBack.onFailure(e.getMessage());
                        }
                    } else {
                        callBack.onFailure("Fetch report info error.");
                    }
                } finally {
                    // This also runs after the early return for a null context, so deletion is
                    // always attempted.
                    File dest = new File(zipPath);
                    if (dest.exists()) {
                        dest.delete();
                    }
                }
            }
        });
    }

    private static String buildSignedUrl(Context context) {
        return "https://upload.example/" + CommonUtils.a(context) + "/file-upload/signed-url";
    }

    /**
     * onFailure's text can be empty or null, e.g. from optString or from getMessage.
     */
    public interface CallBack {
        void onSuccess(String url);

        void onFailure(String errorInfo);
    }
}
