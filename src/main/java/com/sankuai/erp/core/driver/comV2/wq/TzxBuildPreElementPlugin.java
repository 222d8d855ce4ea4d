/*
 * Prepends header lines to a receipt's element list before it is converted. apply skips empty
 * lists, requires a receipt config, then hands off to addHeaderElements. Every insert goes to
 * index 0, so the last one inserted ends up first. The final order is the repeat mark if the job
 * is a repeat, then jobId, driver type and scheme number when offline, then the original elements.
 * TSPL_XML jobs are left unchanged.
 */
package com.sankuai.erp.core.driver.comV2.wq;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.plugin.ConverterPlugin;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.ReceiptUitl;

import java.util.List;
import java.util.Objects;

/**
 * 在票据开头加入补打标记，离线环境下再加入 jobId、驱动类型和方案编号。
 */
public class TzxBuildPreElementPlugin implements ConverterPlugin<PrintReceiptData<PrintElement>> {
    protected static final int DEFAULT_INDEX = 0;

    protected final PrintJobWrapper wrapper;

    public TzxBuildPreElementPlugin(PrintJobWrapper wrapper) {
        this.wrapper = wrapper;
    }

    private PrintElement createRepeatElement(PrintReceiptConfig config) {
        // The repeat mark is built with the configured Chinese font size, then set to color,
        // centered, and given the element id "text".
        PrintElement result = ReceiptUitl.createTextElement("此单补打", true, true, config.getChineseSize());
        ReceiptText receiptText = result.receiptText;
        receiptText.color = true;
        receiptText.align = Align.CENTER;
        result.elementId = "text";
        return result;
    }

    @Override
    public void apply(PrintReceiptData<PrintElement> receiptData, PrintReceiptParams printReceiptParams) throws Exception {
        Objects.requireNonNull(receiptData, "TzxBuildPreElementPlugin -> receiptData is null");
        List<PrintElement> elements = receiptData.getElements();
        // 如果为空，不进行任何处理
        if (CollectionsUtil.isEmpty(elements)) {
            // An empty list returns before the config check, so missing params are not an error in
            // that case.
            return;
        }

        // A non-empty list with no params or no receipt config fails with a NullPointerException.
        if (null == printReceiptParams || null == printReceiptParams.getPrintReceiptConfig()) {
            throw new NullPointerException("TzxBuildPreElementPlugin -> printReceiptParams or printReceiptParams.getPrintReceiptConfig() is null");
        }

        addHeaderElements(elements, printReceiptParams.getJobType(), printReceiptParams.getPrintReceiptConfig());
    }

    protected void addHeaderElements(List<PrintElement> elements, JobType jobType, PrintReceiptConfig config) {
        // TSPL XML 任务不处理
        if (JobType.TSPL_XML == jobType) {
            return;
        }

        // detectDriverType may yield null, which prints an unknown-type label instead of a prefix.
        DriverType driverType = PuidUtils.detectDriverType(wrapper.getPuid());

        // 离线环境下增加开头标识
        if (Environment.CONFIG.isOffLine()) {
            // 加入方案编号
            elements.add(DEFAULT_INDEX, ReceiptUitl.createPlainText("方案编号: T", config.getChineseSize()));

            // 加入驱动类型
            elements.add(DEFAULT_INDEX,
                    ReceiptUitl.createPlainText((null != driverType) ? ("驱动类型:" + driverType.getPrefix()) : "驱动类型:未知类型", config.getChineseSize()));
            // 加入jobid
            elements.add(DEFAULT_INDEX, ReceiptUitl.createPlainText("jobId:" + wrapper.getJobId(), config.getChineseSize()));
        }

        // 加入补打标
        if (wrapper.isRepeat()) {
            // Inserted last, so it sits above the offline header lines.
            elements.add(DEFAULT_INDEX, createRepeatElement(config));
        }
    }
}
