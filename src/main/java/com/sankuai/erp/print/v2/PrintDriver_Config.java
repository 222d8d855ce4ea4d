package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.FontWidthParameter;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.driver.DriverParameter;

/**
 * Driver settings for a driver's params, read from the tables of {@link PrintDriver_Config_V2}
 * (keyed by driver type, brand and print type).
 */
public final class PrintDriver_Config {

    private PrintDriver_Config() {
    }

    /**
     * The params' own instruction set, or the one configured for their driver type, brand and print
     * type, as ESC and TSPL sets.
     */
    public static DriverInstructionSet getDriverInstructionSet(DriverParams params) {
        DriverParams source = params;
        if (params.getInstructionSet() == null && params.getDriverType() != null && params.getBrand() != null) {
            source = PrintDriver_Config_V2.getDriverParams(params.getDriverType(), printType(params), params.getBrand());
        }
        return new DriverInstructionSet(source.smartCastTsplInstructionSet(), source.smartCastEscInstructionSet());
    }

    /**
     * Flow control of bitmap jobs.
     */
    public static FlowControlParameter getFlowControlParameter(DriverType driverType, DriverParams params) {
        return parameter(driverType, params).getBitmapParameter();
    }

    /**
     * Flow control of all other jobs.
     */
    public static FlowControlParameter getFlowControlParameter2(DriverType driverType, DriverParams params) {
        return parameter(driverType, params).getFlowControlParameter();
    }

    public static ConnectionParameter getConnectionParameter(DriverType driverType, DriverParams params) {
        return parameter(driverType, params).getConnectionParameter();
    }

    public static FontWidthParameter getFontWidthParameter(DriverType driverType, DriverParams params) {
        return parameter(driverType, params).getFontWidthParameter();
    }

    private static DriverParameter parameter(DriverType driverType, DriverParams params) {
        DriverBrand brand = params.getBrand() == null ? DriverBrand.OTHER : params.getBrand();
        return PrintDriver_Config_V2.getDriverParameter(driverType, printType(params), brand);
    }

    /**
     * The params' print type, else the one the printer model's hardware implies (receipt by default).
     */
    private static PrintType printType(DriverParams params) {
        if (params.getPrintType() != null) {
            return params.getPrintType();
        }
        return PrintType.ofHardwareType(params.getModel() == null ? null : params.getModel().getWareType());
    }
}
