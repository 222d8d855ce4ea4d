// Stand-in for the IM SDK's per-account server config service (its config module is not in the
// first commit): each handler registers for one config key, and each value that the IM server
// sends for that key goes to it.
package com.sankuai.xm.im.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IMUserConfigService {

    /** Takes the server's value (a JSON text) of the key it registered for. */
    public interface ServerConfigHandler {
        void onServerConfigChanged(String key, String value);
    }

    private static final Map<String, ServerConfigHandler> handlers = new ConcurrentHashMap<>();
    private static final Map<String, String> values = new ConcurrentHashMap<>();

    /** A handler registered after the value came gets it at once. */
    public static void registerServerConfigHandler(String key, ServerConfigHandler handler) {
        handlers.put(key, handler);
        String value = values.get(key);
        if (value != null) {
            handler.onServerConfigChanged(key, value);
        }
    }

    /** The server's config of the signed-in account, key by key. */
    public static void onServerConfig(Map<String, String> config) {
        for (Map.Entry<String, String> entry : config.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
            ServerConfigHandler handler = handlers.get(entry.getKey());
            if (handler != null) {
                handler.onServerConfigChanged(entry.getKey(), entry.getValue());
            }
        }
    }
}
