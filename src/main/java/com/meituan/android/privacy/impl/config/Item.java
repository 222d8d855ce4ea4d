/*
 * Defines the per-key privacy configuration record: a map of permission-level policies and a map
 * of API-level policies, with a binary format, a copy helper, a lookup and a JSON dump. The binary
 * form is the permissions map followed by the apis map, each written as an int count and then one
 * key plus one packed value per entry. readFrom restores both maps in that same order. getPolicy
 * lets an API entry override a permission entry.
 */
package com.meituan.android.privacy.impl.config;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.config.AppGuardPolicy;
import com.meituan.android.privacy.interfaces.config.Packable;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Item implements Packable {
	/**
	 * Both maps start as the immutable empty map, so entries can only be added after replacing
	 * them, as copy() does.
	 */
	Map<String, PrivacyPolicy> permissions = Collections.emptyMap();
	Map<String, PrivacyPolicy> apis;
	/**
	 * Neither transient flag is part of writeTo/readFrom.
	 */
	transient boolean ready;
	transient boolean cached;

	{
		// The initializer runs before either constructor body, so the three-argument constructor
		// overwrites this default.
		apis = Collections.emptyMap();
		ready = false;
	}

	public Item() {
	}

	public Item(Map<String, PrivacyPolicy> permissions, Map<String, PrivacyPolicy> apis, boolean cached) {
		this.permissions = permissions;
		this.apis = apis;
		this.cached = cached;
	}

	public static Map<String, AppGuardPolicy> readAppGuardPolicies(DataInput in, ByteBuffer buffer) throws IOException {
		int size = in.readInt();
		// A zero or negative count returns the shared immutable empty map and consumes nothing
		// beyond the count.
		if (size <= 0) {
			return Collections.emptyMap();
		}
		Map<String, AppGuardPolicy> policies = new HashMap<>(size);
		for (int i = 0; i < size; i++) {
			// Each entry is its key followed by the packed value, matching the order
			// writePackableMap and writePackableEntries produce.
			String key = PrivacyPolicy.readKey(in, buffer);
			Packable value = new AppGuardPolicy();
			value.readFrom(in, buffer);
			policies.put(key, (AppGuardPolicy) value);
		}
		return policies;
	}
	public static Map<String, PrivacyPolicy> readPrivacyPolicies(DataInput in, ByteBuffer buffer) throws IOException {
		int size = in.readInt();
		if (size <= 0) {
			return Collections.emptyMap();
		}
		Map<String, PrivacyPolicy> policies = new HashMap<>(size);
		for (int i = 0; i < size; i++) {
			String key = PrivacyPolicy.readKey(in, buffer);
			Packable value = new PrivacyPolicy();
			value.readFrom(in, buffer);
			policies.put(key, (PrivacyPolicy) value);
		}
		return policies;
	}

	public static void writePackableMap(DataOutput out, ByteBuffer buffer, @NonNull Map<String, ? extends Packable> map) throws IOException {
		// The count goes first so the reader can size the loop.
		out.writeInt(map.size());
		for (Map.Entry<String, ? extends Packable> entry : map.entrySet()) {
			PrivacyPolicy.writeKey(out, buffer, entry.getKey());
			entry.getValue().writeTo(out, buffer);
		}
	}
	public static void writePackableEntries(DataOutput out, ByteBuffer buffer, @NonNull Map<String, ? extends Packable> packables) throws IOException {
		out.writeInt(packables.size());
		for (Map.Entry<String, ? extends Packable> entry : packables.entrySet()) {
			PrivacyPolicy.writeKey(out, buffer, entry.getKey());
			entry.getValue().writeTo(out, buffer);
		}
	}

	@Override
	public void writeTo(DataOutput out, ByteBuffer buffer) throws IOException {
		//noinspection ConstantConditions
		writePackableEntries(out, buffer, permissions);
		//noinspection ConstantConditions
		writePackableEntries(out, buffer, apis);
	}

	@Override
	public void readFrom(DataInput in, ByteBuffer buffer) throws IOException {
		permissions = readPrivacyPolicies(in, buffer);
		apis = readPrivacyPolicies(in, buffer);
	}

	public Item copy() {
		// Fresh HashMaps make the result mutable and independent of this item's maps, but the
		// PrivacyPolicy values are shared references; ready is not carried over and stays false.
		Item result = new Item(new HashMap<String, PrivacyPolicy>(), new HashMap<String, PrivacyPolicy>(), cached);
		if (permissions != null) {
			result.permissions.putAll(permissions);
		}
		if (apis != null) {
			result.apis.putAll(apis);
		}
		return result;
	}

	public boolean hasPermission(String permission) {
		return permissions.containsKey(permission);
	}

	public PrivacyPolicy getPolicy(String permission, String api) {
		// An API-specific policy wins; for example, with apis holding "getLocation",
		// getPolicy(perm, "getLocation") returns it whatever the permission map holds, otherwise
		// the permission entry or null.
		PrivacyPolicy p = apis.get(api);
		if (p != null) {
			return p;
		}
		return permissions.get(permission);
	}

	public void toJson(JSONObject itemJson) throws JSONException {
		JSONObject permissionsJson = new JSONObject();
		Iterator<String> iterator2 = permissions.keySet().iterator();
		while (iterator2.hasNext()) {
			String key = iterator2.next();
			// Values are stored as their toString text, not as nested JSON.
			permissionsJson.put(key, permissions.get(key).toString());
		}
		itemJson.put("permission", permissionsJson);

		JSONObject apisJson = new JSONObject();
		Iterator<String> iterator = apis.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			apisJson.put(key, apis.get(key).toString());
		}
		itemJson.put("api", apisJson);
	}
}
