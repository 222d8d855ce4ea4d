/*
 * Runs a part upload on the caller's thread. start or resume sets the state and calls execute,
 * which prepares the file, sends its parts in order and turns the last answer into the result.
 * stop and suspend only change the state, and execute checks it before each part. prepare must set
 * fileSize and md5 before any part is built, since partCount and every offset come from fileSize.
 * init() must have run first, because every step writes to context.
 */
package com.sankuai.xm.file.transfer.upload;

import android.text.TextUtils;

import com.sankuai.xm.base.util.JavaFileUtils;
import com.sankuai.xm.file.bean.Block;
import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.bean.SdkServerResult;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.proxy.WrapObject;
import com.sankuai.xm.file.transfer.AbstractTask;
import com.sankuai.xm.file.util.Encoder;
import com.sankuai.xm.file.util.FileLogUtil;
import com.sankuai.xm.network.http.HttpConnection;
import com.sankuai.xm.network.http.HttpManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A file sent in parts of getPartSize() bytes, each in its own PUT to getUrl() with buildParams()
 * and the part's number (from 0), the count of parts and its offset as the query. Each answer is
 * the server's result; the last part's data is the file info. A stop or suspend ends the run
 * between parts, unfinished (11015); resume sends the file again from its first part.
 */
public abstract class PartUploadTask extends AbstractTask implements IPartUpload {
    protected final int channelId;
    protected final long uid;
    protected String filePath;
    protected String fileName;
    protected final String uuid;
    protected final int channelType;
    protected final int svcId;
    protected String md5;
    protected long fileSize;
    protected FileInfoBean fileInfo;
    /**
     * Set by execute from fileSize before the first part and sent with every part.
     */
    private int partCount;
    /**
     * The data of the newest successful part answer. Each part overwrites it, so after the loop it
     * holds the last part's data, which fillResult parses.
     */
    private String lastData;

    public PartUploadTask(int channelId, long uid, String filePath, String uuid, int channelType, int svcId) {
        // This task passes 0 for the file type, business type, priority and delete flag.
        super(0, 0, 0, 0);
        this.channelId = channelId;
        this.uid = uid;
        this.filePath = filePath;
        this.uuid = uuid;
        this.channelType = channelType;
        this.svcId = svcId;
    }

