/*
 * Reads ESC job init settings from the element into a new ReceiptInitParameter. These are the gray
 * conversion type, defaulting to weighted average, the binarization threshold, defaulting to 128,
 * and the typeface after unescaping. id ties this parser to the ESC_XML job type.
 */
package com.sankuai.erp.core.parser.parser.init;

import com.sankuai.erp.core.bean.GrayType;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.parser.parser.element.LabelParser;
import com.sankuai.erp.core.utils.EscapeUtils;
import com.sankuai.erp.core.utils.StringUtil;

import org.w3c.dom.Element;

public class EscPrintLabelParser implements LabelParser<ReceiptInitParameter, Element> {

    @Override
    public ReceiptInitParameter parseElement(Element element, PrintReceiptParams params) {
        GrayType grayType = GrayType.fromType(element.getAttribute("gray"), GrayType.WEIGHT_AVE_GRAY);
        int threadHold = StringUtil.toIntOrDefault(element.getAttribute("threshold"), 128);

        ReceiptInitParameter parameter = new ReceiptInitParameter();
        parameter.setGrayType(grayType);
        parameter.setThreshold(threadHold);
        // A missing typeface attribute is read as an empty string before unescaping.
        parameter.typeface = EscapeUtils.unescapeFull(element.getAttribute("typeface"));
        return parameter;
    }

    @Override
    public String id() {
        return JobType.ESC_XML.name();
    }
}
