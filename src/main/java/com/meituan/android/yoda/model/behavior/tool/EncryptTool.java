/*
 * Turns text into a compact transport string. compressAndEncode deflates the platform-default
 * bytes of a string with java.util.zip and passes the result to Base64.encode. encryptBody first
 * joins a map into "key=value&key=value" form and then does the same. inflate performs the reverse
 * zlib step on a byte array.
 */
package com.meituan.android.yoda.model.behavior.tool;

import com.meituan.android.yoda.xxtea.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 数据压缩与编码工具类
 */
public class EncryptTool {

    /**
     * 压缩数据
     *
     * @param data 待压缩的数据
     * @return 返回压缩后的数据
     */
    private static byte[] deflate(byte[] data) {
        byte[] output = null;
        // A Deflater with default settings produces zlib-format output.
        Deflater compresser = new Deflater();
        compresser.reset();
        compresser.setInput(data);
        // finish marks the input complete, so the loop can drain all output and finished()
        // eventually returns true; without it the loop would not end.
        compresser.finish();
        // The input length is only the starting capacity; the stream grows if the output is
        // larger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);

        try {
            // Compressed output is drained 1024 bytes per pass.
            byte[] buf = new byte[1024];
            while (!compresser.finished()) {
                int i = compresser.deflate(buf);
                bos.write(buf, 0, i);
            }
            output = bos.toByteArray();
        } catch (Exception e) {
            // On failure the uncompressed input is returned, so callers then receive raw bytes.
            output = data;
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // end releases the Deflater's native resources.
        compresser.end();
        return output;
    }

    /**
     * 解压缩数据
     *
     * @param data 待解压缩的数据
     * @return 返回解压缩后的数据
     */
    private static byte[] inflate(byte[] data) {
        byte[] output = null;
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(data);

        // Like deflate, output is drained in 1024-byte chunks, and the input is returned unchanged
        // if an exception occurs.
        ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                o.write(buf, 0, i);
            }
            output = o.toByteArray();
        } catch (Exception e) {
            output = data;
            e.printStackTrace();
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        decompresser.end();
        return output;
    }

    public static String compressAndEncode(String data) {
        try {
            // getBytes uses the platform default charset, and any Throwable, including a null
            // argument, yields an empty string.
            return Base64.encode(deflate(data.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encryptBody(HashMap<String, String> map) {
        // A null or empty map gives an empty string without compressing anything.
        if (map == null || map.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so pairs may appear in any order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Removes the trailing "&": for example, a=1 and b=2 become "a=1&b=2", in either order.
        sb.deleteCharAt(sb.length() - 1);

        String raw = sb.toString();
        return compressAndEncode(raw);
    }

}
