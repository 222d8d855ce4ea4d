/*
 * Computes a hex MD5 string for a string key, reusing MessageDigest instances from a small pool
 * that all callers share. md5 takes a digest from the pool or creates a new one, then resets it
 * and returns it to the pool after use. Access to the pool is guarded by the class lock.
 */
package com.meituan.android.mss.starmanutils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

/**
 * Utility class that calculates the MD5 checksum
 */
public class MD5Tool {

    /**
     * The pool keeps at most five digests; any digest released while the pool is full is dropped.
     */
    private static final int maxPoolSize = 5;

    /**  {@link MessageDigest} pool. */
    private static final LinkedList<MessageDigest> digestPool = new LinkedList<>();

    /**
     * Gets a MD5 checksum of provided key.
     */
    public static String md5(final String key) {
        MessageDigest digest = acquireDigest();
        String result;
        if (digest != null) {
            digest.update(key.getBytes());
            // Signum 1 makes the digest bytes a non-negative number, and toString(16) drops
            // leading zeros, so the result can be shorter than 32 characters.
            result = new BigInteger(1, digest.digest()).toString(16);
            // The digest is reset so it starts clean the next time it is taken from the pool.
            digest.reset();
        } else {
            // With no MD5 digest available, the key's decimal hashCode is returned instead, which
            // is a different format.
            result = String.valueOf(key.hashCode());
        }
        if (digest != null) {
            releaseDigest(digest);
        }

        return result;
    }

    private static MessageDigest acquireDigest() {
        MessageDigest digest = null;
        synchronized (MD5Tool.class) {
            if (!digestPool.isEmpty()) {
                digest = digestPool.poll();
            }
        }

        // An empty pool means a new instance is created; if creation fails, null is returned and
        // md5 falls back to hashCode.
        if (digest == null) {
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return digest;
    }

    private static void releaseDigest(final MessageDigest digest) {
        synchronized (MD5Tool.class) {
            if (digestPool.size() >= maxPoolSize) {
                return;
            }
            digestPool.push(digest);
        }
    }

}
