/*
 * Keeps one editor per file path, and each editor reads or writes a whole text file as a UTF-8
 * string through AtomicFile. The read and write entry points look up or create the shared editor
 * for the path in a static map, then delegate to it. Each editor keeps a small in-memory state,
 * content and dirty, guarded by its own lock. writeContent sets and clears that state around the
 * disk write, and readContent checks it before falling back to the file. Writing null deletes the
 * file.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

class JsonStorage {
    private static final String TAG = "JsonStorage";
    /**
     * No entry is ever removed, so each distinct path string maps to exactly one editor, and to
     * its lock, for the life of the process.
     */
    private static final HashMap<String, FileEditor> editors = new HashMap<>();

    private static class FileEditor {
        private final Context context;
        private final String path;
        /**
         * Set only while a null (delete) write is being claimed. While dirty is set or content is
         * non-null, readContent returns content instead of reading the disk.
         */
        private volatile boolean dirty;
        private volatile String content;

        private FileEditor(Context context, String path) {
            // The application context is preferred because the editor stays in the static map for
            // good and would otherwise keep a short-lived context alive.
            this.context = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
            this.path = path;
        }

        public static void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }

        private boolean save(String text) {
            return writeContent(text, false);
        }

        /**
         * Returns the pending in-memory content if there is one, otherwise the file's full text.
         * Returns null for a missing file or for any read failure.
         */
        private String readContent() {
            if (context == null || TextUtils.isEmpty(path)) {
                return null;
            }
            // Both methods use the editor's monitor, so a read waits here for any writeContent in
            // progress. The file read itself runs outside the lock.
            synchronized (this) {
                if (dirty || content != null) {
                    return content;
                }
            }
            FileInputStream fis = null;
            InputStreamReader reader = null;
            try {
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
                AtomicFile atomicFile = new AtomicFile(file);
                fis = atomicFile.openRead();
                reader = new InputStreamReader(fis, "UTF-8");
                StringBuilder sb = new StringBuilder();
                // Reads in 16384-char chunks until end of stream, so a file of any length is
                // assembled in sb.
                char[] buffer = new char[16 * 1024];
                int length;
                while ((length = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, length);
                }
                return sb.toString();
            } catch (IOException e) {
                return null;
            } finally {
                closeQuietly(reader);
                closeQuietly(fis);
            }
        }

        /**
         * Runs in two phases under the editor lock, which is held until the file is written. First
         * it records text as the pending value, then it claims that value for writing. If content
         * no longer matches the claimed text, the writer returns true without touching the file.
         */
        private synchronized boolean writeContent(String text, boolean clear) {
            if (context == null || TextUtils.isEmpty(path)) {
                return false;
            }
            //保存内存中的text
            synchronized (this) {
                // Example: if the same string object is saved twice, content == text on the second
                // call, so neither branch fires. clear stays false, and the method returns true
                // without writing. A null text with dirty false takes the delete path instead.
                if (!clear) {
                    if (text == null && !dirty) {
                        dirty = true;
                        clear = true;
                    } else if (content != text) {
                        //预开写，内容变化后脏标记变更
                        this.dirty = false;
                        clear = true;
                    }
                    content = text;
                }
            }
            if (!clear) {
                return true;
            }
            synchronized (this) {
                //当脏标记已变更，当前写入的内容顺序很早，不再写
                if (content == null && text == null && dirty) {
                    dirty = false;
                } else if (content == text) {
                    content = null;
                } else {
                    return true;
                }
            }
            FileOutputStream fos = null;
            OutputStreamWriter writer = null;
            AtomicFile atomicFile = null;
            try {
                File file = new File(path);
                boolean exist = file.exists();
                // Deleting a file that does not exist succeeds with nothing to do.
                if (!exist) {
                    //删除操作且文件不存在，不再继续
                    if (text == null) {
                        return true;
                    }
                    //文件不存在，创建文件
                    exist = file.getParentFile().exists() || file.getParentFile().mkdirs();
                    exist = exist && file.createNewFile();
                }
                if (!exist) {
                    return false;
                }
                atomicFile = new AtomicFile(file);
                if (text == null) {
                    atomicFile.delete();
                    return true;
                }
                //预写
                fos = atomicFile.startWrite();
                writer = new OutputStreamWriter(fos, "UTF-8");
                writer.write(text);
                writer.flush();
                //确认
                atomicFile.finishWrite(fos);
                return true;
            } catch (IOException e) {
                //回滚
                if (atomicFile != null) {
                    atomicFile.failWrite(fos);
                }
                return false;
            } finally {
                closeQuietly(writer);
                closeQuietly(fos);
            }
        }
    }

    /**
     * The class-level lock makes concurrent callers for one path share a single editor. The
     * context from the first call is kept, and later contexts are ignored.
     */
    private static synchronized FileEditor getFileEditor(Context context, String path) {
        if (!editors.containsKey(path)) {
            editors.put(path, new FileEditor(context, path));
        }
        return editors.get(path);
    }

    public static String read(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        FileEditor fileEditor = getFileEditor(context, path);
        return fileEditor.readContent();
    }

    public static boolean write(Context context, String path, String text) {
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }
        FileEditor fileEditor = getFileEditor(context, path);
        return fileEditor.save(text);
    }

}
