/*
 * Chainable builder for a timed trace: set its fields, start it, mark steps, then end it and
 * report it with trace, or drop it with abandon.
 */
package com.sankuai.saas.foundation.log;

import java.util.Map;

public interface ITrace {

    /**
     * Key that ReportTrace registers a type 2 (launch) trace under when it starts, so findTrace
     * can reach the launch trace from anywhere.
     */
    String LAUNCH_TRACE_KEY = "global.key.launch";

    /**
     * 设置 trace 匹配的key
     * 可以在其他地方通过 findTrace(key) 找到同一个 trace
     */
    ITrace setGlobal(String key);

    ITrace setEvent(String event);

    ITrace setModule(String module);

    ITrace setScene(String scene);

    ITrace setSession(ISession session);

    ITrace setType(int type);

    ITrace putValue(String key, Object value);

    ITrace putValues(Map<String, Object> values);

    /**
     * 开启 trace 计时
     */
    ITrace start();

    /**
     * Marks a named point in the running trace.
     */
    ITrace step(String tag);

    ITrace end();

    /**
     * 放弃耗时对象的上报
     */
    ITrace abandon();

    /**
     * 耗时上报
     */
    ITrace trace();
}
