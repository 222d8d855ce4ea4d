package com.sankuai.xm.file.transfer;

import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.util.FileLogUtil;
import com.sankuai.xm.network.http.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The base of the file SDK's transfer tasks: the context of one transfer, its state (1 started,
 * 2 resumed, 4 suspended, 5 stopped, 6 failed, 7 done), its result and error codes, and the
 * listener that hears its progress and end. init() builds the context before the task starts.
 */
public abstract class AbstractTask {

    /** Hears a task's progress, state changes and failure. */
    public interface TransferListener {
        void onProgress(long done, long total);

        void onStateChanged(int state);

        void onFailed(int code, String message);
    }

    protected final int fileType;
    protected final long businessType;
    protected final int priority;
    protected final int deleteFlag;

    /** The transfer's context: upload tasks name it context, download tasks transferContext. */
    protected TransferContext context;
    protected TransferContext transferContext;
    protected volatile int state;
    protected int errorCode;
    protected int resultCode;
    protected String errorMessage;
    protected final TransferStatistics transferStatistics = new TransferStatistics();
    private TransferListener listener;

    public AbstractTask(int fileType, long businessType, int priority, int deleteFlag) {
        this.fileType = fileType;
        this.businessType = businessType;
        this.priority = priority;
        this.deleteFlag = deleteFlag;
    }

    public abstract void initContext();

    public abstract int start();

    public abstract int resume();

    public abstract int stop();

    public int suspend() {
        return 0;
    }

    /** Builds the task's context; call once before start. */
    public AbstractTask init() {
        initContext();
        if (context == null) {
            context = transferContext;
        }
        transferContext = context;
        return this;
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public TransferContext getContext() {
        return context;
    }

    public int getStatus() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    protected void notifyProgress(long done, long total) {
        context.setTransferredSize(done);
        if (listener != null) {
            listener.onProgress(done, total);
        }
    }

    protected void updateProgress(long done, long total) {
        notifyProgress(done, total);
    }

    protected void notifyFailed(int code) {
        errorCode = code;
        setState(6);
        if (listener != null) {
            listener.onFailed(code, errorMessage);
        }
    }

    protected void reportError(int code, String message, String requestId) {
        errorMessage = message;
        FileLogUtil.logError("AbstractTask::reportError => [requestId:%s] code: %d, %s", requestId, code, message);
    }

    protected void reportServerError(int code, String message, String requestId) {
        reportError(code, message, requestId);
    }

    protected void reportException(String message, String requestId) {
        reportError(-1, message, requestId);
    }

    /** Keeps the response's HTTP code; true for a 2xx answer, whose body may then be read. */
    protected boolean writeResponse(HttpConnection connection) throws IOException {
        int code = connection.getResponseCode();
        context.setHttpCode(code);
        if (code / 100 != 2) {
            reportServerError(code, "url:" + connection.getUrl() + " http code:" + code, "");
            return false;
        }
        return true;
    }

    /** The stream's text (UTF-8), null when there is no stream. */
    protected String readResponse(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** How a transfer went on the network, for its report. */
    public static class TransferStatistics {
        public String exceptionName;
        public String exceptionMessage;
        public int netState;
        public String networkType;
        public long endTime;

        public void setExceptionName(String exceptionName) {
            this.exceptionName = exceptionName;
        }

        public void setExceptionMessage(String exceptionMessage) {
            this.exceptionMessage = exceptionMessage;
        }

        public void setNetState(int netState) {
            this.netState = netState;
        }

        public void setNetworkType(String networkType) {
            this.networkType = networkType;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }
}
