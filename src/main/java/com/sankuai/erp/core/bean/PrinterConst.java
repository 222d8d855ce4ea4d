/*
 * Gathers the fixed values the printing code shares: serial and channel defaults, device file
 * paths, key strings, operating-system identifiers, slash-separated brand ids, device model names,
 * driver prefixes, tag strings and shell commands that write 0 or 1 to sysfs files. Every member
 * is public static final, so the class keeps no state and callers read the values directly. The
 * Bluetooth UUID and the GBK charset are the only object constants, and both are built once when
 * the class initializes.
 */
package com.sankuai.erp.core.bean;

import java.nio.charset.Charset;
import java.util.UUID;

public class PrinterConst {


    /**
     * Default serial rate value. SerialDeviceParams.defaultParams takes its rate from CommConfig
     * instead, so the two are set in separate places.
     */
    public static final int SERIAL_DEFAULT_BOUND_RATE = 9600;

    public static final int DEFAULT_CHANNEL_FLOW_SIZE = 512;
    public static final int DEFAULT_CHANNEL_FLOW_INTERVAL = 500;


    public static final String HAO_SHUN = "HS3203";
    /**
     * Directory prefix for serial device files. It ends with a slash so that a device name can be
     * appended directly.
     */
    public static final String SERIAL_ROOT_PATH = "/dev/";

    public static final String MAIN_BOARD_PORT = "/mnt/private/config/mainboardport.config";

    public static final String POI_ID = "poiID";
    public static final String POI_NAME = "poiName";
    public static final String MERCHANT_ID = "merchantID";

    public static final String OS_WINDOWS = "windows";
    public static final String OS_MACOSX = "macosx";
    public static final String OS_ANDROID = "android";
    public static final String OS_OTHER = "other";

    /**
     * T1 holds the lower-case value t1host while T2 holds the upper-case T2, so compare against
     * the values and not the constant names.
     */
    public static final String T1 = "t1host";
    public static final String T2 = "T2";

    /**
     * Brand ids use the same slash-separated form as the SPRT entry below, whose comment reads the
     * parts as vendor and product ids. BRAND_PUID_FUKUN extends the BRAND_PUID_RONGTA_OR_AIBAO
     * value with a third segment.
     */
    public static final String BRAND_PUID_FUKUN = "/4070/33054/00130011022DD8DD000012BB";
    public static final String BRAND_HAOSHUN = "/1155/1803";
    public static final String BRAND_JUNRONG = "/10473/649";
    /**
     * BRAND_GPRINTER is a prefix of the LABEL, 58_BLUETOOTH and 58_USB ids, so a prefix or
     * contains test on it also matches those longer ids.
     */
    public static final String BRAND_GPRINTER = "/26728";
    public static final String BRAND_GPRINTER_LABEL = "/26728/1280";
    /**
     * 蓝牙串口服务 UUID
     */
    public static final UUID BLUETOOTH_UUID_COM = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final String BRAND_GRPINTER_58 = "/1137/85";
    public static final String BRAND_GPRINTER_58_BLUETOOTH = "/26728/512";
    public static final String BRAND_GPRINTER_58_USB = "/26728/1536";

    /**
     * This value is a prefix of BRAND_PUID_FUKUN, so a prefix or contains test on it also matches
     * that longer id.
     */
    public static final String BRAND_PUID_RONGTA_OR_AIBAO = "/4070/33054";
    //"1155/22304"为SPRT热敏 VID= 1155，PID= 22304
    public static final String BRAND_PUID_SPRT = "/1155/22304";

    public static final String DPOS = "dpos";

    /**
     * Resolved once at class load. Charset.forName throws if the runtime has no GBK support, and
     * the whole class would then fail to initialize.
     */
    public static final Charset GBK = Charset.forName("GBK");


    /**
     * Sunmi product
     */
    public static final String V1 = "V1";
    /**
     * Several model values differ from their constant names in case or punctuation, such as V1s_G
     * holding V1s-G and L1531_d holding L1531_d with a lower-case d, so matches must use the
     * values.
     */
    public static final String V1s = "V1s";
    public static final String V1s_G = "V1s-G";
    public static final String N2 = "N2";
    /*带显示屏N2*/
    public static final String N2_D = "N2_d";
    public static final String L1531 = "L1531";
    public static final String L1531_d = "L1531_d"; //带显示屏t1s
    public static final String P2 = "P2";
    public static final String T1_P_A_CM = "T1Host-P-A-CM";
    public static final String D1 = "D1";
    public static final String D1S = "D1s";
    public static final String D1S_D = "D1s_d";//带显示屏D1s
    public static final String D2 = "D2";
    public static final String D2S = "D2s";
    public static final String X2 = "X2";
    public static final String DCS_S1 = "DCS-S1";
    public static final String DCS_26S = "DCS-26S";
    public static final String DCS_26D = "DCS-26D";

