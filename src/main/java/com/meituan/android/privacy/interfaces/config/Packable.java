/*
 * Contract for writing fields to a DataOutput and reading them back in the same order, sharing a
 * ByteBuffer.
 */
package com.meituan.android.privacy.interfaces.config;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface Packable {

    void writeTo(DataOutput out, ByteBuffer buffer) throws IOException;

    void readFrom(DataInput in, ByteBuffer buffer) throws IOException;
}
