/*
 * One handler per message type; getCommandType gives its factory key.
 */
package com.sankuai.saas.foundation.ai.command;

import com.google.gson.JsonObject;

public interface AIToolCommand {
    void execute(JsonObject data);

    String getCommandType();
}
