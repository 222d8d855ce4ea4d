package com.meituan.android.common.fingerprint;

import android.content.Context;
import android.os.Build;

import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the device fingerprint sent with risk-checked requests: the provider's ids, time,
 * location and accelerometer samples together with the device model, as a JSON text.
 */
public class FingerprintManager {

    private final Context context;
    private final FingerprintInfoProvider provider;

    public FingerprintManager(Context context, FingerprintInfoProvider provider) {
        this.context = context == null ? null : context.getApplicationContext();
        this.provider = provider;
    }

    /**
     * The app's singleton also hands in its HTTP client; no file shows a request the fingerprint
     * is sent with, so the client is not used.
     */
    public FingerprintManager(Context context, FingerprintInfoProvider provider, HttpClient httpClient) {
        this(context, provider);
    }

    public String getFingerprint() {
        JSONObject json = new JSONObject();
        try {
            json.put("source", provider.source());
            json.put("business", provider.business());
            json.put("dpid", provider.dpid());
            json.put("uuid", provider.getUUID());
            json.put("channel", provider.getChannel());
            json.put("pushToken", provider.getPushToken());
            json.put("magic", provider.getMagicNumber());
            json.put("ts", provider.getTimestamp());
            LocationInfo location = provider.getLocationInfo();
            if (location != null) {
                json.put("lat", location.getLatitude());
                json.put("lng", location.getLongitude());
            }
            JSONArray samples = new JSONArray();
            List<AccelerometerInfo> infos = provider.getAccelerometerInfos();
            if (infos != null) {
                for (AccelerometerInfo info : infos) {
                    samples.put(new JSONArray().put(info.getX()).put(info.getY()).put(info.getZ()).put(info.getTimestamp()));
                }
            }
            json.put("acc", samples);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os", Build.VERSION.SDK_INT);
            if (context != null) {
                json.put("package", context.getPackageName());
            }
        } catch (JSONException e) {
            // the fields put so far are kept
        }
        return json.toString();
    }
}
