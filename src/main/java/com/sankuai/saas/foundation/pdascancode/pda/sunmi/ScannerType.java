package com.sankuai.saas.foundation.pdascancode.pda.sunmi;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(value = {
        ScannerType.DEFAULT,
        ScannerType.NONE,
        ScannerType.P2LITE,
        ScannerType.L2_NEWLAND_EM2096,
        ScannerType.L2_ZABRA_SE4710,
        ScannerType.L2_HONEYWELL_N3601,
        ScannerType.L2_HONEYWELL_N6603,
        ScannerType.L2_ZABRA_SE4750,
        ScannerType.L2_ZABRA_EM1350
})
@Retention(RetentionPolicy.SOURCE)
public @interface ScannerType {
    int DEFAULT = -1;
    // 未安装模块
    int NONE = 100;
    // P2 lite
    int P2LITE = 101;
    // L2 纽创力 EM2096
    int L2_NEWLAND_EM2096 = 102;
    // L2 征霸 SE4710
    int L2_ZABRA_SE4710 = 103;
    // L2 霍尼威尔 N3601
    int L2_HONEYWELL_N3601 = 104;
    // L2 霍尼威尔 N6603
    int L2_HONEYWELL_N6603 = 105;
    // L2 征霸 SE4750
    int L2_ZABRA_SE4750 = 106;
    // L2 征霸 EM1350
    int L2_ZABRA_EM1350 = 107;

}
