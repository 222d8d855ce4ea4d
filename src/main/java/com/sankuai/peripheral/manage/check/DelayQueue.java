/*
 * Provides an unbounded blocking queue for a thread pool, holding elements in a PriorityQueue
 * guarded by one ReentrantLock. Elements that implement Delayed stay queued until getDelay reaches
 * zero or less; any other element can be taken as soon as it is at the head. offer signals the
 * available condition when the new element becomes the head. take and the timed poll let one
 * leader thread wait for the head's delay while the other waiters wait until signalled, and each
 * leaving waiter passes a signal on.
 */
package com.sankuai.peripheral.manage.check;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Delay queue whose elements need not implement {@link Delayed}; such elements are due at once.
 */
class DelayQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {

    /**
     * Guards q and leader; every operation that reads or changes the queue holds it.
     */
    private final transient ReentrantLock lock = new ReentrantLock();
    /**
     * No comparator is given, so elements are ordered by their own compareTo. Only the head is
     * ever examined, so a due element behind a head that is not yet due is not returned until the
     * head is.
     */
    private final PriorityQueue<E> q = new PriorityQueue<E>();
    /**
     * Thread that is timing its wait on the head's delay, or null. The others wait without a time
     * limit, so only one thread wakes when the delay ends.
     */
    private Thread leader = null;
    /**
     * Signalled when a new head arrives, or by a leaving waiter handing on to the next.
     */
    private final Condition available = lock.newCondition();

    public DelayQueue() {
    }

    public DelayQueue(Collection<? extends E> c) {
        this.addAll(c);
    }

    public boolean offer(E e) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            q.offer(e);
            // Only a new head can shorten the wait; clearing leader makes the woken thread re-time
            // its wait from the new head's delay.
            if (q.peek() == e) {
                leader = null;
                available.signal();
            }
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The queue has no bound, so put, add and the timed offer never block and just delegate.
     */
    public void put(E e) {
        offer(e);
    }

    public boolean add(E e) {
        return offer(e);
    }

    public boolean offer(E e, long timeout, TimeUnit unit) {
        return offer(e);
    }

