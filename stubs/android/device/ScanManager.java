// Stand-in for the Urovo scanner engine (no scan head here): settings are kept, the scanner never opens and decodes nothing.
package android.device;

import android.device.scanner.configuration.Symbology;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {

    private final Map<Integer, String> parameters = new HashMap<>();
    private final Map<Integer, String> properties = new HashMap<>();
    private final Map<Symbology, Boolean> symbologies = new HashMap<>();
    private boolean beep = true;
    private boolean vibrate;
    private int outputMode;

    public boolean openScanner() {
        return false;
    }

    public boolean closeScanner() {
        return true;
    }

    public boolean startDecode() {
        return false;
    }

    public boolean stopDecode() {
        return true;
    }

    public void enableAllSymbologies(boolean enable) {
        for (Symbology symbology : Symbology.values()) {
            symbologies.put(symbology, enable);
        }
    }

    public void enableSymbology(Symbology symbology, boolean enable) {
        symbologies.put(symbology, enable);
    }

    public void setBeep() {
        beep = true;
    }

    public void setUnBeep() {
        beep = false;
    }

    public void setVibrate() {
        vibrate = true;
    }

    public void setUnVibrate() {
        vibrate = false;
    }

    /**
     * This only stores the mode and reports success. On a Urovo device it changes how decoded data
     * is delivered to apps.
     */
    public boolean switchOutputMode(int mode) {
        outputMode = mode;
        return true;
    }

    public int setParameterInts(int[] keys, int[] values) {
        for (int i = 0; i < keys.length; i++) {
            parameters.put(keys[i], String.valueOf(values[i]));
        }
        return 0;
    }

    public int setParameterString(int[] keys, String[] values) {
        for (int i = 0; i < keys.length; i++) {
            parameters.put(keys[i], values[i]);
        }
        return 0;
    }

    /**
     * A key that was never set here reads back as null, where the Urovo manager returns the
     * scanner's current setting for it.
     */
    public String[] getParameterString(int[] keys) {
        String[] result = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            result[i] = parameters.get(keys[i]);
        }
        return result;
    }

    public int setPropertyInts(int[] keys, int[] values) {
        for (int i = 0; i < keys.length; i++) {
            properties.put(keys[i], String.valueOf(values[i]));
        }
        return 0;
    }

    public boolean setPropertyString(int key, String value) {
        properties.put(key, value);
        return true;
    }
}
