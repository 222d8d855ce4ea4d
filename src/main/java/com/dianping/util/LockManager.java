/*
 * Declares operations on a lock per key of type K; lock2 and tryLockTimed may throw
 * InterruptedException, and both try forms return a boolean.
 */
package com.dianping.util;

import java.util.concurrent.TimeUnit;

public interface LockManager<K> {
  public void forceUnlock(K k);

  public void lock2(K k) throws InterruptedException;

  public boolean tryLock2(K k);

  public boolean tryLockTimed(K k, long time, TimeUnit unit) throws InterruptedException;

  public void unlock(K k);
}
