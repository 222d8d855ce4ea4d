/*
 * Moves every element whose id is "rect" to the front of the top-level list, so those rectangles
 * come before all other elements. collectRectElements walks the element tree depth first and
 * detaches each rect from whichever list holds it, nested lists included. apply then inserts the
 * collected rects at index 0, one by one.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.utils.CollectionsUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * @description: TSPL：将rect元素移到队列首位
 */
public class TsplBgRectSortPlugin implements ConverterPlugin<CalculateReceiptData<CalculateElement>> {
    /**
     * 从给定的元素列表中抽取出所有的矩形元素，并放入容器列表中
     */
    private void collectRectElements(List<CalculateElement> elements, List<CalculateElement> container) {
        if (CollectionsUtil.isEmpty(elements)) {
            return;
        }

        Iterator<CalculateElement> iterator = elements.iterator();
        while (iterator.hasNext()) {
            CalculateElement item = iterator.next();
            // A rect's own children are not searched, so any nested under it move together with
            // it.
            if ("rect".equals(item.elementId)) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the walk, so every list visited must support removal.
                iterator.remove();
                container.add(item);
            } else {
                collectRectElements(item.childElements, container);
            }
        }
    }

    @Override
    public void apply(CalculateReceiptData<CalculateElement> receipt, PrintReceiptParams params) throws Exception {
        Objects.requireNonNull(receipt, "TsplBgRectSortPlugin -> receiptData is null");
        List<CalculateElement> elements = receipt.getElements();
        if (CollectionsUtil.isEmpty(elements)) {
            return;
        }

        // This is checked only when there are elements. A missing config throws
        // NullPointerException, although the config is not read further here.
        Objects.requireNonNull(params.getPrintReceiptConfig(), "TsplBgRectSortPlugin -> printReceiptConfig is null");

        List<CalculateElement> rects = new LinkedList<>();

        collectRectElements(elements, rects);

        for (CalculateElement item : rects) {
            // Adding each rect at index 0 reverses the collected order: rects found as r1 then r2
            // end up as [r2, r1, ...].
            elements.add(0, item);
        }
    }
}
