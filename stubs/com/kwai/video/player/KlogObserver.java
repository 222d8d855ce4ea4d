// Stand-in for the Kwai native player engine's log observer (the engine calls onLog with each line).
package com.kwai.video.player;

public abstract class KlogObserver {

    public static class KlogParam {
        public boolean isConsoleEnable;
        public KlogObserver logCb;
    }

    public abstract void onLog(int level, byte[] log);
}
