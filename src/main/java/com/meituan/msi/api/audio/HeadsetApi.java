/*
 * Answers the getHeadsetStatus call by reporting whether a headset is connected and its device
 * name, through the context's onSuccess or onError. The request's deviceType picks the route. The
 * wired check reads AudioManager. The Bluetooth route reads the adapter's headset and A2DP profile
 * states, then asks the system for a profile proxy and reads the connected device from it in a
 * callback. A main-looper Handler posts a timeout error, and the proxy callbacks cancel it. The
 * Bluetooth adapter is created through the privacy layer from the request's scene token, so any
 * Bluetooth check needs a non-empty token.
 */
package com.meituan.msi.api.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.msi.BaseMtParam;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.api.MsiCommonErrorCode;
import com.meituan.msi.bean.MsiContext;

import java.lang.reflect.Method;
import java.util.List;

public class HeadsetApi implements IMsiApi {

    public static final int TYPE_HEADSET = 1;
    public static final int TYPE_WIRED_HEADSET = 1;

    public static final int TYPE_A2DP = 2;

    /**
     * 不用区分是有线/蓝牙
     */
    public static final int TYPE_ANY = 3;
    /**
     * Used when the request gives no positive bluetoothTimeout; a positive value is read as
     * seconds.
     */
    private static final int DEFAULT_TIMEOUT_MS = 5000;
    /**
     * These match the platform's BluetoothProfile.HEADSET (1) and A2DP (2) values, which the proxy
     * listener compares against.
     */
    private static final int PROFILE_HEADSET = 1;
    private static final int PROFILE_A2DP = 2;