    public E poll() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            E first = q.peek();
            // A Delayed head whose delay is still positive counts as no element; a head that is
            // not Delayed is returned at once.
            if (first == null || ((first instanceof Delayed) && ((Delayed) first).
                    getDelay(TimeUnit.NANOSECONDS) > 0))
                return null;
            else
                return q.poll();
        } finally {
            lock.unlock();
        }
    }

    public E take() throws InterruptedException {
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            while (true) {
                E first = q.peek();
                if (first == null)
                    available.await();
                else {
                    // Elements that are not Delayed keep a delay of 0, so the first check returns
                    // them.
                    long delay = 0;
                    if (first instanceof Delayed) {
                        delay = ((Delayed) first).getDelay(TimeUnit.NANOSECONDS);
                    }
                    if (delay <= 0)
                        return q.poll();
                    // Another thread is already timing this head, so this one waits until
                    // signalled.
                    if (leader != null)
                        available.await();
                    else {
                        Thread thisThread = Thread.currentThread();
                        leader = thisThread;
                        try {
                            available.awaitNanos(delay);
                        } finally {
                            // offer may have cleared leader while this thread waited; it is reset
                            // only if this thread still holds the role.
                            if (leader == thisThread)
                                leader = null;
                        }
                    }
                }
            }
        } finally {
            // If elements remain and nobody is timing the head, one more waiter is woken, so a
            // signal taken up by this thread is passed on.
            if (leader == null && q.peek() != null)
                available.signal();
            lock.unlock();
        }
    }

    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            while (true) {
                E first = q.peek();
                if (first == null) {
                    // A timeout that is used up returns null instead of waiting.
                    if (nanos <= 0)
                        return null;
                    // awaitNanos returns the time still left, so the loop re-checks the head with
                    // a shrinking budget.
                    nanos = available.awaitNanos(nanos);
                } else {
                    long delay = 0;
                    if (first instanceof Delayed) {
                        delay = ((Delayed) first).getDelay(TimeUnit.NANOSECONDS);
                    }
                    if (delay <= 0)
                        return q.poll();
                    if (nanos <= 0)
                        return null;
                    // If the caller's timeout ends before the head is due, or a leader already
                    // exists, this thread waits only for its remaining time and does not become
                    // leader.
                    if (nanos < delay || leader != null)
                        nanos = available.awaitNanos(nanos);
                    else {
                        Thread thisThread = Thread.currentThread();
                        leader = thisThread;
                        try {
                            long timeLeft = available.awaitNanos(delay);
                            // Subtracts the time actually waited. Example: a delay of 300 ms with
                            // a wake-up after 100 ms leaves timeLeft at 200 ms, so nanos drops by
                            // 100 ms.
                            nanos -= delay - timeLeft;
                        } finally {
                            if (leader == thisThread)
                                leader = null;
                        }
                    }
                }
            }
        } finally {
            if (leader == null && q.peek() != null)
                available.signal();
            lock.unlock();
        }
    }

    /**
     * Reports no limit, matching offer, which always accepts.
     */
    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    /**
     * Moves only due elements, in head order, and stops at the first head that is not yet due;
     * draining into itself is rejected.
     */
    public int drainTo(Collection<? super E> c) {
        Objects.requireNonNull(c);
        if (c == this)
            throw new IllegalArgumentException();
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            int n = 0;
            for (; ; ) {
                E first = q.peek();
                if (first == null || (first instanceof Delayed && ((Delayed) first).
                        getDelay(TimeUnit.NANOSECONDS) > 0))
                    break;
                c.add(q.poll());
                ++n;
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    public int drainTo(Collection<? super E> c, int maxElements) {
        Objects.requireNonNull(c);
        if (c == this)
            throw new IllegalArgumentException();
        // A limit of zero or less moves nothing and skips taking the lock.
        if (maxElements <= 0)
            return 0;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            int n = 0;
            while (n < maxElements) {
                E first = q.peek();
                if (first == null || (first instanceof Delayed && ((Delayed) first).
                        getDelay(TimeUnit.NANOSECONDS) > 0))
                    break;
                c.add(q.poll());
                ++n;
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the head whether or not it is due, unlike poll.
     */
    public E peek() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return q.peek();
        } finally {
            lock.unlock();
        }
    }


    public int size() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return q.size();
        } finally {
            lock.unlock();
        }
    }


    public Object[] toArray() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return q.toArray();
        } finally {
            lock.unlock();
        }
    }

    public <T> T[] toArray(T[] a) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return q.toArray(a);
        } finally {
            lock.unlock();
        }
    }

    public boolean remove(Object o) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return q.remove(o);
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            q.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Iterates over a snapshot taken under the lock; later changes to the queue do not show in it.
     */
    public Iterator<E> iterator() {
        return new DelayQueue.Itr(this.toArray());
    }

    private class Itr implements Iterator<E> {

        final Object[] array;

        int cursor;

        /**
         * Index of the element last returned by next, or -1 when remove is not allowed.
         */
        int lastRet;

        Itr(Object[] array) {
            lastRet = -1;
            this.array = array;
        }

        public boolean hasNext() {
            return cursor < array.length;
        }

        public E next() {
            if (cursor >= array.length)
                throw new NoSuchElementException();
            lastRet = cursor;
            return (E) array[cursor++];
        }

        /**
         * Removes that element from the live queue by identity, so a different but equal element
         * stays; if it has already left the queue, nothing happens.
         */
        public void remove() {
            if (lastRet < 0)
                throw new IllegalStateException();
            Object x = array[lastRet];
            lastRet = -1;
            final ReentrantLock lock = DelayQueue.this.lock;
            lock.lock();
            try {
                Iterator<E> it = DelayQueue.this.q.iterator();
                while (it.hasNext()) {
                    if (it.next() == x) {
                        it.remove();
                        return;
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }
}
