/*
 * Sets the calls a scanner view must support. It reports decoded results of type T to a
 * ScanResultHandler, takes format, code type, priority, zoom, focus, flash and key-value settings,
 * and controls preview and scan resumption. As an OnTouchListener it also receives touches, and
 * the owner drives its layout, measure, pause and destroy.
 */
package com.sankuai.saas.extension.mrn.view.scannerview;

import android.view.View;

public interface IScannerView<T> extends View.OnTouchListener {
    void setScanResultHandler(ScanResultHandler<T> handler);

    interface ScanResultHandler<T> {
        void onScanResult(T res);
    }

    void setScanFormat(int code);

    void setScanCodeType(int type);

    void setAutoZoom(boolean status);

    void setScanPriority(int priority);

    void setCustomParams(String key, String value);

    void resumeScan();

    void setFlashLightOn(boolean isOn);

    void setAutoPreview(boolean autoPreview);

    void startPreview();

    void setEnableManualFocus(boolean manualFocusEnabled);

    void setEnableAutoZoomer(boolean enable);

    void layout(int left, int top, int right, int bottom);

    void measure(int widthMeasureSpec, int heightMeasureSpec);

    void onDestroy();

    void onPause();
}
