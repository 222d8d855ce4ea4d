/*
 * Uploads one whole local file in a single HTTP PUT. The constructor notes whether the file is
 * encrypted. initContext builds the TransferContext that the other methods read and write, so it
 * has to run before start. prepare then checks the file, works out its length and MD5 and records
 * them in that context. upload streams the bytes, decrypting them on the fly when needed, and
 * stores the file info the server returns. The size worked out in prepare is shared with upload as
 * the declared Content-length, the byte cap and the base for progress.
 */
package com.sankuai.xm.file.transfer.upload;

import android.text.TextUtils;

import com.sankuai.xm.base.util.IOUtils;
import com.sankuai.xm.base.util.JavaFileUtils;
import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.bean.SdkServerResult;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.util.Encoder;
import com.sankuai.xm.file.util.FileLogUtil;
import com.sankuai.xm.integration.crypto.CryptoProxy;
import com.sankuai.xm.monitor.statistics.TrafficStatisticsContext;
import com.sankuai.xm.network.http.HttpConnection;
import com.sankuai.xm.network.http.HttpManager;
import com.sankuai.xm.network.http.OutputStreamCallback;
import com.sankuai.xm.network.setting.HostManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class CommonUploadTask extends AbstractCommonUploadTask {
    protected String filePath;
    protected String fileName;
    protected int sourceType;
    protected String md5;
    protected long fileSize;
    protected boolean encrypted;
    public static final String LOG_TAG = "LogCommonUploadTask";

    public CommonUploadTask(String filePath, String name, int fileType) {
        // Passes 0 as the file type and the given fileType as the business type, while fileType is
        // also kept as sourceType for the context.
        super(0, fileType, 0, 0);
        this.filePath = filePath;
        this.sourceType = fileType;
        this.fileName = name;
        // Checked once here, and used later both to choose the decrypted length in prepare and to
        // wrap the read stream in upload.
        encrypted = CryptoProxy.getInstance().isEncrypted(this.filePath);
    }

    @Override
    public void initContext() {
        TransferContext context = new TransferContext();
        context.setTaskType(9);
        context.setCallbackType(2);
        context.setFilePath(filePath);
        context.setOffset(0);
        context.setTransferredSize(0);
        // The size starts at 0 and is filled in by prepare once the real length is known.
        context.setFileSize(0);
        context.setProtocol(3);
        context.setSourceType(sourceType);
        this.context = context;
    }

    @Override
    public boolean prepare() {
        if (!JavaFileUtils.exists(filePath)) {
            setResultCode(11011);
            FileLogUtil.logInfo("%s::prepare => file not exist", LOG_TAG);
            return false;
        }
        // The on-disk length is replaced when the file is encrypted, because the bytes sent are
        // the output of the decrypting stream.
        fileSize = JavaFileUtils.getFileLength(filePath);
        if (encrypted) {
            fileSize = CryptoProxy.getInstance().getFileLength(filePath, 1);
            if (fileSize == -1) {
                FileLogUtil.logInfo("%s::prepare => failed in getting length of encrypted file", LOG_TAG);
                return false;
            }
        }
        context.setFileSize(fileSize);
        // Rejecting an empty file also guarantees that the percent calculation in upload never
        // divides by zero.
        if (fileSize == 0) {
            setErrorCode(11012);
            setResultCode(11012);
            FileLogUtil.logInfo("%s::prepare => file size is 0 path=%s", LOG_TAG, filePath);
            return false;
        }
        long md5Start = System.currentTimeMillis();
        // The flag is a new object that nothing else holds, so nothing can change it during this
        // call.
        md5 = Encoder.fileMD5(filePath, new AtomicBoolean(false));
        context.getStatistics().md5Duration = System.currentTimeMillis() - md5Start;
        if (TextUtils.isEmpty(md5)) {
            setErrorCode(11014);
            setResultCode(11014);
            FileLogUtil.logInfo("%s::prepare => calculate md5 failed", LOG_TAG);
            return false;
        }
        FileLogUtil.logWarn("%s::prepare => size: %d, md5: %s", LOG_TAG, fileSize, md5);
        context.getFileInfo().setSize(fileSize);
        // These values go into the existing file info, which upload later replaces with the
        // server's answer on success.
        context.getFileInfo().setMd5(md5);
        return true;
    }

    @Override
    public boolean upload() {
        String url = getRequestUrl();
        String contentType = getContentType();
        String id = UUID.randomUUID().toString();
        TrafficStatisticsContext.TrafficStatistics sts = TrafficStatisticsContext.TrafficStatistics.obtain();
        HttpConnection connection = null;
        // This prefix is put at the start of every error report from this request, so each report
        // carries the target and the credentials used.
        String singleFileInfo = "url:" + url + " auth:" + RequestHelper.getAuth(null) + " ";
        try {
            context.getStatistics().url = url;
            connection = HttpManager.openConnection(url);
            Map<String, String> headers = RequestHelper.getHeaders(null);
            headers.put("Content-Type", contentType);
            headers.put("name", fileName);
            // Only the headers in this map are passed for signing. The headers set directly on the
            // connection below are added afterwards, outside the signing call.
            Map<String, String> headers1 = RequestHelper.signHeaders(url, headers);
            for (Map.Entry<String, String> entry : headers1.entrySet()) {
                connection.setHeader(entry.getKey(), entry.getValue());
            }
            connection.setHeader("Connection", "Keep-Alive");
            // The declared length is fileSize, which for an encrypted file is the decrypted
            // length. The copy loop caps the body at exactly that many bytes.
            connection.setHeader("Content-length", String.valueOf(fileSize));
            connection.setHeader("Request-Id", id);
            connection.setHeader("name", fileName);
            connection.setHeader("secure", String.valueOf(false));

            connection.setRequestMethod("PUT");
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setDoOutput(true);
            connection.setStreamingMode(0);
            sts.setUrl(connection.getUrl()).setRequestHeaderSize(connection.getRequestHeaderSize()).setRequestBodySize(fileSize);
            connection.writeBody(new OutputStreamCallback() {
                @Override
                public void writeTo(OutputStream outputStream) {
                    InputStream dis = null;
                    try {
                        BufferedOutputStream dos = new BufferedOutputStream(outputStream);
                        dis = new BufferedInputStream(JavaFileUtils.openInputStream(filePath));
                        if (encrypted) {
                            dis = CryptoProxy.getInstance().wrapInputStream(dis, 1);
                        }

                        int bytesRead;
                        byte[] buffer = new byte[1024];
                        // pt starts at -1 so that the first chunk, even at 0 percent, triggers a
                        // progress update.
                        int pt = -1;
                        long total = 0;

                        do {
                            bytesRead = dis.read(buffer, 0, buffer.length);
                            if (bytesRead <= 0) {
                                break;
                            }
                            total += bytesRead;
                            if (total > fileSize) {
                                // Trims the last chunk so the body never goes past fileSize. For
                                // example, with fileSize 2500 the third 1024-byte read brings
                                // total to 3072, so only 1024 - 572 = 452 bytes are written.
                                dos.write(buffer, 0, bytesRead - (int) (total - fileSize));
                            } else {
                                dos.write(buffer, 0, bytesRead);
                            }

                            // total is a long, so total * 100 does not overflow before the
                            // division. Progress fires only when the whole percent rises, at most
                            // about 101 times per upload.
                            int percent = (int) (total * 100 / fileSize);
                            if (percent > pt) {
                                updateProgress(total, fileSize);
                                // Only a progress step that lands exactly on a multiple of 20 is
                                // logged, so some multiples can be skipped when a chunk jumps past
                                // them.
                                if (percent % 20 == 0) {
                                    FileLogUtil.logWarn("%s::uploadFile => percent: %d [task id: %d]", LOG_TAG, percent, context.getTaskId());
                                }
                                pt = percent;
                            }
                        } while (total < fileSize);
                        dos.flush();
                    } catch (Exception e) {
                        // Errors while writing are logged but not rethrown, so the response code
                        // read afterwards decides whether the upload failed.
                        FileLogUtil.logExceptionWithRequestId(id, e);
                    } finally {
                        IOUtils.closeQuietly(dis);
                    }
                }
            });

            int code = connection.getResponseCode();
            context.setHttpCode(code);

            String responseStr = readResponse(connection.getInputStream());
            // Traffic is reported before the status check, so requests with failing codes are
            // counted too. The sample rate of 1.0 reports every request.
            sts.setTag(102).setSampleRate(1.0f)
                    .setResponseHeaderSize(connection.getResponseHeaderSize()).setResponseBodySize(responseStr != null ? responseStr.getBytes().length : 0).report();

            // Only 200 and 201 count as HTTP success. The body is then checked again for an error
            // reported by the server.
            if (code != 200 && code != 201) {
                FileLogUtil.logInfo("%s::upload => httpCode: %d", LOG_TAG, code);
                reportServerError(code, singleFileInfo + "http code:" + String.valueOf(code), id);
                return false;
            }
            SdkServerResult result = new SdkServerResult();
            result.parse(responseStr);

            if (result.isError()) {
                FileLogUtil.logInfo("%s::upload => code: %d, message: %s", LOG_TAG, result.getCode(), result.getMessage());
                reportServerError(result.getCode(), singleFileInfo + LOG_TAG + " upload single file error error is " + result.getMessage(), id);
                context.setServerCode(result.getCode());
                return false;
            }
            FileInfoBean fileInfo = new FileInfoBean();
            fileInfo.parse(result.getData());
            // The server's file info replaces the object that prepare filled with the size and
            // MD5.
            context.setFileInfo(fileInfo);
            return true;
        } catch (Exception e) {
            FileLogUtil.logExceptionWithRequestId(id, e);
            // Any exception from connecting, writing or parsing ends up here, and the method then
            // falls through to return false.
            reportException(singleFileInfo + e.getMessage(), id);
        } finally {
            if (connection != null) {
                try {
                    // Disconnect runs on every path. A failure here is only logged, so it cannot
                    // change the value already returned.
                    connection.disconnect();
                } catch (Exception e) {
                    FileLogUtil.logError("%s::close connection exception: %s", LOG_TAG, e.getMessage());
                }
            }
        }
        return false;
    }

    /** Where the file goes: the file API's /xs/file/v1 on the IM server's host. */
    protected String getRequestUrl() {
        return HostManager.getInstance().getHostSetting().getHost(false) + "/xs/file/v1";
    }

    /**
     * Public so that subclasses can send a different media type. By default the body goes out as
     * raw bytes.
     */
    public String getContentType() {
        return "application/octet-stream";
    }
}
