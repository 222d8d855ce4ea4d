// Stand-in for the Landi POS device SDK (eptapi) built-in printer. This host has no Landi printer,
// so every request to it is refused.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;

import java.util.ArrayList;
import java.util.List;

/**
 * Any call that would reach the device throws RequestException naming the address the printer was
 * made with. getInstance makes a new object each time, and steps added to a Progress are kept but
 * never run, so doPrint and onFinish are not called from here.
 */
public class Printer {
    private final String deviceAddress;

    private Printer(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public static Printer getInstance(String deviceAddress) {
        return new Printer(deviceAddress);
    }

    public static void closeDevice(String deviceAddress) {
    }

    public static String getErrorDescription(int code) {
        return "printer error 0x" + Integer.toHexString(code);
    }

    public int getStatus() throws RequestException {
        throw new RequestException("no Landi printer at " + deviceAddress);
    }

    /**
     * Printable width in dots; 0 when no printer reports one, as on this host.
     */
    public int getPageWidth() {
        return 0;
    }

    public void setFormat(Format format) throws RequestException {
        throw new RequestException("no Landi printer at " + deviceAddress);
    }

    public void printImage(int offset, int width, int height, byte[] bitPackedImage) throws RequestException {
        throw new RequestException("no Landi printer at " + deviceAddress);
    }

    public void printText(Alignment alignment, String text) throws RequestException {
        throw new RequestException("no Landi printer at " + deviceAddress);
    }

    public void cutPaper() throws RequestException {
        throw new RequestException("no Landi printer at " + deviceAddress);
    }

    public enum Alignment {
        LEFT,
        CENTER,
        RIGHT
    }

    public static class Format {
        private int ascScale;

        public void setAscScale(int ascScale) {
            this.ascScale = ascScale;
        }
    }

    public abstract static class Step {
        public abstract void doPrint(Printer printer) throws Exception;
    }

    /**
     * Collects steps and runs them on the printer when started.
     */
    public abstract static class Progress {
        private final String deviceAddress;
        private final List<Step> steps = new ArrayList<>();

        public Progress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
        }

        public abstract void doPrint(Printer printer);

        public abstract void onFinish(int code);

        public abstract void onCrash();

        public void addStep(Step step) {
            steps.add(step);
        }

        public void start() throws RequestException {
            throw new RequestException("no Landi printer at " + deviceAddress);
        }
    }
}
