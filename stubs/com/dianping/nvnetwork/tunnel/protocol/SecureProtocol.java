// Stand-in for the long-connection network SDK's secure protocol: it frames a frame's data (no key exchange with a server here, so the body goes as given).
package com.dianping.nvnetwork.tunnel.protocol;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class SecureProtocol {

    public enum DataPacketType {
        HTTP_REQUEST(1), SECURE_EXCEPTION(3), SECURE_KEY(4), PIKE_BINARY_UP(20);

        private final int type;

        DataPacketType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public static boolean isSecureException(int flag) {
            return flag == SECURE_EXCEPTION.type;
        }

        public static boolean isSecureProtocol(int flag) {
            return flag == SECURE_KEY.type;
        }
    }

    /**
     * Version, device type, flag and secure bit, then the plain JSON after its length (a short),
     * then the body (with an encoded head, that head after its length first).
     */
    public ByteBuffer encode(SecureProtocolData data) {
        JSONObject plain = new JSONObject();
        try {
            plain.put("z", data.zip);
            if (data.id != null) {
                plain.put("i", data.id);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        byte[] head = plain.toString().getBytes(StandardCharsets.UTF_8);
        byte[] source = data.source == null ? new byte[0] : data.source;
        byte[] body = source;
        if (data.securePayload != null) {
            body = ByteBuffer.allocate(2 + data.securePayload.length + source.length)
                    .putShort((short) data.securePayload.length).put(data.securePayload).put(source).array();
        }
        ByteBuffer buffer = ByteBuffer.allocate(4 + 2 + head.length + body.length);
        buffer.put((byte) data.version).put((byte) data.deviceType).put((byte) data.flag)
                .put((byte) (data.isSecure ? 1 : 0));
        buffer.putShort((short) head.length).put(head).put(body);
        buffer.flip();
        return buffer;
    }
}
