package com.meituan.msi.provider;

import java.io.File;

/**
 * Abstracts file access for the hosting container; how each path is resolved is left to
 * implementations.
 */
public interface ContainerFileProvider {

    boolean hasFile(String filePath);

    void writeFile(String filePath, String content);

    boolean deleteFile(String filePath);

    String getRootPath();

    String readFile(String filePath, String encoding);

    String getCachePath();

    File getFilesDir();

    String getFilePath(String path, int from);

    String getFileContent(String path);

    String getFileExtension(String fileName);

    /**
     * The local file a container path (such as one the page passes in) stands for.
     */
    String getLocalPath(String filePath);

}
