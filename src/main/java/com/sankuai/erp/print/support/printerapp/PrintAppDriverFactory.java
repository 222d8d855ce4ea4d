/*
 * Creates printer drivers and decides for each one whether it goes through the print app as a
 * proxy or is built as a real driver. Both createDriver overloads end in the params-based one. It
 * first builds a DriverParameter from the PrintDriver_Config lookups. Then, when the app is
 * installed, it returns a PrintAppServiceDriver in two cases: for serial or USB drivers the app
 * must support the puid, and for other types the app must report some status other than NOT_EXIST.
 * In every other case it hands off to the base factory, choosing the V2 or classic overload from
 * the extra parameters.
 */
package com.sankuai.erp.print.support.printerapp;

import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.ExtraParam;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.FontWidthParameter;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.utils.DriverCreateUtil;
import com.sankuai.erp.print.utils.ProfessionUtil;
import com.sankuai.erp.print.v2.AndroidDriverFactory;
import com.sankuai.erp.print.v2.AndroidEnvironment;
import com.sankuai.erp.print.v2.PrintDriver_Config;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 定制化AndroidDriverFactory，打印APP可用时创建PrintAppServiceDriver，否则创建真实驱动
 */
class PrintAppDriverFactory extends AndroidDriverFactory {
    private static final Logger logger = LoggerFactory.getLogger("PrintAppDriverFactory");

    static final PrintAppDriverFactory INSTANCE;

    private PrintAppDriverFactory() {}

    @Override
    public Driver createDriver(String puid, DriverParams params, DriverType type, ExtraParam extraParam) {
        //根据brand和type转换后去找对应的指令集配置，保证类型和参数的统一
        final DriverInstructionSet instructionSet = PrintDriver_Config.getDriverInstructionSet(params);
        // The connection, flow-control, ack-pack and font-width parameters are all looked up from
        // the same type and params, so the proxy driver and the real driver get the same settings.
        FlowControlParameter flowControlParameter = PrintDriver_Config.getFlowControlParameter(type, params);
        FlowControlParameter acknowledgePackParam = PrintDriver_Config.getFlowControlParameter2(type, params);
        ConnectionParameter connectionParameter = PrintDriver_Config.getConnectionParameter(type, params);
        FontWidthParameter fontWidthParameter = PrintDriver_Config.getFontWidthParameter(type, params);
        // extraParam is dereferenced here and must not be null.
        params.setDriverVersion(extraParam.driverVersion);
        // Each lookup result has toString called on it, so any null returned by PrintDriver_Config
        // throws at this point, before a driver is created.
        logger.debug("params -> {} type -> {} parameter -> {}{}{}", params.toString(), type.getPrefix(),
                connectionParameter.toString(), flowControlParameter.toString(), acknowledgePackParam.toString());
        DriverParameter parameter = new DriverParameter(connectionParameter, flowControlParameter, acknowledgePackParam,
                fontWidthParameter);

        //判断是否需要切换成代理模式
        if (PrintAppSupportHelper.isAppInstalled(AndroidEnvironment.getContext())) {
            // Serial and USB printers are attached to the device. The app is asked whether it can
            // drive that puid, while other connection types are judged by the status the app
            // reports.
            if (DriverType.SERIAL == type || DriverType.USB == type) {
                if (PrintAppManager.getInstance().isDeviceSupported(puid)) {
                    logger.debug("createDriver->打印APP模式->puid={},brand={},type={}", puid, params.getBrand(), type);
                    // Profession settings are applied only on this serial/USB proxy path, not on
                    // the status-based path below.
                    ProfessionUtil.applyProfessionSettings(puid, params, instructionSet);
                    return new PrintAppServiceDriver(puid, params, parameter, type, instructionSet);
                }
            } else {
                int statusCode = PrintAppManager.getInstance().queryPrinterStatus(puid);
                // Any status other than NOT_EXIST, whatever it is, counts as the app knowing this
                // printer.
                if (DriverStatus.NOT_EXIST != DriverStatus.fromCode(statusCode)) {
                    logger.debug("createDriver->打印APP模式->puid={},brand={},type={}", puid, params.getBrand(), type);
                    return new PrintAppServiceDriver(puid, params, parameter, type, instructionSet);
                }
            }
        }

        //不走打印APP代理时，直接创建真实驱动
        logger.debug("createDriver->真实驱动->puid={},brand={},type={}", puid, params.getBrand(), type);
        // Calling through super reaches the base implementation of the brand-based overload
        // directly, not the override below, which would route back into this method.
        return DriverCreateUtil.isDriverV2(extraParam)
                ? super.createDriver(puid, params.getBrand(), params.getPrintType(), params.getDriverType(), extraParam)
                : super.createDriver(puid, params, type, extraParam);
    }

    @Override
    public Driver createDriver(String puid, DriverBrand definedDriverBrand, PrintType printType, DriverType driverType,
                               ExtraParam extraParam) {
        // The fourth constructor argument is left null.
        DriverParams params = new DriverParams(definedDriverBrand, driverType, printType, null);
        // The model is derived from the brand alone, since this entry point carries no model.
        params.setModel(DriverModel.fromBrandForOther(definedDriverBrand.getBrand()));
        params.setDriverVersion(extraParam.driverVersion);
        // Delegates so that this entry point goes through the same proxy-or-real decision as the
        // params-based overload.
        return createDriver(puid, params, driverType, extraParam);
    }

    static {
        INSTANCE = new PrintAppDriverFactory();
    }
}
