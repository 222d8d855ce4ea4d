// Stand-in for the load-balancing SDK, a server: a refresh asks the fetcher's URL for the access points, one "type host:port" a line (e.g. "PIKE 10.0.0.1:443").
package com.dianping.nvlbservice;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * getService ignores the tunnel type, and each call builds a new instance with its own address
 * table; all instances schedule fetches on one shared single-thread executor, so refreshes run one
 * at a time.
 */
public class GlobalLBService implements ILBService {

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    private final IHttpDnsFetcher fetcher;
    private final Map<TunnelType, List<IPModel>> models = new EnumMap<>(TunnelType.class);
    private volatile Callback callback;

    private GlobalLBService(IHttpDnsFetcher fetcher) {
        this.fetcher = fetcher;
    }

    public static ILBService getService(TunnelType type, IHttpDnsFetcher fetcher) {
        return new GlobalLBService(fetcher);
    }

    @Override
    public void refresh(long delayMs) {
        EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                boolean success = fetch();
                Callback c = callback;
                if (c != null) {
                    c.onResult(success);
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private boolean fetch() {
        String url = fetcher.isEnabled() ? fetcher.getUrl() : null;
        if (url == null || url.isEmpty()) {
            return false;
        }
        Map<TunnelType, List<IPModel>> fetched = new EnumMap<>(TunnelType.class);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] parts = line.trim().split("\\s+");
                    int colon = parts.length == 2 ? parts[1].lastIndexOf(':') : -1;
                    if (colon > 0) {
                        TunnelType type = TunnelType.valueOf(parts[0]);
                        if (!fetched.containsKey(type)) {
                            fetched.put(type, new ArrayList<IPModel>());
                        }
                        fetched.get(type).add(new IPModel(parts[1].substring(0, colon), Integer.parseInt(parts[1].substring(colon + 1))));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unknown type name or a bad port, returns false before the
            // table is touched, so the previous addresses stay.
            return false;
        }
        synchronized (models) {
            models.clear();
            models.putAll(fetched);
        }
        return true;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public List<IPModel> getIPModels(TunnelType type) {
        synchronized (models) {
            List<IPModel> list = models.get(type);
            return list == null ? new ArrayList<IPModel>() : new ArrayList<>(list);
        }
    }
}
