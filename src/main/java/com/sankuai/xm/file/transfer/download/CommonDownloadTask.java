/*
 * Downloads a URL with an HTTP GET into a cache file named from a prefix and the MD5 of the URL,
 * optionally wrapping the output in encryption, and then moves that file to the destination path.
 * prepare must run before the other steps because it is the only place cachePath is set.
 * downloadFile, checkFileLength, finishDownload and removeCache all act on that cache file. The
 * file length is learned from the first response's Content-Length, and checkFileLength compares
 * the cache file against it, adjusted for encryption.
 */
package com.sankuai.xm.file.transfer.download;

import android.text.TextUtils;

import com.sankuai.xm.base.util.IOUtils;
import com.sankuai.xm.base.util.JavaFileUtils;
import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.file.FileAgent;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.util.Encoder;
import com.sankuai.xm.file.util.FileLogUtil;
import com.sankuai.xm.integration.crypto.CryptoProxy;
import com.sankuai.xm.monitor.statistics.TrafficStatisticsContext;
import com.sankuai.xm.network.http.HttpConnection;
import com.sankuai.xm.network.http.HttpManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Client 下载实现
 */
public class CommonDownloadTask extends AbstractSimpleDownloadTask {
    private String namePrefix;   //缓存名称前缀
    /**
     * Null until prepare runs, and kept across retries because prepare only fills it while it is
     * empty.
     */
    private String cachePath;   //缓存文件路径
    private String destPath;   //目标路径
    /**
     * -1 means unknown; downloadFile sets it from the first response and never updates it on later
     * attempts.
     */
    private long totalLength;  //总长度

    private String url;
    private HashMap<String, Object> headers;

    private boolean encrypted;  //是否加密

    /**
     * @param namePrefix 缓存名称前缀
     * @param destPath 目标路径
     * @param url 下载url
     * @param headers 请求头
     */
    public CommonDownloadTask(String namePrefix, String destPath, String url, Map<String, Object> headers) {
        super(-1, -1);

        this.namePrefix = namePrefix;
        this.destPath = destPath;
        this.totalLength = -1;
        this.url = url;
        // Copies the caller's map; a null map makes putAll throw here.
        this.headers = new HashMap<>();
        this.headers.putAll(headers);

        //目标文件是否需要加密存储
        this.encrypted = CryptoProxy.getInstance().shouldEncrypt(destPath);
    }

    @Override
    public void createContext() {
        TransferContext context = new TransferContext();
        context.setTransferType(1);
        context.setPath(destPath);
        context.setOffset(0);
        context.setTransferredSize(0);
        // If the context is built before the first response, total and file size are -1 until
        // downloadFile updates the file info.
        context.setTotalSize(totalLength);
        context.getFileInfo().setSize(totalLength);
        context.getFileInfo().setUrl(url);
        context.getFileInfo().setName(namePrefix);
        context.setMediaType(3);
        transferContext = context;
    }

    @Override
    public boolean removeCache() {
        FileLogUtil.logWarn("CommonDownloadTask::removeCache => path is %s", cachePath);
        return JavaFileUtils.delete(cachePath);
    }

