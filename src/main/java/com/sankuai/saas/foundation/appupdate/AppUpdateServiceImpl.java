/*
 * Runs version checks and starts the upgrade flow through UpdateManagerV2. checkUpdate clears the
 * cached result and sends a request with app metadata and hook extras. The reply goes through
 * onUpdateInfoBack. That method caches the VersionInfo only when it is an update with a configured
 * signature that the hook accepts, and it always sends the callback one result. hasUpdate and
 * showUpdatePrompt read that cache, so a prompt is possible only after a successful check. The
 * updating flag blocks a second concurrent upgrade flow.
 */
package com.sankuai.saas.foundation.appupdate;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.model.VersionInfo;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.appupdate.callback.OnCheckUpdateCallback;
import com.sankuai.saas.foundation.appupdate.compat.IAppUpdateHookHandler;
import com.sankuai.saas.foundation.appupdate.internal.AppUpdateStateChangeHandler;
import com.sankuai.saas.foundation.appupdate.model.UpdateInfo;
import com.sankuai.saas.foundation.appupdate.util.Constants;
import com.sankuai.saas.foundation.appupdate.util.ConvertUtils;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Observer;
import rx.functions.Actions;
import rx.functions.Func1;

@Service(service = AppUpdateService.class)
final class AppUpdateServiceImpl extends ABundleService implements AppUpdateService {
    /**
     * One shared instance is sent to every callback whose check found no usable update or failed;
     * receivers must not change it.
     */
    private final static UpdateInfo DEFAULT_UPDATE_INFO = new UpdateInfo();
    private final UpdateManagerV2 updateManager = UpdateManagerV2.getInstance(SaContext.getContext());
    /**
     * Holds the last VersionInfo that passed every filter; null means no update, a failed check or
     * a check still in flight.
     */
    private final AtomicReference<VersionInfo> versionInfoRef = new AtomicReference();
    /**
     * 是否正在处理版本升级
     */
    private volatile boolean updating = false;

    static {
        DEFAULT_UPDATE_INFO.hasUpdated = false;
    }

    @Override
    public void checkUpdate(@Nullable OnCheckUpdateCallback callback) {
        AccountService accountService = BundlePlatform.getService(AccountService.class);
        // Uses the current user, -1 for "no city" and differential upgrade.
        checkUpdate(accountService.getUserId(), -1, true, callback);
    }

    @Override
    public boolean hasUpdate() {
        return versionInfoRef.get() != null;
    }

    @Override
    public boolean showUpdatePrompt(@NonNull Activity activity) {
        // Without a scheduler the stream runs on the calling thread during subscribe, so the flag
        // is final before the return below.
        AtomicBoolean ab = new AtomicBoolean(false);
        Observable.fromCallable(versionInfoRef::get)
                // 找到新的 VersionInfo
                .filter(vi -> !updating && vi != null && vi.isUpdated && !TextUtils.isEmpty(Constants.SIGN_MD5))
                // 确保当前的 activity 不是 finishing 或者 destroyed
                .filter(activityFilter -> !activity.isFinishing() && !activity.isDestroyed())
                // 处理版本升级流程
                .doOnNext(vi -> {
                    // updating goes back to false only when AppUpdateStateChangeHandler runs the
                    // given action; until then later prompts are refused.
                    updateManager.registerListener(new AppUpdateStateChangeHandler(activity, () -> updating = false));
                    updateManager.startUpdate(vi, Constants.SIGN_MD5);
                    updating = true;
                })
                // 标记已弹出弹框
                .doOnNext(vi -> ab.set(true))
                .subscribe(Actions.empty(), Actions.empty());
        return ab.get();
    }

    @Override
    public void checkUpdate(long userId, long cityId, boolean useDiffUpgrade, @Nullable OnCheckUpdateCallback callback) {
        // 先 set null 后面在 callback 返回时候保存引用 为了解决 hasUpdate 的一致性
        versionInfoRef.set(null);
        // Build type and app key must be non-empty before a request is sent.
        Preconditions.requireNonEmpty(SaContext.getBuildType());
        Preconditions.requireNonEmpty(SaContext.getAppKey());
        IAppUpdateHookHandler handler = Constants.HOOK_HANDLER;
        updateManager.checkVersion(SaContext.getEffectiveVersionCode(),
                SaContext.getBuildType(),
                SaContext.getAppKey(),
                userId,
                cityId,
                useDiffUpgrade,
                handler != null ? handler.generateCheckUpdateExtra() : null,
                vinfo -> onUpdateInfoBack(vinfo, callback)
        );
    }

    /**
     * Turns the raw reply into exactly one callback: the converted UpdateInfo when every filter
     * passes, otherwise DEFAULT_UPDATE_INFO.
     */
    private void onUpdateInfoBack(@Nullable VersionInfo versionInfo, @Nullable OnCheckUpdateCallback callback) {
        IAppUpdateHookHandler handler = Constants.HOOK_HANDLER;
        // Records whether onNext already notified the caller, so onCompleted or onError doesn't
        // deliver the default a second time.
        final AtomicBoolean hasNotify = new AtomicBoolean(false);
        Observable.just(versionInfo)
                .filter(new Func1<VersionInfo, Boolean>() {
                    @Override
                    public Boolean call(VersionInfo vi) {
                        return vi != null && vi.isUpdated && !TextUtils.isEmpty(Constants.SIGN_MD5);
                    }
                })
                .map(new Func1<VersionInfo, UpdateInfo>() {
                    @Override
                    public UpdateInfo call(VersionInfo vi) {
                        return ConvertUtils.convert2UpdateInfo(vi);
                    }
                })
                .filter(new Func1<UpdateInfo, Boolean>() {
                    @Override
                    public Boolean call(UpdateInfo updateInfo) {
                        // Without a hook handler every update is accepted.
                        return handler == null || handler.acceptAppUpdate(updateInfo);
                    }
                }).subscribe(new Observer<UpdateInfo>() {
                    @Override
                    public void onCompleted() {
                        // Reached after an empty stream, for example when versionInfo is null or
                        // isUpdated is false. The caller then gets the default info.
                        if (!hasNotify.get()) {
                            if (callback != null) {
                                callback.onCheckUpdate(DEFAULT_UPDATE_INFO);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when conversion, the accept hook or the callback throws. The
                        // default is sent only if the caller wasn't already notified.
                        if (!hasNotify.get()) {
                            if (callback != null) {
                                callback.onCheckUpdate(DEFAULT_UPDATE_INFO);
                            }
                        }
                    }

                    @Override
                    public void onNext(UpdateInfo u) {
                        // 延迟赋值 为了解决 hasUpdate 的一致性
                        versionInfoRef.set(versionInfo);
                        if (callback != null) {
                            // The flag is set before the call, so if the callback throws and the
                            // error reaches onError, the default isn't sent as a second result.
                            hasNotify.set(true);
                            callback.onCheckUpdate(u);
                        }
                    }
                });
    }
}
