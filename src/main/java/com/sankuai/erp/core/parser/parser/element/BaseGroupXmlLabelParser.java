/*
 * Base for container elements whose result is a list of parsed children rather than text or an
 * image. Subclasses register child parsers in their constructor. createChildElements passes the
 * element and that map to ChildParserHelper. The text and image parts are always null for groups.
 */
package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.parser.ChildParserHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * XML 组元素的基础解析器
 *
 */
public abstract class BaseGroupXmlLabelParser extends BaseXmlLabelParser {

    /**
     * Keyed by each parser's id(). Registering a second parser with the same id replaces the first
     * one.
     */
    private final Map<String, LabelParser<PrintElement, Element>> childParsers = new HashMap<>();

    public BaseGroupXmlLabelParser(String labelId) {
        super(labelId);
    }

    /**
     * 添加子解析器
     */
    protected final void addChildParser(LabelParser<PrintElement, Element> parser) {
        childParsers.put(parser.id(), parser);
    }

    @Override
    protected List<PrintElement> createChildElements(Element element, PrintReceiptParams params) {
        // The map is read on every call, so child parsers must be registered before parsing
        // starts.
        return new ChildParserHelper<PrintElement>().parseElements(element, childParsers, params);
    }

    @Override
    protected ReceiptImage createImage(Element element, PrintReceiptParams params) {
        return null;
    }

    @Override
    protected ReceiptText createText(Element element, PrintReceiptParams params) {
        return null;
    }
}
