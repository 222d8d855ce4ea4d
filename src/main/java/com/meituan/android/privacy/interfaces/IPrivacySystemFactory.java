/*
 * Hands out the Mt interfaces that stand in for Android system services, cameras, recorders and
 * scanners, so callers get each object here rather than building it. Most methods take the reason
 * string once at creation. Methods marked @Nullable may return null, so each such result needs a
 * check before use.
 */
package com.meituan.android.privacy.interfaces;

import android.content.Context;
import android.hardware.Camera;

import androidx.annotation.Nullable;

public interface IPrivacySystemFactory {
    @Nullable
    MtTelephonyManager newTelephonyManager(Context context, String reason);


    @Nullable
    MtContentResolver newContentResolver(Context context, String reason);

    @Nullable
    MtWifiManager newWifiManager(Context context, String reason);

    /**
     * Attaches an existing Camera, whereas newCameraWithFacing and newDefaultCamera choose the
     * camera by facing or by default.
     */
    MtCamera newCamera(String reason, Camera mCamera);

    @Nullable
    MtBluetoothAdapter newBluetoothAdapter(String reason);

    @Nullable
    MtBluetoothLeScanner newBluetoothLeScanner(String reason);

    @Nullable
    MtBluetoothManager newBluetoothManager(Context context, String reason);

    @Nullable
    MtSubscriptionManager newSubscriptionManager(Context context, String reason);

    MtAudioRecord newAudioRecord(String reason, int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes);

    @Nullable
    MtTelecomManager newTelecomManager(Context context, String reason);

    @Nullable
    MtLocationManager newLocationManager(Context context, String reason);

    /**
     * The callback gets the read text with a cache flag, or an IClipboardCallback.ERROR code on
     * failure.
     */
    MtClipboardManager newClipboardManagerWithCallback(Context context, String reason, IClipboardCallback callback);

    MtClipboardManager newClipboardManager(Context context, String reason);

    MtSensorManager newSensorManager(Context context, String reason);

    MtPackageManager newPackageManager(Context context, String reason);

    MtActivityManager newActivityManager(Context context, String reason);

    MtMediaRecorder newMediaRecorder(String reason);

    MtCamera newCameraWithFacing(String reason, int facing);

    MtCamera newDefaultCamera(String reason);

    /**
     * The factories with the 2 suffix take no reason at creation, because their interfaces take a
     * reason on every call instead.
     */
    MtClipboardManager2 newClipboardManager2(Context context);

    MtClipboardManager2 newClipboardManager2WithCallback(Context context, IClipboardCallback callback);

    MtCameraManager newCameraManager(Context context, String reason);

    MtBluetoothManager2 newBluetoothManager2(Context context);

    MtBluetoothLeScanner2 newBluetoothLeScanner2();

    MtBluetoothAdapter2 newBluetoothAdapter2();
}
