/*
 * Keeps one AudioDeviceService per scene token so that audio device listening is tied to a scene.
 * startAudioDeviceChange creates and stores a service the first time a token is seen.
 * stopAudioDeviceChange removes that service and unregisters its receivers, and onDestroy does the
 * same for every service still held. The services map is the only state these calls share. Events
 * reach callers through each service's dispatcher, because onAudioDeviceChange and
 * offAudioDeviceChange have empty bodies.
 */
package com.meituan.msi.api.audio;

import android.text.TextUtils;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.lifecycle.IContainerLifeCycle;

import java.util.concurrent.ConcurrentHashMap;

public class AudioDeviceChangeApi implements IMsiApi, IContainerLifeCycle {

    private static final int DEFAULT_TYPE = 1;
    private static final int DEFAULT_MODE = 1;
    /**
     * Keyed by the scene token from the request's _mt field; each value already has its receivers
     * registered.
     */
    private final ConcurrentHashMap<String, AudioDeviceService> services = new ConcurrentHashMap<>();

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // Every service is unregistered before the map is cleared, so no receiver stays registered
        // once the container is destroyed.
        for (AudioDeviceService audioDeviceService : services.values()) {
            audioDeviceService.unregisterReceivers();
        }
        services.clear();
    }

    @Override
    public void onCreate() {

    }

    @MsiApiMethod(name = "startAudioDeviceChange", onSerializedThread = true, request = StartAudioDeviceParam.class)
    public void startAudioDeviceChange(StartAudioDeviceParam param, MsiContext context) {
        if (param == null || param._mt == null) {
            context.onError("param is null", new com.meituan.msi.api.Error(2, 1));
            return;
        }
        String token = param._mt.sceneToken;
        if (TextUtils.isEmpty(token)) {
            context.onError("token is empty", new com.meituan.msi.api.Error(2, 9988));
            return;
        }

        // A repeated start for the same token reuses the existing service and still reports
        // success, so receivers are not registered twice.
        AudioDeviceService audioDeviceService = services.get(token);
        if (audioDeviceService == null) {
            audioDeviceService = new AudioDeviceService(context.getDispatcher());
            services.put(token, audioDeviceService);
        }
        context.onSuccess(null);
    }

    @MsiApiMethod(name = "stopAudioDeviceChange", onSerializedThread = true, request = StopAudioDeviceParam.class)
    public void stopAudioDeviceChange(StopAudioDeviceParam param, MsiContext context) {
        if (param == null || param._mt == null) {
            context.onError("param is null", new com.meituan.msi.api.Error(2, 1));
            return;
        }
        String token = param._mt.sceneToken;
        if (TextUtils.isEmpty(token)) {
            context.onError("token is empty", new com.meituan.msi.api.Error(2, 9988));
            return;
        }

        // The service is removed before unregistering, so a second stop for the same token finds
        // nothing and gets the (1, 1) error.
        AudioDeviceService audioDeviceService = services.remove(token);
        if (audioDeviceService != null) {
            audioDeviceService.unregisterReceivers();
            context.onSuccess(null);
        } else {
            context.onError("no start audio device change", new com.meituan.msi.api.Error(1, 1));
        }
    }

    @MsiApiMethod(name = "onAudioDeviceChange", response = AudioDeviceEvent.class, isCallback = true)
    public void onAudioDeviceChange(MsiContext context) {

    }

    @MsiApiMethod(name = "offAudioDeviceChange", isCallback = true)
    public void offAudioDeviceChange(MsiContext context) {

    }
}
