/*
 * Extends the ESC init parsing with TSPL label settings: paper size from the params, gap, bline,
 * speed, offset, density, direction, the x/y origin, rotation degrees and orientation, each
 * numeric value defaulting to 0. Besides filling the returned parameter, it changes shared state.
 * It sets beyond-print on the params and shrinks the receipt config's usable width and height by
 * the x/y offsets, swapping the axes for 90 or 270 degree rotation. Because the config is changed
 * in place, calling this twice on the same params subtracts the offsets twice.
 */
package com.sankuai.erp.core.parser.parser.init;

import com.sankuai.erp.core.bean.BeyondPrintType;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.Paper;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.utils.StringUtil;

import org.w3c.dom.Element;

public class TsplPrintLabelParser extends EscPrintLabelParser {
    private static final String GAP_ATTR = "gap";
    private static final String BLINE_ATTR = "bline";
    private static final String SPEED_ATTR = "speed";
    private static final String DENSITY_ATTR = "density";
    private static final String DIRECTION_ATTR = "direction";
    private static final String OFFSET_ATTR = "offset";
    private static final String X_ATTR = "x";
    private static final String Y_ATTR = "y";
    private static final String DEGREES_ATTR = "degrees";
    private static final String ORIENTATION_ATTR = "orientation";
    private static final String BEYOND_PRINT_ATTR = "beyond-print";
    public static final String HORIZONTAL = "horizontal";
    public static final String VERTICAL = "vertical";
    public static final String CENTER = "center";

    @Override
    public ReceiptInitParameter parseElement(Element element, PrintReceiptParams params) {
        ReceiptInitParameter parameter = super.parseElement(element, params);

        Paper paper = params.getPaper();
        int width = paper.getWidth();
        int height = paper.getHeight();
        int gap = StringUtil.toIntOrDefault(element.getAttribute(GAP_ATTR), 0);
        int bline = StringUtil.toIntOrDefault(element.getAttribute(BLINE_ATTR), 0);
        int speed = StringUtil.toIntOrDefault(element.getAttribute(SPEED_ATTR), 0);

        int offset = StringUtil.toIntOrDefault(element.getAttribute(OFFSET_ATTR), 0);
        int density = StringUtil.toIntOrDefault(element.getAttribute(DENSITY_ATTR), 0);
        int direction = StringUtil.toIntOrDefault(element.getAttribute(DIRECTION_ATTR), 0);
        int x = StringUtil.toIntOrDefault(element.getAttribute(X_ATTR), 0);
        int y = StringUtil.toIntOrDefault(element.getAttribute(Y_ATTR), 0);
        String orientation = (element.getAttribute(ORIENTATION_ATTR));
        String beyondPrint = (element.getAttribute(BEYOND_PRINT_ATTR));
        // An empty attribute, which is what getAttribute returns when it is absent, leaves
        // beyond-print null; any other string is mapped by BeyondPrintType.formType.
        params.setBeyondPrint("".equals(beyondPrint) || beyondPrint == null ? null : BeyondPrintType.formType(beyondPrint));
        float degrees = StringUtil.toFloatOrDefault(element.getAttribute(DEGREES_ATTR), 0.0F);
        // 引用类，设置纸张的有效宽高
        PrintReceiptConfig config = params.getPrintReceiptConfig();
        int receiptWidth = config.getReceiptWidth();
        int receiptHeight = config.getReceiptHeight();
        // 将x，y偏移量往宽度和高度上减下，将值设置到纸张数据组件内
        // 考虑90度和270度时

        if (90.0f == degrees || 270.0f == degrees) {
            config.setReceiptWidth(receiptHeight - y);
            config.setReceiptHeight(receiptWidth - x);
            config.setImageWidth(config.getReceiptWidth());
        } else {
            config.setReceiptWidth(receiptWidth - x);
            config.setReceiptHeight(receiptHeight - y);
        }

        parameter.setX(x);
        parameter.setY(y);
        parameter.setDirection(direction);
        parameter.setDensity(density);
        parameter.setOffset(offset);
        parameter.setSpeed(speed);
        parameter.setBline(bline);
        parameter.setGap(gap);
        // Paper width and height are passed through unchanged, unlike the config values adjusted
        // above.
        parameter.setHeight(height);
        parameter.setWidth(width);
        parameter.setRotateDegrees(degrees);
        parameter.setOrientation(orientation);

        return parameter;
    }

    @Override
    public String id() {
        return JobType.TSPL_XML.name();
    }


}
