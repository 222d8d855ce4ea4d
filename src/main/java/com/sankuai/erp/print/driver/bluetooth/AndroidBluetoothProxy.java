/*
 * Static front end over AndroidBluetoothService for pairing, turning Bluetooth on, scanning and
 * stopping a scan. Each asynchronous call builds anonymous listeners, adds them to the service's
 * shared listener lists, starts the system action, and passes later broadcasts on to the caller's
 * callback interface. Listeners are removed on completion, on a non-STATE_ON adapter state, or
 * when starting throws, depending on the call. The WeakReference variants re-read the reference in
 * every callback and skip delivery once it is cleared. Broadcasts only arrive between init and
 * destroy. The synchronous queries delegate directly to the service.
 */
package com.sankuai.erp.print.driver.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService.OnDeviceStateListener;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService.OnDiscoverListener;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService.OnStateChangeListener;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Android蓝牙功能代理
 */
public class AndroidBluetoothProxy {

    private static final Logger logger = LoggerFactory.getLogger("AndroidBluetoothProxy");

    /**
     * 配对蓝牙设备，并监听配对状态
     */
    public static void bondBluetoothDevice(@NonNull final String address,
            @NonNull final WeakReference<OnHandleDeviceListener> listenerReference) {
        // The @NonNull annotation is not enforced at run time, so a null reference returns here
        // with only a log line and no callback of any kind.
        if (null == listenerReference) {
            logger.error("bondBluetoothDevice() -> listenerReference is null");
            return;
        }
        logger.info("bondBluetoothDevice()");

        // An already-bonded address is reported at once and no listener is registered. A
        // BluetoothException from getRemoteDevice, such as a missing location permission, is
        // turned into onError.
        if (AndroidBluetoothService.isDeviceBonded(address)) {
            OnHandleDeviceListener listener = listenerReference.get();
            if (listener == null) {
                return;
            }
            try {
                listener.onBonded(BluetoothUtils.wrap(AndroidBluetoothService.getRemoteDevice(address)));
            } catch (BluetoothException e) {
                listener.onError(address, e.getErrorCode(), e.getMessage());
            }
            return;
        }
        // 蓝牙关闭状态监听
        final OnStateChangeListener stateChangeListener = new OnStateChangeListener() {

            // Any state other than STATE_ON, including a transitional one, reports
            // BLUETOOTH_CLOSE. It removes only this state listener; the device-state listener
            // stays registered until a bond broadcast for the address arrives. If the reference
            // was cleared, it returns before removing itself.
            @Override
            public void onStateChanged(final int state) {
                if (BluetoothAdapter.STATE_ON != state) {
                    OnHandleDeviceListener listener = listenerReference.get();
                    if (listener == null) {
                        return;
                    }
                    listener.onError(address, BluetoothErrorCode.BLUETOOTH_CLOSE.getCode(),
                            BluetoothErrorCode.BLUETOOTH_CLOSE.getMessage());
                    // 蓝牙关闭，取消状态监听接口
                    AndroidBluetoothService.removeStateChangeListener(this);
                }
            }
        };
        // Removes itself and the state listener together, so after a BONDED or NONE outcome
        // nothing from this call stays registered.
        final OnDeviceStateListener deviceStateListener = new OnDeviceStateListener() {

            @Override
            public void onBondStateChanged(BluetoothDevice device) {
                // Bond broadcasts for every device reach this listener; those for other devices
                // are ignored. The first broadcast for address that is not BOND_BONDING ends it:
                // BONDED calls onBonded, NONE calls onError.
                if (!address.equalsIgnoreCase(device.getAddress())) {
                    return;
                }
                if (BluetoothDevice.BOND_BONDING == device.getBondState()) {
                    return;
                }
                OnHandleDeviceListener listener = listenerReference.get();
                if (listener != null && BluetoothDevice.BOND_BONDED == device.getBondState()) {
                    listener.onBonded(BluetoothUtils.wrap(device));
                }
                if (listener != null && BluetoothDevice.BOND_NONE == device.getBondState()) {
                    listener.onError(address, BluetoothErrorCode.BLUETOOTH_BOUND_ERROR.getCode(),
                            BluetoothErrorCode.BLUETOOTH_BOUND_ERROR.getMessage());
                }
                // 配对可能通过弹框失败，借助系统的蓝牙设备状态广播BOND_NONE来回调
                // 一定要消除监听
                AndroidBluetoothService.removeDeviceStateListener(this);
                AndroidBluetoothService.removeStateChangeListener(stateChangeListener);
            }

            // ACL connect and disconnect broadcasts play no part in pairing and are ignored.
            @Override
            public void onAclConnected(BluetoothDevice device) {

            }

            @Override
            public void onAclDisconnected(BluetoothDevice device) {

            }
        };

        // Both listeners are added before createBond so that a bond broadcast fired right after
        // the request still reaches them. When createBond returns false, it reports onError itself
        // without throwing, so this catch does not run and both listeners stay registered.
        try {
            AndroidBluetoothService.addDeviceStateListener(deviceStateListener);
            AndroidBluetoothService.addStateChangeListener(stateChangeListener);
            AndroidBluetoothService.createBond(address, listenerReference);
        } catch (BluetoothException e) {
            // 出错直接回调给调用者
            OnHandleDeviceListener listener = listenerReference.get();
            if (listener != null) {
                listener.onError(address, e.getErrorCode(), e.getMessage());
            }
            // 出错，直接将监听取消，以免内存泄露
            AndroidBluetoothService.removeStateChangeListener(stateChangeListener);
            AndroidBluetoothService.removeDeviceStateListener(deviceStateListener);
        }

    }

