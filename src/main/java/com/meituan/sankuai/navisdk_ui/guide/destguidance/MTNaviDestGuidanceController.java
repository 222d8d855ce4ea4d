/*
 * Fetches destination guidance for a point. It checks the point id, sends a GET with the point id,
 * its encrypted form and a fixed map source, and reduces the response to the JSON text of its
 * "result" object. Each outcome ends in a callback call, with null for a missing id, a network
 * failure, a non-success status, an empty body, bad JSON or a result without "schemeUrl".
 */
package com.meituan.sankuai.navisdk_ui.guide.destguidance;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.CallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MTNaviDestGuidanceController {

    @NonNull
    private final RetrofitDestGuidanceService service;
    private static final String MAP_SOURCE = "mt_navi";
    public MTNaviDestGuidanceController(Context context) {
        this.service = new RetrofitDestGuidanceService(context);
    }

    public void requestDestGuidance(NaviPoint destPoint, @NonNull final DestGuidanceDataCallback callback) {
        // In this case the callback runs synchronously on the caller's thread; otherwise it runs
        // when the enqueued call completes.
        if (destPoint == null || TextUtils.isEmpty(destPoint.getPointId())) {
            callback.onGetData(null);
        } else {
            Call<String> destGuidanceCall = this.service.getDestGuidanceApi().getDestGuidance(destPoint.getPointId(), destPoint.getEncryptedPointId(), MAP_SOURCE);
            RetrofitProxy.enqueue(destGuidanceCall, new CallbackProxy<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    callback.onGetData(parseBody(response));
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    callback.onGetData(null);
                }

                // Example: the body {"code":0,"result":{"schemeUrl":"x","findInfo":"y"}} returns
                // {"schemeUrl":"x","findInfo":"y"}; a result without schemeUrl returns null. JSON
                // errors are swallowed and also give null.
                private String parseBody(Response<String> response) {
                    if (response != null && response.isSuccessful()) {
                        if (!TextUtils.isEmpty(response.body())) {
                            try {
                                JSONObject result = new JSONObject(response.body());
                                JSONObject data = result.optJSONObject("result");
                                if (data != null && data.has("schemeUrl")) {
                                    return data.toString();
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                    return null;
                }
            });


        }
    }


    /**
     * data is the "result" object as JSON text, or null when there is nothing usable.
     */
    public interface DestGuidanceDataCallback {
        void onGetData(String data);
    }

}
