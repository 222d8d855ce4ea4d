/*
 * Holds a job type, a render type, and the tag-keyed parser, calculator and generator maps used to
 * handle one kind of receipt.
 */
package com.sankuai.erp.core.parser;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.parser.calculate.calculator.Calculator;
import com.sankuai.erp.core.parser.generator.element.Generator;
import com.sankuai.erp.core.parser.parser.element.LabelParser;

import java.util.Map;

import org.w3c.dom.Element;

public class ReceiptHandler {
    private final JobType jobType;
    private final ReceiptRenderType renderType;
    private final Map<String, LabelParser<PrintElement, Element>> parsers;
    private final Map<String, Calculator<CalculateElement, PrintElement>> calculators;
    private final Map<String, Generator<CalculateElement>> generators;

    /**
     * Stores the map references as given. Because ReceiptHandlerRegistry passes its shared static
     * maps, anything registered later is visible through every handler.
     */
    public ReceiptHandler(JobType jobType,
                          ReceiptRenderType renderType,
                          Map<String, LabelParser<PrintElement, Element>> parsers,
                          Map<String, Calculator<CalculateElement, PrintElement>> calculators,
                          Map<String, Generator<CalculateElement>> generators) {
        this.jobType = jobType;
        this.renderType = renderType;
        this.parsers = parsers;
        this.calculators = calculators;
        this.generators = generators;
    }

    /**
     * 获取计算器
     */
    public Map<String, Calculator<CalculateElement, PrintElement>> getCalculators() {
        // Returns the live map rather than a copy, so a change made through it reaches every
        // handler built over the same map.
        return calculators;
    }

    /**
     * 获取绘制器
     */
    public Map<String, Generator<CalculateElement>> getGenerators() {
        return generators;
    }

    /**
     * 获取小票类型
     */
    public JobType getJobType() {
        return jobType;
    }

    /**
     * 获取解析器
     */
    public Map<String, LabelParser<PrintElement, Element>> getParsers() {
        // Keyed by each parser's id(), as put there by ReceiptHandlerRegistry.registerParser.
        return parsers;
    }

    /**
     * 获取渲染类型
     */
    public ReceiptRenderType getRenderType() {
        return renderType;
    }
}
