/*
 * Monitor service shared as one lazily created instance. The Holder class builds it on first
 * getInstance, using the application context and the environment's app id. Each URL is reported
 * without its query, and the environment uuid serves as the union id.
 */
package com.sankuai.reco.android.network.monitor;

import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.android.singleton.ContextSingleton;
import com.sankuai.reco.android.network.holder.NetEnvironmentHolder;

/**
 * 接口监控服务
 */
public class HttpApiMonitorService extends BaseMonitorService {

    private HttpApiMonitorService() {
        super(ContextSingleton.getContext(), NetEnvironmentHolder.getEnvironment().appId());
    }

    /**
     * A call is reported under its url without the query.
     */
    @Override
    public String getCommand(String url) {
        if (url == null) {
            return null;
        }
        // For example, "host/path?x=1" is reported as "host/path", and a URL without '?' is
        // returned as is.
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    @Override
    protected String getUnionid() {
        return NetEnvironmentHolder.getEnvironment().uuid();
    }

    public static HttpApiMonitorService getInstance() {
        return HttpApiMonitorService.Holder.INSTANCE;
    }

    public static final class Holder {

        public static final HttpApiMonitorService INSTANCE = new HttpApiMonitorService();
    }
}
