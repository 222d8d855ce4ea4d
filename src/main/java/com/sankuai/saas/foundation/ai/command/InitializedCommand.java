/*
 * Passes a tool package's loaded tool definitions to AIToolTasksManager: packageId comes from the
 * top level of the message and toolDefs from its data object. A missing field throws out of
 * execute.
 */
package com.sankuai.saas.foundation.ai.command;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sankuai.saas.foundation.ai.AIToolTasksManager;
import com.sankuai.saas.foundation.ai.Constants;

public class InitializedCommand implements AIToolCommand {

    @Override
    public void execute(JsonObject message) {
        String packageId = message.get("packageId").getAsString();
        JsonArray toolDefs = message.getAsJsonObject("data").getAsJsonArray("toolDefs");
        AIToolTasksManager.getInstance().onToolPackageLoadedComplete(packageId, toolDefs);
    }

    @Override
    public String getCommandType() {
        return Constants.MessageType.INITIALIZED;
    }
}
