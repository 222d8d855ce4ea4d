/*
 * Switches between the old and new Horn logic by writing or deleting a marker file at
 * files/horn/stop. register subscribes to the "horn_refactor" key, passing the last numeric
 * segment of the app version as a query parameter. Each non-empty result is parsed as JSON and its
 * "enable" flag applied: in revert mode a true flag deletes the marker, and outside revert mode a
 * false flag writes it through markNewLogic. Parse failures are printed and ignored.
 */
package com.meituan.android.common.horn2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.IHorn;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.common.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Horn新旧逻辑切换：根据远程开关写入或删除停止标记文件
 */
public class HornRefactorRevert {


    /**
     * 是否为回退模式
     */
    private final boolean revertMode;

    /**
     * Horn单例
     */
    private final IHorn horn;

    /**
     * Application的Context
     */
    private final Context appContext;

    /**
     * 构造函数
     *
     * @param horn 上层单例
     * @param ctx  应用上下文
     * @param revertMode revert_mode
     */
    public HornRefactorRevert(@NonNull IHorn horn, @NonNull Context ctx, boolean revertMode) {
        this.horn = horn;
        // getApplicationContext can return null, in which case the given context is kept.
        Context tmp = ctx.getApplicationContext();
        if (tmp != null) {
            this.appContext = tmp;
        } else {
            this.appContext = ctx;
        }
        this.revertMode = revertMode;
        HighPriorityProcessHelper.setInstance(horn);
    }

    /**
     * 标记新逻辑
     */
    public static void markNewLogic(@NonNull Context context) {
        File markFile = getStopFile(context);
        // Calling this again is a no-op once the marker exists. Missing parent directories are
        // created before "1" is written.
        if (markFile.exists()) {
            return;
        }

        File file = markFile.getParentFile();
        if (!file.exists()) {
            file.mkdirs();
        }
        System.out.println("HORN_DEBUG: Horn change to new logic ");
        FileUtils.writeString(markFile, "1", false);
    }

    private void applyRemoteConfig(String rawValue) throws Throwable {
        JSONObject jsonObject = new JSONObject(rawValue);
        // A missing or non-boolean "enable" counts as false.
        boolean newMode = jsonObject.optBoolean("enable", false);

        // 由远程开关置回旧Horn
        if (revertMode && newMode) {
            File markFile = getStopFile(appContext);
            if (markFile.exists()) {
                System.out.println("HORN_DEBUG: Horn revert to old logic");
                markFile.delete();
            }
        }

        // 集成新Horn，维持新逻辑Horn
        if (!revertMode) {
            if (!newMode) {
                markNewLogic(appContext);
            }
        }
    }

    /**
     * 注册Horn远程开关回调
     */
    public void register() {
        final String hornKeyEnable = "horn_refactor";
        horn.register(hornKeyEnable, new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                // Failed or empty results are ignored. Any exception from parsing or file work is
                // printed and swallowed.
                if (!b || TextUtils.isEmpty(s)) {
                    return;
                }
                try {
                    applyRemoteConfig(s);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, buildVersionParams());
    }

    /**
     * 构造查询参数：版本名最后一段的数值
     */
    @VisibleForTesting
    Map<String, Object> buildVersionParams() {
        try {
            final String clMinVersion = "lIndex";
            Map<String, Object> params = new HashMap<>();
            String versionName = Utils.getPackageInfo(appContext).versionName;
            // For "12.5.403", lastIndexOf('.') is 4, so "403" is parsed and lIndex is 403. A name
            // without a dot is parsed whole.
            int verStart = versionName.lastIndexOf('.') + 1;

            int lIndex = Integer.parseInt(versionName.substring(verStart));
            params.put(clMinVersion, lIndex);
            return params;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File getStopFile(@NonNull Context context) {
        // The leading slash still resolves under the files directory, because the File constructor
        // joins the path to the parent.
        return new File(context.getFilesDir(), "/horn/stop");
    }
}
