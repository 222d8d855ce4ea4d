// Stand-in for the map SDK's remote config (per map key, from the config service): no config service here,
// so each switch keeps its default (no debug info, gesture log off, the current movement threshold).
package com.sankuai.meituan.mapsdk.mapcore.config;

public class MapConfig {

    /** The debug info of a map key, or null when the config gives none. */
    public static MapDebugInfo getMapDebugInfo(String mapKey) {
        return null;
    }

    public static boolean isGestureLogEnabled(String mapKey) {
        return false;
    }

    public static boolean isUseLastMovementThreshold(String mapKey) {
        return false;
    }

    public static class MapDebugInfo {
        private final int severityConfig;

        public MapDebugInfo(int severityConfig) {
            this.severityConfig = severityConfig;
        }

        /** One decimal digit each for Error, Warning, Info and Debug (1 = on). */
        public int getSeverityConfig() {
            return severityConfig;
        }
    }
}
