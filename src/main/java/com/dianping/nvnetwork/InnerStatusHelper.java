/*
 * Keeps a process-wide table of per-request status records and the timing data that each record
 * collects. getStatus creates a record the first time a key is used and returns that same record
 * until removeStatus drops it. Callers move a record through its mark and set methods as a request
 * goes from start through tunnel, send, read and completion. Each step stores System.nanoTime
 * readings or their differences, which the getters convert to microseconds or milliseconds, and
 * many steps also append short coded events to a trace string. The two static reference times feed
 * getTunnelAge.
 */
package com.dianping.nvnetwork;

import com.dianping.nvnetwork.tnold.TNBaseConnection;
import com.dianping.nvnetwork.tunnel2.SharkTunnelConnection;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求信息的 Holder
 */
public class InnerStatusHelper {
    /**
     * 按 Key 保存的请求状态
     */
    private static final HashMap<String, InnerStatus> statusMap = new HashMap<>(64);
    /**
     * Reference times in System.nanoTime units, set from outside this class; -1 means not yet set.
     * getTunnelAge reads one of them on each call, chosen by the record's status type.
     */
    private static volatile long mainReferenceTime = -1L;
    private static volatile long secondaryReferenceTime = -1L;

    /**
     * Synchronized together with getStatus because HashMap is not thread safe; removing a key that
     * is not present does nothing.
     */
    public synchronized static void removeStatus(String statusKey) {
        if (statusKey == null) {
            statusKey = "";
        }

        statusMap.remove(statusKey);
    }

    /**
     * 用于获得一个请求状态的 Status
     *
     * @param statusKey 请求的 Key
     * @return 请求状态的 Status
     */
    public synchronized static InnerStatus getStatus(String statusKey) {
        // Mapping null to the empty string here and in removeStatus means that every caller
        // passing a null key shares one record.
        if (statusKey == null) {
            statusKey = "";
        }

        InnerStatus status = statusMap.get(statusKey);
        // The get-or-create runs under the class lock, so two threads asking for the same new key
        // receive the same record.
        if (status == null) {
            status = new InnerStatus(statusKey);
            statusMap.put(statusKey, status);
        }

        return status;
    }

    /**
     * Not synchronized; the volatile field alone makes the new value visible to getTunnelAge.
     */
    public static void setSecondaryReferenceTime(long nanos) {
        secondaryReferenceTime = nanos;
    }

    public static void setMainReferenceTime(long nanos) {
        mainReferenceTime = nanos;
    }

    /**
     * 请求的信息
     */
    public static class InnerStatus {

        /**
         * 请求状态的 Key
         */
        private final String statusKey;
        /**
         * 全局配置提供的标识
         */
        private final String identity;
        /**
         * 是否是调试模式，全局配置
         */
        private volatile boolean debugEnabled;
        public int retryCount;
        /**
         * Starts at -1000 and stays there until some caller assigns it; statusCode below starts
         * the same way.
         */
        public int resultCode = -1000;
        // 从响应头 M-SHARK-DURATION 解析得到的 shark duration
        private volatile int serverDurationMillis;
        public long readTimeoutNanos = -1000L;
        private long startWallClockMillis, waitWallClockMillis;
        private long finishNanos;
        private int statusType, stage;
        private volatile int netType, mode, errorCode;
        private volatile int sessionFlag;
        public boolean cacheHit;
        /**
         * 请求的状态码
         */
        private volatile int statusCode = -1000;
        /**
         * 请求开始时间
         */
        private volatile long startNanos;
        /**
         * 通道的开始时间
         */
        private volatile long tunnelStartNanos;
        /**
         * 就绪时间
         */
        private volatile long readyNanos;
        /**
         * 写的准备时间
         */
        private volatile long pendingNanos;
        /**
         * 响应结束时间
         */
        private volatile long endNanos;
        /**
         * 完成时间
         */
        private volatile long doneNanos;
        /**
         * 等待时长
         */
        private volatile long waitNanos;
        private volatile long tunnelNanos;
        private volatile long rttNanos;
        private volatile long sessionNanos;

