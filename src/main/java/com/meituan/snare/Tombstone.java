package com.meituan.snare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A crash file Snare wrote, with the process id it carries (its key) and the files of that process
 * (memory, pages) that go with it.
 */
class Tombstone {

    final String path;
    final String key;
    final List<File> files = new ArrayList<>();

    Tombstone(String path) {
        this.path = path;
        this.key = FileManager.getInstance().getProcessId(path);
    }

    void attachFile(File file) {
        files.add(file);
    }
}
