/*
 * Read side of a message as handlers see it: adds getters, validation, a hash, a report callback
 * and null-aware puts to the IMessage builder.
 */
package com.sankuai.saas.foundation.log;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface Message extends IMessage {

    /**
     * Callback for the report path; ReportTrace uses it to drop its global entry and send its
     * recorded data.
     */
    void onReport();

    /**
     * 是否合法消息
     *
     * @return 是否合法
     */
    boolean validate();

    Throwable getThrowable();

    float getReportValue();

    String getTitle();

    String getEvent();

    String getModule();

    ISession getSession();

    String[] getTag();

    int getType();

    int getLevel();

    String getScene();

    JSONObject getkValues();

    String collectHash();

    JSONObject getkValues(boolean copy);

    /**
     * Variants of the IMessage puts that take a flag for null handling and return Message instead
     * of IMessage.
     */
    Message putValues(Map<String, Object> values, boolean filterNull);

    Message putValue(String key, Object value, boolean allowNull);
}
