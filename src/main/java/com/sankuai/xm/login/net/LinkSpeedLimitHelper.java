/*
 * Counts packets within a fixed time window and reports when the count passes a limit. isOverLimit
 * starts a new window once more than timeLimit ms have passed since the last reset. It then counts
 * the packet and answers 1 once the count exceeds limit. reportRequestCountOverLimit sends a
 * rate_limit monitor event. Both methods share the atomic counters and the window start, and reset
 * clears the packet count, the report count and the window start together.
 */
package com.sankuai.xm.login.net;

import com.sankuai.xm.base.proto.protobase.ProtoHeaderV2;
import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.login.CoreLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class LinkSpeedLimitHelper
{
    private boolean enabled;
    private long timeLimit;
    private int  limit;
    private AtomicInteger msgCount;
    private AtomicInteger packetCount;
    private AtomicLong lastResetTime;
    
    public LinkSpeedLimitHelper(boolean enabled, long timeLimit, int  limit)
    {
        this.enabled = enabled;
        this.timeLimit = timeLimit;
        this.limit = limit;
        msgCount = new AtomicInteger(0);
        packetCount = new AtomicInteger(0);
        lastResetTime = new AtomicLong(0); 
        // Starts the first window at construction time.
        reset();
    }

    /**
     * Returns 1 or 0 rather than a boolean; with limit 3 and timeLimit 1000, the fourth call
     * within one second gets 1, and the count keeps rising past the limit until the window ends.
     */
    public int isOverLimit()
    {
        if(!enabled)
        {
            return 0;
        }
        
        long elapsed = System.currentTimeMillis() - getLastResetTime();
        if (elapsed > timeLimit || elapsed < 0) {
            // 超出时间窗口或时间回拨，计数归零
            reset();
        }
        
        int count = incrementPacketCount();
        if(count > limit)
        {
            return 1;
        }
        
        return 0;
    }

    public void reportRequestCountOverLimit(String reason, byte[] data) {
        // msgCount is raised before the header is parsed, so failed parses also count toward the
        // cap of 999 reports; because reset clears it, the cap applies per window.
        if(msgCount.incrementAndGet() < 1000)
        {
            ProtoHeaderV2 header = ProtoPacketV2.parseHeader(data);
            if (header == null) {
                CoreLog.w("LinkSpeedLimitHelper::reportRequestCountOverLimit parse packet fail");
                return;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type",header.uri);
            map.put("seqId", header.seqId);
            map.put("size", header.size);
            map.put("totalsize", packetCount.get());
            map.put("limit", limit);
            map.put("time", timeLimit);
            map.put("msgcount", msgCount.get());
            map.put("message", TextUtils.isEmpty(reason) ? "" : reason);
            ServiceManager.getMonitorService().reportEvent("rate_limit", map);
        }
    }

    public void reset(){
        packetCount.getAndSet(0);
        lastResetTime.getAndSet(System.currentTimeMillis());
        msgCount.getAndSet(0);
    }

    public int incrementPacketCount() {
        return packetCount.incrementAndGet();
    }

    public long getLastResetTime(){
        return lastResetTime.getAndSet(lastResetTime.get());
    }
}
