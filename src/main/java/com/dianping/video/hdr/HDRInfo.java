/*
 * Holds HDR static metadata decoded from a byte buffer and derives 3x3 colour matrices from x,y
 * chromaticity primaries. parseMetadata fills primaries, luminanceRange and maxLuminance from
 * 16-bit little-endian fields, and hasMetadata reports whether they are usable.
 * computeColorTransform works on that parsed state, so it must follow a successful parse.
 * computeConversionMatrix is stateless: it chains the source primaries' RGB-to-XYZ matrix with the
 * inverse of the destination's, both built against the static whitePoint. Private helpers do the
 * 3x3 arithmetic: xy-to-XYZ lifting, cofactor inversion, products, and cross and dot products.
 */
package com.dianping.video.hdr;

import java.nio.ByteBuffer;

public class HDRInfo {

    //标识定义
    public static final String HDR_STATIC_INFO_KEY = "hdr-static-info";

    public boolean isHdr10;
    public boolean isHlg;

    /**
     * 来自源视频帧的HDR元数据。根据{@link android.media.MediaFormat#KEY_HDR_STATIC_INFO}时制。
     */
    public float[] primaries;
    /**
     * Decoded from bytes 13-16 by parseMetadata; computeColorTransform reads the two values as the
     * white point's x and y.
     */
    public float[] luminanceRange;
    /**
     * maxCLL from bytes 21-22, or the bytes 17-18 value when maxCLL is zero.
     */
    public int maxLuminance;

    /**
     * 源色彩空间中使用的色原色。
     */
    public static final float[] bt2020Primaries = {0.708f, 0.292f, 0.170f, 0.797f, 0.131f, 0.046f};
    public static final float[] dciP3Primaries = {0.680f, 0.320f, 0.265f, 0.690f, 0.150f, 0.060f};
    public static final float[] bt709Primaries = {0.640f, 0.330f, 0.300f, 0.600f, 0.150f, 0.060f};

    /**
     * 与源色彩空间相关联的白点。
     */
    public static final float[] whitePoint = {0.3127f, 0.3290f};

    public HDRInfo(boolean isHDR10, boolean isHLG) {
        isHdr10 = isHDR10;
        isHlg = isHLG;
    }

    /**
     * Cofactor expansion along the first row; it is zero for a singular matrix.
     */
    private float determinant(float[][] matrix) {
        float determinant = 0.f;
        determinant += matrix[0][0] * determinant2x2(matrix[1][1], matrix[1][2],
                matrix[2][1], matrix[2][2]);

        determinant -= matrix[0][1] * determinant2x2(matrix[1][0], matrix[1][2],
                matrix[2][0], matrix[2][2]);

        determinant += matrix[0][2] * determinant2x2(matrix[1][0], matrix[1][1],
                matrix[2][0], matrix[2][1]);

        return determinant;
    }

    private float determinant2x2(float a, float b, float c, float d) {
        return a * d - b * c;
    }

    /**
     * Columns of the result are the XYZ of red, green and blue with Y normalised to 1; rows are
     * filled first, then transposed.
     */
    private float[][] buildPrimaryMatrix(float[] primaries) {
        float[][] xyz = new float[3][3];
        // Linear RGB to XYZ primary colors in row major format
        xyz[0] = xyToXyz(primaries[0], primaries[1]);
        xyz[1] = xyToXyz(primaries[2], primaries[3]);
        xyz[2] = xyToXyz(primaries[4], primaries[5]);
        return transpose(xyz);
    }

