/*
 * Carries one traffic sample through the handler chain. The current live, the traffic record, the
 * list of tracked lives and the unit totals are inputs. OutPutRequest collects the reason, value
 * and mobile byte total that a matching strategy writes and that ReportUtil sends.
 */
package com.meituan.metrics.traffic.mtlive;

import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.util.BasicTrafficUnit;

import java.util.List;

public class LiveStrategyRequest<T extends TrafficRecord.MTLive> {
    private T live;
    private TrafficRecord record;
    private List<T> lives;
    public OutPutRequest outPutRequest;
    private BasicTrafficUnit unit;

    /**
     * Non-static holder for one request's result; reason stays null until a strategy matches, and
     * the threshold strategy treats a non-empty reason as a match.
     */
    class OutPutRequest {
        public long value;
        public long mobileTotal;
        public String reason;
    }


    public LiveStrategyRequest(T live, TrafficRecord record, List<T> lives, BasicTrafficUnit unit) {
        this.live = live;
        this.record = record;
        this.lives = lives;
        this.unit = unit;
        this.outPutRequest = new OutPutRequest();
    }


    /**
     * After clear, outPutRequest is also null, so the strategies treat the request as having no
     * match and reportData returns early.
     */
    public void clear() {
        live = null;
        record = null;
        unit = null;
        lives = null;
        outPutRequest = null;
    }

    public T getLive() {
        return live;
    }

    public List<T> getLives() {
        return lives;
    }

    public TrafficRecord getRecord() {
        return record;
    }

    public BasicTrafficUnit getUnit() {
        return unit;
    }

    public void setLive(T live) {
        this.live = live;
    }

    public void setLives(List<T> lives) {
        this.lives = lives;
    }

    public void setRecord(TrafficRecord record) {
        this.record = record;
    }

    public void setUnit(BasicTrafficUnit unit) {
        this.unit = unit;
    }

}
