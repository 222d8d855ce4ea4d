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
     * wait continues until the element is added, and the interrupt status is then restored.
     */
    @Override
    public void put(E e) {

        boolean interrupted = false;
        try {
            while (true) {
                try {
                    super.put(e);
                    return;
                } catch (InterruptedException ex) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
