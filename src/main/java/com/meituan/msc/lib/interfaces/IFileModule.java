/*
 * Contract for checking, deleting and resolving absolute paths of files or directories a module
 * manages.
 */
package com.meituan.msc.lib.interfaces;

import androidx.annotation.Nullable;

public interface IFileModule {

    boolean exists(String filePath);

    boolean delete(String dirPath);

    /**
     * 获取某个文件（目录）的绝对路径
     *
     * @param fileName 模块管理的文件的相对路径
     * @return 返回null说明该文件不存在
     */
    @Nullable
    String getFilePath(String fileName);

}
