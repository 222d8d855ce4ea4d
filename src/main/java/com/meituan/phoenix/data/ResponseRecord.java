/*
 * Outcome of one response; until filled in it reads as unsuccessful with code Integer.MAX_VALUE.
 */
package com.meituan.phoenix.data;

public class ResponseRecord {
    public boolean successful = false;
    public int code = Integer.MAX_VALUE;
}
