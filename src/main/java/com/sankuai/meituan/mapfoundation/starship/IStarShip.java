/*
 * Network client contract. get and execute return a T of classOfT synchronously and may throw
 * IOException. getAsync and executeAsync report through Response instead, calling either onSuccess
 * with the code, headers and body, or onFailure. The execute variants take an optional
 * IRequestBody, and dispatchResponse and getChannelType complete the interface.
 */
package com.sankuai.meituan.mapfoundation.starship;

import java.io.IOException;
import java.util.Map;

public interface IStarShip {

    public <T> T get(String type, Map<String, Object> headers, Map<String, Object> params, Class<T> classOfT) throws IOException;

    public interface Response<T> {
        void onSuccess(int responseCode, Map<String, Object> headers, T body);

        void onFailure(Exception e);
    }

    public <T> void executeAsync(String type, Map<String, Object> headers, Map<String,Object> params, IRequest.IRequestBody body, Response<T> response);

    public<T> T execute(String type, Map<String, Object> headers, Map<String,Object> params, IRequest.IRequestBody body, Class<T> classOfT) throws IOException;

    public <T> void getAsync(String type, Map<String, Object> headers, Map<String, Object> params, Response<T> response);


    public void dispatchResponse(Response response);


    public NetworkChannelType getChannelType();

}
