/*
 * Keeps at most capacity comparable elements and retains the largest ones seen. Once full, offer
 * evicts the current minimum for any element not smaller than it. Elements sit unordered at the
 * front of the array, and every minimum lookup is a linear scan.
 */
package com.sankuai.saas.biz.push.util;

public class FixedSizePriorityQueue<E extends Comparable<E>> {

    int size;
    transient Object[] elements;

    int capacity;

    public FixedSizePriorityQueue(int initialCapacity) {
        if (initialCapacity == 0) {
            throw new RuntimeException("initialCapacity is 0");
        } else {
            this.elements = new Object[initialCapacity];
            this.capacity = initialCapacity;
        }
    }

    private int findMinIndex() {
        if (size == 0) {
            return -1;
        }

        int i = 0;
        E min = (E) elements[i];
        for (int j = 1; j < size; j++) {
            if (((E) elements[j]).compareTo(min) < 0) {
                min = (E) elements[j];
                i = j;
            }
        }
        return i;
    }

    public void clear() {
        elements = new Object[elements.length];
        size = 0;
    }

    public void offer(E e) {
        if (size < capacity) {
            elements[size++] = e;
        } else if (e.compareTo((E) elements[findMinIndex()]) < 0) {
            return;
        } else {
            poll();
            elements[size++] = e;
        }
    }

    public E poll() {
        if (size == 0) {
            return null;
        }

        int i = findMinIndex();
        E min = (E) elements[i];
        // Shifting left keeps the occupied slots contiguous, so findMinIndex can scan from 0 to
        // size.
        for (; i < size - 1; i++) {
            elements[i] = elements[i + 1];
        }
        elements[size - 1] = null;
        size--;
        return min;
    }


    public Object[] getElements() {
        return elements;
    }

    public int getSize() {
        return size;
    }
}
