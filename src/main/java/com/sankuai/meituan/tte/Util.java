package com.sankuai.meituan.tte;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.common.utils.ProcessUtils;

import dianping.com.nvlinker.NVLinker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

class Util {
    //Hex digits.
    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    private static final byte[] EMPTY_BYTES = new byte[] {};

    public static byte[] concat(byte[]... towConcat) {
        int totalLength = 0;
        for (byte[] arg : towConcat) {
            totalLength += arg.length;
        }
        ByteBuffer bytebuf = ByteBuffer.allocate(totalLength);
        for (byte[] arg : towConcat) {
            bytebuf.put(arg);
        }
        return bytebuf.array();
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if ((hex.length() & 1) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }
        char[] hexChars = hex.toCharArray();
        byte[] bytes = new byte[hexChars.length >> 1];
        for (int i = 0, j = 0; j < bytes.length; ++j) {
            int tmp = (Character.digit(hexChars[i], 16) << 4);
            tmp |= Character.digit(hexChars[++i], 16);
            bytes[j] = (byte) (tmp & 0xFF);
            ++i;
        }
        return bytes;
    }


    /**
     * Do bytes to hex digits.
     *
     * @param bytes The bytes to process.
     * @return Hex digits.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int len = bytes.length;
        char[] buffer = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            buffer[j++] = HEX_DIGITS[(bytes[i] & 0xF0) >>> 4];
            buffer[j++] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(buffer);
    }

    /**
     * Create a new cache storage object.
     *
     * @param context The context to use.
     * @param name    The name of the database.
     * @return A CIPStorageCenter object.
     */
    public static CIPStorageCenter getCipStorage(Context context, String name) {
        StringBuilder dbName = new StringBuilder();
        dbName.append(name).append('_').append(ProcessUtils.getCurrentProcessName(context));
        return CIPStorageCenter.instance(context, dbName.toString());
    }

    /**
     * Do the xor work.
     *
     * @param data The data to encrypt/decrypt.
     * @return Encrypted/decrypted data.
     */
    public static byte[] xor(byte[] data) {
        final int keyLen = EMPTY_BYTES.length;
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; ++i) {
            result[i] = (byte) (EMPTY_BYTES[i % keyLen] ^ data[i]);
        }
        return result;
    }


    /**
     * Reads the whole stream and closes it.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Union id from NVLinker, or empty if it is not available.
     */
    public static String getUnionId() {
        String unionID = "";
        try {
            if (NVLinker.isLinkerInit()) {
                unionID = NVLinker.getUnionID();
            }
        } catch (Throwable e) {
        }
        return unionID;
    }

    /**
     * App id from NVLinker.
     */
    public static int getAppId() {
        return NVLinker.getAppID();
    }

    /**
     * Base64 decode a string.
     *
     * @param base64Str The string to decode.
     * @return Decoded data.
     */
    public static byte[] base64Decode(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        return Base64.decode(base64Str, Base64.NO_WRAP);
    }

    /**
     * Base64 encode a byte array.
     *
     * @param data The data to encode.
     * @return Encoded string.
     */
    public static String base64Encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }


    /**
     * Close a stream.
     *
     * @param closeable The stream to close.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }


    public static String getLog2Level(int bytes) {
        if (bytes <= 0) return "0";
        int index = 0;
        bytes >>>= 10;
        while (true) {
            bytes >>>= 1;
            if (bytes == 0) {
                break;
            }
            index++;
        }
        return String.valueOf(index);
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }


}
