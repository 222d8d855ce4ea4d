/*
 * Handles cash-drawer jobs in the processor chain. A job whose wrapper reports isOpenBox gets the
 * instruction set's cashDrawer bytes sent to the listener, and the byte count is returned.
 */
package com.sankuai.erp.core.parser.processor;

import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class CashBoxJobProcessor<E extends InstructionSet> extends AbstractJobProcessor<
        CommonJobBuilder.OnCommonBuildListener, E> {
    public CashBoxJobProcessor(E instructionSet) {
        super(instructionSet);
    }

    @Override
    protected boolean isExecuteCurrent(PrintJobWrapper jobWrapper) {
        return jobWrapper.isOpenBox();
    }

    @Override
    public int realProcess(PrintJobWrapper jobWrapper, DriverRecords driverRecords,
                                 CommonJobBuilder.OnCommonBuildListener onBuildListener) throws Exception {
        //是否支持开钱箱
        if (!mInstructionSet.isDither()) {
            // When isDither() is false, nothing is sent and 0 is returned, the same value process
            // gives for an unhandled job.
            return 0;
        }
        byte[] bytes = mInstructionSet.cashDrawer();
        onBuildListener.onBytesReady(bytes);
        // The count returned is the length of the bytes handed to the listener.
        return bytes.length;
    }

    @Override
    protected Logger getLogger() {
        return LoggerFactory.getLogger("CashBoxJobProcessor");
    }
}
