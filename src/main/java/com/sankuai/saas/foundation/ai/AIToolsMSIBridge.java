/*
 * Routes MSI events between two sides, a chatbot page in the knb scope and tool packages in the
 * saas scope, through the command objects held by AIToolCommandFactory. registerMSIEventListener
 * subscribes the single shared instance to one inbound event type per scope, and onEvent picks a
 * handler by the action string. Each handler then reads the message's type field to choose a
 * command. Types with no command fall back differently per side: chatbot messages go to the
 * unknown command, while tool messages are relayed to the knb scope. Outbound traffic on both
 * sides uses one separate bridge event type.
 */
package com.sankuai.saas.foundation.ai;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.meituan.msi.MSI;
import com.meituan.msi.event.IEventReceiver;
import com.sankuai.saas.foundation.ai.command.AIToolCommand;
import com.sankuai.saas.foundation.ai.command.AIToolCommandFactory;

public class AIToolsMSIBridge implements IEventReceiver {
    /**
     * The payload here is the inner data object of the event. A missing payload or type field
     * throws inside the try, so the failure is only reported and nothing is sent.
     */
    private void onReceiveChatbotMessage(@NonNull JsonObject message) {
        try {
            String type = message.get("type").getAsString();
            AIToolCommand command = AIToolCommandFactory.getCommand(type);
            if (command != null) {
                command.execute(message);
            } else {
                AIToolCommandFactory.getCommand(Constants.MessageType.UNKNOWN).execute(message);
            }
        } catch (Exception e) {
            Util.reportEvent("illegal_argument_message", e.getMessage());
        }
    }

    /**
     * Unlike the chatbot path, the whole event object is the message, and an unregistered type is
     * passed through to the knb scope unchanged.
     */
    private void onReceiveToolMessage(@NonNull JsonObject message) {
        try {
            String type = message.get("type").getAsString();
            AIToolCommand command = AIToolCommandFactory.getCommand(type);
            if (command != null) {
                command.execute(message);
            } else {
                sendMessageToKNB(message);
            }
        } catch (Exception e) {
            Util.reportEvent("illegal_argument_message", e.getMessage());
        }
    }

    @Override
    public void onEvent(String type, String action, JsonObject jsonObject, String fromModule) {
        // Any action other than the two scope strings is ignored.
        if (action.equals(Constants.Bridge.KNB_SCOPE)) {
            onReceiveChatbotMessage(jsonObject.getAsJsonObject("data"));
        } else if (action.equals(Constants.Bridge.MSI_SCOPE)) {
            onReceiveToolMessage(jsonObject);
        }
    }

    public void registerMSIEventListener() {
        MSI.subscribeEventNoContext(Constants.Bridge.CHATBOT_BRIDGE_MESSAGE_TYPE, Constants.Bridge.KNB_SCOPE, this);
        MSI.subscribeEventNoContext(Constants.Bridge.TOOL_BRIDGE_MESSAGE_TYPE, Constants.Bridge.MSI_SCOPE, this);
    }

    public void unregisterMSIEventListener() {
        MSI.unsubscribeEvent(Constants.Bridge.CHATBOT_BRIDGE_MESSAGE_TYPE, Constants.Bridge.KNB_SCOPE, this);
        MSI.unsubscribeEvent(Constants.Bridge.TOOL_BRIDGE_MESSAGE_TYPE, Constants.Bridge.MSI_SCOPE, this);
    }


    private AIToolsMSIBridge() {
    }

    /**
     * Holder class: the JVM initializes INSTANCE once, on the first getInstance call.
     */
    private static class InnerHolder {
        private static final AIToolsMSIBridge INSTANCE = new AIToolsMSIBridge();
    }

    public static AIToolsMSIBridge getInstance() {
        return InnerHolder.INSTANCE;
    }

    public void sendMessageToKNB(JsonObject data) {
        MSI.publishEvent(Constants.Bridge.BRIDGE_MESSAGE_TYPE, Constants.Bridge.KNB_SCOPE, data);
    }

    public void sendMessageToMRN(JsonObject data) {
        MSI.publishEvent(Constants.Bridge.BRIDGE_MESSAGE_TYPE, Constants.Bridge.MSI_SCOPE, data);
    }
}
