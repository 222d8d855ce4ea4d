/*
 * Packs a fixed list of files under a root directory into one archive stream. writeArchive first
 * emits the header, whose index is built in a memory buffer by writeEntries so its byte length can
 * be written ahead of it, then streams each file's bytes in the same order through
 * writeFileContents. Both passes look up each file's flag by the same array index, falling back to
 * defaultFlag when no flags array was given, so index records and content blocks line up one to
 * one. Integer fields go through ConversionUtil.intToBytes and, apart from the two leading
 * constants, are XORed with one fixed mask.
 */
package com.meituan.dio;

import com.meituan.dio.utils.ConversionUtil;
import com.meituan.dio.utils.XorUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Dio writer that works in two phases: write the header with the index area, then write all file contents.
 */
public class DioWriter {

    private static final int BUFFER_SIZE = 8192;
    private static final boolean debug = false;

    /**
     * Used for every file when the writer was built without a flags array.
     */
    public static final DioEntryFlag defaultFlag = new DioEntryFlag(true, false);

    private final File directory;

    private final File[] files;

    /**
     * May be null; when present it is indexed in step with files, which the constructor checks by
     * length.
     */
    private final DioEntryFlag[] flags;

    public DioWriter(File directory, File[] files) throws IOException {
        this(directory, files, null);
    }

    /**
     * Only arguments are validated here; a file outside directory fails later in relativePath,
     * while the header is being built.
     */
    public DioWriter(File directory, File[] files, DioEntryFlag[] flags) throws IOException {
        Objects.requireNonNull(directory, "directory 参数不能为空");
        Objects.requireNonNull(files, "files 参数不能为空");
        if (flags != null && flags.length != files.length) {
            throw new IllegalStateException("flags 和 files 长度不一致");
        }
        if (!directory.exists()) {
            throw new FileNotFoundException("指定的打包目录不存在");
        }
        this.directory = directory;
        this.files = files;
        this.flags = flags;
    }

    /**
     * Canonicalizes both paths, requires the file path to start with the root, then drops the
     * root, e.g. root /a/b and file /a/b/c/d.txt give c/d.txt.
     */
    private String relativePath(File file) throws IOException {
        String relative;
        String absolutePath = file.getCanonicalPath();
        String root = directory.getCanonicalPath();
        int index = absolutePath.indexOf(root);
        if (index != 0) {
            throw new IllegalArgumentException(String.format("文件 %s 不在目录 %s 内", file, directory));
        }
        // Skips the separator after the root so the stored path has no leading separator.
        if (absolutePath.charAt(index + root.length()) == File.separatorChar) {
            relative = absolutePath.substring(index + root.length() + 1);
        } else {
            relative = absolutePath.substring(index + root.length());
        }
        // Forward slashes make the stored path independent of the host separator.
        if (DioEntry.USE_ALT_SEPARATOR) {
            relative = relative.replace(File.separatorChar, '/');
        }
        return relative;
    }

    private void copyFile(File inFile, OutputStream outputStream, DioEntryFlag flag) throws IOException {
        // Each content block starts with this single marker byte, whatever the flag says.
        outputStream.write(new byte[]{-85});
        boolean obfuscated = flag.obfuscated;
        // Only the file stream is closed; the caller's output stream stays open for further entries.
        try (FileInputStream fileInputStream = new FileInputStream(inFile)) {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            // The wrapper is flushed but not closed, so its data reaches outputStream while
            // outputStream stays open.
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            byte[] buf = new byte[BUFFER_SIZE];
            int read;
            while ((read = bufferedInputStream.read(buf)) != -1) {
                if (obfuscated) {
                    // Only the first read bytes are transformed, with the same single-byte key
                    // used for index paths; the returned array replaces buf.
                    buf = XorUtil.xorBytesInRange(buf, 0, read, (byte) -85);
                }
                bufferedOutputStream.write(buf, 0, read);
            }
            bufferedOutputStream.flush();
        }
    }

    /**
     * Must run after writeHeader in the same file order, since index records hold lengths but no
     * offsets.
     */
    private void writeFileContents(OutputStream outputStream) throws IOException {
        for (int i = 0; i < files.length; i++) {
            copyFile(files[i], outputStream, flags == null ? defaultFlag : flags[i]);
        }
    }

    private void writeHeader(OutputStream outputStream) throws IOException {
        outputStream.write(ConversionUtil.intToBytes(-1624407522, false));
        outputStream.write(ConversionUtil.intToBytes(-517418248, false));
        // Building the index in memory first lets its total byte length be written before it.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        writeEntries(byteArrayOutputStream);
        outputStream.write(ConversionUtil.intToBytes(byteArrayOutputStream.size() ^ 0xe128d2f9, false));
        outputStream.write(ConversionUtil.intToBytes(files.length ^ 0xe128d2f9, false));
        outputStream.write(byteArrayOutputStream.toByteArray());
    }

    private void writeEntry(File file, OutputStream outputStream, DioEntryFlag flag) throws IOException {
        // Each record is three masked ints (flag, file length, path byte length) followed by the
        // path bytes.
        outputStream.write(ConversionUtil.intToBytes(flag.toInt() ^ 0xe128d2f9, false));
        // The length is taken now, so a file that changes before writeFileContents copies it no
        // longer matches its record.
        outputStream.write(ConversionUtil.intToBytes((int) file.length() ^ 0xe128d2f9, false));
        byte[] bytes = relativePath(file).getBytes(StandardCharsets.UTF_8);
        outputStream.write(ConversionUtil.intToBytes(bytes.length ^ 0xe128d2f9, false));
        // XOR keeps the byte count, so the path length written above still holds.
        if (flag.compressed) {
            bytes = XorUtil.xorBytes(bytes, (byte) -85);
        }
        outputStream.write(bytes);
    }

    private void writeEntries(OutputStream outputStream) throws IOException {
        for (int i = 0; i < files.length; i++) {
            writeEntry(files[i], outputStream, flags == null ? defaultFlag : flags[i]);
        }
    }

    public void writeToFile(File outputFile) throws IOException {
        Objects.requireNonNull(outputFile, "outputFile 参数不能为空");
        // Refuses to overwrite; try-with-resources closes the file even when writing fails.
        if (outputFile.exists()) {
            throw new IOException("目标文件已存在");
        }
        try (OutputStream outputStream = new FileOutputStream(outputFile)) {
            writeArchive(outputStream);
        }
    }

    /**
     * The caller owns outputStream; it is written to but never closed here.
     */
    public void writeArchive(OutputStream outputStream) throws IOException {
        writeHeader(outputStream);
        writeFileContents(outputStream);
    }

}
