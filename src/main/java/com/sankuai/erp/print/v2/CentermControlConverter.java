/*
 * Adds an optional print code at the start of a Centerm job through CentermMobileService and does
 * nothing at the end. Both methods return null, the only value of the Void type.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.parser.generator.ControlConverter;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 打印控制指令转换器
 *
 */
public class CentermControlConverter implements ControlConverter<Void> {

    private static final Logger logger = LoggerFactory.getLogger("EscInstructionControlConverter");

    /**
     * Source of the count that is formatted into the print code.
     */
    private final DriverRecords records;

    public CentermControlConverter(DriverRecords records) {
        this.records = records;
    }

    @Override
    public Void convertStart(PrintJobWrapper jobWrapper) {
        try {
            if (jobWrapper.isEnablePrintCode()) {
                // The start-code format is filled with the records count and turned into a GBK
                // string before being added as text. Jobs with the print code disabled add
                // nothing.
                CentermMobileService.addText(0, 1, StringUtil.formatToGbkString(jobWrapper.getStartPrintCodeFormat(), records.getCount()));

            }
        } catch (Exception ex) {
            // Errors are logged and swallowed, so the job goes on without the print code.
            logger.error("buildPreControl -> ", ex);
        }
        return null;
    }

    @Override
    public Void convertEnd(PrintJobWrapper jobWrapper) {
        return null;
    }

}
