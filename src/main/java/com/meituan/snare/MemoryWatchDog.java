/*
 * Periodically checks whether the Java heap or the process memory usage has passed a limit. Once
 * it has and Wi-Fi is connected, it zips the memory file kept by FileManager, hands the zip to
 * UploadManager, records the outcome in the result file and stops checking. start first deletes
 * stale files and then schedules one reusable loop task every 20 seconds; the task ends its own
 * loop by returning false after an upload attempt. attachFilesToTombstones pairs memory files with
 * tombstones by key and deletes the unmatched ones. postJson is a standalone helper that sends a
 * string map as a JSON POST body and returns the response text.
 */
package com.meituan.snare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.crashreporter.util.ProcessUtil;
import com.meituan.metrics.util.DeviceUtil;
import com.meituan.shadowsong.mss.FileUtils;
import com.meituan.shadowsong.mss.MssCompletedCallback;
import com.meituan.shadowsong.mss.UploadManager;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * 内存监控
 */
class MemoryWatchDog {

    /**
     * Period handed to LoopTaskManager.scheduleLoop, in milliseconds (20 000 ms).
     */
    private static final int CHECK_INTERVAL_MS = 20 * 1000;       // 内存检测间隔
    private static final MemoryWatchDog INSTANCE = new MemoryWatchDog();
    /**
     * Created on the first start call and reused afterwards, so a later start call schedules this
     * same task object again rather than a new one.
     */
    private LoopTaskManager.LoopTask loopTask;

    private MemoryWatchDog() {
    }

    static MemoryWatchDog getInstance() {
        return INSTANCE;
    }

