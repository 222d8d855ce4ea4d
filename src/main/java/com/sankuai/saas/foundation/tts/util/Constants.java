/*
 * Holder for TTS constants; the private constructor throws, so it cannot be instantiated.
 */
package com.sankuai.saas.foundation.tts.util;

/**
 * TTS common constants
 */
public final class Constants {
    private Constants() {
        throw new IllegalStateException("shouldn't init instance");
    }
}
