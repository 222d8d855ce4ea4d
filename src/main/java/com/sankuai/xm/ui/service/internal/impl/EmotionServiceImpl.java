/*
 * Keeps packages in memory in two maps keyed by package id: the parsed package and the time it was
 * last received. queryEmotionPackages answers from them on the calling thread only when each named
 * id is kept and younger than the params' period of validity. Otherwise it sends one HTTP request
 * for the named ids, or for "list", through the HTTP scheduler, and each package in the answer
 * replaces the kept one and its time. The sticker lookups build on that query for one package,
 * while getPackageCount and getStickerPath read only the kept maps.
 */
package com.sankuai.xm.ui.service.internal.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.service.AbstractService;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.panel.plugin.EmotionPlugin;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;
import com.sankuai.xm.ui.service.EmotionService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account's emotion packages from the IM server ({@link HttpConst#EMOTION_PATH}: the packages
 * named, comma-separated, or "list" for all of the account's), kept for the query's period of
 * validity; the send panel's emotion view lists their stickers, and a sticker picked goes to the
 * chat as an emotion message.
 */
public class EmotionServiceImpl extends AbstractService implements EmotionService {
    /** A sticker asked for at a scale that fetchSticker does not take. */
    public static final int ERR_SCALE = 10011;
    /** The package holds no sticker of that id. */
    public static final int ERR_NO_STICKER = 10012;