    @Override
    public boolean downloadFile() {
        // A fresh id per attempt, sent as the Request-Id header and used to correlate the logs and
        // error reports below.
        String requestId =  UUID.randomUUID().toString();
        FileLogUtil.logWarn("CommonDownloadTask::downloadFile =>request-Id is: %s , url: %s", requestId, url);

        String requestInfo = "url:" + url + " ";

        TrafficStatisticsContext.TrafficStatistics statistics = TrafficStatisticsContext.TrafficStatistics.obtain();
        InputStream in = null;
        HttpConnection connection = null;
        OutputStream out = null;
        try {
            transferContext.getTraceInfo().url = url;
            connection = HttpManager.openConnection(url);  //获取http连接
            for(Map.Entry<String, Object> entry : headers.entrySet()) {
                // Values are sent via toString, so a null value throws and the download fails
                // through the catch block.
                connection.addHeader(entry.getKey(), entry.getValue().toString());
            }
            connection.addHeader("Connection", "Keep-Alive");
            connection.addHeader("Request-Id", requestId);

            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            transferContext.getTraceInfo().offset = 0;

            //如果存在本地文件，先删除，再新建本地文件
            if(JavaFileUtils.exists(cachePath)) {
                JavaFileUtils.delete(cachePath);
            }

            JavaFileUtils.createFile(cachePath);  //创建本地缓存文件 <code>cachePath</code>
            statistics.setUrl(connection.getUrl()).setHost(connection.getHost());

            // When writeResponse rejects the response, nothing is read and the finally block still
            // closes the connection.
            if (!writeResponse(connection)) {
                return false;
            }

            in = new BufferedInputStream(connection.getInputStream());  //将输入流转化为BufferedInputStream

            out = new BufferedOutputStream(JavaFileUtils.getOutputStream(cachePath, true)); //以追加方式打开缓存文件的输出流
            if(encrypted) {  //存在加密
                out = CryptoProxy.getInstance().encryptOutputStream(out, 0);  //输出流加密
            }

            int length = connection.getContentLength();
            transferContext.getTraceInfo().requestIdInfo = "RequestId:" + requestId;

            // Only the first response sets the length, so later retries measure progress and file
            // length against that first value.
            if (this.totalLength == -1) {
                this.totalLength = length; //首次下载的文件长度
                transferContext.getFileInfo().setSize(this.totalLength);
            }

            // A zero or unknown length in either value is treated as a size error (11018), and the
            // method returns false.
            if (length > 0 && this.totalLength > 0) {
                byte[] bytes = new byte[1024];
                double doneByteSize = 0;
                int len, lastPercent = -1;
                // The read happens before the halt check, so on a halt the last chunk read is
                // dropped. The method then still returns true, leaving the mismatch for
                // checkFileLength and the halt flags to sort out.
                while ((len = in.read(bytes)) > 0 && !isStoppedOrSuspended()) {
                    out.write(bytes, 0, len);
                    doneByteSize += len;
                    // For a 5000-byte file, after the first 1024 bytes this gives
                    // (int)(102400/5000) = 20. Progress is notified at most once per integer
                    // percent.
                    int percent = (int) (100 * doneByteSize / this.totalLength);
                    if (percent > lastPercent) {
                        notifyProgress((long) doneByteSize, this.totalLength); //更新进度
                        // Logs only when a chunk lands exactly on a multiple of 20. For a
                        // 2000-byte file read in 1024-byte chunks, the percents are 51 and then
                        // 100, so only 100 is logged.
                        if (percent%20 == 0) {
                            FileLogUtil.logWarn("CommonDownloadTask::downloadFile => [requestId:%s] percent: %d", requestId, percent);
                        }
                        lastPercent = percent;
                    }
                }
                out.flush();

                // Traffic statistics are committed only on this success path; size errors and
                // exceptions skip the commit.
                statistics.setType(102).setVersion(2.0f).setResponseCode(connection.getResponseCode()).setReceivedBytes((long)doneByteSize).commit();
                return true;
            } else {
                String errorTips = String.format("SimpleDownloadTask::downloadFile size error, [requestId:%s] info: %s, realSize: %s, targetSize: %s", requestId, requestInfo, length, totalLength);
                FileLogUtil.logInfo(errorTips);

                reportError(11018, errorTips, requestId);
            }
        } catch (Exception e) {
            // Exceptions are recorded and reported, then the method falls through to return false.
            transferStatistics.setExceptionName(e.getClass().getName());
            transferStatistics.setExceptionMessage(e.getMessage());
            FileLogUtil.logExceptionWithRequestId(requestId, e);

            reportException(requestInfo + e.getMessage(), requestId);
        } finally {
            // Runs on every exit path, so network info and end time are filled and streams and the
            // connection are released even after an early return.
            transferStatistics.setNetState(NetMonitor.getNetType());
            String networktype = NetMonitor.getNetworkType();
            transferStatistics.setNetworkType(networktype);
            transferContext.getTraceInfo().networkType = networktype;
            transferStatistics.setEndTime(System.currentTimeMillis());
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);

            if (connection != null) {
                connection.disconnect();
            }
        }
       return false;
    }

    @Override
    public boolean checkFileLength() {
        long size = transferContext.getFileInfo().getSize();  //文件长度
        // A size of -1 or 0 means the length is unknown, so the check passes without looking at
        // the file.
        if (size == -1 || size == 0) {   //文件无法获取长度
            return true;
        }

        // A missing cache file is only logged; the comparison below still decides the result.
        if(!JavaFileUtils.exists(cachePath)){  //判断是否存在
            FileLogUtil.logInfo("CommonDownloadTask::checkFileLength noExist=>cachePath :%s", cachePath);
        }

        long fileSize = JavaFileUtils.getFileLength(cachePath);
        if(encrypted){
            // Encryption changes the stored size, so the plaintext length is converted to the
            // expected on-disk length before comparing.
            size = CryptoProxy.getInstance().getEncryptedSize(size, 0);
        }
        if (fileSize == size) {
            FileLogUtil.logWarn("CommonDownloadTask::checkFileLength => success length is %d", fileSize);
            return true;
        }else{
            FileLogUtil.logInfo("CommonDownloadTask::checkFileLength => length is %s ,size is %s , path is %s, downloadUrl is: %s", fileSize, size, cachePath, url);
            return false;
        }
    }

    @Override
    public boolean finishDownload() {
        // A successful move leaves nothing at cachePath for the removeCache step that follows.
        if (JavaFileUtils.moveFile(cachePath, destPath)) {   //文件移动
            FileLogUtil.logWarn("CommonDownloadTask::finishDownload => move success path is %s cache file is %s", destPath, cachePath);
            return true;
        } else {
            FileLogUtil.logInfo("CommonDownloadTask::checkFileLength => move failed path is %s cache file is %s", destPath, cachePath);
            return false;
        }
    }

    @Override
    public boolean prepare() {  //缓存路径 = 缓存目录 + 名称前缀 + url的MD5
        String cacheDirPath= FileAgent.getInstance().getRootPath() + "/.cache/";
        if (TextUtils.isEmpty(cachePath)) {
            // With prefix "img" this gives "<root>/.cache/img_" followed by the MD5 of the URL, so
            // tasks with the same prefix and URL share one cache file.
            cachePath = cacheDirPath + namePrefix + "_"+ Encoder.digestString("MD5", url, "UTF-8");
        }
        return true;
    }
}