        /**
         * 请求结束时间
         */
        private volatile long requestEndNanos;
        /**
         * 响应开始时间
         */
        private volatile long responseStartNanos;
        private volatile long sendNanos;
        /**
         * 接收时间
         */
        private volatile long receiveNanos;
        private volatile long tunnelConnNanos;
        private volatile long responseNanos;
        private volatile long serverNanos;
        /**
         * 读取耗时
         */
        private volatile long readNanos;
        /**
         * 总耗时
         */
        private volatile long totalDurationNanos;
        /**
         * 发送时间
         */
        private volatile long sendTimeNanos;
        private volatile long gapNanos;
        private volatile long readDelay;
        private volatile long connectGapNanos;
        /**
         * 码率
         */
        private volatile int bitrate;
        /**
         * 事件流水
         */
        private StringBuffer traceBuffer = new StringBuffer();

        private SimpleDateFormat timeFormat;

        public InnerStatus appendChannelName(String name) {
            // Trace entries are a short code plus a value ended by '|'; for example, name tn gives
            // cntn|. StringBuffer synchronizes each append, but the three appends of one entry can
            // still interleave with another thread's.
            traceBuffer.append("cn").append(name).append("|");
            return this;
        }

        /**
         * 打上完成的时间戳
         *
         * @return 返回自己
         */
        public InnerStatus markFinish() {
            finishNanos = System.nanoTime();
            // gapNanos is the span from markStart to now; getIdleTime reports it in microseconds,
            // so 2,500,000 ns gives 2500.
            gapNanos = finishNanos - startNanos;
            appendEvent("if");
            return this;
        }

        /**
         * 用于打上响应时间
         *
         * @param responseStartNanos 响应开始时间
         * @return 返回自己
         */
        public InnerStatus setResponseTime(long responseStartNanos) {
            this.responseStartNanos = responseStartNanos;
            // Needs setRequestEnd first; otherwise requestEndNanos is 0 and the difference equals
            // the raw timestamp.
            responseNanos = responseStartNanos - requestEndNanos;
            return this;
        }

        public InnerStatus setSendNanos(long nanos) {
            sendNanos = nanos;
            return this;
        }

        public InnerStatus setReceiveNanos(long nanos) {
            receiveNanos = nanos;
            return this;
        }

        public InnerStatus setRequestEnd(long nanos) {
            requestEndNanos = nanos;
            return this;
        }

        /**
         * 打上等待器启动的时间戳
         *
         * @return 返回自己
         */
        public InnerStatus markWaitStart() {
            // Uses wall-clock time, unlike the nanoTime marks, so this value cannot be compared
            // with them.
            waitWallClockMillis = System.currentTimeMillis();
            appendEvent("tw");
            return this;
        }

        /**
         * Mark tunnel ready.
         */
        public InnerStatus markTunnelReady() {
            appendEvent("ts");
            this.readyNanos = System.nanoTime();
            // The wait is measured from markStart, so markStart must come first; getWaitDuration
            // converts it to microseconds.
            waitNanos = this.readyNanos - startNanos;
            return this;
        }

        /**
         * Mark tunnel session is established.
         */
        public InnerStatus markTunnelConnected(long startNanos) {
            sessionNanos = startNanos;
            // The argument is a nanoTime reading taken when connecting began: connect time runs
            // from it to now, and connectGapNanos runs from markTunnelStart to it, which
            // getConnectGap reports in milliseconds.
            tunnelConnNanos = System.nanoTime() - startNanos;
            connectGapNanos = startNanos - tunnelStartNanos;
            return this;
        }

        public InnerStatus setTunnelNanos(long startNanos) {
            tunnelNanos = startNanos;
            return this;
        }

        public InnerStatus markTunnelStart() {
            // Once the tunnel clock is set, getTunnelAge returns an age instead of -1, and this
            // time becomes the base for the connect gap and readDelay.
            tunnelStartNanos = System.nanoTime();
            return this;
        }

