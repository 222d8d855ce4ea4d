/*
 * Parses a bitmap's serialized nine-patch chunk into padding and stretch data;
 * NaviImageLoader.getDrawable uses only the padding.
 */
package com.meituan.sankuai.navisdk.imageLoader;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class NinePatchChunk {

        public static final int FLAG_OFF = 0x0;
        public static final int FLAG_ON  = 0x1;

        public final Rect padding = new Rect();
        public int[] xDivs;
        public int[] yDivs;
        public int[] colors;

        public static NinePatchChunk parse(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
            byte wasDiv = buffer.get();
            // Only a zero first byte stops parsing and returns null; any other value continues.
            if (wasDiv == FLAG_OFF) {
                return null;
            }

            NinePatchChunk chunk = new NinePatchChunk();
            // Three one-byte counts follow the flag and size the x-div, y-div and color arrays.
            chunk.xDivs = new int[buffer.get()];
            chunk.yDivs = new int[buffer.get()];
            chunk.colors = new int[buffer.get()];

            // Each division count must be nonzero and even: 2 passes, while 0 and 3 throw. The
            // color count is not checked.
            checkDivisionCount(chunk.xDivs.length);
            checkDivisionCount(chunk.yDivs.length);

            // skip 8 bytes
            buffer.getInt();
            buffer.getInt();
            chunk.padding.left = buffer.getInt();
            chunk.padding.right = buffer.getInt();
            chunk.padding.top = buffer.getInt();
            chunk.padding.bottom = buffer.getInt();
            // The header is 32 bytes, and entries follow at 4 bytes each, so 2 x-divs, 2 y-divs
            // and 9 colors need 84 bytes; a shorter array throws BufferUnderflowException.
            buffer.getInt();

            readInts(chunk.xDivs, buffer);
            readInts(chunk.yDivs, buffer);
            readInts(chunk.colors, buffer);

            return chunk;
        }

        private static void readInts(int[] dest, ByteBuffer src) {
            int lenght = dest.length;
            for (int i = 0; i < lenght; i++) {
                dest[i] = src.getInt();
            }
        }

        private static void checkDivisionCount(int count) {
            if (count == 0 || (count & 0x1) != 0) {
                throw new RuntimeException("invalid nine-patch: " + count);
            }
        }

    }
