package com.sankuai.ng.commonutils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The class implements some useful functions related to zip. Such as
 * zip,unzip, get file comments , get file names.
 */
public final class ZipUtils {

    private static final int BUFFER_SIZE = 8 * 1024;

    private ZipUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Detects if the specified file is a file on local file system, if not, create it.
     *
     * @param file Specified file.
     * @return True for ok, false for error.
     */
    private static boolean ensureFile(final File file) {
        if (file == null) return false;
        if (file.exists()) return file.isFile();
        if (!ensureDirectory(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (final IOException e) {
            return false;
        }
    }

    /**
     * Returns the entries comments of the specified zip file.
     *
     * @param zipFile The Specified zip file.
     * @return All the entries comments of the zip file.
     * @throws IOException if an I/O error has occurred.
     */
    public static List<String> getComments(final File zipFile) throws IOException {
        if (zipFile == null) return null;
        List<String> comments = new ArrayList<>();
        ZipFile zip = new ZipFile(zipFile);
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
            ZipEntry entry = entries.nextElement();
            comments.add(entry.getComment());
        }
        zip.close();
        return comments;
    }

    /**
     * Returns the names of the entries of the specified zip file.
     *
     * @param zipFile The Specified zip file.
     * @return All the names of the entries of the zip file.
     * @throws IOException if an I/O error has occurred.
     */
    public static List<String> getEntryNames(final File zipFile) throws IOException {
        if (zipFile == null) return null;
        List<String> names = new ArrayList<>();
        ZipFile zip = new ZipFile(zipFile);
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
            ZipEntry entry = entries.nextElement();
            final String name = entry.getName();
            // entries containing "../" are listed as well; only extraction skips them
            if (name.contains("../")) {
                names.add(name);
            } else {
                names.add(name);
            }
        }
        zip.close();
        return names;
    }

    /**
     * Returns true if the string is null or contains only whitespace.
     */
    private static boolean isBlank(final String str) {
        if (str == null) return true;
        final int strLen = str.length();
        for (int i = 0; i < strLen; ++i) {
            char checkChar = str.charAt(i);
            if (!Character.isWhitespace(checkChar)) {
                return false;
            }
        }
        return true;
    }

    private static boolean extractEntry(File dir,
                                        List<File> extractedFiles,
                                        ZipFile zipFile,
                                        ZipEntry entry,
                                        String name) throws IOException {
        InputStream is = null;
        BufferedOutputStream os = null;

        try {
            File extractedFile = new File(dir, name);
            extractedFiles.add(extractedFile);
            if (entry.isDirectory()) {
                if (!ensureDirectory(extractedFile)) return false;
            } else {
                if (!ensureFile(extractedFile)) return false;

                is = new BufferedInputStream(zipFile.getInputStream(entry));
                os = new BufferedOutputStream(new FileOutputStream(extractedFile));
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }

            return true;
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Extracts all the files or match the given name of the file entry in the specified zip file to
     * the target directory.
     *
     * @param zipFile  A zip file to be extracted.
     * @param dir      The target directory.
     * @param fileName The match name of the file entry in the specified zip file.
     *                 This maybe a part of the entry name.
     * @return List of files extracted.
     * @throws IOException if an I/O error has occurred.
     */
    public static List<File> unzip(final File zipFile, final File dir, final String fileName) throws IOException {
        if (zipFile == null || dir == null) return null;
        ArrayList<File> extractedFiles = new ArrayList<>();
        ZipFile zip = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> entries = zip.entries();
        try {
            // unzip to the entire zip file
            if (isBlank(fileName)) {
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    final String name = entry.getName();
                    // skip entries that could escape the target directory
                    if (name.contains("../")) {
                        continue;
                    }
                    if (!extractEntry(dir, extractedFiles, zip, entry, name)) {
                        return extractedFiles;
                    }
                }
            } else {    // unzip to the given file
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    final String name = entry.getName();
                    // skip entries that could escape the target directory
                    if (name.contains("../")) {
                        continue;
                    }
                    // match the file
                    if (!name.contains(fileName)) {
                        continue;
                    }
                    if (!extractEntry(dir, extractedFiles, zip, entry, name)) {
                        return extractedFiles;
                    }
                }
            }
        } finally {
            zip.close();
        }
        return extractedFiles;
    }

