/*
 * Parses an XML receipt template into PrintReceiptData. parse validates its inputs, reads the
 * document, and hands the root element to buildReceiptData. That method fills in the init
 * parameter, the caller's params and the child print elements. Init parsers live in an instance
 * map that the constructor seeds with ESC and TSPL parsers and that addInitLabelParser can extend.
 * Element parsers come in with each parse call.
 */
package com.sankuai.erp.core.parser.parser;

import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.parser.parser.element.LabelParser;
import com.sankuai.erp.core.parser.parser.init.EscPrintLabelParser;
import com.sankuai.erp.core.parser.parser.init.TsplPrintLabelParser;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.core.utils.XmlUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReceiptXmlParseControllerImpl<T extends PrintElement> implements ReceiptXmlParseController<T> {

    /**
     * Keyed by each parser's id(). A ConcurrentHashMap lets registrations run alongside parses and
     * rejects null keys and null values.
     */
    private final Map<String, LabelParser<? extends ReceiptInitParameter, Element>> labelParserMap = new ConcurrentHashMap<>();

    public ReceiptXmlParseControllerImpl() {
        EscPrintLabelParser escPrintLabelParser = new EscPrintLabelParser();
        TsplPrintLabelParser tsplPrintLabelParser = new TsplPrintLabelParser();

        // parseInitParameter looks parsers up by JobType.name(), so these entries are found only
        // when id() equals ESC_XML or TSPL_XML.
        labelParserMap.put(escPrintLabelParser.id(), escPrintLabelParser);
        labelParserMap.put(tsplPrintLabelParser.id(), tsplPrintLabelParser);
    }

    private ReceiptInitParameter parseInitParameter(Element printElement, PrintReceiptParams printReceiptParams) {
        // isEsc() true selects ESC_XML; false selects TSPL_XML.
        JobType jobType = printReceiptParams.isEsc() ? JobType.ESC_XML : JobType.TSPL_XML;

        LabelParser<? extends ReceiptInitParameter, Element> labelParser = labelParserMap.get(jobType.name());
        // An unregistered job type leaves the init parameter null instead of failing the parse.
        if (labelParser == null) {
            return null;
        }

        return labelParser.parseElement(printElement, printReceiptParams);
    }

    private PrintReceiptData<T> buildReceiptData(Element printElement, Map<String, LabelParser<T, Element>> labelParserMap, PrintReceiptParams printReceiptParams) {
        PrintReceiptData<T> printReceiptData = new PrintReceiptData<>();

        // The root element is read twice: once by the init parser and once, through its children,
        // by the element parsers.
        printReceiptData.setReceiptInitParameter(parseInitParameter(printElement, printReceiptParams));
        printReceiptData.setPrintReceiptParams(printReceiptParams);

        List<T> elements = parseElements(printElement, labelParserMap, printReceiptParams);
        printReceiptData.setElements(elements);

        return printReceiptData;
    }

    @Override
    public <I extends ReceiptInitParameter> ReceiptXmlParseController addInitLabelParser(LabelParser<I, Element> initLabelParser) {
        // A parser whose id matches an existing entry replaces it, including the two default
        // parsers.
        Objects.requireNonNull(initLabelParser, "addInitLabelParser() -> labelParser is null");
        this.labelParserMap.put(initLabelParser.id(), initLabelParser);

        return this;
    }

    /**
     * The labelParserMap parameter holds element parsers and shadows the field, which holds init
     * parsers. Inputs are checked in order, and the first failure throws IllegalArgumentException.
     */
    @Override
    public PrintReceiptData<T> parse(String xmlTemplate, Map<String, LabelParser<T, Element>> labelParserMap, PrintReceiptParams printReceiptParams) {
        if (StringUtil.isEmpty(xmlTemplate)) {
            throw new IllegalArgumentException("parse() -> template is empty");
        }

        if (CollectionsUtil.isEmpty(labelParserMap)) {
            throw new IllegalArgumentException("parse() -> labelParserMap is empty");
        }

        if (printReceiptParams == null) {
            throw new IllegalArgumentException("parse() -> printReceiptParams is null");
        }

        Document doc = XmlUtil.parseDocument(xmlTemplate);
        // A null document from XmlUtil becomes a NullPointerException with this message.
        Objects.requireNonNull(doc, "parse() -> document is null");

        return buildReceiptData(doc.getDocumentElement(), labelParserMap, printReceiptParams);
    }

    /**
     * A new helper is created on each call, and the helper keeps no instance state.
     */
    private List<T> parseElements(Element parentElement, Map<String, LabelParser<T, Element>> parserMap, PrintReceiptParams params) {
        return new ChildParserHelper<T>().parseElements(parentElement, parserMap, params);
    }
}
