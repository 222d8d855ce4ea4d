package com.meituan.android.mrn.config.handler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One horn config as JSON: fetched from horn when its first slot registers, kept up to date by the
 * horn callback; each slot reads the field named by its desc.
 */
public class HornJsonConfig implements HornCallback {

    private final String hornKey;
    private final List<HornValueSlot> slots = new CopyOnWriteArrayList<>();
    private volatile JsonObject json;
    private boolean registered;

    public HornJsonConfig(String hornKey) {
        this.hornKey = hornKey;
    }

    public JsonObject getJson() {
        return json;
    }

    public boolean containsValue(HornValueSlot slot) {
        JsonObject current = json;
        return current != null && current.has(slot.getDesc()) && !current.get(slot.getDesc()).isJsonNull();
    }

    /** The slot's field converted to the type of the slot's key; null when the field is absent. */
    public Object readValue(HornValueSlot slot) {
        JsonObject current = json;
        if (current == null) {
            return null;
        }
        JsonElement element = current.get(slot.getDesc());
        if (element == null || element.isJsonNull()) {
            return null;
        }
        Type type = slot.getType();
        return type != null ? new Gson().fromJson(element, type) : element;
    }

    public synchronized void addSlot(HornValueSlot slot) {
        slots.add(slot);
        if (!registered) {
            registered = true;
            updateJson(Horn.accessCache(hornKey));
            Horn.register(hornKey, this);
        }
    }

    public void removeSlot(HornValueSlot slot) {
        slots.remove(slot);
    }

    public boolean isEmpty() {
        return slots.isEmpty();
    }

    /** enable false: horn has no config of this key (any more), so the slots have no value. */
    @Override
    public void onChanged(boolean enable, String result) {
        boolean changed;
        if (enable) {
            changed = updateJson(result);
        } else {
            changed = json != null;
            json = null;
        }
        if (changed) {
            for (HornValueSlot slot : slots) {
                slot.notifyValueChanged();
            }
        }
    }

    private boolean updateJson(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(content);
            if (element.isJsonObject()) {
                json = element.getAsJsonObject();
                return true;
            }
        } catch (RuntimeException e) {
            // not JSON: the previous config stays
        }
        return false;
    }
}
