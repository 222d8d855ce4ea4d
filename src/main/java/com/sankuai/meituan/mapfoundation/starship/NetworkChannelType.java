package com.sankuai.meituan.mapfoundation.starship;

/**
 * The network kernel's channel that a ship sends its requests through: the kernel's default client,
 * one of its named call factories, or a client of the ship's own (its interceptors and statistics).
 */
public enum NetworkChannelType {
    DEFAULT,
    CALL_FACTORY,
    CUSTOM
}
