/*
 * Gives app code one shared entry point to a hardware service covering a hidpos device, an
 * electronic scale, a printer and display settings, all reached through a single
 * HardwareServiceHelper. init stores the context, swaps in a fresh helper and binds it; when the
 * connection reports bound, the hidpos and weight listeners remembered from earlier set calls are
 * registered again before the caller's callback receives true. Apart from getInstance, init and
 * release, each public method creates an unbound helper from the stored context if none exists
 * yet, forwards its arguments to one helper method and returns that result unchanged, with isTare
 * turning an int into a boolean. release unbinds the helper but keeps the reference.
 */
package com.sankuai.hardware.mthwsrvmgrsdk;

import android.content.Context;
import android.util.Log;

/**
 * 硬件服务管理
 */
public class MTHardwareCenter {

    /**
     * Called from the connection listener built in init on every connection change the helper
     * reports, not only the first, so one init can produce several results.
     */
    public interface OnHSInitCallback {
        /**
         * 结果回调
         *
         * @param isSuccess true为成功，false为失败
         */
        void onResult(boolean isSuccess);
    }

    /**
     * Volatile so a thread that sees a non-null value in getInstance's unlocked check also sees a
     * fully constructed object.
     */
    private volatile static MTHardwareCenter instance;
    /**
     * Written only by init; helpers created lazily by the accessors use it, so before any init
     * they receive null.
     */
    private Context context;
    /**
     * Replaced by each init; release unbinds it but leaves the field set, so later accessor calls
     * reuse that unbound helper instead of creating a new one.
     */
    private HardwareServiceHelper helper;
    /**
     * Remembered so the connection listener in init can register it again once the service reports
     * bound.
     */
    private IHidposListener hidposListener;
    /**
     * Same role for the scale: set by setWeightListener, cleared by removeWeightListener, and
     * registered again on bind only when the helper reports scale support.
     */
    private IWeightListener weightListener;

    /**
     * Double-checked locking: the outer check keeps later calls free of the lock, and the check
     * inside the lock stops two first callers from each creating an instance.
     */
    public static MTHardwareCenter getInstance() {
        if (instance == null) {
            synchronized (MTHardwareCenter.class) {
                if (instance == null) {
                    instance = new MTHardwareCenter();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化与硬件服务之间的连接，连接结果在回调中返回
     *
     * @param initCallback 初始化监听器
     */
    public boolean init(Context context, final OnHSInitCallback initCallback) {
        this.context = context;
        // Each call builds a fresh helper and replaces the previous one; the previous one is
        // unbound first.
        if (helper != null) {
            helper.unbind();
        }
        helper = new HardwareServiceHelper(context);
        // The listener reads the helper field when it runs, not the helper built on the line
        // above, so after a later init it consults whichever helper init created last.
        final HardwareServiceHelper.OnHardwareServiceListener onHardwareServiceListener = new HardwareServiceHelper.OnHardwareServiceListener() {
            @Override
            public void onConnectionChanged(boolean bound) {
                Log.d("HardwareServiceCenter", "onHardwareServiceConnected---bound = " + bound);
                if (bound) {
                    // Calling setHidposListener here also writes the field back with the same
                    // listener, which is harmless and keeps the remembered value.
                    if (helper.isHidposSupported() && hidposListener != null) {
                        setHidposListener(hidposListener);
                    }
                    if (helper.supportScale() && weightListener != null) {
                        setWeightListener(weightListener);
                    }
                    // Listeners are re-registered before this call, so registration has already
                    // been requested by the time the caller hears true.
                    if (initCallback != null) {
                        initCallback.onResult(true);
                    }
                } else {
                    if (initCallback != null) {
                        initCallback.onResult(false);
                    }
                }
            }
        };
        // The boolean returned is whatever bind reports for the request itself; the connection
        // outcome reaches the caller separately through initCallback.
        return helper.bind(onHardwareServiceListener);
    }

    /**
     * 释放之前的长链接
     */
    public void release() {
        // Does nothing if no helper exists yet; the remembered listeners are kept, so a later init
        // registers them again on bind.
        if (helper != null) {
            helper.unbind();
        }
    }

    // ------------------------------------------------------------
    // hidpos相关
    // ------------------------------------------------------------

    /**
     * 检查hidpos是否已连接
     */
    public boolean isConnected() {
        // This lazy-creation guard repeats in every accessor below: a helper made here is never
        // bound by this class and uses the context from the last init, null if init never ran.
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.isHidposConnected();
    }

    /**
     * 是否支持hidpos
     */
    public boolean isReady() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.isHidposSupported();
    }

    /**
     * 重启hidpos
     */
    public int rebootHidpos() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.rebootHidpos();
    }

    /**
     * 获取hidpos设备信息
     */
    public HidposInfo getHidposInfo() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getDeviceInfo();
    }

    /**
     * 获取hidpos通讯接口
     */
    public int getHidCommType() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getHidCommType();
    }

