package com.sankuai.xm.file;

import com.sankuai.xm.base.EnvContext;

import java.io.File;

/**
 * The file SDK's entry: where its files and download caches live.
 */
public class FileAgent {
    private static final FileAgent INSTANCE = new FileAgent();

    public static FileAgent getInstance() {
        return INSTANCE;
    }

    /** The SDK's file folder in the app's files, xm_file. */
    public String getRootPath() {
        File root = new File(EnvContext.getInstance().getContext().getFilesDir(), "xm_file");
        root.mkdirs();
        return root.getAbsolutePath();
    }
}
