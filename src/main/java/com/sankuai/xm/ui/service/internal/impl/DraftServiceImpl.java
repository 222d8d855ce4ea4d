/*
 * Drafts are read and written through a preferences file looked up again on every call from the
 * current user id, so after the account changes the same session reads from another file. Saving a
 * draft without text clears it instead. Clearing tells the channel's listeners only when a draft
 * was stored, and hands them the removed draft. Both writes use apply(), which returns before the
 * disk write ends. Listeners sit in per-channel copy-on-write lists, so one may be added or
 * removed while a notification walks the list.
 */
package com.sankuai.xm.ui.service.internal.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.base.callback.OnChangeListener;
import com.sankuai.xm.base.service.AbstractService;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.ui.entity.InputDraft;
import com.sankuai.xm.ui.service.DraftService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps each session's input draft of the signed-in account in the app's preferences (one file per
 * account, the draft's JSON under the session's key) and tells the listeners of the session's
 * channel of each draft saved or cleared.
 */
public class DraftServiceImpl extends AbstractService implements DraftService {
    /**
     * Keyed by the session's channel: a listener hears only drafts whose session is on the channel
     * it was added for.
     */
    private final Map<Short, List<OnChangeListener<InputDraft>>> listeners = new ConcurrentHashMap<>();

    private SharedPreferences drafts() {
        return EnvContext.getInstance().getContext()
                .getSharedPreferences("xm_sdk_draft_" + IMClient.getInstance().getUid(), Context.MODE_PRIVATE);
    }

    @Override
    public InputDraft getDraft(@NonNull SessionId sessionId) {
        return InputDraft.fromJson(drafts().getString(sessionId.toKeyString(), null));
    }

    @Override
    public List<InputDraft> getAllDrafts() {
        List<InputDraft> all = new ArrayList<>();
        // Every value in the account's file is taken as draft JSON, and a value that fromJson
        // gives back as null is skipped.
        for (Object json : drafts().getAll().values()) {
            InputDraft draft = InputDraft.fromJson(String.valueOf(json));
            if (draft != null) {
                all.add(draft);
            }
        }
        return all;
    }

    @Override
    public void saveDraft(@NonNull InputDraft draft) {
        SessionId sessionId = draft.getSessionId();
        if (sessionId == null) {
            return;
        }
        String json = draft.toString();
        // A draft with empty text counts as no draft, so the stored one is removed and listeners
        // get that old draft instead of the new one.
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(draft.getText())) {
            clearDraft(sessionId);
            return;
        }
        // The key comes from the session, so a later save for the same session overwrites the
        // earlier draft.
        drafts().edit().putString(sessionId.toKeyString(), json).apply();
        notifyChange(sessionId.getChannel(), draft);
    }

    @Override
    public void clearDraft(@NonNull SessionId sessionId) {
        // Only a stored draft is removed and reported, so clearing the same session twice notifies
        // once.
        InputDraft old = getDraft(sessionId);
        if (old == null) {
            return;
        }
        drafts().edit().remove(sessionId.toKeyString()).apply();
        notifyChange(sessionId.getChannel(), old);
    }

    @Override
    public void addChangeListener(short channel, OnChangeListener<InputDraft> listener) {
        if (listener == null) {
            return;
        }
        List<OnChangeListener<InputDraft>> channelListeners = listeners.get(channel);
        // The first listener added for a channel creates that channel's list.
        if (channelListeners == null) {
            channelListeners = new CopyOnWriteArrayList<>();
            listeners.put(channel, channelListeners);
        }
        channelListeners.add(listener);
    }

    @Override
    public void removeChangeListener(short channel, OnChangeListener<InputDraft> listener) {
        List<OnChangeListener<InputDraft>> channelListeners = listeners.get(channel);
        if (channelListeners != null) {
            channelListeners.remove(listener);
        }
    }

    /**
     * Listeners are called on the thread that saved or cleared, one after another in the order
     * they were added.
     */
    private void notifyChange(short channel, InputDraft draft) {
        List<OnChangeListener<InputDraft>> channelListeners = listeners.get(channel);
        if (channelListeners != null) {
            for (OnChangeListener<InputDraft> listener : channelListeners) {
                listener.onChange(draft);
            }
        }
    }
}
