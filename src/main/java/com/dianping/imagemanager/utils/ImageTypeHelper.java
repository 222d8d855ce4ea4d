/*
 * Identifies an image format from its leading bytes. getTypeFromFile opens the path,
 * getTypeFromStream reads up to HEADER_LENGTH bytes, trimmed to what arrived, and getTypeFromBytes
 * compares signatures in a fixed order: JPEG, PNG (with an alpha check), GIF, the RIFF/WEBP
 * container with its chunk tag at byte 12, then BMP. Every failure, whether a null argument, an
 * unreadable file or no signature match, ends as UNKNOWN rather than an exception, except that
 * getTypeFromStream lets read errors through.
 */
package com.dianping.imagemanager.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells an image's format from its first bytes (the file signature), never from its name.
 */
public class ImageTypeHelper {

    public enum ImageType {
        UNKNOWN(false),
        JPEG(true),
        PNG(false),
        PNG_A(false),
        GIF(false),
        BMP(false),
        SIMPLE_WEBP(false),
        LOSSLESS_WEBP(false),
        EXTENDED_WEBP_WITH_ALPHA(false),
        ANIMATED_WEBP(false);

        private final boolean exif;

        ImageType(boolean exif) {
            this.exif = exif;
        }

        /**
         * Only JPEG carries the EXIF orientation that the decoders read.
         */
        public boolean supportsExif() {
            return exif;
        }
    }

    /** Enough bytes for every signature below (a WebP VP8X header ends at byte 21). */
    static final int HEADER_LENGTH = 30;

    private static final byte[] JPEG_HEADER = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
    private static final byte[] PNG_HEADER = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private static final byte[] GIF_HEADER = ImageManagerUtils.toAsciiBytes("GIF8");
    private static final byte[] BMP_HEADER = ImageManagerUtils.toAsciiBytes("BM");
    private static final byte[] RIFF_HEADER = ImageManagerUtils.toAsciiBytes("RIFF");
    private static final byte[] WEBP_HEADER = ImageManagerUtils.toAsciiBytes("WEBP");
    private static final byte[] VP8_HEADER = ImageManagerUtils.toAsciiBytes("VP8 ");
    private static final byte[] VP8L_HEADER = ImageManagerUtils.toAsciiBytes("VP8L");
    private static final byte[] VP8X_HEADER = ImageManagerUtils.toAsciiBytes("VP8X");

    /**
     * The first signature that matches decides, so the order of the checks matters; a RIFF/WEBP
     * file with an unrecognised chunk tag returns UNKNOWN without ever reaching the BMP check.
     */
    public static ImageType getTypeFromBytes(byte[] data) {
        if (data == null) {
            return ImageType.UNKNOWN;
        }
        if (ImageManagerUtils.regionMatchesAt(data, 0, JPEG_HEADER)) {
            return ImageType.JPEG;
        }
        if (ImageManagerUtils.regionMatchesAt(data, 0, PNG_HEADER)) {
            // IHDR's colour type sits at byte 25: 4 (grey + alpha) and 6 (RGBA) carry alpha.
            int colorType = data.length > 25 ? data[25] : 0;
            return colorType == 4 || colorType == 6 ? ImageType.PNG_A : ImageType.PNG;
        }
        if (ImageManagerUtils.regionMatchesAt(data, 0, GIF_HEADER)) {
            return ImageType.GIF;
        }
        // Both tags must match; bytes 4 to 7 between them are not checked.
        if (ImageManagerUtils.regionMatchesAt(data, 0, RIFF_HEADER) && ImageManagerUtils.regionMatchesAt(data, 8, WEBP_HEADER)) {
            if (ImageManagerUtils.regionMatchesAt(data, 12, VP8_HEADER)) {
                return ImageType.SIMPLE_WEBP;
            }
            if (ImageManagerUtils.regionMatchesAt(data, 12, VP8L_HEADER)) {
                return ImageType.LOSSLESS_WEBP;
            }
            // The length test keeps data[20] in range; a VP8X header cut short falls through to
            // UNKNOWN below.
            if (ImageManagerUtils.regionMatchesAt(data, 12, VP8X_HEADER) && data.length > 20) {
                // VP8X flags: 0x02 animation, 0x10 alpha.
                int flags = data[20];
                // Animation is tested before alpha: flags 0x12 give ANIMATED_WEBP, 0x10 gives
                // EXTENDED_WEBP_WITH_ALPHA, 0x00 gives SIMPLE_WEBP.
                if ((flags & 0x02) != 0) {
                    return ImageType.ANIMATED_WEBP;
                }
                return (flags & 0x10) != 0 ? ImageType.EXTENDED_WEBP_WITH_ALPHA : ImageType.SIMPLE_WEBP;
            }
            return ImageType.UNKNOWN;
        }
        if (ImageManagerUtils.regionMatchesAt(data, 0, BMP_HEADER)) {
            return ImageType.BMP;
        }
        return ImageType.UNKNOWN;
    }

    /**
     * Reads the header from the stream's current position; the caller closes the stream.
     */
    public static ImageType getTypeFromStream(InputStream is) throws IOException {
        if (is == null) {
            return ImageType.UNKNOWN;
        }
        byte[] header = new byte[HEADER_LENGTH];
        int read = 0;
        int n;
        // A single read may return fewer bytes than asked for, so it loops until the buffer is
        // full or the stream ends.
        while (read < header.length && (n = is.read(header, read, header.length - read)) > 0) {
            read += n;
        }
        // Trimming keeps unfilled zeros out of the checks: a 15-byte VP8X stream gives UNKNOWN,
        // whereas a padded 30-byte array would read flag byte 0 and give SIMPLE_WEBP.
        if (read < header.length) {
            byte[] shorter = new byte[read];
            System.arraycopy(header, 0, shorter, 0, read);
            header = shorter;
        }
        return getTypeFromBytes(header);
    }

    /**
     * @param extension the caller's file tag; the signature alone decides the type
     */
    public static ImageType getTypeFromFile(String path, String extension) {
        if (path == null) {
            return ImageType.UNKNOWN;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            return getTypeFromStream(is);
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, an IOException, so it also yields
            // UNKNOWN.
            return ImageType.UNKNOWN;
        } finally {
            // The stream is closed on every path; an error while closing does not change the
            // result.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Passes sandboxId in the extension parameter's place; the result rests on the file's bytes.
     */
    public static ImageType getImageType(String path, String sandboxId) {
        return getTypeFromFile(path, sandboxId);
    }
}
