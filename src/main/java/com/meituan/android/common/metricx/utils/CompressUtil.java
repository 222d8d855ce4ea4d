/*
 * Gzips strings encoded as UTF-8, either into a caller's stream or into a new byte array, and
 * inflates gzip bytes back into a string. Empty or null input and I/O failures give no output or a
 * null result rather than an exception.
 */
package com.meituan.android.common.metricx.utils;

import android.text.TextUtils;

import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * For compress content
 */
public class CompressUtil {

    /**
     * Closing the gzip stream also closes the caller's stream, so os cannot be written to after
     * this returns.
     */
    public static void writeGzip(String content, OutputStream os) {
        if (TextUtils.isEmpty(content) || os == null) {
            return;
        }
        GZIPOutputStream gzipos = null;
        try {
            gzipos = new GZIPOutputStream(os);
            gzipos.write(content.getBytes("UTF-8"));
            gzipos.flush();
            // close writes the gzip trailer; the later closeQuietly then acts on an already closed
            // stream.
            gzipos.close();
        } catch (IOException ignore) {
        } finally {
            IOUtils.closeQuietly(gzipos);
        }
    }

    /**
     * compress str
     */
    public static byte[] compress(String str) {
        if (TextUtils.isEmpty(str)) {
            // An empty string yields null, not an empty gzip stream, so callers must handle null.
            return null;
        }
        byte[] content = null;
        GZIPOutputStream gos = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            gos = new GZIPOutputStream(bos);
            gos.write(str.getBytes("UTF-8"));
            gos.flush();
            bos.close();
            // The gzip stream must be closed before toByteArray, or the array would lack the
            // deflate tail and trailer and fail to inflate. Closing the byte stream first is
            // harmless because closing a ByteArrayOutputStream has no effect.
            gos.close();
            content = bos.toByteArray();
        } catch (IOException e) {
        } finally {
            IOUtils.closeQuietly(bos);
            IOUtils.closeQuietly(gos);
        }
        return content;
    }

    public static String decompress(byte[] content) {
        String str = null;
        GZIPInputStream gis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            // A null array throws here, the catch prints it, and null is returned.
            gis = new GZIPInputStream(new ByteArrayInputStream(content));
            isr = new InputStreamReader(gis);
            br = new BufferedReader(isr);
            String tmp;
            StringBuilder stringBuilder = new StringBuilder();
            // readLine drops line terminators, so text that was "a\nb" comes back as "ab".
            while ((tmp = br.readLine()) != null) {
                stringBuilder.append(tmp);
            }
            str = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(gis);
            IOUtils.closeQuietly(isr);
            IOUtils.closeQuietly(br);
        }
        return str;
    }
}
