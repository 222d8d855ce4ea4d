// Stand-in for the model library's user-locked check: the backend stand-in tells a locked account by an "error" object whose "code" is 405 (the member the check reads), with its "message".
package com.sankuai.model.userlocked;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UserLockedAdapter implements UserLockedHandler {

    public enum ApiType {
        RPC
    }

    static final int CODE_USER_LOCKED = 405;

    /** The check is the same for every API type here. */
    public UserLockedAdapter(ApiType apiType) {
    }

    @Override
    public void handleUserLocked(JsonElement rootElement) throws UserLockedErrorException {
        if (rootElement == null || !rootElement.isJsonObject()) {
            return;
        }
        JsonElement error = rootElement.getAsJsonObject().get("error");
        if (error == null || !error.isJsonObject()) {
            return;
        }
        JsonObject errorObject = error.getAsJsonObject();
        if (errorObject.has("code") && errorObject.get("code").getAsInt() == CODE_USER_LOCKED) {
            JsonElement message = errorObject.get("message");
            throw new UserLockedErrorException(message == null || message.isJsonNull() ? "" : message.getAsString());
        }
    }
}