    /**
     * Parsed packages by package id, filled only from server answers.
     */
    private final Map<String, EmotionPackage> packages = new ConcurrentHashMap<>();
    /**
     * When each package was last received, as System.currentTimeMillis(); queryEmotionPackages
     * checks its age against periodOfCacheValidity.
     */
    private final Map<String, Long> fetched = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so stickers are added to the view on the UI thread whatever thread
     * the server's answer arrives on.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public IExtraAdapter getExtraViewAdapter() {
        return null;
    }

    /**
     * A row of the account's stickers, by name, filled when the server answers; a click sends the
     * sticker to the chat the panel belongs to.
     */
    @Override
    public View createEmotionView(@NonNull Context context, ViewGroup root, EmotionPlugin emotionPlugin) {
        final LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        // The session is taken from the plugin's context when there is a plugin, else from the
        // given context. With no session context, a click sends with a null session id.
        SessionContext sessionContext = SessionContext.from(emotionPlugin == null ? context : emotionPlugin.getContext());
        final SessionId sessionId = sessionContext == null ? null : sessionContext.getSessionId();
        // An empty id list asks for all the account's packages, which always goes to the server
        // because the kept check is skipped.
        queryEmotionPackages(QueryParams.ofPackages(Collections.<String>emptyList()), new Callback<List<? extends EmotionPackage>>() {
            @Override
            public void onSuccess(List<? extends EmotionPackage> data) {
                main.post(() -> {
                    for (EmotionPackage emotionPackage : data) {
                        // One TextView per sticker, in package order and labelled with the
                        // sticker's name; each click sends that sticker.
                        for (final EmotionSticker sticker : emotionPackage.stickers) {
                            TextView item = new TextView(view.getContext());
                            item.setText(sticker.stickerName);
                            item.setPadding(16, 16, 16, 16);
                            item.setOnClickListener(v -> send(sessionId, sticker));
                            view.addView(item);
                        }
                    }
                });
            }

            // A failed query leaves the row empty.
            @Override
            public void onFailure(int code, String reason) {
            }
        });
        return view;
    }

    /**
     * The message carries the sticker's package id as its emotion id, along with its image and
     * thumb urls.
     */
    private static void send(SessionId sessionId, EmotionSticker sticker) {
        EmotionMessage message = new EmotionMessage();
        message.setEmotionId(sticker.stickerPackageId);
        message.setEmotionUrl(sticker.url);
        message.setThumbUrl(sticker.thumbUrl);
        IMUIManager.getInstance().sendMessage(sessionId, message, false);
    }

    /**
     * The packages the params name (all of the account's where they name none), from the kept ones
     * while their period of validity lasts, else from the server; the server refuses a package it
     * does not hold, and the callback hears its code.
     */
    @Override
    public int queryEmotionPackages(QueryParams params, final Callback<List<? extends EmotionPackage>> callback) {
        final List<EmotionPackage> kept = new ArrayList<>();
        // Null or empty ids mean all the account's packages.
        boolean all = CollectionUtils.isEmpty(params.packageIds);
        if (!all) {
            for (String id : params.packageIds) {
                EmotionPackage emotionPackage = packages.get(id);
                Long time = fetched.get(id);
                // A package counts as stale once its age reaches the period: with a period of
                // 60000 ms, one received exactly 60000 ms ago is fetched again. One missing or
                // stale id empties kept and sends every named id to the server.
                if (emotionPackage == null || time == null
                        || System.currentTimeMillis() - time >= params.periodOfCacheValidity) {
                    kept.clear();
                    break;
                }
                kept.add(emotionPackage);
            }
            // Reached only when no id was missing or stale. The callback then runs on the calling
            // thread before the method returns.
            if (kept.size() == params.packageIds.size()) {
                callback.onSuccess(kept);
                return 0;
            }
        }
        // Named ids are joined with commas, so a and b become "a,b". EMOTION_PATH is then
        // formatted with them and the current time in milliseconds.
        String ids = all ? "list" : TextUtils.join(",", params.packageIds);
        String path = String.format(HttpConst.EMOTION_PATH, ids, System.currentTimeMillis());
        ElephantAuthRequest request = new ElephantAuthRequest(HttpConst.buildUrl(path), new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                List<EmotionPackage> result = new ArrayList<>();
                JSONArray data = response.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    EmotionPackage emotionPackage = parsePackage(data.optJSONObject(i));
                    // Each answered package replaces the kept one and restamps its time, while
                    // kept packages missing from the answer keep their old entries.
                    packages.put(emotionPackage.packageId, emotionPackage);
                    fetched.put(emotionPackage.packageId, System.currentTimeMillis());
                    result.add(emotionPackage);
                }
                // The list holds the packages in the server's order, which may differ from or fall
                // short of the ids asked for.
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
        // Queued with no delay; the method returns 0 before the answer, which reaches the callback
        // later.
        HttpScheduler.getInstance().schedule(request, 0);
        return 0;
    }

    @Override
    public int fetchSticker(@NonNull String packageId, @NonNull String stickerId, int scale, Callback<EmotionSticker> callback) {
        return fetchStickerWithExtra(packageId, stickerId, scale, null, callback);
    }

    /** The sticker of the package, its extra info the extra given; only scales 3 to 5 are taken. */
    @Override
    public int fetchStickerWithExtra(@NonNull final String packageId, @NonNull final String stickerId, int scale,
                                     final String extra, final Callback<EmotionSticker> callback) {
        // A bad scale fails at once, with no query: the callback hears ERR_SCALE and the same code
        // is returned.
        if (scale < SCALE_3 || scale > SCALE_5) {
            callback.onFailure(ERR_SCALE, "scale " + scale + " is not 3 to 5");
            return ERR_SCALE;
        }
        return queryEmotionPackages(QueryParams.ofPackages(Collections.singletonList(packageId)),
                new Callback<List<? extends EmotionPackage>>() {
                    @Override
                    public void onSuccess(List<? extends EmotionPackage> data) {
                        // The query names one package, so only the first package of the answer is
                        // searched; an empty answer gives ERR_NO_STICKER.
                        EmotionSticker sticker = findSticker(data.isEmpty() ? null : data.get(0), stickerId);
                        if (sticker == null) {
                            callback.onFailure(ERR_NO_STICKER, "no sticker " + stickerId + " in " + packageId);
                            return;
                        }
                        // The sticker found is the object held in the packages map, so the extra
                        // goes on a field-by-field copy and the kept sticker stays unchanged for
                        // other callers.
                        if (extra != null) {
                            EmotionSticker copy = new EmotionSticker();
                            copy.stickerPackageId = sticker.stickerPackageId;
                            copy.stickerId = sticker.stickerId;
                            copy.stickerName = sticker.stickerName;
                            copy.url = sticker.url;
                            copy.thumbUrl = sticker.thumbUrl;
                            copy.width = sticker.width;
                            copy.height = sticker.height;
                            copy.md5 = sticker.md5;
                            copy.format = sticker.format;
                            // ExtInfo is an inner class, so it is built on the copy it belongs to.
                            copy.extInfo = copy.new ExtInfo();
                            copy.extInfo.extra = extra;
                            sticker = copy;
                        }
                        callback.onSuccess(sticker);
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        callback.onFailure(code, reason);
                    }
                });
    }

    /** How many of the params' packages are kept. */
    @Override
    public int getPackageCount(QueryParams params) {
        int count = 0;
        // Null ids count as none and give 0, and a repeated id is counted each time it appears.
        for (String id : params.packageIds == null ? Collections.<String>emptyList() : params.packageIds) {
            if (packages.containsKey(id)) {
                count++;
            }
        }
        return count;
    }

    /** The url of a kept sticker (of the package's icon without a sticker id); null when none is kept. */
    @Override
    public String getStickerPath(@NonNull String packageId, @Nullable String stickerId, int scale) {
        EmotionPackage emotionPackage = packages.get(packageId);
        if (emotionPackage == null) {
            return null;
        }
        // A null sticker id asks for the package's icon rather than a sticker.
        if (stickerId == null) {
            return emotionPackage.iconUrl;
        }
        EmotionSticker sticker = findSticker(emotionPackage, stickerId);
        return sticker == null ? null : sticker.url;
    }

    /**
     * Returns the first sticker whose id matches, compared null-safely; a null package or no match
     * gives null.
     */
    private static EmotionSticker findSticker(EmotionPackage emotionPackage, String stickerId) {
        if (emotionPackage != null) {
            for (EmotionSticker sticker : emotionPackage.stickers) {
                if (TextUtils.equals(sticker.stickerId, stickerId)) {
                    return sticker;
                }
            }
        }
        return null;
    }

    /** A package as the server sends it: {"packageId", "version", "name", "iconUrl", "bannerUrl", "description", "stickers": [...]}. */
    private static EmotionPackage parsePackage(JSONObject json) {
        EmotionPackage emotionPackage = new EmotionPackage();
        // optString gives "" for a missing key, so absent fields become empty strings rather than
        // null.
        emotionPackage.packageId = json.optString("packageId");
        emotionPackage.version = json.optString("version");
        emotionPackage.name = json.optString("name");
        emotionPackage.iconUrl = json.optString("iconUrl");
        emotionPackage.bannerUrl = json.optString("bannerUrl");
        emotionPackage.description = json.optString("description");
        emotionPackage.stickers = new ArrayList<>();
        JSONArray stickers = json.optJSONArray("stickers");
        for (int i = 0; stickers != null && i < stickers.length(); i++) {
            JSONObject item = stickers.optJSONObject(i);
            EmotionSticker sticker = new EmotionSticker();
            // Each sticker takes the id of its package, which send later uses as the emotion id.
            sticker.stickerPackageId = emotionPackage.packageId;
            sticker.stickerId = item.optString("stickerId");
            sticker.stickerName = item.optString("name");
            sticker.url = item.optString("url");
            sticker.thumbUrl = item.optString("thumbUrl");
            // Width and height are kept as the text the server sends, not as numbers.
            sticker.width = item.optString("width");
            sticker.height = item.optString("height");
            sticker.md5 = item.optString("md5");
            sticker.format = item.optString("format");
            emotionPackage.stickers.add(sticker);
        }
        return emotionPackage;
    }
}
