// Stand-in for the hot-patch engine's cross-process file writer: writes a file's content while
// holding an exclusive lock on a lock file, so that processes don't write it at once.
package com.meituan.robust.assistant.process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;

public class ProcessSafeWriteFile {
    private final File file;
    private final String content;
    private final String lockPath;

    public ProcessSafeWriteFile(File file, String content, String lockPath) {
        this.file = file;
        this.content = content;
        this.lockPath = lockPath;
    }

    /**
     * True when the content was written.
     */
    public Boolean perform() throws IOException {
        File lockFile = new File(lockPath);
        File dir = lockFile.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (RandomAccessFile lock = new RandomAccessFile(lockFile, "rw");
             FileLock ignored = lock.getChannel().lock();
             FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return Boolean.TRUE;
        }
    }
}
