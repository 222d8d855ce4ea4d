/*
 * Identifies which vendor Android skin the device runs and reads its version string, using system
 * properties fetched by spawning the getprop command. getRomType probes property keys in a fixed
 * order and returns the first vendor whose key is non-empty, falling back to OTHER_ROM.
 * getRomVersion reruns that detection and then reads the key that belongs to the detected vendor.
 * Nothing is cached, so every isX check and every version lookup starts new getprop processes.
 */
package com.meituan.epassport.manage.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ROMUtils {
    public enum ROM_TYPE {
        MIUI_ROM, EMUI_ROM, FLYME_ROM, FUNTOUCH_ROM, COLOROS_ROM, OTHER_ROM,
    }

    /**
     * These property names are read only through getSystemProperty; a key counts as present when
     * getprop prints a non-empty first line for it.
     */
    private static final String miuiVersionCodeKey = "ro.miui.ui.version.code";
    private static final String miuiVersionNameKey = "ro.miui.ui.version.name";
    private static final String miuiStorageKey = "ro.miui.internal.storage";
    private static final String emuiVersionKey = "ro.build.version.emui";
    private static final String flymeIconKey = "persist.sys.use.flyme.icon";
    private static final String meizuFlymeSetupKey = "ro.meizu.setupwizard.flyme";
    private static final String flymePublishedKey = "ro.flyme.published";
    private static final String buildDisplayIdKey = "ro.build.display.id";
    private static final String vivoDisplayIdKey = "ro.vivo.os.build.display.id";
    private static final String colorOsVersionKey = "ro.build.version.opporom";

    /**
     * Order decides the result when a device sets keys of several vendors: EMUI is tested first,
     * then MIUI, ColorOS, Funtouch and Flyme, and the first hit returns. Any exception thrown
     * while probing is swallowed and the method returns OTHER_ROM.
     */
    public static ROM_TYPE getRomType() {
        ROM_TYPE currentRomType = ROM_TYPE.OTHER_ROM;
        try {
            if (!TextUtils.isEmpty(getSystemProperty(emuiVersionKey))) {
                return ROM_TYPE.EMUI_ROM;
            }
            // MIUI matches when at least one of its three keys is non-empty; the negated AND of
            // isEmpty checks is that OR.
            if (!(TextUtils.isEmpty(getSystemProperty(miuiVersionNameKey)) &&
                    TextUtils.isEmpty(getSystemProperty(miuiStorageKey)) &&
                    TextUtils.isEmpty(getSystemProperty(miuiVersionCodeKey)))) {
                return ROM_TYPE.MIUI_ROM;
            }
            if (!TextUtils.isEmpty(getSystemProperty(colorOsVersionKey))) {
                return ROM_TYPE.COLOROS_ROM;
            }
            if (!TextUtils.isEmpty(getSystemProperty(vivoDisplayIdKey))) {
                return ROM_TYPE.FUNTOUCH_ROM;
            }
            // Same any-of-three test as for MIUI, applied to the three Flyme keys.
            if (!(TextUtils.isEmpty(getSystemProperty(flymeIconKey)) &&
                    TextUtils.isEmpty(getSystemProperty(meizuFlymeSetupKey)) && TextUtils.isEmpty(getSystemProperty(flymePublishedKey)))) {
                return ROM_TYPE.FLYME_ROM;
            }
        } catch (Exception e) {
        }

        return currentRomType;
    }

    /**
     * Returns "" for OTHER_ROM or when detection throws; otherwise the raw value of the vendor's
     * key. Flyme's version comes from the generic build display id, not from any of the keys used
     * to detect Flyme.
     */
    public static String getRomVersion() {
        String romVersion = "";
        try {
            ROM_TYPE romType = getRomType();
            switch (romType) {
                case MIUI_ROM:
                    romVersion = getSystemProperty(miuiVersionNameKey);
                    break;

                case EMUI_ROM:
                    romVersion = getSystemProperty(emuiVersionKey);
                    break;

                case FLYME_ROM:
                    romVersion = getSystemProperty(buildDisplayIdKey);
                    break;

                case FUNTOUCH_ROM:
                    romVersion = getSystemProperty(vivoDisplayIdKey);
                    break;

                case COLOROS_ROM:
                    romVersion = getSystemProperty(colorOsVersionKey);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
        }

        return romVersion;
    }

    /**
     * Runs "getprop <property>" and returns the first line of its standard output. If the command
     * prints nothing, readLine yields null, which TextUtils.isEmpty treats as empty; if starting
     * the process or reading fails with an IOException, the result is "". The finally block closes
     * the output reader and the process's error and input streams, ignoring close failures.
     */
    public static String getSystemProperty(String property) {
        String line;
        BufferedReader input = null;
        OutputStream out = null;
        InputStream err = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + property);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            err = process.getErrorStream();
            out = process.getOutputStream();
            line = input.readLine();
            input.close();
        } catch (IOException e) {
            line = "";
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            if (err != null) try {
                err.close();
            } catch (IOException ignored) {
            }
            if (out != null) try {
                out.close();
            } catch (IOException ignored) {
            }
        }
        return line;
    }

    /**
     * Platform API level of the running device, for example 29 on Android 10.
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Each of these predicates runs the full detection again, spawning fresh getprop processes.
     */
    public static boolean isEmui() {
        return getRomType() == ROM_TYPE.EMUI_ROM;
    }

    public static boolean isMiui() {
        return getRomType() == ROM_TYPE.MIUI_ROM;
    }

    public static boolean isFlyme() {
        return getRomType() == ROM_TYPE.FLYME_ROM;
    }

    public static boolean isColorOs() {
        return getRomType() == ROM_TYPE.COLOROS_ROM;
    }

    public static boolean isFuntouch() {
        return getRomType() == ROM_TYPE.FUNTOUCH_ROM;
    }
}
