/*
 * Call counters that decide whether a given call of an operation should fire. Each FreqCtrl
 * increments its count in allow(). runIfAllowed then passes the updated count to the Action.
 * Variants fire every nth call, at linearly growing gaps, at powers of two, always, once, or up to
 * a cap per time window. Only the SyncFreqCtrl wrapper synchronizes; the others keep plain int
 * state.
 */
package com.sankuai.peripheral.util;

public class FreqUtils {
    private FreqUtils() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    /**
     * 固定频率的
     * Eg. 创建1000, i.e. 每1000次触发一次
     */
    public static FreqCtrl createFixedFreqCtrl(int interval) {
        // interval must be nonzero, because allow takes count modulo it.
        return new FixedFreqCtrl(interval);
    }

    /**
     * 线性递增的频率
     * E.g. 创建100，步长100，i.e. 每100次触发一次下次触发要多100次
     * Iterations: 0 - 100 - 300 - 600 - 1000 - 1500
     */
    public static FreqCtrl createLinearIncreaseFreqCtrl(int step) {
        return new LinearIncreaseFreqCtrl(step);
    }

    /**
     * 幂次递增的频率
     * Iterations: 1, 2, 4, 8, 16 - 32 - 64 - 128 - 256 - 512 - 1024...
     */
    public static FreqCtrl createPowerIncreaseFreqCtrl() {
        return new PowerIncreaseFreqCtrl();
    }


    public static FreqCtrl createNoneFreqCtrl() {
        return new NoneFreqCtrl();
    }

    public static FreqCtrl createOnceFreqCtrl() {
        return new OnceFreqCtrl();
    }

    /**
     * windowTimeInMs must be nonzero, because the clock is divided by it.
     */
    public static FreqCtrl createTimeFreqCtrl(int windowTimeInMs, int maxNumPerTime) {
        return new TimeFreqCtrl(windowTimeInMs, maxNumPerTime);
    }

    public static FreqCtrl createSyncFreqCtrl(FreqCtrl origin) {
        return new SyncFreqCtrl(origin);
    }

    public interface FreqCtrl {
        boolean allow();

        /**
         * 当被允许的时候执行动作
         */
        void runIfAllowed(Action action);

        /**
         * 获取已调用的次数
         */
        int getCount();

        /**
         * 调用计数归零
         */
        void reset();
    }


    public interface Action {
        void onTrigger(int count);
    }

    abstract static class AbstractFreqCtrl implements FreqCtrl {
        protected int count = 0;

        @Override
        public void runIfAllowed(Action action) {
            if (allow()) {
                // getCount is read after allow has incremented count, so a trigger on the first
                // call reports 1.
                action.onTrigger(getCount());
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public void reset() {
            count = 0;
        }
    }

    /**
     * Description :  固定的频率，每调用interval次触发一次
     */
    private static class FixedFreqCtrl extends AbstractFreqCtrl {
        private final int interval;

        public FixedFreqCtrl(int interval) {
            this.interval = interval;
        }

        @Override
        public boolean allow() {
            // Fires when the count before the increment is a multiple of interval. With interval
            // 3, calls 1, 4 and 7 pass.
            return count++ % interval == 0;
        }
    }

    /**
     * 用于创建线性递增的频率控制Ctrl
     * Iterations: 0 - 100 - 300 - 600 - 1000 - 1500
     */
    private static class LinearIncreaseFreqCtrl extends AbstractFreqCtrl {
        private final int step;
        private int accumulatedStep = 0;
        private int nextThreshold = 0;

        /**
         * Eg. 创建100，步长100，i.e. 每100次触发一次下次触发要多100次
         */
        LinearIncreaseFreqCtrl(int step) {
            this.step = step;
        }

        @Override
        public boolean allow() {
            // With step 100, nextThreshold goes 0, 100, 300, 600, 1000, so the gap grows by step
            // after each trigger.
            if (count++ == nextThreshold) {
                nextThreshold += (accumulatedStep += step);
                return true;
            }
            return false;
        }

        @Override
        public void reset() {
            super.reset();
            nextThreshold = 0;
            accumulatedStep = 0;
        }

    }

    /**
     * Iterations: 1, 2, 4, 8, 16 - 32 - 64 - 128 - 256 - 512 - 1024...
     */
    private static class PowerIncreaseFreqCtrl extends AbstractFreqCtrl {

        private int nextThreshold = 1;

        @Override
        public boolean allow() {
            // Fires when the prior count is 0, 1, 3, 7, 15 and so on, that is on calls 1, 2, 4, 8
            // and 16.
            if (count++ == nextThreshold - 1) {
                // Doubling stops at 2^30, so nextThreshold never overflows to a negative value.
                nextThreshold = nextThreshold < (1 << 30) ? (nextThreshold << 1) : nextThreshold;
                return true;
            }
            return false;
        }

        @Override
        public void reset() {
            super.reset();
            nextThreshold = 1;
        }
    }

    private static class NoneFreqCtrl extends AbstractFreqCtrl {
        @Override
        public boolean allow() {
            // Counts the call and always permits it.
            count++;
            return true;
        }
    }

    private static class OnceFreqCtrl extends AbstractFreqCtrl {
        @Override
        public boolean allow() {
            // Only the first call after construction or reset passes.
            return count++ == 0;
        }
    }

    /**
     * Description : 按时间窗口控制执行次数
     * 每windowMs毫秒的窗口内最多允许maxPerWindow次
     */
    private static class TimeFreqCtrl extends AbstractFreqCtrl {
        private final int windowMs;
        private final int maxPerWindow;

        /**
         * -1 marks that no window has been seen yet.
         */
        private long lastWindowStart = -1;
        private int windowCount = 0;

        public TimeFreqCtrl(int windowMs, int maxPerWindow) {
            this.windowMs = windowMs;
            this.maxPerWindow = maxPerWindow;
        }

        @Override
        public boolean allow() {
            count++;
            if (lastWindowStart < 0) {
                // The window index is the time divided by windowMs, so windows align to multiples
                // of windowMs, not to the first call. With windowMs 1000, calls at 1999 and 2001
                // fall in windows 1 and 2.
                lastWindowStart = (TimeUtils.nowMillis() / windowMs);
            }

            long curWindowStart = (TimeUtils.nowMillis() / windowMs);
            // Only a later window resets the count; if the clock goes back, the old window and its
            // count stay.
            if (curWindowStart > lastWindowStart) {
                lastWindowStart = curWindowStart;
                windowCount = 0;
            }
            // windowCount keeps rising past the cap within a window, but only the first
            // maxPerWindow calls return true.
            return ++windowCount <= maxPerWindow;
        }

        @Override
        public void reset() {
            super.reset();
            lastWindowStart = -1;
            windowCount = 0;
        }
    }

    /**
     * Description : 线程同步的FreqCtrl包装
     */
    private static class SyncFreqCtrl implements FreqCtrl {
        private final FreqCtrl delegate;

        public SyncFreqCtrl(FreqCtrl delegate) {
            this.delegate = delegate;
        }

        @Override
        public synchronized void runIfAllowed(Action action) {
            delegate.runIfAllowed(action);
        }

        @Override
        public synchronized void reset() {
            delegate.reset();
        }

        @Override
        public synchronized boolean allow() {
            return delegate.allow();
        }

        @Override
        public synchronized int getCount() {
            return delegate.getCount();
        }
    }
}
