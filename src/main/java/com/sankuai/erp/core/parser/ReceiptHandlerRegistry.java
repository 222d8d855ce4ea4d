/*
 * Global registry that pairs each receipt job type and render type with a ReceiptHandler. Parsers,
 * calculators and generators go into three static maps keyed by their own tag identifiers, and
 * every handler receives those same map objects, so a registration made after a handler exists
 * still applies to it. registerDefaults fills all three maps and then creates handlers for ESC_XML
 * and TSPL_XML. getHandler resolves a request to one of them, falling back to ESC_XML with
 * INSTRUCTION.
 */
package com.sankuai.erp.core.parser;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.parser.calculate.calculator.BarcodeCalculator;
import com.sankuai.erp.core.parser.calculate.calculator.BrCalculator;
import com.sankuai.erp.core.parser.calculate.calculator.Calculator;
import com.sankuai.erp.core.parser.calculate.calculator.DivCalculator;
import com.sankuai.erp.core.parser.calculate.calculator.FlexLayoutCalculator;
import com.sankuai.erp.core.parser.calculate.calculator.HexCalculator;
import com.sankuai.erp.core.parser.calculate.calculator.ImageCalculator;
import com.sankuai.erp.core.parser.calculate.calculator.LineCalculator;
import com.sankuai.erp.core.parser.calculate.calculator.LogoCalculator;
import com.sankuai.erp.core.parser.calculate.calculator.PaddedCalculator;
import com.sankuai.erp.core.parser.calculate.calculator.QrCalculator;
import com.sankuai.erp.core.parser.calculate.calculator.RectCalculator;
import com.sankuai.erp.core.parser.calculate.calculator.SpanCalculator;
import com.sankuai.erp.core.parser.calculate.calculator.TextCalculator;
import com.sankuai.erp.core.parser.calculate.calculator.TrCalculator;
import com.sankuai.erp.core.parser.generator.element.BarcodeGenerator;
import com.sankuai.erp.core.parser.generator.element.BrGenerator;
import com.sankuai.erp.core.parser.generator.element.DivGenerator;
import com.sankuai.erp.core.parser.generator.element.FlexGenerator;
import com.sankuai.erp.core.parser.generator.element.Generator;
import com.sankuai.erp.core.parser.generator.element.HexGenerator;
import com.sankuai.erp.core.parser.generator.element.ImageGenerator;
import com.sankuai.erp.core.parser.generator.element.LineGenerator;
import com.sankuai.erp.core.parser.generator.element.LogoGenerator;
import com.sankuai.erp.core.parser.generator.element.PaddedGenerator;
import com.sankuai.erp.core.parser.generator.element.QrGenerator;
import com.sankuai.erp.core.parser.generator.element.RectGenerator;
import com.sankuai.erp.core.parser.generator.element.SpanGenerator;
import com.sankuai.erp.core.parser.generator.element.TextGenerator;
import com.sankuai.erp.core.parser.generator.element.TrGenerator;
import com.sankuai.erp.core.parser.parser.element.BarcodeXmlLabelParser;
import com.sankuai.erp.core.parser.parser.element.BrXmlLabelParser;
import com.sankuai.erp.core.parser.parser.element.DivXmlLabelParser;
import com.sankuai.erp.core.parser.parser.element.FlexLayoutXmlLabelParser;
import com.sankuai.erp.core.parser.parser.element.HexXmlLabelParser;
import com.sankuai.erp.core.parser.parser.element.ImageXmlLabelParser;
import com.sankuai.erp.core.parser.parser.element.LabelParser;
import com.sankuai.erp.core.parser.parser.element.LineXmlLabelParser;
import com.sankuai.erp.core.parser.parser.element.LogoXmlLabelParser;
import com.sankuai.erp.core.parser.parser.element.PaddedXmlLabelParser;
import com.sankuai.erp.core.parser.parser.element.QrXmlLabelParser;
import com.sankuai.erp.core.parser.parser.element.RectXmlLabelParser;
import com.sankuai.erp.core.parser.parser.element.SpanXmlLabelParser;
import com.sankuai.erp.core.parser.parser.element.TextXmlLabelParser;
import com.sankuai.erp.core.parser.parser.element.TrXmlLabelParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

public class ReceiptHandlerRegistry {

    /**
     * 维护不同类型小票的解析+计算+渲染模块
     */
    private static final Map<String, ReceiptHandler> handlers = new ConcurrentHashMap<>();

    /**
     * 标签解析器
     */
    private static final Map<String, LabelParser<PrintElement, Element>> labelParsers = new ConcurrentHashMap<>();

    /**
     * 标签处理类
     */
    private static final Map<String, Calculator<CalculateElement, PrintElement>> calculators = new ConcurrentHashMap<>();

    /**
     * 标签渲染类
     */
    private static final Map<String, Generator<CalculateElement>> generators = new ConcurrentHashMap<>();

