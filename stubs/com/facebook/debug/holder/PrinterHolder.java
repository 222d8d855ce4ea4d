// Stand-in for the React Native debug overlay: holds the printer debug messages go to (by default
// none that shows them).
package com.facebook.debug.holder;

import com.facebook.debug.debugoverlay.model.DebugOverlayTag;

public class PrinterHolder {

    private static final Printer NO_OP_PRINTER = new Printer() {
        @Override
        public void logMessage(DebugOverlayTag tag, String message, Object... args) {
        }

        @Override
        public void logMessage(DebugOverlayTag tag, String message) {
        }

        @Override
        public boolean shouldDisplayLogMessage(DebugOverlayTag tag) {
            return false;
        }
    };

    private static Printer sPrinter = NO_OP_PRINTER;

    public static void setPrinter(Printer printer) {
        sPrinter = printer == null ? NO_OP_PRINTER : printer;
    }

    public static Printer getPrinter() {
        return sPrinter;
    }
}
