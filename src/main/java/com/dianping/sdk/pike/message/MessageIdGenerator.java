/*
 * Builds message ids as base64 text from a base64 prefix, the elapsed time and a counter, all
 * through a single shared instance. nextMessageId reads the volatile prefix set by setPrefix and
 * passes it to encodeMessageId. encodeMessageId decodes 12 bytes from the prefix, masks them with
 * xorBytes, and appends 6 bytes from createTimeBytes. When the prefix is unusable, it returns the
 * counter as a decimal string instead.
 */
package com.dianping.sdk.pike.message;

import android.util.Base64;

import com.dianping.nvtunnelkit.utils.StringUtils;
import com.dianping.sdk.pike.PikeLogger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 *消息id结构：
 *a. base64解码，得到18字节数组
 *b. 前12字节为前缀解码后与XOR_KEY做xor运算的结果
 *c. 第13到17字节为当前时间与BASE_TIME的毫秒差
 *d. 最后1字节为计数器的低8位
 */

public class MessageIdGenerator {

    private static final String TAG = "MessageIdGenerator";

    /**
     * 16 base64 characters without padding decode to exactly 12 bytes, which is the prefix part of
     * the id.
     */
    private static final int PREFIX_LENGTH = 16;

    private static final long BASE_TIME = 1514736000000L;

    private static final int[] XOR_KEY = new int[]{0x00, 0x00, 0x00, 0x00}; // placeholder key

    private AtomicInteger counter = new AtomicInteger(0);

    /**
     * Empty until setPrefix is called, so every id made before then falls back to a plain counter
     * string.
     */
    private volatile String prefix = "";//base64编码的前缀，至少16个字符

    private static volatile MessageIdGenerator instance;

    /**
     * Double-checked locking; the volatile field makes sure other threads see the instance only
     * once it is fully built.
     */
    public static MessageIdGenerator getInstance() {
        if (instance == null) {
            synchronized (MessageIdGenerator.class) {
                if (instance == null) {
                    instance = new MessageIdGenerator();
                }
            }
        }
        return instance;
    }

    /**
     * Packs the millisecond offset from BASE_TIME into 5 bytes, big-endian, and masks the top byte
     * to 6 bits, so 38 bits of time are kept. The sixth byte holds the counter's low 8 bits. For
     * example, a count of 257 gives a last byte of 1, so ids made in the same millisecond repeat
     * after 256 calls.
     */
    private byte[] createTimeBytes() {
        long time = System.currentTimeMillis() - BASE_TIME;
        int currentCount = counter.getAndIncrement();
        byte[] bytes = new byte[6];

        bytes[0] |= (time >> 32) & 0x3F;
        bytes[1] |= (time >> 24) & 0xFF;
        bytes[2] |= (time >> 16) & 0xFF;
        bytes[3] |= (time >> 8) & 0xFF;
        bytes[4] |= time & 0xFF;
        bytes[5] |= currentCount & 0xFF;
        return bytes;
    }

    public String encodeMessageId(String messageIdPrefix) {
        try {
            // Prefixes that are null, empty or shorter than 16 characters skip straight to the
            // counter fallback; only the first 16 characters of a longer prefix are used.
            if (StringUtils.isNotEmpty(messageIdPrefix) && messageIdPrefix.length() >= PREFIX_LENGTH) {
                // Malformed base64 throws here; the catch block logs it and the method falls
                // through to the counter.
                byte[] preArr = Base64.decode(messageIdPrefix.substring(0, PREFIX_LENGTH), Base64.NO_PADDING | Base64.NO_WRAP);
                xorBytes(preArr);
                byte[] timeArr = createTimeBytes();
                byte[] msgId = new byte[18];
                System.arraycopy(preArr, 0, msgId, 0, 12);
                System.arraycopy(timeArr, 0, msgId, 12, 6);
                // 18 bytes encode to 24 base64 characters without padding.
                return Base64.encodeToString(msgId, Base64.NO_PADDING | Base64.NO_WRAP);
            }
        } catch (Exception e) {
            PikeLogger.e(TAG, "message id generate error", e);
        }
        // The fallback uses the same counter as the time bytes, so each call advances it once on
        // either path.
        return String.valueOf(counter.getAndIncrement());
    }

    public String nextMessageId() {
        return encodeMessageId(this.prefix);
    }

    public void setPrefix(String nextPrefix) {
        this.prefix = nextPrefix;
    }

    /**
     * XORs the first 12 bytes with the 4-entry key repeated three times. The array must hold at
     * least 12 bytes, or indexing throws, which encodeMessageId catches.
     */
    public void xorBytes(byte[] arr) {
        for (int i = 0; i < 12; i++) {
            arr[i] ^= XOR_KEY[i % 4] & 0xFF;
        }
    }
}