    /**
     * 设置hidpos通讯接口
     */
    public int setHidCommType(int commType) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.setHidCommType(commType);
    }

    /**
     * 设置hidpos加密秘钥
     *
     * @param secretKey 秘钥
     */
    public int setHidposEncryptKey(String secretKey) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.setHidposEncryptKey(secretKey);
    }

    /**
     * 获取hidpos加密秘钥
     */
    public byte[] getHidposEncryptKey() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getHidposEncryptKey();
    }

    /**
     * 设置编码模式
     */
    public int setCodeMode(int mode) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.setCodeMode(mode);
    }

    /**
     * 获取当前编码模式
     */
    public int getCodeMode() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getCodeMode();
    }

    /**
     * 设置数据包验签开关
     */
    public int setHidposEncryptStatus(int option) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.setHidposEncryptStatus(option);
    }

    /**
     * 获取数据包验签开关
     */
    public int getHidposEncryptStatus() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getHidposEncryptStatus();
    }

    /**
     * 获取支持的最大皮重
     */
    public float getSupportMaxTareWeight() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getSupportMaxTareWeight();
    }

    public int setHidposListener(IHidposListener listener) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // The field is set whatever the helper returns, so the next bound connection seen by
        // init's listener registers this listener again.
        hidposListener = listener;
        return helper.setHidposListener(listener);
    }

    // ------------------------------------------------------------
    // 电子秤相关
    // ------------------------------------------------------------

    public int setWeightListener(IWeightListener listener) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        weightListener = listener;
        // As with the hidpos listener, the field is stored before the helper call regardless of
        // its result.
        return helper.registerWeightListener(listener);
    }

    /**
     * 删除电子秤回调
     */
    public int removeWeightListener(IWeightListener listener) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // Clears the remembered listener whichever listener is passed, so no weight listener is
        // re-registered on the next bind even if a different one had been set.
        weightListener = null;
        return helper.unregisterWeightListener(listener);
    }

    public boolean isPowered() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // Returns the same scale-support flag that init checks before re-registering the weight
        // listener.
        return helper.supportScale();
    }

    /**
     * 检查电子秤是否已连接
     */
    public boolean isOpen() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.isConnectedScale();
    }

    /**
     * 扣重
     */
    public int toTare() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.toTare();
    }

    /**
     * 查询是否去皮
     */
    public boolean isTare() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // The helper reports an int; only exactly 1 maps to true, so 0 or any other value gives
        // false.
        return 1 == helper.isTare();
    }

    /**
     * 电子秤置零
     */
    public int toZero() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.toZero();
    }

    /**
     * 预置皮重
     */
    public int toPreTare(float weight) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.toPreTare(weight);
    }

    /**
     * 电子秤回零
     */
    public int resetScale() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.resetScale();
    }

    /**
     * 读取重量信息（主动查询）
     */
    public WeightInfo getWeightInfo() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getWeight();
    }

    // ------------------------------------------------------------
    // 打印机相关
    // ------------------------------------------------------------

    /**
     * 查询打印机状态
     */
    public int getStatus() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getPrinterStatus();
    }

    /**
     * 检查打印机连接
     */
    public boolean isEnabled() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.checkPrinterConnection();
    }

    /**
     * 是否存在打印机
     */
    public boolean isBusy() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.isPrinterExist();
    }

    /**
     * 连接打印机
     */
    public int openPrinter() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // The printer is opened through the helper's hidpos open call rather than a
        // printer-specific one.
        return helper.openHidpos();
    }

    /**
     * 打印
     */
    public int print(byte[] bytes, IPrintCallback callback) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.print(bytes, callback);
    }

    // ------------------------------------------------------------
    // 其它
    // ------------------------------------------------------------

    /**
     * 配置数据包超时时间
     */
    public boolean setSessionId(long timeout) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // The timeout is forwarded to the helper's package timeout setter, and its boolean result
        // is returned as is.
        return helper.setPackageTimeOut(timeout);
    }

    /**
     * 获取打印机切纸次数
     */
    public int getFlags() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getPrinterCutPaperTimes();
    }

    public int setDeviceLedState(int state) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.setDeviceLedState(state);
    }

    public int getTemperature() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // Invokes the helper's hidpos reset and returns its int result, so calling it triggers
        // that reset rather than only reading a value.
        return helper.resetHidpos();
    }

    public int getDeviceLedState() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getDeviceLedState();
    }

    public int getResult() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // Counterpart of setProtocol: this calls the helper's stopUpgrade, while setProtocol calls
        // startUpgrade with the product string.
        return helper.stopUpgrade();
    }

    public int getIndex() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return  helper.getPrinterConnectionType();
    }

    public int setProtocol(String product) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.startUpgrade(product);
    }

    public boolean setRange(int count, int count2) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // Both ints are passed to the helper's setDeviceID in the order received.
        return helper.setDeviceID(count, count2);
    }

    public int setLevel(int level) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // Writes the fault value that getState reads back through getFaultValue.
        return helper.setFaultValue(level);
    }

    public int getCount() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // Reads the device comm type that setTimeout writes through setDeviceCommType.
        return helper.getDeviceCommType();
    }

    public int setTimeout(int timeout) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // The argument is passed straight through as the device comm type value.
        return helper.setDeviceCommType(timeout);
    }

    public int getState() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getFaultValue();
    }

    public int setVolume(int volume) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // Writes the display rate that getMaxValue reads back.
        return helper.setDisplayRate(volume);
    }

    public int setSpeed(int brightness) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // Writes the display brightness that getBaudRate reads back.
        return helper.setDisplayBrightness(brightness);
    }

    public int getBaudRate() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return  helper.getDisplayBrightness();
    }

    public boolean isSupported(int getCodeMode) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // Reads the display enable state for the given int, the read side of setOption's
        // setDisplayEnable call.
        return helper.getDisplayEnable(getCodeMode);
    }

    public int setOption(int index, boolean flag) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.setDisplayEnable(index, flag);
    }

    public int getOffset() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getPrintedLength();
    }

    public int setLimits(float max, float step) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // Both floats go to the helper's setPrices in the order received.
        return helper.setPrices(max, step);
    }

    public int getStatusCode() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return  helper.getPrinterPaperType();
    }

    public int write(byte[] data) {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // The byte array is handed to the helper's sendData without copying or framing here.
        return helper.sendData(data);
    }

    public int getMaxValue() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getDisplayRate();
    }

    public String getModel() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // Returns the printer brand name string exactly as the helper gives it, including null.
        return helper.getPrinterBrandName();
    }

    public int getMode() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getScanStatus();
    }

    /**
     * The remaining getters alternate between scale and printer strings: scale version, printer
     * hardware version, scale vendor, printer firmware version, scale SDK version, printer serial
     * number and scale serial number, in that order.
     */
    public String getDeviceId() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getScaleVersion();
    }

    public String getVersionName() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getPrinterHardwareVersion();
    }

    public String getProductName() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getScaleVendor();
    }

    public String getSerialNumber() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getPrinterFirmwareVersion();
    }

    public String getManufacturer() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getScaleSDKVersion();
    }

    public String getFirmwareVersion() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        return helper.getPrinterSerialNo();
    }

    public String getDescription() {
        if (helper == null) {
            helper = new HardwareServiceHelper(context);
        }
        // Like the other string getters, no check or conversion is applied to the helper's result.
        return helper.getScaleSerialNo();
    }

}
