// Stand-in for the web container's service helpers: url hashes and default MIME types.
package com.dianping.titans.service;

import android.webkit.MimeTypeMap;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public final class Util {

    private Util() {
    }

    /**
     * The url's MD5 as 32 hex digits; "" if it can't be hashed.
     */
    public static String getUrlMD5Safe(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The MIME type of the url's file extension; an html page, or a url with none, is text/html.
     */
    public static String getDefaultMime(String url, boolean isHtml) {
        if (isHtml) {
            return "text/html";
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mime == null ? "text/html" : mime;
    }
}
