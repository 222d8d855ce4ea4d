// Stand-in for the Urovo scanner's barcode symbologies.
package android.device.scanner.configuration;

/**
 * Only ten symbologies are listed here, while the Urovo enum has many more.
 */
public enum Symbology {
    NONE(-1),
    CODE128(3),
    CODE39(1),
    EAN13(11),
    EAN8(10),
    UPCA(12),
    UPCE(13),
    QRCODE(28),
    DATAMATRIX(27),
    PDF417(24);

    private final int value;

    Symbology(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    public static Symbology fromInt(int value) {
        for (Symbology symbology : values()) {
            if (symbology.value == value) {
                return symbology;
            }
        }
        return NONE;
    }
}