    /**
     * 检查蓝牙有效性，返回蓝牙是否开启
     */
    public static boolean checkBluetooth() throws BluetoothException {
        // The result is whether the adapter is enabled. Missing hardware, a missing Android
        // context or a missing coarse-location permission throw instead of returning false.
        logger.info("checkBluetooth()");
        return AndroidBluetoothService.checkBluetooth();
    }

    /**
     * 初始化后需手动调这个，否则无法释放监听接口，造成内存泄露。
     */
    public static void destroy() {
        logger.info("destroy()");
        AndroidBluetoothService.destroy();
    }

    /**
     * If Bluetooth is off, the service starts the system enable prompt and returns an empty set,
     * so the caller gets an immutable empty list rather than an error. Otherwise the result is a
     * new mutable list of wrapped devices, with null entries skipped.
     */
    public static List<IBluetoothDevice> getBondedDevices() throws BluetoothException {
        Set<BluetoothDevice> bondedDevices = AndroidBluetoothService.getBondedDevices();
        if (CollectionsUtil.isEmpty(bondedDevices)) {
            logger.info("getBondedDevice() -> empty");
            return Collections.emptyList();
        }
        List<IBluetoothDevice> list = new ArrayList<>(bondedDevices.size() + 1);
        for (BluetoothDevice device : bondedDevices) {
            if (device == null) {
                continue;
            }
            list.add(BluetoothUtils.wrap(device));
        }
        logger.info("getBondedDevice() -> size{}", list.size());
        return list;
    }

    /**
     * 初始化，只有经过初始化后其他请求才是有效的
     */
    public static void init() throws BluetoothException {
        logger.info("init()");
        AndroidBluetoothService.init();
    }

    /**
     * 检查蓝牙是否有效
     */
    public static boolean isBluetoothEnable() throws BluetoothException {
        // Only under the offline config, this logs the class and method at index 3 of the current
        // thread's stack trace, or an empty string when the trace has fewer than four frames.
        if (Environment.CONFIG.isOffLine()) {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            logger.info("isBluetoothEnable() called by {}",
                    stackTrace.length >= 4 ? stackTrace[3].getClassName() + "." + stackTrace[3].getMethodName()
                            + "()" : "");
        }
        // Apart from that logging, this behaves exactly like checkBluetooth.
        return AndroidBluetoothService.checkBluetooth();
    }

    public static boolean isDeviceBonded(String address) {
        return AndroidBluetoothService.isDeviceBonded(address);
    }

    /**
     * Any BluetoothException is logged and reported as not scanning. A disabled adapter also gives
     * false.
     */
    public static boolean isScanning() {
        boolean isScanning;
        try {
            isScanning = AndroidBluetoothService.isDiscovering();
        } catch (BluetoothException e) {
            isScanning = false;
            logger.warn("AndroidBluetooth isScanning() error!, errorMsg:{}", e.getMessage());
        }
        return isScanning;
    }