    public static final String CENTERM_K9 = "K9";

    public static final String LIANDI_AECR_C5_PRO = "AECR C5 PRO";
    public static final String LIANDI_AECR_C9 = "AECR C9";
    public static final String LIANDI_APOS_A8 = "APOS A8";

    public static final String SABAO_S12 = "S12";
    public static final String SABAO_S12M = "S12M";
    public static final String SABAO_S12X = "S12X";
    public static final String SABAO_S23 = "S23";
    public static final String SABAO_S25 = "S25";
    public static final String SABAO_S25X = "S25X";
    public static final String SABAO_S26 = "S26";

    // 大中华胜天设备
    public static final String MT_A1 = "MT-A1";
    public static final String MT_A3S = "MT-A3S";
    public static final String MT_A3D = "MT-A3D";
    public static final String MT_A4 = "MT-A4";
    public static final String MT_A4C = "MT-A4C";
    public static final String MT_A5 = "MT-A5";
    public static final String MT_L4 = "MT-L4";
    public static final String MT_S1 = "MT-S1";
    public static final String MT_S4 = "MT-S4";
    public static final String MT_S4Mini = "MT-S4_Mini";
    public static final String MT_S4S = "MT-S4S";
    public static final String MT_S4Sp = "MT-S4Sp";
    public static final String ZQ_A8056 = "ZQ-A8056";
    public static final String TPS680 = "TPS680";
    public static final String TPS650 = "TPS650";
    public static final String TPS615 = "TPS615";
    public static final String TPS650_MT1 = "TPS650mt1";
    public static final String TPS618A = "MTDP-618A";
    public static final String TPS619A = "MTDP-619A";

    public static final String BLUETOOTH_DRIVER_PREFIX = "BLUETOOTH";
    public static final String SERIAL_DRIVER_PREFIX = "SERIAL";
    public static final String SED_TKS = "TKS";
    public static final String SED_300 = "SED300";
    public static final String QBOSSI = "QBOSSI_printer";
    public static final String ACR_2_0 = "ACR2.0";
    public static final String TPS682 = "ACR1.1";

    public static final String HISTONE_HS210R = "hs210r";
    public static final String HISTONE_HS6500R = "hs6500r";
    public static final String HISTONE_HK316 = "hk316";
    public static final String HISTONE_HM626R = "hm626r";
    public static final String HISTONE_HS520R = "hs520r";
    public static final String HISTONE_HK526 = "hk526";

    /*
     *jqtek厂商
     */
    public static final String JQTEK_JLP352 = "JLP352";


    public static final String TAG_SUNMI = "PTR|SUNMI";
    public static final String TAG = "PrintSDK";
    public static final String TAG_TEMPLATE = "PTR|TEMPLATE";

    /**
     * An intent action string, followed by two shell commands that write 0 and 1 to the same sysfs
     * file and differ only in that digit.
     */
    public static final String SABAO_N5_CAISHER_ACTION = "android.intent.money_test.action";
    public static final String SABAO_N5_CAISHER_CMD1 = "echo 0 > /sys/devices/platform/att_test/test";
    public static final String SABAO_N5_CAISHER_CMD2 = "echo 1 > /sys/devices/platform/att_test/test";

    /**
     * Shell commands that write 1 and 0 to one sysfs file. Unlike the pair above, they end with a
     * space and a line break, and here CMD1 writes 1 where the CMD1 above writes 0.
     */
    public static final String DELI_CAISHER_CMD1 = "echo 1 > /sys/class/neostra_gpioctl/dev/gpioctl \n";
    public static final String DELI_CAISHER_CMD2 = "echo 0 > /sys/class/neostra_gpioctl/dev/gpioctl \n";

    /**
     * 厂商id
     */
    public static final String BRAND_DELI = "Deli";

}
