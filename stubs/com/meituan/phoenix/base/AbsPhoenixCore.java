// Stand-in for the CDN fail-over SDK's core: after a failed request, tries the backup hosts listed for
// the source host, in order, until one succeeds.
package com.meituan.phoenix.base;

import android.content.Context;
import android.net.Uri;

import com.meituan.phoenix.core.PhoenixBuilder;
import com.meituan.phoenix.data.DataProvider;
import com.meituan.phoenix.data.PhoenixData;
import com.meituan.phoenix.data.ResponseRecord;
import com.meituan.phoenix.monitor.IPhoenixMonitor;

import java.io.IOException;
import java.util.List;

public abstract class AbsPhoenixCore<REQ, CHAIN, RESP> {

    protected final Context context;
    protected final PhoenixBuilder builder;

    protected AbsPhoenixCore(Context context, PhoenixBuilder builder) {
        this.context = context;
        this.builder = builder;
    }

    protected abstract ResponseRecord toRecord(RESP response);

    protected abstract RESP proceedWithHost(REQ request, String host, CHAIN chain) throws IOException;

    /**
     * The first successful response from a backup host, or null when there is none.
     */
    public Object handleFailure(String url, int srcCode, REQ request, CHAIN chain) {
        PhoenixData data = DataProvider.getInstance().getData(builder.getKey());
        String host = url == null ? null : Uri.parse(url).getHost();
        List<String> backups = data == null ? null : data.getBackupHosts(host);
        if (backups == null) {
            return null;
        }
        IPhoenixMonitor monitor = builder.getMonitor();
        for (String backup : backups) {
            if (backup == null || backup.equals(host)) {
                continue;
            }
            try {
                RESP response = proceedWithHost(request, backup, chain);
                ResponseRecord record = response == null ? null : toRecord(response);
                boolean success = record != null && record.successful;
                if (monitor != null) {
                    monitor.onFailover(url, srcCode, backup, success, record == null ? Integer.MAX_VALUE : record.code);
                }
                if (success) {
                    return response;
                }
            } catch (IOException e) {
                if (monitor != null) {
                    monitor.onFailover(url, srcCode, backup, false, Integer.MAX_VALUE);
                }
            }
        }
        return null;
    }
}
