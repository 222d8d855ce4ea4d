/*
 * Deletes the navigation engine native library libnaviengine.so from three directories supplied by
 * DynloaderProxy: the APK dynamic lib dir, the CPU dynamic lib dir and the native library dir.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import com.meituan.sankuai.navisdk.shadow.proxy.DynloaderProxy;

import java.io.File;

public class SoDebugUtils {
    public static void deleteNaviEngineLibs() {
        String libPath = DynloaderProxy.getApkDybLibDir() + File.separator + "libnaviengine.so";
        String cpuLIbPath = DynloaderProxy.getCpuDybLibDir() + File.separator + "libnaviengine.so";
        String nativeLibPath = DynloaderProxy.getNativeLibraryDir() + File.separator + "libnaviengine.so";
        File deleteFile1 = new File(libPath);
        File deleteFile2 = new File(cpuLIbPath);
        File deleteFile3 = new File(nativeLibPath);
        // File.delete returns false instead of throwing when a file is missing or cannot be
        // removed. The results are ignored, so each of the three deletions is tried on its own.
        deleteFile1.delete();
        deleteFile2.delete();
        deleteFile3.delete();
    }
}
