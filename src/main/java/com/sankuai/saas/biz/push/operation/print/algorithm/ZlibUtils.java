/*
 * Zlib variant of BaseCompressionAlgorithm, built directly on Deflater and Inflater. UTF-8 bytes
 * are deflated in 1024-byte chunks until the compressor reports finished, and they are inflated
 * the same way until the end of the stream.
 */
package com.sankuai.saas.biz.push.operation.print.algorithm;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZlibUtils extends BaseCompressionAlgorithm {
    @Override
    byte[] compressToBytes(String data) throws Exception {
        byte[] dataBytes = data.getBytes("UTF-8");
        Deflater deflater = new Deflater();
        deflater.setInput(dataBytes);
        deflater.finish();
        // The input length only sets the starting capacity; the stream grows as needed.
        ByteArrayOutputStream byteOS = new ByteArrayOutputStream(dataBytes.length);
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            byteOS.write(buffer, 0, count);
        }
        // end frees the compressor's native memory once all output is drained.
        deflater.end();
        return byteOS.toByteArray();
    }

    @Override
    String decompressBytes(byte[] compressedData) throws Exception {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(compressedData);
            ByteArrayOutputStream byteOS = new ByteArrayOutputStream(compressedData.length);
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Without this check, truncated input or input that needs a dictionary would make
                // inflate return 0 forever and the loop would never end; the exception surfaces as
                // an empty string.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("Incomplete zlib data");
                }
                byteOS.write(buffer, 0, count);
            }
            return new String(byteOS.toByteArray(), "UTF-8");
        } finally {
            inflater.end();
        }
    }
}
