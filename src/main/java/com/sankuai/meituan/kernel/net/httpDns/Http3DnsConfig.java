/*
 * Attaches an HttpDns-backed Dns to an OkHttp client builder. It first passes the app id and
 * device model from the analysis info to HttpDnsConfig. It then builds an HttpDnsManager with a
 * default adopter and a logger that writes to Logan, and installs a Dns whose lookup delegates to
 * that manager. After each lookup, whether it succeeds or throws, the text of the current DnsEvent
 * is stored as a tag on the current RequestContext.
 */
package com.sankuai.meituan.kernel.net.httpDns;

import android.content.Context;

import com.dianping.networklog.Logan;
import com.meituan.android.httpdns.DefaultDnsAdopter;
import com.meituan.android.httpdns.DnsEvent;
import com.meituan.android.httpdns.HttpDnsConfig;
import com.meituan.android.httpdns.HttpDnsManager;
import com.meituan.android.httpdns.Logger;
import com.meituan.metrics.util.RequestContext;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

public class Http3DnsConfig {

    private static final String[] LOG_TAGS = new String[]{"HttpDns"};

    public static OkHttpClient.Builder withHttpDns(OkHttpClient.Builder okBuilder, Context context) {
        HttpDnsConfig.setAppInfo(NetAnalyseInfoSingleton.getAnalyseInfos().appId(), NetAnalyseInfoSingleton.getAnalyseInfos().getDeviceModel());

        DefaultDnsAdopter whiteListAdopter = new DefaultDnsAdopter(null) {
            // Overridden only to add synchronized, so calls to isAllowed on this adopter run one
            // at a time.
            @Override
            public synchronized boolean isAllowed(String hostname) {
                return super.isAllowed(hostname);
            }
        };

        // A new manager is built on every call and captured by the Dns below, so each builder
        // passed in gets its own manager.
        HttpDnsManager httpDnsManager = new HttpDnsManager.Builder().setDnsAdopter(whiteListAdopter).setLogger(new Logger() {
            @Override
            public void log(String message) {
                // Each log line goes to Logan under the HttpDns tag.
                Logan.w(message, 2, LOG_TAGS);
            }
        }).build(context);

        okBuilder.dns(new Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                try {
                    return httpDnsManager.lookup(hostname);
                } finally {
                    RequestContext requestContext = RequestContext.current();
                    DnsEvent dnsEvent = DnsEvent.current();
                    // If either current context is null, or the tag map is null, the tag is
                    // skipped and the lookup outcome is unchanged.
                    if (requestContext != null && dnsEvent != null) {
                        Map<String, Object> tagCollection = requestContext.getTags();
                        if (tagCollection != null) {
                            // Map.put replaces any earlier dnsEvent tag, so when one request
                            // performs several lookups, only the last event is kept.
                            tagCollection.put("dnsEvent", dnsEvent.toString());
                        }
                    }

                }
            }
        });

        return okBuilder;
    }

}
