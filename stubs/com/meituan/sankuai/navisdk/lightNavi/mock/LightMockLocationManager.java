// Stand-in for the light navigation plugin's mock location manager (the plugin, which runs in the
// mini-program container, is not part of this app): the run, pause and speed state that the debug
// panel controls.
package com.meituan.sankuai.navisdk.lightNavi.mock;

public class LightMockLocationManager {

    private volatile boolean running;
    private volatile boolean paused;
    private volatile int speed = 90;

    public void setSpeed(int speedKmh) {
        this.speed = speedKmh;
    }

    public void pause() {
        if (running) {
            paused = true;
        }
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        running = false;
        paused = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPause() {
        return paused;
    }
}
