/*
 * Holds the string keys that the bridge and the commands agree on: MSI event types and scopes in
 * Bridge, values of a message's type field in MessageType, and the task states in TaskStatus.
 */
package com.sankuai.saas.foundation.ai;

public class Constants {

    public static class Bridge {

        /**
         * The tool and chatbot types are subscribed to for inbound messages; BRIDGE_MESSAGE_TYPE
         * is used only for publishing, in either scope.
         */
        public static final String TOOL_BRIDGE_MESSAGE_TYPE = "xiaoniu:tools-call:tool";
        public static final String CHATBOT_BRIDGE_MESSAGE_TYPE = "xiaoniu:tools-call:chatbot";
        public static final String BRIDGE_MESSAGE_TYPE = "xiaoniu:tools-call:bridge";

        public static final String MSI_SCOPE = "saas";
        public static final String KNB_SCOPE = "knb";

    }

    public static class MessageType {
        /**
         * Only invoke, cancel, approval, set-result, initialized and unknown have registered
         * commands; any other type takes the bridge's fallback path.
         */
        public static final String INVOKE = "invoke";
        public static final String CANCEL = "cancel";
        public static final String SET_RESULT = "set-result";
        public static final String INITIALIZED = "initialized";
        public static final String SET_PLAN = "set-plan";
        public static final String APPROVAL_REQUEST = "approval-request";
        public static final String BRIDGE_INVOKE_TOOL = "bridge-invoke-tool";
        public static final String STATUS_UPDATE = "status-update";
        public static final String APPROVAL = "approval";
        public static final String UNKNOWN = "unknown";
    }

    public enum TaskStatus {
        TASK_PENDING,
        TASK_PENDING_APPROVAL,
        RUNNING,
        COMPLETED,
        CANCELLED,
        FAILED
    }
}
