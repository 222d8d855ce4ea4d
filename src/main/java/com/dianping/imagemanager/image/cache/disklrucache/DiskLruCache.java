/*
 * open validates its arguments, wipes the directory when the stored version stamp differs,
 * rebuilds sizes and use order from the files, and trims to maxSize. After that, every public
 * method and completeEdit synchronize on the cache, keeping entries and size in step. A key stays
 * in editing from edit until its Editor commits or aborts, and remove, trimTo and clear leave such
 * a key alone. size grows only in readEntries and completeEdit.
 */
package com.dianping.imagemanager.image.cache.disklrucache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A size-bounded file cache in one directory: each key has valueCount files named key.index,
 * written through an Editor into key.index.tmp and renamed on commit. The least recently used
 * keys go first once the total passes maxSize. Use order lives in memory and, across starts, in
 * the files' modification times (the wrapper stamps a file on each read), so no journal is kept.
 */
public final class DiskLruCache {
    private static final String VERSION_FILE = "cache.version";
    private static final String TMP = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /** key -> bytes of its files, in use order (eldest first). */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Keys with an open Editor; edit refuses a second editor for one of them.
     */
    private final Set<String> editing = new HashSet<>();
    private long size;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Unable to create cache directory " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        File versionFile = new File(directory, VERSION_FILE);
        // The stamp is the text appVersion,valueCount, for example 3,1; changing either one
        // empties the cache on the next open.
        byte[] version = (appVersion + "," + valueCount).getBytes("UTF-8");
        byte[] stored = versionFile.isFile() ? com.dianping.imagemanager.utils.FileUtils.readFileBytes(versionFile) : null;
        if (stored == null || !java.util.Arrays.equals(stored, version)) {
            // Deletes every file in the directory, the old stamp included, before the new stamp is
            // written.
            cache.deleteContents();
            if (!com.dianping.imagemanager.utils.FileUtils.writeBytes(versionFile, version)) {
                throw new IOException("Unable to write " + versionFile);
            }
        }
        cache.readEntries();
        // maxSize may be smaller than what an earlier run left on disk, so the cache is trimmed
        // before use.
        cache.trimTo(maxSize);
        return cache;
    }

    private void deleteContents() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        entries.clear();
        size = 0;
    }

    private void readEntries() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        final Map<String, Long> sizes = new HashMap<>();
        final Map<String, Long> lastUse = new HashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (File f : files) {
            String name = f.getName();
            if (name.equals(VERSION_FILE)) {
                continue;
            }
            // The key is the name up to its last dot, so abc.0 and abc.1 both count for key abc.
            int dot = name.lastIndexOf('.');
            // Leftover .tmp files come from edits that never committed; a name with no dot, or
            // only a leading one, belongs to no key.
            if (name.endsWith(TMP) || dot <= 0) {
                f.delete();
                continue;
            }
            String key = name.substring(0, dot);
            Long s = sizes.get(key);
            sizes.put(key, (s == null ? 0 : s) + f.length());
            Long t = lastUse.get(key);
            // A key's use time is the newest modification time among its files.
            lastUse.put(key, Math.max(t == null ? 0 : t, f.lastModified()));
            Integer c = counts.get(key);
            counts.put(key, (c == null ? 0 : c) + 1);
        }
        List<String> keys = new ArrayList<>(sizes.keySet());
        // Sorting by use time, oldest first, makes insertion order into entries match least
        // recently used first.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(lastUse.get(a), lastUse.get(b));
            }
        });
        for (String key : keys) {
            // A key with fewer than valueCount files is incomplete, so its files are deleted and
            // it is not listed.
            if (counts.get(key) < valueCount) {
                for (int i = 0; i < valueCount; i++) {
                    valueFile(key, i).delete();
                }
                continue;
            }
            entries.put(key, sizes.get(key));
            size += sizes.get(key);
        }
    }

    private File valueFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File tmpFile(String key, int index) {
        return new File(directory, key + "." + index + TMP);
    }

    private static void checkKey(String key) {
        // Allows 1 to 120 lowercase letters, digits, underscores or hyphens, which keeps each key
        // a plain file name; a 32-character MD5 hex key passes.
        if (key == null || key.isEmpty() || key.length() > 120 || !key.matches("[a-z0-9_-]+")) {
            throw new IllegalArgumentException("keys must match [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    /**
     * Null while another edit of the key is open.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkKey(key);
        if (editing.contains(key)) {
            return null;
        }
        editing.add(key);
        return new Editor(key);
    }

    public synchronized Value get(String key) throws IOException {
        checkKey(key);
        // get, not containsKey: only get moves the key to the recently used end.
        if (entries.get(key) == null) {
            return null;
        }
        File[] files = new File[valueCount];
        for (int i = 0; i < valueCount; i++) {
            files[i] = valueFile(key, i);
            // A listed key whose file has gone from disk is dropped from entries and size, so the
            // caller sees a miss.
            if (!files[i].isFile()) {
                removeEntry(key);
                return null;
            }
        }
        return new Value(files);
    }

    public synchronized boolean remove(String key) throws IOException {
        checkKey(key);
        if (!entries.containsKey(key) || editing.contains(key)) {
            return false;
        }
        removeEntry(key);
        return true;
    }

    /**
     * Deletes all valueCount files even when the key was not listed, and subtracts only what
     * entries recorded.
     */
    private void removeEntry(String key) {
        Long s = entries.remove(key);
        if (s != null) {
            size -= s;
        }
        for (int i = 0; i < valueCount; i++) {
            valueFile(key, i).delete();
        }
    }

    public synchronized long size() {
        return size;
    }

    /**
     * Drops least recently used values (never one being edited) until the total is at most the
     * given size.
     */
    public synchronized void trimTo(long targetSize) {
        // Iterates a copy of the keys, because removeEntry changes entries during the loop; the
        // copy is in use order, so the eldest go first. Example: maxSize 100, a=60 (eldest) and
        // b=50 give size 110, and removing a leaves 50. If only edited keys remain, the loop ends
        // with size still above the target.
        Iterator<String> iterator = new ArrayList<>(entries.keySet()).iterator();
        while (size > targetSize && iterator.hasNext()) {
            String key = iterator.next();
            if (!editing.contains(key)) {
                removeEntry(key);
            }
        }
    }

    public synchronized void clear() {
        for (String key : new ArrayList<>(entries.keySet())) {
            if (!editing.contains(key)) {
                removeEntry(key);
            }
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        String key = editor.key;
        try {
            if (success) {
                for (int i = 0; i < valueCount; i++) {
                    // A commit counts as an abort when any index lacks a tmp file. With valueCount
                    // 2 and only key.0.tmp written, nothing is replaced.
                    if (!tmpFile(key, i).isFile()) {
                        success = false;
                        break;
                    }
                }
            }
            if (success) {
                long newSize = 0;
                for (int i = 0; i < valueCount; i++) {
                    File clean = valueFile(key, i);
                    clean.delete();
                    if (!tmpFile(key, i).renameTo(clean)) {
                        throw new IOException("Unable to commit " + clean);
                    }
                    newSize += clean.length();
                }
                Long old = entries.put(key, newSize);
                // Adds the difference from the old entry: replacing 40 bytes by 70 adds 30.
                size += newSize - (old == null ? 0 : old);
                // The key is still in editing here, so this trim never drops the value just
                // committed.
                trimTo(maxSize);
            }
        } finally {
            // Runs on success, on abort and after a failed rename, so no tmp file survives and the
            // key can be edited again.
            for (int i = 0; i < valueCount; i++) {
                tmpFile(key, i).delete();
            }
            editing.remove(key);
        }
    }

    /**
     * The files of one committed value.
     */
    public static final class Value {
        private final File[] files;

        private Value(File[] files) {
            this.files = files;
        }

        public File getFile(int index) {
            return files[index];
        }
    }

    /**
     * Writes one value; nothing is visible until commit.
     */
    public final class Editor {
        private final String key;
        /**
         * Set by commit or abort; after it, newOutputStream throws and abortUnlessCommitted does
         * nothing.
         */
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            if (done) {
                throw new IllegalStateException("edit already finished");
            }
            // Each call opens a fresh stream on key.index.tmp, replacing what an earlier stream
            // for that index wrote; the caller closes it.
            return new FileOutputStream(tmpFile(key, index));
        }

        public void commit() throws IOException {
            // done is set before completing, so if commit throws, a later abortUnlessCommitted
            // does not run completeEdit again. The finally block there has already cleaned up.
            done = true;
            completeEdit(this, true);
        }

        /**
         * Meant for a finally block: after commit it does nothing, otherwise it discards the tmp
         * files and frees the key.
         */
        public void abortUnlessCommitted() {
            if (!done) {
                done = true;
                try {
                    completeEdit(this, false);
                } catch (IOException ignored) {
                    // an abort writes nothing
                }
            }
        }
    }
}
