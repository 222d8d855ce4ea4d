/*
 * Holds the logged-in user, the selected store info and the login history, and persists them
 * through WeaklyConfigService. The user and the history are stored encrypted with AesCrypto, and
 * store info is stored as plain JSON. The user and store info are loaded lazily by
 * ensureUserLoaded on the first call that needs them, and the history by ensureHistoryLoaded.
 * Store info is saved under a key built from the user's tenant and account ids, so each account
 * keeps its own selection. Login, logout and store switches update memory and storage, then send
 * broadcasts, post EventBus messages and report logs. City info lives only in memory.
 */
package com.sankuai.saas.biz.account.trantor.manager;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meituan.android.time.SntpClock;
import com.meituan.epassport.base.EPassportSdkManager;
import com.sankuai.saas.biz.account.trantor.message.TenantStoreChangeMsg;
import com.sankuai.saas.biz.account.trantor.model.LoginAccount;
import com.sankuai.saas.biz.account.trantor.utils.BusinessLogUtils;
import com.sankuai.saas.biz.account.trantor.utils.ParserUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.security.AesCrypto;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.account.message.LoginSuccessMsg;
import com.sankuai.saas.foundation.account.message.LogoutMessage;
import com.sankuai.saas.foundation.audio.AudioService;
import com.sankuai.saas.foundation.boot.gray.StoreChangedEvent;
import com.sankuai.saas.foundation.horn.message.RefreshHornMsg;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IBusinessLog;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Actions;

public final class AccountManager {
    /**
     * 当前登录用户
     */
    private static final String CURRENT_USER_KEY = "trantor_account_current_user";
    /**
     * 当前用户的历史账户
     */
    private static final String HISTORY_ACCOUNTS_KEY = "trantor_account_history_accounts";
    /**
     * 指定用户，指定租户，切换的门店
     */
    private static final String CURRENT_STORE_KEY_FORMAT = "trantor_account_current_store_%d_%d";

    /**
     * Null until ensureUserLoaded runs. After that it is a non-null reference that holds null
     * while nobody is logged in, so code calling currentUser.get() must call ensureUserLoaded
     * first.
     */
    private volatile AtomicReference<User> currentUser;

    /**
     * Null until ensureHistoryLoaded runs. After that it is one list changed in place, and
     * getHistoryAccounts hands out this same list.
     */
    private volatile List<LoginAccount> historyAccounts;

    /**
     * Store selection of the current user. It is null after logout or clearStore, or when no store
     * was saved for the user's key.
     */
    private JSONObject storeInfo;

    /**
     * Set only through setCityInfo and not persisted; logout leaves it as it is.
     */
    private JSONObject cityInfo;

