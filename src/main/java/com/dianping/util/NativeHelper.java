package com.dianping.util;

/**
 * The native codec of the mapi protocol. Its library is not part of this app, so loaded stays
 * false and MapiProtocol uses its Java cipher path.
 */
public class NativeHelper {

    public static boolean loaded;

    public static native byte[] ndug(byte[] data, byte[] key, byte[] iv);

    public static native boolean ne(byte[] data, byte[] out, byte[] key, byte[] iv);
}
