/*
 * Ends the task named by data.id and relays the result message unchanged to the knb scope.
 */
package com.sankuai.saas.foundation.ai.command;

import com.google.gson.JsonObject;
import com.sankuai.saas.foundation.ai.AIToolTasksManager;
import com.sankuai.saas.foundation.ai.AIToolsMSIBridge;
import com.sankuai.saas.foundation.ai.Constants;

public class SetResultCommand implements AIToolCommand {
    @Override
    public void execute(JsonObject message) {
        JsonObject data = message.getAsJsonObject("data");
        String id = data.get("id").getAsString();
        //setResult 调用即认为任务执行结束。
        AIToolTasksManager.getInstance().stopAIToolTask(id);
        AIToolsMSIBridge.getInstance().sendMessageToKNB(message);
    }

    @Override
    public String getCommandType() {
        return Constants.MessageType.SET_RESULT;
    }
}
