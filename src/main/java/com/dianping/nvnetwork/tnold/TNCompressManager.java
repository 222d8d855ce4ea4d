/*
 * Turns a request into an encoded protocol buffer, choosing header and body compression per
 * request and falling back to plain encoding on failure. compress runs selectEncoders, which sets
 * request.zip and the encoder fields. It then builds the protocol data, encodes header and body,
 * records timing and statistics, and passes the result to the tunnel's codec. Because the chosen
 * encoders live in shared fields, compress is synchronized, so one request's choice is not swapped
 * by another mid-encode. Any exception goes to handleCompressFailure, which re-encodes plainly; an
 * hpack failure also switches the whole manager to plain encoding for good.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tnold.zip.BodyEncoder;
import com.dianping.nvnetwork.tnold.zip.EncoderFactory;
import com.dianping.nvnetwork.tnold.zip.HeaderEncoder;
import com.dianping.nvnetwork.tnold.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tnold.zip.gzip.GzipEncodingException;
import com.dianping.nvnetwork.tnold.zip.hpack.HpackEncodingException;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class TNCompressManager<C extends TNBaseConnection> {

    private static final String logTag = LogTagUtils.buildTag("TNCompressManager");
    /**
     * Plain and alternate encoders (factory types 0 and 2) are shared statics, while the hpack
     * header encoder (type 3) is created per manager.
     */
    private static final HeaderEncoder plainHeaderEncoder = EncoderFactory.createHeaderEncoder(0);
    private static final BodyEncoder plainBodyEncoder = EncoderFactory.createBodyEncoder(0);
    private static final HeaderEncoder altHeaderEncoder = EncoderFactory.createHeaderEncoder(2);
    private static final BodyEncoder altBodyEncoder = EncoderFactory.createBodyEncoder(2);

    private final HeaderEncoder hpackHeaderEncoder;
    private final TNTunnel<C> tunnel;
    /**
     * Set by the first hpack failure; from then on selectEncoders keeps every request plain.
     */
    private final AtomicBoolean fallbackActive;
    private final Set<String> noCompressHosts;
    private BodyEncoder bodyEncoder;
    private HeaderEncoder headerEncoder;
    private boolean compressEnabled;

    TNCompressManager(TNTunnel<C> tunnel) {
        this.compressEnabled = tunnel.getTunnelConfig().compressEnabled;
        this.hpackHeaderEncoder = EncoderFactory.createHeaderEncoder(3);
        List<String> noCompressHostList = tunnel.getTunnelConfig().noCompressHosts;
        // A missing host list means no host is excluded; the list is copied into a set for exact,
        // case-sensitive host lookups.
        if (noCompressHostList == null) {
            this.noCompressHosts = new HashSet<String>();
        } else {
            this.noCompressHosts = new HashSet<String>(noCompressHostList);
        }
        this.fallbackActive = new AtomicBoolean(false);
        this.tunnel = tunnel;
    }

    // A zip type of 0, an earlier fallback or a listed host keeps the request uncompressed.
    private void selectEncoders(TNRequest request) {
        final int zip = tunnel.getCompressType();
        if (zip == 0 || fallbackActive.get()) {
            request.zip = 0;
            this.headerEncoder = plainHeaderEncoder;
            this.bodyEncoder = plainBodyEncoder;
            return;
        }
        try {
            String host = new URL(request.url).getHost();
            if (noCompressHosts.contains(host)) {
                request.zip = 0;
                this.headerEncoder = plainHeaderEncoder;
                this.bodyEncoder = plainBodyEncoder;
            } else {
                // The tunnel's type is stored on the request and later copied into
                // protocolData.zip.
                request.zip = (byte) zip;
                this.headerEncoder = selectHeaderEncoder(zip);
                this.bodyEncoder = selectBodyEncoder(zip);
            }

        } catch (MalformedURLException e) {
            request.zip = 0;
            this.headerEncoder = plainHeaderEncoder;
            this.bodyEncoder = plainBodyEncoder;
        }
    }

    private HeaderEncoder selectHeaderEncoder(int zip) {
        // Types 1 and 2 use the alternate header encoder, and 3, 4 and 104 use the hpack one. With
        // selectBodyEncoder, type 4 gives hpack headers with an alternate body, and type 5 gives
        // plain headers with an alternate body.
        switch (zip) {
            case 1:
            case 2:
                return altHeaderEncoder;
            case 3:
            case 4:
            case 104:
                return hpackHeaderEncoder;
            default:
                return plainHeaderEncoder;
        }
    }

    private BodyEncoder selectBodyEncoder(int zip) {
        switch (zip) {
            case 2:
            case 4:
            case 5:
                return altBodyEncoder;
            default:
                return plainBodyEncoder;
        }
    }

    synchronized ByteBuffer compress(TNRequest request) throws Exception {
        try {
            selectEncoders(request);
            SecureProtocolData protocolData = buildProtocolData(request);
            final long startTime = System.currentTimeMillis();
            // Starting from the negated nanosecond time lets adding the later reading give the
            // elapsed time: start 1000, end 1500, cost 500.
            final long cipherCompressStart = -System.nanoTime();
            protocolData.securePayload = headerEncoder.encode(request, compressEnabled);
            protocolData.source = bodyEncoder.encode(request, compressEnabled);
            protocolData.zip = request.zip;
            final long compressCost = cipherCompressStart + System.nanoTime();
            tunnel.recordTiming(request, null, compressCost, 0, tunnel.getTimingStage());
            // Statistics are read only while compression is on, so after a fallback disables it,
            // nothing more is reported here.
            if (compressEnabled) {
                final long endTime = System.currentTimeMillis();
                final ZipStatisticEntry zipStatisticEntry1 = headerEncoder.getStatistic();
                final ZipStatisticEntry zipStatisticEntry2 = bodyEncoder.getStatistic();
                // Header and body counts are summed to cover the whole request: 300→120 and
                // 900→400 give 1200 in and 520 out.
                final int inputTotal = zipStatisticEntry1.inputBytes + zipStatisticEntry2.inputBytes;
                final int outputTotal = zipStatisticEntry1.outputBytes + zipStatisticEntry2.outputBytes;

                TNCompressMonitor.reportCompress(true, request.zip, startTime, endTime, inputTotal,
                        outputTotal);
            }

            final long secureProtocolStartTime = -System.nanoTime();
            final ByteBuffer buffer = encodeProtocol(protocolData);
            final long secureProtocolCost = secureProtocolStartTime + System.nanoTime();
            // Protocol encoding time is recorded under stage 1, apart from the compression stage
            // above.
            tunnel.recordTiming(request, null, secureProtocolCost, 0, (byte) 1);
            return buffer;
        } catch (Exception e) {
            Logger.error(logTag, "Request compress exception", e);
            // The fallback's result is returned; if the fallback throws too, that exception leaves
            // compress.
            return handleCompressFailure(e, request);
        }
    }

    private ByteBuffer handleCompressFailure(Exception e, TNRequest request) throws Exception {
        TNCompressMonitor.reportException(compressEnabled, e);
        if (e instanceof HpackEncodingException) {
            // Only hpack failures disable compression for later requests; other failures affect
            // just this request.
            disableCompression();
        } else if (e instanceof GzipEncodingException) {
        }
        Monitor.getInstance().pv4(0, "shark_compress_exp", 0, 2, -1, 0, 0, 0, null, null);
        // Reset to 0 so the request matches the plain encoders used below.
        request.zip = 0;
        SecureProtocolData protocolData = buildProtocolData(request);
        protocolData.securePayload = plainHeaderEncoder.encode(request, compressEnabled);
        protocolData.source = plainBodyEncoder.encode(request, compressEnabled);
        return encodeProtocol(protocolData);
    }

    // Switches to the plain encoders only once.
    private void disableCompression() {
        // compareAndSet lets only the first caller switch encoders and notify the tunnel through
        // onCompressDisabled.
        if (fallbackActive.compareAndSet(false, true)) {
            headerEncoder = plainHeaderEncoder;
            bodyEncoder = plainBodyEncoder;
            compressEnabled = false;
            tunnel.onCompressDisabled();
        }
    }

    private SecureProtocolData buildProtocolData(TNRequest request) {
        Objects.requireNonNull(request);
        SecureProtocolData protocolData = new SecureProtocolData();
        protocolData.id = request.id;
        protocolData.isSecure = request.isSecure;
        protocolData.macFlag = request.macFlag;
        // HTTP requests always get the HTTP_REQUEST packet type; others keep their own flag.
        if (request.isHttpRequest) {
            protocolData.flag = SecureProtocol.DataPacketType.HTTP_REQUEST.getType();
        } else {
            protocolData.flag = request.flag;
        }
        return protocolData;
    }


    private ByteBuffer encodeProtocol(SecureProtocolData protocolData) {
        return tunnel.getProtocolCodec().encode(protocolData);
    }
}
