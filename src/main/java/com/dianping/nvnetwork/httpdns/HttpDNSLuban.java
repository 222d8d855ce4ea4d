/*
 * Holds a host-to-address table for HTTP DNS, built from the Luban config stored under the key
 * sharkdns. The constructor runs once through the double-checked singleton getter, registers a
 * change listener and applies the current config, and each later change applies it again.
 * applyConfig parses the JSON, sets the enabled and SNI flags, hands the lowercased host list to
 * HttpDnsUtil and swaps in a new table. getModel reads that table under the read lock while
 * updateModels replaces it under the write lock, so readers never see a half-filled map.
 */
package com.dianping.nvnetwork.httpdns;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dianping.com.nvlinker.NVLinker;
import dianping.com.nvlinker.stub.ILubanChangeListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class HttpDNSLuban {

    /**
     * Volatile so that a thread in getInstance that sees a non-null reference also sees a fully
     * built instance.
     */
    private static volatile HttpDNSLuban instance;
    private static final String LUBAN_KEY = "sharkdns";

    /**
     * Maps a lowercased host to its DNSModel, is read and written only under the lock, and is
     * replaced as a whole rather than merged.
     */
    private HashMap<String, DNSModel> models = new HashMap<>();
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    private ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();


    /**
     * Written by applyConfig and initLuban and read without the lock through isEnabled.
     */
    private volatile boolean enabled = false;
    /**
     * Static and not volatile, and it keeps its last value when a config has no sni key.
     */
    static boolean sniEnabled = true;


    public boolean isEnabled() {
        return enabled;
    }

    public static HttpDNSLuban getInstance() {
        if (instance == null) {
            synchronized (HttpDNSLuban.class) {
                if (instance == null) {
                    instance = new HttpDNSLuban();
                }
            }
        }
        return instance;
    }

    private HttpDNSLuban() {
        initLuban();
    }


    /**
     * 配置格式：{"o2":true,"sni":true,"l":[{"h":"域名","l":["ip"]}]}
     * o2/o: 配置是否生效     sni: 是否启用SNI     l:目标域名信息，h:域名，l:ip列表
     */
    private void applyConfig(JsonObject json) {

        HashMap<String, DNSModel> newModels = new HashMap<>();
        List<String> matchDomians = new LinkedList<String>();
        boolean enable = false;
        Log.d("nvdns", "luban config " + json);
        if (json != null) {
            // o2 takes precedence over o when both are present, and with neither the config counts
            // as disabled.
            if (json.has("o2")) {
                enable = json.get("o2").getAsBoolean();
            } else if (json.has("o")) {
                enable = json.get("o").getAsBoolean();
            }

            if(json.has("sni")){
                sniEnabled = json.get("sni").getAsBoolean();
            }

            if (enable) {

                JsonArray dnsJson = json.get("l").getAsJsonArray();
                // An enabled config with an empty l array returns here before enabled, the match
                // list or the table change, so the previous state stays in force.
                if (dnsJson == null || dnsJson.size() == 0)
                    return;
                enabled = true;
                for (int i = 0; i < dnsJson.size(); i++) {

                    JsonObject dnsModel = dnsJson.get(i).getAsJsonObject();

                    String host = dnsModel.get("h").getAsString();
                    JsonArray addressJsonList = dnsModel.getAsJsonArray("l");
                    // Every non-empty host goes into the match list even if it gets no model, e.g.
                    // {"h":"A.com","l":[]} adds a.com to the list but nothing to the table.
                    if (!TextUtils.isEmpty(host)) {
                        host = host.toLowerCase();
                        matchDomians.add(host);
                    }
                    if (addressJsonList != null && addressJsonList.size() > 0) {
                        List<String> addresses = new LinkedList<String>();
                        for (int x = 0; x < addressJsonList.size(); x++) {
                            addresses.add(addressJsonList.get(x).getAsString());
                        }
                        if (!addresses.isEmpty() && !TextUtils.isEmpty(host)) {
                            DNSModel model = new DNSModel();
                            model.setHost(host);
                            model.setAddresses(addresses);
                            // Only models that pass isValid enter the table, and a later entry
                            // with the same host replaces an earlier one.
                            if(model.isValid()) {
                                newModels.put(host, model);
                            }
                        }
                    }

                }
            } else {
                enabled = false;
            }


        }else{
            enabled = false;
        }

        // Also reached when the config is disabled or null, which empties both the match list and
        // the table.
        HttpDnsUtil.setMatchDomains(matchDomians);
        updateModels(newModels);
    }

    public DNSModel getModel(String host) {
        try {
            readLock.lock();
            // The lookup is exact on the key, so a host with upper-case letters misses the
            // lowercased entries.
            return models.get(host);
        } finally {
            readLock.unlock();
        }
    }


    private void updateModels(Map<String, DNSModel> models) {
        try {
            writeLock.lock();
            this.models.clear();
            this.models.putAll(models);
        } finally {
            writeLock.unlock();
        }
    }

    private void initLuban() {
        // Without a Luban source no listener is registered, so the feature stays off for the life
        // of the singleton.
        if (NVLinker.getLuban() == null) {
            enabled = false;
            return;
        }
        NVLinker.registerLubanCallback(LUBAN_KEY, changeListener);
        JsonObject luban = NVLinker.getLuban().get(LUBAN_KEY);
        if (luban != null){
            applyConfig(luban);
        }
    }

    private ILubanChangeListener changeListener = new ILubanChangeListener() {
        @Override
        public void onChange(String key, JsonObject resJson) {
            // A null update is ignored and keeps the last config, whereas a null passed to
            // applyConfig would disable the feature.
            if (resJson != null)
                applyConfig(resJson);
        }
    };


}
