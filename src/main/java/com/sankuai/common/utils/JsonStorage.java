/*
 * Stores one string per name in a file under the directory CIPStorageCenter.requestFilePath gives
 * for this module, with synchronous and asynchronous read, write and remove, where writing null
 * deletes the file. Each name maps to one cached FileEditor, so all calls for a name share its
 * in-memory state and its read/write lock. A write first records the value in memory so that reads
 * return it at once, then writes the file on the caller's thread or on the executor from
 * Jarvis.obtainExecutor. When the file write starts, the memory copy is cleared under the write
 * lock, so later reads go to disk, and asynchronous writes overtaken by a newer value skip the
 * disk write.
 */
package com.sankuai.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AtomicFile;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Mini version for string file IO
 *
 */

public class JsonStorage {

    /**
     * onLoad receives the content for reads and onComplete reports write success; the static entry
     * points also call onComplete(false) for a null context or empty name, even on reads.
     */
    public interface Callback {
        void onLoad(String result);

        void onComplete(boolean result);
    }

    /**
     * Starts a background read with no callback when nothing is held in memory for the name.
     */
    public static void preload(final Context context, final String name) {
        getAsync(context, name, null);
    }

    /* remove */

    public static void removeAsync(final Context context, final String name) {
        // Removal is a write of null, which deletes the file.
        putAsync(context, name, null);
    }

    public static void removeAsyncWithCallback(final Context context, final String name, final Callback callback) {
        putAsyncWithCallback(context, name, null, callback);
    }

    // Operation is executed immediately.
    public static boolean remove(final Context context, final String name) {
        return put(context, name, null);
    }

    /**
     * When the editor already holds a pending value or removal, the callback runs on the calling
     * thread; otherwise it runs on an executor thread.
     */
    public static void getAsync(final Context context, final String name, final Callback callback) {
        if (context == null || TextUtils.isEmpty(name)) {
            if (callback != null) {
                callback.onComplete(false);
            }
        } else {
            getEditor(context, name).getAsync(callback);
        }
    }

