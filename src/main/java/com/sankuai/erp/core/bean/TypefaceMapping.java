/*
 * Holds a font name and a file path with getters only. The no-argument constructor leaves both
 * null, and nothing checks that the path exists.
 */
package com.sankuai.erp.core.bean;

/**
 * 自定义字体名到字体文件路径的映射
 */
public class TypefaceMapping {
    private String name;
    private String path;

    public TypefaceMapping() {
    }

    public TypefaceMapping(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
