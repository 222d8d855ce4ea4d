// Stand-in for the Kwai native hodor engine's log observer (the engine calls onLog with each line).
package com.kwai.video.hodor;

public abstract class KlogObserver {

    public static class KlogParam {
        public boolean isConsoleEnable;
        public KlogObserver logCb;
    }

    public abstract void onLog(int level, byte[] log);
}
