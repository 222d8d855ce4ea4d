/*
 * Turns the start and end controls of a print job into Landi Printer.Step lists. At the start it
 * adds an optional text step with a print code formatted from the driver's job count, and at the
 * end an optional paper-cut step. Each method returns an empty list when its option is off, and it
 * logs any exception instead of passing it on.
 */
package com.sankuai.erp.print.v2;

import com.landicorp.android.eptapi.device.Printer;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.parser.generator.ControlConverter;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class VellerelControlConverter implements ControlConverter<List<Printer.Step>> {

    private static final Logger LOGGER = LoggerFactory.getLogger("EscInstructionControlConverter");

    /**
     * This supplies the count that fills the print-code format.
     */
    private final DriverRecords records;

    public VellerelControlConverter(DriverRecords records) {
        this.records = records;
    }

    @Override
    public List<Printer.Step> convertStart(PrintJobWrapper wrapper) {
        List<Printer.Step> steps = new ArrayList<>();
        try {
            if (wrapper.isEnablePrintCode()) {
                String startPrintCodeFormat = wrapper.getStartPrintCodeFormat();
                // The count from records fills startPrintCodeFormat. The added newline keeps the
                // string non-empty, so createTextStep never returns null here.
                String printCode = StringUtil.formatToGbkString(startPrintCodeFormat, records.getCount()) + "\n";
                steps.add(VellerelPrinterStep.createTextStep(printCode));
            }
        } catch (Exception e) {
            LOGGER.error("buildPreControl -> ", e);
        }
        return steps;
    }

    @Override
    public List<Printer.Step> convertEnd(PrintJobWrapper wrapper) {
        List<Printer.Step> steps = new ArrayList<>();
        try {
            // The step list holds at most one cut step, added only when the job asks for a paper
            // cut.
            if (wrapper.isCutPaper()) {
                steps.add(VellerelPrinterStep.createCutStep());
            }
        } catch (Exception e) {
            LOGGER.error("buildAfterControl -> ", e);
        }
        return steps;
    }
}