    /**
     * 打开蓝牙(开启蓝牙，会触发用户的响应)
     */
    public static void openBluetooth(@NonNull final WeakReference<OnHandleBluetoothListener> listenerReference) {
        // Without a reference there is nowhere to report, so nothing is started.
        if (null == listenerReference) {
            logger.error("openBluetooth() -> listenerReference is null");
            return;
        }
        logger.info("openBluetooth()");

        // The first state broadcast of any kind is forwarded, and then the listener removes
        // itself. If that first broadcast is a transitional state such as turning on, the caller
        // gets that value and never the later STATE_ON.
        final OnStateChangeListener stateChangeListener = new OnStateChangeListener() {

            @Override
            public void onStateChanged(int state) {
                OnHandleBluetoothListener listener = listenerReference.get();
                if (listener != null) {
                    listener.onStateChanged(state);
                }
                // 开启弹框肯定会关闭的，只需监听一次就可以
                AndroidBluetoothService.removeStateChangeListener(this);
            }
        };

        try {
            // 蓝牙已开启，直接告诉调用者
            if (AndroidBluetoothService.checkBluetooth()) {
                OnHandleBluetoothListener listener = listenerReference.get();
                if (listener != null) {
                    listener.onStateChanged(BluetoothAdapter.STATE_ON);
                }
                return;
            }
            // The listener must be registered before the enable prompt starts, or the resulting
            // state broadcast could be missed.
            AndroidBluetoothService.addStateChangeListener(stateChangeListener);

            AndroidBluetoothService.checkAndOpenBluetooth();
        } catch (BluetoothException e) {
            // 出错直接回调给调用者
            OnHandleBluetoothListener listener = listenerReference.get();
            if (listener != null) {
                listener.onError(e.getErrorCode(), e.getMessage());
            }
            // 出错，直接将监听取消，以免内存泄露
            AndroidBluetoothService.removeStateChangeListener(stateChangeListener);
        }
    }

    /**
     * 扫描蓝牙设备
     */
    public static void scanBluetooth(@NonNull final OnScanDeviceListener scanListener) {
        // The callback is held strongly, so it stays reachable through the registered listeners
        // until they remove themselves.
        if (Environment.CONFIG.isOffLine()) {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            logger.info("scanBluetooth() called by {}",
                    stackTrace.length >= 4 ? stackTrace[3].getClassName() + "." + stackTrace[3].getMethodName()
                            + "()" : "");
        }
        if (null == scanListener) {
            logger.error("scanBluetooth() -> listenerReference is null");
            return;
        }
        logger.info("scanBluetooth()");
        // A non-STATE_ON state reports BLUETOOTH_CLOSE and removes only this listener. The
        // discover listener waits for DISCOVERY_FINISHED.
        final OnStateChangeListener stateChangeListener = new OnStateChangeListener() {

            @Override
            public void onStateChanged(int state) {
                if (BluetoothAdapter.STATE_ON != state) {
                    scanListener.onError(BluetoothErrorCode.BLUETOOTH_CLOSE.getCode(),
                            BluetoothErrorCode.BLUETOOTH_CLOSE.getMessage());
                    // 蓝牙关闭，取消状态监听接口
                    AndroidBluetoothService.removeStateChangeListener(this);
                }
            }
        };
        // DISCOVERY_FINISHED goes to every registered discover listener, including one added by a
        // stop call. This listener therefore also finishes when another caller cancels the scan,
        // and it removes both of its listeners.
        final OnDiscoverListener discoverListener = new OnDiscoverListener() {

            @Override
            public void onDiscoveryFinished() {
                scanListener.onFinish();
                // 搜索结束，取消扫描监听接口
                AndroidBluetoothService.removeDiscoverListener(this);
                AndroidBluetoothService.removeStateChangeListener(stateChangeListener);
            }

            @Override
            public void onDeviceFound(BluetoothDevice device) {
                scanListener.onDeviceFound(BluetoothUtils.wrap(device));
            }
        };
        try {
            // A scan already in progress is refused with BLUETOOTH_SCANING before anything is
            // registered. With Bluetooth off, isDiscovering returns false rather than throwing.
            final boolean isScanning = AndroidBluetoothService.isDiscovering();
            if (isScanning) {
                scanListener.onError(BluetoothErrorCode.BLUETOOTH_SCANING.getCode(),
                        BluetoothErrorCode.BLUETOOTH_SCANING.getMessage());
                return;
            }
            AndroidBluetoothService.addStateChangeListener(stateChangeListener);
            AndroidBluetoothService.addDiscoverListener(discoverListener);

            // When Bluetooth is off, startDiscovery starts the enable prompt and returns without
            // scanning. The listeners registered above stay in place.
            AndroidBluetoothService.startDiscovery();
        } catch (BluetoothException e) {
            // 出错，直接将监听取消，以免内存泄露
            scanListener.onError(e.getErrorCode(), e.getMessage());
            AndroidBluetoothService.removeStateChangeListener(stateChangeListener);
            AndroidBluetoothService.removeDiscoverListener(discoverListener);
            logger.warn("scanBluetooth(), errorMsg:{}", e.getMessage());
        }
    }

