// Stand-in for the model library's user-locked check: a response that tells the account is locked fails with UserLockedErrorException.
package com.sankuai.model.userlocked;

import com.google.gson.JsonElement;

public interface UserLockedHandler {

    void handleUserLocked(JsonElement rootElement) throws UserLockedErrorException;
}
