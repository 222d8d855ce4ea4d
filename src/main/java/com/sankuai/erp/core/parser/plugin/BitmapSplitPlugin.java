/*
 * Splits a receipt containing relative-layout elements into successive bitmap slices and sends
 * each one to the build listener. Split handlers built from the instruction set each propose a
 * split height, and splitElements takes the smallest. splitPage renders the current elements at
 * that height and removes those fully above it. It shifts the rest up by the same amount and
 * reduces the tracked relative height. This repeats while relative height and elements remain, and
 * a retry counter forces out the first element after 500 passes that remove nothing. The receipt
 * data's element list and relative height are shared state changed by each of these calls.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.LayoutType;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.generator.DataConverter;
import com.sankuai.erp.core.parser.generator.DataGeneratorController;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.ReceiptUitl;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.Iterator;
import java.util.List;

public class BitmapSplitPlugin<T, S extends DataConverter<T>> implements ConverterPlugin<CalculateReceiptData<CalculateElement>> {
    /**
     * Counts consecutive passes in which splitPage removes no element; reaching zero forces
     * removal of the first element.
     */
    private static final int MAX_RETRIES = 500;
    private static final Logger logger = LoggerFactory.getLogger("BitmapSplitPlugin");
    private final DataGeneratorController<CalculateElement, T, S> generatorController;
    private final S converter;
    private final OnBuildListener<T> listener;
    /**
     * Built once in the constructor; the heights the handlers compute are combined by taking the
     * minimum.
     */
    private List<ISplitHandler> splitHandlers;
    private final EscInstructionSet instructionSet;

    public BitmapSplitPlugin(EscInstructionSet instructionSet, DataGeneratorController<CalculateElement, T, S> generatorController,
                             S converter, OnBuildListener<T> listener) {
        this.converter = converter;
        this.generatorController = generatorController;
        this.listener = listener;
        this.instructionSet = instructionSet;
        this.splitHandlers = SplitHandlerFactory.createHandlers(instructionSet);
    }

    //消费掉已经被转成图片的数据
    private void removeSplitElements(List<CalculateElement> calculateElements, int splitHeight) {
        // This is the receipt data's own list, so removals are seen by splitElements' size check
        // and by later generator calls. Elements without a layout are neither removed nor shifted.
        Iterator<CalculateElement> iterator = calculateElements.iterator();
        while (iterator.hasNext()) {
            CalculateElement element = iterator.next();
            if (element.receiptLayout == null) {
                continue;
            }

            // An element above the split was drawn in the slice just emitted. The others move up
            // by splitHeight so their coordinates start at the next slice; for example, split 300
            // moves y 450 to 150.
            if (isFullyAboveSplit(element, splitHeight)) {
                iterator.remove();
                continue;
            } else {
                //后续的元素位置上移，减去splitHeight高度
                element.translateY(-splitHeight);
            }
        }
    }

    private boolean isNoRelative(List<CalculateElement> calculateElements) {
        for (CalculateElement calculateElement : calculateElements) {
            if (calculateElement == null) {
                continue;
            }
            ReceiptLayout layout = calculateElement.receiptLayout;
            // Returns false at the first relative element; null and layout-less entries are
            // ignored, so a list with only absolute elements makes apply return without splitting.
            if (layout == null || layout.layoutType != LayoutType.RELATIVE) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    //判断某个元素是否在拆分点之上
    private boolean isFullyAboveSplit(CalculateElement element, int splitHeight) {
        // A parent counts as above only if every descendant is, so one child crossing the line
        // keeps the whole parent for the next slice.
        if (hasChildElements(element)) {
            for (CalculateElement child : element.childElements) {
                if (!isFullyAboveSplit(child, splitHeight)) {
                    return false;
                }
            }
        }

        boolean notGraphic = !ReceiptUitl.isGraphicElement(element.elementId);
        ReceiptText receiptText = element.receiptText;
        ReceiptLayout layout = element.receiptLayout;
        // Non-graphic elements with empty text count as above the split. For text, only the font
        // height below the content top is checked: y 280 with font height 24 at split 300 gives
        // 304, so it stays. Graphic elements need their full content bottom above it: y 100,
        // height 200 gives 300 <= 300, so it is removed.
        if (notGraphic) {
            if (receiptText == null || StringUtil.isEmpty(receiptText.content)) {
                return true;
            }
            PrintFont printFont = receiptText.printFont;
            return layout.measuredContentY + printFont.fontHeight <= splitHeight;
        } else {
            return layout.measuredContentY + layout.measuredContentHeight <= splitHeight;
        }
    }

    //循环调用 splitPage，直到元素被全部 split，或者尝试超过一定次数 MAX_RETRIES
    private void splitElements(CalculateReceiptData<CalculateElement> calculateReceiptData, PrintReceiptParams printReceiptParams) throws Exception {
        List<CalculateElement> calculateElements = calculateReceiptData.getElements();
        int splitHeight, lastSize, retryTimes;

        retryTimes = MAX_RETRIES;
        // The loop runs while relative height is positive, elements remain and retryTimes is at
        // least 0. After a forced removal at 0, one more pass that removes nothing drops the
        // counter to -1 and ends the loop.
        while (calculateReceiptData.getRelativeElementsHeight() > 0 && CollectionsUtil.isNotEmpty(calculateElements) && retryTimes >= 0) {
            splitHeight = Integer.MAX_VALUE;
            for (ISplitHandler splitHandler : splitHandlers) {
                splitHeight = Math.min(splitHeight, splitHandler.computeSplitHeight(calculateReceiptData));
            }
            // With no handlers, or when every handler returns MAX_VALUE, no split point exists and
            // splitting stops.
            if (splitHeight == Integer.MAX_VALUE) {
                return;
            }
            lastSize = calculateElements.size();
            // The same list object is passed, so removals show up in calculateElements.size()
            // below.
            splitPage(calculateReceiptData, printReceiptParams, calculateReceiptData.getElements(), splitHeight);

            int currentSize = calculateElements.size();
            // Any element removed counts as progress and resets the retry counter.
            if (lastSize != currentSize) {
                // 有元素被拆分掉时，重新计数
                retryTimes = MAX_RETRIES;
                continue;
            }
            retryTimes--;
            if (CollectionsUtil.isNotEmpty(calculateElements) && retryTimes == 0) {
                // 拆分不掉元素时，强制删除第一个元素，避免死循环
                CalculateElement removeElement = calculateElements.remove(0);
                // The removed element's box height is taken from the relative height, which is
                // first clamped at 0, so the loop can end. Example: relative height 120 and box
                // height 200 give -80, which stops the loop.
                calculateReceiptData.setRelativeElementsHeight(Math.max(0, calculateReceiptData.getRelativeElementsHeight()) - removeElement.receiptLayout.measuredBoxHeight);
                logger.error("元素被强制删除->"+removeElement);
            }
        }
    }

    @Override
    public void apply(CalculateReceiptData<CalculateElement> calculateReceiptData, PrintReceiptParams printReceiptParams) throws Exception {
        if (calculateReceiptData == null) {
            logger.error("apply() -> calculateReceiptData is null");
            return;
        }

        List<CalculateElement> calculateElements = calculateReceiptData.getElements();

        if (CollectionsUtil.isEmpty(calculateElements)) {
            logger.error("apply() -> No element");
            return;
        }

        // Receipts without a relative element are not split by this plugin.
        if (isNoRelative(calculateElements)) {
            return;
        }

        splitElements(calculateReceiptData, printReceiptParams);
    }

    /*
     * 把拆分高度以上的元素生成图片指令输出，移除已输出的元素，并将剩余元素上移
     */
    protected void splitPage(CalculateReceiptData<CalculateElement> calculateReceiptData, PrintReceiptParams printReceiptParams, List<CalculateElement> calculateElements, int splitHeight) throws Exception {
        // The width is the config's receipt width, which TsplPrintLabelParser may already have
        // reduced by the x offset or swapped for rotation.
        int width = printReceiptParams.getPrintReceiptConfig().getReceiptWidth();
        // The bitmap is emitted before removal so the slice still contains the elements being
        // removed. The relative height then drops by splitHeight even if nothing was removed.
        emitBitmap(calculateReceiptData, listener, width, splitHeight);
        removeSplitElements(calculateElements, splitHeight);
        calculateReceiptData.setRelativeElementsHeight(calculateReceiptData.getRelativeElementsHeight() - splitHeight);
    }


    private void emitBitmap(CalculateReceiptData<CalculateElement> calculateReceiptData, OnBuildListener<T> listener, int width, int cropHeight) throws Exception {
        // generate2 renders the current elements at the given width and crop height using the init
        // parameter, and the result goes to the listener tagged BITMAP_TO_INSTRUCTION.
        T converterData = generatorController.generate2(calculateReceiptData, converter, calculateReceiptData.getInitParameter(), width, cropHeight);
        listener.onBuildSuccess(converterData, ReceiptRenderType.BITMAP_TO_INSTRUCTION);
    }



    private boolean hasChildElements(CalculateElement calculateElement) {
        return !CollectionsUtil.isEmpty(calculateElement.childElements);
    }

}
