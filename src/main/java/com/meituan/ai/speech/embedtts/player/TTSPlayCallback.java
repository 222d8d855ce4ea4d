/*
 * Synthesis reports to the player that a segment is ready for reading, or that a segment failed.
 */
package com.meituan.ai.speech.embedtts.player;

public interface TTSPlayCallback {

    void onSegmentReady(String segmentId, boolean isFirstSegment);

    void onFailed(String segmentId, int errorCode, String errMsg);
}
