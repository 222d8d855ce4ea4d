/*
 * Base for converters that draw a receipt into a bitmap; it holds the print parameters, the
 * rotation angle and a scale transform that init adjusts for the angle. rotate and scaleBitmap
 * post-process a finished bitmap, and drawing is left to subclasses.
 */
package com.sankuai.erp.core.parser.generator;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.bean.ReceiptTransform;
import com.sankuai.erp.core.parser.BitmapFactory;
import com.sankuai.erp.core.utils.ImageUtils;

/**
 * 数据转换器转化为Bitmap类型
 *
 */
public abstract class BitmapDataConverter extends AbstractDataConverter<IBitmap> {

    /**
     * Only exact 90, 180 or 270 match; any other angle, such as 360 or -90, means no rotation.
     */
    private boolean isQuarterTurn() {
        return 90.0f == rotateDegrees || 180.0f == rotateDegrees || 270.0f == rotateDegrees;//90 180 270
    }

    protected ReceiptTransform transform;
    /**
     * Transform given to the constructor, kept so each init swaps or restores from it rather than
     * from an already swapped value.
     */
    private final ReceiptTransform baseTransform;
    protected float rotateDegrees = 0f;
    protected PrintReceiptParams params;


    public BitmapDataConverter(ReceiptTransform transform) {
        this.transform = transform;
        this.baseTransform = transform;
    }

    protected IBitmap rotate(IBitmap bitmap) {
        if (isQuarterTurn() && bitmap != null) {
            final int bitmapSize = bitmap.getWidth() * bitmap.getHeight();
            int[] mPixels = new int[bitmapSize];
            bitmap.getPixels(mPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            IBitmap ib = BitmapFactory.rotate(mPixels, bitmap.getWidth(), bitmap.getHeight(), rotateDegrees);
            // The input bitmap is recycled once rotated, so callers must use the returned bitmap.
            bitmap.recycle();
            bitmap = ib;
        }
        return bitmap;
    }

    public IBitmap scaleBitmap(IBitmap bitmap) {
        // 如果参数里有缩放信息，则需要处理
        if (params != null && bitmap != null) {
            if (!params.isScale()) {
                return bitmap;
            }
            // Target sizes are truncated to int: a 100-pixel width with scale X 1.5 becomes 150,
            // and with 0.333 becomes 33.
            return ImageUtils.scaleBitmap(bitmap, (int) (bitmap.getWidth() * params.getScaleX()),
                    (int) (bitmap.getHeight() * params.getScaleY()));
        }
        return bitmap;
    }

    @Override
    public void init(PrintReceiptParams params, ReceiptInitParameter param, int maxWidth, int maxHeight) {
        // With no parameter or no transform, params and the angle keep their earlier values.
        if (param == null || this.transform == null) {
            return;
        }
        this.params = params;
        this.rotateDegrees = param.getRotateDegrees();
        if (isQuarterTurn() && 180.0f != rotateDegrees) {
            // Swaps the X and Y scales for 90 and 270.
            this.transform = new ReceiptTransform(baseTransform.scaleY, baseTransform.scaleX);
        } else {
            this.transform = baseTransform;
        }
    }

}
