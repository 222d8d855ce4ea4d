package com.facebook.react.uimanager;

import androidx.annotation.Nullable;

/**
 * Takes the extra data a shadow node hands out while its updates are collected and applies it at
 * once to the node's view through the list's operation queue.
 */
public class GetExtraDataOperationQueue extends UIViewOperationQueue {

  private final MListUIViewOperationQueue listQueue;

  public GetExtraDataOperationQueue(MListUIViewOperationQueue listQueue, @Nullable Object unused) {
    super(null, null, 0);
    this.listQueue = listQueue;
  }

  @Override
  public void enqueueUpdateExtraData(int reactTag, Object extraData) {
    listQueue.x0(reactTag, extraData);
  }
}
