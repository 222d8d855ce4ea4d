/*
 * Fills in fonts across a print receipt's element tree from the receipt's init parameter. apply
 * returns early for an empty list or when no typeface is configured; otherwise applyTypeface walks
 * the tree depth first.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.StringUtil;

import java.util.List;
import java.util.Objects;

/**
 * 检测字体插件
 */
public class CheckFontPlugin implements ConverterPlugin<PrintReceiptData<PrintElement>> {


    /**
     * 递归遍历所有元素，设置字体
     */
    private void applyTypeface(List<PrintElement> printElements, ReceiptInitParameter parameter) {

        for (PrintElement element : printElements) {
            if (element == null) {
                continue;
            }

            ReceiptText receiptText = element.receiptText;
            if (receiptText != null) {
                PrintFont printFont = receiptText.printFont;
                // An element's own typeface is kept when set, and only blank ones take the
                // default, while rootTypefaceName is overwritten on every text element.
                if (StringUtil.isEmpty(printFont.typeface)) {
                    printFont.typeface = parameter.typeface;
                }
                printFont.rootTypefaceName = parameter.typeface;
            }
            // Recurses into children whether or not the parent had text, so nested text is covered
            // too.
            if (element.childElements != null) {
                applyTypeface(element.childElements, parameter);
            }
        }
    }

    @Override
    public void apply(PrintReceiptData<PrintElement> printReceiptData, PrintReceiptParams printReceiptParams) throws Exception {
        Objects.requireNonNull(printReceiptData, "CheckFontPlugin -> receiptData is null");

        List<PrintElement> elements = printReceiptData.getElements();
        if (CollectionsUtil.isEmpty(elements)) {
            return;
        }

        ReceiptInitParameter receiptInitParameter = printReceiptData.getReceiptInitParameter();
        if (receiptInitParameter == null || StringUtil.isEmpty(receiptInitParameter.typeface)) {
            return;
        }

        applyTypeface(elements, receiptInitParameter);
    }
}
