package com.meituan.dio.easy;

import com.meituan.dio.DioEntry;
import com.meituan.dio.DioEntryFlag;
import com.meituan.dio.DioReader;
import com.meituan.dio.DioWriter;
import com.meituan.dio.utils.FileUtil;
import com.meituan.dio.utils.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Dio helper class, provides some methods of dio file operation.<br>
 * Dio 辅助类，提供一系列 dio 文件操作的方法。
 *
 */
public final class DioUtil {

    /**
     * Compares each entry's bytes with the file at the same relative path under sourceRootDir. The
     * first mismatch throws IOException naming both, and a missing source file fails when its
     * FileInputStream opens.
     */
    public static void verify(File dioFile, File sourceRootDir) throws IOException {
        DioReader dioReader = new DioReader(dioFile);

        // 校验文件
        for (DioEntry entry : dioReader.getEntries()) {
            File sourceFile = new File(sourceRootDir, entry.getNativePath());
            try (InputStream sourceIS = dioReader.getInputStream(entry);
                 FileInputStream fileIS = new FileInputStream(sourceFile)) {
                if (!IOUtil.contentEquals(sourceIS, fileIS)) {
                    throw new IOException(
                            String.format("校验失败, %s 与 %s 数据不相等.",
                                    entry.getNativePath(), sourceFile));
                }
            }
        }
    }

    /**
     * Compress a folder into a dio file, the resulting compressed files will contain all files in
     * the sourceRootDir. <br>
     *
     * <p>将一个文件夹压缩为 dio 文件，最终压缩文件会包含 sourceRootDir 下面的所有文件。
     *
     * @param sourceRootDir The directory to compress.<br>
     *                      待压缩的文件夹。
     * @param fileList The file list to compress.<br>
     *                 待压缩的文件列表。
     * @param destDioFile The target files to be saved, it must be a file, be careful not to be the
     *                    same as the parent directory in sourceRootDir. <br>
     *                    要保存的目标 file，必须为文件，注意不要与 sourceRootDir 的父目录相同。
     * @param shouldCompress Whether to compress the corresponding file.<br>
     *                       是否对相应的文件进行压缩。
     * @param forceCompress Compress all files compulsively.<br>
     *                      强制压缩所有文件。
     * @return The compressed dio file address.<br>
     * 压缩后的 dio 文件地址。
     * @throws IOException When the compression fails.<br>
     * 压缩不成功。
     */
    public static File compress(File sourceRootDir,
            File[] fileList, File destDioFile,
            boolean shouldCompress, boolean forceCompress)
            throws IOException {
        if (fileList == null) {
            fileList = FileUtil.listVisibleFiles(sourceRootDir);
        }

        // When shouldCompress is false the list stays null, so writeDio flags every entry as
        // (forceCompress, false).
        File[] compressFileList = shouldCompress ? fileList : null;
        return writeDio(sourceRootDir, fileList, destDioFile, compressFileList, forceCompress);
    }

    public static File writeDio(
            File sourceRootDir, File[] fileList, File destDioFile,
            File[] compressFileList, boolean forceCompress) throws IOException {
        if (sourceRootDir == null || !sourceRootDir.isDirectory()) {
            throw new IllegalArgumentException("workDirectory is not a directory");
        }

        // A null list returns null and writes nothing.
        if (fileList == null) {
            return null;
        }

        // A directory destination becomes "<dir>/<source name>.dio", e.g. source "web" into "out"
        // writes "out/web.dio".
        if (destDioFile.isDirectory()) {
            destDioFile = new File(destDioFile, sourceRootDir.getName() + ".dio");
        }

        DioEntryFlag[] entryFlags = new DioEntryFlag[fileList.length];
        // Both branches below overwrite every slot, so this default never reaches the writer.
        // Flags stay index-aligned with fileList.
        Arrays.fill(entryFlags, DioWriter.defaultFlag);

        if (compressFileList != null && compressFileList.length > 0) {
            List<File> asList = Arrays.asList(compressFileList);
            for (int i = 0; i < fileList.length; i++) {
                File file = fileList[i];
                // Matching uses File.equals, which compares path strings. Entries must appear in
                // the same form as in fileList; a relative and an absolute path to one file do not
                // match.
                if (asList.contains(file)) {
                    entryFlags[i] = new DioEntryFlag(forceCompress, true);
                } else {
                    entryFlags[i] = new DioEntryFlag(forceCompress, false);
                }
            }
        } else {
            for (int i = 0; i < fileList.length; i++) {
                entryFlags[i] = new DioEntryFlag(forceCompress, false);
            }
        }

        DioWriter dioWriter = new DioWriter(sourceRootDir, fileList, entryFlags);
        dioWriter.writeToFile(destDioFile);
        return destDioFile;
    }