    /**
     * Solves P·s = W for the per-primary scales s, where P is the primary matrix and W the white
     * point's XYZ, then scales column j by s[j] so linear RGB (1,1,1) lands on W. P must be
     * invertible, so the three xy points must not be collinear.
     */
    private float[][] rgbToXyzMatrix(float[] primaries) {
        float[][] primaryXyz = buildPrimaryMatrix(primaries);
        float[] whitePointXyz = xyToXyz(whitePoint[0], whitePoint[1]);
        float[][] invPrimaryXyz = invert3x3(primaryXyz);
        float[] s = multiplyVector(invPrimaryXyz, whitePointXyz);
        float[][] xyz = new float[3][3];

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                xyz[i][j] = primaryXyz[i][j] * s[j];
            }
        }

        return xyz;
    }

    /**
     * Adjugate over determinant: each entry is the cofactor from the transposed position. A zero
     * determinant does not throw; float division leaves Infinity or NaN entries.
     */
    private float[][] invert3x3(float[][] matrix) {
        float[][] invert = new float[3][3];
        float determinant = determinant(matrix);

        invert[0][0] = determinant2x2(matrix[1][1], matrix[1][2], matrix[2][1], matrix[2][2]) / determinant;
        invert[0][1] = determinant2x2(matrix[0][2], matrix[0][1], matrix[2][2], matrix[2][1]) / determinant;
        invert[0][2] = determinant2x2(matrix[0][1], matrix[0][2], matrix[1][1], matrix[1][2]) / determinant;
        invert[1][0] = determinant2x2(matrix[1][2], matrix[1][0], matrix[2][2], matrix[2][0]) / determinant;
        invert[1][1] = determinant2x2(matrix[0][0], matrix[0][2], matrix[2][0], matrix[2][2]) / determinant;
        invert[1][2] = determinant2x2(matrix[0][2], matrix[0][0], matrix[1][2], matrix[1][0]) / determinant;
        invert[2][0] = determinant2x2(matrix[1][0], matrix[1][1], matrix[2][0], matrix[2][1]) / determinant;
        invert[2][1] = determinant2x2(matrix[0][1], matrix[0][0], matrix[2][1], matrix[2][0]) / determinant;
        invert[2][2] = determinant2x2(matrix[0][0], matrix[0][1], matrix[1][0], matrix[1][1]) / determinant;

        return invert;
    }

    /**
     * Row-by-column product; matrix2 acts on a column vector first, so argument order matters.
     */
    private float[][] multiply(float[][] matrix1, float[][] matrix2) {
        float[][] product = new float[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float sum = 0.f;
                for (int k = 0; k < 3; k++) {
                    sum += (matrix1[i][k] * matrix2[k][j]);
                }
                product[i][j] = sum;
            }
        }
        return product;
    }

    private float[] multiplyVector(float[][] matrix1, float[] vector) {
        float[] product = new float[3];

        product[0] = matrix1[0][0] * vector[0] + matrix1[0][1] * vector[1] + matrix1[0][2] * vector[2];
        product[1] = matrix1[1][0] * vector[0] + matrix1[1][1] * vector[1] + matrix1[1][2] * vector[2];
        product[2] = matrix1[2][0] * vector[0] + matrix1[2][1] * vector[1] + matrix1[2][2] * vector[2];

        return product;
    }

    /**
     * Needs x != 1 and y != 1; either makes a reciprocal divide by zero and fills entries with
     * Infinity or NaN.
     */
    private float[][] buildWhitePointMatrix(float valueX, float valueY) {
        float[][] whitePoint = new float[3][3];

        // reciprocals of (2 - 2y) and (2 - 2x)
        float valueY2 = 1.f / (2.f - 2.f * valueY);
        float valueY3 = (1 - valueX - valueY) * valueY2;
        float valueY4 = 1.f / (2.f - 2.f * valueX);
        float valueY5 = (1 - valueX - valueY) * valueY4;

        whitePoint[0][0] = valueX;
        whitePoint[0][1] = 1 - valueX - valueY;
        whitePoint[0][2] = valueY;
        whitePoint[1][0] = -valueX * valueY2;
        whitePoint[1][1] = -valueY3;
        whitePoint[1][2] = (1 - valueY) * valueY2;
        whitePoint[2][0] = (1 - valueX) * valueY4;
        whitePoint[2][1] = -valueY5;
        whitePoint[2][2] = -valueY * valueY4;

        return whitePoint;
    }

    /**
     * dot(a, cross(b, c)) is the determinant of the matrix whose rows are a, b, c;
     * computeColorTransform relies on this.
     */
    private float[] cross(float[] vector1, float[] vector2) {
        return new float[]{vector1[1] * vector2[2] - vector1[2] * vector2[1],
                vector1[2] * vector2[0] - vector1[0] * vector2[2],
                vector1[0] * vector2[1] - vector1[1] * vector2[0]};
    }

    private float dot(float[] vector1, float[] vector2) {
        return vector1[0] * vector2[0] + vector1[1] * vector2[1] + vector1[2] * vector2[2];
    }

    private float[][] transpose(float[][] matrix) {
        float[][] transMatrix = new float[3][3];
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                transMatrix[i][j] = matrix[j][i];
            }
        }
        return transMatrix;
    }

    /**
     * Inverse of rgbToXyzMatrix, turning XYZ back into linear RGB for the same primaries.
     */
    private float[][] xyzToRgbMatrix(float[] primaries) {
        float[][] rgbToXyzMatrix = rgbToXyzMatrix(primaries);
        float[][] xyzToRgbMatrix = invert3x3(rgbToXyzMatrix);
        return xyzToRgbMatrix;
    }

    /**
     * Lifts (x, y) to XYZ with Y fixed at 1. For whitePoint, (0.3127, 0.3290) gives about (0.9505,
     * 1, 1.0891). y = 0 yields Infinity.
     */
    private float[] xyToXyz(float x, float y) {
        float largeValX = x / y;
        float largeValY = 1.f;
        float largeValZ = (1.f - x - y) / y;
        return new float[]{largeValX, largeValY, largeValZ};
    }

    /**
     * Converts src linear RGB to XYZ first and then to dest RGB, so the destination inverse is the
     * left factor. Equal arguments give the identity up to float rounding.
     */
    public float[][] computeConversionMatrix(float[] srcPrimaries, float[] destPrimaries) {
        float[][] xyzToRgbMatrix = xyzToRgbMatrix(destPrimaries);
        float[][] rgbToXyzMatrix = rgbToXyzMatrix(srcPrimaries);
        return multiply(xyzToRgbMatrix, rgbToXyzMatrix);
    }

    /**
     * Returns the text "null" when nothing is parsed, otherwise values each followed by " ,", e.g.
     * "{0.708 ,0.292 ,...}".
     */
    public String describe() {
        if (null == primaries || primaries.length == 0) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");

        for (float v : primaries) {
            sb.append(v).append(" ,");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 从HEVC中提取HDR元数据信息
     */
    public void parseMetadata(ByteBuffer buffer) {
        // Reads buffer.array() from index 0 whatever the position, so a buffer without an
        // accessible array throws; the catch prints it and leaves the fields unchanged.
        try {
            if (buffer == null) {
                return;
            }
            final byte[] array = buffer.array();
            // Widens each signed byte to 0..255 (byte -64 becomes 192), so the shifts below build
            // unsigned 16-bit values.
            int[] data = new int[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] >= 0) {
                    data[i] = array[i];
                } else {
                    data[i] = array[i] + 256;
                }
            }

            // Indices up to 22 are read, so shorter input throws on these first reads, before any
            // field is assigned.
            if (data.length > 0) {
                // Each value is a low-byte-first pair scaled by 1/50000: bytes 0x20, 0x4E give
                // 0x4E20 = 20000, i.e. 0.4. Byte 0 and bytes 19-20 are not read.
                final float luminanceMin = ((data[14] << 8) | (data[13] & 0xFF)) / 50000f;
                final float luminanceMax = ((data[16] << 8) | (data[15] & 0xFF)) / 50000f;
                final int lightLevel = ((data[18] << 8) | (data[17] & 0xFF));
                final int maxCLL = ((data[22] << 8) | (data[21] & 0xFF));
                primaries = new float[]{
                        (((data[2] << 8) | (data[1] & 0xFF)) / 50000f),
                        (((data[4] << 8) | (data[3] & 0xFF)) / 50000f),
                        (((data[6] << 8) | (data[5] & 0xFF)) / 50000f),
                        (((data[8] << 8) | (data[7] & 0xFF)) / 50000f),
                        (((data[10] << 8) | (data[9] & 0xFF)) / 50000f),
                        (((data[12] << 8) | (data[11] & 0xFF)) / 50000f)
                };
                // These steps sort the pairs by descending x, putting red first for the primaries
                // above. Trace G(0.170,0.797), B(0.131,0.046), R(0.708,0.292): this test fails,
                // then 0.170 < 0.708 moves R to the front, giving R, G, B.
                if (primaries[0] < primaries[2]) {
                    primaries = new float[]{primaries[2], primaries[3],
                            primaries[0], primaries[1],
                            primaries[4], primaries[5]};
                }
                // Pair 0 now has x >= pair 1; a larger pair 2 goes first, or, if it only beats
                // pair 1, those two swap.
                if (primaries[0] < primaries[4]) {
                    primaries = new float[]{primaries[4], primaries[5],
                            primaries[0], primaries[1],
                            primaries[2], primaries[3]};
                } else if (primaries[2] < primaries[4]) {
                    primaries = new float[]{primaries[0], primaries[1],
                            primaries[4], primaries[5],
                            primaries[2], primaries[3]};
                }

                luminanceRange = new float[]{luminanceMin, luminanceMax};
                maxLuminance = (maxCLL == 0) ? lightLevel : maxCLL;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算一个矩阵，将像素从一个色彩空间转换到另一个色彩空间
     */
    public float[][] computeColorTransform() {

        // Needs parsed metadata (see hasMetadata); null primaries or luminanceRange throw
        // NullPointerException here.
        float[] rPrimary = xyToXyz(primaries[0], primaries[1]);
        float[] gPrimary = xyToXyz(primaries[2], primaries[3]);
        float[] bPrimary = xyToXyz(primaries[4], primaries[5]);
        float[] whitePoint = xyToXyz(luminanceRange[0], luminanceRange[1]);

        // Remodelling the source primaries into a matrix
        // to solve the following eq
        // Xr + Xg + Xb = Xw
        // Yr + Yg + Yb = Yw
        // Zr + Zg + Zb = Zw
        float[] xCoeffs = new float[]{rPrimary[0], gPrimary[0], bPrimary[0]};
        float[] yCoeffs = new float[]{rPrimary[1], gPrimary[1], bPrimary[1]};
        float[] zCoeffs = new float[]{rPrimary[2], gPrimary[2], bPrimary[2]};

        // dot(W, g×b) is the determinant with W in red's column, and dot(xCoeffs, yCoeffs×zCoeffs)
        // is the primary matrix's determinant.
        float[] m1 = cross(gPrimary, bPrimary);
        float[] m2 = cross(yCoeffs, zCoeffs);

        // Solve the matrix to get coeffs Xs Ys Zs
        // [ Xr Xg Xb ]   [ Xs ]    [ Xw ]
        // [ Yr Yg Yb ] * [ Ys ] =  [ Yw ]
        // [ Zr Zg Zb ]   [ Zs ]    [ Zw ]
        float d = dot(whitePoint, m1) / dot(xCoeffs, m2);
        float e = dot(whitePoint, cross(bPrimary, rPrimary))
                / dot(xCoeffs, cross(yCoeffs, zCoeffs));
        float[][] matrix = buildWhitePointMatrix(d, e);
        float[][] invertMatrix = invert3x3(matrix);
        return invertMatrix;

    }

    /**
     * When true, both arrays exist, so computeColorTransform will not hit a null.
     */
    public boolean hasMetadata() {
        return primaries != null && luminanceRange != null && primaries[0] != 0 && luminanceRange[0] != 0;
    }

}
