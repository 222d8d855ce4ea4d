package com.meituan.dio.easy;

import com.meituan.dio.DioEntry;
import com.meituan.dio.DioReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A path that is either a plain file or directory, or an entry inside a dio archive
 * ("/dir/pkg.dio/inner/path"). Entries are read through {@link DioReader}; an archive that can't be
 * read has no entries.
 */
public class DioFile {

    public static final String SUFFIX = ".dio";

    private final File file;
    /** The archive that holds this path, or null for a plain path. */
    private final File archive;
    /** The path inside the archive, "" for the archive's root. */
    private final String innerPath;

    public DioFile(String path) {
        this(new File(path));
    }

    public DioFile(String parent, String child) {
        this(new File(parent, child));
    }

    public DioFile(File file) {
        this.file = file;
        File found = null;
        String inner = "";
        for (File f = file; f != null; f = f.getParentFile()) {
            if (f.getName().endsWith(SUFFIX) && f.isFile()) {
                found = f;
                String full = file.getPath();
                inner = full.length() > f.getPath().length() ? full.substring(f.getPath().length() + 1) : "";
                inner = inner.replace(File.separatorChar, DioEntry.SEPARATOR);
                break;
            }
        }
        this.archive = found;
        this.innerPath = inner;
    }

    /**
     * True for an existing regular file whose name ends with ".dio".
     */
    public static boolean isDioFile(String path) {
        if (path == null || !path.endsWith(SUFFIX)) {
            return false;
        }
        return new File(path).isFile();
    }

    public File getFile() {
        return file;
    }

    public File toFile() {
        return file;
    }

    public String getPath() {
        return file.getPath();
    }

    public DioFile getParentFile() {
        File parent = file.getParentFile();
        return parent == null ? null : new DioFile(parent);
    }

    public DioFile getAbsoluteFile() {
        return new DioFile(file.getAbsoluteFile());
    }

    /** Archive entries, or an empty list where the archive can't be read. */
    private List<DioEntry> entries() {
        try {
            return new DioReader(archive).getEntries();
        } catch (IOException | RuntimeException e) {
            return new ArrayList<>();
        }
    }

    private boolean insideArchive() {
        return archive != null && !innerPath.isEmpty();
    }

    public boolean exists() {
        return insideArchive() ? isFile() || isDirectory() : file.exists();
    }

    public boolean isFile() {
        if (!insideArchive()) {
            return file.isFile();
        }
        for (DioEntry entry : entries()) {
            if (innerPath.equals(entry.getNativePath().replace(File.separatorChar, DioEntry.SEPARATOR))) {
                return true;
            }
        }
        return false;
    }

    public boolean isDirectory() {
        if (!insideArchive()) {
            return file.isDirectory();
        }
        String prefix = innerPath + DioEntry.SEPARATOR;
        for (DioEntry entry : entries()) {
            if (entry.getNativePath().replace(File.separatorChar, DioEntry.SEPARATOR).startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The children of a directory (for an archive or a directory inside one, its entries one level
     * down), or null if this is no directory.
     */
    public DioFile[] listFiles() {
        if (archive == null) {
            File[] files = file.listFiles();
            if (files == null) {
                return null;
            }
            DioFile[] result = new DioFile[files.length];
            for (int i = 0; i < files.length; i++) {
                result[i] = new DioFile(files[i]);
            }
            return result;
        }
        if (insideArchive() && !isDirectory()) {
            return null;
        }
        String prefix = innerPath.isEmpty() ? "" : innerPath + DioEntry.SEPARATOR;
        Set<String> children = new LinkedHashSet<>();
        for (DioEntry entry : entries()) {
            String path = entry.getNativePath().replace(File.separatorChar, DioEntry.SEPARATOR);
            if (path.startsWith(prefix) && path.length() > prefix.length()) {
                String rest = path.substring(prefix.length());
                int slash = rest.indexOf(DioEntry.SEPARATOR);
                children.add(slash < 0 ? rest : rest.substring(0, slash));
            }
        }
        DioFile[] result = new DioFile[children.size()];
        int i = 0;
        for (String child : children) {
            result[i++] = new DioFile(new File(file, child));
        }
        return result;
    }

    public InputStream getInputStream() throws IOException {
        if (!insideArchive()) {
            return new FileInputStream(file);
        }
        DioReader reader = new DioReader(archive);
        for (DioEntry entry : reader.getEntries()) {
            if (innerPath.equals(entry.getNativePath().replace(File.separatorChar, DioEntry.SEPARATOR))) {
                return reader.getInputStream(entry);
            }
        }
        throw new FileNotFoundException(file.getPath());
    }
}
