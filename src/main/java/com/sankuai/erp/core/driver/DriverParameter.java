/*
 * Holds a driver's connection, bitmap, flow-control and font-width settings, with all four
 * references fixed at construction and exposed through getters. The copy constructor assigns the
 * same four objects as the source, so both instances refer to the same settings objects. toString
 * lists all four.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.FontWidthParameter;

public class DriverParameter {

    private final FontWidthParameter fontWidthParameter;
    private final FlowControlParameter flowControlParameter;
    private final ConnectionParameter connectionParameter;
    /**
     * Bitmap settings use the same FlowControlParameter type as general flow control but are kept
     * in their own field.
     */
    private final FlowControlParameter bitmapParameter;

    /**
     * The argument order differs from the field order: connection, bitmap, flow control, then font
     * width. Because both FlowControlParameter arguments share a type, swapping them still
     * compiles.
     */
    public DriverParameter(ConnectionParameter connectionParameter, FlowControlParameter bitmapParameter,
                           FlowControlParameter flowControlParameter, FontWidthParameter fontWidthParameter) {

        this.connectionParameter = connectionParameter;
        this.bitmapParameter = bitmapParameter;
        this.flowControlParameter = flowControlParameter;
        this.fontWidthParameter = fontWidthParameter;
    }

    /**
     * The source must not be null, since its fields are read directly.
     */
    public DriverParameter(DriverParameter mpDriverParameter) {
        connectionParameter = mpDriverParameter.connectionParameter;
        bitmapParameter = mpDriverParameter.bitmapParameter;
        flowControlParameter = mpDriverParameter.flowControlParameter;
        fontWidthParameter = mpDriverParameter.fontWidthParameter;
    }

    public FlowControlParameter getBitmapParameter() {
        return bitmapParameter;
    }

    public ConnectionParameter getConnectionParameter() {
        return connectionParameter;
    }

    public FlowControlParameter getFlowControlParameter() {
        return flowControlParameter;
    }

    public FontWidthParameter getFontWidthParameter() {
        return fontWidthParameter;
    }

    @Override
    public String toString() {
        return "DriverParameter{" +
                "mConnectionParameter=" + connectionParameter +
                ", mBitmapParameter=" + bitmapParameter +
                ", mFlowControlParameter=" + flowControlParameter +
                ", mFontWidthParameter=" + fontWidthParameter +
                '}';
    }
}
