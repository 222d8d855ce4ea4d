/*
 * Wraps a StringBuilder that refuses to grow past 4096 characters: append and insert are
 * all-or-nothing and return false instead of adding anything that would pass the limit.
 */
package com.sankuai.meituan.retrofit2;

class LogStringBuffer {
    private static final int MAX_LENGTH = 4 * 1024; //4k
    private StringBuilder buffer = new StringBuilder();

    boolean append(String str) {
        long length = buffer.length();
        // Example: with 4000 characters held, a 100-character string gives 4100, more than 4096,
        // so nothing is added.
        if (length > MAX_LENGTH || (length + str.length()) > MAX_LENGTH) {
            return false;

        }
        buffer.append(str);
        return true;
    }

    boolean insert(int index, CharSequence s) {
        long length = buffer.length();
        if (length > MAX_LENGTH || (length + s.length()) > MAX_LENGTH) {
            return false;
        }
        buffer.insert(index, s);
        return true;
    }

    long length() {
        return buffer.length();
    }

    void setLength(int newLength) {
        buffer.setLength(newLength);
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