    void start(final Context context, SnareConfig matrixConfig) {
        deleteStaleFiles();
        if (loopTask == null) {
            loopTask = new LoopTaskManager.LoopTask() {
                // Native limit, resolved on the first run from the ABI list and kept for later
                // runs of this task; 0 means not yet resolved.
                int threshold = 0;

                @Override
                public boolean run() {
                    // Both heap figures are turned into whole megabytes by integer division before
                    // they are compared.
                    long totalMemory = Runtime.getRuntime().totalMemory() / (1024 * 1024);
                    //50M冗余
                    long reserved = 50;
                    // Example: with a 256 MB max heap the limit becomes 206 MB, so a heap that has
                    // grown to 207 MB counts as over the Java limit.
                    long maxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024) - reserved;
                    boolean overJavaMemory = totalMemory > maxMemory;
                    if (threshold == 0) {
                        String arch = DeviceUtil.getAbiList();
                        // Any ABI string containing "64" selects the higher limit, which is
                        // compared with ProcessUtil.getMemoryUsage() in whatever unit that method
                        // returns.
                        if (arch.contains("64")) {
                            threshold = 3900000;
                        } else {
                            threshold = 2900000;
                        }
                    }
                    boolean overNativeMemory = ProcessUtil.getMemoryUsage() > threshold;
                    // 超限且连着WiFi时上传一次，之后停止检测
                    if (overJavaMemory || overNativeMemory) {
                        // Over a limit but without Wi-Fi, the task returns true and checks again
                        // on the next run, so the upload waits for Wi-Fi.
                        if (isWifiConnected(context)) {
                            processAndUploadFile();
                            // The loop ends after this single attempt whatever
                            // processAndUploadFile managed to do, including a failed zip or an
                            // invalid path.
                            return false;
                        }
                    }
                    return true;
                }
            };
        }
        //每20s检测一次
        LoopTaskManager.getInstance().scheduleLoop(CHECK_INTERVAL_MS, loopTask);
    }

    /**
     * Clears the files FileManager lists as stale before monitoring starts; a null array, an empty
     * array and null entries are all skipped.
     */
    private void deleteStaleFiles() {
        File[] files = FileManager.getInstance().listStaleFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file != null) {
                    FileManager.getInstance().deleteFile(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Zips the memory file beside itself with a ".zip" suffix and starts an upload only when
     * FileUtils.zip reports "success". The zip result string, or "file does not exist", is then
     * written to the result file and the original file deleted. The upload callbacks only log, so
     * the deletion and the result text do not depend on whether the upload succeeds.
     */
    void processAndUploadFile() {
        String filePath = FileManager.getInstance().getMemoryFilePath();
        // With an invalid path nothing happens at all, not even writeResult, so no result file is
        // written.
        if (Utils.isValidPath(filePath)) {
            File processFile = new File(filePath);
            String processResult;
            if (!processFile.exists()) {
                processResult = "file does not exist";
            } else {
                String zipPath = processFile.getAbsolutePath() + ".zip";
                final File zipFile = new File(zipPath);
                processResult = FileUtils.zip(processFile, zipFile);
                // Any other string returned by zip counts as failure and becomes the text stored
                // in the result file.
                if (TextUtils.equals(processResult, "success")) {
                    UploadManager.getInstance().upload(zipFile, new MssCompletedCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.getLogger().debug("File upload succeeded: " + zipPath);
                        }

                        @Override
                        public void onFailure() {
                            Logger.getLogger().debug("File upload failed: " + zipPath);
                        }
                    });
                }
            }
            // Reached for both the missing-file case and the zipped case, so the result file tells
            // why no upload started or how zipping went.
            writeResult(processResult);
            FileManager.getInstance().deleteFile(filePath);
        }
    }

    /**
     * Overwrites the result file with the given text, because FileWriter is opened without append.
     * Every Throwable from opening, writing or closing is caught, so reporting never throws into
     * processAndUploadFile.
     */
    private void writeResult(String result) {
        BufferedWriter bfw = null;
        try {
            File outputFile = new File(FileManager.getInstance().getResultFilePath());
            bfw = new BufferedWriter(new FileWriter(outputFile));
            bfw.write(result);
            bfw.flush();
        } catch (Throwable thr) {
            //ignore
        } finally {
            try {
                if (bfw != null) {
                    bfw.close();
                }
            } catch (Throwable e) {
                //ignore
            }
        }
    }

    /**
     * 把文件放到tombstone
     */
    void attachFilesToTombstones(Tombstone[] tombstones) {
        // Each tombstone takes at most its first matching file. A claimed file is set to null in
        // the array so it cannot go to a second tombstone and is skipped by the cleanup loop
        // below.
        File[] files = FileManager.getInstance().listMemoryFiles();
        if (files != null && files.length > 0) {
            for (Tombstone tombstone : tombstones) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file != null && FileManager.getInstance().matches(tombstone.key, file.getAbsolutePath())) {
                        tombstone.attachFile(file);
                        files[i] = null;
                        break;
                    }
                }
            }
            //没有放进去的，要删除掉
            for (File file : files) {
                if (file != null) {
                    FileManager.getInstance().deleteFile(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * post json
     */
    public String postJson(String uri, Map<String, String> paramsMap) {
        // Returns the response body only for HTTP 200; other status codes and any exception give
        // null. Streams and the connection are closed in finally whichever path was taken.
        HttpURLConnection conn = null;
        DataOutputStream os = null;
        InputStream is = null;
        String responsePrint = null;
        try {
            // 创建连接
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // POST请求
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json");

            // 获取输出流
            os = new DataOutputStream(conn.getOutputStream());
            // 发送请求参数
            if (paramsMap != null) {
                JSONObject js = new JSONObject();
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    // Entries with a null or empty key or value are left out of the JSON body.
                    if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        js.put(entry.getKey(), entry.getValue());
                    }
                }
                // Example: the map {"a":"1","b":""} sends {"a":"1"}, and a map with only empty
                // entries still sends {} because that text is not empty.
                if (!TextUtils.isEmpty(js.toString())) {
                    os.write(js.toString().getBytes());
                }
            }
            // Reading the response code completes the request, which sends the body written above.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 获取返回的输入流
                is = conn.getInputStream();
                responsePrint = readAll(is);
            } else {
                responsePrint = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responsePrint;
    }

    private String readAll(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until end of stream and decodes with the platform default
            // charset; any read failure gives null.
            byte[] t = new byte[4096];
            int r = 0;
            while ((r = is.read(t)) != -1) {
                baos.write(t, 0, r);
            }
            baos.close();
            is.close();
            byte[] fin = baos.toByteArray();
            return new String(fin);
        } catch (Exception err) {
            return null;
        }
    }

    /**
     * True only when the active network exists, is of Wi-Fi type and is connected; a missing
     * service, no active network or any Throwable gives false.
     */
    @SuppressLint("MissingPermission")
    private boolean isWifiConnected(Context mContext) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            return active != null && active.getType() == ConnectivityManager.TYPE_WIFI &&
                    active.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }
}
