/*
 * Turns gyroscope readings into a movement level (none, low or high) and reports it to registered
 * callbacks. Each sensor event is added to the current MoveWindow. Once a window holds
 * frameThreshold samples, it sits in a ring of windowSize slots, and computeLevel scores the whole
 * ring on how many windows moved past a threshold and how often the direction flipped. Adding the
 * first callback starts the sensor, and removing the last one stops it. Every tuning setter clears
 * the counters and tells moving clients that movement stopped; the scoring state is guarded by the
 * instance lock.
 */
package com.dianping.video.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.meituan.android.privacy.interfaces.MtSensorManager;
import com.meituan.android.privacy.interfaces.Privacy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class GyroscopeSensorHelper implements SensorEventListener {

    /**
     * computeLevel only ever returns these three values, so a callback never receives a level of
     * 2.
     */
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_HIGH = 3;

    private MtSensorManager sensorManager;
    private Sensor sensor;

    /**
     * Guards against registering or unregistering the listener twice.
     */
    private boolean registered = false;
    /**
     * Keyed by caller id; each client remembers the last level pushed to it so that a stop is
     * reported only once.
     */
    private HashMap<String, MyClient> clients = new HashMap<>();
    private Context context;
    private String bizId;
    /**
     * Level of the previous full window, used by computeLevel to lower its thresholds by 10%
     * (hysteresis) while movement continues.
     */
    private int lastLevel = LEVEL_NONE;

    /* 每1帧的判定阈值 */
    private int frameThreshold = 1;
    /* 每5帧的窗口判定阈值 */
    private int windowSize = 5;
    /* 轴抖动的过滤阈值 */
    private float axisThreshold = 0.2f;
    /* 移动的过滤阈值 */
    private float moveThreshold = 1.1f;
    /* 动静的分界阈值 */
    private float baseThreshold = 0.7f;
    /* 自适应加权开关，窗口帧越前，权重越低 */
    private boolean adaptiveWeight = true;
    /* 加权能量开关 */
    private boolean weightedEnergy = true;
    /* 强力强度的判定开关 */
    private boolean strongCheck = true;
    /* 翻转次数的判定开关 */
    private boolean countCheck = true;

    /* 初始化足够长度的窗口数组，调整窗口大小时无需重新分配 */
    private MoveWindow[] windows = new MoveWindow[100];
    /**
     * Next ring slot to write; once the ring has wrapped, this slot also holds the oldest window,
     * which is where computeLevel starts reading.
     */
    private int windowIndex = 0;
    /**
     * Counts windows (not sensor events) added since the last reset; zero makes getLastWindow
     * return null.
     */
    private long frameCount = 0;

    public GyroscopeSensorHelper(Context ctx, String businessId) {
        context = ctx;
        bizId = businessId;
    }

    private void stopListening() {
        if (registered) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    /**
     * Snapshot of the clients, so callbacks can add or remove clients while they are being
     * notified without disturbing the loop.
     */
    private static <T> List<T> copyToList(Collection<T> collection) {
        List<T> list = new ArrayList<>(collection.size());
        for (T item : collection) {
            list.add(item);
        }
        return list;
    }

    /**
     * The sensor manager is created lazily with the id given to the constructor, not the
     * per-callback id.
     */
    private synchronized void startListening() {
        if (!registered) {
            if (sensorManager == null) {
                sensorManager = Privacy.createSensorManager(context, bizId);
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }
            // SENSOR_DELAY_UI sets the delivery rate; with frameThreshold 1, every event closes a
            // window.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            registered = true;
        }
    }

    /*参数有变化，重置状态*/
    private synchronized void resetState() {
        // With frameCount at zero, computeLevel returns NONE until more than windowSize new
        // windows arrive, so windows from before the change are overwritten before they are scored
        // again.
        frameCount = 0;
        windowIndex = 0;
        lastLevel = LEVEL_NONE;
        List<MyClient> myClients = copyToList(clients.values());
        for (MyClient client : myClients) {
            // Only clients that were told they were moving get a stop; idle clients hear nothing.
            if (client.level > LEVEL_NONE) {
                client.level = LEVEL_NONE;
                client.callback.onMovementStopped();
            }
        }
    }

    public void setWindowSize(int size) {
        // Sizes of zero or less become 1.
        windowSize = size > 0 ? size : 1;
        resetState();
    }

    public void setAdaptiveWeight(boolean adaptiveWeight) {
        this.adaptiveWeight = adaptiveWeight;
        resetState();
    }

    public void setWeightedEnergy(boolean weightedEnergy) {
        this.weightedEnergy = weightedEnergy;
        resetState();
    }

    /**
     * A duplicate id is ignored and the first callback is kept; startListening does nothing if the
     * sensor is already registered.
     */
    public void addCallback(String bizId, MovementDetectCallback callback) {
        if (clients.containsKey(bizId)) {
            return;
        }

        clients.put(bizId, new MyClient(bizId, callback));
        startListening();
    }

    public void removeCallback(String bizId) {
        // A null id removes every client.
        if (bizId == null) {
            clients.clear();
        } else {
            if (clients.containsKey(bizId)) {
                clients.remove(bizId);
            }
        }

        // The sensor stays registered as long as at least one client remains.
        if (clients.isEmpty()) {
            stopListening();
        }
    }

    /**
     * Each window adds its weight to an axis sum when that axis exceeds moveThreshold. The squared
     * sums form an energy, adjacent windows whose direction differs are counted, and both are
     * compared with thresholds that grow with windowSize squared. HIGH is tested before LOW.
     */
    public synchronized int computeLevel() {
        // 累计帧数未超过窗口大小时不计算
        if (frameCount <= windowSize) {
            return LEVEL_NONE;
        }

        float sumX = 0.0f, sumY = 0.0f, sumZ = 0.0f;
        float weight;
        /* 按0,1,2量化x,y,z三个轴 */
        int[] directions, lastDirections = null;
        /* 记录相邻窗口方向组合变化的次数 */
        int countChanged = 0;
        // i = 0 is the oldest window and i = windowSize - 1 the newest, so the newest gets the
        // largest weight.
        for (int i = 0; i < windowSize; i++) {
            weight = getFrameWeight(i);
            MoveWindow window = windows[(windowIndex + i) % windowSize];
            // An unfilled slot ends the scan early.
            if (window == null) {
                break;
            }
            directions = window.quantizeDirections();
            // A change counts only when two or more axes differ in quantized direction; with 5
            // windows there are at most 4 changes.
            if (lastDirections != null && !isSameDirection(lastDirections, directions)) {
                countChanged++;
            }
            lastDirections = directions;

            /* 各轴超过移动阈值时累加权重 */
            if (window.accX > moveThreshold || window.accX < -moveThreshold) {
                // The weight is added, not the reading, so a sum counts moving windows; with
                // adaptive weights and windowSize 5 an axis can reach at most 3.8.
                sumX += weight;
            }
            if (window.accY > moveThreshold || window.accY < -moveThreshold) {
                sumY += weight;
            }
            if (window.accZ > moveThreshold || window.accZ < -moveThreshold) {
                sumZ += weight;
            }
        }

        // 3.xyz三轴合成能量平方值
        float energy = sumX * sumX + sumY * sumY + sumZ * sumZ;
        // 3.1 加权能量 E = 1.5X² + 1.5Y² + Z²
        if (weightedEnergy) {
            // Adds half of X squared and half of Y squared again, so those two axes count 1.5
            // times.
            energy = (float) ((float) (energy + sumY * sumY * 0.5) + sumX * sumX * 0.5);
        }

        // 3.2 动静迟滞阈值，避免抖动
        float scaleBase = (lastLevel == LEVEL_HIGH) ? 0.9f : 1.0f;

        // 4.突变检测
        if (strongCheck && energy > windowSize * windowSize * 3 / 2.0f * getScaledThreshold() * scaleBase) {
            // With windowSize 5 and base 0.7 under adaptive weights, the limit is 25 * 1.5 * 0.467
            // = 17.5, or 15.75 if the previous level was HIGH.
            return LEVEL_HIGH;
        }

        // 4.1 方向变化次数判定
        if (countCheck) {
            // With windowSize 5 this needs 4 changes (3.6 rounded up), meaning every adjacent pair
            // differs.
            if (countChanged >= windowSize * 4 / 5.0f * scaleBase) {
                return LEVEL_HIGH;
            }

            // With windowSize 5 this needs 3 changes and an energy above 25 * 0.467 = 11.67, or
            // 10.5 after a HIGH.
            if (countChanged >= windowSize * 3 / 5.0f * scaleBase && energy > windowSize * windowSize * getScaledThreshold() * scaleBase) {
                return LEVEL_HIGH;
            }
        }

        // 5.普通变化
        scaleBase = (lastLevel >= LEVEL_LOW) ? 0.9f : 1.0f;
        /* 5.1 能量超过阈值，上次有移动时阈值取原来的90% */
        if (energy > windowSize * windowSize / 2 * getScaledThreshold() * scaleBase) {
            // The integer division makes 25 / 2 equal 12, so the limit is 12 * 0.467 ≈ 5.6, or
            // 5.04 if the last level was at least LOW.
            return LEVEL_LOW;
        }

        /* 5.2 方向变化次数与能量同时超过阈值 */
        if (countChanged >= windowSize / 3.0f * scaleBase
                && energy > windowSize * windowSize / 3 * getScaledThreshold() * scaleBase) {
            // For windowSize 5 this needs 2 changes (1.67 rounded up) and energy above 8 * 0.467 ≈
            // 3.73.
            return LEVEL_LOW;
        }

        return LEVEL_NONE;
    }

    /**
     * Writes at windowIndex and advances, wrapping at windowSize, so with size 5 the slots fill
     * 0,1,2,3,4,0.
     */
    public synchronized void addWindow(MoveWindow window) {
        windows[windowIndex++] = window;
        ++frameCount;
        if (windowIndex >= windowSize) {
            windowIndex %= windowSize;
        }
    }

    /**
     * Under adaptive weights the base is scaled by 2/3, so 0.7 becomes about 0.467.
     */
    float getScaledThreshold() {
        return isAdaptiveWeight() ? baseThreshold * 2 / 3.0f : baseThreshold;
    }

    /**
     * Computes 1 - ((i + 1 - n) / n)^2. For n = 5 the weights from oldest to newest are 0.36,
     * 0.64, 0.84, 0.96 and 1.0.
     */
    float getFrameWeight(int i) {
        return isAdaptiveWeight() ? 1.0f - (float) (i + 1 - windowSize) / windowSize * ((float) (i + 1 - windowSize) / windowSize) :
                1.0f;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;
        }

        // Holds the same lock as computeLevel, addWindow and resetState, so a reset cannot
        // interleave with scoring.
        synchronized (this) {
            MoveWindow window = getLastWindow();
            // A new window starts after a reset or when the current one already has enough
            // samples.
            if (window == null || window.isFull()) {
                window = new MoveWindow();
                addWindow(window);
            }

            window.accumulate(event);

            if (window.isFull()) {
                int level = computeLevel();
                List<MyClient> myClients = copyToList(clients.values());
                for (MyClient client : myClients) {
                    // 与上次触发档位  >0:通知更新档位  <=0:一次复位
                    if (level > LEVEL_NONE) {
                        // A positive level is pushed on every full window, even when it is
                        // unchanged.
                        client.level = level;
                        client.callback.onMovementLevelChanged(level);
                    } else if (level == LEVEL_NONE && client.level > LEVEL_NONE) {
                        // A stop is sent once; later NONE results skip clients that are already at
                        // NONE.
                        client.level = LEVEL_NONE;
                        client.callback.onMovementStopped();
                    }
                }

                // Updated after notifying, so the next computeLevel uses this level for its
                // hysteresis.
                lastLevel = level;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * An inner class, so it reads the helper's current axisThreshold and frameThreshold rather
     * than copies of them.
     */
    public class MoveWindow {
        public float accX, accY, accZ;
        public int sampleCount;

        public void accumulate(SensorEvent evt) {
            // Sums the three axis values of each event, so the totals grow with the number of
            // samples per window.
            accX += evt.values[0];
            accY += evt.values[1];
            accZ += evt.values[2];
            ++sampleCount;
        }

        /**
         * Encodes each axis as 0 when above +axisThreshold, 2 when below -axisThreshold, and 1
         * inside that band.
         */
        public int[] quantizeDirections() {
            int[] directions = new int[3];
            if (accX > axisThreshold) {
                directions[0] = 0;
            } else if (accX < -axisThreshold) {
                directions[0] = 2;
            } else {
                directions[0] = 1;
            }

            if (accY > axisThreshold) {
                directions[1] = 0;
            } else if (accY < -axisThreshold) {
                directions[1] = 2;
            } else {
                directions[1] = 1;
            }

            if (accZ > axisThreshold) {
                directions[2] = 0;
            } else if (accZ < -axisThreshold) {
                directions[2] = 2;
            } else {
                directions[2] = 1;
            }
            return directions;
        }

        public boolean isFull() {
            return sampleCount >= frameThreshold;
        }
    }

    /**
     * Two windows count as the same when at least two of the three axes share a code.
     */
    public boolean isSameDirection(int[] last, int[] current) {
        if (last[0] == current[0] && last[1] == current[1]) {
            return true;
        }
        if (last[0] == current[0] && last[2] == current[2]) {
            return true;
        }
        if (last[2] == current[2] && last[1] == current[1]) {
            return true;
        }
        return false;
    }

    public void setAxisThreshold(float axisThreshold) {
        // Values at or below 0.1 are raised to 0.1; the same clamp applies to the base and move
        // thresholds.
        this.axisThreshold = axisThreshold <= 0.1f ? 0.1f : axisThreshold;
        resetState();
    }

    public void setFrameThreshold(int frameThreshold) {
        this.frameThreshold = frameThreshold > 0 ? frameThreshold : 1;
        resetState();
    }

    public void setBaseThreshold(float threshold) {
        this.baseThreshold = threshold <= 0.1f ? 0.1f : threshold;
        resetState();
    }

    public void setStrongCheck(boolean strongCheck) {
        this.strongCheck = strongCheck;
        resetState();
    }

    public void setCountCheck(boolean countCheck) {
        this.countCheck = countCheck;
        resetState();
    }

    public void setMoveThreshold(float moveThreshold) {
        this.moveThreshold = moveThreshold <= 0.1f ? 0.1f : moveThreshold;
        resetState();
    }

    public MoveWindow getLastWindow() {
        // The slot just before windowIndex; for example, windowIndex 0 with size 5 gives slot 4.
        return frameCount == 0 ? null : windows[(windowIndex + windowSize - 1) % windowSize];
    }

    public float getAxisThreshold() {
        return axisThreshold;
    }

    public int getFrameThreshold() {
        return frameThreshold;
    }

    public float getBaseThreshold() {
        return baseThreshold;
    }

    public float getMoveThreshold() {
        return moveThreshold;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public boolean isStrongCheck() {
        return strongCheck;
    }

    public boolean isCountCheck() {
        return countCheck;
    }

    public boolean isAdaptiveWeight() {
        return adaptiveWeight;
    }

    public boolean isWeightedEnergy() {
        return weightedEnergy;
    }

    /**
     * level holds the last value pushed to this client's callback.
     */
    static class MyClient {
        public MyClient(String bizId, MovementDetectCallback callback) {
            this.id = bizId;
            this.callback = callback;
        }

        String id;
        MovementDetectCallback callback;
        int level;
    }

    public interface MovementDetectCallback {
        void onMovementLevelChanged(int level);

        void onMovementStopped();
    }
}
