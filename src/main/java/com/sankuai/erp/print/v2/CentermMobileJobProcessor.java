/*
 * Bitmap job processor for Centerm devices that accepts only ESC_XML jobs on a supported printer
 * model. It wraps the regular job build between the start and end steps of a
 * CentermControlConverter. The converter's text is therefore added through CentermMobileService
 * before the job content is built.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.driver.BitmapJobBuilder;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.generator.ControlConverter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.processor.BitmapJobProcessor;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * Centerm打印处理器，在任务内容前后加入控制指令
 *
 */
public class CentermMobileJobProcessor<E extends EscInstructionSet> extends BitmapJobProcessor<E> {
    public CentermMobileJobProcessor(E instructionSet, ReceiptHandler handler, ReceiptXmlParseController<PrintElement> controller) {
        super(instructionSet, handler, controller);
    }

    @Override
    protected Logger getLogger() {
        // A new logger is fetched from the factory on every call instead of being kept in a field.
        return LoggerFactory.getLogger("CentermMobileJobProcessor");
    }

    @Override
    protected boolean isExecuteCurrent(PrintJobWrapper jobWrapper) {
        // Both conditions must hold; another job type, or an unsupported model, makes this
        // processor decline the job.
        return CentermMobileService.isSupportedPrinterModel() && jobWrapper.getType() == JobType.ESC_XML;
    }

    @Override
    protected int realProcess(PrintJobWrapper jobWrapper, DriverRecords records, BitmapJobBuilder.OnBitmapBuildListener buildListener) throws Exception {
        // A new converter for each job is bound to the current records, so the print code carries
        // this job's count.
        ControlConverter<Void> controlConverter = new CentermControlConverter(records);
        controlConverter.convertStart(jobWrapper);
        int count = 0;
        // The returned count comes only from buildJob; the converter steps add nothing to it. If
        // buildJob throws, convertEnd is skipped and the exception reaches the caller.
        count += buildJob(jobWrapper, buildListener);
        controlConverter.convertEnd(jobWrapper);
        return count;
    }
}
