/*
 * Parses a td table cell into one print element whose content is reduced to a single text or a
 * single image. The constructor registers image, div and text child parsers with the group base
 * class. parseElement lets the base class build the element and its children. It then keeps either
 * the cell's own text, dropping the children, or lifts the first child's text or image onto the
 * cell and drops the child list. Width, height and text are delegated to the shared div parser, so
 * a cell sizes like a div, and the mode attribute sets the layout's td type.
 */
package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.bean.TableType;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.ReceiptUitl;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import org.w3c.dom.Element;

public class TdXmlLabelParser extends BaseGroupXmlLabelParser {
    private static final Logger logger = LoggerFactory.getLogger("TdXmlLabelParser");
    private final static String MODE_ATTR = "mode";

    private final DivXmlLabelParser divParser;

    /**
     * The div parser is also kept in a field because sizing and text creation below are delegated
     * to this same instance.
     */
    TdXmlLabelParser() {
        super("td");
        divParser = new DivXmlLabelParser();
        addChildParser(new ImageXmlLabelParser());
        addChildParser(divParser);
        addChildParser(new TextXmlLabelParser());
    }

    @Override
    public PrintElement parseElement(Element element, PrintReceiptParams printReceiptParams) {
        PrintElement printElement = super.parseElement(element, printReceiptParams);
        ReceiptText receiptText = printElement.receiptText;

        //判断td标签的类型，如果是文本就只保留文本，如果包含了其他标签就忽略
        if (receiptText != null && !StringUtil.isEmpty(receiptText.content)) {
            if (CollectionsUtil.isNotEmpty(printElement.childElements)) {
                logger.warn("td标签包含其他子元素，已被删除");
                CollectionsUtil.clear(printElement.childElements);
            }
        } else {
            // Only the first child is used, and every child is dropped when the list is set to
            // null at the end. A cell with no children is returned as the base parse built it.
            PrintElement child = CollectionsUtil.first(printElement.childElements);
            if (child == null) {
                return printElement;
            }

            // A text-type child supplies the text and clears the image, while an img child does
            // the reverse. A child of neither kind leaves both fields as the base parse set them,
            // but the children are still dropped.
            if (ReceiptUitl.isTextElement(child.elementId)) {
                printElement.receiptText = child.receiptText;
                printElement.receiptImage = null;
            }

            if ("img".equals(child.elementId)) {
                printElement.receiptImage = child.receiptImage;
                printElement.receiptText = null;
            }
            printElement.childElements = null;
        }

        return printElement;
    }

    @Override
    protected ReceiptLayout createLayout(Element element, PrintReceiptParams printReceiptParams) {
        ReceiptLayout receiptLayout = super.createLayout(element, printReceiptParams);

        // An absent mode attribute reaches TableType.formType as an empty string, since DOM
        // getAttribute returns "" for missing attributes.
        receiptLayout.tdType = TableType.formType(element.getAttribute(MODE_ATTR));
        return receiptLayout;
    }


    @Override
    protected int resolveHeight(Element element, int parentAvailableHeight, PrintReceiptParams printReceiptParams) {
        return divParser.resolveHeight(element, parentAvailableHeight, printReceiptParams);
    }

    @Override
    protected int resolveWidth(Element element, int parentAvailableWidth, PrintReceiptParams printReceiptParams) {
        return divParser.resolveWidth(element, parentAvailableWidth, printReceiptParams);
    }


    @Override
    protected ReceiptImage createImage(Element element, PrintReceiptParams printReceiptParams) {
        // A cell never builds its own image; an image can only come from an img child in
        // parseElement.
        return null;
    }

    @Override
    protected ReceiptText createText(Element element, PrintReceiptParams printReceiptParams) {
        return divParser.createText(element, printReceiptParams);
    }
}
