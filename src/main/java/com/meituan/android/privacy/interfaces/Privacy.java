package com.meituan.android.privacy.interfaces;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.meituan.android.privacy.interfaces.def.DefAudioRecord;
import com.meituan.android.privacy.interfaces.def.DefCamera;
import com.meituan.android.privacy.interfaces.def.DefClipboardManager;
import com.meituan.android.privacy.interfaces.def.DefContentResolver;
import com.meituan.android.privacy.interfaces.def.DefLocationMgr;
import com.meituan.android.privacy.interfaces.def.DefSensorManager;
import com.meituan.android.privacy.interfaces.def.DefTelephonyManager;
import com.meituan.android.privacy.interfaces.def.DefWifiManager;
import com.meituan.android.privacy.interfaces.def.permission.ShellPermission;
import com.meituan.android.privacy.proxy.MtBluetoothAdapterImpl;
import com.meituan.android.privacy.proxy.MtCameraManagerImpl;

/**
 * Factory of the privacy-checked system managers. Each manager is created for a reason tag (the
 * caller's business name).
 */
public final class Privacy {

    private Privacy() {
    }

    /**
     * The permission guard of the app: checks and requests privacy permissions; the privacy
     * engine's policy guard once it is set up, before that the plain one.
     */
    public static IPermissionGuard createPermissionGuard() {
        IPermissionGuard guard = PermissionGuardConfig.getPermissionGuard();
        return guard != null ? guard : ShellPermission.getInstance();
    }

    public static MtContentResolver createContentResolver(Context context, String reason) {
        return new DefContentResolver(context, reason);
    }

    public static MtClipboardManager createClipboardManager(Context context, String reason) {
        return new DefClipboardManager(context, reason);
    }

    public static MtLocationManager createLocationManager(Context context, String reason) {
        return new DefLocationMgr(context, reason);
    }

    public static MtAudioRecord createAudioRecord(String reason, int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        return new DefAudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
    }

    public static MtSensorManager createSensorManager(Context context, String reason) {
        return new DefSensorManager(context, reason);
    }

    public static MtTelephonyManager createTelephonyManager(Context context, String reason) {
        return new DefTelephonyManager(context, reason);
    }

    public static MtWifiManager createWifiManager(Context context, String reason) {
        return new DefWifiManager(context, reason);
    }

    /**
     * Opens the camera with the given id; null when it cannot be opened.
     */
    public static MtCamera createCamera(String reason, int cameraId) {
        try {
            return new DefCamera(cameraId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static MtCameraManager createCameraManager(Context context, String reason) {
        return new MtCameraManagerImpl(context, reason);
    }

    /**
     * The device's Bluetooth adapter behind the privacy checks; null on a device without
     * Bluetooth.
     */
    public static MtBluetoothAdapter createBluetoothAdapter(String reason) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : new MtBluetoothAdapterImpl(adapter, reason);
    }
}
