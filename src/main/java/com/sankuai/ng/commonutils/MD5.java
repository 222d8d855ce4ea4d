/*
 * Computes MD5 digests of byte arrays and files and renders them as lowercase hexadecimal, two
 * characters per byte. md5File streams the file through a DigestInputStream, so the whole file is
 * not held in memory, and then formats the digest with bytesToHex. md5Hex formats through its own
 * lookup table instead. The digest methods report failures as null rather than throwing them.
 */
package com.sankuai.ng.commonutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * MD5
 */
public final class MD5 {

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff maps a negative byte into 0 to 255, so -1 prints as "ff" instead
            // of as a sign-extended value.
            int j = 0xff & bytes[i];
            String hex = Integer.toHexString(j);
            // A single-digit value gets a leading zero, so 0x0a becomes "0a".
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static final String md5Hex(byte[] bytes) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(bytes);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The high nibble needs the & 0xf because the byte is sign-extended to int before
                // the shift. For 0xff, -1 >>> 4 & 0xf is 15, which gives "f".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static final byte[] md5Digest(byte[] bytes) {
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(bytes);
            byte[] md = mdInst.digest();
            return md;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 计算文件MD5,降低文件全部加载进内存
     *
     * @param file       文件
     * @param bufferSize buffer size
     * @return md5Hex
     */
    public static String md5File(File file, int bufferSize) throws IOException {
        FileInputStream fis = null;
        DigestInputStream digestInputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            digestInputStream = new DigestInputStream(fis, messageDigest);
            byte[] buffer = new byte[bufferSize];
            // Reading only drives the digest update. read returns -1 at end of file, which ends
            // the loop.
            while (digestInputStream.read(buffer) > 0) {
                // do nothing
            }
            messageDigest = digestInputStream.getMessageDigest();
            byte[] resultByteArray = messageDigest.digest();
            return MD5.bytesToHex(resultByteArray);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                digestInputStream.close();
            } catch (Exception e2) {
            }
            try {
                fis.close();
            } catch (Exception e2) {
            }
        }
    }

    private MD5() {
    }

}
