package com.meituan.ai.speech.fusetts.callback;

/**
 * Answer to loading a voice model from the network: the loaded version, or why it failed.
 */
public interface ModelLoadCallback extends ModelInfoCallback {
}
