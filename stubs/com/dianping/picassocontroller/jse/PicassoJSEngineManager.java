// Stand-in for the Picasso JS engine's manager, an engine host: one engine per process, which the
// debugger screen refreshes, with the thread its JS would run on; no JS runs here.
package com.dianping.picassocontroller.jse;

import android.content.Context;
import android.os.HandlerThread;

public class PicassoJSEngineManager {
    private static PicassoJSEngineManager instance;

    private final Engine engine = new Engine();

    public static synchronized PicassoJSEngineManager getInstance(Context context) {
        if (instance == null) {
            instance = new PicassoJSEngineManager();
        }
        return instance;
    }

    public Engine getEngine() {
        return engine;
    }

    /** The same engine, as Picasso's configuration and view-controller code names it. */
    public Engine getJSEngine() {
        return engine;
    }

    /** The engine: with no JS runtime here, a refresh has no bundles to reload. */
    public static class Engine {
        private HandlerThread jsThread;

        /** The engine's JS thread, started on first use. */
        public synchronized HandlerThread getJSThread() {
            if (jsThread == null) {
                jsThread = new HandlerThread("picasso-js");
                jsThread.start();
            }
            return jsThread;
        }

        public void refresh() {
        }

        /** With no JS runtime here, there are no loaded modules to reset. */
        public void reset(Object callback) {
        }

        /** With no JS runtime here, no page hears the changed environment. */
        public void onConfigurationChanged(Context context) {
        }
    }
}
