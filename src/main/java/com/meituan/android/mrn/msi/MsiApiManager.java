/*
 * Turns hook node descriptions into calls on a portal and collects their outcomes as
 * MRNApiHookResult objects. Each node's params have their string leaves run through
 * dynamic-parameter substitution for the page URI. The node is then serialized to JSON and sent
 * either synchronously or asynchronously. fetchAll fires every node together and waits on a latch
 * bounded by a configured timeout. getDynamicValue reads a stored result, or fetches one on demand
 * through fetchResult, and then picks a value from the body by key path.
 */
package com.meituan.android.mrn.msi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.facebook.common.logging.FLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.horn.MRNInitPropsHornConfig;
import com.meituan.android.mrn.dynamicparam.DynamicParamUtils;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.module.msi.MRNContainerContextImpl;
import com.meituan.msi.ApiPortal;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.bean.BroadcastEvent;
import com.meituan.msi.bean.EventType;
import com.meituan.msi.bean.StringRequestData;
import com.meituan.msi.context.IActivityContext;
import com.meituan.msi.context.IActivityResultCallBack;
import com.meituan.msi.dispather.IEventDispatcher;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MsiApiManager {
    /**
     * Target type for decoding a serialized request node back into a string-keyed map before it is
     * handed to the portal.
     */
    private static final Type PARAMS_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();
    /**
     * Portal built once in the constructor and used by every send.
     */
    ApiPortal apiPortal;

    public MsiApiManager(MRNBundle mrnBundle) {
        ApiPortal.Builder builder = new ApiPortal.Builder();

        builder.setContainerContext(new MRNContainerContextImpl(mrnBundle));

        // The activity context supplies only the application context: activity and lifecycle state
        // are null, and startActivityForResult does nothing.
        builder.setActivityContext(new IActivityContext() {
            @Override
            public Activity getActivity() {
                return null;
            }

            @Override
            public Context getContext() {
                return AppContextGetter.getAppContext();
            }

            @Override
            public Lifecycle.State getLifecycleState() {
                return null;
            }

            @Override
            public void startActivityForResult(int requestCode, Intent intent, IActivityResultCallBack callBack) {
            }

        });

        // Events dispatched by the portal are discarded, since both dispatch methods are empty.
        builder.setEventDispatcher(new IEventDispatcher() {
            @Override
            public void dispatch(EventType scope, String event, String params, BroadcastEvent broadcastEvent) {

            }

            @Override
            public void dispatchInner(String event, String params) {

            }
        });
        apiPortal = builder.build();
    }

    /**
     * Decodes an async success payload. Only String responses are parsed; any other type, or a
     * parse error (logged), yields null, so the result succeeds with a null body.
     */
    private JsonObject parseResponseBody(Object response) {
        MSIApiResponseNode<JsonObject> responseNode = null;
        if (response instanceof String) {
            try {
                responseNode = MRNParamParserUtils.fromJson((String) response, new TypeToken<MSIApiResponseNode<JsonObject>>() {
                }.getType());
            } catch (Exception e) {
                FLog.i("[MsiApiManager@]parserResponseBody", e.getMessage());
            }
        }
        return responseNode != null ? responseNode.responseBody : null;
    }

    /**
     * Fills the given result, or a new one when it is null, from a sync response string. Status
     * code 200 means success with the decoded body; any other decoded code means failure with its
     * message. An empty string or null node returns null. If decoding fails, the result is
     * returned unchanged and still pending.
     */
    private MRNApiHookResult parseHookResult(String responseStr, MRNApiHookNode hookNode, MRNApiHookResult result) {
        if (TextUtils.isEmpty(responseStr) || hookNode == null) {
            return null;
        }
        MSIApiResponseNode<JsonObject> msiApiResponseNode = null;
        try {
            msiApiResponseNode = MRNParamParserUtils.fromJson(responseStr, new TypeToken<MSIApiResponseNode<JsonObject>>() {
            }.getType());
        } catch (Exception e) {
            FLog.i("[MsiApiManager@]parserResponseBody", e.getMessage());
        }
        result = result == null ? new MRNApiHookResult(hookNode) : result;
        if (msiApiResponseNode != null && msiApiResponseNode.statusCode == 200) {
            result.succeed(msiApiResponseNode.responseBody);
        } else if (msiApiResponseNode != null) {
            result.fail(msiApiResponseNode.statusMsg);
        }
        return result;
    }

    /**
     * Rebuilds a JSON tree, replacing each string leaf with its dynamic-param substitution for the
     * URI. Objects and arrays are copied into new containers rather than changed in place.
     * Non-string primitives and JSON nulls are returned as they are.
     */
    private JsonElement replaceDynamicParams(JsonElement Params, Uri uri) {
        if (Params == null) {
            return null;
        }
        if (Params instanceof JsonObject) {
            JsonObject mParams = (JsonObject) Params;
            JsonObject pParams = new JsonObject();
            Set<Map.Entry<String, JsonElement>> entries = mParams.entrySet();
            if (entries != null && entries.size() > 0) {
                for (Map.Entry<String, JsonElement> entry : entries) {
                    JsonElement value = replaceDynamicParams(entry.getValue(), uri);
                    pParams.add(entry.getKey(), value);
                }
            }
            return pParams;
        } else if (Params instanceof JsonArray) {
            JsonArray mArray = (JsonArray) Params;
            JsonArray pArray = new JsonArray();
            for (JsonElement element : mArray) {
                JsonElement value = replaceDynamicParams(element, uri);
                if (value != null) {
                    pArray.add(value);
                }
            }
            return pArray;
        } else if (Params.isJsonPrimitive() && ((JsonPrimitive) Params).isString()) {
            // Only a String result replaces the leaf; any other type, or null, keeps the original
            // string element.
            Object value = DynamicParamUtils.parseDynamicParam(Params.getAsString(), null, null, uri, this, null);
            if (value instanceof String) {
                return new JsonPrimitive((String)value);
            }
        }
        return Params;
    }

    /**
     * Resolves an API key to a node. Keys without the MSI. prefix give null, and a configured node
     * is returned as it is. An unknown key gets a fresh async node in the default scope, named
     * after the prefix, e.g. MSI.foo becomes name foo.
     */
    public MRNApiHookNode findHookNode(Map<String, MRNApiHookNode> hookNodes, String value) {
        if (TextUtils.isEmpty(value) || hookNodes == null) {
            return null;
        }

        if (!value.startsWith("MSI.")) {
            return null;
        }

        MRNApiHookNode hookNode = hookNodes.get(value);
        if (hookNode == null) {
            hookNode = new MRNApiHookNode();
            hookNode.name = value.substring("MSI.".length());
            hookNode.scope = "default";
            hookNode.isSync = false;
        }
        return hookNode;
    }

    /**
     * Starts every node and blocks the caller until all have reported or the configured timeout
     * passes. Each result is placed in the map before its request goes out. After a timeout, slow
     * entries therefore stay pending and report isSuccess false, though a late callback may still
     * update them.
     */
    public Map<String, MRNApiHookResult> fetchAll(Map<String, MRNApiHookNode> hookNodes, Uri uri) {
        Map<String, MRNApiHookResult> results = new ConcurrentHashMap<>();
        int apiTimeout = MRNInitPropsHornConfig.INSTANCE.getMsiApiTimeout();
        if (hookNodes == null || hookNodes.size() <= 0) {
            return results;
        }
        // One count per node: sync nodes count down inline, async ones in their callback.
        final CountDownLatch latch = new CountDownLatch(hookNodes.size());
        for (Map.Entry<String, MRNApiHookNode> apiEntry : hookNodes.entrySet()
        ) {
            MRNApiHookNode apiNode = apiEntry.getValue();
            String key = apiEntry.getKey();
            MRNApiHookResult allResult = new MRNApiHookResult(apiNode);
            allResult.start(System.currentTimeMillis());
            results.put(key, allResult);
            JsonElement params = replaceDynamicParams(apiNode.params, uri);
            MSIApiRequestNode msiApiRequestNode = MSIApiRequestNode.create(apiNode.name, apiNode.scope, params);
            String method = MRNParamParserUtils.toJson(msiApiRequestNode);
            // Sync nodes run one after another on the calling thread, so their time is spent
            // before the latch wait even begins.
            if (apiNode.isSync) {
                String responseStr = sendSync(method);
                parseHookResult(responseStr, apiNode, allResult);
                latch.countDown();
            } else {
                sendRequest(method, new ApiCallback() {
                    @Override
                    public void onFail(Object o) {
                        // Both the fail and success callbacks count down, so an async node
                        // releases its share of the latch whichever way it ends.
                        allResult.fail(o.toString());
                        latch.countDown();
                        FLog.i("[MsiApiManager@getResponseData]", " Failed: " + o.toString());
                    }

                    @Override
                    public void onSuccess(Object o) {
                        allResult.succeed(parseResponseBody(o));
                        latch.countDown();
                    }
                });
            }
        }
        try {
            // The return value of await is ignored, so a timeout looks the same as completion to
            // the caller; an interrupt is only logged.
            latch.await(apiTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            FLog.i("[MsiApiManager@getResponseData]", "api time out");
        }
        return results;
    }

    /**
     * Evaluates an expression of the form key or key => path, e.g. MSI.foo => bar looks up bar in
     * the body of MSI.foo's result. The key must start with MSI. A missing node, a failed or
     * pending result, or a lookup exception gives null.
     */
    public Object getDynamicValue(String dynamic, @NonNull Map<String, MRNApiHookResult> results, Map<String, MRNApiHookNode> apiHookNodes, Uri uri) {
        if (TextUtils.isEmpty(dynamic)) {
            return null;
        }
        // With both maps null there is nothing to read or fetch. A null results map is replaced by
        // a local map, so a result fetched then is kept only for this call.
        if (results == null && apiHookNodes == null) {
            return null;
        }
        String[] dynamicArray = dynamic.split("=>");
        // MSI.a splits into one part and MSI.a => b into two; a => b => c splits into three and is
        // rejected.
        if (dynamicArray == null || !(dynamicArray.length == 1 || dynamicArray.length == 2)) {
            return null;
        }
        String msiApiKey = dynamicArray[0].trim();
        if (!msiApiKey.startsWith("MSI.")) {
            return null;
        }
        if (results == null) {
            results = new HashMap<>();
        }
        MRNApiHookResult apiResult = results.get(msiApiKey);
        //没有现成结果时当场请求，并写回结果表
        if (apiResult == null) {
            FLog.i("[MsiApiManager@getDynamicValue]", "Not found apiHookResult, start get ApiHookResult " + dynamic);
            MRNApiHookNode apiHookNode = findHookNode(apiHookNodes, msiApiKey);
            apiResult = fetchResult(apiHookNode, uri);
            // The fetched result is written back so a later expression with the same key reuses it
            // instead of calling the API again.
            results.put(msiApiKey, apiResult);
        }
        if (apiResult == null || !apiResult.isSuccess()) {
            return null;
        }
        try {
            // A missing or empty path after => returns the whole body object.
            String valueKey = dynamicArray.length == 2 ? dynamicArray[1].trim() : null;
            if (TextUtils.isEmpty(valueKey)) {
                return apiResult.getBody();
            } else {
                return DynamicParamUtils.getValueByKeyPath(valueKey, apiResult.getBody());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Runs one node and returns its result, blocking up to twenty seconds for async calls. On
     * timeout the result is still returned, pending, so isSuccess is false. Returns null only for
     * a null node.
     */
    public MRNApiHookResult fetchResult(MRNApiHookNode apiHookNode, Uri uri) {
        if (apiHookNode == null) {
            return null;
        }

        MRNApiHookResult result = new MRNApiHookResult(apiHookNode);
        result.start(System.currentTimeMillis());

        JsonElement params = replaceDynamicParams(apiHookNode.params, uri);
        MSIApiRequestNode msiApiRequestNode = MSIApiRequestNode.create(apiHookNode.name, apiHookNode.scope, params);
        String method = MRNParamParserUtils.toJson(msiApiRequestNode);
        if (apiHookNode.isSync) {
            String responseStr = sendSync(method);
            parseHookResult(responseStr, apiHookNode, result);
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            sendRequest(method, new ApiCallback() {
                @Override
                public void onFail(Object o) {
                    result.fail(o.toString());
                    latch.countDown();
                    FLog.i("[MsiApiManager@getResponseData]", " Failed: " + o.toString());
                }

                @Override
                public void onSuccess(Object o) {
                    result.succeed(parseResponseBody(o));
                    latch.countDown();
                }
            });

            try {
                // This wait is a fixed 20000 ms, not the configured timeout that fetchAll uses.
                latch.await(20 * 1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                FLog.i("[MsiApiManager@getResponseData]", "api time out");
            }
        }

        return result;
    }

    /**
     * The params string is the serialized request node JSON, handed to the portal as its fields.
     */
    public void sendRequest(String params, ApiCallback apiCallback) {
        StringRequestData requestData = new StringRequestData.Builder()
                .setTimeout(System.currentTimeMillis())
                .setParams(MRNParamParserUtils.fromJson(params, PARAMS_TYPE))
                .build();
        apiPortal.asyncInvoke(requestData, apiCallback);
    }

    /**
     * Builds the request the same way as sendRequest but returns the portal's response string
     * directly, which parseHookResult then decodes.
     */
    public String sendSync(String params) {
        StringRequestData requestData = new StringRequestData.Builder()
                .setTimeout(System.currentTimeMillis())
                .setParams(MRNParamParserUtils.fromJson(params, PARAMS_TYPE))
                .build();
        return apiPortal.syncInvoke(requestData);
    }

}
