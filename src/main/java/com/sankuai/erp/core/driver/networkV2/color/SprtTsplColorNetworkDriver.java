/*
 * Builds a colour driver that keeps the TSPL network channel and transmitter of its parent. It
 * swaps in a colour TSPL instruction set and a job processor from SprtColorDriverUtil.
 */
package com.sankuai.erp.core.driver.networkV2.color;

import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.networkV2.TsplNetworkDriverV2;
import com.sankuai.erp.core.parser.instruction.color.SPRTColorTsplInstructionSet;
import com.sankuai.erp.core.utils.color.SprtColorDriverUtil;

/**
 * 功能描述：sprt Tspl指令集混合驱动彩印<br>
 */
public class SprtTsplColorNetworkDriver extends TsplNetworkDriverV2 {

    public static SprtTsplColorNetworkDriver create(String puid, DriverParams params, DriverParameter param) {
        // The factory overwrites the caller's params with a new colour TSPL instruction set in
        // debug mode, so any instruction set placed there before is replaced.
        params.setInstructionSet(new SPRTColorTsplInstructionSet());
        params.getInstructionSet().setDebug(true);
        return new SprtTsplColorNetworkDriver(puid, params, param);
    }


    public SprtTsplColorNetworkDriver(String puid, DriverParams params, DriverParameter parameter) {
        super(puid, params, parameter);
    }

    @Override
    protected CommonJobBuilder createJobBuilder() {
        // Uses the instruction set now in params, which is the colour one when the driver came
        // from create.
        return new CommonJobBuilder(records, SprtColorDriverUtil.createJobProcessor(params.getInstructionSet(), null, null));
    }
}
