// Stand-in for the analytics SDK's event cache: a cached event is its data and its extension object.
package com.meituan.android.common.statistics.cache;

import org.json.JSONObject;

public interface ICacheHandler {

    final class CachedEvent {
        private final JSONObject data;
        private final JSONObject extension;

        public CachedEvent(JSONObject data, JSONObject extension) {
            this.data = data;
            this.extension = extension;
        }

        public JSONObject getData() {
            return data;
        }

        public JSONObject getExtension() {
            return extension;
        }
    }
}
