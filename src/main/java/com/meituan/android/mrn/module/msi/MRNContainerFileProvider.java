package com.meituan.android.mrn.module.msi;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.msi.bean.ContainerInfo;
import com.meituan.msi.provider.ContainerFileProvider;
import com.meituan.msi.util.file.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The MRN container's files as MSI's APIs see them. A page names a file "msifile://usr/NAME" (a file
 * it keeps, in MSI's user dir of the MRN container), "msifile://tmp/NAME" (MSI's temp dir) or
 * "file:PATH" (a file of the app's own); each maps to its local file, and a path that leaves its dir,
 * or names none of these, to none. A file an API writes gets its name in the temp dir, and the page
 * reads it back as "msifile://tmp/NAME".
 */
public class MRNContainerFileProvider implements ContainerFileProvider {

    private final Context context;

    public MRNContainerFileProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getLocalPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        if (filePath.startsWith(StorageUtil.FILE_PREFIX)) {
            return filePath.substring(StorageUtil.FILE_PREFIX.length());
        }
        File dir;
        String name;
        if (filePath.startsWith(StorageUtil.MSI_USR_PREFIX)) {
            dir = getFilesDir();
            name = filePath.substring(StorageUtil.MSI_USR_PREFIX.length());
        } else if (filePath.startsWith(StorageUtil.MSI_TMP_PREFIX)) {
            dir = new File(getCachePath());
            name = filePath.substring(StorageUtil.MSI_TMP_PREFIX.length());
        } else {
            return null;
        }
        try {
            File file = new File(dir, name).getCanonicalFile();
            return file.getPath().startsWith(dir.getCanonicalPath() + File.separator) ? file.getPath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean hasFile(String filePath) {
        String path = getLocalPath(filePath);
        return path != null && new File(path).isFile();
    }

    @Override
    public void writeFile(String filePath, String content) {
        String path = getLocalPath(filePath);
        try {
            Files.write(new File(path).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // not a path of the page's, or not writable: nothing is written
        }
    }

    @Override
    public boolean deleteFile(String filePath) {
        String path = getLocalPath(filePath);
        return path != null && new File(path).delete();
    }

    @Override
    public String getRootPath() {
        return StorageUtil.getMsiRootPath(context);
    }

    @Override
    public String readFile(String filePath, String encoding) {
        try {
            return new String(Files.readAllBytes(new File(getLocalPath(filePath)).toPath()), Charset.forName(encoding));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public String getCachePath() {
        return StorageUtil.getTempDir(context).getAbsolutePath();
    }

    @Override
    public File getFilesDir() {
        return StorageUtil.getUsrDir(context, ContainerInfo.MRN, null);
    }

    /**
     * The name a new file of {@code path} gets in the temp dir ({@code from} 0, the only one MSI's
     * APIs ask for).
     */
    @Override
    public String getFilePath(String path, int from) {
        return new File(path).getName();
    }

    /**
     * The page's path of a file that {@link #getFilePath} named.
     */
    @Override
    public String getFileContent(String path) {
        return new File(getCachePath(), path).isFile() ? StorageUtil.MSI_TMP_PREFIX + path : null;
    }

    /**
     * The local file of a page's path (the watermark API reads its source image through it).
     */
    @Override
    public String getFileExtension(String fileName) {
        return getLocalPath(fileName);
    }
}
