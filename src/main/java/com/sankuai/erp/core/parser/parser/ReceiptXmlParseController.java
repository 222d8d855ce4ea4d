/*
 * Defines the parsing contract. parse turns an XML template into PrintReceiptData by using a
 * caller-supplied map from tag names to element parsers. The nested Parser abstracts child-element
 * parsing. addInitLabelParser registers parsers for the init parameters and returns the controller
 * so calls can be chained.
 */
package com.sankuai.erp.core.parser.parser;

import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.parser.parser.element.LabelParser;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public interface ReceiptXmlParseController<T extends PrintElement> {

    /**
     * The element-parser map is supplied per call, which keeps it separate from the init parsers
     * registered through addInitLabelParser.
     */
    PrintReceiptData<T> parse(String xmlTemplate, Map<String, LabelParser<T, Element>> labelParserMap, PrintReceiptParams printReceiptParams);

    /**
     * Converts the children of one element into print elements by using tag-keyed parsers.
     */
    public interface Parser<T extends PrintElement> {

        public List<T> parseElements(Element parentElement, Map<String, LabelParser<T, Element>> parserMap, PrintReceiptParams params);
    }

    <I extends ReceiptInitParameter> ReceiptXmlParseController addInitLabelParser(LabelParser<I, Element> initLabelParser);

}
