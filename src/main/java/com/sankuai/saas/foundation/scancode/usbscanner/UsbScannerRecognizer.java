/*
 * Turns key events from an external keyboard-style barcode scanner into barcode strings for
 * registered UsbScanCallback listeners. UsbScanManager creates one instance per window, and the
 * constructor reads a device-name pattern and a list of vendor/product pairs from HornService,
 * with built-in defaults. dispatchKeyEvent accepts only events from non-virtual devices whose
 * vendor and product IDs are listed. It collects visible characters per device id in
 * scanBufferMap, and on Enter it delivers the buffered text to every listener and empties the
 * buffer. Detaching from the window asks UsbScanManager to stop listening, and the remaining
 * window callback methods forward to WindowCallbackDefaults.
 */
package com.sankuai.saas.foundation.scancode.usbscanner;

import android.util.SparseArray;
import android.view.ActionMode;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.common.util.pattern.PatternUtils;
import com.sankuai.saas.common.util.window.SampleWindowCallback;
import com.sankuai.saas.common.util.window.WindowCallbackDefaults;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.scancode.callback.UsbScanCallback;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class UsbScannerRecognizer implements SampleWindowCallback {
	/**
	 * Placeholder value; usbScannerCheckMap is used only for its keys.
	 */
	private static final Object DEFAULT_OBJ = new Object();
	private static final String DEFAULT_SCANNER_MODEL_CHECKER = "[{\"vendorId\":1155, \"productId\":22337}]";
	private static final String DEFAULT_SCANNER_NAME_REGEX = "^.*(barcodescanners).*$";
	/**
	 * One buffer per input device id, so characters from two scanners typing at once are not
	 * mixed.
	 */
	private final SparseArray<StringBuilder> scanBufferMap;
	private final List<UsbScanCallback> callbacks;
	private final UsbScanKeyCodeManager keyCodeManager;

	@NonNull
	private final Window window;
	@Nullable
	private final Pattern usbScannerNameCheckPattern;
	/**
	 * Keys are "vendorId-productId" strings, e.g. vendorId 10 and productId 20 give "10-20",
	 * matching the key built in checkExternalScannerDevice.
	 */
	private final Map<String, Object> usbScannerCheckMap;

	public UsbScannerRecognizer(@NonNull final Window window) {
		this.scanBufferMap = new SparseArray<>();
		this.callbacks = new LinkedList<>();
		this.keyCodeManager = UsbScanKeyCodeManager.getInstance();
		this.usbScannerCheckMap = new HashMap<>();

		this.window = window;

		final HornService hornService = BundlePlatform.getService(HornService.class);
		final String regex = hornService.getString("scan_usb_scanner_name", DEFAULT_SCANNER_NAME_REGEX);
		this.usbScannerNameCheckPattern = PatternUtils.compilePattern(regex, Pattern.CASE_INSENSITIVE);

		final String jsonArrayStr = hornService.getString("scan_usb_scanner_model", DEFAULT_SCANNER_MODEL_CHECKER);
		final JSONArray jsonArray = JsonParser.parseJsonArray(jsonArrayStr);
		// A null parse result counts as zero entries, which leaves the map empty so no device
		// passes the check.
		final int size = jsonArray == null ? 0 : jsonArray.size();
		for (int i = 0; i < size; ++i) {
			final JSONObject jsonObj = jsonArray.getJSONObject(i);
			final String key = jsonObj.getIntValue("vendorId") + "-" + jsonObj.getIntValue("productId");
			usbScannerCheckMap.put(key, DEFAULT_OBJ);
		}
	}

	private void notifyScanResult(final String barcode) {
		// Iterates over a copy so a listener can add or remove callbacks during onScanResult
		// without breaking the iteration.
		for (final UsbScanCallback callback : new LinkedList<>(callbacks)) {
			callback.onScanResult(barcode);
		}
	}

	public void addUsbScanCallback(final UsbScanCallback callback) {
		// LinkedList.contains uses equals, so a listener registered twice is kept only once.
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public int sizeOfUsbScanCallback() {
		return callbacks.size();
	}

	public void removeUsbScanCallback(final UsbScanCallback callback) {
		if (callback != null) {
			callbacks.remove(callback);
		}
	}

	public void clearUsbScanCallback() {
		callbacks.clear();
	}

	/**
	 * 只拦截外接扫码枪的按键：可见字符写入缓冲区，回车时回调结果；其余事件返回 false 继续分发
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		SaLogger.debug("scancode", "dispatchKeyEvent--->" + event.toString());
		final InputDevice device = event.getDevice();
		final int keyCode = event.getKeyCode();
		// Order matters: the null check must come before the other tests, which dereference
		// device. Ignored keys such as back and volume are left to normal dispatch even when they
		// come from a scanner.
		if (device == null
				|| device.isVirtual()
				|| !checkExternalScannerDevice(device)
				|| keyCodeManager.isIgnoreKeyCode(keyCode)) {
			return false;
		} else if (keyCodeManager.isVisibleKeyCode(keyCode)) {
			// Both down and up events of a visible key are consumed, but only the down event adds
			// a character, so each keystroke appends once.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Shift state comes from the event's meta state; e.g. KEYCODE_2 with shift appends
				// '@', and without shift appends '2'.
				final boolean shiftPressed = event.isShiftPressed();
				final char visibleChar = keyCodeManager.convertVisibleChar(keyCode, shiftPressed);
				// A zero char means the key counts as visible but has no mapping. When
				// SaContext.isBeta() is true this throws; otherwise the key is dropped without
				// appending.
				if (visibleChar == 0) {
					if (SaContext.isBeta()) {
						throw new IllegalStateException("there shouldn't exist invisible char, the keyEvent = "
								+ event.toString());
					}
				} else {
					StringBuilder scanBuffer = scanBufferMap.get(device.getId());
					// A buffer is created at a device's first character and reused after each
					// Enter.
					if (scanBuffer == null) {
						scanBuffer = new StringBuilder();
						scanBufferMap.put(device.getId(), scanBuffer);
					}
					scanBuffer.append(visibleChar);
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// An Enter with no earlier character for this device finds no buffer and notifies
				// nothing. After a scan the emptied buffer remains, so a second Enter delivers an
				// empty string.
				final StringBuilder scanBuffer = scanBufferMap.get(device.getId());
				if (scanBuffer != null) {
					notifyScanResult(scanBuffer.toString());
					// Cleared after notifying so the next scan starts empty; listeners get the
					// string value, not the builder.
					scanBuffer.setLength(0);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	private boolean checkExternalScannerDevice(final InputDevice device) {
		// Devices are matched only by vendor and product ID.
		return usbScannerCheckMap.containsKey(device.getVendorId() + "-" + device.getProductId());
	}

	@Override
	public boolean dispatchGenericMotionEvent(final MotionEvent event) {
		return WindowCallbackDefaults.dispatchGenericMotionEvent(this, event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(final KeyEvent event) {
		return WindowCallbackDefaults.dispatchKeyShortcutEvent(this, event);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
		return WindowCallbackDefaults.dispatchPopulateAccessibilityEvent(this, event);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		return WindowCallbackDefaults.dispatchTouchEvent(this, event);
	}

	@Override
	public boolean dispatchTrackballEvent(final MotionEvent event) {
		return WindowCallbackDefaults.dispatchTrackballEvent(this, event);
	}

	@Override
	public void onActionModeFinished(final ActionMode mode) {
		WindowCallbackDefaults.onActionModeFinished(this, mode);
	}

	@Override
	public void onActionModeStarted(final ActionMode mode) {
		WindowCallbackDefaults.onActionModeStarted(this, mode);
	}

	@Override
	public void onAttachedToWindow() {
		WindowCallbackDefaults.onAttachedToWindow(this);
	}

	@Override
	public void onContentChanged() {
		WindowCallbackDefaults.onContentChanged(this);
	}

	@Override
	public boolean onCreatePanelMenu(final int featureId, final Menu menu) {
		return WindowCallbackDefaults.onCreatePanelMenu(this, featureId, menu);
	}

	@Override
	public View onCreatePanelView(final int featureId) {
		return WindowCallbackDefaults.onCreatePanelView(this, featureId);
	}

	@Override
	public void onDetachedFromWindow() {
		// Detaching removes the scanner from this window: UsbScanManager restores the original
		// callback and clears all listeners, instead of forwarding to WindowCallbackDefaults.
		UsbScanManager.getInstance().stopListenScan(this.window);
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		return WindowCallbackDefaults.onMenuItemSelected(this, featureId, item);
	}

	@Override
	public boolean onMenuOpened(final int featureId, final Menu menu) {
		return WindowCallbackDefaults.onMenuOpened(this, featureId, menu);
	}

	@Override
	public void onPanelClosed(final int featureId, final Menu menu) {
		WindowCallbackDefaults.onPanelClosed(this, featureId, menu);
	}

	@Override
	public boolean onPreparePanel(final int featureId, final View view, final Menu menu) {
		return WindowCallbackDefaults.onPreparePanel(this, featureId, view, menu);
	}

	@Override
	public boolean onSearchRequested() {
		return WindowCallbackDefaults.onSearchRequested(this);
	}

	@Override
	public boolean onSearchRequested(final SearchEvent searchEvent) {
		return WindowCallbackDefaults.onSearchRequested(this, searchEvent);
	}

	@Override
	public void onWindowAttributesChanged(final WindowManager.LayoutParams attrs) {
		WindowCallbackDefaults.onWindowAttributesChanged(this, attrs);
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		WindowCallbackDefaults.onWindowFocusChanged(this, hasFocus);
	}

	@Override
	public ActionMode onWindowStartingActionMode(final ActionMode.Callback callback) {
		return WindowCallbackDefaults.onWindowStartingActionMode(this, callback);
	}

	@Override
	public ActionMode onWindowStartingActionMode(final ActionMode.Callback callback, final int type) {
		return WindowCallbackDefaults.onWindowStartingActionMode(this, callback, type);
	}

}
