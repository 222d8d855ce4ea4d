/*
 * Downloads one image URL on a background thread into the app's external Pictures/customer folder
 * under a random UUID name with the given extension. The result is reported twice: a message
 * carrying the file's content Uri goes to the caller's Handler from the worker thread, and
 * onPostExecute on the main thread shows a success or failure toast and adds the file to the
 * gallery. The absolute path returned by doInBackground, or "" on any failure, is what links the
 * two phases.
 */
package com.meituan.epassport.manage.utils.download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.EPassportProviderUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

import okio.BufferedSink;
import okio.Okio;

/**
 * 客户服务下载图片辅助类
 */
public class ImageDownloadTask extends AsyncTask<String, Void, String> {

    /**
     * Value of Message.what for the completion message; its Bundle holds the file Uri under the
     * key "uri".
     */
    public static final int MSG_DOWNLOAD_DONE = 1000;

    /**
     * Static, so every task shares one client.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Held weakly so a pending download does not keep an Activity alive; both phases stop when it
     * has been cleared.
     */
    private WeakReference<Context> contextRef;
    private String fileExtension;
    private Handler handler;

    public ImageDownloadTask(Context context, Handler handler, String fileExtension) {
        this.contextRef = new WeakReference<>(context);
        this.fileExtension = fileExtension;
        this.handler = handler;
    }


    @Override
    protected String doInBackground(String... params) {
        // Exactly one URL is expected; zero or several give "".
        if (params == null || params.length != 1) {
            return "";
        }

        String uri = params[0];
        if (TextUtils.isEmpty(uri)) {
            return "";
        }

        Request.Builder builder = new Request.Builder().url(uri);
        Request request = builder.build();

        try {
            if (!ImageSDCardUtil.isSDCardAvailable()) {
                return "";
            }
            // Synchronous call, which is acceptable here because doInBackground runs off the main
            // thread. An IOException from it is caught below and yields "".
            Response response = httpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                return "";
            }
            String fileName = UUID.randomUUID().toString();

            Context context = contextRef.get();
            if (context == null) {
                response.body().close();
                return "";
            }
            // getExternalFilesDir is app-specific storage; mkdirs creates the customer folder and
            // any missing parent.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/customer");
            if (!file.exists()) {
                file.mkdirs();
            }

            File mainframe = new File(file, fileName + "." + fileExtension);

            BufferedSink sink = Okio.buffer(Okio.sink(mainframe));
            // The nested finally closes the response body even if closing the sink throws.
            try {
                sink.writeAll(response.body().source());
            } finally {
                try {
                    sink.close();
                } finally {
                    response.body().close();
                }
            }

            String result = mainframe.getAbsolutePath();
            // Sent before returning, so the Handler can receive the Uri before the toast appears.
            sendFileMessage(mainframe);
            return result;
        } catch (IOException e) {
            //ignore
        }

        return "";
    }

    private void sendFileMessage(File mainframe) {
        Message message = Message.obtain();
        message.what = MSG_DOWNLOAD_DONE;
        Bundle data = new Bundle();
        Uri uri = EPassportProviderUtils.getUriForFile(mainframe);
        data.putParcelable("uri", uri);
        message.setData(data);
        handler.sendMessage(message);
    }

    @Override
    protected void onPostExecute(String result) {
        if (contextRef == null) {
            return;
        }

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        if (!TextUtils.isEmpty(result)) {
            ToastUtil.showToast(context, "下载成功");
            ImageSDCardUtil.notifyGallery(context, result);
        } else {
            ToastUtil.showToast(context, "下载失败");
        }
    }
}
