package com.sankuai.saas.foundation.boot.gray;

/**
 * Store changed event.
 */
public class StoreChangedEvent {
}
