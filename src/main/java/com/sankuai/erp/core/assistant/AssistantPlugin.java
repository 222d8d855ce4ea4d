package com.sankuai.erp.core.assistant;

import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.driver.Channel;

/**
 * AssistantPlugin interface, all plugin need implement this
 *
 */
public interface AssistantPlugin<T extends AssistantPlugin.Task, R extends AssistantPlugin.Result, C extends Channel> {

    /**
     * abstract execute method, plugin implementation
     *
     * @param task    task
     * @param channel channel
     * @return Result
     * @throws PrinterException PrinterException
     */
    R execute(T task, C channel) throws PrinterException;

    /**
     * plugin task definition
     */
    abstract class Task {

        /**
         * puid
         */
        protected String puid;

        /**
         * have puid constructor
         *
         * @param puid puid
         */
        public Task(String puid) {
            // The puid may be null: control tasks built with no argument pass null here.
            this.puid = puid;
        }

        /**
         * return plugin class type
         *
         * @return plugin class type
         */
        public abstract Class getAssistantPluginTag();

        /**
         * return puid
         *
         * @return puid
         */
        public String getPuid() {
            return puid;
        }
    }

    /**
     * plugin task result
     */
    class Result {
        /**
         * A failure carries a message that may be null; a success never sets one.
         */
        private boolean succeeded;
        private String message;

        /**
         * return failed result
         *
         * @param message message
         * @return failed result
         */
        public static Result failure(String message) {
            // Callers must check isSuccess; getMessage alone cannot tell success from a failure
            // with a null message.
            Result result = new Result();
            result.succeeded = false;
            result.message = message;
            return result;
        }

        /**
         * return success result
         *
         * @return success result
         */
        public static Result success() {
            Result result = new Result();
            result.succeeded = true;
            return result;
        }

        /**
         * get message
         *
         * @return message
         */
        public String getMessage() {
            // Always null for a success result.
            return message;
        }

        /**
         * is success
         *
         * @return is success
         */
        public boolean isSuccess() {
            return succeeded;
        }
    }
}
