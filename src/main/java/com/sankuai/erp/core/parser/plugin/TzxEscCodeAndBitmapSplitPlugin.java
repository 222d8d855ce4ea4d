/*
 * Delivers a receipt's calculated elements to the listener in pieces rather than as one block.
 * Runs of non-graphic elements become ESC bytes sent as INSTRUCTION batches, and each graphic
 * element is sent on its own as BITMAP_TO_INSTRUCTION. setup must be called first to supply the
 * generator controller, converter and listener; until then apply does nothing. An instruction
 * batch flushed before a graphic, or on reaching the size limit, is followed by a channel status
 * check that throws on failure. Once everything is sent, the receipt's own element list is
 * emptied.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.comV2.wq.CommTzxChannelV2;
import com.sankuai.erp.core.parser.generator.DataGeneratorController;
import com.sankuai.erp.core.parser.generator.EscDataConverter;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.ReceiptUitl;
import com.sankuai.peripheral.util.CollectionUtils;
import com.sankuai.peripheral.util.Threads;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 拆分ESC直接指令和位图打印的插件
 */
public class TzxEscCodeAndBitmapSplitPlugin implements ConverterPlugin<CalculateReceiptData<CalculateElement>> {
    private static final Logger logger = LoggerFactory.getLogger("TzxEscCodeAndBitmapSplitPlugin");

    /**
     * May be null, in which case feedback checks are skipped.
     */
    private final CommTzxChannelV2 channel;

    /**
     * DataGeneratorController
     */
    private DataGeneratorController<CalculateElement, byte[], EscDataConverter> generatorController;

    /**
     * 回调
     */
    private OnBuildListener<byte[]> listener;

    /**
     * 数据转换器
     */
    private EscDataConverter converter;

    public TzxEscCodeAndBitmapSplitPlugin(CommTzxChannelV2 channel) {
        this.channel = channel;
    }

    /**
     * 将累计计算插件的元素导流进字节生成器中
     */
    private void flushElements(List<CalculateElement> elements, ReceiptRenderType renderType, boolean isQueryFeedBack)
            throws Exception {
        if (CollectionUtils.isNullOrEmpty(elements)) {
            return;
        }
        CalculateReceiptData<CalculateElement> calculateElement = new CalculateReceiptData<>();
        calculateElement.addElements(elements);

        // The batch is wrapped in a fresh receipt and generated with Integer.MAX_VALUE for both of
        // the last two arguments.
        byte[] result = generatorController.generate2(calculateElement, converter, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
        listener.onBuildSuccess(result, renderType);
        // The caller's batch list is cleared here, so apply can keep filling the same list without
        // resending elements.
        elements.clear();
        if (isQueryFeedBack) {
            // The status check runs only after the listener has already received the bytes.
            checkFeedback();
        }
    }

    /**
     * 检查指令是否发送成功
     */
    private void checkFeedback() throws Exception {
        if (channel != null && !channel.verifyJobStatus()) {
            // The exception leaves apply, so the remaining elements are not sent and the receipt's
            // list is not cleared.
            throw new RuntimeException("queryFeedBack 失败");
        }
    }

    @Override
    public void apply(CalculateReceiptData<CalculateElement> receipt, PrintReceiptParams params) throws Exception {
        // converter is set only by setup, so apply does nothing before setup has been called.
        if (converter == null) {
            return;
        }
        if (receipt == null) {
            logger.warn("apply() -> calculateReceiptData is null");
            return;
        }
        List<CalculateElement> pendingElements = receipt.getElements();
        if (CollectionsUtil.isEmpty(pendingElements)) {
            logger.warn("apply() -> No element");
            return;
        }

        // 1.分批
        List<CalculateElement> batch = new ArrayList<>();
        for (CalculateElement element : pendingElements) {
            // Pending instructions are flushed first so output keeps element order. The graphic
            // then goes alone in the now empty batch, with no feedback check.
            if (ReceiptUitl.isGraphicElement(element.elementId)) {
                // 2.将分批的指令发出
                flushElements(batch, ReceiptRenderType.INSTRUCTION, true);
                // 3.将图片转指令后发出
                batch.add(element);

                flushElements(batch, ReceiptRenderType.BITMAP_TO_INSTRUCTION, false);
            } else {
                batch.add(element);
                CalculateReceiptData<CalculateElement> data = new CalculateReceiptData<>();
                data.addElements(batch);
                // Size is measured by generating the whole batch again each time a non-graphic
                // element is added. These bytes are only measured; flushElements generates them
                // again when sending.
                byte[] bytes = generatorController.generate2(data, converter, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
                // At 2000 bytes or more the batch, including the element just added, is flushed
                // and checked. The thread then pauses 800 ms before the next element.
                if (bytes.length >= 2000) {
                    flushElements(batch, ReceiptRenderType.INSTRUCTION, true);
                    Threads.sleep(800L);
                }
            }
        }

        // 将剩余的直接指令数据发出
        flushElements(batch, ReceiptRenderType.INSTRUCTION, false);

        // Every element has now gone out through the listener, so the receipt's list is emptied.
        pendingElements.clear();
    }

    /**
     * 初始化内容
     *
     * @param controller 数据生成控制器
     */
    public void setup(
            DataGeneratorController<CalculateElement, byte[], EscDataConverter> controller,
            EscDataConverter converter,
            OnBuildListener<byte[]> buildListener) {
        this.generatorController = controller;
        this.listener = buildListener;
        this.converter = converter;
    }
}
