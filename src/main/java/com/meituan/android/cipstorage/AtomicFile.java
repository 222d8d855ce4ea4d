/*
 * Writes a file through a ".bak" copy so that an unfinished write can be rolled back. startWrite
 * moves the current file aside as the backup and opens a new stream on the base path. After that,
 * finishWrite syncs and closes the stream and drops the backup, while failWrite syncs and closes
 * it and puts the backup back in place. openRead, and readFully through it, first restore any
 * backup left behind, because a remaining backup means the last write never reached finishWrite.
 */
package com.meituan.android.cipstorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class AtomicFile {
    private final File baseFile;
    private final File backupFile;

    AtomicFile(File mBaseFile) {
        this.baseFile = mBaseFile;
        this.backupFile = new File(mBaseFile.getPath() + ".bak");
    }

    void delete() {
        this.baseFile.delete();
        this.backupFile.delete();
    }

    void failWrite(FileOutputStream str) {
        if (str != null) {
            sync2(str);
            try {
                str.close();
                this.baseFile.delete();
                this.backupFile.renameTo(this.baseFile);
            } catch (IOException ioe) {
            }
        }
    }

    void finishWrite(FileOutputStream str) {
        if (str != null) {
            sync2(str);
            try {
                str.close();
                this.backupFile.delete();
            } catch (IOException ioe) {
            }
        }
    }

    FileInputStream openRead() throws FileNotFoundException {
        if (this.backupFile.exists()) {
            this.baseFile.delete();
            this.backupFile.renameTo(this.baseFile);
        }
        return new FileInputStream(this.baseFile);
    }

    byte[] readFully() throws IOException {
        FileInputStream stream = openRead();
        try {
            // The array starts at the size available() reports and grows whenever more bytes
            // remain than fit. For example, 100 bytes are read, then available() reports 50 with
            // no room left, so the array is copied into one of 150 bytes.
            byte[] result = new byte[stream.available()];
            int pos = 0;
            while (true) {
                int amt = stream.read(result, pos, result.length - pos);
                if (amt <= 0) {
                    return result;
                }
                pos += amt;
                int amt2 = stream.available();
                if (amt2 > result.length - pos) {
                    byte[] newResult = new byte[pos + amt2];
                    System.arraycopy(result, 0, newResult, 0, pos);
                    result = newResult;
                }
            }
        } finally {
            stream.close();
        }
    }

    FileOutputStream startWrite() throws IOException {
        FileOutputStream str;
        if (this.baseFile.exists()) {
            // An existing backup is kept in preference to the current base file, because openRead
            // treats the backup as the last complete copy and the base as a possibly partial
            // write.
            if (!this.backupFile.exists()) {
                this.baseFile.renameTo(this.backupFile);
            } else {
                this.baseFile.delete();
            }
        }
        try {
            str = new FileOutputStream(this.baseFile);
        } catch (FileNotFoundException e) {
            // Opening fails when the parent directory is missing, so the code creates it once and
            // retries. A failure of either step becomes an IOException.
            File parent = this.baseFile.getParentFile();
            if (!parent.mkdirs()) {
                throw new IOException("Couldn't create directory " + this.baseFile);
            }
            try {
                str = new FileOutputStream(this.baseFile);
            } catch (FileNotFoundException e2) {
                throw new IOException("Couldn't create " + this.baseFile);
            }
        }
        return str;
    }

    /**
     * Returns false only when syncing the file descriptor throws; a null stream counts as success.
     */
    static boolean sync2(FileOutputStream stream) {
        if (stream != null) {
            try {
                stream.getFD().sync();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    File getBaseFile() {
        return this.baseFile;
    }
}
