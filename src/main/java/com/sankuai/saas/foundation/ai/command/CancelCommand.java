/*
 * Handles a cancel request by looking up the task named in data.id, marking it canceled, and
 * publishing a newly built cancel message to the saas scope with the task's packageId. Requests
 * without data, without an id, or for an unknown task do nothing.
 */
package com.sankuai.saas.foundation.ai.command;

import com.google.gson.JsonObject;
import com.sankuai.saas.foundation.ai.AIToolTask;
import com.sankuai.saas.foundation.ai.AIToolTasksManager;
import com.sankuai.saas.foundation.ai.AIToolsMSIBridge;
import com.sankuai.saas.foundation.ai.Constants;

public class CancelCommand implements AIToolCommand {

    private void sendCancelMessage(String id, String reason) {
        AIToolTasksManager aiToolTasksManager = AIToolTasksManager.getInstance();
        AIToolTask aiToolTask = aiToolTasksManager.getTaskByTaskId(id);
        if (aiToolTask == null) {
            return;
        }

        String packageId = aiToolTask.getPackageID();
        String toolName = aiToolTask.getToolName();

        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        if (toolName != null) {
            data.addProperty("toolName", toolName);
        }
        if (reason != null) {
            data.addProperty("reason", reason);
        }

        JsonObject msg = new JsonObject();
        // Example: for data {id:"t1", reason:"user"} and a task with packageId p, the message is
        // {type:"cancel", packageId:"p", data:{id:"t1", toolName:..., reason:"user"}}.
        msg.addProperty("type", "cancel");
        msg.addProperty("packageId", packageId);
        msg.add("data", data);

        // The flag is set before the message is published.
        aiToolTask.setCanceled(true);
        AIToolsMSIBridge.getInstance().sendMessageToMRN(msg);
    }

    @Override
    public void execute(JsonObject message) {
        JsonObject data = message.getAsJsonObject("data");
        // A missing data object or id leaves id null and skips the cancel entirely.
        String id = data != null && data.has("id") ? data.get("id").getAsString() : null;
        if (id != null) {
            String reason = data.has("reason") ? data.get("reason").getAsString() : null;
            sendCancelMessage(id, reason);
        }
    }

    @Override
    public String getCommandType() {
        return Constants.MessageType.CANCEL;
    }
}
