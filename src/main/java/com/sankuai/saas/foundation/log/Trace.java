/*
 * Describes one report to log: its type flag, session, module, event, scene, timing steps and
 * extra key values, plus hooks to validate it, react when reported and build a hash.
 */
package com.sankuai.saas.foundation.log;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface Trace extends ITrace {

    /**
     * 报告标志 {@link TraceType}
     */
    @TraceType
    int getType();


    ISession getSession();

    String getModule();

    String getEvent();

    String getScene();

    Map<String, Long> getSteps();

    JSONObject getkValues();

    void onReport();

    boolean validate();

    String collectHash();

}
