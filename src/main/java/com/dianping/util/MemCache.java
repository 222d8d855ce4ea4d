/*
 * Map cache that wraps each value in a VCont holding its weight, hit count and its node in two key
 * lists: accessOrder, where get and put move a key to the front, and insertOrder, where only put
 * does. Eviction works from the tails. evictExpired drops keys whose insert time is older than
 * lifetime, and trim, run by put and setMaxSize, removes the least recently accessed keys once
 * weight reaches maxSize. get, put, remove and clear synchronize on the cache, and the key, value
 * and entry views walk insertOrder newest first and refuse removal.
 */
package com.dianping.util;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MemCache<K, V> implements Map<K, V> {

  protected final Map<K, VCont<K, V>> map;

  protected final LinkedList<K> accessOrder;

  protected final LinkedList<K> insertOrder;

  /**
   * Keeping both nodes in the wrapper lets put and remove unlink a key from either list in
   * constant time, with no search.
   */
  protected static class VCont<K, V> {

    public LinkedListNode<K> accessNode;
    public LinkedListNode<K> insertNode;
    public int hitCount = 0;
    public V value;
    public int weight;

    public VCont(V value, int weight) {
      this.value = value;
      this.weight = weight;
    }

  }

  private final MemCache<K, V>.EntrySet entrySetView;
  private final MemCache<K, V>.KeySet keySetView;
  private final MemCache<K, V>.ValueCollection valuesView;

  /**
   * Sum of weigh() over the stored values; with the default weigh of 1 it equals the entry count.
   */
  private int weight = 0;
  /**
   * Volatile so that getHits and getMisses can read them without the lock.
   */
  private volatile long hits = 0;
  private volatile long misses = 0;
  private int maxSize;
  private long lifetime;

  public MemCache(int maxSize, long lifetime) {
    map = new HashMap<K, VCont<K, V>>(64);
    accessOrder = new LinkedList<K>();
    insertOrder = new LinkedList<K>();
    entrySetView = new EntrySet();
    keySetView = new KeySet();
    valuesView = new ValueCollection();
    this.maxSize = maxSize;
    this.lifetime = lifetime;
  }

  /**
   * 对过期的缓存进行清理
   */
  protected void evictExpired() {
    if (lifetime <= 0L) {
      return;
    }

    // Example: lifetime 60000 at time 100000 gives a limit of 40000, so a node stamped 39999 is
    // removed and one stamped 40000 stays.
    long limitTimestamp = System.currentTimeMillis() - lifetime;
    LinkedListNode<K> node;

    while (true) {
      // put links each key at the front with the current time, so the tail holds the oldest insert
      // and the loop can stop at the first node that has not expired.
      node = insertOrder.last();

      if ((node != null) && (limitTimestamp > node.timestamp)) {
        remove(node.value);
      } else {
        return;
      }
    }
  }

  /**
   * 当缓存大小达到上限时，将缓存降到上限的target比例大小
   * @param target 目标大小占上限的比例
   */
  protected void trimTo(double target) {
    // A negative maxSize turns size trimming off.
    if (maxSize < 0) {
      return;
    }

    if (weight >= maxSize) {
      // Expired keys go first, then the least recently accessed until weight is at most the
      // target: with maxSize 100 the target is 85, so 15 entries of weight 1 are removed.
      evictExpired();
      K key;
      target *= maxSize;

      while (weight > target) {
        key = accessOrder.last().value;
        remove(key);
      }//end-while
    }//end-if
  }

  public synchronized void clear() {
      // Keys are copied first because remove changes the map while it is being iterated; going
      // through remove also detaches each wrapper's nodes.
      Object[] keys = map.keySet().toArray();
      for (Object key : keys)
          remove(key);

    map.clear();
    accessOrder.clear();
    insertOrder.clear();

    weight = 0;
  }

  public synchronized boolean containsKey(Object key) {
    evictExpired();
    return map.containsKey(key);
  }

  public synchronized boolean containsValue(Object value) {

    evictExpired();

    // The values view treats a null value as the end of iteration, so a null value is looked for
    // in the wrappers directly.
    if (value == null) {
      for (VCont<K, V> c : map.values())
        if (c.value == null)
          return true;
      return false;
    }

    for (V v : values())
      if (value.equals(v))
        return true;

    return false;
  }

  public Set<Map.Entry<K, V>> entrySet() {
    evictExpired();
    return entrySetView;
  }

  public synchronized V get(Object key) {
    evictExpired();
    VCont<K, V> val = map.get(key);
    if (val == null) {
      ++misses;
      return null;
    }

    ++hits;
    ++val.hitCount;

    // Moves the key to the front of accessOrder, reusing its node, so trimming evicts it last.
    val.accessNode.timestamp = System.currentTimeMillis();
    val.accessNode.unlink();
    accessOrder.linkFirst(val.accessNode);

    return val.value;
  }

  public synchronized boolean isEmpty() {
    evictExpired();
    return map.isEmpty();
  }

  public synchronized void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
    trim();
  }

  public synchronized void setLifetime(long lifetime) {
    this.lifetime = lifetime;
    evictExpired();
  }

  public Set<K> keySet() {
    evictExpired();
    return keySetView;
  }

  public synchronized V put(K key, V value) {

    final int valSize = weigh(value);
    // A value weighing more than half of a positive maxSize is not stored, and any existing entry
    // for the key is removed; with maxSize 10 a weight of 6 is refused.
    if ((maxSize > 0) && (valSize > maxSize / 2)) {
      return remove(key);
    }

    VCont<K, V> size = new VCont<K, V>(value, valSize);

    VCont<K, V> old = map.put(key, size);
    LinkedListNode<K> oldAccessNode, oldInsertNode;

    // On replacement the old nodes are detached and reused below, and the old weight is subtracted
    // before the new one is added.
    if (old != null) {
      old.accessNode.unlink();
      oldAccessNode = old.accessNode;
      old.accessNode = null;
      old.insertNode.unlink();
      oldInsertNode = old.insertNode;
      old.insertNode = null;
      weight -= old.weight;
    } else {
      oldAccessNode = null;
      oldInsertNode = null;
    }
    weight += valSize;

    final long now = System.currentTimeMillis();
    LinkedListNode<K> node;
    if (oldAccessNode == null) {
      node = accessOrder.addFirst(key);
    } else {
      oldAccessNode.value = key;
      node = accessOrder.linkFirst(oldAccessNode);
    }
    node.timestamp = now;
    size.accessNode = node;

    if (oldInsertNode == null) {
      node = insertOrder.addFirst(key);
    } else {
      oldInsertNode.value = key;
      node = insertOrder.linkFirst(oldInsertNode);
    }
    node.timestamp = now;
    size.insertNode = node;

    // Values of weight zero never trigger a trim.
    if (valSize > 0) {
      trim();
    }

    return (old == null) ? null : old.value;
  }

  public void putAll(Map<? extends K, ? extends V> map) {
    for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
      put(entry.getKey(), entry.getValue());
    }
  }

  public synchronized V remove(Object key) {
    VCont<K, V> old = map.remove(key);

    if (old == null) {
      return null;
    }

    old.accessNode.unlink();
    old.accessNode = null;
    old.insertNode.unlink();
    old.insertNode = null;
    weight -= old.weight;
    return old.value;
  }

  public synchronized int size() {
    evictExpired();
    return map.size();
  }

  public String toString() {
    return "MemCache, size=" +
           getWeight() +
           "/" +
           getMaxSize() +
           ", count=" +
           size() +
           ", lifetime=" +
           getLifetime() +
           ", hits=" +
           getHits() +
           ", missses=" +
           getMisses();
  }

  public Collection<V> values() {
    evictExpired();
    return valuesView;
  }

  protected void trim() {
    trimTo(0.85D);
  }

  protected int weigh(Object value) {
    // A subclass can return other weights; the default of 1 makes maxSize a limit on the number of
    // entries.
    return 1;
  }

  public long getHits() {
    return hits;
  }

  public long getMisses() {
    return misses;
  }

  public int getWeight() {
    return weight;
  }

  public int getMaxSize() {
    return maxSize;
  }

  public long getLifetime() {
    return lifetime;
  }

  private final class KeySet extends AbstractSet<K> {

    public Iterator<K> iterator() {

      return new Iterator<K>() {
        K pending;
        final Iterator<K> inner = insertOrder.iterator();

        public K next() {
          K t = this.pending;
          this.pending = null;
          return t;
        }

        // hasNext loads the next key into pending under the cache lock, and next hands it over and
        // clears it, so each next must follow a hasNext; next alone returns null.
        public boolean hasNext() {
          synchronized (MemCache.this) {
            if ((this.pending == null) && (this.inner.hasNext())) {
              this.pending = this.inner.next();
            }
            return this.pending != null;
          }
        }

        public void remove() {
          throw new UnsupportedOperationException();
        }
      };
    }

    /**
     * Reports map.size() without evicting expired keys first.
     */
    public int size() {
      return map.size();
    }
  }

  private final class EntrySet extends AbstractSet<Map.Entry<K, V>> {

    public Iterator<Map.Entry<K, V>> iterator() {
      return new Iterator<Map.Entry<K,V>>() {

        K pending;
        final Iterator<K> inner = insertOrder.iterator();

        public Map.Entry<K, V> next() {
          final K key = pending;
          pending = null;
          if (key == null) {
            return null;
          }
          // The entry looks its key up on each call, so it shows later changes and gives null once
          // the key is gone; setValue replaces the value without changing weight or either order.
          return new Map.Entry<K, V>() {

            public V getValue() {
              VCont<K, V> cont = map.get(key);
              return (cont == null) ? null : cont.value;
            }

            public V setValue(V obj) {
              VCont<K, V> cont = map.get(key);
              if (cont == null) {
                return null;
              }
              V orignal = cont.value;
              cont.value = obj;
              return orignal;
            }

            public K getKey() {
              return key;
            }

          };
        }

        public boolean hasNext() {
          synchronized (MemCache.this) {
            if ((pending == null) && inner.hasNext()) {
              pending = inner.next();
            }
            return pending != null;
          }
        }

        public void remove() {
          throw new UnsupportedOperationException();
        }

      };
    }

    public int size() {
      return map.size();
    }
  }

  private final class ValueCollection extends AbstractCollection<V> {

    public Iterator<V> iterator() {
      return new Iterator<V>() {

        V pending;
        final Iterator<K> keyIt = insertOrder.iterator();

        public boolean hasNext() {

          synchronized (MemCache.this) {

            // A key whose wrapper is gone, or whose value is null, leaves pending null, which ends
            // the iteration.
            if (pending == null) {
              if (keyIt.hasNext()) {
                VCont<K, V> cont = map.get(keyIt.next());
                pending = cont == null ? null : cont.value;
              }
            }

            return pending != null;
          }

        }

        public V next() {
          V value = pending;
          pending = null;
          return value;
        }

        public void remove() {
          throw new UnsupportedOperationException();
        }

      };

    }

    public int size() {

      return map.size();

    }

  }

}
