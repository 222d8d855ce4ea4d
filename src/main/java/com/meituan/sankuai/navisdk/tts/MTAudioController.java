/*
 * Manages audio focus for navigation speech and tracks phone calls. init caches the AudioManager
 * and, when phone access is allowed, registers a call-state listener. On ringing or off-hook the
 * listener stops TtsManager. On idle it gives up focus, and after a call it sets background
 * navigation to true. requestAudioFocus2 and abandonAudioFocus2 use AudioFocusRequest on Android O
 * and later and the older listener API before that, and both do nothing while not navigating. When
 * speaking during calls is disallowed, inCall makes focus requests fail and canPlay return false.
 */
package com.meituan.sankuai.navisdk.tts;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.MtTelephonyManager;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.shadow.init.TokenHolder;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;

public class MTAudioController {
    /**
     * @see android.os.Build.VERSION_CODES#S
     */
    private static final int TARGET_SDK_PHONE_PERMISSION = 31;
    private AudioManager audioManager;
    /**
     * Kept from the last request on O and later so abandonAudioFocus2 can release that same
     * request. It is null until the first request.
     */
    private AudioFocusRequest focusRequest;
    private OnPhoneStateListener phoneStateListener;
    private MtTelephonyManager telephonyManager;
    /**
     * Set on ringing or off-hook and cleared on idle, but only while navigating, because the
     * listener returns early otherwise.
     */
    private boolean inCall = false;
    /**
     * Focus changes are ignored. Before O, this same instance must be passed to abandonAudioFocus
     * to release the focus it took.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private class OnPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int incomingState, String phoneNumber) {
            if (!Navigator.getInstance().getCommonData().isNavigating()) {
                return;
            }
            switch (incomingState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Only an idle that follows a call sets background navigation. Focus is given
                    // up on every idle seen while navigating.
                    if (inCall)
                        callManager.get(INaviTbt.class).setBackgroundNavi(true);
                    callManager.get(MTAudioController.class).abandonAudioFocus2();
                    inCall = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Stops the TtsManager registered in the call manager as soon as a call rings
                    // or is answered.
                    callManager.get(TtsManager.class).stop2();
                    inCall = true;
                    break;
            }
        }
    }

    private final CallManager callManager;

    public MTAudioController(CallManager callManager) {
        this.callManager = callManager;
    }

    private void registerPhoneListener(Context context) {
        // Without permission no listener is registered, so inCall stays false and calls never
        // block speech.
        if (!hasPhonePermission()) {
            return;
        }
        telephonyManager = Privacy.createTelephonyManager(context, "pt-c2100bdd11cb8d02");
        phoneStateListener = new OnPhoneStateListener();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private AudioManager getAudioManager() {
        // Fetched from NaviInit's context when init was not called or release cleared it.
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) NaviInit.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    private boolean hasPhonePermission() {
        Context context = AppProxy.getContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int targetSdkVersion = applicationInfo.targetSdkVersion;
        //如果 targetSdk < Android 12，或当前 Android版本 < Android 12
        if (targetSdkVersion < TARGET_SDK_PHONE_PERMISSION ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        //有权限，返回 true
        //没有权限，返回 false
        //服务不存在，返回false
        IPermissionGuard guard = Privacy.createPermissionGuard();
        if (guard == null) {
            return false;
        }
        // Access needs a positive checkPermission result. Zero or negative results count as no
        // access.
        return guard.checkPermission(context, "Phone.read", TokenHolder.getNaviBizToken()) > 0;
    }

    public void abandonAudioFocus2() {
        if (!Navigator.getInstance().getCommonData().isNavigating()) {
            return;
        }
        // On O and later, only the request built by the last requestAudioFocus2 can be released,
        // so nothing happens before the first request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null)
                getAudioManager().abandonAudioFocusRequest(focusRequest);
        } else {
            this.getAudioManager().abandonAudioFocus(focusListener);
        }

    }

    public boolean requestAudioFocus2() {
        if (!Navigator.getInstance().getCommonData().isNavigating()) {
            return false;
        }
        ICommonData commonData = Navigator.getInstance().getCommonData();
        // By default other audio may duck. A flag value of 1 asks for transient focus, which makes
        // other audio pause instead.
        int audioType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
        if (commonData != null && commonData.getNaviGlobalSettings().getNaviTtsAudioFocusFlag() == 1) {
            audioType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
        }
        if (commonData != null) { //如果设置了打电话时不允许语音播报，而目前正在打电话，则不播放语音
            if (!commonData.getNaviGlobalSettings().getNaviAllowTtsOnCallSwitch()) {
                if (inCall) {
                    return false;
                }
            }
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setUsage(AudioAttributes.USAGE_MEDIA);
            builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
            AudioFocusRequest.Builder focusRequestBuilder = new AudioFocusRequest.Builder(audioType);
            focusRequestBuilder.setAudioAttributes(builder.build());
            focusRequestBuilder.setOnAudioFocusChangeListener(this.focusListener);
            focusRequest = focusRequestBuilder.build();
            result = getAudioManager().requestAudioFocus(focusRequest);
        } else {
            // Before O, focus is requested on the music stream.
            result = getAudioManager().requestAudioFocus(this.focusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }

        // Any result other than granted, including failed, returns false.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    public void init(Context context) {
        // Call tracking starts only here, while the AudioManager is otherwise fetched lazily.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        registerPhoneListener(context);
    }

    /**
     * Unregisters the call-state listener if one was registered, then clears all references.
     */
    public void release() {
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        telephonyManager = null;
        phoneStateListener = null;
        // Clearing audioManager makes the next focus call fetch it again from NaviInit's context.
        audioManager = null;
    }

    public boolean isInCall() {
        return inCall;
    }

    /**
     * False while a call is active and the settings do not allow speaking during calls.
     */
    public boolean canPlay() {
        // Unlike requestAudioFocus2, this does not require navigation to be active.
        ICommonData commonData = Navigator.getInstance().getCommonData();
        if (commonData != null && !commonData.getNaviGlobalSettings().getNaviAllowTtsOnCallSwitch()) {
            return !inCall;
        }
        return true;
    }
}
