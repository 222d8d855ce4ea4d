/*
 * Detects gaps and repeats in the sequence ids of incoming messages, tracked separately for each
 * session. Messages with a positive seq id are buffered in a pending list, and one delayed check
 * task is scheduled per batch, so messages arriving close together are handled together. The task
 * drains the list and keys each message by a category prefix plus its session id. It then compares
 * the seq id with the lowest and highest ones stored for that key in an LRU cache. A value outside
 * those bounds widens them, and if ids were skipped it asks the message processor to repair them.
 * A value within the bounds is reported as a repeat.
 */
package com.sankuai.xm.im.message.seqid;

import android.support.v4.util.LruCache;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.im.message.MessageProcessor;
import com.sankuai.xm.im.message.MessageRepairStatistics;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionConfigController;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.IMUtils;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.List;

public class MsgSeqIdController {

    /**
     * Fallback capacity used when the session config yields zero or a negative size.
     */
    private static final int DEFAULT_CACHE_SIZE = 4000;
    /**
     * The prefixes keep keys for person, group and public sessions apart inside the one shared
     * cache.
     */
    private static final String PERSON_PREFIX = "person-";
    private static final String GROUP_PREFIX = "group-";
    private static final String PUBLIC_PREFIX = "pub-";
    /**
     * Caps how many missing ids are collected for a single gap.
     */
    private static final int MAX_REPAIR_COUNT = 100;
    private static final int CHECK_DELAY_MS = 3 * 1000;

    private MessageProcessor messageProcessor;
    /**
     * Guarded by this object's lock; filled by enqueueMessage and drained by the check task.
     */
    private List<IMMessage> mPendingList = new ArrayList<IMMessage>();
    /**
     * Non-null only while a check is scheduled, so at most one task is pending at a time.
     */
    private CheckMsgSeqIdRunnable mCheckRunnable;
    /**
     * Created lazily by checkSeqId and set back to null on release or clear.
     */
    private PairLruCache cache;

    public MsgSeqIdController(MessageProcessor messageProcessor) {
        this.messageProcessor = messageProcessor;
    }

    public synchronized void releaseCache() {
        if (cache != null) {
            cache.reset();
            cache = null;
        }
    }

    public void enqueueMessage(IMMessage imMessage) {
        try {
            // Without a positive seq id a message cannot take part in gap detection.
            if (imMessage == null || imMessage.getMsgSeqid() <= 0) {
                return;
            }
            synchronized (this) {
                mPendingList.add(imMessage);
                // Only the first message after a drain schedules a task; later ones join the same
                // batch.
                if (mCheckRunnable == null) {
                    mCheckRunnable = new CheckMsgSeqIdRunnable();
                    ThreadPoolScheduler.c().a(15, mCheckRunnable, CHECK_DELAY_MS);
                }
            }
        } catch (Exception e) {
            IMLog.a(e, "MsgSeqIdController::checkMsgSeqId");
        }
    }

    /**
     * Messages with the lowest and highest seq id seen so far for one session.
     */
    public static class Pair {
        IMMessage minMessage;
        IMMessage maxMessage;

        Pair(IMMessage minMessage, IMMessage maxMessage) {
            this.minMessage = minMessage;
            this.maxMessage = maxMessage;
        }
    }

    public static class PairLruCache extends LruCache<String, Pair> {
        private long startTime = 0L;

        PairLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void a(boolean evicted, String key, Pair oldValue, Pair newValue) {
            super.a(evicted, key, oldValue, newValue);
            // startTime is zero until the first put after a reset, so the callback logs nothing
            // before then.
            if (startTime == 0) {
                return;
            }
            IMLog.c("MsgSeqIdCheckHelper.PairLruCache sessionid:" + key + " count:" + b() + " time:" + (System.currentTimeMillis() - startTime));
        }

        void put(String key, Pair value) {
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            a(key, value);
        }

        void reset() {
            startTime = 0L;
            a();
        }
    }

    public class CheckMsgSeqIdRunnable implements Runnable {
        /**
         * Captured on the thread that constructs the task, then restored on the pool thread before
         * the check runs.
         */
        private TraceInfo traceInfo = Tracing.getTraceInfo();

        private CheckMsgSeqIdRunnable() {
        }

        @Override
        public void run() {
            try {
                Tracing.a(traceInfo);
                checkPendingMessages();
                Tracing.c(traceInfo);
            } catch (Throwable e) {
                Tracing.a(traceInfo, e);
                // The failure is recorded on the trace first and then rethrown unchanged.
                throw e;
            }
        }
    }

