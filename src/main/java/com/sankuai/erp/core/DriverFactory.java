/*
 * Builds printer drivers through a factory object that is installed from outside with
 * setDriverFactory. createDriver2 rejects a missing factory or an empty puid and fills in defaults
 * for any other missing input. It then turns the brand and model strings into beans, works out the
 * driver type from the puid and passes everything to one of the factory's two overloads.
 * setDriverFactory must therefore run before the first createDriver2 call.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.ExtraParam;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.utils.DriverCreateUtil;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * Driver生成工厂
 */

public class DriverFactory {

    /**
     * Replaces the single shared factory that every later createDriver2 call uses; setting it to
     * null makes createDriver2 throw IllegalStateException again.
     */
    public static void setDriverFactory(IDriverFactory driverFactory) {
        DriverFactory.driverFactory = driverFactory;
    }

    /**
     * There are two creation paths: one receives only the brand and print type, the other receives
     * the resolved brand and model wrapped in DriverParams. createDriver2 picks one per call.
     */
    public interface IDriverFactory {
        Driver createDriver(String puid, DriverBrand brand, PrintType printType, DriverType driverType, ExtraParam extraParam);

        Driver createDriver(String puid, DriverParams params, DriverType driverType, ExtraParam extraParam);
    }

    private static IDriverFactory driverFactory;

    private static final Logger logger = LoggerFactory.getLogger("DriverFactory");

    /**
     * The checks run in a fixed order: a missing factory fails first with IllegalStateException,
     * then an empty puid fails with PUID_ERROR. Every other missing argument is defaulted rather
     * than rejected.
     */
    static Driver createDriver2(String puid, String brand, String model, PrintType printType, ExtraParam extraParam) throws PrinterException {
        if (driverFactory == null) {
            logger.warn("No Factory");
            throw new IllegalStateException("No Factory ！ You must onInit a Factory");
        }

        if (StringUtil.isEmpty(puid)) {
            logger.warn("createDriver() puid is null");
            throw new PrinterException(PrinterException.ErrorCode.PUID_ERROR);
        }

        if (printType == null) {
            logger.warn("createDriver() printType is null");
            printType = PrintType.ESC_THERMAL;
        }

        if (extraParam == null) {
            extraParam = new ExtraParam.Builder().build();
        }

        if (StringUtil.isEmpty(brand)) {
            logger.warn("createDriver() brand is null");
            brand = DriverBrand.OTHER.getBrand();
        }

        if (StringUtil.isEmpty(model)) {
            // This default depends on the brand, so it must come after the brand default above; an
            // empty brand and model end up as OTHER plus that brand's fallback model.
            model = DriverModel.fromBrandForOther(brand).getModel();
        }

        DriverType type = PuidUtils.detectDriverType(puid);
        DriverBrand driverBrand = DriverBrand.fromBrand(brand);
        DriverModel driverModel = DriverModel.fromModel(driverBrand, model);
        DriverParams params = new DriverParams(driverBrand, driverModel);

        logger.info("createDriver() puid -> {} brand -> {} type -> {} printType-> {} model -> {}",
                puid, driverBrand.getBrand(), type.getType(), printType.getType(), driverModel.getModel());

        // 特殊场景下只按品牌创建驱动
        boolean isSpecialScenarios = DriverCreateUtil.isDriverV2(extraParam);
        // printType reaches the factory only on the brand-only path; on the DriverParams path it
        // is only written to the log line above.
        Driver driver = isSpecialScenarios
                ? driverFactory.createDriver(puid, driverBrand, printType, type, extraParam)
                : driverFactory.createDriver(puid, params, type, extraParam);
        return driver;
    }
}
