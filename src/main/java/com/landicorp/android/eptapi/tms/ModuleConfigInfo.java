/*
 * Plain holder for one module's path, size, name, load index and enable flag, filled through
 * setters. The flag is a char that can be read back raw through getFlag or as a boolean through
 * isEnabled.
 */
package com.landicorp.android.eptapi.tms;

public class ModuleConfigInfo {

    /**
     * 模块路径
     */
    private String path;
    /**
     * 模块大小
     */
    private int size;
    /**
     * 模块名称
     */
    private String name;
    /**
     * 模块启用标记
     */
    private char flag;
    /**
     * 模块加载索引
     */
    private int index;

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isEnabled() {
        if (flag == 'Y' || flag == 'y') {
            return true;
        } else {
            return false;
        }
    }

    public void setFlag(char flag) {
        this.flag = flag;
    }

    public char getFlag() {
        return flag;
    }


}