    /**
     * 扫描蓝牙设备
     */
    public static void scanBluetoothByReference(
            @NonNull final WeakReference<OnScanDeviceListener> listenerReference) {
        // The flow matches scanBluetooth, except that on finish only the discover listener is
        // removed. The state listener stays until a non-STATE_ON state arrives while the reference
        // is still alive.
        if (null == listenerReference) {
            logger.error("scanBluetooth() -> listenerReference is null");
            return;
        }
        logger.info("scanBluetooth()");
        final OnStateChangeListener stateChangeListener = new OnStateChangeListener() {

            @Override
            public void onStateChanged(int state) {
                if (BluetoothAdapter.STATE_ON != state) {
                    OnScanDeviceListener listener = listenerReference.get();
                    if (listener == null) {
                        return;
                    }
                    listener.onError(BluetoothErrorCode.BLUETOOTH_CLOSE.getCode(),
                            BluetoothErrorCode.BLUETOOTH_CLOSE.getMessage());
                    // 蓝牙关闭，取消状态监听接口
                    AndroidBluetoothService.removeStateChangeListener(this);
                }
            }
        };
        final OnDiscoverListener discoverListener = new OnDiscoverListener() {

            @Override
            public void onDeviceFound(BluetoothDevice device) {
                OnScanDeviceListener listener = listenerReference.get();
                if (listener != null) {
                    listener.onDeviceFound(BluetoothUtils.wrap(device));
                }
            }

            @Override
            public void onDiscoveryFinished() {
                OnScanDeviceListener listener = listenerReference.get();
                if (listener != null) {
                    listener.onFinish();
                }
                // 搜索结束，取消扫描监听接口
                AndroidBluetoothService.removeDiscoverListener(this);
            }
        };
        try {
            // The pre-check and error path mirror scanBluetooth, but every callback goes through
            // the weak reference.
            final boolean isScanning = AndroidBluetoothService.isDiscovering();
            if (isScanning) {
                OnScanDeviceListener listener = listenerReference.get();
                if (listener != null) {
                    listener.onError(BluetoothErrorCode.BLUETOOTH_SCANING.getCode(),
                            BluetoothErrorCode.BLUETOOTH_SCANING.getMessage());
                }
                return;
            }
            AndroidBluetoothService.addStateChangeListener(stateChangeListener);
            AndroidBluetoothService.addDiscoverListener(discoverListener);

            AndroidBluetoothService.startDiscovery();
        } catch (BluetoothException e) {
            // 出错，直接将监听取消，以免内存泄露
            OnScanDeviceListener listener = listenerReference.get();
            if (listener != null) {
                listener.onError(e.getErrorCode(), e.getMessage());
            }

            AndroidBluetoothService.removeStateChangeListener(stateChangeListener);
            AndroidBluetoothService.removeDiscoverListener(discoverListener);

            logger.error("scanBluetooth()", e);
        }
    }

    /**
     * Cancels discovery without any callback. It returns silently when Bluetooth is off.
     */
    public static void stopDiscovery() throws BluetoothException {
        AndroidBluetoothService.cancelDiscovery();
    }

    /**
     * Nullable is declared; a null listener only cancels discovery, with no callback.
     */
    public static void stopScanBluetooth(@Nullable final OnStopScanDeviceListener stopListener) {
        if (Environment.CONFIG.isOffLine()) {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            logger.info("stopScanBluetooth() called by {}",
                    stackTrace.length >= 4 ? stackTrace[3].getClassName() + "." + stackTrace[3].getMethodName()
                            + "()" : "");
        }
        // With no listener, discovery is still cancelled, and any failure is only logged.
        if (null == stopListener) {
            logger.error("stopScanBluetooth() -> listenerReference is null");
            try {
                AndroidBluetoothService.cancelDiscovery();
            } catch (BluetoothException e) {
                logger.error("stopScanBluetooth()", e);
            }
            return;
        }
        logger.info("stopScanBluetooth()");
        // Device-found events are ignored. Only the finish broadcast produced by the cancel
        // matters, and the listener removes itself after reporting it.
        final OnDiscoverListener discoverListener = new OnDiscoverListener() {

            @Override
            public void onDiscoveryFinished() {
                if (stopListener != null) {
                    stopListener.onFinish();
                }
                // 搜索结束，取消扫描监听接口
                AndroidBluetoothService.removeDiscoverListener(this);
            }

            @Override
            public void onDeviceFound(BluetoothDevice device) {
                // 关闭取消这边，无需处理
            }
        };
        try {
            // Registering before cancelDiscovery lets the DISCOVERY_FINISHED broadcast caused by
            // the cancel reach this listener. If no scan is running, the listener is removed and
            // onFinish is reported at once.
            AndroidBluetoothService.addDiscoverListener(discoverListener);
            if (!AndroidBluetoothService.isDiscovering()) {
                AndroidBluetoothService.removeDiscoverListener(discoverListener);
                stopListener.onFinish();
                return;
            }
            // The cancel triggers a DISCOVERY_FINISHED broadcast. That broadcast also reaches a
            // scan's discover listener, which then calls its own onFinish.
            AndroidBluetoothService.cancelDiscovery();
        } catch (BluetoothException e) {
            if (stopListener != null) {
                stopListener.onError(e.getErrorCode(), e.getMessage());
            }
            // 出错，直接将监听取消，以免内存泄露
            AndroidBluetoothService.removeDiscoverListener(discoverListener);
            logger.error("stopScanBluetooth()", e);
        }
    }

