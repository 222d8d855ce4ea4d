/*
 * Fluent builder for a business log record. Every setter returns an IBusinessLog so calls can be
 * chained, and report or reportImmediately closes the chain.
 */
package com.sankuai.saas.foundation.log;

public interface IBusinessLog {

    IBusinessLog reportImmediately();

    IBusinessLog report();

    IBusinessLog setClientType(int clientType);

    IBusinessLog setModule(String module);

    IBusinessLog setEvent(String event);

    IBusinessLog setReportValuePointer(String reportValuePointer);

    IBusinessLog setValue(String json);

    IBusinessLog setTraceId(String traceId);

    IBusinessLog setExtra(String json);

    /**
     * Adds one key and value to the extra data, where setExtra sets the whole extra part at once
     * from a JSON string.
     */
    IBusinessLog addExtra(String key, Object value);

    IBusinessLog setError(String errorMsg);

    IBusinessLog setScene(String scene);
}
