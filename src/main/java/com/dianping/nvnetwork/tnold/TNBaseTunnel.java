package com.dianping.nvnetwork.tnold;

import android.content.Context;

import com.dianping.nvbinarytunnel.BinaryRPackage;
import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvbinarytunnel.BinaryTunnel;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNResponse;
import com.dianping.nvnetwork.tnold.zip.gzip.GzipUtil;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.kit.TunnelConfig;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * The TN layer over the binary tunnel: a request goes down as a data frame of the secure protocol
 * (the subclass's packer builds it), and each frame read comes up as a response, its secure
 * protocol header and plain part (with the id of the request it answers) read by TNPackage and its body unzipped where its plain part says
 * it is gzipped (zip 5).
 */
public abstract class TNBaseTunnel<C extends TNBaseConnection>
        extends NvTunnelCoreBaseAdapter<C, TNRequest, TNResponse, BinarySPackage, BinaryRPackage> {

    private static final int ZIP_GZIP = 5;

    private final SecureProtocol secureProtocol = new SecureProtocol();

    public TNBaseTunnel(Context context, TunnelConfig config, AddressDelegate delegate) {
        BinaryTunnel<C> binaryTunnel = new BinaryTunnel<>(context, config, delegate);
        binaryTunnel.setEnabled(true);
        initialize(binaryTunnel, new HolderDelegate<BinarySPackage, TNRequest>() {
            @Override
            public BinarySPackage transform(TNRequest holder) {
                return BinarySPackage.wrap2(ByteBuffer.allocate(0));
            }
        });
    }

    public SecureProtocol getSecureProtocol() {
        return secureProtocol;
    }

    /**
     * A frame read on a secure tunnel goes to its secure handshake first; true when the handshake
     * took it (a key packet), so it is no response. A plain tunnel takes none.
     */
    protected boolean handleSecureData(C conn, SecureProtocolData secureData) throws Exception {
        return false;
    }

    /**
     * A tunnel whose connections open with the secure handshake: it is given the handshake's
     * helper and names the parameters the handshake sends.
     */
    public interface SecureDelegate {
        void setSecureManagerHelper(TNSecureManagerHelper helper);

        JSONObject getSecureParams();
    }

    @Override
    public UnPacker<C, BinaryRPackage, TNResponse> createUnPacker() {
        return new UnPacker<C, BinaryRPackage, TNResponse>() {
            @Override
            public void unpack(C conn, int tunnelType, BinaryRPackage data, List<TNResponse> out) throws Exception {
                ByteBuffer buffer = data.getBuffer();
                TNPackage pkg = new TNPackage(TNPackage.TYPE_SECURE);
                pkg.parseHeader(buffer);
                ByteBuffer content = buffer.slice();
                String id = pkg.readId(content.duplicate());
                pkg.parseBody(content);
                SecureProtocolData secureData = pkg.getSecureData();
                if (handleSecureData(conn, secureData)) {
                    return;
                }
                byte[] body = secureData.array == null ? new byte[0] : secureData.array;
                TNResponse response = new TNResponse(secureData.zip == ZIP_GZIP ? GzipUtil.uncompress(body) : body);
                response.id = id;
                out.add(response);
            }

            @Override
            public void onDisconnect(C conn) {
            }

            @Override
            public void onConnect(C conn) {
            }
        };
    }
}
