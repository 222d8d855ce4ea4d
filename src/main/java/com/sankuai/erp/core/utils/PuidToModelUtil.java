/*
 * Maps a printer puid to a DriverModel by testing it against a fixed series of marker constants
 * with contains(), returning the model of the first marker found, in the order written.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverModel;

/**
 * puid转换成设备详细型号
 */
public class PuidToModelUtil {
    private static final String gpPrefixA = "";
    private static final String rp58aPrefix = "";
    private static final String gpA2Prefix = "";
    private static final String spPrefix = "";
    private static final String hsPrefix = "";
    private static final String fkPrefix = "";

    /**
     * 根据puid判断类型
     *
     * @param puid  搜索到的打印机的唯一标识
     * @param brand 品牌
     */
    public static DriverModel toDriverModel(String puid, String brand) {
        // A null or empty puid gives null, and so does a puid that matches no marker.
        if (StringUtil.isEmpty(puid)) {
            return null;
        }

        // Checks use contains rather than startsWith and the first hit wins, so a puid holding
        // several markers resolves by this order; only this first match also looks at brand,
        // giving GP_58MBIII for the GPrinter brand string and MTDP_58MBIII for any other brand
        // value.
        if (puid.contains(gpPrefixA)) {
            if (CommonUtils.isEqualNullSafe(DriverBrand.GPrinter.getBrand(), brand)) {
                return DriverModel.GP_58MBIII;
            }
            return DriverModel.MTDP_58MBIII;
        }
        if (puid.contains(gpA2Prefix)) {
            return DriverModel.GP_A2;
        }
        if (puid.contains(spPrefix)) {
            return DriverModel.SP_POS587U;
        }
        if (puid.contains(hsPrefix)) {
            return DriverModel.HS_58901;
        }
        if (puid.contains(fkPrefix)) {
            return DriverModel.FK_POS80;
        }
        if (puid.contains(rp58aPrefix)) {
            return DriverModel.RP58A;
        }
        return null;
    }
}
