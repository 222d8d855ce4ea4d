/*
 * Produces lowercase hex digests. digestString hashes a string's bytes, encoded in the given
 * charset, with a named algorithm. fileDigest streams a file, or a byte range of it, through MD5
 * and checks a flag that can cancel the read. Both methods turn the digest into text with toHex,
 * and fileMD5 is fileDigest over the whole file.
 */
package com.sankuai.xm.file.util;

import com.sankuai.xm.base.util.IOUtils;
import com.sankuai.xm.base.util.JavaUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

public class Encoder {
    private static final char[] HEX_DIGITS = new char[] {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Each byte becomes two digits, high nibble first. Masking with 0x0f drops the sign extension
     * of negative bytes, so -1 (0xff) gives "ff".
     */
    private static String toHex(final byte[] bytes) {
        final int len = bytes.length;
        final StringBuilder sb = new StringBuilder(len * 2);
        for (int j = 0; j < len; j++) {
            sb.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
            sb.append(HEX_DIGITS[bytes[j] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * string计算hash
     * @param algorithm  [MD5/SHA-1]
     * @param str 字符串数据
     * @param charset 字符集
     * @return 计算出来的摘要信息
     */
    public static String digestString(String algorithm, String str, String charset) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(str.getBytes(charset));
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 计算文件MD5
     * @param path 文件路径
     * @return 文件hash
     */
    public static String fileMD5(String path, AtomicBoolean cancelFlag) {
        // Offset 0 with total -1 hashes from the start to the end of the file, because a total
        // that is not above zero sets no byte limit.
        return fileDigest(path, 0, -1, cancelFlag);
    }

    /**
     * 计算文件局部MD5
     * @param path 文件全路径
     * @param offset 字节偏移量
     * @param total 总共计算字节
     * @return 文件的摘要信息
     */
    public static String fileDigest(String path, long offset, long total, AtomicBoolean cancelFlag) {
        long length = 0;
        String hex = "";
        MessageDigest md5 = null;
        int bufLen = 1024;
        // A positive total below 1024 shrinks the first read, so no more than total bytes are
        // hashed.
        if (total > 0 && bufLen > total) {
            bufLen = (int)total;
        }
        InputStream is = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            is = FileUtil.openInputStream(path, true);
            DigestInputStream dis = new DigestInputStream(is, md5);
            if (offset > 0) {
                // DigestInputStream does not override skip, so the skipped bytes go to the wrapped
                // stream and stay out of the digest.
                dis.skip(offset);
            }
            int read;
            byte[] buf = new byte[1024];
            while (!cancelFlag.get() && ((read = dis.read(buf, 0, bufLen)) > 0)) {
                length += read;
                if (length == total) {
                    break;
                }
                // Caps the next read at the bytes left. For total 2500, two reads of 1024 leave
                // 452, then length reaches 2500 and the loop breaks.
                if (total > 0 && (length + 1024) > total) {
                    bufLen = (int)(total - length);
                } else {
                    bufLen = 1024;
                }
            }
            // A cancelled read returns an empty string, and so does an I/O or algorithm failure,
            // which is logged below.
            if (cancelFlag.get()) {
                return hex;
            }
            hex = toHex(dis.getMessageDigest().digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            FileLogUtil.logInfo("Encoder::fileMD5: path: %s, msg: %s", path, JavaUtil.throwableToString(e));
        } finally {
            IOUtils.close(is);
        }
        return hex;
    }
}
