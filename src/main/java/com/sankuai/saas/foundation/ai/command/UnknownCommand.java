/*
 * Used by the bridge as the fallback for chatbot messages whose type has no command: relays the
 * message to the saas scope, adding the packageId of its task when one can be found.
 */
package com.sankuai.saas.foundation.ai.command;

import com.google.gson.JsonObject;
import com.sankuai.saas.foundation.ai.AIToolTask;
import com.sankuai.saas.foundation.ai.AIToolTasksManager;
import com.sankuai.saas.foundation.ai.AIToolsMSIBridge;
import com.sankuai.saas.foundation.ai.Constants;

public class UnknownCommand implements AIToolCommand {

    /**
     * Returns null when data, data.id or the task is missing, which leaves the message without a
     * packageId.
     */
    private String getPackageId(JsonObject message) {
        JsonObject data = message.getAsJsonObject("data");
        String id = data != null && data.has("id") ? data.get("id").getAsString() : null;
        if (id == null) {
            return null;
        }
        AIToolTasksManager aiToolTasksManager = AIToolTasksManager.getInstance();
        AIToolTask aiToolTask = aiToolTasksManager.getTaskByTaskId(id);
        if (aiToolTask == null) {
            return null;
        }
        return aiToolTask.getPackageID();
    }

    @Override
    public void execute(JsonObject message) {
        String packageId = getPackageId(message);
        if (packageId != null) {
            // This overwrites any packageId the message already carries.
            message.addProperty("packageId", packageId);
        }
        // Sent whether or not a packageId was found.
        AIToolsMSIBridge.getInstance().sendMessageToMRN(message);

    }

    @Override
    public String getCommandType() {
        return Constants.MessageType.UNKNOWN;
    }
}
