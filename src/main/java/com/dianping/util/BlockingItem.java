/*
 * Holds at most one value and hands it from producer threads to consumer threads. put overwrites
 * the slot and wakes one waiter; take blocks until the slot is filled, while poll waits only for a
 * limited time. Both take and poll empty the slot, so each value is consumed at most once. peek
 * reads the volatile field without the lock and leaves the value in place.
 */
package com.dianping.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingItem<T> {

	private volatile T value;

	final Lock lock = new ReentrantLock();

	final Condition valueAvailable = lock.newCondition();

	public void put(T v) {
		lock.lock();
		try {
			value = v;
			// Putting null empties the slot and wakes no one, because a waiter would find nothing
			// to take.
			if (v != null) {
				valueAvailable.signal();
			}
		} finally {
			lock.unlock();
		}
	}

	public T take() throws InterruptedException {
		lock.lock();
		T v;
		try {
			// The wait sits in a loop so that a spurious wakeup, or another consumer taking the
			// value first, sends the thread back to waiting.
			while (value == null) {
				valueAvailable.await();
			}
			v = value;
			value = null;
		} finally {
			lock.unlock();
		}
		return v;
	}

	public T poll(long timeout) throws InterruptedException {
		lock.lock();
		try {
			// The timeout is given in milliseconds.
			long nanos = TimeUnit.MILLISECONDS.toNanos(timeout);
			while (true) {
				if (value != null) {
					T v = value;
					value = null;
					return v;
				}

				// No time left means the timeout ran out. A wakeup that finds no value waits only
				// for the time that is left.
				if (nanos <= 0) {
					return null;
				}
				nanos = valueAvailable.awaitNanos(nanos);
			}
		} finally {
			lock.unlock();
		}
	}

	public T peek() {
		return value;
	}

}
