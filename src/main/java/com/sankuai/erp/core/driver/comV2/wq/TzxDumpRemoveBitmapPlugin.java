/*
 * Strips graphic elements from ESC_XML jobs when the print type is ESC_BUMP, and leaves every
 * other job untouched. The list is rebuilt in order. In offline mode each graphic becomes a
 * placeholder text line in the same position, and null elements are dropped.
 */
package com.sankuai.erp.core.driver.comV2.wq;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.parser.plugin.ConverterPlugin;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.ReceiptUitl;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 针式打印机 不支持图片打印， 除去相关图片打印
 */
class TzxDumpRemoveBitmapPlugin implements ConverterPlugin<PrintReceiptData<PrintElement>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(TzxDumpRemoveBitmapPlugin.class.getSimpleName());

    private final PrintType printType;

    public TzxDumpRemoveBitmapPlugin(PrintType printType) {
        this.printType = printType;
    }

    private void removeGraphicElements(List<PrintElement> elements, PrintReceiptConfig config) {
        List<PrintElement> resultElements = new ArrayList<>();
        // Null entries are skipped, so they vanish from the rebuilt list.
        for(PrintElement element : elements){
            if(null == element){
                continue;
            }
            if (ReceiptUitl.isGraphicElement(element.elementId)) {
                LOGGER.info("天子星方案的针式打印机不支持打印{}", element.elementId);
                // Outside offline mode the graphic is dropped silently, apart from the log line.
                if (Environment.CONFIG.isOffLine()) {
                    resultElements.add(ReceiptUitl.createPlainText("**针式打印机不支持打印", config.getChineseSize()));
                }
            } else {
                resultElements.add(element);
            }
        }
        // The list obtained from receiptData is replaced in place, so receiptData sees the result
        // without a setter.
        elements.clear();
        elements.addAll(resultElements);
    }

    @Override
    public void apply(PrintReceiptData<PrintElement> receiptData, PrintReceiptParams printReceiptParams) throws Exception {
        Objects.requireNonNull(receiptData, "BuildPreElementPlugin -> receiptData is null");
        List<PrintElement> elements = receiptData.getElements();
        // 如果为空，不进行任何处理
        if (CollectionsUtil.isEmpty(elements)) {
            // An empty list returns before the params check, so missing params are only an error
            // for non-empty lists.
            LOGGER.trace("apply() -> No element");
            return;
        }

        if (null == printReceiptParams || null == printReceiptParams.getPrintReceiptConfig()) {
            throw new NullPointerException("BuildPreElementPlugin -> printReceiptParams or printReceiptParams.getPrintReceiptConfig() is null");
        }

        if (printReceiptParams.getJobType() == JobType.ESC_XML && isBumpType()) {
            removeGraphicElements(elements, printReceiptParams.getPrintReceiptConfig());
        }
    }

    private boolean isBumpType() {
        return printType == PrintType.ESC_BUMP;
    }
}
