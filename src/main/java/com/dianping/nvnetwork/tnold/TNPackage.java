/*
 * One tunnel packet, either raw or secure, with timing and status carried for callers. A secure
 * package owns a SecureProtocolData. parseHeader fills it from four leading bytes: version, device
 * type, flag and a secure bit. parseBody fills it from a body laid out as a two-byte length, that
 * many bytes of JSON text, then the rest as the secure byte array. readId can read the same JSON
 * section early to get the "i" id and "z" value; once it has set the payload, parseBody skips the
 * JSON section instead of parsing it again.
 */
package com.dianping.nvnetwork.tnold;

import android.text.TextUtils;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvtunnelkit.logger.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class TNPackage {

    public int flags = 0;

    public static final int TYPE_RAW = 0;
    public static final int TYPE_SECURE = 1;

    private int status;


    private final int packageType;

    private SecureProtocolData secureData;

    private int length;

    private long startTime;

    private long endTime;

    /**
     * Only TYPE_SECURE creates secureData; any other value is raw, with length fixed at 1 and
     * secureData null, so parseHeader and parseBody are meant for secure packages while readId and
     * getId return null for raw ones.
     */
    public TNPackage(int packageType) {
        this.packageType = packageType;
        if (packageType == TYPE_SECURE) {
            secureData = new SecureProtocolData();
        } else {
            length = 1;
        }
    }

    public TNPackage(int packageType, long startTime, long endTime) {
        this(packageType);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    void parseBody(ByteBuffer content) {
        // Capacity, not remaining, is used, so length measures the whole buffer whatever its
        // position; a null or empty buffer gives 0 and leaves secureData untouched.
        length = content != null ? content.capacity() : 0;
        if (length <= 0) {
            return;
        }

        // The first two bytes give the length of the JSON section; if it is larger than the bytes
        // left, parsing stops and array stays unset.
        short noSecureLength = content.getShort();
        if (noSecureLength > content.remaining()) {
            return;
        }
        if (noSecureLength > 0) {
            // A payload that is already set, for example by readId, means only the position is
            // moved past the JSON section.
            if (secureData.payload == null) {
                final byte[] noSecureData = new byte[noSecureLength];
                content.get(noSecureData, 0, noSecureLength);

                secureData.noSecureLength = noSecureLength;
                // Decoded with the platform default charset; a JSON error is only logged, and
                // parsing continues on to the secure bytes.
                secureData.payload = new String(noSecureData);
                try {
                    //判断是否压缩
                    JSONObject json = new JSONObject(secureData.payload);
                    if (json.has("z")) {
                        secureData.zip = json.getInt("z");
                    }

                } catch (JSONException e) {
                    Logger.logException(e);
                }
            } else {
                ((Buffer) content).position(content.position()+noSecureLength);
            }
        }

        // The two length bytes and the JSON section are subtracted from the total, assuming the
        // buffer started at position 0: capacity 100 with a length of 30 gives 100 - 30 - 2 = 68,
        // capped by what remains. Max with 0 keeps a negative length from enlarging the count.
        int secureLength = Math.min(length - Math.max(noSecureLength, 0) - 2, content.remaining());
        if (secureLength > 0) {
            final byte[] secure = new byte[secureLength];
            content.get(secure, 0, secureLength);
            secureData.array = secure;
        }
    }

    void parseHeader(ByteBuffer content) {
        // Masking with 0xFF turns each signed byte into 0 to 255.
        secureData.version = content.get() & 0xFF;
        secureData.deviceType = content.get() & 0xFF;
        secureData.flag = content.get() & 0xFF;

        // Only the low bit of the fourth byte is read; the other bits are ignored.
        boolean isSecure = (content.get() & 0x01) == 0x01;
        secureData.isSecure = isSecure;

    }

    String readId(ByteBuffer buff){
        if(secureData==null){
            return null;
        }
        if(!TextUtils.isEmpty(secureData.id)){
            return secureData.id;
        }

        if(buff.remaining()<4){
            return null;
        }

        try {
            short len = buff.getShort();
            if (len > 0) {
                if (buff.remaining() >= len) {
                    final byte[] dst = new byte[len];
                    buff.get(dst, 0, len);

                    // The payload is stored before parsing, so even invalid JSON makes a later
                    // parseBody skip these bytes.
                    secureData.payload = new String(dst);
                    JSONObject object = new JSONObject(secureData.payload);

                    secureData.id = object.optString("i", null);
                    secureData.zip = object.optInt("z", -1);
                    secureData.noSecureLength = len;
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
        } catch(Throwable e){
        }
        // Null when parsing failed, the section did not fit or the JSON had no "i" key; any other
        // failure is swallowed and also ends here.
        return secureData.id;
    }



    public int getLength() {
        return length;
    }

    public SecureProtocolData getSecureData() {
        return secureData;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }



    public int getPackageType() {
        return packageType;
    }


    public String getId() {
        return secureData==null?null:secureData.id;
    }




}