    private static class InnerHolder {
        private final static AccountManager instance = new AccountManager();
    }

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return InnerHolder.instance;
    }

    /*
    是否存在缓存用户，不存在则读取本地存储已登录用户Json，转成User，逐层读取内嵌对象获取tenantID，accountId，然后拼接成当前用户门店Key，读取当前门店信息
     */
    private void ensureUserLoaded() {
        // Double-checked lazy load: the unlocked check skips the lock once loaded, and the second
        // check inside the lock keeps storage from being read twice. Decryption is attempted only
        // on non-empty stored text.
        if (currentUser == null) {
            synchronized (this) {
                if (currentUser == null) {
                    WeaklyConfigService config = BundlePlatform.getService(WeaklyConfigService.class);

                    String user = config.getString(CURRENT_USER_KEY, null);
                    if (!TextUtils.isEmpty(user)) {
                        user = AesCrypto.decryptText(user);
                    }

                    User userInstance = ParserUtils.parseUser(user);

                    // A parsed user without accountInfo is treated as no user, because the store
                    // key and the logs need its tenant and account ids.
                    if (userInstance != null && userInstance.accountInfo != null) {
                        String epassportToken = EPassportSdkManager.getToken();
                        // A non-empty SDK token replaces the persisted token in memory only; it is
                        // not written back to storage.
                        if (!TextUtils.isEmpty(epassportToken)) {
                            userInstance.token = epassportToken;
                        }

                        // storeInfo is assigned before the volatile write of currentUser, so a
                        // thread that sees the reference also sees the store info.
                        storeInfo = loadStoreInfo(userInstance);
                        currentUser = new AtomicReference<>(userInstance);
                    } else {
                        currentUser = new AtomicReference<>();
                    }
                }
            }
        }
    }

    /*
      获取保存在本地存储历史用户数据
     */
    private void ensureHistoryLoaded() {
        if (historyAccounts == null) {
            synchronized (this) {
                if (historyAccounts == null) {
                    historyAccounts = new ArrayList<>();
                    WeaklyConfigService config = BundlePlatform.getService(WeaklyConfigService.class);
                    String json = config.getString(HISTORY_ACCOUNTS_KEY, null);
                    if (!TextUtils.isEmpty(json)) {
                        json = AesCrypto.decryptText(json);
                    }
                    // The parsed entries are appended to the list created above, so
                    // parseLoginAccounts must not return null here.
                    List<LoginAccount> list = ParserUtils.parseLoginAccounts(json);
                    historyAccounts.addAll(list);
                }
            }
        }
    }

    private JSONObject loadStoreInfo(@Nullable User user) {
        if (user == null) {
            return ParserUtils.EMPTY_JSON_OBJECT;
        }

        // The stream has no scheduler, so it runs synchronously and the reference is filled before
        // get() is called. Empty saved text, or an error such as a user without accountInfo,
        // leaves it unset; the empty error action swallows the error, and null is returned.
        AtomicReference<JSONObject> atomicReference = new AtomicReference<>();
        Observable
                .fromCallable(() -> buildStoreKey(user))
                .map(key -> readStoreInfo(key))
                .filter(storeInfo -> isNotEmpty(storeInfo))
                .map(storeInfo -> ParserUtils.parseJsonObject(storeInfo))
                .doOnNext(atomicReference::set)
                .subscribe(Actions.empty(), Actions.empty());

        return atomicReference.get();
    }

    private static User toUser(LoginAccount account) {
        return null;
    }

    private static String buildStoreKey(User user) throws Exception {
        return String.format(
                Locale.getDefault(),
                CURRENT_STORE_KEY_FORMAT,
                user.accountInfo.tenantId,
                user.accountInfo.accountId
        );
    }

    private static String readStoreInfo(String key) {
        return BundlePlatform.getService(WeaklyConfigService.class)
                .getString(key, null);
    }

    private static Boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Store info is written as plain JSON text, unlike the user and the history, which are
     * encrypted.
     */
    private static void saveStoreInfo(JSONObject afterSwitchStoreInfo, String key) {
        BundlePlatform.getService(WeaklyConfigService.class)
                .putString(key, afterSwitchStoreInfo.toJSONString());
    }

    private User getCurrentUserOrThrow() throws Exception {
        return currentUser.get();
    }

    /**
     * Builds the same key as buildStoreKey. A user without accountInfo throws here, and
     * switchStore's stream swallows that.
     */
    private static String formatStoreKey(User user) {
        return String.format(
                Locale.getDefault(),
                CURRENT_STORE_KEY_FORMAT,
                user.accountInfo.tenantId,
                user.accountInfo.accountId
        );
    }

    public Observable<User> loadUserFromAccount(LoginAccount account) {
        return Observable
                .just(account)
                .map(login -> toUser(login));
    }

    /**
     * Makes this user current, restores the store last saved for its tenant and account, persists
     * the user encrypted, then announces the login. user.accountInfo must be non-null, because the
     * log calls below read it.
     */
    public void saveLoginUser(@NonNull User user) {
        // Loading first makes currentUser a non-null reference before set is called.
        ensureUserLoaded();
        currentUser.set(user);
        storeInfo = loadStoreInfo(user);
        String userText = JSON.toJSONString(user);
        // Encryption is skipped when serialisation gives empty text.
        if (!TextUtils.isEmpty(userText)) {
            userText = AesCrypto.encryptText(userText);
        }
        BundlePlatform.getService(WeaklyConfigService.class).putString(CURRENT_USER_KEY, userText);
        SaContext.getContext().sendBroadcast(new Intent("com.user.login"));
        // Posted after the user is stored, so handlers such as MsgReceiver, which releases pending
        // checkAndLogin subjects, already see the logged-in state.
        EventBus.getDefault().post(new LoginSuccessMsg());
        CodeLogger
                .obtainMessage()
                .setScene("app")
                .setModule("account")
                .setEvent("login")
                .setType(0)
                .setLevel(0)
                .putValue("account", user.accountInfo.accountId + "")
                .putValue("accountName", user.accountInfo.accountName)
                .report();

        IBusinessLog businessLog = BundlePlatform.getService(CodeLogService.class).obtainBusinessLog()
                .setScene("base")
                .setModule("entry")
                .setEvent("login")
                .setValue("1")
                .setTraceId(SaContext.getUuidAndReportIfEmpty())
                .addExtra("account", user.accountInfo.accountName);

        BusinessLogUtils.addBusinessContext(businessLog);
        businessLog.report();
    }


    /*
    清除当前用户信息缓存，通知登出事件，还会销毁音频服务
     */
    public void logout() {
        ensureUserLoaded();
        // May be null when nobody is logged in; the logs below then record empty strings.
        User user = currentUser.get();

        CodeLogger
                .obtainMessage()
                .setScene("app")
                .setModule("account")
                .setEvent("logout")
                .setType(0)
                .setLevel(0)
                .putValue("account", user == null ? "" : user.accountInfo.accountId + "")
                .putValue("accountName", user == null ? "" : user.accountInfo.accountName)
                .report();

        IBusinessLog businessLog = BundlePlatform.getService(CodeLogService.class).obtainBusinessLog()
                .setScene("base")
                .setModule("entry")
                .setEvent("logout")
                .setValue("1")
                .setTraceId(SaContext.getUuidAndReportIfEmpty())
                .addExtra("account", user != null ? user.accountInfo.accountName : "");

        BusinessLogUtils.addBusinessContext(businessLog);
        businessLog.report();
        // Memory is cleared before storage and before the broadcast and messages, so listeners
        // querying this manager see the logged-out state. The history and the per-store keys are
        // kept, so the same account logging in again gets its store back through saveLoginUser.
        currentUser.set(null);
        storeInfo = null;
        BundlePlatform.getService(WeaklyConfigService.class).remove(CURRENT_USER_KEY);
        SaContext.getContext().sendBroadcast(new Intent("com.user.logout"));
        // 通知登出消息
        EventBus.getDefault().post(new LogoutMessage());
        // 销毁音频服务
        BundlePlatform.getService(AudioService.class).abort(true);
    }

    /**
     * Removes every history entry whose accountName matches, including duplicates, then rewrites
     * the whole encrypted list.
     */
    public void removeHistoryAccount(@NonNull LoginAccount loginAccount) {
        ensureHistoryLoaded();
        Iterator<LoginAccount> iterator = historyAccounts.iterator();
        while (iterator.hasNext()) {
            LoginAccount account = iterator.next();
            if (TextUtils.equals(loginAccount.accountName, account.accountName)) {
                iterator.remove();
            }
        }

        String json = JSON.toJSONString(historyAccounts);
        // 加密
        json = AesCrypto.encryptText(json);

        BundlePlatform.getService(WeaklyConfigService.class).putString(HISTORY_ACCOUNTS_KEY, json);
    }

    /**
     * Clears only the in-memory selection; the saved store key stays. Store getters return null
     * until switchStore or saveLoginUser sets it again.
     */
    public void clearStore() {
        storeInfo = null;
        // 销毁音频服务
        BundlePlatform.getService(AudioService.class).abort(true);
        // 触发horn配置拉取
        EventBus.getDefault().post(new RefreshHornMsg());
    }

    /*
    保存当前选择门店信息，如果切换了门店则中断当前用户的语音播报，然后门店信息配置存储，更新配置，
     */
    public void switchStore(JSONObject afterSwitchStoreInfo) {
        // Replaces the in-memory store and saves it under the current user's key. It logs the
        // switch, aborts audio when the poiId changed, and posts refresh and change events.
        ensureUserLoaded();

        JSONObject targetStoreInfo = ParserUtils.defaultIfNull(afterSwitchStoreInfo);
        // The previous selection is kept so it can be compared with the new one below.
        JSONObject beforeSwitchStoreInfo = storeInfo;
        storeInfo = targetStoreInfo;


        // Runs synchronously. When there is no user nothing is saved, and save errors are
        // swallowed, so the in-memory switch stands even if persisting fails.
        Observable
                .fromCallable(() -> getCurrentUserOrThrow())
                .filter(Utils::isNotNull)
                .map(AccountManager::formatStoreKey)
                .doOnNext(key -> saveStoreInfo(targetStoreInfo, key))
                .subscribe(Actions.empty(), Actions.empty());

        // A store without poiId is logged with an empty target.
        Object poiIdObject = storeInfo.get("poiId");
        IBusinessLog businessLog = BundlePlatform.getService(CodeLogService.class).obtainBusinessLog()
                .setScene("base")
                .setModule("user_config")
                .setEvent("switch_store")
                .setValue("1")
                .setTraceId(SaContext.getUuidAndReportIfEmpty())
                .addExtra("target_store", poiIdObject == null ? "" : poiIdObject.toString());


        BusinessLogUtils.addBusinessContext(businessLog);
        businessLog.report();


        // 切换门店
        if (beforeSwitchStoreInfo != null && beforeSwitchStoreInfo.getString("poiId") != null && (targetStoreInfo == null || !beforeSwitchStoreInfo.getString("poiId").equals(targetStoreInfo.getString("poiId")))) {
            // 同一个账号切换门店，销毁音频服务
            BundlePlatform.getService(AudioService.class).abort(true);
        }
        // 触发horn配置拉取
        EventBus.getDefault().post(new RefreshHornMsg());
        EventBus.getDefault().post(new TenantStoreChangeMsg());
        EventBus.getDefault().post(new StoreChangedEvent());
    }

    /**
     * Replaces the history with the given list, in storage and in memory.
     */
    public void saveHistoryAccounts(List<LoginAccount> historyAccounts) {
        ensureHistoryLoaded();
        String json = JSON.toJSONString(historyAccounts);
        // 加密
        json = AesCrypto.encryptText(json);
        BundlePlatform.getService(WeaklyConfigService.class).putString(HISTORY_ACCOUNTS_KEY, json);

        // The argument is copied before clear(), so a caller passing the list from
        // getHistoryAccounts does not end up with an empty history.
        List<LoginAccount> accounts = new ArrayList<>(historyAccounts);
        this.historyAccounts.clear();
        this.historyAccounts.addAll(accounts);
    }

    /**
     * Puts the account first, stamped with the SNTP-corrected time, and drops older entries with
     * the same accountName while keeping the rest in order. [b, a, c] plus a gives [a, b, c]. The
     * passed object's updateTime is changed.
     */
    public void addHistoryAccount(@Nullable LoginAccount loginAccount) {
        if (loginAccount == null) {
            return;
        }
        ensureHistoryLoaded();
        List<LoginAccount> list = new ArrayList<>();
        loginAccount.updateTime = SntpClock.currentTimeMillis();
        list.add(loginAccount);
        for (LoginAccount account : historyAccounts) {
            if (TextUtils.equals(loginAccount.accountName, account.accountName)) {
                continue;
            }
            list.add(account);
        }

        String json = JSON.toJSONString(list);
        // 加密
        json = AesCrypto.encryptText(json);
        BundlePlatform.getService(WeaklyConfigService.class).putString(HISTORY_ACCOUNTS_KEY, json);

        this.historyAccounts.clear();
        this.historyAccounts.addAll(list);
    }

    @Nullable
    public String getEntityId() {
        ensureUserLoaded();
        return storeInfo == null ? null : storeInfo.getString("entityId");
    }

    /**
     * When storeInfo is null, the read throws, the error is caught, and null is returned. A store
     * without entityType gives "0".
     */
    @Nullable
    public String getEntityType() {
        ensureUserLoaded();
        int entityType = 0;
        try {
            entityType = storeInfo.getIntValue("entityType");
        } catch (Exception e) {
        SaLogger.debug("AccountManager", "getEntityType int error");

        }
        return storeInfo == null ? null : String.valueOf(entityType);
    }

    /**
     * Returns the internal list itself, so later changes made by this manager show through it.
     */
    @NonNull
    public List<LoginAccount> getHistoryAccounts() {
        ensureHistoryLoaded();
        return historyAccounts;
    }

    @Nullable
    public String getPoiId() {
        ensureUserLoaded();
        return storeInfo == null ? null : storeInfo.getString("poiId");
    }

    @Nullable
    public String getStoreInfoJson() {
        ensureUserLoaded();
        return storeInfo == null ? null : storeInfo.toJSONString();
    }

    /**
     * Returns the held object itself, so changes a caller makes to it change the current
     * selection.
     */
    @Nullable
    public JSONObject getStoreInfo() {
        ensureUserLoaded();
        return storeInfo;
    }

    /**
     * Read from the store info, not from the user's accountInfo.
     */
    @Nullable
    public String getTenantId() {
        ensureUserLoaded();
        return storeInfo == null ? null : storeInfo.getString("tenantId");
    }

    @Nullable
    public User getCurrentUser() {
        ensureUserLoaded();
        return currentUser.get();
    }

    @Nullable
    public String getWmPoiId() {
        ensureUserLoaded();
        return storeInfo == null ? null : storeInfo.getString("wmPoiId");
    }


    public void setCityInfo(JSONObject cityInfo) {
        this.cityInfo = cityInfo;
    }


    /**
     * Unlike the store getters, these do not load the user; they depend only on setCityInfo having
     * been called.
     */
    @Nullable
    public String getCityId() {
        return cityInfo == null ? null : cityInfo.getString("cityId");
    }

    @Nullable
    public String getManageMode() {
        return cityInfo == null ? null : cityInfo.getString("manageMode");
    }
}
