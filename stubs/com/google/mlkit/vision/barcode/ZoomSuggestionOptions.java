// Stand-in for ML Kit's zoom suggestion options: the callback told a zoom ratio that would help detection.
package com.google.mlkit.vision.barcode;

public class ZoomSuggestionOptions {

    public interface ZoomCallback {

        boolean setZoom(float zoomRatio);
    }

    private final ZoomCallback callback;

    private ZoomSuggestionOptions(ZoomCallback callback) {
        this.callback = callback;
    }

    public ZoomCallback getZoomCallback() {
        return callback;
    }

    public static class Builder {

        private final ZoomCallback callback;

        public Builder(ZoomCallback callback) {
            this.callback = callback;
        }

        public ZoomSuggestionOptions build() {
            return new ZoomSuggestionOptions(callback);
        }
    }
}
