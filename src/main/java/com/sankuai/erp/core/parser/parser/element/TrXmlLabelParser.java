/*
 * Parses a tr row, whose only registered child parser handles td cells, and then lays the parsed
 * cells out left to right. After the base class builds the children, each cell gets an x offset
 * equal to the summed widths of the cells before it. Each cell also takes the row's color flag,
 * plus the row's reverse and enum-color values unless the cell tag sets those attributes itself.
 */
package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.parser.parser.ChildParserHelper;
import com.sankuai.erp.core.utils.StringUtil;

import java.util.List;

import org.w3c.dom.Element;

public class TrXmlLabelParser extends BaseGroupXmlLabelParser {
    private final static String REVERSE_ATTR = "reverse";

    public TrXmlLabelParser() {
        super("tr");
        addChildParser(new TdXmlLabelParser());
    }

    @Override
    protected List<PrintElement> createChildElements(Element element, PrintReceiptParams printReceiptParams) {
        List<PrintElement> childElements = super.createChildElements(element, printReceiptParams);
        // Parsed children and DOM children are matched by index, so both lists must be in the same
        // order and the DOM list at least as long as childElements.
        List<Element> childElementList = ChildParserHelper.getChildElements(element);
        int xOffset = 0;

        // enum-color is read as hexadecimal below and falls back to "0" when absent; for example
        // "ff" becomes 255.
        String enumColor = element.getAttribute("enum-color");
        if (StringUtil.isEmpty(enumColor)) {
            enumColor = "0";
        }
        boolean isColor = StringUtil.toBooleanOrDefault(element.getAttribute("color"), false);
        boolean isReverse = StringUtil.toBooleanOrDefault(element.getAttribute(REVERSE_ATTR), false);


        //根据计算后的layout，更新每个td的起始位置
        for (int i = 0; i < childElements.size(); i++) {
            PrintElement child = childElements.get(i);
            Element childElement = childElementList.get(i);
            // Skipped cells do not advance xOffset. Example: widths 100, none (null layout) and 50
            // give offsets 0, skipped and 100.
            if (child == null || child.receiptLayout == null) {
                continue;
            }
            ReceiptLayout currentLayout = child.receiptLayout;
            currentLayout.xOffset = xOffset;
            xOffset += currentLayout.widthPx;

            //遍历每个td标签，如果内部元素有reverse属性就不应用，没有就应用这里的reverse属性
            child.setColor(isColor);
            if (!childElement.hasAttribute(REVERSE_ATTR)) {
                child.setReverse(isReverse);
            }
            if (!childElement.hasAttribute("enum-color")) {
                child.setEnumColor(Integer.parseInt(enumColor, 16));
            }
        }
        return childElements;
    }
}
