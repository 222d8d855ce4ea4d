/*
 * Serializes objects to JSON files and reads them back with one shared Gson instance. This happens
 * either on the calling thread or as tasks on a shared executor. Writers first create missing
 * parent directories through createParentDirs, then stream JSON through a JsonWriter that is
 * closed in a finally block; readers do the same with a JsonReader. Async results go back through
 * the two callback interfaces on the executor thread, not the caller's thread.
 */
package com.meituan.sankuai.navisdk.playback.utils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileStreamUtil {
    /**
     * The arguments ask for one core and one maximum thread with an unbounded queue, so async
     * reads and writes wait in line and run one at a time.
     */
    public static ThreadPoolExecutor executor =
            JarvisProxy.newThreadPoolExecutor("FileStreamThread",
                    1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private static final Gson gson = new Gson();

    /**
     * Serializes with the runtime class of obj so subclass fields are written; a null obj throws
     * NullPointerException, and FileWriter replaces any existing content.
     */
    public static void writeObjectToFile(Object obj, String path) throws IOException {
        createParentDirs(path);
        JsonWriter writer = new JsonWriter(new FileWriter(path));
        try {
            gson.toJson(obj, obj.getClass(), writer);
        } finally {
            writer.close();
        }
    }

    public static void createParentDirs(String path) {
        // Keeps everything before the last slash, e.g. "/data/rec/a.json" gives "/data/rec"; a
        // path with no slash makes lastIndexOf return -1 and substring throw.
        String parentPath = path.substring(0, path.lastIndexOf("/"));
        File mFile = new File(path);
        File pFile = new File(parentPath);
        // Directories are only created when the target file is missing, and the result of mkdirs
        // is not checked.
        if (!mFile.exists()) {
            pFile.mkdirs();
        }
    }

    public static <T> T readFromFile(Class<T> clazz, String path) throws IOException {
        JsonReader reader = new JsonReader(new FileReader(path));
        T readClass;
        try {
            // An empty file gives null here, as in the async read below.
            readClass = gson.fromJson(reader, clazz);
        } finally {
            reader.close();
        }
        return readClass;
    }

    public static void readFileAsync(Class clazz, String path, IGsonReadBack callback) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonReader reader = new JsonReader(new FileReader(path));
                    Object readObj;
                    try {
                        readObj = gson.fromJson(reader, clazz);
                    } finally {
                        reader.close();
                    }
                    // The callback runs on the executor thread and only for a non-null result. An
                    // empty file yields null, and I/O and parse errors are only printed, so the caller hears
                    // nothing in either case.
                    if (readObj != null) {
                        callback.onLoaded(readObj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 数据保存到文件中
     *
     * @param data     要保存的数据
     * @param path     路径
     * @param callback 回调
     */
    public static void writeFileAsync(Object data, String path, IGsonWriteBack callback) {
        // Null data returns at once without invoking the callback.
        if (data == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    createParentDirs(path);
                    File mFile = new File(path);
                    JsonWriter writer = new JsonWriter(new FileWriter(mFile));
                    try {
                        gson.toJson(data, data.getClass(), writer);
                    } finally {
                        writer.close();
                    }
                    // Success is judged only by the file existing after the writer has closed.
                    if (mFile.exists()) {
                        if (callback != null) {
                            callback.onSuccess(mFile.getAbsolutePath());
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("文件保存失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The message passed here can be null when the exception carries none.
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            }
        });
    }

    public interface IGsonReadBack {
        void onLoaded(Object loadedObj);
    }

    public interface IGsonWriteBack {
        void onSuccess(String filePath);

        void onError(String msg);
    }
}
