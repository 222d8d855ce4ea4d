/*
 * Decides whether a path lies inside a root directory. Both sides are canonicalized, which
 * resolves ".", ".." and symbolic links. hasAncestor then walks the child's parent chain until it
 * meets the root or runs out. The string variants accept any network URL as is, and an I/O failure
 * while canonicalizing yields false. The DioFile check works the other way round, walking up the
 * DioFile's own parents.
 */
package com.meituan.msi.util.file;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.meituan.dio.easy.DioFile;
import com.meituan.msi.provider.ContainerFileProvider;

import java.io.File;
import java.io.IOException;

public class FileScope {

    /**
     * check whether the path is a subdir of other path
     *
     * @param subFile  is a sub dir?
     * @param rootDir is the parent dir of the subdir?
     */
    public static boolean isUnder(File subFile, File rootDir) {
        if (subFile == null) {
            return false;
        }
        try {
            // For "/data/app/../x" under "/data/app", the child becomes "/data/x", whose chain
            // /data/x, /data, / never equals the root, so the result is false. A null rootDir
            // throws NullPointerException, which is not caught.
            return hasAncestor(subFile.getCanonicalFile(), rootDir.getCanonicalFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查输入路径是否合法
     *
     * @param s(网络URL或者本地路径）
     */
    public static boolean isPathUnder(String s, File rootDir) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        // http and https URLs pass without any path check. getCanonicalFile resolves relative
        // paths against the process working directory.
        if (URLUtil.isNetworkUrl(s)) {
            return true;
        }
        try {
            return hasAncestor(new File(s).getCanonicalFile(), rootDir.getCanonicalFile());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isPathUnderPath(String s, String rootDir) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        if (URLUtil.isNetworkUrl(s)) {
            return true;
        }
        try {
            return hasAncestor(new File(s).getCanonicalFile(), new File(rootDir).getCanonicalFile());
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * 检查路径是否readable
     */
    public static boolean isUnderProviderRoots(File file, ContainerFileProvider provider) {
        if (file == null) {
            return false;
        }
        // The three roots are tried in order (files dir, root path, cache path) and the first
        // match wins. Because Exception is caught, a null provider or a null path also gives
        // false.
        try {
            if (hasAncestor(file.getCanonicalFile(), provider.getFilesDir().getCanonicalFile())) {
                return true;
            }
            if (hasAncestor(file.getCanonicalFile(), new File(provider.getRootPath()).getCanonicalFile())) {
                return true;
            }
            return hasAncestor(file.getCanonicalFile(), new File(provider.getCachePath()).getCanonicalFile());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查路径是否readable
     */
    public static boolean isPathUnderProviderRoots(String s, ContainerFileProvider provider) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        if (URLUtil.isNetworkUrl(s)) {
            return true;
        }
        try {
            // The path is canonicalized here and again inside isUnderProviderRoots; the second
            // pass leaves it unchanged.
            return isUnderProviderRoots(new File(s).getCanonicalFile(), provider);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 检查文件夹是否在DioFile下
     */
    private static boolean isUnderDioRoot(DioFile dioFile, File file) {
        if (dioFile == null || TextUtils.equals(dioFile.getPath(), "")) {
            return false;
        }
        try {
            if (file.getCanonicalFile().equals(dioFile.toFile().getCanonicalFile())) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return isUnderDioRoot(dioFile.getParentFile(), file);
    }

    /**
     * A path counts as under itself. File.equals compares path strings, so both arguments must
     * already be canonical. A null parent throws NullPointerException.
     */
    private static boolean hasAncestor(File child, File parent) {
        if (child == null) {
            return false;
        }

        if (parent.equals(child)) {
            return true;
        } else {
            return hasAncestor(child.getParentFile(), parent);
        }
    }

    public static boolean isUnderDioFile(DioFile dioFile, File file) {
        if (dioFile == null) {
            return false;
        }
        // The absolute form gives a relative DioFile a parent chain to climb.
        return isUnderDioRoot(dioFile.getAbsoluteFile(), file);
    }
}