    /**
     * Extracts all the files in the specified zip file to the target directory.
     *
     * @param zipFile A zip file to be extracted.
     * @param dir     The target directory.
     * @return List of files extracted.
     * @throws IOException if an I/O error has occurred.
     */
    public static List<File> unzip(final File zipFile, final File dir) throws IOException {
        return unzip(zipFile, dir, null);
    }

    /**
     * Extracts all the files in the specified zip file to the target directory.
     *
     * @param zipFile A zip file to be extracted.
     * @param dirPath The target directory.
     * @return List of files extracted.
     * @throws IOException if an I/O error has occurred.
     */
    public static List<File> unzip(final String zipFile, final String dirPath) throws IOException {
        return unzip(zipFile, dirPath, null);
    }

    /**
     * Extracts all the files or match the given name of the file entry in the specified zip file to
     * the target directory.
     *
     * @param zipFile  A zip file to be extracted.
     * @param dirPath  The target directory.
     * @param fileName The match name of the file entry in the specified zip file.
     *                 This maybe a part of the entry name.
     * @return List of files extracted.
     * @throws IOException if an I/O error has occurred.
     */
    public static List<File> unzip(final String zipFile, final String dirPath, final String fileName) throws IOException {
        return unzip(toFile(zipFile), toFile(dirPath), fileName);
    }

    /**
     * Compresses the specified zip file which is a file or directory and all its sub-files.
     *
     * @param srcFile The specified zip file.
     * @param zipFile The new compressed zip file.
     * @return True if compress successfully, false otherwise.
     * @throws IOException if an I/O error has occurred.
     */
    public static boolean zip(final File srcFile, final File zipFile) throws IOException {
        return zip(srcFile, zipFile, null);
    }

