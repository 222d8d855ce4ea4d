/*
 * Static helpers for the tunnel SDK: copying a file through NIO channels, draining an InputStream
 * into a byte array, reading the app's debuggable flag, copying a cached Horn JSON config onto a
 * TunnelConfig, forcing an https scheme on a URL string, and checking for API 27 or lower. The
 * methods are independent and share no mutable state; only applyHornConfig uses the hornConfigKey
 * constant, as its cache lookup key.
 */
package com.sankuai.statictunnel.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.sankuai.statictunnel.LogAndMonitor.STLog;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    /**
     * Key passed to Horn.accessCache in applyHornConfig, so only the locally cached config under
     * this name is read.
     */
    public static final String hornConfigKey = "static_tunnel_sdk";

    /**
     * Returns true only after transferTo completes; returns false for a null argument, an
     * unwritable destination, or any IOException, and both channels are closed in finally
     * whichever way the method exits.
     */
    public static boolean copyFile(File realSrcFile,File desFile){
        if(realSrcFile == null || desFile == null){
            return false;
        }
        FileChannel src = null;
        FileChannel dest = null;
        try{
            // An existing destination is deleted first so that createNewFile below produces a
            // fresh empty file instead of keeping old contents.
            if(desFile.exists()){
                STLog.logWarn("dest file already exist, now delete. copy file");
                desFile.delete();
            }
            desFile.getParentFile().mkdirs();
            desFile.createNewFile();
            // Writability is checked before the output stream is opened, so an unwritable target
            // is logged and reported as false rather than thrown.
            if(!desFile.canWrite()){
                STLog.logError("Utils","desPath:"+desFile.getAbsolutePath()+";;can not write!!");
                return false;
            }
            src = new FileInputStream(realSrcFile).getChannel();
            dest = new FileOutputStream(desFile).getChannel();
            // Copies from position 0 for the full source size in a single transferTo call into the
            // destination channel.
            src.transferTo(0,src.size(),dest);
            return true;
        }catch (IOException e){
            STLog.logException("utils copy",e);
        }finally {
            if(src != null){
                try {
                    src.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if(dest != null){
                try {
                    dest.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        // Reached only when an IOException was caught above.
        return false;
    }

    /**
     * Reads 2048-byte chunks until read returns -1; a 5000-byte stream is read as 2048, 2048 and
     * 904. initSize only sets the buffer's starting capacity. The input stream is closed in every
     * case, and any exception, including a null stream, yields null.
     */
    public static byte[] readStreamToBytes(InputStream in, int initSize) {
        ByteArrayOutputStream output = new ByteArrayOutputStream(initSize);
        try {
            byte[] temp = new byte[2048];
            int len;
            while ((len = in.read(temp)) != -1) {
                output.write(temp,0,len);
            }
            output.flush();
            return output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    STLog.logException("fileOutputStreamFlush:", e);
                }
            }
            try{
                output.close();
            }catch (IOException e){
                STLog.logException("fileOutputStreamClose:",e);
            }
        }
        return null;
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags; any Throwable, such as one from a
     * null context, is swallowed and gives false.
     */
    public static boolean isDebuggable(Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) !=0;
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * 取出数组中所有非空字符串，数组为 null 时返回空列表
     */
    private static List<String> parseStringList(JSONArray jArray) {
        List<String> result = new ArrayList<>();
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                String str = jArray.optString(i);
                // Empty strings returned by optString are dropped, so the list holds only
                // non-empty entries.
                if (!TextUtils.isEmpty(str)) {
                    result.add(str);
                }
            }
        }
        return result;
    }

    /**
     * Does nothing when the cached content is empty. Retry codes, retry count, sampling rate and
     * size limit are always overwritten, falling back to defaults when their keys are absent;
     * every later field changes only when its key is present. A parse error is logged, and fields
     * already assigned keep their new values.
     */
    public static void applyHornConfig(TunnelConfig tunnelConfig) {
        String hornContent = Horn.accessCache(hornConfigKey);
        STLog.logWarn("get horn config:" + hornContent);
        if (TextUtils.isEmpty(hornContent)) {
            return;
        }
        try {
            JSONObject configJson = new JSONObject(hornContent);
            // A missing retryErrors array resets the retry list to empty.
            tunnelConfig.setRetryCodeList(parseStringList(configJson.optJSONArray("retryErrors")));
            tunnelConfig.setRetryCount(configJson.optInt("retryCount", 0));
            tunnelConfig.metricUploadSamplingRate = (float) configJson.optDouble("metric_upload_sampling_rate", TunnelConfig.DEFAULT_METRIC_SAMPLING_RATE);
            // An absent key sets 102400 rather than leaving the previous value.
            tunnelConfig.sizeLimitKb = configJson.optInt("get_bytes_size_limit", 102400);
            if(configJson.has("supportDownloadPriority")){
                tunnelConfig.supportDownloadPriority = configJson.optBoolean("supportDownloadPriority", false);
            }
            if(configJson.has("use_jarvis")){
                tunnelConfig.setUseJarvis(configJson.optBoolean("use_jarvis", false));
            }
            if(configJson.has("max_dispatcher_count")){
                tunnelConfig.dispatcherMaxConcurrent = configJson.optInt("max_dispatcher_count", 3);
            }
            if(configJson.has("progress_cache_size")){
                tunnelConfig.progressCacheSizeKb = configJson.optInt("progress_cache_size", 50);
            }
            if(configJson.has("progress_upload_cache_size")){
                tunnelConfig.progressUploadCacheSizeKb = configJson.optInt("progress_upload_cache_size", 1024);
            }
            if(configJson.has("enableHTTPDNS")){
                tunnelConfig.setUseHttpDns(configJson.optBoolean("enableHTTPDNS",true));
            }
            if(configJson.has("enableCDNRescue")){
                tunnelConfig.setUseCdnRecovery(configJson.optBoolean("enableCDNRescue",true));
            }
            if(configJson.has("maxConcurrentDownloads")){
                tunnelConfig.setMaxDownloadConcurrent(configJson.optInt("maxConcurrentDownloads",25));
            }
            if(configJson.has("maxConcurrentUploads")){
                tunnelConfig.maxUploadConcurrent = configJson.optInt("maxConcurrentUploads",25);
            }
            if(configJson.has("maxIdleConnections")){
                tunnelConfig.setMaxIdleConnections(configJson.optInt("maxIdleConnections",8));
            }
            if(configJson.has("keepAliveDuration")){
                // The config gives seconds and the setter takes milliseconds: 300 becomes 300000.
                tunnelConfig.setKeepAliveDuration(TimeUnit.SECONDS.toMillis(configJson.optLong("keepAliveDuration",300)));
            }
            if(configJson.has("connectTimeout")){
                tunnelConfig.setConnectTimeout(TimeUnit.SECONDS.toMillis(configJson.optLong("connectTimeout",20)));
            }
            if(configJson.has("callTimeout")){
                tunnelConfig.setCallTimeout(TimeUnit.SECONDS.toMillis(configJson.optLong("callTimeout",0)));
            }
            // The single timeForRequest value sets both read and write timeouts, e.g. 60 seconds
            // becomes 60000 ms for each.
            if(configJson.has("timeForRequest")){
                tunnelConfig.setReadTimeout(TimeUnit.SECONDS.toMillis(configJson.optLong("timeForRequest",60)));
                tunnelConfig.setWriteTimeout(TimeUnit.SECONDS.toMillis(configJson.optLong("timeForRequest",60)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            STLog.logException("get horn config error", e);
        }
    }
    public static String toHttpsUrl(String urlString){
        String tmpUrl = urlString.trim();
        if(!tmpUrl.startsWith("https")){
            tmpUrl = tmpUrl.replaceFirst("http","https");
        }
        return tmpUrl;
    }

    /**
     * 判断是否是 api <= 27 的设备
     * @return true : Build.VERSION.SDK_INT <= 27; false: Build.VERSION.SDK_INT > 27
     */
    public static boolean isLegacySdk() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1;
    }

}
