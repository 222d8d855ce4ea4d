package com.dianping.nvbinarytunnel;

import java.nio.ByteBuffer;

/**
 * One received binary frame: its type and mode bytes, declared length and body; startTime is the
 * time its first package was received, endTime when its body was complete.
 */
class BinaryFrame {
    final long startTime;
    long endTime;
    int type;
    byte mode;
    int length;
    ByteBuffer data;

    BinaryFrame(long startTime) {
        this.startTime = startTime;
    }

    void finish() {
        endTime = System.nanoTime();
    }
}
