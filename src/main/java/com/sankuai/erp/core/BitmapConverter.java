/*
 * Holds one process-wide Environment and hands out its bitmap data converters. getConverter throws
 * IllegalArgumentException if setEnvironment has not been called, or if the environment has no
 * converter for the transform. All methods lock the class.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.ReceiptTransform;
import com.sankuai.erp.core.parser.generator.BitmapDataConverter;

public class BitmapConverter {

    private static Environment environment;

    public static synchronized BitmapDataConverter getConverter(ReceiptTransform transform) {
        if (environment == null) {
            throw new IllegalArgumentException("No Environment!  You must onInit a Environment");
        }
        BitmapDataConverter bitmapDataConverter = environment.getBitmapDataConverter(transform);
        if (bitmapDataConverter == null) {
            throw new IllegalArgumentException("No IPrintCanvas!  You must onInit a IPrintCanvas");
        }
        return bitmapDataConverter;
    }

    public static synchronized void setEnvironment(Environment environment) {
        BitmapConverter.environment = environment;
    }


    public static synchronized BitmapDataConverter getDefaultConverter() {
        // Asks for a converter using a freshly constructed ReceiptTransform; it fails in the same
        // cases as getConverter.
        return getConverter(new ReceiptTransform());
    }

}
