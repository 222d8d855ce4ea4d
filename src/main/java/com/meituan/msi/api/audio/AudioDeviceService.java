/*
 * Turns Bluetooth headset and A2DP broadcasts, and wired headset plug broadcasts, into
 * "onAudioDeviceChange" events sent through the dispatcher. The constructor registers both
 * receivers at once, so creating an instance starts listening and unregisterReceivers must be
 * called to stop it. Bluetooth broadcasts go through onBluetoothStateChanged, which filters states
 * and drops repeats per device address using deviceStates. Plug broadcasts are forwarded
 * unfiltered with type "cable". When the global context is null, nothing is registered or
 * unregistered.
 */
package com.meituan.msi.api.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.dispather.IMsiDispatcher;
import com.meituan.msi.log.ApiLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioDeviceService {
    private final IMsiDispatcher dispatcher;
    /**
     * Holds the last reported state per Bluetooth address. If the headset and A2DP profiles both
     * report connected for one device, only the first produces an event.
     */
    private final Map<String, Integer> deviceStates = new ConcurrentHashMap<>();
    private BroadcastReceiver bluetoothReceiver;
    private BroadcastReceiver headSetPlugReceiver;
    private final Context context;

    public AudioDeviceService(IMsiDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        // The context must be set before registerReceivers runs, because registration is skipped
        // when it is null.
        this.context = ApiPortalGlobalEnv.getContext();
        registerReceivers();
    }

    private void onBluetoothStateChanged(Intent intent, BluetoothDevice bluetoothDevice) {
        String address = bluetoothDevice.getAddress();
        // A missing extra gives -1, which fails the filter below, so the broadcast is dropped.
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
        // only disconnected, connected and state 10 are reported
        if (state != BluetoothProfile.STATE_DISCONNECTED && state != BluetoothProfile.STATE_CONNECTED && state != 10) {
            return;
        }
        Integer lastState = deviceStates.get(address);
        if (lastState != null && lastState == state) {
            return;
        }
        // The state is stored before dispatching, so a repeat of the same state for this address
        // is ignored from then on.
        deviceStates.put(address, state);
        // Status maps STATE_DISCONNECTED to 0 and the other two accepted states to 1.
        dispatchDeviceEvent("bluetooth", bluetoothDevice.getName(), address, state == BluetoothProfile.STATE_DISCONNECTED ? 0 : 1);
    }

    private void registerReceivers() {
        bluetoothReceiver = new BluetoothReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        if (context != null) {
            context.registerReceiver(bluetoothReceiver, filter);
        }

        headSetPlugReceiver = new HeadSetPlugReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(Intent.ACTION_HEADSET_PLUG);
        if (context != null) {
            context.registerReceiver(headSetPlugReceiver, filter2);
        }
    }

    private void dispatchDeviceEvent(String deviceType, String deviceName, String deviceId, int state) {
        // With no dispatcher the event is built nowhere and silently dropped.
        if (dispatcher != null) {
            AudioDeviceEvent simpleAudioDeviceEvent = new AudioDeviceEvent();
            simpleAudioDeviceEvent.type = deviceType;
            simpleAudioDeviceEvent.deviceName = deviceName;
            simpleAudioDeviceEvent.deviceId = deviceId;
            simpleAudioDeviceEvent.status = state;
            dispatcher.sendSimpleEvent("onAudioDeviceChange", simpleAudioDeviceEvent);
        }
    }

    public void unregisterReceivers() {
        // Uses the same null-context check as registration, so a receiver is only unregistered
        // when registration could have happened.
        if (bluetoothReceiver != null && context != null) {
            context.unregisterReceiver(bluetoothReceiver);
        }
        if (headSetPlugReceiver != null && context != null) {
            context.unregisterReceiver(headSetPlugReceiver);
        }
    }

    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ApiLog.log("BluetoothReceiver action = " + intent.getAction() + " state = " + intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1));
            String action = intent.getAction();
            // Broadcasts without a device are dropped, since the address is needed for the
            // per-device state.
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (bluetoothDevice == null) {
                return;
            }
            // Headset audio-state broadcasts are registered for but not matched here, so they are
            // only logged.
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action) || BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action) || BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action)) {
                onBluetoothStateChanged(intent, bluetoothDevice);
            }
        }
    }

    private class HeadSetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ApiLog.log("HeadSetPlugReceiver action = " + intent.getAction() + " state = " + intent.getIntExtra("state", -1));
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // The raw "state" extra is forwarded with empty name and id and no deduplication,
                // so a missing extra is sent as -1.
                int state = intent.getIntExtra("state", -1);
                dispatchDeviceEvent("cable", "", "", state);
            }
        }
    }
}
