/*
 * Builds a USB printer driver whose instruction set depends on the print type and whose jobs go
 * through a processor from SprtColorDriverUtil.
 */
package com.sankuai.erp.print.v2.color;

import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.parser.instruction.color.SPRTColorTsplInstructionSet;
import com.sankuai.erp.core.utils.color.SprtColorDriverUtil;
import com.sankuai.erp.print.v2.AndroidUsbDriver;

public class SprtColorAndroidUsbDriver extends AndroidUsbDriver {

    /**
     * Mutates the given params: TSPL thermal gets SPRTColorTsplInstructionSet, and any other print
     * type gets CommonEscInstrutionSet with copies set to 5.
     */
    public static SprtColorAndroidUsbDriver create(String context, DriverParams params, DriverParameter mDriverParmeter) {
        if (params.getPrintType() == PrintType.TSPL_THERMAL) {
            params.setInstructionSet(new SPRTColorTsplInstructionSet());
        } else {
            params.setInstructionSet(new CommonEscInstrutionSet());
            params.getInstructionSet().setCopies(5);
        }
        // Applied to whichever set was chosen, so both branches share max size 32 and debug on.
        params.getInstructionSet().setMaxSize(32);
        params.getInstructionSet().setDebug(true);
        // Built after the set is final, so the smart casts see it.
        DriverInstructionSet driverInstructionSet = new DriverInstructionSet(params.smartCastTsplInstructionSet(), params.smartCastEscInstructionSet());
        return new SprtColorAndroidUsbDriver(context, params, mDriverParmeter, DriverType.USB, driverInstructionSet);
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        // Creates a new builder on each call, from the driver records and the params' instruction
        // set, with the two other processor arguments null.
        return new CommonJobBuilder(mDriverRecords, SprtColorDriverUtil.createJobProcessor(mDriverParams.getInstructionSet(), null, null));
    }

    public SprtColorAndroidUsbDriver(String identification, DriverParams params, DriverParameter parser, DriverType deviceType, DriverInstructionSet pInstructionSet) {
        super(identification, params, parser, deviceType, pInstructionSet);
    }
}