        public InnerStatus markWrite() {
            pendingNanos = System.nanoTime();
            return this;
        }

        public InnerStatus setRttNanos(long rttNanos) {
            this.rttNanos = rttNanos;
            return this;
        }

        /**
         * 标记开始发送请求数据，并计算码率
         */
        public InnerStatus markSend(long startNanos, int bytesToSend) {
            readyNanos = System.nanoTime();
            // Unlike markTunnelReady, this also subtracts the argument from the wait, then stores
            // the argument as sendTimeNanos and uses it as the divisor of one second in the
            // bitrate.
            waitNanos = readyNanos - this.startNanos - startNanos;
            sendTimeNanos = startNanos;
            int factor = NVGlobalConfig.getInstance().getBitrateUnit();
            if (factor == 0) {
                factor = 1024; // Use 1024 as default in case of divide by zero.
            }
            // Gives bits per second divided by the unit: 10,240 bytes over 1,000,000 ns with unit
            // 1024 gives 10240*8*1000/1024 = 80000.
            bitrate = (int) (bytesToSend * 8 * (1000000000 / startNanos) / factor);
            return this;
        }

        public InnerStatus markRead(int code) {
            statusCode = code;
            // Read time runs from the latest readyNanos, which either markTunnelReady or markSend
            // sets.
            readNanos = System.nanoTime() - readyNanos;
            return this;
        }

        /**
         * 标记完成
         *
         * @return 返回自己
         */
        public InnerStatus markDone() {
            doneNanos = System.nanoTime();
            // Total request time from markStart; getTotalDuration reports it in microseconds.
            totalDurationNanos = doneNanos - startNanos;
            return this;
        }

        public InnerStatus markResponseEnd() {
            endNanos = System.nanoTime();
            // readDelay is in microseconds: the time since markTunnelStart minus getTunnelAge,
            // which is also in microseconds. getWaitTime divides it by 1000 again.
            readDelay = (endNanos - tunnelStartNanos) / 1000 - getTunnelAge();
            return this;
        }

        public InnerStatus markHeadersSent() {
            appendEvent("hs");
            return this;
        }

        public InnerStatus markHeadersFlushed() {
            appendEvent("hf");
            return this;
        }

        /**
         * 解析响应头中的 M-SHARK-DURATION，解析失败时记为 0
         *
         * @param headers 返回的消息头
         * @return 返回自己
         */
        public InnerStatus parseSharkDuration(Map<String, String> headers) {
            // Resetting first means a null map, a missing header or an unparsable value each leave
            // 0 instead of a previous value.
            serverDurationMillis = 0;
            if (headers == null) {
                return this;
            }

            String s = headers.get("M-SHARK-DURATION");
            if (s == null) {
                return this;
            }

            try {
                serverDurationMillis = Integer.parseInt(s);
            } catch (NumberFormatException ex) {
                serverDurationMillis = 0;
            }

            return this;
        }

        /**
         * Returns microseconds between the reference time and the tunnel start,
         * never below 0. Returns -1 if the tunnel hasn't been started.
         */
        public long getTunnelAge() {
            // Tunnel age is only meaningful when tunnel has been assigned.
            if (tunnelStartNanos == 0) {
                return -1;
            }

            long now;
            // 状态类型为 5 时使用次参考时间
            if (statusType == 5) {
                now = secondaryReferenceTime;
            } else {
                now = mainReferenceTime;
            }

            // For example, a reference of 5,000,000 ns and a tunnel start of 3,000,000 ns give
            // 2000; a reference before the start, including the unset -1, is clamped to 0.
            long age = (now - tunnelStartNanos) / 1000;
            return age < 0 ? 0 : age;
        }

        /**
         * 设置阶段
         *
         * @param stage 阶段
         * @return 返回自己
         */
        public InnerStatus setStage(int stage) {
            this.stage = stage;
            // Also records the stage in the trace, so stage 3 appends st3|.
            appendIntEvent("st", stage);
            return this;
        }

