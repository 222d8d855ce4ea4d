/*
 * Turns IBitmap images into printer byte streams in several encodings: 8-dot select bitmaps in
 * 16-row bands, 24-dot bands, user-defined bitmap blocks, raster strips, a two-layer colour
 * raster, and plain packed bit arrays. Every encoder first copies the pixels out row-major with
 * getPixels, then decides for each pixel whether it is dark. Most do this by comparing with
 * WHITE_VALUE; the 24-dot path uses luminance instead. The bits are packed into bytes, usually
 * with the first pixel in the highest bit, and headers and blocks are written into a
 * ByteArrayOutputStream. toInstructionBytes picks the encoder from an instruction set, and
 * applyGrayType can reduce an image beforehand; apart from constants and the logger, no state is
 * shared between calls.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.Color;
import com.sankuai.erp.core.bean.GrayType;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.parser.BitmapFactory;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class BitmapUtil {

    /**
     * -1 is the int 0xFFFFFFFF, opaque white in ARGB form. Most packers count a pixel as white
     * only when it equals this exact value, so any other pixel becomes a dot, even a near-white
     * one. Positions outside the image are filled with this value so that they count as white.
     */
    private static final int WHITE_VALUE = -1;

    // 最大打印宽度
    private static final int MAX_PRINT_WIDTH = 384;

    private static final Logger logger = LoggerFactory.getLogger("BitmapUtil");

    /**
     * A null type returns src itself. Otherwise the whole pixel array goes through type.grayBitmap
     * with the threshold, and a new bitmap of the same size is built from the result.
     */
    public static IBitmap applyGrayType(final GrayType type, final int threshold, final IBitmap src) {
        if (type == null) {
            return src;
        }
        int[] pixelArray = getPixelArray(src);
        final int srcWidth = src.getWidth();
        final int srcHeight = src.getHeight();
        final int[] pixels = type.grayBitmap(pixelArray, srcWidth, srcHeight, threshold);
        return BitmapFactory.createFromPixels(srcWidth, srcHeight, pixels);
    }

    /**
     * Pixels come back row-major, so column x of row y sits at index y * width + x; the index
     * arithmetic in every encoder below relies on this layout.
     */
    public static int[] getPixelArray(final IBitmap src) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        final int srcPixLength = srcWidth * srcHeight;
        final int[] srcPixels = new int[srcPixLength];
        Arrays.fill(srcPixels, 0);
        src.getPixels(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        return srcPixels;
    }

    /**
     * Prints in bands of 16 rows, each sent as two passes over the full width. The first pass
     * packs the band's even rows 0, 2, ..., 14 and the second its odd rows 1, 3, ..., 15, each
     * column byte holding the upper row in bit 7. A null image gives an empty array.
     */
    public static byte[] toEscSelectBitmap(IBitmap image) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        if (image == null) {
            return new byte[]{};
        }

        try {
            int width = image.getWidth();
            int height = image.getHeight();
            int totalPix = width * height;
            int[] pixels = new int[totalPix];

            image.getPixels(pixels, 0, width, 0, 0, width, height);

            // The width goes into the header as a low byte and a high byte: width 300 gives nL =
            // 44 and nH = 1.
            byte nL = (byte) (width % 256);
            byte nH = (byte) (width / 256);
            byte[] fullRowByte = new byte[]{0x1B, 0x4A, 0x0F};
            // Written only after a band with fewer than 16 image rows left, which can only be the
            // last band; height 20 gives a last byte of 20 % 16 - 1 = 3.
            byte[] otherRowByte = new byte[]{0x1B, 0x4A, (byte) (height % 16 - 1)};
            byte[] RowbitmapBytes = new byte[]{0x1B, '*', 1, nL, nH};
            byte[] ByLineFlagBytes = new byte[]{0x1B, 0x4A, 0x01};
            byte[] setLN24Bytes = new byte[]{0x1B, 'U', 0x00, 0x00};

            outputStream.write(setLN24Bytes);

            int m = 0;
            // The band count is rounded up: height 20 gives (20 + 15) / 16 = 2 bands, so
            // totalHeaders is 32 and the second band spans rows 16 to 31, of which only rows 16 to
            // 19 exist.
            int lessHeaderCount = (height + 15) / 16;
            int totalHeaders = lessHeaderCount * 16;
            int i = 0;
            while (i < totalHeaders) {
                outputStream.write(RowbitmapBytes);
                for (int index = 0; index < width; index++) {
                    int column = 0;
                    for (int h = 0; h < 8; h++) {
                        // m is the pixel offset of the band's first row (i * width), so this picks
                        // row i + 2h in column index.
                        int pixIndex = m + h * 2 * width + index;
                        // Rows past the end of the image read as white, which pads the last band
                        // with blank dots.
                        int pixValue = pixIndex < totalPix ? pixels[pixIndex] : WHITE_VALUE;
                        column |= (pixValue == WHITE_VALUE ? 0 : 1) << (7 - h);
                    }
                    outputStream.write((byte) column);
                }
                // Separates the even-row pass from the odd-row pass of the same band.
                outputStream.write(ByLineFlagBytes);

                outputStream.write(RowbitmapBytes);
                for (int index = 0; index < width; index++) {
                    int column = 0;
                    for (int h = 0; h < 8; h++) {
                        // Same column, odd row i + 2h + 1; (2h + 1) * width + m is the even-pass
                        // index plus one row.
                        int pixIndex = (h * 2 + 1) * width + m + index;
                        int pixValue = pixIndex < totalPix ? pixels[pixIndex] : WHITE_VALUE;
                        column |= (pixValue == WHITE_VALUE ? 0 : 1) << (7 - h);
                    }
                    outputStream.write((byte) column);
                }

                // A band with 16 or more image rows left is followed by fullRowByte; the shorter
                // last band gets otherRowByte instead.
                if (height - i >= 16) {
                    outputStream.write(fullRowByte);
                } else {
                    outputStream.write(otherRowByte);
                }

                // m and i advance together, keeping m equal to i * width for the next band.
                m += width * 16;
                i += 16;
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            logger.error("BitmapUtil ->imageToEscSelectBitmapInstruction", e);
        } finally {
            CloseableUtil.closeQuietly(outputStream);
        }
        // Reached only when a write throws IOException; the error is logged and an empty array is
        // returned.
        return new byte[]{};
    }

    /**
     * Encodes a user-defined bitmap in vertical blocks. The width is cut to maxWidth and the
     * height is rounded up to whole 8-row groups. Each block of up to matrixWidth rows is packed
     * by buildDefineBitmapData and followed by the three bytes in lastRowData.
     */
    public static byte[] toEscDefineBitmap(IBitmap image, int maxWidth) {
        final int height = image.getHeight();
        final int width = Math.min(image.getWidth(), maxWidth);
        int width8 = (width + 7) / 8;
        int height8 = (height + 7) / 8;
        int pixs[] = new int[width * height];
        // The request covers columns 0 to width - 1 of every row, so when the image is wider than
        // maxWidth only its left part is read.
        image.getPixels(pixs, 0, width, 0, 0, width, height);
        byte lastRowData[] = new byte[]{0x1D, 0x2F, 0x00};

        // 自定义位图， 按列读取数据，即从上到下， 从左到右依次读取，
        // 每8列合并成一个字节
        // 打印时单次打印不能超过384字节
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // left counts the rows still to encode, rounded up to a multiple of 8: height 100 gives
        // 104.
        int left = height8 * 8;
        int lessBlock = 8;
        try {
            // Rows per block are capped three ways: 384 / width8 groups, the image's height8
            // groups, and 0x30 (48) groups. For width 200 and height 300, width8 is 25 and 384 /
            // 25 = 15 groups, so blocks hold 120 rows. left then runs 304, 184, 64, 0, and the
            // three blocks hold 120, 120 and 64 rows.
            lessBlock = Math.min(MAX_PRINT_WIDTH / width8, height8);
            lessBlock = Math.min(lessBlock, 0x30);

            int matrixWidth = lessBlock * 8;
            int index = 0;
            byte data[];
            do {
                // The last block may hold fewer real rows than matrixWidth. copyLength stops at
                // the end of pixs, and buildDefineBitmapData pads the missing rows as white.
                int copyLength = Math.min(width * matrixWidth, pixs.length - index);
                int[] copyPixels = new int[copyLength];
                System.arraycopy(pixs, index, copyPixels, 0, copyLength);
                data = buildDefineBitmapData(copyPixels, width, matrixWidth);
                outputStream.write(data);
                outputStream.write(lastRowData);
                // After the last block, index still moves by a full block; the loop ends on left,
                // not on index.
                index += width * matrixWidth;
                left -= matrixWidth;
                matrixWidth = Math.min(matrixWidth, left);
            } while (left > 0);
        } catch (IOException e) {
            logger.error("imageToEscDefineBitmapInstruction -> {}", e);
        }

        // After an IOException, the bytes written so far are returned rather than an empty array.
        return outputStream.toByteArray();
    }

    /**
     * Builds one block: a four-byte header with the byte width and the 8-row group count, then for
     * each column x its height_byte bytes from top to bottom. Each byte holds 8 vertically
     * adjacent pixels, the upper one in the highest bit. The array is sized for width_byte * 8
     * columns, so for width 10 it has room for 16 columns; only 10 are filled and the trailing
     * bytes stay 0.
     */
    private static byte[] buildDefineBitmapData(int pixels[], int width, int height) {
        int width_byte = (width + 7) / 8;
        int height_byte = (height + 7) / 8;

        byte data[] = new byte[width_byte * 8 * height_byte + 4];
        int data_len = 4;

        data[0] = 0x1d;
        data[1] = '*';
        data[2] = (byte) width_byte;
        data[3] = (byte) height_byte;

        // 按列读取数据，即从上到下， 从左到右依次读取，
        // 每8列合并成一个字节
        for (int x = 0; x < width; x++) {
            // pixIndex walks down column x one row (width) per bit and carries on through every
            // group of that column.
            int pixIndex = x;
            for (int i = 0; i < height_byte; i++) {
                int value = 0;
                for (int j = 0; j < 8; j++) {
                    // Positions beyond the copied block read as white.
                    int pixValue = (pixIndex < pixels.length && i * j < height)
                            ? pixels[pixIndex] : WHITE_VALUE;

                    // 绘图算法：黑->白
                    value <<= 1;
                    value |= (pixValue == WHITE_VALUE ? 0 : 1);
                    pixIndex += width;
                }
                data[data_len++] = (byte) value;
            }
        }

        return data;
    }

    // 栅格打印
    public static byte[] toEscGrating(IBitmap image, int MaxSize) {
        // Raster printing: the image is split into strips of at most MaxSize rows, each encoded by
        // buildRasterBytes with its own header, and the strips are concatenated. Height 250 with
        // MaxSize 100 gives strips of 100, 100 and 50 rows.
        int width = image.getWidth();
        int height = image.getHeight();

        int[] pixels = new int[width * height];

        image.getPixels(pixels, 0, width, 0, 0, width, height);

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        int lessHeight = Math.min(MaxSize, height);
        int index = 0;
        int len = lessHeight * width;
        try {
            while (height > 0) {
                int[] pix = new int[len];
                System.arraycopy(pixels, index, pix, 0, len);
                byte[] data = buildRasterBytes(pix, width, lessHeight);
                outStream.write(data);
                index += len;
                height -= lessHeight;
                // Shrinking the last strip to the rows left keeps arraycopy inside pixels; once
                // height reaches 0 the loop stops.
                lessHeight = Math.min(lessHeight, height);
                len = lessHeight * width;
            }

            byte[] data = outStream.toByteArray();
            // Starting after the first strip's 8-byte header, each byte pair 0x10 0x04 has its
            // first byte changed to 0x20, and each pair 0x1D 0x72 has its 0x1D changed to 0x3D.
            // Later strip headers start with 0x1D 0x76, so they don't match. Only the first byte
            // of a pair changes, so the length stays the same.
            for (int i = 8; i < data.length; i++) {
                int next = i + 1;
                if (next <= data.length - 2) {
                    if (data[i] == 0x10 && data[next] == 0x04) {
                        data[i] = 0x20;
                    }
                    if (data[i] == 0x1D && data[next] == 0x72) {
                        data[i] = 0x3D;
                    }
                }
            }

            return data;
        } catch (IOException e) {
            logger.error("imageToEscGratingInstruction() -> ", e);
        } finally {
            CloseableUtil.closeQuietly(outStream);
        }

        return new byte[]{};
    }

    public static byte[] toInstructionBytes(IBitmap bitmap, EscInstructionSet gui, int MaxWidth) {
        // The value from getCopies selects the encoding. 1 is raster; 2 is 24-dot bands with
        // clearBuffer bytes after each band; 3 is the user-defined bitmap cut to MaxWidth; 4 is
        // the 16-row select bitmap, which ignores MaxWidth; 5 is the two-layer colour raster. Any
        // other value falls back to raster. The raster and colour modes take their strip height
        // from getMaxSize.
        int bitmapMode = gui.getCopies();
        switch (bitmapMode) {
            case 1:
                return toEscGrating(bitmap, gui.getMaxSize());
            case 2:
                return toEscBitmap24Dot(bitmap, MaxWidth, gui.clearBuffer());
            case 3:
                return toEscDefineBitmap(bitmap, MaxWidth);
            case 4:
                return toEscSelectBitmap(bitmap);
            case 5:
                return toSPrtColorBitmap(bitmap, gui.getMaxSize());
            default:
                return toEscGrating(bitmap, gui.getMaxSize());
        }
    }

    /**
     * Prints in 24-row bands, each column of a band becoming three bytes with the band's row 0 in
     * bit 7 of the first byte. Dark pixels are found by luminance in isWhitePixel rather than by
     * comparing with WHITE_VALUE. The width is capped at maxWidth, and line spacing is set to 0
     * before the bands and back to the default after. When ad is not null, it is written after
     * every band.
     */
    public static byte[] toEscBitmap24Dot(IBitmap image, int maxWidth, byte[] ad) {
        if (image == null) {
            return new byte[]{};
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            int width = image.getWidth();
            int height = image.getHeight();

            width = (width <= maxWidth) ? width : maxWidth;

            int totalPix = width * height;
            int[] pixels = new int[totalPix];

            image.getPixels(pixels, 0, width, 0, 0, width, height);

            // The width is split into low and high bytes: 576 gives 0x40 and 0x02.
            byte nL = (byte) (width & 0x000000ff);
            byte nH = (byte) ((width >> 8) & 0x000000ff);

            byte[] bitmapByte = new byte[]{0x1B, '*', 33, nL, nH};
            byte[] bitmapLineByte = new byte[3];

            int index = 0;

            // Adding 23 before dividing by 24 rounds up: height 50 gives 73 / 24 = 3 bands.
            height += 23;

            int less = (height / 24);

            CommonEscInstrutionSet gui = new CommonEscInstrutionSet();

            outputStream.write(gui.setLineSpacing(0));

            int k = 0;
            while (k < less) {
                outputStream.write(bitmapByte);

                // index is the offset of the band's first row, row k * 24.
                index = k * width * 24;
                int off;
                for (int i = 0; i < width; i++) {
                    off = index + i;

                    Arrays.fill(bitmapLineByte, (byte) 0x00);

                    int idx = 0;
                    while (idx < 24) {
                        int pixIndex = off + width * idx;

                        // Rows grow with idx, so once one row is past the image every later row is
                        // too; their bits stay 0 from the fill above.
                        if (pixIndex >= totalPix) {
                            break;
                        }
                        if (!isWhitePixel(pixels[pixIndex])) {
                            // idx / 8 picks the byte and idx % 8 the bit counted from the top: idx
                            // 10 sets 0x20 in the second byte.
                            bitmapLineByte[idx / 8] |= (byte) (0x80 >> (idx % 8));
                        }
                        ++idx;
                    }
                    outputStream.write(bitmapLineByte);
                }
                if (ad != null) {
                    outputStream.write(ad);
                }
                ++k;
            }

            outputStream.write(gui.setDefaultLineSpacing());
            outputStream.flush();
            return outputStream.toByteArray();
        } catch (IOException e) {
            logger.error("BitmapUtil ->imageToEscSelectBitmapInstruction", e);
        } finally {
            CloseableUtil.closeQuietly(outputStream);
        }
        return new byte[]{};
    }

    /**
     * toBitPacked(按位打包)
     *
     * @param image 图片
     * @return byte[]
     */
    public static byte[] toBitPacked(IBitmap image) {
        // Packs each 8-row group column by column, one byte per column, with the group's bottom
        // row in bit 7 and its top row in bit 0. This works because off starts at row 7 and
        // pixIndex moves up one row per shift.
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int totalPix = width * height;
        int[] pixels = new int[totalPix];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        // The height is rounded up to whole groups: height 10 gives 16, so data holds 2 * width
        // bytes and rows 10 to 15 read as white, giving 0 bits.
        final int matrixHeight = (height + 7) / 8 * 8;
        byte[] data = new byte[width * matrixHeight / 8];
        int index = 0;
        int off = width * 7;
        final int step = width * 8;

        for (int i = 0; i < matrixHeight; i += 8) {
            for (int x = 0; x < width; x++) {
                int pixIndex = off + x;
                int value = 0;
                for (int y = 0; y < 8; y++) {
                    final int pixValue = (pixIndex < totalPix ? pixels[pixIndex] : WHITE_VALUE);
                    value <<= 1;
                    value |= (pixValue == WHITE_VALUE ? 0 : 1);
                    pixIndex -= width;
                }
                data[index++] = (byte) value;
            }
            // off moves to row 7 of the next group.
            off += step;
        }
        return data;
    }

    /**
     * Two-colour raster. The image is cut into strips of at most maxSize rows, as in toEscGrating.
     * Each strip is rebuilt as a bitmap, split by splitColorLayers, and merged by
     * buildColorPlaneBytes into one command with 2 bits per pixel. A null image gives an empty
     * array.
     */
    private static byte[] toSPrtColorBitmap(IBitmap image, int maxSize) {
        if (image == null) {
            return new byte[]{};
        }

        byte data[];
        int width = image.getWidth();
        int height = image.getHeight();
        int pixels[] = new int[width * height];

        image.getPixels(pixels, 0, width, 0, 0, width, height);

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        int lessHeight = Math.min(maxSize, height);
        int index = 0;
        int len = lessHeight * width;
        try {
            while (height > 0) {
                int[] pix = new int[len];
                System.arraycopy(pixels, index, pix, 0, len);
                IBitmap subImage = BitmapFactory.createFromPixels(width, lessHeight, pix);
                IBitmap[] dualImage = splitColorLayers(subImage);
                int[] pix1 = new int[len];
                int[] pix2 = new int[len];
                dualImage[0].getPixels(pix1, 0, width, 0, 0, width, lessHeight);
                dualImage[1].getPixels(pix2, 0, width, 0, 0, width, lessHeight);

                // dualImage[0], built from redPixs, goes in as pixels and dualImage[1], built from
                // blackPixs, as pixs. buildColorPlaneBytes gives the two different bit patterns,
                // so this order matters.
                data = buildColorPlaneBytes(pix1, pix2, width, lessHeight);
                outStream.write(data);
                index += len;
                height -= lessHeight;
                lessHeight = Math.min(lessHeight, height);
                len = lessHeight * width;
                // Logs the whole buffer built so far after every strip, at debug level.
                logger.debug(Arrays.toString(outStream.toByteArray()));
            }
            return outStream.toByteArray();
        } catch (IOException e) {
            logger.error("imageToSPrtColorEscBitmapInstruction() -> ", e);
        } finally {
            CloseableUtil.closeQuietly(outStream);
        }

        return new byte[]{};
    }

    /**
     * isNeutralColor(是否为中性色)
     *
     * @param color 颜色
     * @return boolean
     */
    private static boolean isNeutralColor(Color color) {
        // True when all three channels are at most 168, or all are at least 169; a mix is false,
        // so (200, 100, 100) is neither.
        final boolean leveBlack =
                (color.getBlue() >= 0 && color.getBlue() <= 168)
                        && (color.getRed() >= 0 && color.getRed() <= 168)
                        && (color.getGreen() >= 0 && color.getGreen() <= 168);
        // 判断三个通道是否都大于等于169 && 小于等于255
        final boolean leveWhite =
                (color.getBlue() >= 169 && color.getBlue() <= 255)
                        && (color.getRed() >= 169 && color.getRed() <= 255)
                        && (color.getGreen() >= 169 && color.getGreen() <= 255);
        return leveBlack || leveWhite;
    }


    /**
     * isLightColor(是否为浅色)
     *
     * @param color 颜色
     * @return boolean
     */
    private static boolean isLightColor(Color color) {
        // Light means any single channel above 172, so (255, 0, 0) counts as light.
        return color.getRed() > 172 || color.getBlue() > 172
                || color.getGreen() > 172;
    }

    /**
     * Weights the red, green and blue bytes by 0.3, 0.59 and 0.11, truncates to int and compares
     * with 128, ignoring alpha. (200, 200, 200) counts as white and (100, 100, 100) as dark.
     */
    private static boolean isWhitePixel(final int color) {
        //色值的24bits转换为RGB3个8bits; 255为白色
        final int r = (color & 0x00FF0000) >> 16;
        final int g = (color & 0x0000FF00) >> 8;
        final int b = color & 0x000000FF;

        final double value = r * 0.3 + g * 0.59 + b * 0.11;
        return (int) value > 128;
    }

    /**
     * Each row takes alignedWidth / 4 bytes: 4 pixels per byte, 2 bits per pixel. The 8-byte
     * header carries that byte count and the height, each as low byte then high byte. Width 10
     * aligns to 16, giving 4 bytes per row.
     */
    private static byte[] buildColorPlaneBytes(int[] pixels, int[] pixs, int width, int height) {
        int alignedWidth = (width + 7) / 8 * 8;
        final byte[] data = new byte[8 + height * alignedWidth / 4];

        data[0] = 0x1d;
        data[1] = 'u';
        data[2] = 0x30;
        data[3] = 0x00;

        int w8 = alignedWidth / 4;
        data[4] = (byte) (w8 % 256);
        data[5] = (byte) (w8 / 256);
        data[6] = (byte) (height % 256);
        data[7] = (byte) (height / 256);

        int idx = 8;
        // 合并两个色层的数据，每个像素占2位
        for (int y = 0; y < height; y++) {
            int index = y * width;
            for (int x = 0; x < alignedWidth; x += 4) {
                int off = index + x;
                int white = 0;
                int color = 0;
                for (int a = 0; a < 4; a++) {
                    // Columns past the real width count as white in both layers, so padding pixels
                    // get 00.
                    int cPixValue = (x + a < width ? pixs[off + a] : WHITE_VALUE);
                    int pPixValue = (x + a < width ? pixels[off + a] : WHITE_VALUE);
                    // A pixel set in pixs gives bits 11 and one set in pixels gives bits 10, and
                    // XOR merges them. So pixs only gives 11, pixels only 10, both 01 and neither
                    // 00; for a = 0 that is 0xC0, 0x80 or 0x40 in the byte.
                    if (cPixValue != WHITE_VALUE) {
                        color |= (0x0003 << (6 - a * 2));
                    }
                    if (pPixValue != WHITE_VALUE) {
                        white |= (0x0002 << (6 - a * 2));
                    }
                }
                data[idx++] = (byte) (color ^ white);
            }
        }

        return data;
    }

    /**
     * 将图片转换为位图字节, 白色像素对应的位为1
     */
    public static byte[] toBitmapBytes(IBitmap image, int maxSize) {
        // Row bitmap with inverted sense: a pixel equal to WHITE_VALUE, or any padding position,
        // sets its bit to 1, and anything else gives 0. The height is cut to maxSize, each row
        // takes width8 bytes with its leftmost pixel in bit 7, and the result then goes through
        // replaceEscapeSequences.
        final int width = image.getWidth();
        int height = image.getHeight();
        height = Math.min(height, maxSize);
        final int width8 = (width + 7) / 8; // 实际需要的字节数
        int pixs[] = new int[width * height];
        image.getPixels(pixs, 0, width, 0, 0, width, height);

        final byte data[] = new byte[width8 * height];
        Arrays.fill(data, (byte) 0x01);
        final int off = 0;
        int index = 0;
        int line = off;
        for (int y = 0; y < height; ++y) {// 逐行处理
            int pid = line + width;
            for (int i = 0; i < width8; ++i) {
                // d starts at 1 and is shifted eight times, so that starting 1 ends up in bit 8
                // and is dropped by the byte cast.
                int d = 1;
                for (int b = 0; b < 8; ++b) {
                    d <<= 1;
                    // pid is the start of the next row, so reads past the row end count as padding
                    // instead of taking the next row's pixels. With width 10, the second byte of
                    // each row has its low six bits set.
                    d |= ((line >= pid ? WHITE_VALUE : pixs[line]) == WHITE_VALUE ? 1 : 0);
                    line++;
                }
                data[index++] = (byte) d;
            }
            // line overshoots pid by the padding count, so it is reset to the next row's start.
            line = pid;
        }

        replaceEscapeSequences(data);
        return data;

    }

    /**
     * Rewrites, in place and without changing the length, the first byte of three sequences. '~'
     * followed by 0x09 becomes 0x7F (0x7E XOR 1), '~!D' becomes '|!D', and 0x1B '!?' becomes 0x1F
     * '!?'. After a match the scan jumps past the whole sequence, so its bytes are not examined
     * again.
     */
    private static void replaceEscapeSequences(byte[] data) {
        int length = data.length;
        int i = 0;
        while (i < length) {
            if ((data[i] == '~' || data[i] == 0x1B)) {
                if (data[i] == '~' && (i + 1) < length
                        && data[i + 1] == 0x09) {
                    data[i] = (byte) (data[i] ^ (1 << 0));
                    i += 2;
                    continue;
                }
                if (data[i] == '~' && (i + 1) < length
                        && data[i + 1] == '!' && (i + 2) < length
                        && data[i + 2] == 'D') {
                    data[i] = '|';
                    i += 3;
                    continue;
                }
                if (data[i] == 0x1B && (i + 1) < length
                        && data[i + 1] == '!' && (i + 2) < length
                        && data[i + 2] == '?') {
                    data[i] = 0x1F;
                    i += 3;
                    continue;
                }
            }
            i++;
        }
    }

    /**
     * Builds one raster command: an 8-byte header whose bytes 4-5 hold the row length in bytes and
     * bytes 6-7 the height, low byte first. Each row follows, 8 pixels per byte with the leftmost
     * in bit 7 and columns past width as 0. Width 10 and height 3 give 2 bytes per row and 14
     * bytes in all.
     */
    private static byte[] buildRasterBytes(int pic[], int width, int height) {
        int real_height = height;
        int alignedWidth = (width + 7) / 8 * 8;

        byte data[] = new byte[8 + real_height * alignedWidth / 8];
        data[0] = 29;
        data[1] = 118;
        data[2] = 48;
        data[3] = 0;
        int w8 = alignedWidth / 8;
        data[4] = (byte) (w8 % 256);
        data[5] = (byte) (w8 / 256);
        data[6] = (byte) (real_height % 256);
        data[7] = (byte) (real_height / 256);
        int idx = 8;
        for (int y = 0; y < height; y++) {
            int index = y * width;
            for (int x = 0; x < alignedWidth; x += 8) {
                int value = 0;
                int off = index + x;
                for (int a = 0; a < 8; a++) {
                    value |= ((x + a >= width ? WHITE_VALUE : pic[off + a]) == WHITE_VALUE ? 0 : 1) << (7 - a);
                }
                data[idx++] = (byte) value;
            }
        }

        return data;
    }

    /**
     * Splits an image into two layers of the same size. Non-white pixels with any channel above
     * 172 are blanked in redPixs, and neutral pixels are blanked in blackPixs. Index 0 holds the
     * redPixs image and index 1 the blackPixs one. So (0, 0, 0) remains only in index 0, (255, 0,
     * 0) only in index 1, (170, 100, 100) in both, and (200, 200, 200) in neither.
     */
    public static IBitmap[] splitColorLayers(IBitmap img) {
        IBitmap[] layers = new IBitmap[2];
        int height = img.getHeight();
        int width = img.getWidth();
        int length = height * width;

        int[] blackPixs = new int[length];
        int[] redPixs = new int[length];
        img.getPixels(blackPixs, 0, width, 0, 0, width, height);
        img.getPixels(redPixs, 0, width, 0, 0, width, height);
        for (int i = 0; i < length; i++) {
            Color c = new Color(blackPixs[i]);
            // Pure white is skipped; the two tests would blank it in both layers anyway.
            if (c.getRGB() != Color.white.getRGB()) {
                if (isLightColor(c)) {
                    redPixs[i] = Color.white.getRGB();
                }
                if (isNeutralColor(c)) {
                    blackPixs[i] = Color.white.getRGB();
                }
            }
        }
        IBitmap blackImg = BitmapFactory.createFromPixels(width, height, blackPixs);
        IBitmap redImg = BitmapFactory.createFromPixels(width, height, redPixs);
        layers[0] = redImg;
        layers[1] = blackImg;
        return layers;
    }
}
