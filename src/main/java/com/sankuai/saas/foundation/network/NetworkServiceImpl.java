/*
 * Implements the network service by delegating to the NetworkConfig singleton, the NV network
 * globals, the holder classes and the debug and Horn services, and most methods are one-line
 * forwards. Mode queries read NetworkConfig's current mode. checkHeartBeat is the one path here
 * that writes the net state back into NetworkConfig, based on the result of a heartbeat request.
 */
package com.sankuai.saas.foundation.network;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dianping.nvnetwork.NVGlobal;
import com.sankuai.common.utils.NetWorkUtils;
import com.sankuai.reco.android.network.holder.CallFactoryHolder;
import com.sankuai.reco.android.network.holder.FingerprintManagerHolder;
import com.sankuai.reco.android.network.mock.MockConfigBlock;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.debug.DebugService;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.network.api.BasicApi;
import com.sankuai.saas.foundation.network.enumeration.NetType;
import com.sankuai.saas.foundation.network.exception.ResponseError;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

@Service(service = NetworkService.class)
final class NetworkServiceImpl extends ABundleService implements NetworkService {

    @Override
    public void registerAppMock(@Nullable String domainAccount) {
        // Runs synchronously on the caller's thread. Nothing is registered unless the build is
        // beta and the debug service has app mock enabled. An empty argument falls back to the
        // account stored in the debug service, and if that is empty too the chain ends without
        // registering. Any error is swallowed by the empty error action.
        Observable.just(SaContext.isBeta())
                .filter(isBeta ->
                        isBeta && BundlePlatform.getService(DebugService.class).enableAppMock())
                .map(ignored ->
                        TextUtils.isEmpty(domainAccount)
                                ? BundlePlatform.getService(DebugService.class).getAppMockDomainAccount()
                                : domainAccount)
                .filter(account -> !TextUtils.isEmpty(account))
                .doOnNext(account -> MockConfigBlock.register(account, null))
                .subscribe(Actions.empty(), Actions.empty());
    }

    @Override
    public void switchNetStage(int netStage) {
        // 测试环境才支持切换
        if (!SaContext.isBeta()) {
            return;
        }

        // Stage 1 picks the first debug tunnel, and every other value, including 0 or a negative
        // number, picks the second.
        if (netStage == 1) {
            NVGlobal.debugTunnelAddress("10.72.197.200", 8000);
        } else {
            NVGlobal.debugTunnelAddress("203.0.113.10", 443);
        }
    }

    @Nullable
    @Override
    public Object getCallFactory() {
        return CallFactoryHolder.getCallFactory();
    }

    @Override
    public int getCurrentNetMode() {
        return NetworkConfig.getInstance().getCurrentNetMode();
    }

    @Override
    public int getCurrentNetState() {
        return NetworkConfig.getInstance().getCurrentNetState();
    }

    @Override
    public int getCurrentNetStateCause() {
        return NetworkConfig.getInstance().getCurrentNetStateCause();
    }

    @Override
    public NetType getCurrentNetType() {
        return NetType.ofNetType(NetWorkUtils.getNetworkType(SaContext.getContext()));
    }

    @Override
    public String getFingerprint() {
        return FingerprintManagerHolder.getFingerprintManager().getFingerprint();
    }

    @Override
    public boolean isOfflineMode() {
        // Mode 2 means offline and mode 1 online, so any other mode makes both isOfflineMode and
        // isOnlineMode false.
        return getCurrentNetMode() == 2;
    }

    @Override
    public boolean isOnlineMode() {
        return getCurrentNetMode() == 1;
    }

    @Override
    public void refreshNetworkConfig(boolean force) {
        NVGlobal.refreshConfig(force);
    }

    @Override
    public void switchNetMode(int netMode) {
        NetworkConfig.getInstance().switchNetMode(netMode);
    }

    @Override
    public void checkHeartBeat() {
        // The retry count comes from the Horn key, with 3 as its default. retry(n) resubscribes up
        // to n times, so the default allows four requests in all. Results are handled on the main
        // thread, and NetworkConfig is updated there.
        BundlePlatform.getService(ApiService.class)
                .getApi(BasicApi.class)
                .checkHeartBeat()
                .retry(BundlePlatform.getService(HornService.class)
                        .getInt("network_heart_beat_retry_times", 3))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> NetworkConfig.getInstance().switchNetStateInternal(4, 0, true),
                        throwable -> {
                            // A reply with any content counts as alive and sets state 4 with cause
                            // 0. On failure, code -3, which ReportUtils assigns to network-class
                            // exceptions, sets state 8 with cause 1, and any other code sets state
                            // 8 with cause 2.
                            final ResponseError error = ResponseError.transform(throwable);
                            if (error.getCode() == -3) {
                                // 无网络检测
                                NetworkConfig.getInstance().switchNetStateInternal(8, 1, true);
                            } else {
                                // 不可访问检测
                                NetworkConfig.getInstance().switchNetStateInternal(8, 2, true);
                            }
                        });
    }
}