        /**
         * 设置状态类型
         *
         * @param statusType 状态类型
         * @return 返回自己
         */
        public InnerStatus setStatusType(int statusType) {
            this.statusType = statusType;
            return this;
        }

        public InnerStatus setNetType(int type) {
            netType = type;
            return this;
        }

        public InnerStatus setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public InnerStatus setSessionFlag(int sessionFlag) {
            this.sessionFlag = sessionFlag;
            return this;
        }

        public InnerStatus setErrorCode(int code) {
            this.errorCode = code;
            return this;
        }

        /**
         * 启动时间
         *
         * @return 返回自己
         */
        public InnerStatus markStart() {
            startWallClockMillis = System.currentTimeMillis();
            startNanos = System.nanoTime();
            appendEvent("cs");
            return this;
        }

        /**
         * 添加状态码
         *
         * @param code 状态码
         * @return 返回自己
         */
        public InnerStatus appendStatusCode(int code) {
            appendIntEvent("sc", code);
            return this;
        }

        /**
         * 添加错误码
         *
         * @param error 错误码
         * @return 返回自己
         */
        public InnerStatus appendErrorCode(int error) {
            appendIntEvent("ec", error);
            return this;
        }

        public InnerStatus appendFailType(int type) {
            appendIntEvent("ft", type);
            return this;
        }

        public InnerStatus markTransferFailed() {
            appendEvent("tf");
            return this;
        }

        /**
         * An ack came back: with no request acknowledged the transfer failed.
         */
        public InnerStatus markTransfer(boolean transferred) {
            // A successful transfer adds no trace entry; only a failure appends tf.
            if (!transferred) {
                markTransferFailed();
            }
            return this;
        }

        /**
         * 1 when the request found no pooled connection and waits for one, else 0.
         */
        public InnerStatus setNoConnection(int noConnection) {
            appendIntEvent("nc", noConnection);
            return this;
        }

        /**
         * 1 when the request may go as QUIC early data and the pool is empty, else 0.
         */
        public InnerStatus setEarlyDataFlag(int earlyData) {
            appendIntEvent("ed", earlyData);
            return this;
        }

        public InnerStatus appendActiveCount(int count) {
            // A count of 1 is left out, so only counts other than 1 appear as ac entries.
            if (count != 1) {
                appendIntEvent("ac", count);
            }
            return this;
        }

        public long getStartTime() {
            // Subtracts NVGlobal.initTimeStamp from the nanoTime start and divides by 1,000,000,
            // which gives milliseconds when both values use nanoTime units.
            return (startNanos - NVGlobal.initTimeStamp) / 1000000;
        }

        public int getStage() {
            return stage;
        }

        public InnerStatus appendTnConnections(List<? extends TNBaseConnection> list) {
            // Any failure while listing, such as a null list, is swallowed and can leave a partial
            // iv entry without its closing '|'.
            try {
                traceBuffer.append("iv");
                for (TNBaseConnection conn : list) {
                    traceBuffer.append("*").append(conn.getAddress())
                            .append("_").append(conn.getScore());
                }
                traceBuffer.append("|");
            } catch (Throwable e) {
            }

            return this;
        }

        public InnerStatus appendTunnelConnections(List<SharkTunnelConnection> list) {
            try {
                traceBuffer.append("iv");
                // Iterates while holding the list's own lock, so writers that also lock the list
                // cannot change it in the middle of the loop.
                synchronized (list) {
                    for (SharkTunnelConnection conn : list) {
                        traceBuffer.append("*")
                                .append(conn.getAddress()).append("_")
                                .append(conn.getScore());
                    }
                }
                traceBuffer.append("|");
            } catch (Throwable e) {
            }

            return this;
        }

        public InnerStatus appendScores(List<TNSession.Score> list) {
            try {
                traceBuffer.append("iv");
                for (TNSession.Score score: list) {
                    traceBuffer.append("*").append(score.address)
                            .append("_").append(score.value);
                }
                traceBuffer.append("|");
            } catch (Throwable e) {
            }

            return this;
        }

