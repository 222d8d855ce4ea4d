package com.sankuai.xm.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.vcard.InfoQueryParams;
import com.sankuai.xm.im.vcard.VCardController;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.ui.chatbridge.UIMessageHandler;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The UI kit's entry: sets up the IM client and UI manager for the app, keeps the chosen server
 * environment, and answers profile lookups from the server's profile cards.
 */
public class IMKit {
    private static final String PREFS = "xm_imkit";
    private static final String KEY_ENV = "env_type";
    public static final String SESSION_ACTIVITY = "com.sankuai.xm.imui.session.SessionOrientationActivity";
    public static final String EXTRA_SESSION_ID = "SessionId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_HIDE_BUTTON = "hideBtn";
    private static final IMKit INSTANCE = new IMKit();

    private final Map<Long, UIInfo> infos = new ConcurrentHashMap<>();
    private Context context;
    private short channel;
    private String appVersion;
    private EnvType envType = EnvType.ENV_RELEASE;

    public static IMKit getInstance() {
        return INSTANCE;
    }

    /**
     * The environment saved by {@link #setEnvType}, or the given default when none is saved.
     */
    public static EnvType getEnvType(Context context, EnvType defaultType) {
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ENV, null);
        if (TextUtils.isEmpty(saved)) {
            return defaultType;
        }
        try {
            return EnvType.valueOf(saved);
        } catch (IllegalArgumentException e) {
            return defaultType;
        }
    }

    /**
     * Channel -1 serves every channel that IMClient is given.
     */
    public void init(Context context, short appId, short channel, String appVersion, EnvType envType) {
        this.context = context.getApplicationContext();
        this.channel = channel;
        this.appVersion = appVersion;
        this.envType = envType;
        LifecycleService.getInstance().init(this.context);
        IMClient.getInstance().init(this.context, appId);
        IMUIManager.getInstance().init(this.context);
        IMClient.getInstance().registerReceiveMessageListener((short) -1, this::rememberSenders);
    }

    public short getChannel() {
        return channel;
    }

    public EnvType getEnvType() {
        return envType;
    }

    /**
     * Saved for the next start; the running connection keeps its environment.
     */
    public void setEnvType(EnvType envType) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_ENV, envType.name()).apply();
    }

    /**
     * The profile card of a user, group or public account (type) from the IM server; where the
     * server has none or can't be reached, the profile as the last message from that user named
     * it, or null when none is known.
     */
    public void queryUIInfo(short channel, final long uid, int type, final IMClient.OperationCallback<UIInfo> callback) {
        VCardController.getInstance().queryVCard(InfoQueryParams.ofSingle(uid, channel, (short) type), new Callback<VCardInfo>() {
            @Override
            public void onSuccess(VCardInfo card) {
                callback.onResult(UIMessageHandler.toUIInfo(card));
            }

            @Override
            public void onFailure(int code, String reason) {
                UIInfo info = infos.get(uid);
                callback.onResult(info == null ? null : info.copy());
            }
        });
    }

    /**
     * Opens the chat page of the UI kit for the chat; false when no such page is installed.
     */
    public boolean startSession(Context context, SessionId sessionId, String title, boolean hideBtn) {
        Intent intent = new Intent();
        intent.setClassName(context, SESSION_ACTIVITY);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_HIDE_BUTTON, hideBtn);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private void rememberSenders(List<IMMessage> messages, boolean isOffline) {
        for (IMMessage message : messages) {
            if (!TextUtils.isEmpty(message.getFromName())) {
                UIInfo info = new UIInfo();
                info.infoId = message.getFromUid();
                info.name = message.getFromName();
                info.type = 1;
                info.updateTime = message.getSts();
                infos.put(message.getFromUid(), info);
            }
        }
    }
}
