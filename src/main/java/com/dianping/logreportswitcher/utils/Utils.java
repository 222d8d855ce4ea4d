/*
 * Static helpers for AES-CBC decryption with a fixed key and IV, gzip decompression of byte
 * arrays, app version lookup and long comparison. decrypt and gunzip return null for null or empty
 * input and pass other failures to the caller as exceptions. The version methods catch exceptions
 * themselves and fall back to "" or 0. getVersionCode builds on getVersionName, which caches the
 * name in a static field.
 */
package com.dianping.logreportswitcher.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
    private static final String aesKey = "YOUR_AES_KEY_16B";
    private static final String aesIv = "YOUR_AES_IV_16B_";
    public static String versionName;

    /**
     * The key bytes are taken as ASCII and the IV bytes in the platform default charset. doFinal
     * strips PKCS5 padding, and throws if the input length or padding does not fit the key and IV.
     */
    public static byte[] decrypt(byte[] data) throws Exception {
        if (isEmpty(data)) {
            return null;
        }
        byte[] textByte = aesKey.getBytes("ASCII");
        SecretKeySpec skeySpec = new SecretKeySpec(textByte, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(data);
    }

    public static int getVersionCode(Context context) {
        if (context != null) {
            try {
                String version = getVersionName(context);
                // Takes the first run of digits and dots and removes the dots before parsing, e.g.
                // "10.2.3 beta" gives "1023" and then 1023. A name with no digits returns 0, and a
                // run too long for an int makes parseInt throw, which is caught below and also
                // gives 0.
                Matcher m = Pattern.compile("(\\d+\\.?)+").matcher(version);
                if (m.find()) {
                    return Integer.parseInt(m.group().replace(".", ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Synchronized because it fills the shared static cache. While the cache is null or "", each
     * call retries the package lookup. A failed lookup, or a null versionName, leaves "" so
     * callers never get null.
     */
    public static synchronized String getVersionName(Context context) {
        if (TextUtils.isEmpty(versionName)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (versionName == null) {
            versionName = "";
        }
        return versionName;
    }

    public static byte[] gunzip(byte[] body) throws IOException {
        if (isEmpty(body)) {
            return null;
        }
        GZIPInputStream gzis = new GZIPInputStream(new ByteArrayInputStream(body));
        ByteArrayOutputStream baos = new ByteArrayOutputStream(16384);
        // Reads in 4096-byte chunks into an output buffer that starts at 16 KB and grows as
        // needed. The GZIPInputStream constructor throws IOException when the input lacks a gzip
        // header.
        byte[] buffer = new byte[1024 << 2];
        int read;

        while ((read = gzis.read(buffer)) > 0)
            baos.write(buffer, 0, read);

        gzis.close();
        baos.close();
        return baos.toByteArray();
    }

    /**
     * Returns -1, 0 or 1 by numeric order, so it can be used where Long.compare would be, without
     * subtraction overflow.
     */
    public static int compare(long lhs, long rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }
}
