/*
 * Copies a DLL bundled as a class-path resource into a directory and can load it with System.load.
 * The default directory is peripheral under the working directory. Only Windows is accepted.
 * Before each copy, files in the directory whose names end with the DLL name and whose
 * modification time is more than a minute from now are deleted. Each new copy gets a prefix of
 * process id and nanoTime, so repeated calls and separate processes write distinct files.
 */
package com.sankuai.peripheral.util;

import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class DllLoader {
    private static final String DIR_NAME = "peripheral";
    private static final String WINDOWS_OS = "win";
    private static final long MAX_CLOCK_SKEW_MS = 60 * 1000;

    /**
     * A file is stale when its timestamp lies outside now ± 60 s in either direction, so a
     * future-dated file counts too. With now=100000, anything before 40000 or after 160000 is
     * stale.
     */
    private static boolean isStale(File file) {
        long lastModified = file.lastModified();
        // 如果返回值为 0 L，表示该文件不存在,可以认为文件是新的
        if (lastModified == 0L) {
            return false;
        }

        long now = System.currentTimeMillis();
        return lastModified < now - MAX_CLOCK_SKEW_MS || lastModified > now + MAX_CLOCK_SKEW_MS;
    }

    private static void deleteStaleDlls(File tempDir, String dllFileName) {
        if (!tempDir.exists() || !tempDir.isDirectory()) {
            return;
        }

        File[] files = tempDir.listFiles();
        if (CollectionUtils.isNullOrEmptyArray(files)) {
            return;
        }

        for (File file : files) {
            // Matching by name suffix catches the prefixed copies, such as pid_nanos_x.dll, as
            // well as a plain x.dll; null entries are skipped.
            if (file == null
                    || !file.getName().endsWith(dllFileName)
                    || !isStale(file)) {
                continue;
            }

            try {
                // A failed delete is ignored; the file stays and is checked again on the next
                // call.
                file.delete();
            } catch (Exception ignore) {
            }
        }
    }

    private static String copyDllFromJar(String dllFileName, File tempDir) throws Exception {
        if (!tempDir.exists() || !tempDir.isDirectory()) {
            tempDir.mkdirs();
        }

        // The unique prefix means a fresh copy never overwrites a file that this or another
        // process copied earlier.
        String dllName = buildUniqueId() + "_" + dllFileName;
        File dllPath = new File(tempDir, dllName);

        InputStream inputStream = null;
        try {
            // The resource is looked up by the bare file name, so the DLL must sit at the
            // class-path root.
            inputStream = DllLoader.class.getClassLoader().getResourceAsStream(dllFileName);
            if (inputStream == null) {
                throw new Exception("Dll file in jar maybe not exist! : " + dllFileName);
            }
            Files.copy(inputStream, Paths.get(dllPath.getPath()), StandardCopyOption.REPLACE_EXISTING);
            return dllPath.getAbsolutePath();
        } finally {
            // The stream is closed on every path, including the missing-resource exception and a
            // failed copy.
            SafeUtils.closeQuietly(inputStream);
        }
    }

    private static String buildUniqueId() {
        String pid = null;
        // The runtime name usually has the form pid@host, so the text before @ serves as the pid.
        // For example, 4321@box gives 4321_ followed by the nanoTime.
        String runName = ManagementFactory.getRuntimeMXBean().getName();
        if (runName != null) {
            String[] split = runName.split("@");
            if (split.length > 0) {
                pid = split[0];
            }
        }

        // Without a pid, the nanoTime alone forms the id.
        return pid == null ? (System.nanoTime() + "") : (pid + "_" + System.nanoTime());
    }

    /**
     * 将jar包内的dll复制到当前工作目录下的peripheral目录并加载
     * 该目录下修改时间与当前时间相差超过一分钟的同名旧文件将被删除
     *
     * @return 复制出的dll文件的绝对路径
     */
    public static String loadDll(String dllFileName) throws Exception {
        // A relative File resolves against the working directory at call time.
        return loadDllFrom(dllFileName, new File(DIR_NAME));
    }

    /**
     * 将jar包内的dll复制到tempDir目录并加载
     * 该目录下修改时间与当前时间相差超过一分钟的同名旧文件将被删除
     *
     * @return 复制出的dll文件的绝对路径
     */
    public static String loadDllFrom(String dllFileName, File tempDir) throws Exception {
        String dllFilePath = extractDllTo(dllFileName, tempDir);
        // System.load needs an absolute path, which copyDllFromJar returns.
        System.load(dllFilePath);
        return dllFilePath;
    }

    /**
     * 将jar包内的dll复制到当前工作目录下的peripheral目录
     * 该目录下修改时间与当前时间相差超过一分钟的同名旧文件将被删除
     *
     * @return 复制出的dll文件的绝对路径
     */
    public static String extractDll(String dllFileName) throws Exception {
        return extractDllTo(dllFileName, new File(DIR_NAME));
    }

    /**
     * 将jar包内的dll复制到tempDir目录
     * 该目录下修改时间与当前时间相差超过一分钟的同名旧文件将被删除
     *
     * @return 复制出的dll文件的绝对路径
     */
    public static String extractDllTo(String dllFileName, File tempDir) throws Exception {
        // The OS is checked before the arguments, so off Windows even bad arguments produce this
        // exception.
        if (!Os.isWindows()) {
            throw new Exception("It is not Windows Os.");
        }

        if (Strings.isNullOrEmpty(dllFileName) || tempDir == null) {
            throw new NullPointerException("dllName is empty or tempDir is null.");
        }

        // Cleanup runs before the copy, and the new file's fresh timestamp keeps it from counting
        // as stale.
        deleteStaleDlls(tempDir, dllFileName);
        return copyDllFromJar(dllFileName, tempDir);
    }
}
