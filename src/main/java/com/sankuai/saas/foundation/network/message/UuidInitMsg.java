/*
 * Immutable message carrying a uuid value.
 */
package com.sankuai.saas.foundation.network.message;

public final class UuidInitMsg {

  public final String uuid;

  public UuidInitMsg(String uuid) {
    this.uuid = uuid;
  }
}
