/*
 * Uploads a local video file to a fixed endpoint with an HTTP PUT, and downloads a video from a
 * URL into a directory. Synchronous and asynchronous uploads both go through performUpload. It
 * streams the file, reports percentage progress, parses the JSON reply, and reports through the
 * callback as well as through a returned result. Downloads run only in a background AsyncTask and
 * report only through the callback. Each transfer records traffic statistics and closes its
 * streams and connection in a finally block.
 */
package com.sankuai.xm.video;

import android.os.AsyncTask;
import android.util.Base64;

import com.sankuai.xm.base.util.IOUtils;
import com.sankuai.xm.base.util.JavaFileUtils;
import com.sankuai.xm.monitor.statistics.TrafficStatisticsContext;
import com.sankuai.xm.recorder.VideoLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小视频上传下载实现
 */
public class VideoLoader implements IVideoLoader{
    /**
     * Target of every upload; this class never reassigns it.
     */
    private String uploadUrl = "https://video.example/1/mv/upload.json";

    /** 使用流结构存储下载数据 */
    private String readStream(InputStream inputStream) {
        // Collects the whole response body in memory, 1024 bytes per read, then turns the bytes
        // into text with the platform default charset.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len;
        byte[] buffer = new byte[1024];
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // A read failure is only printed, so the text read up to that point is returned.
            e.printStackTrace();
        }
        return new String(bos.toByteArray());
    }

    /**
     * 小视频最终上传方法
     * @return 上传结果
     */
    private UploadVideoResult performUpload(String token, String videoPath, String duration, String bitRate, String videoWidth, String videoHeight, UploadCallback callback) {
        // These stay as failure defaults unless a later step replaces them; res can end up holding
        // the server's nonzero rescode.
        int res = VideoRes.CODE_FAILURE;
        String msg = "小视频上传失败";
        HttpURLConnection conn = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        JSONObject videoInfoJson = new JSONObject();
        TrafficStatisticsContext.TrafficStatistics statistics = TrafficStatisticsContext.TrafficStatistics.obtain();
        try {
            // Video metadata goes to the server Base64-encoded in the mvinfo header, not in the
            // body. A non-numeric string here throws NumberFormatException, which lands in the
            // generic catch and keeps the default message.
            videoInfoJson.put("path", videoPath);
            videoInfoJson.put("duration", Long.valueOf(duration));
            videoInfoJson.put("bitRate", Long.valueOf(bitRate));
            videoInfoJson.put("width", Integer.valueOf(videoWidth));
            videoInfoJson.put("height", Integer.valueOf(videoHeight));
            String mvInfo = Base64.encodeToString(videoInfoJson.toString().getBytes(), Base64.NO_WRAP);
            long videoLength = JavaFileUtils.getFileLength(videoPath);
            conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", VideoUtil.MIME_TYPE_MPEG);
            conn.setRequestProperty("mvinfo", mvInfo);
            conn.setRequestProperty("Content-length", String.valueOf(videoLength));
            conn.setRequestProperty("token", token);
            conn.setRequestMethod("PUT");
            conn.setConnectTimeout(5000);
            // 需要输出
            conn.setDoOutput(true);
            // 流模式必须指定
            conn.setFixedLengthStreamingMode(videoLength);
            out = new BufferedOutputStream(conn.getOutputStream());
            in = new BufferedInputStream(JavaFileUtils.openInputStream(videoPath));
            int bytes;
            byte[] buffer = new byte[1024];
            int count = 0;
            long readBytes = 0;
            while ((bytes = in.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, bytes);
                readBytes += bytes;
                // Percent sent so far: a 3000-byte file reports 34 after 1024 bytes, 68 after 2048
                // and 100 after 3000. The callback fires only when the whole percent rises.
                int progress = (int) (readBytes * 100 / videoLength);
                if (progress > count) {
                    count = progress;
                    if (callback!=null) {
                        // Runs on whatever thread calls performUpload, so in the async path this
                        // is the AsyncTask worker thread, not the UI thread.
                        callback.onProgress(count);
                    }
                }
                // Fixed-length streaming needs exactly videoLength bytes, so reading stops there
                // even if the file has grown since its length was taken.
                if (readBytes == videoLength) {
                    break;
                }
            }
            out.flush();
            in.close();
            out.close();
            // Request-side statistics are set before the reply is read; the commit happens only
            // after the body has been read.
            statistics.setUrl(conn.getURL()).setRequestHeaders(conn.getRequestProperties()).setRequestSize(readBytes);
            //返回结果
            String resultStr = readStream(conn.getInputStream());
            statistics.setType(102).setResponseHeaders(conn.getHeaderFields()).setResponseSize((resultStr != null) ? resultStr.getBytes().length : 0).commit();
            if (resultStr != null) {
                JSONObject resultJson = new JSONObject(resultStr);
                // rescode 0 means the server accepted the video; any other code is kept in res and
                // reported with the server's message.
                res = resultJson.getInt("rescode");
                if (res == 0) {
                    JSONObject dataJson = resultJson.getJSONObject("data");
                    if (dataJson != null) {
                        String videoUrl = dataJson.getString("videoUrl");
                        String staticPicUrl = dataJson.getString("staticPicUrl");
                        if (callback != null) callback.onSuccess(0, videoUrl, staticPicUrl);
                        // Returns from inside try; the finally block still closes the streams and
                        // disconnects, and the failure path below is skipped.
                        return new UploadVideoResult(videoUrl, staticPicUrl);
                    }
                } else {
                    JSONObject dataJson = resultJson.getJSONObject("data");
                    if (dataJson != null) {
                        msg = dataJson.getString("message");
                    }
                }
            }
        } catch (IOException e) {
            // IO and JSON problems get distinct messages; any other exception keeps the default
            // message.
            msg = "小视频上传失败 IO异常";
            VideoLog.error(e.toString());
        } catch (JSONException e) {
            msg = "小视频上传失败 服务器JSON异常";
            VideoLog.error(e.toString());
        } catch (Exception e) {
            VideoLog.error(e.toString());
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            if (conn != null) conn.disconnect();
        }
        // Reached by every path that did not return a success, including a nonzero rescode from
        // the server.
        VideoLog.error("VideoLoader.UploadVideoTask,uploadFailure,res=" + res + ",msg=" + msg);
        if (callback != null) callback.onFailure(res, msg);
        return new UploadVideoResult(res, msg);
    }

    @Override
    public UploadVideoResult uploadSync(String token, String videoPath, long duration, long bitRate, int videoWidth, int videoHeight, UploadCallback callback) {
        // Turns the numbers into strings so that one performUpload serves both this call and the
        // AsyncTask, whose parameters are strings. Runs on the caller's thread and blocks until
        // the reply arrives.
        return performUpload(token, videoPath, String.valueOf(duration), String.valueOf(bitRate), String.valueOf(videoWidth), String.valueOf(videoHeight), callback);
    }

    @Override
    public void uploadAsync(String token, String videoPath, long duration, long bitRate, int videoWidth, int videoHeight, UploadCallback callback) {
        UploadVideoTask task = new UploadVideoTask(callback);
        // The argument order must match the params indices read in UploadVideoTask.doInBackground.
        task.execute(token, videoPath, String.valueOf(duration), String.valueOf(bitRate), String.valueOf(videoWidth), String.valueOf(videoHeight));
    }

    @Override
    public void downloadVideo(String videoUrl, String saveDir, DownloadCallback callback) {
        DownloadVideoTask task = new DownloadVideoTask(callback);
        // Index 0 is the URL and index 1 the save directory, as read in
        // DownloadVideoTask.doInBackground.
        task.execute(videoUrl, saveDir);
    }

    /**
     * 异步下载任务
     */
    private class DownloadVideoTask extends AsyncTask<String, Integer, Boolean> {
        private DownloadCallback callback;

        DownloadVideoTask(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String videoUrl = params[0];
            String saveDir = params[1];
            // Keeps the leading slash, so a URL ending in /abc gives saveDir + "/abc.mp4"; saveDir
            // is therefore expected without a trailing slash.
            String videoName = videoUrl.substring(videoUrl.lastIndexOf('/')) + ".mp4";
            String savePath = saveDir + videoName;
            // Never changed, so every failure reports CODE_FAILURE.
            int res = VideoRes.CODE_FAILURE;
            HttpURLConnection conn = null;
            BufferedInputStream in = null;
            OutputStream output = null;
            String msg = "小视频下载失败";
            TrafficStatisticsContext.TrafficStatistics statistics = TrafficStatisticsContext.TrafficStatistics.obtain();
            try {
                conn = (HttpURLConnection) new URL(videoUrl).openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Charset", "UTF-8");
                statistics.setUrl(conn.getURL()).setRequestHeaders(conn.getRequestProperties());
                conn.connect();
                // This is -1 when the server sends no length. In that case no progress is reported
                // and a body read to its end counts as complete.
                int totalLength = conn.getContentLength();
                in = new BufferedInputStream(conn.getInputStream());
                output = JavaFileUtils.openOutputStream(savePath);
                byte[] buffer = new byte[1024];
                int recvSize = 0, len, progress = 0, cProgress = 0;
                while ((len = in.read(buffer)) != -1) {
                    recvSize += len;
                    output.write(buffer, 0, len);
                    // Multiplying by 100L keeps the product in long, which avoids int overflow for
                    // bodies above about 21 MB; for example, 5000 of 20000 bytes gives 25.
                    cProgress = totalLength > 0 ? (int) (recvSize * 100L / totalLength) : 0;
                    if (cProgress > progress) {
                        progress = cProgress;
                        if (callback != null) callback.onProgress(progress);
                    }
                }
                in.close();
                output.close();
                statistics.setType(102).setResponseHeaders(conn.getHeaderFields()).setResponseSize(recvSize).commit();
                // A known length must match the received byte count exactly; a short body falls
                // through to the failure path with the default message.
                if (totalLength < 0 || recvSize == totalLength) {
                    // Runs on the worker thread, as do onProgress and onFailure.
                    if (callback != null) callback.onSuccess(0, savePath);
                    return true;
                }
            } catch (MalformedURLException e) {
                // MalformedURLException is a subclass of IOException, so it must be caught first
                // to get its own message.
                msg = "下载异常";
                VideoLog.error(e.getMessage());
            } catch (IOException e) {
                // Network errors as well as local file errors end up here with this one message.
                msg = "本地保存失败";
                VideoLog.error(e.getMessage());
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(output);
                if (conn != null) conn.disconnect();
            }
            // A file this task opened holds only part of the video.
            if (output != null) JavaFileUtils.deleteFile(savePath);
            VideoLog.error("VideoLoader.DownloadVideoTask,downloadFailure,res=" + res + ",msg=" + msg);
            if (callback != null) callback.onFailure(res, msg);
            return false;
        }
    }

    /**
     * 异步上传任务
     */
    private class UploadVideoTask extends AsyncTask<String, Integer, Boolean> {
        private UploadCallback callback;

        UploadVideoTask(UploadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The upload result is discarded and true is returned regardless, so the outcome
            // reaches the caller only through the callback, on the worker thread.
            performUpload(params[0], params[1], params[2], params[3], params[4], params[5], callback);
            return true;
        }
    }
}
