/*
 * Chooses a concrete network driver class for a printer. The five-argument overload builds
 * network-package drivers: TSPL hardware comes first, then the two dot-matrix models, then a
 * switch on the brand derived from the model. The three-argument overload builds networkV2
 * drivers: it picks first by print type, then by the brand's enum position. Both are protected
 * helpers for the subclasses that implement IDriverFactory.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverHardWareType;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.network.BTP_M300_BumpNetworkDriver;
import com.sankuai.erp.core.driver.network.CommonBumpNetworkDriver;
import com.sankuai.erp.core.driver.network.GPSpecialNetworkDriver;
import com.sankuai.erp.core.driver.network.MTPrtNetworkDriver;
import com.sankuai.erp.core.driver.network.NetworkDriver;
import com.sankuai.erp.core.driver.network.ProfessionNetworkDriver;
import com.sankuai.erp.core.driver.network.RPNetworkDriver;
import com.sankuai.erp.core.driver.network.SNBCNetworkDriver;
import com.sankuai.erp.core.driver.network.SNBCScreenNetworkDriver;
import com.sankuai.erp.core.driver.network.SPRTNetworkDriver;
import com.sankuai.erp.core.driver.network.XPNetworkDriver;
import com.sankuai.erp.core.driver.networkV2.BumpNetworkDriverV2;
import com.sankuai.erp.core.driver.networkV2.MTNetworkDriverV2;
import com.sankuai.erp.core.driver.networkV2.NetworkDriverV2;
import com.sankuai.erp.core.driver.networkV2.OtherNetworkDriverV2;
import com.sankuai.erp.core.driver.networkV2.SPRTNetworkDriverV2;
import com.sankuai.erp.core.driver.networkV2.TsplNetworkDriverV2;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * @description：通用默认驱动工厂。提供默认的通用驱动创建
 */
public abstract class DefaultDriverFactory implements DriverFactory.IDriverFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger("DefaultDriverFactory");

    /**
     * 判断目标驱动是否为原点阵类驱动
     */
    private boolean isDumpDriver(DriverModel model) {
        // Null-safe, so a null model is simply not a dot-matrix driver.
        return CommonUtils.isEqualNullSafe(model, DriverModel.BTP_M300)
                || CommonUtils.isEqualNullSafe(model, DriverModel.EPSON_TM_U288);
    }

    /**
     * @description ：网络驱动生成
     */
    protected Driver createNetworkDriver(String puid, DriverParams params, DriverType type, DriverInstructionSet instructionSet,
                                      DriverParameter parameter) {
        DriverModel model = params.getModel();

        // TSPL hardware is handled before brand mapping, so its brand never affects the choice.
        if (model != null && model.getWareType() == DriverHardWareType.TSPL) {
            return new NetworkDriver(puid, params, parameter, type, instructionSet);
        }

        DriverBrand realBrand = params.getBrand();
        // When a model is known, the brand mapped from it replaces the brand in params.
        if (null != model) {
            realBrand = DriverModel.mapToRealBrand(model.getModel()).getBrand();
        }

        // 点阵类驱动有自己的单独驱动实现
        if (isDumpDriver(model)) {
            // BTP_M300 has a dedicated class; EPSON_TM_U288 uses the common dot-matrix driver.
            return CommonUtils.isEqualNullSafe(model, DriverModel.BTP_M300) ?
                    new BTP_M300_BumpNetworkDriver(puid, params, parameter, type, instructionSet) :
                    new CommonBumpNetworkDriver(puid, params, parameter, type, instructionSet);
        }

        LOGGER.info("createNetworkDriver()-> params ={},realBrand={}",  params, realBrand);
        // realBrand must be non-null here, since a switch on a null enum throws
        // NullPointerException. Brands not listed fall back to NetworkDriver.
        switch (realBrand) {
            case GPrinter:
                return new GPSpecialNetworkDriver(puid, params, parameter, type, instructionSet);
            case SPRT:
                return new SPRTNetworkDriver(puid, params, parameter, type, instructionSet);
            case XPrinter:
                return new XPNetworkDriver(puid, params, parameter, type, instructionSet);
            case SNBC:
                return new SNBCNetworkDriver(puid, params, parameter, type, instructionSet);
            case ZQ:
                return new NetworkDriver(puid, params, parameter, type, instructionSet);
            case RP:
                return new RPNetworkDriver(puid, params, parameter, type, instructionSet);
            case MT80:
                return new SNBCScreenNetworkDriver(puid, params, parameter, type, instructionSet);
            case PROFESSION_OTHER:
                return new ProfessionNetworkDriver(puid, params, parameter, type, instructionSet);
            case EPSON:
                return new CommonBumpNetworkDriver(puid, params, parameter, type, instructionSet);
            case MTPRT:
                return new MTPrtNetworkDriver(puid, params, parameter, type, instructionSet);
            default:
                return new NetworkDriver(puid, params, parameter, type, instructionSet);
        }
    }

    protected Driver createNetworkDriver(String puid, DriverParams params, DriverParameter parameter) {
        LOGGER.info("createNetworkDriver()-> puid:{},params ={}", puid, params);

        // Print type is checked first, so TSPL and dot-matrix printers get their V2 drivers
        // whatever their brand.
        if (params.getPrintType() == PrintType.TSPL_THERMAL) {
            return new TsplNetworkDriverV2(puid, params, parameter);
        } else if (params.getPrintType() == PrintType.ESC_BUMP) {
            return new BumpNetworkDriverV2(puid, params, parameter);
        }
        // 按品牌的枚举序号选择驱动
        switch (params.getBrand().ordinal()) {
            case 1:
                return new SPRTNetworkDriverV2(puid, params, parameter);
            case 17:
            case 18:
            case 19:
                return new MTNetworkDriverV2(puid, params, parameter);
            case 42:
                return new OtherNetworkDriverV2(puid, params, parameter);
            default:
                return new NetworkDriverV2(puid, params, parameter);
        }
    }
}
