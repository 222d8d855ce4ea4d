package com.facebook.react.uimanager;

import android.util.SparseArray;

/**
 * Shadow node registry that caches nodes by tag and falls back to the wrapped registry.
 */
public class MListShadowNodeRegistry extends ShadowNodeRegistry{

  private final SparseArray<ReactShadowNode> nodesByTag;
  private final Object lock;

  public MListShadowNodeRegistry(ShadowNodeRegistry fallback, Object lock) {
    super(fallback);
    mThreadAsserter = new MuteSingleThreadAsserter();
    nodesByTag = new SparseArray<>();
    this.lock = lock;
  }

  /**
   * The cache is read under the lock, and the fallback is consulted only on a miss. A null result is not
   * cached, so it is looked up again next time.
   */
  public ReactShadowNode getNode(int tag) {
    ReactShadowNode existNode;
    synchronized(lock){
      existNode = nodesByTag.get(tag);
    }
    if (existNode == null) {
      // Not cached yet: resolve it under the shared lock and cache it.
      synchronized(lock){
        existNode = super.getNode(tag);
        if (existNode != null) {
          addNode(existNode);
        }
      }
    }
    return existNode;
  }

  public void addNode(ReactShadowNode node) {
    nodesByTag.put(node.getReactTag(), node);
  }

  /**
   * This removes the node only from this cache.
   */
  public void removeNode(int tag) {
    nodesByTag.remove(tag);
  }

  public void removeNodeByTag(int tag) {
    nodesByTag.remove(tag);
  }
}
