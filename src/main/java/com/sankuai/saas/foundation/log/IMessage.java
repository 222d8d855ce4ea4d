/*
 * Chainable setters fill in a log message's values, classification, session, error, title and
 * numeric value. Each returns an IMessage, so a whole message can be built in one expression.
 */
package com.sankuai.saas.foundation.log;

import java.util.Map;

/**
 * 需要自行调用 report(); 把消息上报
 */
public interface IMessage {

    IMessage putValues(Map<String, Object> values);

    /**
     * Single-entry form of putValues; both take arbitrary Object values under string keys.
     */
    IMessage putValue(String key, Object value);

    IMessage setType(int type);

    IMessage setTag(String[] tag);

    IMessage setSession(ISession session);

    IMessage setEvent(String event);

    IMessage setLevel(int level);

    IMessage setThrowable(Throwable error);

    IMessage setScene(String scene);

    IMessage setModule(String module);

    IMessage setTitle(String title);

    IMessage setReportValue(float value);

    IMessage report();
}