    /** The file to send; the constructors leave it empty. */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        if (context != null) {
            context.setFilePath(filePath);
        }
    }

    /** The name the server keeps the file by; the file's own name when none is set. */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return TextUtils.isEmpty(fileName) ? new File(filePath).getName() : fileName;
    }

    public abstract String getUrl();

    public abstract String buildParams();

    public abstract String getTag();

    /** 4 MiB a part unless the task says otherwise. */
    public long getPartSize() {
        return 4 * 1024 * 1024;
    }

    public String getBizType() {
        return "IM";
    }

    /** The parameters every upload sends: the message's uuid, its channel type, service and biz type, the file's size and the sender when known. */
    protected Map<String, Object> getCommonParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        // A uid of -1 means no known sender: the uid parameter is left out, and uploadBlock passes
        // null to getHeaders so the signed-in account is used.
        if (uid != -1L) {
            params.put("uid", uid);
        }
        params.put("uuid", uuid);
        params.put("channelType", channelType);
        params.put("svcId", svcId);
        params.put("bizType", getBizType());
        // fileSize is 0 until prepare has run, so params built before then send size 0.
        params.put("size", fileSize);
        return params;
    }

    /** Takes the prepared file's info (size, md5) as the task's record and logs the start. */
    public void reportUploadStart() {
        // This is the context's own bean, not a copy, until fillResult gives the context a new
        // one.
        fileInfo = context.getFileInfo();
        fileInfo.setName(getFileName());
        FileLogUtil.logInfo("%s::upload => start [task id: %d] size: %d", getTag(), context.getTaskId(), fileSize);
    }

    @Override
    public void initContext() {
        TransferContext context = new TransferContext();
        context.setTaskType(9);
        context.setFilePath(filePath);
        context.setOffset(0);
        context.setTransferredSize(0);
        context.setFileSize(0);
        this.context = context;
    }

    @Override
    public int start() {
        setState(1);
        return execute();
    }

    @Override
    public int resume() {
        setState(2);
        return execute();
    }

    @Override
    public int stop() {
        // Only the state changes here. A running execute sees it before the next part and returns
        // 11015, after the part already being sent has finished.
        setState(5);
        return 0;
    }

    @Override
    public int suspend() {
        setState(4);
        return 0;
    }

    private int execute() {
        if (!prepare()) {
            return resultCode;
        }
        reportUploadStart();
        long partSize = getPartSize();
        // Ceiling division. A 10 MiB file with 4 MiB parts gives (10 + 4 - 1) / 4 = 3 parts.
        // prepare has refused size 0, so there is at least one part.
        partCount = (int) ((fileSize + partSize - 1) / partSize);
        for (int i = 0; i < partCount; i++) {
            // State 4 or 5, set by suspend or stop, ends the run here with 11015. The state is
            // left as it is, not turned into 6.
            if (!isUploading()) {
                FileLogUtil.logInfo("%s::upload => task quit at part %d [task id: %d]", getTag(), i, context.getTaskId());
                setResultCode(11015);
                return 11015;
            }
            // The last part holds what is left: for 10 MiB, part 2 starts at 8 MiB and holds 2
            // MiB. i * partSize is computed as a long because partSize is a long.
            if (!uploadBlock(new Block(i, i * partSize, Math.min(partSize, fileSize - i * partSize)))) {
                setErrorCode(11009);
                setResultCode(11015);
                setState(6);
                return 11015;
            }
        }
        WrapObject<Boolean> done = new WrapObject<>(false);
        // Fails when the last answer carried no data or its data did not parse.
        if (!fillResult(done) || !done.getValue()) {
            setErrorCode(11009);
            setResultCode(11015);
            setState(6);
            return 11015;
        }
        setErrorCode(0);
        setState(7);
        return 0;
    }

    @Override
    public boolean prepare() {
        // A missing file only sets the result code; the state stays as it was and the listener is
        // not told.
        if (!JavaFileUtils.exists(filePath)) {
            setResultCode(11011);
            return false;
        }
        fileSize = JavaFileUtils.getFileLength(filePath);
        context.setFileSize(fileSize);
        // An empty file is refused before its md5 is computed.
        if (fileSize == 0) {
            setErrorCode(11012);
            setResultCode(11012);
            return false;
        }
        md5 = Encoder.fileMD5(filePath, new AtomicBoolean(false));
        // An empty md5 means the digest could not be taken, so nothing is sent.
        if (TextUtils.isEmpty(md5)) {
            setErrorCode(11014);
            setResultCode(11014);
            return false;
        }
        context.getFileInfo().setSize(fileSize);
        context.getFileInfo().setMd5(md5);
        return true;
    }

    @Override
    public boolean uploadBlock(final Block block) {
        String id = UUID.randomUUID().toString();
        // The part fields go after buildParams(), for example partNumber=0&partCount=3&offset=0.
        // signHeaders signs this full url, so the signature covers the part number and offset.
        String url = getUrl() + "?" + buildParams() + "&" + RequestHelper.newBuilder().add("partNumber", block.getIndex())
                .add("partCount", partCount).add("offset", block.getOffset()).build();
        HttpConnection connection = null;
        try {
            connection = HttpManager.openConnection(url);
            Map<String, String> headers = RequestHelper.getHeaders(uid == -1L ? null : uid);
            // Added before signing, so Content-Type is part of the signed headers.
            headers.put("Content-Type", "application/octet-stream");
            for (Map.Entry<String, String> entry : RequestHelper.signHeaders(url, headers).entrySet()) {
                connection.setHeader(entry.getKey(), entry.getValue());
            }
            // Set after signing, so Content-length and Request-Id are not in the signature.
            connection.setHeader("Content-length", String.valueOf(block.getSize()));
            connection.setHeader("Request-Id", id);
            connection.setRequestMethod("PUT");
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setDoOutput(true);
            connection.setStreamingMode(0);
            connection.writeBody(out -> {
                // Each part opens the file on its own and seeks to its offset. It reads at most 8
                // KiB at a time until the part's bytes are sent or the file ends.
                try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
                    file.seek(block.getOffset());
                    byte[] buffer = new byte[8192];
                    long left = block.getSize();
                    while (left > 0) {
                        int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
                        if (n <= 0) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        left -= n;
                    }
                } catch (Exception e) {
                    // A read error is only logged. The request still completes, and the server's
                    // answer decides the part's outcome.
                    FileLogUtil.logExceptionWithRequestId(id, e);
                }
            });
            // writeResponse has already logged a non-2xx code and stored it in context.
            if (!writeResponse(connection)) {
                return false;
            }
            SdkServerResult result = new SdkServerResult();
            result.parse(readResponse(connection.getInputStream()));
            if (result.isError()) {
                reportServerError(result.getCode(), getTag() + " part " + block.getIndex() + " error: " + result.getMessage(), id);
                context.setServerCode(result.getCode());
                return false;
            }
            lastData = result.getData();
            // Progress is reported as the end of this part: after part 1 of a 10 MiB file, 8 MiB
            // of 10 MiB.
            updateProgress(block.getOffset() + block.getSize(), fileSize);
            return true;
        } catch (Exception e) {
            FileLogUtil.logExceptionWithRequestId(id, e);
            reportException(getTag() + " part " + block.getIndex() + ": " + e.getMessage(), id);
            return false;
        } finally {
            // Disconnects on every path: success, error answer and exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public boolean isUploading() {
        // Both started (1) and resumed (2) count as running.
        return state == 1 || state == 2;
    }

    @Override
    public boolean isCancelled() {
        return state == 5;
    }

    @Override
    public boolean isFailed() {
        return state == 6;
    }

    @Override
    public boolean isPaused() {
        return state == 4;
    }

    @Override
    public boolean isComplete() {
        return state == 7;
    }

    /** The last part's answer as the context's file info, keeping the task's file type; the holder says whether there was one. */
    @Override
    public boolean fillResult(WrapObject<Boolean> wrapObject) {
        if (TextUtils.isEmpty(lastData)) {
            return false;
        }
        FileInfoBean info = new FileInfoBean();
        try {
            info.parse(lastData);
        } catch (Exception e) {
            FileLogUtil.logException(e);
            return false;
        }
        // fileInfo is the bean reportUploadStart took from the context, so the new info keeps the
        // type recorded there.
        info.setFileType(fileInfo.getFileType());
        context.setFileInfo(info);
        wrapObject.setValue(true);
        return true;
    }
}
