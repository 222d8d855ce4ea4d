/*
 * Downloads a URL into a file with a shared OkHttp client, blocking the calling thread until the
 * body is written. It returns false for missing input or an unsuccessful response, true after a
 * complete copy, and throws when space is short or the transfer fails.
 */
package com.meituan.android.common.horn2;

import android.text.TextUtils;

import com.sankuai.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BlobDownLoadUtils {

    private static final OkHttpClient client = new OkHttpClient();

    static public boolean download(String url, File file) throws Exception {
        if (file == null || TextUtils.isEmpty(url)) {
            return false;
        }
        // 判断目标目录空间是否足够（大于100M）
        if (HornUtils.getAvailableRomSpace() < 100 * 1024 * 1024L) {
            throw new Exception("Rom space is less than 100M");
        }
        // 删除已存在的文件
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        //noinspection ResultOfMethodCallIgnored
        file.createNewFile();


        InputStream is = null;
        byte[] buf = new byte[4096];
        OutputStream os = null;

        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            // On an unsuccessful status the response is closed and false is returned, leaving the
            // newly created empty file behind.
            if (response.isSuccessful()) {
                is = response.body() != null ? response.body().byteStream() : null;
                if (is != null) {
                    os = new FileOutputStream(file);
                    int read;
                    // Copies in 4096-byte chunks until read signals the end of the stream.
                    while ((read = is.read(buf)) > 0) {
                        os.write(buf, 0, read);
                    }

                    return true;
                }
            } else {
                response.close();
            }
        } catch (Exception e) {
            // 下载失败时删除不完整的文件
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            // The partial file has been deleted by now, and the same exception reaches the caller.
            throw e;
        } finally {
            // 关闭流
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }

        return false;
    }
}
