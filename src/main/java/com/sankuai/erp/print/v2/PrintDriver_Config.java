package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.FontWidthParameter;
import com.sankuai.erp.core.driver.DriverParameter;

/**
 * Driver settings for a driver's params, read from the tables of {@link PrintDriver_Config_V2}
 * (keyed by driver type, brand and print type).
 */
public final class PrintDriver_Config {

    private PrintDriver_Config() {
    }

    /**
     * The params' own instruction set, or the configured one when it has none, as ESC and TSPL sets.
     */
    public static DriverInstructionSet getDriverInstructionSet(DriverParams params) {
        DriverParams source = params.getInstructionSet() != null ? params
                : PrintDriver_Config_V2.getDriverParams(params.getDriverType(), params.getPrintType(), params.getBrand());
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
        return PrintDriver_Config_V2.getDriverParameter(driverType, params.getPrintType(), params.getBrand());
    }
}