    /**
     * A missing audio service counts as no wired headset.
     */
    private boolean isWiredHeadsetConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }

    /**
     * Reads both profile states up front and proxies at most one profile, preferring the headset
     * profile over A2DP. When neither is connected, it answers "not connected" at once without
     * starting the timer or requesting a proxy.
     */
    private void connectBluetoothHeadset(
            final MsiContext context, final Context activity, final MtBluetoothAdapter adapter, final int timeout) {
        final boolean headsetConnected = isHeadsetProfileConnected(adapter);
        final boolean a2dpConnected = isA2dpConnected(adapter);

        // Bound to the main looper, so the timeout runs on the main thread whatever thread calls
        // this.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Fires after the timeout unless a proxy callback removed it first.
                context.onError("connected bluetooth service timeout", MsiCommonErrorCode.apiError(2));
            }
        };

        BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
                // Callbacks for any other profile number are ignored and leave the timeout
                // pending.
                if (profile != PROFILE_HEADSET && profile != PROFILE_A2DP) {
                    return;
                }

                // 蓝牙服务连接成功，取消超时异步
                handler.removeCallbacks(timeoutRunnable);

                List<BluetoothDevice> connectedDevices = bluetoothProfile.getConnectedDevices();
                BluetoothDevice device = null;
                if (connectedDevices != null && connectedDevices.size() > 0) {
                    // getActiveDevice is reached by reflection. If it returns null, the answer is
                    // "not connected" even though connectedDevices is non-empty; only an exception
                    // falls back to the first connected device.
                    try {
                        Class<?> clazz = null;
                        if (profile == BluetoothProfile.HEADSET) {
                            clazz = Class.forName("android.bluetooth.BluetoothHeadset");
                        }
                        if (profile == BluetoothProfile.A2DP) {
                            clazz = Class.forName("android.bluetooth.BluetoothA2dp");
                        }
                        if (clazz != null) {
                            Method method = clazz.getMethod("getActiveDevice");
                            device = (BluetoothDevice) method.invoke(bluetoothProfile);
                        }
                    } catch (Exception e) {
                        // 反射失败时取第一个已连接设备
                        device = connectedDevices.get(0);
                    }
                }
                GetHeadsetResponse res = new GetHeadsetResponse();
                if (device == null) {
                    // 最终状态为无设备连接
                    res.isConnected = false;
                    res.deviceName = "";
                } else {
                    res.isConnected = true;
                    res.deviceName = device.getName();
                }
                context.onSuccess(res);

                // The proxy is closed after the result is sent, so every call obtains a fresh
                // proxy.
                adapter.closeProfileProxy(profile, bluetoothProfile);
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (profile != PROFILE_HEADSET && profile != PROFILE_A2DP) {
                    return;
                }
                // If the profile service drops before a result arrives, that is reported as an
                // error and the timeout is stopped.
                handler.removeCallbacks(timeoutRunnable);
                context.onError("bluetooth service disconnected", MsiCommonErrorCode.apiError(3));
            }
        };
        // The timer is posted before the proxy is requested, so a callback that arrives
        // immediately can still remove it.
        if (headsetConnected) {
            // 向Android系统注册监听蓝牙服务的链接状态，如果超时未收到回调，会触发超时异步
            handler.postDelayed(timeoutRunnable, timeout);
            adapter.getProfileProxy(activity, listener, PROFILE_HEADSET);
        } else if (a2dpConnected) {
            // 向Android系统注册监听蓝牙服务的链接状态，如果超时未收到回调，会触发超时异步
            handler.postDelayed(timeoutRunnable, timeout);
            adapter.getProfileProxy(activity, listener, PROFILE_A2DP);
        } else {
            // 蓝牙耳机不连接，直接返回false
            GetHeadsetResponse res = new GetHeadsetResponse();
            res.isConnected = false;
            res.deviceName = "";
            context.onSuccess(res);
        }
    }

    /**
     * Always reports the fixed wired name, even when isWiredHeadsetConnected is false.
     */
    private void sendHeadsetStatus(MsiContext context, boolean isWiredHeadsetConnected) {
        GetHeadsetResponse res = new GetHeadsetResponse();
        res.isConnected = isWiredHeadsetConnected;
        res.deviceName =
                "Wired Headset"; // 有线耳机的默认deviceName
        context.onSuccess(res);
    }

    /**
     * Checks run in this order: null param, missing activity, wired-only request (deviceType 2),
     * then an early wired answer for any type other than TYPE_HEADSET. Only after these are the
     * token and the adapter required.
     */
    @MsiApiMethod(name = "getHeadsetStatus", request = GetHeadsetRequest.class, response = GetHeadsetResponse.class)
    public void getHeadsetStatus(GetHeadsetRequest param, final MsiContext context) {
        if (param == null) {
            context.onError("param is null", MsiCommonErrorCode.paramError(9999));
            return;
        }
        Activity currentActivity = context.getActivity();
        if (currentActivity == null) {
            context.onError("activity is null", MsiCommonErrorCode.noActivityError());
            return;
        }

        // deviceType 2 never touches Bluetooth, so it needs no scene token.
        if (param.deviceType == 2) {
            // 有线耳机
            sendHeadsetStatus(context, isWiredHeadsetConnected(currentActivity));
            return;
        }
        if (param.deviceType != TYPE_HEADSET && isWiredHeadsetConnected(currentActivity)) {
            // 有线耳机已连接
            sendHeadsetStatus(context, true);
            return;
        }

        // An absent _mt and an empty sceneToken both become an empty string and fail with a param
        // error.
        String token = param._mt != null && !TextUtils.isEmpty(param._mt.sceneToken) ? param._mt.sceneToken : "";
        if (TextUtils.isEmpty(token)) {
            context.onError("token is null", MsiCommonErrorCode.paramError(1));
            return;
        }

        MtBluetoothAdapter adapter = Privacy.createBluetoothAdapter(token);
        // A disabled adapter is reported as an error rather than as "not connected".
        if (adapter == null || !adapter.isEnabled()) {
            context.onError("bluetooth adapter is not available", MsiCommonErrorCode.apiError(1));
            return;
        }

        // Example: bluetoothTimeout 3 gives 3000 ms; 0 or -1 gives the 5000 ms default.
        final int timeout = param.bluetoothTimeout <= 0 ? DEFAULT_TIMEOUT_MS : param.bluetoothTimeout * 1000;
        // TYPE_HEADSET goes straight to Bluetooth. Other types get the wired check again before
        // falling back to Bluetooth.
        if (param.deviceType == TYPE_HEADSET) {
            // 蓝牙耳机
            connectBluetoothHeadset(context, currentActivity, adapter, timeout);
        } else {
            // 有线耳机或蓝牙耳机
            if (isWiredHeadsetConnected(currentActivity)) {
                sendHeadsetStatus(context, true);
            } else {
                connectBluetoothHeadset(context, currentActivity, adapter, timeout);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private boolean isA2dpConnected(MtBluetoothAdapter adapter) {
        // This reads only the connection state. The device itself is read later through the proxy.
        return adapter.getProfileConnectionState(PROFILE_A2DP) == BluetoothProfile.STATE_CONNECTED;
    }

    @SuppressLint("MissingPermission")
    private boolean isHeadsetProfileConnected(MtBluetoothAdapter adapter) {
        return adapter.getProfileConnectionState(PROFILE_HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }
}
