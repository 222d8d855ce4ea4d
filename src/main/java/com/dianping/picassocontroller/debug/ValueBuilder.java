/*
 * Serializes a JSON-like Java value into a tagged, big-endian byte stream and wraps the bytes in a
 * jscore Value. writeValue writes one tag byte per value, then its payload, and recurses into
 * objects and arrays. Numbers become 'D' plus an 8-byte double, strings 'S' plus a 4-byte byte
 * length and UTF-16LE bytes, and booleans 'B' plus one byte. Any other value, including null, gets
 * only 'N'.
 */
package com.dianping.picassocontroller.debug;

import com.dianping.jscore.Value;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValueBuilder {
  private final Object value;

  private void writeBoolean(ByteArrayOutputStream stream, boolean value) {
    stream.write((byte) (value ? 1 : 0));
  }

  private void writeInt(ByteArrayOutputStream stream, int value) {
    // Most significant byte first: 258 is written as 00 00 01 02.
    stream.write((byte) (value >>> 24));
    stream.write((byte) (value >>> 16));
    stream.write((byte) (value >>> 8));
    stream.write((byte) (value >>> 0));
  }

  private void writeDouble(ByteArrayOutputStream stream, double value) {
    long tmp = Double.doubleToRawLongBits(value);
    stream.write((byte) (tmp >>> 56));
    stream.write((byte) (tmp >>> 48));
    stream.write((byte) (tmp >>> 40));
    stream.write((byte) (tmp >>> 32));
    stream.write((byte) (tmp >>> 24));
    stream.write((byte) (tmp >>> 16));
    stream.write((byte) (tmp >>> 8));
    stream.write((byte) (tmp >>> 0));
  }

  private void writeString(ByteArrayOutputStream stream, String value) {
    byte[] bytes;
    try {
      // The length prefix counts bytes, not characters: "ab" yields 4 bytes and a length of 4.
      bytes = value.getBytes("UTF-16LE");
    } catch (Exception ex) {
      // If encoding fails, an empty payload with length 0 is written.
      bytes = new byte[0];
    }
    int len = bytes.length;
    writeInt(stream, len);
    stream.write(bytes, 0, len);
  }

  private void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value instanceof Number) {
      stream.write('D');
      // Every Number passes through its decimal text into a double, so Integer 3 is written as 3.0
      // and longs beyond 2^53 lose precision.
      writeDouble(stream, Double.valueOf(String.valueOf(value)));
    } else if (value instanceof String) {
      stream.write('S');
      writeString(stream, (String) value);
    } else if (value instanceof Boolean) {
      stream.write('B');
      writeBoolean(stream, (Boolean) value);
    } else if (value instanceof JSONObject) {
      stream.write('O');
      JSONObject jsonObject = (JSONObject) value;
      for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
        String key = (String) iterator.next();
        // Keys are written only as their String hashCode, such as 97 for "a", so the reader must
        // match fields by hash.
        writeInt(stream, key.hashCode());
        writeValue(stream, jsonObject.opt(key));
      }
      // An int 0 marks the object's end, since no field count is written before the fields.
      writeInt(stream, 0);
    } else if (value instanceof JSONArray) {
      stream.write('A');
      JSONArray jsonArray = (JSONArray) value;
      // Arrays, unlike objects, write their element count up front and no terminator.
      writeInt(stream, jsonArray.length());
      for (int i = 0; i < jsonArray.length(); i++) {
        writeValue(stream, jsonArray.opt(i));
      }
    } else {
      // The 'N' tag has no payload bytes.
      stream.write('N');
    }
  }

  public ValueBuilder(Object value) {
    this.value = value;
  }

  public Value toValue() {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    writeValue(stream, value);
    return new Value(stream.toByteArray());
  }
}
