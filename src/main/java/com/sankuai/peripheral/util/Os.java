/*
 * Reports whether the JVM runs on Windows.
 */
package com.sankuai.peripheral.util;

/**
 * Description : 操作系统是Windows还是linux
 */
public class Os {
    private Os() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    /**
     * Computed once at class load: any os.name containing "win" when lowercased matches, and a
     * missing property gives false.
     */
    private static final boolean IS_WINDOWS =  System.getProperty("os.name", "").toLowerCase().contains("win");

    public static boolean isWindows() {
        return IS_WINDOWS;
    }



}
