package com.meituan.android.movie.cache;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Base class of key transformers.
 */
public abstract class KeyTransformer {
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] b = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte aB : b) {
                // A negative byte gives eight hex digits, for example -1 gives ffffffff, so only
                // the last two are kept. Bytes 0 to 15 give one digit and get a leading zero.
                String t = Integer.toHexString(aB);
                if (t.length() == 1) {
                    sb.append('0').append(t.charAt(t.length() - 1));
                } else {
                    sb.append(t.substring(t.length() - 2));
                }
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Return the stored key for storing and retrieving cached item.
     *
     * @param context the cache context
     *
     * @return key string
     * @see MovieCache#openRead(String)
     * @see MovieCache#openWrite(String)
     */
    protected final String keyOf(CacheContext context) {
        return buildKey(context.getMethodInfo(), context.getArgs());
    }

    String buildKey(ServiceMethodInfo info, Object[] args) {
        // MD5 of the method's toString plus Arrays.toString(args), giving 32 lowercase hex
        // characters. Arguments with equal toString output share a key.
        return md5(info.getMethod().toString() + Arrays.toString(args));
    }

    /**
     * @param context the cache context
     *
     * @return key string
     * @see MovieCache#openRead(String)
     * @see MovieCache#openWrite(String)
     */
    protected String createKey(CacheContext context) {
        return keyOf(context);
    }
}
