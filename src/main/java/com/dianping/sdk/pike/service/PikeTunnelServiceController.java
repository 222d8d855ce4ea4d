/*
 * Picks one tunnel service implementation when constructed and forwards every IPikeTunnelService
 * call to it unchanged, so callers work with a single service whatever backs it. The choice rests
 * on the process check and the lab-tunnel config flag, both read only in the constructor. After
 * that the delegate never changes, because the field is final.
 */
package com.dianping.sdk.pike.service;

import android.content.Context;

import com.dianping.sdk.pike.PikeCoreConfig;
import com.dianping.sdk.pike.PikeLogger;
import com.dianping.sdk.pike.TunnelStateListener;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.util.PikeUtils;

public class PikeTunnelServiceController implements IPikeTunnelService {
    /**
     * Sole delegate for every call, fixed at construction, so a later change of the lab flag does
     * not switch implementations.
     */
    private final IPikeTunnelService tunnelService;

    private static final String LOG_TAG = "PikeTunnelServiceController";

    /**
     * The process check comes first: in that process the standard service is used even when the
     * lab tunnel is enabled. Elsewhere the lab flag decides, and when it is set
     * PikeLabLBServiceDelegate.init() runs before the lab service is built.
     */
    public PikeTunnelServiceController(Context context) {
        PikeLogger.d(LOG_TAG, "PikeTunnelServiceController: isLabTunnelEnable - " + PikeCoreConfig.isLabTunnelEnable() + "; isQQProcess - " + PikeUtils.isQQProcess());
        if (PikeUtils.isQQProcess()) {
            tunnelService = new PikeTunnelService(context);
            return;
        }

        if (PikeCoreConfig.isLabTunnelEnable()) {
            PikeLabLBServiceDelegate.init();
            tunnelService = new PikeLabTunnelService(context);
        } else {
            tunnelService = new PikeTunnelService(context);
        }
    }

    /**
     * Uses the given service as the delegate and skips all selection logic. A null argument is
     * stored as is, and each forwarded call would then throw NullPointerException.
     */
    public PikeTunnelServiceController(IPikeTunnelService tunnelService) {
        this.tunnelService = tunnelService;
    }

    /**
     * Each override from here on forwards to the delegate and returns its result, adding no state
     * or checks of its own.
     */
    @Override
    public void sendPacket(Packet packet) {
        tunnelService.sendPacket(packet);
    }

    @Override
    public void setCallback(PikeTunnel.Callback callback) {
        tunnelService.setCallback(callback);
    }

    @Override
    public void connect() {
        tunnelService.connect();
    }

    @Override
    public void destroy() {
        tunnelService.destroy();
    }

    @Override
    public boolean isConnected() {
        return tunnelService.isConnected();
    }

    @Override
    public void reset() {
        tunnelService.reset();
    }

    @Override
    public boolean isRunning() {
        return tunnelService.isRunning();
    }

    @Override
    public void addStateListener(TunnelStateListener listener) {
        tunnelService.addStateListener(listener);
    }

    @Override
    public boolean isEnable() {
        return tunnelService.isEnable();
    }

    @Override
    public int getState() {
        return tunnelService.getState();
    }

    @Override
    public void removeStateListener(TunnelStateListener listener) {
        tunnelService.removeStateListener(listener);
    }

    @Override
    public boolean isStarted() {
        return tunnelService.isStarted();
    }

    @Override
    public void checkHeartbeat() {
        tunnelService.checkHeartbeat();
    }

    @Override
    public void start() {
        tunnelService.start();
    }

    @Override
    public void stop() {
        tunnelService.stop();
    }
}
