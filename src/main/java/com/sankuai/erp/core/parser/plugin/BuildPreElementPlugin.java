/*
 * Prepends header elements to a print receipt's element list before layout: in offline mode a
 * jobId line and a driver-type line, and for a repeat job a flex row marking it as a reprint.
 * apply validates its inputs and hands off to addHeaderElements, which subclasses may override;
 * TSPL_XML jobs get no header. Because every insert goes to index 0, the last insert ends up
 * first.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.ReceiptUitl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BuildPreElementPlugin implements ConverterPlugin<PrintReceiptData<PrintElement>> {

    /**
     * 打印任务
     */
    protected final PrintJobWrapper jobWrapper;

    protected static final int ZERO = 0;

    public BuildPreElementPlugin(PrintJobWrapper jobWrapper) {
        this.jobWrapper = jobWrapper;
    }

    /**
     * 构造重复打印的头部
     *
     */
    private PrintElement buildRepeatElement(PrintReceiptConfig printReceiptConfig) {
        // 构造主标
        PrintElement mainTitle = ReceiptUitl.createPlainText("请与上一张单据核对是否重复", printReceiptConfig.getChineseSize());
        mainTitle.elementId = "flex-item";

        // 构造副标题
        PrintElement viceTitle = ReceiptUitl.createTextElement("*补打*", true, true, printReceiptConfig.getChineseSize());
        viceTitle.elementId = "flex-item";

        // The vice title is added before the main title, so the reprint mark comes first in the
        // flex row.
        List<PrintElement> childElements = new ArrayList<>();
        childElements.add(viceTitle);
        childElements.add(mainTitle);

        PrintElement element = new PrintElement();
        element.childElements = childElements;
        element.elementId = "flex-layout";
        element.receiptLayout = ReceiptLayout.defaultLayout();
        return element;
    }


    /**
     * 添加jobId，重复打印
     */
    @Override
    public void apply(PrintReceiptData<PrintElement> printReceiptData, PrintReceiptParams printReceiptParams) throws Exception {
        Objects.requireNonNull(printReceiptData, "BuildPreElementPlugin -> receiptData is null");
        List<PrintElement> printElementList = printReceiptData.getElements();

        // An empty receipt returns before the params check, so null params or a null config only
        // raise an exception for a non-empty receipt.
        if (CollectionsUtil.isEmpty(printElementList)) {
            return;
        }

        if (printReceiptParams == null || printReceiptParams.getPrintReceiptConfig() == null) {
            throw new NullPointerException("BuildPreElementPlugin -> printReceiptParams or printReceiptParams.getPrintReceiptConfig() is null");
        }
        PrintReceiptConfig printReceiptConfig = printReceiptParams.getPrintReceiptConfig();
        addHeaderElements(printElementList, printReceiptParams.getJobType(), printReceiptConfig);
    }

    /**
     * 添加jobId，重复打印
     * @param printElementList 打印元素列表
     * @throws PrinterException 打印的异常信息
     */
    protected void addHeaderElements(List<PrintElement> printElementList,
                                     JobType jobType,
                                     PrintReceiptConfig printReceiptConfig) throws PrinterException {
        // TSPL_XML jobs return before the job wrapper is read, so no header is added for them.
        if (JobType.TSPL_XML == jobType) {
            return;
        }
        // A null result from detectDriverType is shown as an unknown type rather than failing.
        DriverType printerDriver = PuidUtils.detectDriverType(jobWrapper.getPuid());
        if (Environment.CONFIG.isOffLine()) {
            // Inserted at index 0 before the jobId line, so the final order is repeat row, jobId,
            // driver type, then the original elements.
            printElementList.add(0, ReceiptUitl.createPlainText(printerDriver != null ? "驱动类型:" + printerDriver.getPrefix() : "驱动类型:未知类型", printReceiptConfig.getChineseSize()));
            printElementList.add(0, ReceiptUitl.createPlainText("jobId:" + jobWrapper.getJobId(), printReceiptConfig.getChineseSize()));
        }
        if (jobWrapper.isRepeat()) {
            printElementList.add(0, buildRepeatElement(printReceiptConfig));
        }
    }
}
