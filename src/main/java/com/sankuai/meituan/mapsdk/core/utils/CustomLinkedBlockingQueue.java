package com.sankuai.meituan.mapsdk.core.utils;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

public class CustomLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> {

    public CustomLinkedBlockingQueue() {
        super();
    }

    public CustomLinkedBlockingQueue(int capacity) {
        super(capacity);
    }

    public CustomLinkedBlockingQueue(Collection<? extends E> collection) {
        super(collection);
    }

    /**
     * Callers never see InterruptedException here. If the wait for space is interrupted, the
     * element is not added and only a stack trace is printed.
     */
    @Override
    public void put(E e) {

        try {
            super.put(e);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