    public static String get(final Context context, final String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        } else {
            return getEditor(context, name).readFile();
        }
    }

    public static void putAsyncWithCallback(final Context context,
                                            final String name,
                                            final String value,
                                            final Callback callback) {
        if (context == null || TextUtils.isEmpty(name)) {
            if (callback != null) {
                callback.onComplete(false);
            }
        } else {
            getEditor(context, name).writeAsync(value, callback);
        }
    }

    public static void putAsync(final Context context, final String name, final String value) {
        putAsyncWithCallback(context, name, value, null);
    }

    /**
     * Also returns true when nothing needed writing, e.g. when the same String object is already
     * pending.
     */
    public static boolean put(final Context context,
                              final String name,
                              final String value) {
        if (context == null || TextUtils.isEmpty(name)) {
            return false;
        } else {
            return getEditor(context, name).writeValue(value);
        }
    }

    /**
     * Synchronized so two threads never create two editors for one name, which would split the
     * in-memory state and the locks; editors are never removed and keep the context of the first
     * caller.
     */
    private static synchronized FileEditor getEditor(final Context context, final String name) {
        if (!editors.containsKey(name)) {
            editors.put(name, new FileEditor(context, name));
        }
        return editors.get(name);
    }

    private static File getFile(final Context context, final String name) {
        File dir = CIPStorageCenter.requestFilePath(context, FILE_REPOSITORY_NAME, TAG);
        return new File(dir, name);
    }

    private final static HashMap<String, FileEditor> editors = new HashMap<String, FileEditor>();
    private static final String TAG = "JsonStorage";
    private static final String FILE_REPOSITORY_NAME = "mtplatform_common_utils";

    private static class FileEditor {
        private final Context context;
        private final String fileName;
        /**
         * Content written to memory but not yet to disk; null with dirty false means reads go to
         * the file.
         */
        private volatile String value;
        private ReadWriteLock lock;
        /**
         * True while a removal is pending, so readFile returns null without touching the disk.
         */
        private volatile boolean dirty;

        private FileEditor(Context context, String fileName) {
            // Holds the application context when there is one, since the editor stays in the
            // static map after the calling component is gone.
            this.context = context.getApplicationContext() != null ?
                    context.getApplicationContext() : context;
            this.fileName = fileName;
            this.lock = new ReentrantReadWriteLock();
        }

        private void getAsync(final Callback callback) {
            if (context == null || TextUtils.isEmpty(fileName)) {
                return;
            }

            synchronized (this) {
                if (dirty || value != null) {
                    if (callback != null) {
                        callback.onLoad(value);
                    }
                    return;
                }
            }

            // The background read goes through the static get, so it checks memory again before
            // reading the file.
            Jarvis.obtainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final String result = get(context, fileName);
                    if (callback != null) {
                        callback.onLoad(result);
                    }
                }
            });
        }

        private boolean writeValue(String value) {
            final boolean result = writeFile(value, false);
            return result;
        }


        private void writeAsync(String value, Callback callback) {
            if (context == null || TextUtils.isEmpty(fileName)) {
                if (callback != null) {
                    callback.onComplete(false);
                }
            } else {
                boolean needUpdate = false;
                synchronized (this) {
                    // Comparison is by reference: a removal counts as a change only once until it
                    // is written, and an equal but distinct String still triggers a write. Memory
                    // is updated before the disk write is queued, so reads see the new value at
                    // once.
                    if (value == null && !dirty) {
                        dirty = true;
                        needUpdate = true;
                    } else if (this.value != value) {
                        dirty = false;
                        needUpdate = true;
                    }
                    this.value = value;
                }

                if (needUpdate) {
                    Jarvis.obtainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // If a later write replaced value before this task ran, that later
                            // write handles the file and this one reports success without touching
                            // it.
                            if (FileEditor.this.value == value) {
                                boolean result = writeFile(FileEditor.this.value, true);
                                if (callback != null) {
                                    callback.onComplete(result);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onComplete(true);
                                }
                            }
                        }
                    });
                }
            }
        }

        private String readFile() {
            if (context == null || TextUtils.isEmpty(fileName)) {
                return null;
            }

            // A pending value or removal is returned without disk access; when dirty is set, value
            // is null.
            synchronized (this) {
                if (dirty || value != null) {
                    return value;
                }
            }

            String result = null;

            // The read lock makes a disk read wait for any writeFile in progress, and that write
            // clears value under the write lock, so a reader that finds no memory copy reads the
            // file only after the write completes.
            lock.readLock().lock();
            FileInputStream fileInput = null;
            InputStreamReader reader = null;
            try {
                final File file = getFile(context, fileName);
                if (file.exists()) {
                    // AtomicFile.openRead uses the backup left by an interrupted write, if one
                    // exists.
                    final AtomicFile atomicFile = new AtomicFile(file);
                    fileInput = atomicFile.openRead();
                    reader = new InputStreamReader(fileInput, "UTF-8");
                    char[] buf = new char[16384];
                    int size = -1;
                    StringBuilder builder = new StringBuilder();
                    while ((size = reader.read(buf)) != -1) {
                        builder.append(buf, 0, size);
                    }
                    result = builder.toString();
                }
            } catch (IOException e) {
            } finally {
                lock.readLock().unlock();

                IOUtils.closeQuietly(reader);
                IOUtils.closeQuietly(fileInput);
            }
            return result;
        }

        /**
         * With test false, as from the synchronous put, the memory state is updated here as in
         * writeAsync and test becomes true only on a change; with test true the caller has already
         * done that.
         */
        private boolean writeFile(String target, boolean test) {
            if (context == null || TextUtils.isEmpty(fileName)) {
                return false;
            }

            if (!test) {
                synchronized (this) {
                    if (target == null && !dirty) {
                        dirty = true;
                        test = true;
                    } else if (this.value != target) {
                        dirty = false;
                        test = true;
                    }
                    this.value = target;
                }
            }

            if (test) {
                boolean result = false;
                lock.writeLock().lock();
                FileOutputStream fileOutput = null;
                OutputStreamWriter streamWriter = null;

                // Under the write lock a pending removal is claimed by clearing dirty, a value
                // replaced by a newer one ends the call with success, and otherwise value is
                // cleared so reads go to the file now being written.
                synchronized (this) {
                    if (this.value == null && target == null && dirty) {
                        dirty = false;
                    } else if (this.value != target) {
                        // This early return is outside the try, so the lock is released here by
                        // hand.
                        lock.writeLock().unlock();
                        return true;
                    } else {
                        this.value = null;
                    }
                }

                AtomicFile atomicFile = null;
                try {
                    File file = getFile(context, fileName);
                    boolean created = file.exists();
                    // Removing a file that does not exist needs no work; this return still
                    // releases the lock through finally.
                    if (!created) {
                        if (target == null) {
                            return true;
                        }
                        // Missing parent directories are created first; if either step fails,
                        // created stays false and the call returns false.
                        created = !file.getParentFile().exists() ?
                                file.getParentFile().mkdirs() && file.createNewFile() :
                                file.createNewFile();
                    }
                    if (created) {
                        atomicFile = new AtomicFile(file);
                        if (target == null) {
                            // Reached when the file exists and null was written; AtomicFile.delete
                            // removes the file together with its backup.
                            atomicFile.delete();
                            return true;
                        }
                        fileOutput = atomicFile.startWrite();
                        streamWriter = new OutputStreamWriter(fileOutput, "UTF-8");
                        streamWriter.write(target);
                        streamWriter.flush();
                        // finishWrite replaces the file only after the full text is flushed; on
                        // IOException, failWrite discards the partial output and the result stays
                        // false.
                        atomicFile.finishWrite(fileOutput);
                        result = true;
                    }
                } catch (IOException e) {
                    if (atomicFile != null) {
                        atomicFile.failWrite(fileOutput);
                    }
                } finally {
                    lock.writeLock().unlock();
                    IOUtils.closeQuietly(streamWriter);
                    IOUtils.closeQuietly(fileOutput);
                }

                return result;
            } else {
                return true;
            }
        }
    }
}