    private void checkPendingMessages() {
        try {
            List<IMMessage> messageList = new ArrayList<IMMessage>();
            // Copying and clearing under the lock, then resetting mCheckRunnable, lets the next
            // enqueue schedule a fresh check while this batch runs outside the lock.
            synchronized (this) {
                messageList.addAll(mPendingList);
                mPendingList.clear();
                mCheckRunnable = null;
            }
            IMUtils.b(messageList, false);
            for (IMMessage message : messageList) {
                // Messages whose category is not listed here are skipped.
                switch (message.getCategory()) {
                    case 1:
                    case 9:
                        checkSeqId(PERSON_PREFIX + SessionId.a(message).h(), message);
                        break;
                    case 2:
                        checkSeqId(GROUP_PREFIX + SessionId.a(message).h(), message);
                        break;
                    case 3:
                    case 10:
                    case 11:
                        checkSeqId(PUBLIC_PREFIX + SessionId.a(message).h(), message);
                        break;
                }
            }
        } catch (Exception e) {
            IMLog.a(e, "MsgSeqIdController::checkMsgSeqId");
        }
    }

    private synchronized void checkSeqId(String sessionId, IMMessage message) {
        if (message == null || message.getMsgId() <= 0) {
            return;
        }
        long seqId = message.getMsgSeqid();
        if (cache == null) {
            int cacheSize = SessionConfigController.SessionConfig.e();
            cache = new PairLruCache(cacheSize > 0 ? cacheSize : DEFAULT_CACHE_SIZE);
        }
        // A null result means the session is new, and the message becomes both its minimum and its
        // maximum.
        Pair sessionPair = cache.a(sessionId);
        if (sessionPair == null) {
            cache.put(sessionId, new Pair(message, message));
            return;
        }
        IMMessage minMessage = sessionPair.minMessage;
        long start = minMessage.getMsgSeqid();
        IMMessage maxMessage = sessionPair.maxMessage;
        long end = maxMessage.getMsgSeqid();
        // Example: with min 10, max 20 and 7 received, the minimum becomes 7, the ids 9 and 8 are
        // collected, and repair type 0 is requested using the old minimum message.
        if (start > seqId) {
            sessionPair.minMessage = message;
            if (start - seqId > 1) {
                List<Long> ids = new ArrayList<Long>();
                StringBuilder sb = new StringBuilder();
                long lostSeqId = start - 1;
                while (lostSeqId > seqId) {
                    // If the gap is larger than the cap, only the 100 ids nearest the old bound
                    // are kept. For example, a gap of 250 yields 100 ids.
                    if (ids.size() >= MAX_REPAIR_COUNT) {
                        IMLog.e("MsgSeqIdCheckHelper.checkMsgSeqId over limit");
                        break;
                    }
                    ids.add(lostSeqId);
                    sb.append(lostSeqId);
                    sb.append(",");
                    --lostSeqId;
                }
                IMLog.c("MsgSeqIdCheckHelper.checkMsgSeqId,lost seqid=%s, start=%s, end=%s, recv=%s", sb, start, end, seqId);
                requestRepair(sessionId, minMessage, ids, (short) 0);
            }
        } else if (end < seqId) {
            sessionPair.maxMessage = message;
            if (seqId - end > 1) {
                List<Long> ids = new ArrayList<Long>();
                StringBuilder sb = new StringBuilder();
                long lostSeqId = seqId - 1;
                while (lostSeqId > end) {
                    if (ids.size() >= MAX_REPAIR_COUNT) {
                        IMLog.e("MsgSeqIdCheckHelper.checkMsgSeqId over limit");
                        break;
                    }
                    ids.add(lostSeqId);
                    sb.append(lostSeqId);
                    sb.append(",");
                    --lostSeqId;
                }
                IMLog.c("MsgSeqIdCheckHelper.checkMsgSeqId, lost seqid=%s, start=%s,end=%s, recv=%s", sb, start, end, seqId);
                requestRepair(sessionId, maxMessage, ids, (short) 1);
            }
        } else {
            reportRepeatSeqId(sessionId, seqId);
            IMLog.c("MsgSeqIdCheckHelper.checkMsgSeqId, repeat seqid, start=%s, end=%s, recv=%s", start, end, seqId);
        }
    }

    private void requestRepair(String sessionId, IMMessage message, List<Long> ids, short repairType) {
        // Nothing is recorded or sent when there are no ids, the key is empty or there is no
        // message.
        if (!CollectionUtils.isEmpty(ids) && !TextUtils.isEmpty(sessionId) && message != null) {
            MessageRepairStatistics.a(sessionId, message.getMsgId(), ids.size(), ids.toArray(new Long[ids.size()]));
            // The count is clamped to MAX_REPAIR_COUNT, although checkSeqId already stops
            // collecting at that limit.
            messageProcessor.b().a(
                    SessionId.a(message),
                    message.getMsgId(),
                    ids.size() > MAX_REPAIR_COUNT ? MAX_REPAIR_COUNT : ids.size(),
                    repairType,
                    null,
                    true);
        }
    }

    public synchronized void clearCache() {
        if (cache != null) {
            cache.reset();
            cache = null;
        }
    }

    private void reportLostSeqIds(String sessionId, Long[] lostSeqIds) {
        MessageRepairStatistics.a(sessionId, lostSeqIds);
    }

    private void reportRepeatSeqId(String sessionId, long seqId) {
        MessageRepairStatistics.a(sessionId, seqId);
    }

}