    /**
     * 将所有文件写入 dio 文件，其中符合特定扩展名列表的文件标记为压缩。
     */
    public static File compressMatchingWithFlag(
            File sourceRootDir, File[] fileList, File destDioFile,
            String[] extensions, boolean forceCompress)
            throws IOException {
        if (fileList == null) {
            fileList = FileUtil.listVisibleFiles(sourceRootDir);
        }

        File[] compressFileList = null;
        // Null or empty extensions leave compressFileList null, so no entry is marked.
        if (extensions != null && extensions.length > 0) {
            List<File> compressList = new ArrayList<>();
            List<String> extensionsList = Arrays.asList(extensions);
            for (File file : fileList) {
                // Extensions include the leading dot: "app.min.js" gives ".js". A name without a
                // dot gives "" and matches only an "" entry.
                if (extensionsList.contains(getExtension(file))) {
                    compressList.add(file);
                }
            }

            // An empty result is treated by writeDio the same as null.
            compressFileList = new File[compressList.size()];
            compressList.toArray(compressFileList);
        }

        return writeDio(sourceRootDir, fileList, destDioFile, compressFileList, forceCompress);
    }

    /**
     * Decompress all of the files in a dio file to be in a given directory.<br>
     * 将 dio 文件中的所有文件解压到指定目录下。
     *
     * @param sourceDio Source dio file. <br>
     *                  源 dio 文件。
     * @param outputDir Given target folder.<br>
     *                  指定目标文件夹。
     * @return Target file directory after decompressing all files.<br>
     * 解压所有的文件后的目标文件目录。
     * @throws NullPointerException When the outputDir argument is null.<br>
     * outputDir 参数为 null 时。
     * @throws IOException When decompression fails.<br>
     * 解压失败时。
     * @see #extractEntry(DioReader, DioEntry, File)
     */
    @SuppressWarnings("UnusedReturnValue")
    public static File extractAll(DioReader sourceDio, File outputDir)
            throws IOException {
        Objects.requireNonNull(outputDir, "The param outputDirectory is null");

        outputDir.mkdirs();
        // The trailing separator keeps the prefix test below from accepting a sibling such as
        // "/data/out2" when outputDir is "/data/out".
        String outputDirPath = outputDir.getCanonicalPath();
        if (!outputDirPath.endsWith(File.separator)) {
            outputDirPath = outputDirPath + File.separator;
        }
        for (DioEntry entry : sourceDio.getEntries()) {
            File file = new File(outputDir, entry.getNativePath());
            // Any entry whose canonical path leaves outputDir, for example through "..", stops the
            // extraction. Entries written before it stay on disk.
            if (!file.getCanonicalPath().startsWith(outputDirPath)) {
                throw new IOException(
                        "Entry is outside of the target directory: " + entry.getNativePath());
            }
            file.getParentFile().mkdirs();
            // extractEntry refuses existing targets, so extracting over files with the same names
            // throws.
            extractEntry(sourceDio, entry, file);
        }
        return outputDir;
    }

    /**
     * Decompress all of the files in a dio file to be a folder under a specified path(The folder
     * name is the dio file name).<br>
     * 将 dio 文件中的所有文件解压到指定路径下的文件夹内（文件夹名为 dio 文件名）。
     *
     * @param sourceDio Source dio file. <br>
     *                  源 dio 文件。
     * @param outputDir Given target directory.<br>
     *                  指定目标文件夹。
     * @return Target file directory after decompressing all files.<br>
     * 解压所有的文件后的目标文件目录。
     * @throws NullPointerException When the outputDir argument is null.<br>
     * outputDir 参数为 null 时。
     * @throws IOException When decompression fails.<br>
     * 解压失败时。
     * @see #extractEntry(DioReader, DioEntry, File)
     */
    public static File extractDio(File sourceDio, File outputDir) throws IOException {
        // The output folder is named after the dio file: "web.dio" into "out" extracts to
        // "out/web". If outputDir is already "out/web", it is used as is.
        String dioFileName = sourceDio.getName().replace(".dio", "");
        if (!outputDir.getName().equals(dioFileName)) {
            outputDir = new File(outputDir, dioFileName);
        }

        DioReader dio = new DioReader(sourceDio);
        return extractAll(dio, outputDir);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void extractEntry(DioReader sourceDio,
            DioEntry entry, File outputFile) throws IOException {
        Objects.requireNonNull(outputFile, "The param outputFile is null");
        // Never overwrites; an existing target throws before any stream is opened.
        if (outputFile.exists()) {
            throw new IOException("The target file is already existing");
        }

        try (FileOutputStream out = new FileOutputStream(outputFile);
             InputStream in = sourceDio.getInputStream(entry)) {
            // copyAndClose closes both streams itself, including when the copy throws.
            IOUtil.copyAndClose(in, out);
        }
    }

    public static File compressStaticAssets(File rootDirectory, File destDioFile) throws IOException {
        // These extensions are flagged for compression, with forceCompress passed as true.
        String[] assetsExtensionArray = new String[]{".js", ".json", ".css"};
        return compressMatching(rootDirectory, null, destDioFile, assetsExtensionArray);
    }

    /**
     * Returns null for null, "" when the name has no dot, otherwise the suffix from the last dot
     * with the dot included. ".gitignore" returns ".gitignore".
     */
    private static String getExtension(File file) {
        if (file == null) {
            return null;
        }

        String name = file.getName();
        int index = name.lastIndexOf('.');
        if (index < 0) {
            return "";
        }

        return name.substring(index);
    }

    public static File compressMatching(File sourceRootDir, File[] fileList, File destDioFile,
            String[] matchExtensions) throws IOException {
        // forceCompress is always true on this path.
        return compressMatchingWithFlag(sourceRootDir, fileList, destDioFile, matchExtensions,
                true);
    }
}
