/*
 * Decides what happens to an MApi response that may need a Yoda verification step before it
 * reaches the request's handler. When MapiConfig reports the risk component as available, every
 * call is handed to the RiskMapiResponseInterceptor built in the constructor. Otherwise a 452
 * response (only when pop is enabled and the request's isFromCache() is true) or a 418 response
 * has its JSON body parsed. A code of 406 opens YodaConfirm, whose listener re-executes the
 * request on success and reports failure on cancel or error. Any other value, or a parse failure,
 * goes straight to handler.onFailure.
 */
package com.dianping.dataservice.mapi.interceptors;

import android.content.Context;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.meituan.android.risk.mapi.interceptors.RiskMapiResponseInterceptor;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class YodaResponseInterrupter implements MapiInterceptorManager.MapiResponseInterrupter {

    private final Context context;
    /**
     * Built once per instance, but used only on calls where the risk component is reported
     * available.
     */
    private final MapiInterceptorManager.MapiResponseInterrupter riskInterceptor;

    public YodaResponseInterrupter(final Context context) {
        this.context = context;
        this.riskInterceptor = new RiskMapiResponseInterceptor(context);
    }

    @Override
    public boolean interrupt(final MApiService service, final MApiRequest request, final RequestHandler handler,
                             final MApiResponse response) {
        // Checked on every response, so a change in the config switches paths without creating a
        // new interrupter.
        if (MapiConfig.getInstance().isRiskComponentAvailable()) {
            return riskInterceptor.interrupt(service, request, handler, response);
        } else {
            // All three conditions must hold; a 452 with pop disabled or isFromCache() false falls
            // through to the 418 test and ends up returning false.
            if (response.statusCode() == 452 && MapiConfig.getInstance().isPopEnabled() && request.isFromCache()) {
                try {
                    // getJSONObject throws JSONException when customData is absent, which sends
                    // the flow to the catch block; optString yields an empty requestCode instead
                    // of throwing.
                    final JSONObject jsonObject = new JSONObject(response.message().content());
                    final JSONObject customData = jsonObject.getJSONObject("customData");
                    final String requestCode = customData.optString("requestCode");
                    if (jsonObject.getInt("code") == 406) {
                        YodaConfirm.interceptConfirm(context, requestCode, createYodaListener(service, request, handler, response));
                    } else {
                        handler.onFailure(request, response);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    handler.onFailure(request, response);
                }
                // Returning true even after onFailure tells the caller the response is consumed,
                // so it is not delivered a second time.
                return true;
            } else if (response.statusCode() == 418) {
                try {
                    final JSONObject jsonObject = new JSONObject(response.message().content());
                    final JSONObject customData = jsonObject.getJSONObject("customData");
                    final String requestCode = customData.optString("requestCode");
                    // Unlike the 452 branch, this one reads the "yodaCode" field and has no pop or
                    // cache precondition.
                    if (jsonObject.getInt("yodaCode") == 406) {
                        YodaConfirm.interceptConfirm(context, requestCode, createYodaListener(service, request, handler, response));
                    } else {
                        handler.onFailure(request, response);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    handler.onFailure(request, response);
                }
                return true;
            } else {
                // False lets the response continue to normal delivery.
                return false;
            }
        }
    }

    /**
     * The listener captures the original request, handler and response. On success the same
     * request is re-run through the service with the same handler, so the new response passes
     * through interception again. On cancel or error the original response is reported as a
     * failure.
     */
    private YodaResponseListener createYodaListener(final MApiService service, final MApiRequest request, final RequestHandler handler, final MApiResponse response) {
        return new YodaResponseListener() {
            @Override
            public void onYodaResponse(final String requestCode, final String responseCode) {
                // Both requestCode and responseCode are ignored; only the outcome matters.
                service.exec(request, handler);
            }

            @Override
            public void onCancel(final String requestCode) {
                handler.onFailure(request, response);
            }

            @Override
            public void onError(final String requestCode, final com.meituan.android.yoda.retrofit.Error error) {
                handler.onFailure(request, response);
            }
        };
    }
}
