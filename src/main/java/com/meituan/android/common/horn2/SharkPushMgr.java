/*
 * Subscribes to push commands through the configured push service, in the main process only, and
 * forwards each accepted push to the manager. initOnce uses a volatile flag with a double-checked
 * lock, so subscription is done once after it first succeeds. A failed attempt leaves the flag
 * clear, so a later call tries again. onReceive parses the payload as JSON and passes its "from"
 * value to the manager with the source "sharkpush".
 */
package com.meituan.android.common.horn2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.common.horn.extra.sharkpush.ISharkPushListener;
import com.meituan.android.common.horn.extra.sharkpush.ISharkPushService;
import com.sankuai.common.utils.ProcessUtils;

import org.json.JSONObject;

class SharkPushMgr implements ISharkPushListener {
    private final HornInnerReporter reporter = new HornInnerReporter("SharkPushMgr", 4);
    private volatile boolean initialized;
    private final Context context;
    /**
     * Both command names in one pipe-separated string. It is passed to subscribe and is also used
     * by onReceive for a substring check.
     */
    private static final String commands = "horn_single|horn_multiple";
    private final HornManager hornManager;

    public SharkPushMgr(@NonNull HornManager hornManager, @NonNull Context context) {
        this.hornManager = hornManager;
        this.context = context;
    }

    /**
     * Returns true, which marks the work as done, outside the main process or when subscription
     * succeeds. It returns false when no push service is configured or when init or subscribe
     * throws.
     */
    private boolean initService() {
        if (!ProcessUtils.isMainProcess(context)) {
            return true;
        }
        final ISharkPushService sps = InnerHorn.getConfiguration().sharkPushService();
        if (sps == null) {
            System.out.println("Horn.config.sharkPushService() is null, sharkPush init failed.");
            return false;
        }

        try {
            sps.init(context);
            sps.subscribe(commands, this);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public void initOnce() {
        // only main process needs sharkPush
        if (!ProcessUtils.isMainProcess(context)) {
            return;
        }

        if (initialized) {
            return;
        }

        synchronized(this) {
            if (initialized) {
                return;
            }

            if (initService()) {
                initialized = true;
            }
        }
    }

    @Override
    public void onError(String command, int code, String errorMsg) {
        System.out.println("cmd:" + command);
        System.out.println("code:" + code);
        System.out.println("errorMsg:" + errorMsg);
    }

    @Override
    public void onReceive(String command, byte[] bytes) {
        // This is a substring test against the combined string, so "horn_single", "horn_multiple"
        // and any other contained text pass.
        if (!commands.contains(command)) {
            return;
        }
        try {
            // Decodes with the platform's default charset. getString throws when "from" is
            // missing, and the catch below reports that; an empty "from" is ignored.
            String data = new String(bytes);
            JSONObject jsonObject = new JSONObject(data);
            String from = jsonObject.getString("from");
            if (from != null && from.length() > 0) {
                hornManager.onSharkPush(from, "sharkpush");
            }
        } catch (Throwable e) {
            reporter.report(e);
        }
    }
}
