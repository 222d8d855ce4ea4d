/*
 * Forwards an approval message to the saas scope after tagging it with the packageId of the task
 * named by data.id.
 */
package com.sankuai.saas.foundation.ai.command;

import com.google.gson.JsonObject;
import com.sankuai.saas.foundation.ai.AIToolTask;
import com.sankuai.saas.foundation.ai.AIToolTasksManager;
import com.sankuai.saas.foundation.ai.AIToolsMSIBridge;
import com.sankuai.saas.foundation.ai.Constants;

public class ApprovalCommand implements AIToolCommand {

    @Override
    public void execute(JsonObject message) {
        JsonObject data = message.getAsJsonObject("data");
        String id = data.get("id").getAsString();
        if (id != null) {
            AIToolTask task = AIToolTasksManager.getInstance().getTaskByTaskId(id);
            // The received message itself is modified and sent, so any other fields pass through
            // unchanged.
            message.addProperty("packageId", task.getPackageID());
            AIToolsMSIBridge.getInstance().sendMessageToMRN(message);
        }
    }

    @Override
    public String getCommandType() {
        return Constants.MessageType.APPROVAL;
    }
}
