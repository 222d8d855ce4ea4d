/*
 * Lays out a tr's td children into one or more visual rows. Each td is calculated, with a
 * cross-row td first measured against its column width, and its i-th result element is placed
 * starting at row i. If that row cannot take the element, it moves down one row at a time, and a
 * new row is created when none is left. After each placement, layoutRows re-positions that row and
 * every row below it: cells in a row share a common bottom, and each row starts at the previous
 * row's bottom. A final pass sets each row's x, width, y and height from its cells, and the list
 * of rows is returned.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.LayoutType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.bean.TableType;
import com.sankuai.erp.core.parser.calculate.MeasureToolFactory;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用来计算文本计算元素的排列情况的Calculator
 */
public class TrCalculator extends AbstractCalculator<CalculateElement, PrintElement> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TrCalculator.class.getSimpleName());
    /**
     * Only td children are laid out. Any other child elementId finds no calculator and is skipped
     * in calculateElement.
     */
    private static final Map<String, TdCalculator> tdCalculators = new ConcurrentHashMap<>();

    static {
        //TR内部只能为TD，所以只需要注册TdCalculator
        TdCalculator tdCalculator = new TdCalculator();
        // The calculator is stored under its own type, "td", which is the only child elementId
        // that calculateElement looks up.
        tdCalculators.put(tdCalculator.getType(), tdCalculator);
    }

    /**
     * 重新排列tr中的td, 并递归处理之后的各行
     *
     * @param trIndex 递归到第几个tr了,从0开始
     * @param tds     tr中的tds列表
     */
    private void layoutRows(List<CalculateElement> trs, List<CalculateElement> tds, int trIndex) {
        // Recursion ends once the index passes the last row.
        if (trIndex >= trs.size()) return;
        int maxHeight = getMaxHeight(tds);
        // 上一行的底部对应的y
        int maxBottom = getRowBottom(trIndex - 1, trs);
        for (CalculateElement calculateElement : tds) {
            //每一行的每一个对象
            ReceiptLayout cellLayout = calculateElement.receiptLayout;
            //设置行列的offsetY
            cellLayout.measuredContentY = maxBottom + maxHeight - cellLayout.measuredContentHeight;
            if (calculateElement.receiptText != null) {
                //左对齐,这个设置不影响自由落体布局的内容
                calculateElement.receiptText.align = Align.LEFT;
            }
            cellLayout.layoutType = LayoutType.RELATIVE;
            calculateElement.elementId = getType();
        }

        int next = trIndex + 1;
        if (next < trs.size()) {
            //递归本层全部数据
            layoutRows(trs, trs.get(next).childElements, next);
        }

    }

    private CalculateReceiptData<CalculateElement> calculateCell(PrintReceiptParams params, PrintElement tdPrintElement, TdCalculator tdCalculator) {
        CalculateReceiptData<CalculateElement> calculateResult;
        // Only cross-row cells take the measuring path; every other cell type goes straight to the
        // td calculator.
        if (tdPrintElement.receiptLayout.tdType == TableType.CROSS_ROW) {
            calculateResult = calculateCrossRow(tdPrintElement, params, tdCalculator);
        } else {
            calculateResult = tdCalculator.calculateElement(tdPrintElement, params);
        }
        return calculateResult;
    }

    @SuppressWarnings("checkstyle:VariableDeclarationUsageDistance")
    private CalculateReceiptData<CalculateElement> calculateCrossRow(PrintElement tdPrintElement, PrintReceiptParams
            params, TdCalculator tdCalculator) {
        ReceiptLayout tdLayout = tdPrintElement.receiptLayout;
        ReceiptText receiptText = tdPrintElement.receiptText;
        // This path reads the text's font and content, so a cross-row cell is expected to carry
        // text.
        PrintFont printFont = receiptText.printFont;
        int cellWidth = tdLayout.widthPx;
        //获取内容宽度
        float width = MeasureToolFactory.forParams(params).measure(receiptText.content, printFont).width;

        // Content that fits in the column width (widthPx) is calculated normally.
        if (width <= cellWidth) {
            //文字宽度小于最大列宽,通电计算
            return tdCalculator.calculateElement(tdPrintElement, params);
        } else {
            // Otherwise the cell is widened to span from its own xOffset to the receipt edge.
            // Example: receipt 384, xOffset 100 gives 284 px.
            int trWidthPx = params.getPrintReceiptConfig().getReceiptWidth() - tdLayout.xOffset;
            // The input element's layout is replaced, so the widened width stays on the print
            // element after this call.
            tdPrintElement.receiptLayout = copyWithWidth(tdPrintElement.receiptLayout, trWidthPx);

            CalculateReceiptData<CalculateElement> calculateResult = tdCalculator.calculateElement(tdPrintElement, params);
            List<CalculateElement> calculateElements = calculateResult.getElements();
            if (CollectionsUtil.isEmpty(calculateElements)) return calculateResult;
            CalculateElement beanElement = CollectionsUtil.first(calculateElements);
            //重置宽度为列宽度
            beanElement.receiptLayout = copyWithWidth(beanElement.receiptLayout, cellWidth);
            return calculateResult;
        }
    }

    /**
     * 尝试将td放入trs中的一行
     */
    @SuppressWarnings("checkstyle:VariableDeclarationUsageDistance")
    private void placeInRow(PrintElement tdPrintElement, List<CalculateElement> trs, CalculateElement td, int lineIndex) {

        // No row exists at this index yet, so a new one is created holding just this cell.
        if (trs.size() <= lineIndex) {
            //tr不够, 动态增加之
            CalculateElement tr = new CalculateElement();
            ReceiptLayout trLayout = ReceiptLayout.defaultLayout();
            trLayout.measuredBoxX = 0;
            trLayout.measuredBoxY = 0;
            // calculateElement passes the tr's own element here, so a new row takes the table row's box
            // size.
            trLayout.measuredBoxWidth = tdPrintElement.receiptLayout.measuredBoxWidth;
            trLayout.measuredBoxHeight = tdPrintElement.receiptLayout.measuredBoxHeight;
            trLayout.layoutType = LayoutType.RELATIVE;
            tr.receiptLayout = trLayout;
            tr.elementId = getType();
            List<CalculateElement> tdList = new ArrayList<>();
            //将td加入到tr中
            tdList.add(td);
            tr.childElements = tdList;
            trs.add(tr);
            //调整行列
            layoutRows(trs, tdList, lineIndex);

        } else {
            //比较行的可用宽度是否足够
            CalculateElement tr = trs.get(lineIndex);
            List<CalculateElement> tds = tr.childElements;
            //可用宽度
            int width = tr.receiptLayout.measuredContentWidth;
            if (canFitInRow(tds, width, td.receiptLayout)) {
                //足够,加入到行中
                List<CalculateElement> trTds = tds;
                trTds.add(td);
                //调整行列
                layoutRows(trs, trTds, lineIndex);

            } else {
                //不够,递归
                placeInRow(tdPrintElement, trs, td, lineIndex + 1);
            }
        }
    }

    private int getRowBottom(int rowIndex, List<CalculateElement> tr) {

        // An index outside the list gives 0, which is how the first row gets its top edge.
        if (rowIndex < 0 || rowIndex >= tr.size()) return 0;
        // Any cell's bottom equals the row bottom, because layoutRows bottom-aligns all cells in a
        // row. The last cell is used, so the row must not be empty.
        CalculateElement lastElement = CollectionsUtil.last(tr.get(rowIndex).childElements);
        ReceiptLayout lastCellLayout = lastElement.receiptLayout;
        return lastCellLayout.measuredContentY + lastCellLayout.measuredContentHeight;
    }

    // 获取tds中的最大高度
    private int getMaxHeight(List<CalculateElement> tds) {
        // An empty list gives a height of 0.
        int maxHeight = 0;
        for (CalculateElement calculateElement : tds) {
            maxHeight = Math.max(maxHeight, calculateElement.receiptLayout.measuredContentHeight);
        }
        return maxHeight;
    }

    // 查找一行中最后一个跨行的td
    private CalculateElement findCrossRowElement(List<CalculateElement> tds) {
        // When several cross-row cells are present the last one wins; the result is null when
        // there are none.
        CalculateElement crossRowElement = null;
        for (CalculateElement td : tds) {
            ReceiptLayout tdLayout = td.receiptLayout;
            if (tdLayout.tdType == TableType.CROSS_ROW) {
                crossRowElement = td;
            }
        }
        return crossRowElement;
    }

    // 判断一行是否还可以加内容
    private boolean canFitInRow(List<CalculateElement> tds, int width, ReceiptLayout element) {
        CalculateElement crossRowElement = findCrossRowElement(tds);
        boolean notContainCrossRowElement = true;
        if (crossRowElement != null) {
            ReceiptLayout crossRowElementLayout = crossRowElement.receiptLayout;
            // The row is treated as closed when its cross-row cell's measured content is wider
            // than its column width, which calculateCrossRow sets up for overflowing text.
            if (crossRowElementLayout.widthPx < crossRowElementLayout.measuredContentWidth) {
                notContainCrossRowElement = false;
            }
        }
        // A cell fits only when its xOffset is at or past the row's width and the row has no
        // overflowing cross-row cell. Example: xOffset 200 and width 180 fits, while xOffset 150
        // does not.
        return (width <= element.xOffset) && notContainCrossRowElement;
    }

    @Override
    protected CalculateReceiptData<CalculateElement> calculateElement(PrintElement printElement, PrintReceiptParams params) {
        List<PrintElement> printElements = printElement.childElements;
        CalculateReceiptData<CalculateElement> calculateResult = new CalculateReceiptData<>();
        // A tr without children returns a result with no elements set.
        if (CollectionsUtil.isEmpty(printElements)) return calculateResult;
        List<CalculateElement> trs = new ArrayList<>();

        // 计算出tds的列表
        for (PrintElement tdPrintElement : printElements) {
            //这里作为DOM的解析处理, 从注册的Hash表中获取对应的处理对象
            TdCalculator tdCalculator = tdCalculators.get(tdPrintElement.elementId);

            //没获取到,跳过
            if (tdCalculator == null) continue;
            CalculateReceiptData<CalculateElement> tdCalculateResult = calculateCell(params, tdPrintElement, tdCalculator);

            List<CalculateElement> eles = tdCalculateResult.getElements();
            // A td that produced no elements adds nothing to any row.
            if (CollectionsUtil.isEmpty(eles)) continue;
            for (int i = 0; i < eles.size(); i++) {
                CalculateElement calculateElement = eles.get(i);
                //这里先处理所有的,就是算一个初步的位置
                placeInRow(printElement, trs, calculateElement, i);
            }
        }
        // 计算tr的位置和大小
        int size = trs.size();
        for (int rowIndex = 0; rowIndex < size; rowIndex++) {
            CalculateElement rowData = trs.get(rowIndex);
            ReceiptLayout rowDataBoxLayout = rowData.receiptLayout;
            // Each row starts at the bottom of the row above it; the first row starts at 0.
            rowDataBoxLayout.measuredContentY = getRowBottom(rowIndex - 1, trs);
            rowDataBoxLayout.layoutType = LayoutType.RELATIVE;

            if (CollectionsUtil.isNotEmpty(rowData.childElements)) {
                // The row's x is taken from its first cell and its right edge from its last cell.
                // Example: first x 0, last x 200, last width 80 gives width 280. The width is
                // clamped at 0 in case the order is reversed.
                ReceiptLayout leftCellBoxLayout = CollectionsUtil.last(rowData.childElements).receiptLayout;
                ReceiptLayout rightCellBoxLayout = CollectionsUtil.first(rowData.childElements).receiptLayout;
                int leftX = leftCellBoxLayout.measuredContentX;
                int leftWidth = leftCellBoxLayout.measuredContentWidth;
                int rightX = rightCellBoxLayout.measuredContentX;
                rowDataBoxLayout.measuredContentX = rightX;
                rowDataBoxLayout.measuredContentWidth = Math.max(leftX + leftWidth - rightX, 0);
                // Row height is the tallest cell, which matches the bottom alignment done in
                // layoutRows.
                rowDataBoxLayout.measuredContentHeight = getMaxHeight(rowData.childElements);
            } else {
                rowDataBoxLayout.measuredContentX = 0;
                rowDataBoxLayout.measuredContentWidth = 0;
                rowDataBoxLayout.measuredContentHeight = 0;
            }
        }

        calculateResult.setElements(trs);
        return calculateResult;
    }

    /**
     * Keeps every field of the layout passed to copyWith except widthPx, which is replaced by the
     * given width.
     */
    private ReceiptLayout copyWithWidth(ReceiptLayout receiptLayout, int newWidth) {
        return ReceiptLayout.copyWith(receiptLayout, receiptLayout.x, receiptLayout.y,
                receiptLayout.width, receiptLayout.height, newWidth, receiptLayout.heightPx);
    }

    @Override
    public String getType() {
        return "tr";
    }
}
