/*
 * Enumerates printer driver kinds, each with a numeric code, a prefix string, a local-driver flag
 * and a platform-support flag. The support flag is computed once while the enum class initializes,
 * by comparing Environment.getPlatform() with platform names, so a later platform change is not
 * reflected. fromType(int) and fromType(String) map stored values back to a constant and fall back
 * to USB when nothing matches.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.annotation.CallFromOutside;
import com.sankuai.erp.core.utils.KeepThis;

@KeepThis
public enum DriverType {
    /**
     * 商米驱动
     */
    SUNMI(0, "T1-GPIOINT", true, android()),
    /**
     * 网络驱动
     */
    NETWORK(1, "NETWORK", false, android() || windows() || macosx()),
    /**
     * usb驱动
     */
    USB(2, "USB", false, android() || windows() || macosx()),
    /**
     * 服务生
     */
    WAITER_SUMMIT(3, "T1-GPIOINT", true, android()),
    /**
     * 串口驱动
     */
    SERIAL(4, "SERIAL", true, android()),
    /**
     * 蓝牙打印机
     */
    BLUETOOTH(5, "BLUETOOTH", false, android()),

    /**
     * ACR厂商
     */
    ACR(6, "ACR-PRINTER", true, android()),

    /**
     * MTS4S
     */
    MTS4S(6, "MTS4S-PRINTER", true, android()),

    /**
     * MTS4S PLUS
     */
    MTS4Sp(6, "MTS4Sp-PRINTER", true, android()),
    /**
     * LANDI设备
     */
    VELLEREL(7, "AIDL_VELLEREL", true, android()),

    /**
     * Windows
     */
    WIN_DRIVER(8, "WINDOWS_DRIVER:", false, windows()),

    /**
     * 打印机代理
     */
    PRINTER_APP_DRIVER(9, "AIDL_PRINTER_APP", false, android()),

    NSD_DRIVER(10, "mtethernetprinter_", false, android()),

    /**
     * COMM口打印机
     */
    COMM_DRIVER(11, "COMM:", false, windows()),
    /**
     * CENTERM厂商
     */
    CENTERM_PRINTER(12, "CENTERM-PRINTER", true, android()),
    /**
     * 私有协议打印机
     */
    PRIVATE_PROTO(13, "PRIV-PROTO:", false, android() || windows()),
    /**
     * MTService厂商
     */
    MTServiceDriver(14, "MTSERVICE-PRINTER", true, android()),

    /**
     * 并口打印机
     */
    PARALLEL_DRIVER(15, "PARALLEL:", false, windows()),
    /**
     * HISTONE设备
     */
    HISTONE(16, "HISTONE", true, android()),
    /**
     * SED设备
     */
    SED(17, "SED", true, android()),

    ;

    /**
     * These checks feed each constant's supported argument, so they run during class
     * initialization.
     */
    private final static boolean android() {
        return "android".equals(Environment.getPlatform());
    }

    public static boolean macosx() {
        return "macosx".equals(Environment.getPlatform());
    }

    private final static boolean windows() {
        return "windows".equals(Environment.getPlatform());
    }

    /**
     * 驱动名称
     */
    public final String prefix;
    /**
     * 驱动编号
     */
    public final int type;

    public final boolean localDriver;

    private final boolean supported;

    DriverType(int type, String prefix, boolean localDriver, boolean supported) {
        this.type = type;
        this.prefix = prefix;
        this.localDriver = localDriver;
        this.supported = supported;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the first constant in declaration order whose code equals type. ACR, MTS4S and
     * MTS4Sp all carry 6, so fromType(6) always yields ACR, and an unknown code such as 99 gives
     * USB.
     */
    public static DriverType fromType(int type) {
        for (DriverType driver : DriverType.values()) {
            if (type == driver.getType()) {
                return driver;
            }
        }
        return USB;
    }

    /**
     * Matches when the stored prefix contains the argument, not the reverse, so the first declared
     * holder of a fragment wins: "GPIO" gives SUNMI rather than WAITER_SUMMIT, and "PRINTER" gives
     * ACR. A longer name such as "COMM:1" is contained in no prefix and gives USB. A null argument
     * makes String.contains throw NullPointerException.
     */
    public static DriverType fromType(String prefix) {
        for (DriverType driverType : DriverType.values()) {
            if (driverType.getPrefix().contains(prefix)) {
                return driverType;
            }
        }
        return USB;
    }

    /**
     * 是否当前平台所支持
     */
    @CallFromOutside
    public boolean isSupported() {
        return supported;
    }
}
