/*
 * Zip variant of BaseCompressionAlgorithm. The text becomes the single entry named "file" of an
 * in-memory archive, and decompression reads back only the archive's first entry, decoded as
 * UTF-8.
 */
package com.sankuai.saas.biz.push.operation.print.algorithm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils extends BaseCompressionAlgorithm {

    @Override
    byte[] compressToBytes(String data) throws Exception {   //压缩
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ZipOutputStream zop = new ZipOutputStream(os);
        ZipEntry zipEntry = new ZipEntry("file");
        zop.putNextEntry(zipEntry);
        zop.write(data.getBytes());
        zop.closeEntry();
        // Closing writes the archive's central directory, so toByteArray must come after it to
        // return a complete archive.
        zop.close();
        return os.toByteArray();
    }

    @Override
    String decompressBytes(byte[] compressedData) throws Exception {  //解压缩
        ByteArrayInputStream is = new ByteArrayInputStream(compressedData);
        ZipInputStream zip = new ZipInputStream(is);
        ByteArrayOutputStream out = new ByteArrayOutputStream ();
        try {
            // If the archive has no entry, getNextEntry returns null and read returns -1 at once,
            // so the result is an empty string.
            zip.getNextEntry(); //默认压缩一个文件
            byte[] buffer = new byte[1024];
            int length;
            while ((length = zip.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            zip.close();
        }
        return new String(out.toByteArray(),"UTF-8");
    }

}