    /**
     * Unlike stopScanBluetooth, this does not check isDiscovering. It registers and cancels
     * unconditionally, so onFinish arrives only if a DISCOVERY_FINISHED broadcast follows.
     */
    public static void stopScanBluetoothByReference(
            @NonNull final WeakReference<OnStopScanDeviceListener> listenerReference) {
        if (Environment.CONFIG.isOffLine()) {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            logger.info("istopScanBluetooth() called by {}",
                    stackTrace.length >= 4 ? stackTrace[3].getClassName() + "." + stackTrace[3].getMethodName()
                            + "()" : "");
        }
        if (null == listenerReference) {
            logger.error("stopScanBluetooth() -> listenerReference is null");
            return;
        }
        logger.info("stopScanBluetooth()");
        final OnDiscoverListener discoverListener = new OnDiscoverListener() {

            @Override
            public void onDiscoveryFinished() {
                OnStopScanDeviceListener listener = listenerReference.get();
                if (listener != null) {
                    listener.onFinish();
                }
                // 搜索结束，取消扫描监听接口
                AndroidBluetoothService.removeDiscoverListener(this);
            }

            @Override
            public void onDeviceFound(BluetoothDevice device) {
                // 关闭取消这边，无需处理
            }
        };
        try {
            // The listener is registered before the cancel so that the finish broadcast it causes
            // is caught.
            AndroidBluetoothService.addDiscoverListener(discoverListener);
            AndroidBluetoothService.cancelDiscovery();
        } catch (BluetoothException e) {
            OnStopScanDeviceListener listener = listenerReference.get();
            if (listener != null) {
                listener.onError(e.getErrorCode(), e.getMessage());
            }
            // 出错，直接将监听取消，以免内存泄露
            AndroidBluetoothService.removeDiscoverListener(discoverListener);
            logger.error("stopScanBluetooth()", e);
        }
    }

    /**
     * Result of a stop-scan request. onFinish follows the DISCOVERY_FINISHED broadcast, or comes
     * at once when no scan is running.
     */
    public interface OnStopScanDeviceListener {

        /**
         * 取消蓝牙搜索动作出错回调
         */
        void onError(int code, @NonNull String errorMsg);

        /**
         * 取消蓝牙搜索动作完成回调
         */
        void onFinish();
    }

    /**
     * Receives wrapped devices while a scan runs. Errors come from the pre-check, from start
     * failures, or from Bluetooth leaving STATE_ON.
     */
    public interface OnScanDeviceListener {

        /**
         * 搜索到蓝牙设备
         */
        void onDeviceFound(IBluetoothDevice bluetoothDevice);

        /**
         * 蓝牙搜索出错回调
         */
        void onError(int code, @NonNull String errorMsg);

        /**
         * 蓝牙搜索完成回调
         */
        void onFinish();
    }

    /**
     * Receives the outcome of bondBluetoothDevice. onError carries the address so one listener can
     * serve several devices.
     */
    public interface OnHandleDeviceListener {

        /**
         * 蓝牙设备已配对
         */
        void onBonded(IBluetoothDevice bluetoothDevice);

        /**
         * 蓝牙未开启或者配对错误
         */
        void onError(@NonNull String address, int code, @NonNull String errorMsg);
    }

    /**
     * onStateChanged receives BluetoothAdapter state values: STATE_ON when Bluetooth was already
     * on, otherwise the first state broadcast after the prompt.
     */
    public interface OnHandleBluetoothListener {

        /**
         * 蓝牙开启错误回调
         */
        void onError(int code, @NonNull String errorMsg);

        /**
         * 蓝牙状态改变
         */
        void onStateChanged(int state);
    }

}
