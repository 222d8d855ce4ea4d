package com.sankuai.meituan.location.collector.provider;

/**
 * Declares an empty class with no fields, methods or behavior.
 */
public class CollectorBluetoothProvider {}
