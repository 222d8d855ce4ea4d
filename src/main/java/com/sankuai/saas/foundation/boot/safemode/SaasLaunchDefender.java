/*
 * Implements the launch defender hooks for this app. Hot fixing is off and no patch is applied,
 * while hasNewVersion asks an update service over HTTP whether a newer build exists. The check
 * posts the effective version name with fixed platform and app id values. It returns a flag paired
 * with a download page address.
 */
package com.sankuai.saas.foundation.boot.safemode;

import android.util.Pair;

import com.meituan.metrics.ILaunchDefender;
import com.sankuai.saas.common.util.SaContext;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SaasLaunchDefender implements ILaunchDefender {

    @Override
    public boolean hotFixInSafeModeSync() {
        return false;
    }

    @Override
    public void applyPatchWhenLaunch() {

    }

    @Override
    public Pair<Boolean, String> hasNewVersion() {
        // The default result (false, null) is returned on any failure, such as a non-2xx status, a
        // missing data object or a network error. The call runs synchronously, so callers must
        // keep it off the main thread.
        Pair<Boolean, String> pair = new Pair<>(false, null);
        OkHttpClient client = new OkHttpClient();
        String json = "{\"version\":\"" + SaContext.getEffectiveVersionName() + "\",\"platform\":1,\"app_id\":5}";
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url("https://update.example/shopsoap/app/v1/checkUpdate")
                .post(body)
                .addHeader("Accept", "application/json")
                        .addHeader("Content-Type", "application/json")
                        .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            if (response.code() == 200) {
                JSONObject responseObject = new JSONObject(response.body().string()).getJSONObject("data");
                // Example: data {"hasNewVersion":true} yields (true, download page). A data object
                // without that key yields false but still carries the address.
                pair = new Pair<>(responseObject.optBoolean("hasNewVersion", false), "https://update.example/appdownload/index?app_id=5");
            }
        } catch (Exception e) {
        }
        return pair;
    }
}
