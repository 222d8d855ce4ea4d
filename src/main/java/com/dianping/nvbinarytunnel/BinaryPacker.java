/*
 * Encodes outgoing binary packages into TLS packages when the tunnel is enabled, picking the
 * layout from the package type. A data frame is flag 2, index, variable-length size, then payload;
 * an extended frame is flag 1, index, extra bytes, size, then payload; a zero frame is the single
 * flag byte. Types -1, 3, 4 and 5, any other type, and sizes the encoder rejects all yield the
 * shared one-byte emptyBuffer. When the tunnel is disabled, the payload passes through with no
 * framing.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsSPackage;
import com.dianping.nvtunnelkit.codec.Packer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BinaryPacker<C extends BinaryConnection> implements Packer<C, BinarySPackage, TlsSPackage> {
    private BinaryTunnel<C> tunnel;

    /**
     * Shared one-byte buffer, handed out unchanged for every unsupported type or oversize payload.
     */
    private static final ByteBuffer emptyBuffer = ByteBuffer.allocate(BinaryTunnel.FRAME_TYPE_ONE);

    public BinaryPacker(BinaryTunnel<C> binaryTunnel) {
        tunnel = binaryTunnel;
    }

    private static ByteBuffer packDataFrame(BinarySPackage pkg) {
        // The size comes from the length of the whole backing array, not from the buffer's
        // remaining bytes.
        int array = pkg.getBuffer().array().length;
        byte[] tmp = new byte[4];
        int encodedLength = BinaryUtil.encodeVariableLength(tmp, array);
        if (encodedLength == -1) {
            return emptyBuffer;
        }
        // FRAME_TYPE_TWO counts the two header bytes here, flag and index; a 150-byte payload
        // encodes its size in two bytes, giving 2 + 2 + 150 = 154.
        ByteBuffer buffer = ByteBuffer.allocate(
                BinaryTunnel.FRAME_TYPE_TWO + encodedLength + array);
        buffer.put((byte) BinaryTunnel.FRAME_TYPE_TWO);
        buffer.put(pkg.getIndex());
        buffer.put(tmp, 0, encodedLength);
        buffer.put(pkg.getBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    /**
     * 当帧分类为0时，只需要第一个字节就行，无需存储剩余字节。
     */
    private static ByteBuffer packZeroFlag(BinarySPackage pkg) {
        ByteBuffer buffer = ByteBuffer.allocate(BinaryTunnel.FRAME_TYPE_ONE);
        buffer.put((byte) BinaryTunnel.FRAME_TYPE_ZERO);
        ((Buffer) buffer).flip();
        return buffer;
    }

    /**
     * Built like a data frame, but with flag 1 instead of 2 and the extra bytes written between
     * the index and the size.
     */
    private static ByteBuffer packExtendedFrame(BinarySPackage pkg) {
        byte[] extra = pkg.getExtra().array();
        int array = pkg.getBuffer().array().length;

        byte[] tmpArray = new byte[4];
        int encodedLength = BinaryUtil.encodeVariableLength(tmpArray, array);
        if (encodedLength == -1) {
            return emptyBuffer;
        }
        ByteBuffer buffer = ByteBuffer.allocate(
                BinaryTunnel.FRAME_TYPE_TWO + extra.length + encodedLength + array);
        buffer.put((byte) BinaryTunnel.FRAME_TYPE_ONE);
        buffer.put(pkg.getIndex());
        buffer.put(pkg.getExtra());
        buffer.put(tmpArray, 0, encodedLength);
        buffer.put(pkg.getBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    public static ByteBuffer encode(BinarySPackage pkg) {
        switch (pkg.getType()) {
            case -1:
                return packSkipCode(pkg);
            case BinaryTunnel.FRAME_TYPE_ZERO:
                return packZeroFlag(pkg);
            case BinaryTunnel.FRAME_TYPE_ONE:
                return packExtendedFrame(pkg);
            case BinaryTunnel.FRAME_TYPE_TWO:
                return packDataFrame(pkg);
            case BinaryTunnel.FRAME_TYPE_THREE:
                return packSkipThree(pkg);
            case BinaryTunnel.FRAME_TYPE_FOUR:
                return packSkipFour(pkg);
            case BinaryTunnel.FRAME_TYPE_FIVE:
                return packSkipFive(pkg);
            default:
                break;
        }
        return emptyBuffer;
    }

    @Override
    public void onConnect(C connection) {

    }

    @Override
    public void onDisconnect(C connection) {

    }

    @Override
    public TlsSPackage pack(C connection, BinarySPackage in) throws Exception {
        // With the tunnel disabled, the payload is sent as is, with no flag, index or size.
        if (!tunnel.isEnabled()) {
            return TlsSPackage.fromBuffer(in.getBuffer());
        }
        // The tunnel's current mode becomes the frame's index byte, which the receiving parser
        // reads as the frame mode.
        in.setIndex((byte) tunnel.getMode());
        return TlsSPackage.fromBuffer(encode(in));
    }

    private static ByteBuffer packSkipThree(BinarySPackage pkg) {
        return emptyBuffer;
    }

    private static ByteBuffer packSkipFive(BinarySPackage pkg) {
        return emptyBuffer;
    }

    private static ByteBuffer packSkipCode(BinarySPackage pkg) {
        return emptyBuffer;
    }

    private static ByteBuffer packSkipFour(BinarySPackage pkg) {
        return emptyBuffer;
    }
}
