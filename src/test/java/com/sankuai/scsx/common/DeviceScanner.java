package com.sankuai.scsx.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The start's device as a store PDA (-Dstart.device=BRAND/MANUFACTURER/MODEL, the device's Build
 * values) and its built-in scanner, which reads a code when its scan key is pressed (SCAN:CODE in the
 * click list). The scanner is the one of the device's maker: a Newland PDA's scanner service takes its
 * settings from the app's broadcasts (ACTION_BAR_SCANCFG: power, output mode, Enter after the code) and
 * hands a code read to the app as its result broadcast (output mode 3), or types it into the window in
 * front (the other modes, as the keyboard it emulates).
 */
final class DeviceScanner {

    private static boolean powered = true;

    private static int outputMode = 1;

    private static boolean enterAfter = true;

    private DeviceScanner() {
    }

    /** Makes the device the one {@code device} (BRAND/MANUFACTURER/MODEL) names; nothing for "". */
    static void device(String device) {
        if (device.isEmpty()) {
            return;
        }
        String[] build = device.split("/", -1);
        if (build.length != 3) {
            System.out.println("-- start.device is not BRAND/MANUFACTURER/MODEL: " + device + "; the device stays as it is");
            return;
        }
        ShadowBuild.setBrand(build[0]);
        ShadowBuild.setManufacturer(build[1]);
        ShadowBuild.setModel(build[2]);
        System.out.println("-- device: " + Build.BRAND + "/" + Build.MANUFACTURER + "/" + Build.MODEL);
    }

    /** Turns the device's scanner service on: it listens for the app's settings. */
    static void install() {
        powered = true;
        outputMode = 1;
        enterAfter = true;
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                powered = intent.getIntExtra("EXTRA_SCAN_POWER", powered ? 1 : 0) == 1;
                outputMode = intent.getIntExtra("EXTRA_SCAN_MODE", outputMode);
                enterAfter = intent.getIntExtra("EXTRA_SCAN_AUTOENT", enterAfter ? 1 : 0) == 1;
            }
        }, new IntentFilter("ACTION_BAR_SCANCFG"), Context.RECEIVER_EXPORTED);
    }

    /** The scan key pressed in front of {@code code} (SCAN:CODE), with {@code window} in front. */
    static void scan(View window, String code) {
        System.out.println("-- scan " + code);
        if (!"Newland".equalsIgnoreCase(Build.BRAND)) {
            System.out.println("-- the device (" + Build.BRAND + "/" + Build.MANUFACTURER + "/" + Build.MODEL + ") has no built-in scanner");
            return;
        }
        if (!powered) {
            System.out.println("-- the scanner is off: nothing is read");
            return;
        }
        Context app = RuntimeEnvironment.getApplication();
        if (outputMode == 3) {
            app.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", code)
                    .putExtra("SCAN_BARCODE2", "").putExtra("SCAN_BARCODE_TYPE", 0).putExtra("SCAN_STATE", "ok"));
            return;
        }
        long now = SystemClock.uptimeMillis();
        KeyEvent[] typed = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray());
        for (KeyEvent key : typed == null ? new KeyEvent[0] : typed) {
            window.dispatchKeyEvent(new KeyEvent(now, now, key.getAction(), key.getKeyCode(), 0, key.getMetaState()));
        }
        if (enterAfter) {
            window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
            window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
        }
    }
}
