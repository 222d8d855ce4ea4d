/*
 * Checks arguments on the calling thread, then posts the matching UsbScanManager call through
 * MainHandlerSchedulers instead of running it inline, so listening may start or stop after the
 * method returns.
 */
package com.sankuai.saas.foundation.scancode;

import android.view.Window;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.foundation.scancode.callback.UsbScanCallback;
import com.sankuai.saas.foundation.scancode.usbscanner.UsbScanManager;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

@Service(service = UsbScanCodeService.class)
final class UsbScanCodeServiceImpl extends ABundleService implements UsbScanCodeService {
    @Override
    public void startScanSequential(@NonNull Window window, @NonNull UsbScanCallback callback) {
        // The null checks run before posting, so a null throws to the caller rather than inside
        // the posted task.
        Preconditions.requireNonNull(window);
        Preconditions.requireNonNull(callback);
        MainHandlerSchedulers.post(() -> UsbScanManager.getInstance().startListenScan(window, callback));
    }

    @Override
    public void stopScanSequential(@NonNull Window window, @NonNull UsbScanCallback callback) {
        Preconditions.requireNonNull(window);
        Preconditions.requireNonNull(callback);
        // The window and callback are captured by the lambda and passed to the manager only when
        // the post runs.
        MainHandlerSchedulers.post(() -> UsbScanManager.getInstance().stopListenScan(window, callback));
    }

    @Override
    public void stopScanSequential(@NonNull Window window) {
        Preconditions.requireNonNull(window);
        MainHandlerSchedulers.post(() -> UsbScanManager.getInstance().stopListenScan(window));
    }
}
