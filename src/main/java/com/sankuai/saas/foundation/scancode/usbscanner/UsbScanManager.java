/*
 * Attaches USB scan listening to Android windows by swapping each window's callback for a
 * WindowCallbackProxy whose proxied side is a UsbScannerRecognizer. One proxy per window is kept
 * in callbackProxyMap. The first start wraps the window's current callback, and later starts only
 * add listeners. The proxy is unwound, restoring the saved callback, once its last listener goes
 * or the whole window is stopped.
 */
package com.sankuai.saas.foundation.scancode.usbscanner;

import android.view.Window;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.window.WindowCallbackProxy;
import com.sankuai.saas.foundation.scancode.callback.UsbScanCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UsbScanManager {
	private final Map<Window, WindowCallbackProxy<UsbScannerRecognizer>> callbackProxyMap;

	private UsbScanManager() {
		this.callbackProxyMap = new ConcurrentHashMap<>();
	}

	public static UsbScanManager getInstance() {
		return InnerHolder.INSTANCE;
	}

	@MainThread
	public void startListenScan(@NonNull final Window window, @NonNull final UsbScanCallback callback) {
		WindowCallbackProxy<UsbScannerRecognizer> callbackProxy = callbackProxyMap.get(window);
		if (callbackProxy == null) {
			callbackProxy = new WindowCallbackProxy<>(
					window.getCallback(),
					new UsbScannerRecognizer(window)
			);
			callbackProxyMap.put(window, callbackProxy);
			window.setCallback(callbackProxy);
		}
		// Reached for both new and reused proxies; the recognizer drops null or already registered
		// callbacks.
		callbackProxy.getProxyCallback().addUsbScanCallback(callback);
	}


	@MainThread
	public void stopListenScan(@NonNull final Window window, @NonNull final UsbScanCallback callback) {
		final WindowCallbackProxy<UsbScannerRecognizer> callbackProxy = callbackProxyMap.get(window);
		if (callbackProxy != null) {
			final UsbScannerRecognizer recognizer = callbackProxy.getProxyCallback();
			recognizer.removeUsbScanCallback(callback);
			//如果所有的callback都被移除了，就销毁整个回调
			if (recognizer.sizeOfUsbScanCallback() == 0) {
				window.setCallback(callbackProxy.getOriginalCallback());
				callbackProxyMap.remove(window);
			}
		}
	}

	@MainThread
	public void stopListenScan(@NonNull final Window window) {
		// Removing the entry first makes a second call for the same window a no-op.
		final WindowCallbackProxy<UsbScannerRecognizer> callbackProxy = callbackProxyMap.remove(window);
		if (callbackProxy != null) {
			final UsbScannerRecognizer recognizer = callbackProxy.getProxyCallback();
			recognizer.clearUsbScanCallback();
			// Restores the callback that was in place when listening began.
			window.setCallback(callbackProxy.getOriginalCallback());
		}
	}

	private static class InnerHolder {
		private static final UsbScanManager INSTANCE = new UsbScanManager();
	}
}
