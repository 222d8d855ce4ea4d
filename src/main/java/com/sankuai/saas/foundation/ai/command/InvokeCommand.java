/*
 * Starts a task from an invoke message by checking that data holds non-null id and appName, then
 * handing all of data to AIToolTasksManager.initializeAIToolTask. Any exception, from validation
 * or from the manager, is caught here and answered with a failed set-result in the knb scope, so
 * the bridge's own error report is not reached.
 */
package com.sankuai.saas.foundation.ai.command;

import com.google.gson.JsonObject;
import com.meituan.msi.MSI;
import com.sankuai.saas.foundation.ai.AIToolTasksManager;
import com.sankuai.saas.foundation.ai.Constants;

public class InvokeCommand implements AIToolCommand {

    private void sendFailureResponse(String errMsg) {
        JsonObject result = new JsonObject();
        result.addProperty("type", Constants.MessageType.SET_RESULT);
        JsonObject data = new JsonObject();
        data.addProperty("success", false);
        data.addProperty("error", errMsg);
        result.add("data", data);
        // Same event type and scope as AIToolsMSIBridge.sendMessageToKNB; the reply is
        // {type:"set-result", data:{success:false, error:message}}.
        MSI.publishEvent(Constants.Bridge.BRIDGE_MESSAGE_TYPE, Constants.Bridge.KNB_SCOPE, result);
    }

    @Override
    public void execute(JsonObject message) {
        try {
            if (!message.has("data")) {
                throw new RuntimeException("No task data in invoke message: " + message);
            }
            JsonObject data = message.getAsJsonObject("data");
            if (!data.has("id") || data.get("id").isJsonNull()) {
                throw new RuntimeException("TaskId is null! No expected data in invoke message");
            }
            if (!data.has("appName") || data.get("appName").isJsonNull()) {
                throw new RuntimeException("AppName is null! No expected data in invoke message");
            }
            // getAsString also accepts numeric JSON values, so an id of 5 becomes "5".
            String taskId = data.get("id").getAsString();
            String appName = data.get("appName").getAsString();
            AIToolTasksManager.getInstance().initializeAIToolTask(taskId, appName, data);

        } catch (Exception e) {
            sendFailureResponse(e.getMessage());
        }
    }

    @Override
    public String getCommandType() {
        return Constants.MessageType.INVOKE;
    }
}
