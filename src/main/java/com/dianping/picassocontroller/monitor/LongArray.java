package com.dianping.picassocontroller.monitor;

/**
 * Array of longs that can grow as needed.  Similar to C++'s std::vector<long>.
 */
public class LongArray {
    // Backing storage.
    private long[] data;
    // Number of slots in the array that are actually used.
    private int count;

    private static final double GROWTH_FACTOR = 1.8;

    private LongArray(int capacity) {
        data = new long[capacity];
        count = 0;
    }

    private void ensureCapacity() {
        // The new size is max(count + 1, count * 1.8), truncated. Examples: 20 becomes 36, and 1
        // becomes 2, because 1.8 truncates to 1.
        if (count == data.length) {
            // Resize new array to GROWTH_FACTOR times as large; or 1 larger if GROWTH_FACTOR times
            // the size is not at least 1 larger
            long[] tmp = new long[(int) Math.max(count + 1, count * GROWTH_FACTOR)];
            System.arraycopy(data, 0, tmp, 0, count);
            data = tmp;
        }
    }

    public void add(long value) {
        ensureCapacity();
        data[count++] = value;
    }

    /**
     * This only lowers count; it shifts nothing. Callers must move the kept values to the front
     * first, as dropOldTimes does.
     */
    public void removeFirst(int num) {
        if (num > count) {
            throw new IndexOutOfBoundsException(
                    "Trying to drop " + num + " items from array of length " + count);
        }
        count -= num;
    }

    /**
     * Valid indices are 0 to count - 1; slots past count may hold stale values.
     */
    public long get(int index) {
        if (index >= count) {
            throw new IndexOutOfBoundsException(index + " >= " + count);
        }
        return data[index];
    }

    public void set(int index, long value) {
        if (index >= count) {
            throw new IndexOutOfBoundsException(index + " >= " + count);
        }
        data[index] = value;
    }

    public static LongArray create(int initialSize) {
        return new LongArray(initialSize);
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public int size() {
        return count;
    }
}
