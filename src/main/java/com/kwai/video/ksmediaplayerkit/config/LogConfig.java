/*
 * Routes log output from several native and Java modules to one static KSMediaPlayerLogListener.
 * init() registers the callbacks, and setLogListener may be called before or after it. Each
 * callback reads the static field when a message arrives, so messages are dropped while it is
 * null. Byte-array callbacks decode UTF-8 and map levels themselves; string callbacks go through
 * dispatchLog, which maps android.util.Log constants to listener methods.
 */
package com.kwai.video.ksmediaplayerkit.config;

import android.util.Log;

import androidx.annotation.Keep;

import com.kuaishou.aegon.Aegon;
import com.kwai.video.ksmediaplayerkit.logger.KSMediaPlayerKitLogUtil;
import com.kwai.video.ksmediaplayerkit.logger.KSMediaPlayerLogListener;
import com.kwai.video.player.KlogObserver;

import java.io.UnsupportedEncodingException;

public class LogConfig {

    /**
     * Shared by every callback registered here and read on each message, so replacing it redirects
     * output at once and setting null silences it.
     */
    private static KSMediaPlayerLogListener logListener;

    public static void setupAemonLog() {
        KlogObserver.KlogParam param = new KlogObserver.KlogParam();
        // Console output is turned off, so these messages reach only the listener.
        param.isConsoleEnable = false;
        // Level 0 goes to d, 1 to i and 2 to w, and any other value, negative or 3 and above, goes
        // to e. The byte array holds the message text, which is logged under the fixed tag
        // "AemonPlayer".
        param.logCb = new KlogObserver() {
            @Override
            public void onLog(int level, byte[] tag) {
                String log;
                try {
                    if (logListener != null) {
                        // The String constructor that takes a charset name declares
                        // UnsupportedEncodingException, which forces the catch; UTF-8 is a charset
                        // every Java platform must support.
                        log = new String(tag, "UTF-8");
                        switch (level) {
                            case 0:
                                logListener.d("AemonPlayer", log, null);
                                break;
                            case 1:
                                logListener.i("AemonPlayer", log, null);
                                break;
                            case 2:
                                logListener.w("AemonPlayer", log, null);
                                break;
                            default:
                                logListener.e("AemonPlayer", log, null);
                                break;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };
        com.kwai.video.waynevod.c.a_2.a(param);
    }


    /**
     * Registers two adapters, one on the vod module and one on the live module, each mapping its
     * five methods a to e to VERBOSE, DEBUG, INFO, WARN and ERROR. It also sets a logger on
     * KSMediaPlayerKitLogUtil that maps debug, info and error the same way.
     */
    private static void setupWaynLogs() {
        com.kwai.video.waynevod.c.a_2.a(new com.kwai.video.waynecommon.a_2.a_3() {
            @Override
            public void a(String tag, String msg) {
                dispatchLog(android.util.Log.VERBOSE, tag, msg, null);
            }

            @Override
            public void b(String tag, String msg) {
                dispatchLog(android.util.Log.DEBUG, tag, msg, null);
            }

            @Override
            public void c(String tag, String msg) {
                dispatchLog(android.util.Log.INFO, tag, msg, null);
            }

            @Override
            public void d(String tag, String msg) {
                dispatchLog(android.util.Log.WARN, tag, msg, null);
            }

            @Override
            public void e(String tag, String msg) {
                dispatchLog(android.util.Log.ERROR, tag, msg, null);
            }
        });
        // The live module gets the same five-level mapping as the vod module above.
        com.kwai.video.waynelive.d.a_2.a(new com.kwai.video.waynecommon.a_2.a_3() {
            @Override
            public void a(String tag, String msg) {
                dispatchLog(android.util.Log.VERBOSE, tag, msg, null);
            }

            @Override
            public void b(String tag, String msg) {
                dispatchLog(android.util.Log.DEBUG, tag, msg, null);
            }

            @Override
            public void c(String tag, String msg) {
                dispatchLog(android.util.Log.INFO, tag, msg, null);
            }

            @Override
            public void d(String tag, String msg) {
                dispatchLog(android.util.Log.WARN, tag, msg, null);
            }

            @Override
            public void e(String tag, String msg) {
                dispatchLog(android.util.Log.ERROR, tag, msg, null);
            }
        });
        // The kit logger has three levels, and each one is sent through dispatchLog at the
        // matching android.util.Log level.
        KSMediaPlayerKitLogUtil.setLogger(new KSMediaPlayerKitLogUtil.Logger() {
            @Override
            public void debug(String tag, String msg, Exception e) {
                dispatchLog(android.util.Log.DEBUG, tag, msg, null);
            }

            @Override
            public void info(String tag, String msg, Exception e) {
                dispatchLog(android.util.Log.INFO, tag, msg, null);
            }

            @Override
            public void error(String tag, String msg, Exception e) {
                dispatchLog(android.util.Log.ERROR, tag, msg, null);
            }
        });
    }

    private static void setupHodorLog() {
        com.kwai.video.hodor.KlogObserver.KlogParam param = new com.kwai.video.hodor.KlogObserver.KlogParam();
        // The console flag is set true here, unlike setupAemonLog, which sets it false.
        param.isConsoleEnable = true;
        // Uses the same 0/1/2/other level mapping as setupAemonLog, under the tag "HodorLog".
        param.logCb = new com.kwai.video.hodor.KlogObserver() {
            @Override
            public void onLog(int level, byte[] tag) {
                String log;
                try {
                    if (logListener != null) {
                        log = new String(tag, "UTF-8");
                        switch (level) {
                            case 0:
                                logListener.d("HodorLog", log, null);
                                break;
                            case 1:
                                logListener.i("HodorLog", log, null);
                                break;
                            case 2:
                                logListener.w("HodorLog", log, null);
                                break;
                            default:
                                logListener.e("HodorLog", log, null);
                                break;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };
        com.kwai.video.waynevod.c.a_2.a(param);
    }

    /**
     * Registers in this order: Wayne, Hodor, Aegon, Aemon. Each call creates and registers new
     * callback objects.
     */
    public static void init() {
        setupWaynLogs();
        setupHodorLog();
        setupAegonLog();
        setupAemonLog();
    }

    private static void setupAegonLog() {
        // The listener is checked here before mapLogLevel is called, and dispatchLog checks it
        // again.
        com.kuaishou.aegon.j logDelegate = new com.kuaishou.aegon.j() {
            @Override
            public void a(int priority, String tag, String message) {
                if (logListener != null) {
                    dispatchLog(mapLogLevel(priority), tag, message, null);
                }
            }
        };
        Aegon.a(logDelegate, true);
    }

    /**
     * Translates a priority from 0 to 3 into an android.util.Log constant: 2 becomes WARN (5) and
     * 3 becomes ERROR (6). Any value outside 0 to 3 falls back to DEBUG (3).
     */
    private static int mapLogLevel(int priority) {
        int level;
        switch (priority) {
            case 0:
                level = android.util.Log.DEBUG;
                break;
            case 1:
                level = android.util.Log.INFO;
                break;
            case 2:
                level = android.util.Log.WARN;
                break;
            case 3:
                level = android.util.Log.ERROR;
                break;
            default:
                level = android.util.Log.DEBUG;
                break;
        }
        return level;
    }

    /**
     * Any exception thrown by the listener is caught and written to android.util.Log under the tag
     * "SLVodLogConfig", so it does not travel back into the calling module. A level with no case
     * here, such as ASSERT (7), is dropped without any output.
     */
    private static void dispatchLog(int level, String tag, String msg, Throwable tr) {
        if (logListener != null) {
            try {
                switch (level) { // level: 2=V, 3=D, 4=I, 5=W, 6=E
                    case android.util.Log.VERBOSE:
                        logListener.v(tag, msg, tr);
                        break;
                    case android.util.Log.DEBUG:
                        logListener.d(tag, msg, tr);
                        break;
                    case android.util.Log.INFO:
                        logListener.i(tag, msg, tr);
                        break;
                    case android.util.Log.WARN:
                        logListener.w(tag, msg, tr);
                        break;
                    case android.util.Log.ERROR:
                        logListener.e(tag, msg, tr);
                        break;
                }
            } catch (Exception ex) {
                Log.e("SLVodLogConfig", Log.getStackTraceString(ex));
            }
        }
    }
    @Keep
    public static void setLogListener(KSMediaPlayerLogListener listener) {
        logListener = listener;
    }

}
