/*
 * Turns the source bitmap into ESC/POS raster bytes. It reads the bitmap from bitmapConverter and
 * optionally doubles its size. It then lets bitmapConverter scale it to the target and encodes the
 * result with BitmapUtil using the shared instruction set. Every failure path returns an empty
 * array, never null.
 */
package com.sankuai.erp.core.parser.generator.color;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.parser.generator.EscBmToByteDataConverter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.utils.BitmapUtil;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.ImageUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片转换为字节码的处理类,适用于ESC/POS指令
 */
public class SPRTEscBmToByteDataConverter extends EscBmToByteDataConverter {
    private static final Logger LOG = LoggerFactory.getLogger("SPRTEscBmToByteDataConverter");

    @Override
    public byte[] toData() {
        // Base-class check that runs before bitmapConverter is read below.
        checkConverter();
        ByteArrayOutputStream instructionStream = new ByteArrayOutputStream();

        IBitmap srcBitmap = bitmapConverter.toData();
        int bitmapWidth = srcBitmap.getWidth();
        int bitmapHeight = srcBitmap.getHeight();

        // 指令集要求时先将图片放大两倍
        if (instructionSet != null && instructionSet.isInvertColor()) {
            // The doubling happens before bitmapConverter.scaleBitmap, so the target scaling sees
            // the enlarged image; for example, 200x100 becomes 400x200 first.
            srcBitmap = ImageUtils.scaleBitmap(srcBitmap, bitmapWidth * 2, bitmapHeight * 2);
        }

        IBitmap targetBitmap = bitmapConverter.scaleBitmap(srcBitmap);
        if (targetBitmap == null) {
            return new byte[0];
        }
        // Width is read again from the scaled bitmap because the encoder needs the final width,
        // not the source width.
        bitmapWidth = targetBitmap.getWidth();
        if (instructionSet != null && instructionSet.threshold() != 0) {
            threshold = instructionSet.threshold();
        }
        try {
            instructionStream.write(BitmapUtil.toInstructionBytes(targetBitmap, instructionSet, bitmapWidth));

            return instructionStream.toByteArray();
        } catch (IOException e) {
            LOG.error("SPRTEscBmToByteDataConverter toData() -> ", e);
        } finally {
            CloseableUtil.closeQuietly(instructionStream);
        }

        // Reached only when the write throws; the stream has already been closed in the finally
        // block.
        return new byte[0];
    }

    public SPRTEscBmToByteDataConverter(EscInstructionSet instructionSet) {
        super(instructionSet);
    }
}
