/*
 * Exposes ringer mute state and ring volume to JavaScript as the "audio" module. getState answers
 * a single query through a promise. start and stop register and unregister this module on the
 * default EventBus, and the destroy hook also unregisters it. While it is registered, ringer-mode
 * messages are always forwarded to JS as mute events. Volume messages are forwarded only for
 * stream types held in streamTypeSet.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.media.AudioManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sankuai.saas.foundation.audio.AudioService;
import com.sankuai.saas.foundation.audio.message.AudioVolumeChangedMsg;
import com.sankuai.saas.foundation.audio.message.RingerModeChangedMsg;
import com.sankuai.saas.foundation.audio.model.IAudioStreamVolume;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@ReactModule(name = AudioMRNModule.MODULE_NAME)
public class AudioMRNModule extends ReactContextBaseJavaModule {
    static final String MODULE_NAME = "audio";
    private static final String KEY_STREAM_TYPE = "streamType";
    private static final String KEY_VOLUME = "volume";
    private static final String KEY_MUTE = "mute";
    private static final String EVENT_NAME_VOLUME_CHANGED = "RPCS_VOICE_CHANGE_NAME";
    private static final String EVENT_NAME_MUTE_CHANGED = "RPCS_MUTE_CHANGE_NAME";

    private final EventBus eventBus;
    /**
     * Holds the stream types whose volume changes are forwarded to JS. Only start adds to it, and
     * it adds only STREAM_RING. Nothing ever removes entries, so the set survives a stop and a
     * later start.
     */
    private final Set<Integer> streamTypeSet;

    public AudioMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        eventBus = EventBus.getDefault();
        streamTypeSet = new HashSet<>();
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
    /**
     * Resolves a map with "mute" from the service's silent mode and "volume" from the ring
     * stream's volume rate. If the service returns no volume object, "volume" falls back to 0.0.
     * The map never carries "streamType".
     */
    @ReactMethod
    public void getState(final Promise promise) {
        AudioService audioService = BundlePlatform.getService(AudioService.class);

        double videoVolume;

        final IAudioStreamVolume audioStreamVolume = audioService.getAudioStreamVolume(AudioManager.STREAM_RING);
        WritableMap resultMap = Arguments.createMap();
        resultMap.putBoolean(KEY_MUTE, audioService.isSilentMode());
        if (audioStreamVolume != null) {
            videoVolume = audioStreamVolume.getVolumeRate();
            resultMap.putDouble(KEY_VOLUME, videoVolume);
        } else {
            resultMap.putDouble(KEY_VOLUME, 0.0);
        }

        promise.resolve(resultMap);
    }

    /**
     * Unregisters from the EventBus when the JS instance is torn down. Without this, the bus would
     * keep delivering messages to a module whose context is gone.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        stopSubscribe();
    }

    @Subscribe
    public void onReceiveRingerModeChangedMsg(RingerModeChangedMsg msg) {
        WritableMap resultMap = Arguments.createMap();
        resultMap.putBoolean(KEY_MUTE, msg.mute);
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(EVENT_NAME_MUTE_CHANGED, resultMap);
    }

    /**
     * Drops volume changes for stream types that start has not added, so before start nothing is
     * emitted even if the module is registered.
     */
    @Subscribe
    public void onReceiveVolumeChangedMsg(AudioVolumeChangedMsg msg) {
        if (streamTypeSet.contains(msg.streamType)) {
            WritableMap resultMap = Arguments.createMap();
            resultMap.putInt(KEY_STREAM_TYPE, msg.streamType);
            resultMap.putDouble(KEY_VOLUME, msg.volumeRate);
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_NAME_VOLUME_CHANGED, resultMap);
        }
    }

    /**
     * Subscribing twice is harmless because startSubscribe checks registration first. The promise
     * always resolves with null.
     */
    @ReactMethod
    public void start(Promise promise) {
        streamTypeSet.add(AudioManager.STREAM_RING);

        startSubscribe();

        promise.resolve(null);
    }

    @ReactMethod
    public void stop(Promise promise) {
        stopSubscribe();

        promise.resolve(null);
    }

    /**
     * Guards on isRegistered because registering an already registered subscriber with the
     * EventBus throws an exception.
     */
    private void startSubscribe() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    private void stopSubscribe() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }
}
