/*
 * Singleton configuration of BaseRetrofitService for this module. It turns off request signing and
 * NV routing, keeps monitoring on, picks the server from MatrixWiFi.currentMode, and adds a
 * trace-id interceptor. Per-request params carry app, user, device and, when available, location
 * fields. The holder class creates the instance on the first getInstance call, and the base
 * constructor reads the context and base URL at that moment.
 */
package com.meituan.banma.matrix.wifi.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.banma.base.common.AppInfo;
import com.meituan.banma.matrix.wifi.IMatrixWiFi;
import com.meituan.banma.matrix.wifi.MatrixWiFi;
import com.meituan.banma.matrix.wifi.entity.LocationInfo;
import com.meituan.banma.matrix.wifi.net.interceptor.TraceIdInterceptor;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RetrofitService extends BaseRetrofitService {

    public static final String DEVICE_ID = "deviceId";
    public static final String DEVICE_TYPE = "deviceType";
    public static final String DEVICE_BRAND = "deviceBrand";
    public static final String OS_VERSION = "osVersion";
    public static final String OS_TYPE = "osType";
    public static final String CITY_ID = "cityId";
    public static final String E_USER_ID = "eUserId";
    public static final String E_TOKEN = "eToken";
    public static final String MT_USER_ID = "mtUserId";
    public static final String MT_USER_TOKEN = "mtUserToken";
    public static final String APP_VERSION = "appVersion";
    public static final String CHANNEL_ID = "channelId";

    @Override
    protected boolean isCandyInterceptorEnabled() {
        return false;
    }

    @Override
    protected boolean isMonitorEnabled() {
        return true;
    }

    @Override
    protected boolean isNvEnabled() {
        return false;
    }

    @NonNull
    @Override
    protected Context getContext() {
        return MatrixWiFi.getInstance().appContext;
    }

    @NonNull
    @Override
    protected String getBaseUrl() {
        // The clients keep whatever this returned at construction, so later mode changes only
        // affect the URL the proxy builds for selection. Mode 1 and any unknown mode both use
        // server().
        int mode = MatrixWiFi.currentMode;

        if (1 == mode) {
            return server();
        } else if (2 == mode) {
            return "http://deliverycommonapi.staging.example";
        } else if (3 == mode) {
            return "http://deliverycommonapi.test.example";
        }

        return server();
    }

    /** The report server of mode 1: the setting matrix.wifi.server, for a test or a local server. */
    private static String server() {
        // The given default is used when the property is unset.
        return System.getProperty("matrix.wifi.server", "https://deliverycommonapi.example");
    }

    @Nullable
    @Override
    protected Map<String, String> getDefaultHeaders() {
        // An empty map makes the base class skip the header interceptor altogether. The same
        // applies to queries below.
        return new HashMap<>();
    }

    @Nullable
    @Override
    protected Map<String, String> getDefaultQueries() {
        return new HashMap<>();
    }

    @Nullable
    @Override
    public Map<String, String> getDefaultParams() {
        // Called once at construction to decide whether the params interceptor exists, then again
        // on every request for current values.
        final IMatrixWiFi config = MatrixWiFi.getInstance().config;

        Map<String, String> params = new HashMap<>();
        params.put(CHANNEL_ID, String.valueOf(config.channelId()));
        params.put(OS_TYPE, String.valueOf(1));
        params.put(APP_VERSION, AppInfo.appVersion);
        // Only one credential pair is sent: the e-token pair when that token is non-empty,
        // otherwise the mt pair.
        if (!TextUtils.isEmpty(config.eUserToken())) {
            params.put(E_TOKEN, config.eUserToken());
            params.put(E_USER_ID, String.valueOf(config.eUserId()));
        } else {
            params.put(MT_USER_TOKEN, config.mtUserToken());
            params.put(MT_USER_ID, String.valueOf(config.mtUserId()));
        }
        params.put(CITY_ID, String.valueOf(config.cityId()));
        params.put(OS_VERSION, Build.VERSION.RELEASE);
        params.put(DEVICE_ID, AppInfo.getDeviceIdOrUuid());
        params.put(DEVICE_BRAND, AppInfo.brand);
        params.put(DEVICE_TYPE, AppInfo.deviceType);

        // Location fields are optional. Accuracy is sent only when above 0 and speed when 0 or
        // more; for example, accuracy 0 is omitted but speed 0 is kept. A null provider is sent as
        // the text "null".
        final LocationInfo location = MatrixWiFi.getInstance().config.location();
        if (location != null) {
            params.put("latitude", String.valueOf(location.latitude));
            params.put("longitude", String.valueOf(location.longitude));
            params.put("provider", String.valueOf(location.provider));

            if (location.accuracy > 0F) {
                params.put("accuracy", String.valueOf(location.accuracy));
            }
            if (location.speed >= 0F) {
                params.put("speed", String.valueOf(location.speed));
            }
        }
        return params;
    }

    @Nullable
    @Override
    protected List<Interceptor> getCustomInterceptors() {
        // Read once, during base construction, and appended after the default request
        // interceptors.
        TraceIdInterceptor traceIdInterceptor = new TraceIdInterceptor();

        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(traceIdInterceptor);

        return interceptors;
    }

    private RetrofitService() {
        super();
    }

    /**
     * The JVM initializes the holder only on the first getInstance call and does so once, which
     * makes the lazy singleton thread-safe without locking.
     */
    private static class SingletonHolder {
        static RetrofitService INSTANCE = new RetrofitService();
    }

    public static RetrofitService getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
