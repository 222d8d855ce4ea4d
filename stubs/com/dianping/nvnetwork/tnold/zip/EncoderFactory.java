// Stand-in for the long-connection network SDK's tunnel codecs: heads plain (0), gzipped (2) or HPACK-coded (3: one literal field "url", not indexed, no Huffman); bodies plain or gzipped (2); each gzip and HPACK encoding first asks the TN compress mock whether to fail.
package com.dianping.nvnetwork.tnold.zip;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tnold.TNCompressMockManager;
import com.dianping.nvnetwork.tnold.zip.gzip.GzipEncodingException;
import com.dianping.nvnetwork.tnold.zip.gzip.GzipUtil;
import com.dianping.nvnetwork.tnold.zip.hpack.HpackEncodingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Builds head and body encoders that turn a request's url or body (empty when null) into bytes:
 * gzipped for type 2, HPACK-framed for a head of type 3, and otherwise passed through. With count
 * set, each encoder's own statistic takes the last call's input and output lengths.
 */
public class EncoderFactory {

    public static HeaderEncoder createHeaderEncoder(final int type) {
        return new HeaderEncoder() {
            private final ZipStatisticEntry statistic = new ZipStatisticEntry();

            @Override
            public byte[] encode(TNRequest request, boolean count) throws Exception {
                byte[] url = request.url == null ? new byte[0] : request.url.getBytes(StandardCharsets.UTF_8);
                byte[] out = type == 2 ? gzip(url) : type == 3 ? hpack("url", url) : url;
                return counted(statistic, count, url, out);
            }

            @Override
            public ZipStatisticEntry getStatistic() {
                return statistic;
            }
        };
    }

    public static BodyEncoder createBodyEncoder(final int type) {
        return new BodyEncoder() {
            private final ZipStatisticEntry statistic = new ZipStatisticEntry();

            @Override
            public byte[] encode(TNRequest request, boolean count) throws Exception {
                byte[] body = request.body == null ? new byte[0] : request.body;
                return counted(statistic, count, body, type == 2 ? gzip(body) : body);
            }

            @Override
            public ZipStatisticEntry getStatistic() {
                return statistic;
            }
        };
    }

    private static byte[] counted(ZipStatisticEntry statistic, boolean count, byte[] in, byte[] out) {
        if (count) {
            statistic.inputBytes = in.length;
            statistic.outputBytes = out.length;
        }
        return out;
    }

    private static byte[] gzip(byte[] data) throws GzipEncodingException {
        TNCompressMockManager.getInstance().checkGzipEncode();
        try {
            return GzipUtil.compress(data);
        } catch (IOException e) {
            throw new GzipEncodingException(e);
        }
    }

    private static byte[] hpack(String name, byte[] value) throws HpackEncodingException {
        TNCompressMockManager.getInstance().checkHpackCompress();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        byte[] key = name.getBytes(StandardCharsets.UTF_8);
        hpackString(out, key);
        hpackString(out, value);
        return out.toByteArray();
    }

    // A string literal: its length as a 7-bit prefix integer (no Huffman bit), then its bytes.
    private static void hpackString(ByteArrayOutputStream out, byte[] bytes) {
        int length = bytes.length;
        if (length < 127) {
            out.write(length);
        } else {
            out.write(127);
            // A 300-byte string gives 127, then 173 as 0xAD (45 with the continuation bit), then
            // 1.
            for (length -= 127; length >= 128; length >>>= 7) {
                out.write((length & 0x7f) | 0x80);
            }
            out.write(length);
        }
        out.write(bytes, 0, bytes.length);
    }
}