    /**
     * Creates one handler for each ReceiptRenderType value. Calling it again for the same job type
     * replaces those handlers with new ones over the same maps, and a null job type is ignored.
     */
    public static void registerJobType(JobType jobType) {
        if (jobType == null) {
            return;
        }

        // 为每种渲染类型注册处理器
        for (ReceiptRenderType renderType : ReceiptRenderType.values()) {
            // Every handler of every job type shares the same three maps, so a tag resolves to the
            // same parser, calculator and generator whatever the job type or render type.
            ReceiptHandler handler = new ReceiptHandler(jobType, renderType, labelParsers, calculators, generators);
            // The key is a plain concatenation of the two enum names with no separator, for
            // example ESC_XML followed directly by INSTRUCTION.
            handlers.put(handler.getJobType().name() + handler.getRenderType().name(), handler);
        }
    }

    /**
     * 根据小票类型和渲染类型获取对应的处理器
     */
    public static ReceiptHandler getHandler(JobType jobType, ReceiptRenderType type) {
        // Null arguments default to ESC_XML and INSTRUCTION. An unregistered pair falls back to
        // the ESC_XML plus INSTRUCTION handler, and if that is not registered either, for example
        // before registerDefaults runs, null is returned.
        if (jobType == null) {
            jobType = JobType.ESC_XML;
        }
        if (type == null) {
            type = ReceiptRenderType.INSTRUCTION;
        }
        ReceiptHandler handler = handlers.get(jobType.name() + type.name());
        if (handler == null) {
            // 未找到，用默认处理器
            handler = handlers.get(JobType.ESC_XML.name() + ReceiptRenderType.INSTRUCTION.name());
        }
        return handler;
    }

    /**
     * Registers the built-in types. A later registration with the same key replaces an earlier
     * one, so parsers, calculators or generators registered after this call override the defaults
     * for their tag.
     */
    public static void registerDefaults() {
        // 注册标签解析器
        registerParser(new RectXmlLabelParser());
        registerParser(new BarcodeXmlLabelParser());
        registerParser(new ImageXmlLabelParser());
        registerParser(new QrXmlLabelParser());
        registerParser(new TextXmlLabelParser());
        registerParser(new DivXmlLabelParser());
        registerParser(new SpanXmlLabelParser());
        registerParser(new PaddedXmlLabelParser());
        registerParser(new LogoXmlLabelParser());
        registerParser(new LineXmlLabelParser());
        registerParser(new HexXmlLabelParser());
        registerParser(new BrXmlLabelParser());
        registerParser(new TrXmlLabelParser());
        registerParser(new FlexLayoutXmlLabelParser());

        // 注册标签处理器
        registerCalculator(new RectCalculator());
        registerCalculator(new ImageCalculator());
        registerCalculator(new QrCalculator());
        registerCalculator(new BarcodeCalculator());
        registerCalculator(new LogoCalculator());
        registerCalculator(new TextCalculator());
        registerCalculator(new LineCalculator());
        registerCalculator(new DivCalculator());
        registerCalculator(new BrCalculator());
        registerCalculator(new SpanCalculator());
        registerCalculator(new HexCalculator());
        registerCalculator(new PaddedCalculator());
        registerCalculator(new TrCalculator());
        registerCalculator(new FlexLayoutCalculator());

        // 注册标签渲染器
        registerGenerator(new RectGenerator());
        registerGenerator(new ImageGenerator());
        registerGenerator(new QrGenerator());
        registerGenerator(new BarcodeGenerator());
        registerGenerator(new LogoGenerator());
        registerGenerator(new LineGenerator());
        registerGenerator(new BrGenerator());
        registerGenerator(new DivGenerator());
        registerGenerator(new TextGenerator());
        registerGenerator(new SpanGenerator());
        registerGenerator(new PaddedGenerator());
        registerGenerator(new HexGenerator());
        registerGenerator(new TrGenerator());
        registerGenerator(new FlexGenerator());

        // 注册处理器
        registerJobType(JobType.ESC_XML);
        registerJobType(JobType.TSPL_XML);
    }

    /**
     * Keyed by getType(). A null calculator is ignored, and ConcurrentHashMap rejects a null key
     * with NullPointerException.
     */
    public static void registerCalculator(Calculator<CalculateElement, PrintElement> calculator) {
        if (calculator == null) {
            return;
        }
        calculators.put(calculator.getType(), calculator);
    }

    /**
     * Keyed by getTagName(), with the same null handling and last-wins replacement as
     * registerCalculator.
     */
    public static void registerGenerator(Generator<CalculateElement> generator) {
        if (generator == null) {
            return;
        }
        generators.put(generator.getTagName(), generator);
    }

    /**
     * Keyed by id(), with the same null handling and last-wins replacement as the other two
     * register methods.
     */
    public static void registerParser(LabelParser<PrintElement, Element> labelParser) {
        if (labelParser == null) {
            return;
        }
        labelParsers.put(labelParser.id(), labelParser);
    }
}
