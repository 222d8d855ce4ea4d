// Stand-in for ML Kit's bar code scanner options: the formats to look for and the zoom suggestions.
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {

    private final int formats;

    private final ZoomSuggestionOptions zoomSuggestionOptions;

    private BarcodeScannerOptions(int formats, ZoomSuggestionOptions zoomSuggestionOptions) {
        this.formats = formats;
        this.zoomSuggestionOptions = zoomSuggestionOptions;
    }

    public int getBarcodeFormats() {
        return formats;
    }

    public ZoomSuggestionOptions getZoomSuggestionOptions() {
        return zoomSuggestionOptions;
    }

    public static class Builder {

        private int formats;

        private ZoomSuggestionOptions zoomSuggestionOptions;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            int all = format;
            if (moreFormats != null) {
                for (int other : moreFormats) {
                    all |= other;
                }
            }
            formats = all;
            return this;
        }

        public Builder setZoomSuggestionOptions(ZoomSuggestionOptions options) {
            zoomSuggestionOptions = options;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats, zoomSuggestionOptions);
        }
    }
}
