/*
 * Turns each outgoing TNRequest body into a secure PIKE_BINARY_UP frame for a PikeConnection. It
 * optionally gzip-compresses the body first, encodes it with the tunnel's secure protocol and
 * wraps the result as a BinarySPackage. The connect and disconnect hooks do nothing.
 */
package com.dianping.sdk.pike.service;

import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tnold.TNBasePacker;
import com.dianping.nvnetwork.tnold.zip.gzip.GzipUtil;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.sdk.pike.PikeCoreConfig;
import com.dianping.sdk.pike.PikeLogger;
import com.dianping.sdk.pike.util.PikeMonitorUtils;

public class PikePacker extends TNBasePacker<PikeConnection> {
    private static final String TAG = "PikePacker";

    public PikePacker(PikeTunnel pikeTunnel) {
        super(pikeTunnel);
    }

    @Override
    public void onConnect(PikeConnection pikeConnection) {

    }

    @Override
    public void onDisconnect(PikeConnection pikeConnection) {

    }

    @Override
    public BinarySPackage pack(PikeConnection pikeConnection, TNRequest tnRequest) throws Exception {
        SecureProtocolData secureProtocolData = new SecureProtocolData();
        secureProtocolData.flag = SecureProtocol.DataPacketType.PIKE_BINARY_UP.getType();
        secureProtocolData.isSecure = true;

        byte[] rawContent = tnRequest.body;
        // 压缩类型：5 为压缩，-1 为不压缩
        if (PikeCoreConfig.compressType == 5) {
            final byte[] zipContent = compress(rawContent);
            // compress already returns the raw bytes when gzip does not shrink them or fails; the
            // lengths are then equal and the flag becomes -1, so the flag always matches the bytes
            // in source. A 100-byte body that gzips to 120 bytes, for example, goes out raw with
            // zip -1.
            secureProtocolData.zip = (zipContent.length < rawContent.length) ? 5 : -1;
            secureProtocolData.source = zipContent;
        } else {
            // Any compressType other than 5 sends the body uncompressed.
            secureProtocolData.zip = -1;
            secureProtocolData.source = rawContent;
        }
        return BinarySPackage.wrap2(tunnel.getSecureProtocol().encode(secureProtocolData));
    }

    private byte[] compress(byte[] content) {
        try {
            // gzip压缩，仅在变小时使用压缩后的内容
            byte[] compress = GzipUtil.compress(content);
            return compress.length < content.length ? compress : content;
        } catch(Throwable t){
            // The failure is reported and logged, and the uncompressed content is returned so that
            // packing still goes ahead.
            PikeMonitorUtils.report("pike_err", -6, 0, 0, 0,
                    "", PikeLogger.getStackTraceString(t), "");
            PikeLogger.e(TAG, "compress failed.", t);
            return content;
        }
    }
}
