/*
 * Action-name constants for log events, including push-message arrival.
 */
package com.sankuai.meituan.keepalive.log;

public interface IPushLog {


    interface Action {
        String ACTION_INIT_SDK = "action_init_SDK";

        // push消息的到达日志
        String ACTION_PUSH_MESSAGE = "action_push_message";

    }
}
