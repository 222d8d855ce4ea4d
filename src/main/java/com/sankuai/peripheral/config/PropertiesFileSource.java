/*
 * Exposes a .properties file as a config source whose entries all share one priority. The
 * constructor loads the file once, and every get reloads it before the lookup. A reload only
 * happens when the file's modification time is newer than the last successful load, so unchanged
 * files cost only a stat.
 */
package com.sankuai.peripheral.config;

import com.sankuai.peripheral.util.SafeUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

public class PropertiesFileSource extends ConfigSource {
    private final File file;
    private final Properties properties = new Properties();
    private final int priority;
    private long lastLoadedTime;

    public PropertiesFileSource(String path, int p) {
        file = new File(path);
        priority = p;
        load();
    }

    private void load() {
        // A missing file, or a path that is a directory, is logged and leaves the entries from any
        // earlier load in place.
        if (!file.exists() || !file.isFile()) {
            CfgLog.logInfo("ConfigSource", "Properties file [" + file.getAbsolutePath() + "] not exists!");
            return;
        }
        // A lastLoadedTime of 0 means nothing has loaded yet, so the first call always reads the
        // file.
        if (lastLoadedTime != 0 && file.lastModified() <= lastLoadedTime) {
            return;
        }

        FileReader reader = null;
        try {
            reader = new FileReader(file);
            // The file is parsed into a fresh Properties first, so an IOException during parsing
            // leaves both the old properties and the stored configs unchanged.
            Properties loaded = new Properties();
            loaded.load(reader);
            properties.clear();
            properties.putAll(loaded);
            lastLoadedTime = file.lastModified();

            CfgLog.logInfo("ConfigSource", file.getAbsolutePath() + " has " + properties.size() + " properties.");

            Set<String> keys = properties.stringPropertyNames();
            // Previously stored configs are dropped so that keys removed from the file disappear
            // after a reload.
            clear();
            for (String key : keys) {
                store(new Config(key, priority, properties.getProperty(key)), false);
            }
        } catch (IOException e) {
            CfgLog.logError("ConfigSource", "Load properties file [" + file.getAbsolutePath() + "] error!", e);
        } finally {
            SafeUtils.close(reader);
        }
    }

    @Override
    Config get(String key) {
        // The file is checked for changes on every lookup, so edits take effect without
        // re-creating the source.
        load();
        return super.get(key);
    }
}
