/*
 * Maps each message type to one shared command instance, built once when the class initializes.
 */
package com.sankuai.saas.foundation.ai.command;

import java.util.HashMap;
import java.util.Map;

public class AIToolCommandFactory {

    private final static Map<String, AIToolCommand> commandMap = new HashMap<>();

    static {
        registerCommand(new InvokeCommand());
        registerCommand(new CancelCommand());
        registerCommand(new ApprovalCommand());
        registerCommand(new SetResultCommand());
        registerCommand(new InitializedCommand());
        registerCommand(new UnknownCommand());
    }


    /**
     * Returns null for an unregistered type; the bridge relies on that to choose its fallback.
     */
    public static AIToolCommand getCommand(String commandType) {
        return commandMap.get(commandType);
    }

    private static void registerCommand(AIToolCommand command) {
        // A second command with the same type would replace the first.
        commandMap.put(command.getCommandType(), command);
    }
}
