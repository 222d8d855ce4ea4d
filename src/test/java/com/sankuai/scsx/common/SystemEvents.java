package com.sankuai.scsx.common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system's side of the device actions in the start's click list: each changes the host's state
 * as the device's setting or hardware would, then sends the broadcast the system sends, and prints
 * which of the app's receivers it reaches. RINGER:normal|vibrate|silent, NET:off|on, DOZE:on|off,
 * TIME:yyyy-MM-ddTHH:mm (the wall clock, DeviceClock; the time since boot goes on), ZONE:Area/City (the time
 * zone), WAIT:N (N seconds of the clock go by, as a user waits; no broadcast); and a volume key
 * that no page takes (AppHost), which steps the ringer's volume.
 */
final class SystemEvents {

    private static final String VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
    private static final String LIGHT_IDLE_CHANGED = "android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED";
    /** The network that NET:off took down, for NET:on. */
    private static NetworkInfo down;
    private static Network downNetwork;

    private SystemEvents() {
    }

    static boolean isAction(String step) {
        return step.startsWith("RINGER:") || step.startsWith("NET:") || step.startsWith("DOZE:")
                || step.startsWith("TIME:") || step.startsWith("ZONE:") || step.startsWith("WAIT:");
    }

    static boolean isVolumeKey(int code) {
        return code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    /**
     * A volume key that no page takes: with nothing playing, a phone's volume keys step the
     * ringer's volume (STREAM_RING), and the system says so (VOLUME_CHANGED_ACTION).
     */
    static void volumeKey(int code) {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_RING);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        audio.setStreamVolume(AudioManager.STREAM_RING, Math.max(0, Math.min(max, before + (code == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1))), 0);
        int after = audio.getStreamVolume(AudioManager.STREAM_RING);
        System.out.println("-- ring volume: " + before + " -> " + after + " of " + max);
        if (after != before) {
            send(new Intent(VOLUME_CHANGED).putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_RING)
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", after)
                    .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", before));
        }
    }

    /** One device action; true once done (a value it does not know is said and skipped). */
    static boolean act(String step) {
        String kind = step.substring(0, step.indexOf(':'));
        String value = step.substring(step.indexOf(':') + 1).trim();
        System.out.println("-- device " + step);
        switch (kind + ":" + value.toLowerCase(Locale.ROOT)) {
            case "RINGER:normal":
                return ringer(AudioManager.RINGER_MODE_NORMAL);
            case "RINGER:vibrate":
                return ringer(AudioManager.RINGER_MODE_VIBRATE);
            case "RINGER:silent":
                return ringer(AudioManager.RINGER_MODE_SILENT);
            case "NET:off":
                return network(false);
            case "NET:on":
                return network(true);
            case "DOZE:on":
                return doze(true);
            case "DOZE:off":
                return doze(false);
            default:
                break;
        }
        if (kind.equals("ZONE") && TimeZone.getTimeZone(value).getID().equals(value)) {
            TimeZone.setDefault(TimeZone.getTimeZone(value));
            send(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", value));
        } else if (kind.equals("WAIT") && value.matches("\\d+")) {
            // the user waits N seconds: the clock goes on a second at a time
            AppHost.settle(Integer.parseInt(value), 1000, 0);
            AppHost.settle();
        } else if (kind.equals("TIME") && time(value) != null) {
            DeviceClock.set(time(value).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            send(new Intent(Intent.ACTION_TIME_CHANGED));
        } else {
            System.out.println("-- no such device action: " + step);
        }
        return true;
    }

    /** The date and time of TIME:yyyy-MM-ddTHH:mm, or null where it is no date. */
    private static LocalDateTime time(String value) {
        try {
            return LocalDateTime.parse(value, DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm").withResolverStyle(ResolverStyle.STRICT));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean ringer(int mode) {
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, mode));
        return true;
    }

    /** The device's network goes off (its active network is lost) or comes back on. */
    @SuppressWarnings("deprecation")
    private static boolean network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(manager);
        NetworkInfo active = manager.getActiveNetworkInfo();
        if (on == (active != null && active.isConnected())) {
            System.out.println("-- the network is " + (on ? "on" : "off") + " already");
            return true;
        }
        if (on) {
            shadow.setActiveNetworkInfo(down);
        } else {
            down = active;
            downNetwork = manager.getActiveNetwork();
            shadow.setActiveNetworkInfo(null);
        }
        shadow.setDefaultNetworkActive(on);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadow.getNetworkCallbacks())) {
            if (downNetwork != null && on) {
                callback.onAvailable(downNetwork);
            } else if (downNetwork != null) {
                callback.onLost(downNetwork);
            }
        }
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        return true;
    }

    /** The device goes into doze (light and deep idle) or wakes from it. */
    private static boolean doze(boolean on) {
        PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsLightDeviceIdleMode(on);
        send(new Intent(LIGHT_IDLE_CHANGED));
        shadowOf(power).setIsDeviceIdleMode(on);
        send(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        return true;
    }

    /** Sends {@code intent} as the system does and prints the app's receivers it reaches. */
    private static void send(Intent intent) {
        List<String> names = new ArrayList<>();
        for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(intent)) {
            names.add(receiver.getClass().getName());
        }
        System.out.println("-- broadcast " + intent.getAction() + " to " + (names.isEmpty() ? "no receiver" : String.join(", ", names)));
        app().sendBroadcast(intent);
        AppHost.settle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
