/*
 * Drives one receipt render: generate2 checks its input, initializes the converter with the
 * receipt's parameters and size, and hands each element to the generator registered for its
 * element id. It then collects the converter's output and destroys the converter.
 */
package com.sankuai.erp.core.parser.generator;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.parser.generator.element.Generator;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.List;
import java.util.Map;

/**
 * 数据生成控制器
 */
public class DataGeneratorController<T extends CalculateElement, R, S extends DataConverter<R>> {

    private static final Logger logger = LoggerFactory.getLogger("DataGeneratorController");

    protected final Map<String, Generator<T>> generators;

    public DataGeneratorController(Map<String, Generator<T>> generators) {
        this.generators = generators;
    }

    /**
     * Elements are processed in list order; an element whose id has no generator is skipped
     * without notice.
     */
    protected void applyGenerators(List<T> elements, S converter) {
        for (T element : elements) {
            Generator<T> generator = generators.get(element.elementId);

            if (generator == null) {
                continue;
            }
            generator.generate(element, converter);
        }
    }

    /**
     * 进行数据转换
     *
     * @param receipt        小票元素信息
     * @param dataConverter  数据转换器
     * @param param          渲染小票得参数
     * @param receiptMaxWith 小票满行宽度
     * @param totalHeight    小票总高度
     * @return 某个数据转换器转换得数据
     */
    public R generate2(CalculateReceiptData<T> receipt, S dataConverter, ReceiptInitParameter param, int receiptMaxWith, int totalHeight) {
        if (receipt == null || dataConverter == null) {
            logger.info("generate() -> param is null");
            return null;
        }
        if (receiptMaxWith <= 0 || totalHeight <= 0) {
            logger.error("generate() -> param is null, width={}, height={}.", receiptMaxWith, totalHeight);
            return null;
        }
        // init runs before any element is appended, so converters see the parameters and size
        // first.
        dataConverter.init(receipt.getReceiptParams(), param, receiptMaxWith, totalHeight);
        List<T> list = receipt.getElements();
        // An empty element list returns null after init, and toData and destroy are not reached.
        if (CollectionsUtil.isEmpty(list)) {
            return null;
        }
        applyGenerators(list, dataConverter);
        // Data is produced before destroy, which runs only after toData returns normally.
        R data = dataConverter.toData();
        dataConverter.destroy();
        return data;
    }
}
