/*
 * An RPC request that requires a token and checks replies for a locked user. convert takes the
 * first element of a JSON array reply and passes it to a UserLockedAdapter set up for the RPC API.
 * Only after that check does it parse the element with parseResult.
 */
package com.sankuai.model.rpc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.model.userlocked.UserLockedAdapter;
import com.sankuai.model.userlocked.UserLockedErrorException;
import com.sankuai.model.userlocked.UserLockedHandler;

import java.io.IOException;

public abstract class TokenRpcRequest<T extends BaseRpcResult> extends RpcRequest<T>
        implements UserLockedHandler {

    private final UserLockedAdapter userLockedAdapter = new UserLockedAdapter(UserLockedAdapter.ApiType.RPC);

    @Override
    public T convert(JsonElement rootElement) throws IOException {
        if (!rootElement.isJsonArray()) {
            throw new JsonParseException("Root is not JsonArray");
        }
        JsonArray array = rootElement.getAsJsonArray();
        if (array == null || array.size() < 1) {
            throw new IOException("Fail to get data");
        }
        // Only element 0 is read; any further array elements are ignored.
        JsonObject data = array.get(0).getAsJsonObject();
        if (data == null) {
            throw new IOException("Fail to get data");
        }
        // Runs before parseResult, so a locked-account reply can raise UserLockedErrorException
        // instead of being parsed as a normal result.
        handleUserLocked(data);
        return parseResult(data);
    }

    @Override
    protected boolean isTokenRequired() {
        return true;
    }

    /**
     * 处理响应中的user locked错误信息
     * @param rootElement 后台返回的JSON
     * @throws UserLockedErrorException
     */
    @Override
    public void handleUserLocked(JsonElement rootElement) throws UserLockedErrorException {
        userLockedAdapter.handleUserLocked(rootElement);
    }
}
