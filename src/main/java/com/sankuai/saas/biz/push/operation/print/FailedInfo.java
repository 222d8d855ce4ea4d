/*
 * Failure count and first-failure time, which PrintMsgBO creates lazily and updates.
 */
package com.sankuai.saas.biz.push.operation.print;

public class FailedInfo {
    long failedCount = 0;
    long firstFailureTime = 0;

    FailedInfo() {
    }
}
