/*
 * A session is itself a CodeLogService, so messages and traces can be obtained and reported
 * through it.
 */
package com.sankuai.saas.foundation.log;

public interface ISession extends CodeLogService {
    /**
     * 开始会话
     */
    void startSession();

    String getSessionKey();

    /**
     * 结束会话
     */
    void endSession();
}
