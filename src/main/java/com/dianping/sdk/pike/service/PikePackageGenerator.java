/*
 * Builds outgoing Packet objects and decodes incoming bytes, both through BinaryProtocolUtils; a
 * null input to either parser yields null.
 */
package com.dianping.sdk.pike.service;

import com.dianping.nvnetwork.TNResponse;
import com.dianping.sdk.pike.packet.BaseBean;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.util.BinaryProtocolUtils;

/**
 * 消息特定包的生成接口，表现为一个虚拟的方法分组（非接口）
 */
public class PikePackageGenerator {

    public Packet createPacket(String eventTypeTag, BaseBean body) {
        Packet packet = new Packet(eventTypeTag, body);
        // The sequence is computed from the packet after it already holds its event tag and body,
        // then stored on it.
        long sequence = BinaryProtocolUtils.generateSequence(packet);
        packet.sequence = sequence;
        return packet;
    }

    public Packet parseResponse(TNResponse tnResponse) {
        return tnResponse == null ? null : BinaryProtocolUtils.decode(tnResponse.body);
    }

    public Packet parseBytes(byte[] receivedBytes) {
        return receivedBytes == null ? null : BinaryProtocolUtils.decode(receivedBytes);
    }
}
