/*
 * Turns the direct child elements of an XML node into print elements. getChildElements keeps only
 * Element nodes, in document order. parseElements then looks up a LabelParser by each child's tag
 * name and collects the parsed results. Children without a matching parser are skipped with a
 * warning. Invalid input is logged and yields an empty list, and no exception is thrown.
 */
package com.sankuai.erp.core.parser.parser;

import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.parser.parser.element.LabelParser;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChildParserHelper<T extends PrintElement> implements ReceiptXmlParseController.Parser<T> {

    private static final Logger logger = LoggerFactory.getLogger("ReceiptXmlParseControllerImpl");

    /**
     * Returns direct children only, not descendants. Text, comment and other non-Element nodes are
     * dropped. A null parent or null child list yields the immutable empty list.
     */
    public static List<Element> getChildElements(Element parentElement) {
        if (parentElement == null) {
            logger.error("getChildElements() -> parentElement is null!");
            return Collections.emptyList();
        }

        NodeList childNodes = parentElement.getChildNodes();
        if (childNodes == null) {
            logger.error("parseChildNodes() -> childNodes is null");
            return Collections.emptyList();
        }

        List<Element> result = new ArrayList<>();

        int len = childNodes.getLength();
        for (int i = 0; i < len; i++) {
            Node foundChildNode = childNodes.item(i);
            if (foundChildNode != null && foundChildNode instanceof Element) {
                result.add((Element) foundChildNode);
            }
        }

        return result;
    }

    @Override
    public List<T> parseElements(Element parentElement, Map<String,
            LabelParser<T, Element>> parserMap, PrintReceiptParams params) {
        // A null parent or an empty map returns an immutable empty list, so callers must not add
        // to it.
        if (parentElement == null || CollectionsUtil.isEmpty(parserMap)) {
            logger.error("parseChildNodes() -> parentElement is null or parserMap is empty");
            return Collections.emptyList();
        }

        // 添加子block元素
        List<Element> childElements = getChildElements(parentElement);
        // This only logs. The loop below then runs over the empty list and returns an empty
        // mutable list.
        if (CollectionsUtil.isEmpty(childElements)) {
            logger.error("parseChildNodes() -> childElements is empty");
        }

        List<T> result = new ArrayList<>();

        for (Element foundChildNode : childElements) {
            // Dispatch is by exact tag name, so the map keys must match the element names as
            // written in the XML.
            LabelParser<T, Element> labelParser = parserMap.get(foundChildNode.getTagName());
            if (labelParser == null) {
                logger.warn("parseChildNodes() -> labelParser is null, element tag: {}", foundChildNode.getTagName());
                continue;
            }

            // Whatever the parser returns is added as-is, so the result keeps the document order
            // of the matched children.
            T printElement = labelParser.parseElement(foundChildNode, params);
            result.add(printElement);
        }

        return result;
    }
}