        public long getIdleTime() {
            return gapNanos / 1000;
        }

        public long getWaitTime() {
            return readDelay / 1000;
        }

        public long getTotalDuration() {
            return totalDurationNanos / 1000;
        }

        /**
         * 返回发送的时间
         *
         * @return 发送的时间
         */
        public long getSendTime() {
            return sendTimeNanos / 1000;
        }

        public double getSessionMillis() {
            // The division is done in long before widening to double, so the result is whole
            // milliseconds; 2,700,000 ns gives 2.0.
            long chunkNanos = sessionNanos - readyNanos;
            return chunkNanos / 1000000;
        }

        public long getConnectGap() {
            return connectGapNanos / 1000000;
        }

        public long getTunnelConnTime() {
            return tunnelConnNanos / 1000;
        }

        public long getTunnelTime() {
            return tunnelNanos / 1000;
        }

        public long getRttTime() {
            return rttNanos / 1000;
        }

        public long getReadTime() {
            return readNanos / 1000;
        }

        /**
         * 返回发送的时间
         *
         * @return 发送的时间
         */
        public long getSendDuration() {
            return sendNanos / 1000;
        }

        /**
         * 返回接收的时间
         *
         * @return 接收的时间
         */
        public long getReceiveTime() {
            return receiveNanos / 1000;
        }

        public long getResponseTime() {
            return responseNanos / 1000;
        }

        public long getServerTime() {
            // Returned as stored, without the division by 1000 that the other getters apply.
            return serverNanos;
        }

        public long getReadyNanos() {
            return readyNanos;
        }

        public long getTunnelStartNanos() {
            return tunnelStartNanos;
        }

        public long getWaitDuration() {
            return waitNanos / 1000;
        }

        public void setServerNanos(long serverNanos) {
            this.serverNanos = serverNanos;
        }

        public int getServerDurationMillis() {
            return serverDurationMillis;
        }

        /**
         * 码率
         *
         * @return 码率
         */
        public int getBitrate() {
            return bitrate;
        }

        public int getNetType() {
            return netType;
        }

        public int getMode() {
            return mode;
        }

        public int getStatusType() {
            return statusType;
        }


        /**
         * 标识
         *
         * @return 标识
         */
        public String getIdentity() {
            return identity;
        }

        /**
         * Returns error code, see {@link #setErrorCode(int)}.
         */
        public int getErrorCode() {
            return errorCode;
        }

        public String getTrace() {
            return traceBuffer.toString();
        }

        /**
         * 用于返回状态码
         *
         * @return 返回状态码
         */
        public int getStatusCode() {
            return this.statusCode;
        }

        /**
         * Append tunnel stream ready state, success = "td", failure = "tu".
         */
        public InnerStatus markTunnelStream(boolean isSucc) {
            appendEvent(isSucc ? "td" : "tu");
            return this;
        }

        private void appendEvent(String event) {
            // Each timed event appends its code, the wall-clock millis and '|', for example cs
            // followed by the current millis.
            String date = currentTimeText();
            try {
                traceBuffer.append(event).append(date).append("|");
            } catch (Throwable t) {
            }
        }

        private void appendIntEvent(String event, int value) {
            try {
                // Any Throwable thrown while appending is swallowed, so tracing passes no error to
                // the caller.
                traceBuffer.append(event).append(value).append("|");
            } catch (Throwable t) {
            }
        }

        public String currentTimeText() {
            return String.valueOf(System.currentTimeMillis());
        }


        /**
         * 构造函数
         *
         * @param statusKey 请求的 Key
         */
        public InnerStatus(String statusKey) {
            this.statusKey = statusKey;
            // Identity and the debug flag are read from the global config once, at creation, so
            // later config changes do not reach existing records.
            identity = NVGlobalConfig.getInstance().getIdentity();

            debugEnabled = NVGlobalConfig.getInstance().isDebug();
            timeFormat = new SimpleDateFormat("mm:ss:SSS");
        }
    }
}