    /**
     * Compresses the specified zip file which is a file or directory and all its sub-files.
     *
     * @param srcFile The specified zip file.
     * @param zipFile The new compressed zip file.
     * @param comment The comment.
     * @return True if compress successfully, false otherwise.
     * @throws IOException if an I/O error has occurred.
     */
    public static boolean zip(final File srcFile, final File zipFile, final String comment) throws IOException {
        if (srcFile == null || zipFile == null) return false;
        boolean flag;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            flag = addToZip(srcFile, "", zos, comment);
        } finally {
            if (zos != null) {
                zos.close();
            }
        }
        return flag;
    }

    /**
     * Adds specified file to the specified zip output stream.
     *
     * @param file    The specified file.
     * @param base    The base of the zip entry.
     * @param zos     The specified zip output stream.
     * @param comment The comment.
     * @return True if add successfully, false otherwise.
     * @throws IOException if an I/O error has occurred.
     */
    private static boolean addToZip(final File file,
                                    final String base,
                                    final ZipOutputStream zos,
                                    final String comment) throws IOException {
        final String entryName = base + (isBlank(base) ? "" : File.separator) + file.getName();
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList != null && fileList.length != 0) {
                for (File aFileList : fileList) {
                    if (!addToZip(aFileList, entryName, zos, comment)) {
                        return false;
                    }
                }
            } else {
                ZipEntry entry = new ZipEntry(entryName + "/");
                entry.setComment(comment);
                zos.putNextEntry(entry);
                zos.closeEntry();
            }
        } else {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(file));
                ZipEntry entry = new ZipEntry(entryName);
                entry.setComment(comment);
                zos.putNextEntry(entry);
                byte buffer[] = new byte[BUFFER_SIZE];
                int len;
                while ((len = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
        return true;
    }

    /**
     * Compresses the files in specified collection to the target zip file.
     *
     * @param srcFiles The specified collection of files.
     * @param zipFile  The new compressed zip file.
     * @return True if compress successfully, false otherwise.
     * @throws IOException if an I/O error has occurred.
     */
    public static boolean zipFiles(final Collection<File> srcFiles, final File zipFile) throws IOException {
        return zipFiles(srcFiles, zipFile, null);
    }

    /**
     * Compresses the files in specified collection to the target zip file.
     *
     * @param srcFiles The specified collection of files.
     * @param zipFile  The new compressed zip file.
     * @param comment  The comment.
     * @return True if compress successfully, false otherwise.
     * @throws IOException if an I/O error has occurred.
     */
    public static boolean zipFiles(final Collection<File> srcFiles,
                                   final File zipFile,
                                   final String comment) throws IOException {
        if (srcFiles == null || srcFiles.size() == 0 || zipFile == null) return false;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            for (File srcFile : srcFiles) {
                if (!addToZip(srcFile, "", zos, comment)) return false;
            }
        } finally {
            if (zos != null) {
                zos.finish();
                zos.close();
            }
        }
        return true;
    }

    private static boolean ensureDirectory(final File dir) {
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    /**
     * Return the entries comments of the specified zip file.
     * <p>See {@link #getComments(File zipFile)}</p>
     *
     * @param zipFilePath The path of the specified zip file.
     * @return the entries comments of the zip file
     * @throws IOException
     */
    public static List<String> getComments(final String zipFilePath) throws IOException {
        return getComments(toFile(zipFilePath));
    }

    private static File toFile(String path) {
        return isBlank(path) ? null : new File(path);
    }

    /**
     * Return the names of the entries of the specified zip file.
     * <p>See {@link #getEntryNames(File zipFile)}</p>
     *
     * @param zipFilePath The path of the specified zip file.
     * @return the names of the entries of the zip file
     * @throws IOException
     */
    public static List<String> getEntryNames(final String zipFilePath) throws IOException {
        return getEntryNames(toFile(zipFilePath));
    }

    /**
     * Compresses the files in specified collection of paths.
     * <p>See {@link #zipFiles(Collection srcPaths, File zipFile, String comment)}</p>
     *
     * @param srcPaths The paths of the specified colleciton of files.
     * @param zipFile  The new compressed zip file.
     * @return True if compress successfully, false otherwise.
     * @throws IOException if an I/O error has occurred.
     */
    public static boolean zipPaths(final Collection<String> srcPaths,
                                   final String zipFile) throws IOException {
        return zipPaths(srcPaths, zipFile, null);
    }

    /**
     * Compresses the files in specified collection of paths.
     * <p>See {@link #zipFiles(Collection srcPaths, File zipFile, String comment)}</p>
     *
     * @param srcPaths The paths of the specified colleciton of files.
     * @param zipFile  The new compressed zip file.
     * @param comment  The comment.
     * @return True if compress successfully, false otherwise.
     * @throws IOException if an I/O error has occurred.
     */
    public static boolean zipPaths(final Collection<String> srcPaths,
                                   final String zipFile,
                                   final String comment) throws IOException {
        if (srcPaths == null || srcPaths.size() == 0 || zipFile == null) return false;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            for (String srcPath : srcPaths) {
                if (!addToZip(toFile(srcPath), "", zos, comment)) return false;
            }
        } finally {
            if (zos != null) {
                zos.finish();
                zos.close();
            }
        }
        return true;
    }

    /**
     * Compresses the specified zip file which is a file or directory and all its sub-files.
     * <p>See {@link #zip(File srcFile, File zipFile)}</p>
     *
     * @param srcFilePath The path of the specified zip file.
     * @param zipFilePath The path of the new compressed zip file.
     * @return True if compress successfully, false otherwise.
     * @throws IOException if an I/O error has occurred.
     */
    public static boolean zip(final String srcFilePath,
                              final String zipFilePath) throws IOException {
        return zip(toFile(srcFilePath), toFile(zipFilePath), null);
    }

    /**
     * Compresses the specified zip file which is a file or directory and all its sub-files.
     * <p>See {@link #zip(File srcFile, File zipFile, String comment)}</p>
     *
     * @param srcFilePath The path of the specified zip file.
     * @param zipFilePath The path of the new compressed zip file.
     * @param comment     The comment.
     * @return True if compress successfully, false otherwise.
     * @throws IOException if an I/O error has occurred.
     */
    public static boolean zip(final String srcFilePath,
                              final String zipFilePath,
                              final String comment) throws IOException {
        return zip(toFile(srcFilePath), toFile(zipFilePath), comment);
    }

}
