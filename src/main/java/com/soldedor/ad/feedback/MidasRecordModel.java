/*
 * Records wall-clock timestamps for the stages of one ad and turns them into string maps of stage
 * costs keyed t_param through t_return. Each cost is that stage's time minus startTime. The
 * constructor stamps startTime, callers set each later time as the stage happens, and then they
 * take the map that matches how far the ad got. The click map sets the finished flag and the
 * return map clears it.
 */
package com.soldedor.ad.feedback;

import java.util.HashMap;
import java.util.Map;

//下面几个耗时都是相对时间，与startTime的差值
public class MidasRecordModel {
    private long startTime;
    private long paramTime;
    private long netTime;
    private long renderTime;
    private long viewTime;
    private long clickTime;
    private long returnTime;
    private boolean finished;

    /**
     * startTime defaults to the creation time; setStartTime replaces it, which shifts every cost.
     */
    public MidasRecordModel() {
        startTime = System.currentTimeMillis();
    }

    public Map<String, String> toClickMap() {
        Map<String, String> map = new HashMap<>();

        map.put("t_param", String.valueOf(getParamCost()));
        map.put("t_net", String.valueOf(getNetCost()));
        map.put("t_render", String.valueOf(getRenderCost()));
        map.put("t_view", String.valueOf(getViewCost()));
        map.put("t_click", String.valueOf(getClickCost()));

        finished = true;

        return map;
    }

    public Map<String, String> toViewMap() {
        Map<String, String> map = new HashMap<>();

        map.put("t_param", String.valueOf(getParamCost()));
        map.put("t_net", String.valueOf(getNetCost()));
        map.put("t_render", String.valueOf(getRenderCost()));
        map.put("t_view", String.valueOf(getViewCost()));

        return map;
    }

    /**
     * The maps nest: render has three keys, view adds t_view, click adds t_click and return adds
     * t_return.
     */
    public Map<String, String> toRenderMap() {
        Map<String, String> map = new HashMap<>();

        map.put("t_param", String.valueOf(getParamCost()));
        map.put("t_net", String.valueOf(getNetCost()));
        map.put("t_render", String.valueOf(getRenderCost()));

        return map;
    }

    public Map<String, String> toReturnMap() {
        Map<String, String> map = new HashMap<>();

        map.put("t_param", String.valueOf(getParamCost()));
        map.put("t_net", String.valueOf(getNetCost()));
        map.put("t_render", String.valueOf(getRenderCost()));
        map.put("t_view", String.valueOf(getViewCost()));
        map.put("t_click", String.valueOf(getClickCost()));
        map.put("t_return", String.valueOf(getReturnCost()));

        finished = false;

        return map;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * A stage time that was never set stays 0, so its cost is -startTime, a large negative number.
     * For example, startTime 1000 and clickTime 1450 give 450.
     */
    public long getClickCost() {
        return clickTime - startTime;
    }

    public long getNetCost() {
        return netTime - startTime;
    }

    public long getParamCost() {
        return paramTime - startTime;
    }

    public long getRenderCost() {
        return renderTime - startTime;
    }

    public long getReturnCost() {
        return returnTime - startTime;
    }

    public long getViewCost() {
        return viewTime - startTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setNetTime(long netTime) {
        this.netTime = netTime;
    }

    public void setParamTime(long paramTime) {
        this.paramTime = paramTime;
    }

    public void setRenderTime(long renderTime) {
        this.renderTime = renderTime;
    }

    public void setReturnTime(long returnTime) {
        this.returnTime = returnTime;
    }

    public void setViewTime(long viewTime) {
        this.viewTime = viewTime;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
