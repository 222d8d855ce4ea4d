/*
 * Filters Android log output per tag, using thresholds held in a native library and read from a
 * hidden config file on external storage. The static block loads the library and starts a daemon
 * thread that checks for the file every 100 ms while it is absent. Once it appears, a FileObserver
 * takes over: it reloads on write or move and hands back to polling when the file is deleted. Tags
 * get integer ids from the native side, and those ids index the parallel tags and levels arrays,
 * which are refreshed after every reload or registration.
 */
package com.honeywell.logfilter;

import android.os.ConditionVariable;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

import java.io.File;

public class LogFilter {
  private static File configFile = new File(Environment.getExternalStorageDirectory(), ".logfilter");
  // Room for the log tags is preallocated for up to 1024 tags
  private static int maxTags = 1024;

  private static byte[] levels = new byte[maxTags];
  private static String[] tags = new String[maxTags];
  private static FileObserver configObserver;

  static {
    System.loadLibrary("logfilter");
    // Starts open so polling begins at once; close() parks the thread while the observer watches,
    // and open() after deletion resumes polling.
    final ConditionVariable ready = new ConditionVariable(true);
    // Polls for the config file while it is absent, then hands over to the file observer
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        while (true) {
          ready.block();
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            // Do nothing
          }
          if (configFile.exists()) {
            reloadConfig(configFile.getPath());
            configObserver.startWatching();
            ready.close();
          }
        }
      }
    });
    thread.setDaemon(true);
    thread.start();
    configObserver = new FileObserver(configFile.getPath()) {
      @Override
      public void onEvent(int i, String s) {
        if (i == FileObserver.CLOSE_WRITE || i == FileObserver.MOVED_TO) {
          reloadConfig(configFile.getPath());
        }
        if (i == FileObserver.DELETE_SELF) {
          configObserver.stopWatching();
          ready.open();
        }
      }
    };
  }

 public static boolean isLoggable(int tag, int levelMask) {
    // A message passes when its priority is at least the tag's threshold, e.g. a threshold of
    // Log.WARN (5) lets ERROR (6) through but not DEBUG (3).
    return levelMask >= levels[tag];
  }

  // Reloads the config file and refreshes the tags and levels
  public static void reloadConfig(String path) {
    refresh_native(path);
    update_native(tags, levels);
  }

  public static int registerTag(String LOG_TAG) {
    int ret = registerTag_native(LOG_TAG);
    // Re-reads the arrays so the new id's name and level are visible to getTag and the log
    // methods.
    update_native(tags, levels);
    return ret;
  }

  private static native int registerTag_native(String LOG_TAG);
  private static native void refresh_native(String path);

  // Fills the arrays of tags and levels
  private static native void update_native(String[] tags, byte[] levels);

  public static String getTag(int tag) {
    return tags[tag];
  }

  public static void verbose(int tag, String msg) {
    Log.v(tags[tag], msg);
  }

  public static void debug(int tag, String msg) {
    Log.d(tags[tag], msg);
  }

  public static void info(int tag, String msg) {
    Log.i(tags[tag], msg);
  }

  public static void warn(int tag, String msg) {
    Log.w(tags[tag], msg);
  }

  public static void error(int tag, String msg) {
    if (Log.ERROR >= levels[tag]) {
      Log.e(tags[tag], msg);
    }
  }

  public static void fatal(int tag, String msg) {
    if (Log.ASSERT >= levels[tag]) {
      Log.wtf(tags[tag], msg);
    }
  }

  public static void println(int priority, int tag, String msg) {
    if (priority >= levels[tag]) {
      Log.println(priority, tags[tag], msg);
    }
  }
}
