/*
 * A process-wide singleton that resolves the uid tied to the current passport. The passport comes
 * from the custom provider if one was set, else from a new DefaultPassportProvider.
 * savePassportUid and getUidOfPassport share one in-memory passport and uid pair guarded by the
 * instance lock, backed by shared preferences keyed by the prefix plus the passport.
 */
package com.sankuai.xm.imui.controller.passport;

import android.text.TextUtils;

import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.util.IMUILog;
import com.sankuai.xm.login.AccountManager;

public class PassportController {
    private static final String PASSPORT_KEY_PREFIX = "xm_sdk_passport_";
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final PassportController INSTANCE = new PassportController();

    private PassportController() {

    }

    public static PassportController getInstance() {
        return INSTANCE;
    }

    private PassportProvider passportProvider;

    /**
     * 设置自定义passport provider
     *
     * @param passportProvider passport provider
     */
    public void setPassportProvider(PassportProvider passportProvider) {
        this.passportProvider = passportProvider;
    }

    /**
     * 获取 passport provider
     *
     * @return passport provider
     */
    public PassportProvider getPassportProvider() {
        // With no provider set, each call returns a new default provider, which reads the account
        // state at the time it is asked.
        return passportProvider == null ? new DefaultPassportProvider() : passportProvider;
    }

    private PassportInfo passportInfo;

    /**
     * 保存 passport 对应的 uid
     * @param uid uid
     * @param passport passport
     */
    public void savePassportUid(long uid, String passport) {
        // The pair is replaced as a whole under the lock, so a reader never sees one passport with
        // another passport's uid.
        synchronized (this) {
            passportInfo = new PassportInfo();
            passportInfo.passport = passport;
            passportInfo.uid = uid;
        }

        String key = PASSPORT_KEY_PREFIX + passport;
        // Persisted outside the lock; apply writes asynchronously, while the in-memory pair
        // already answers later reads.
        ElephantSharedPreference.getInstance().edit().putLong(key, uid).apply();
    }

    /**
     * 获取 uid
     * @return uid
     */
    public long getUidOfPassport() {
        String passport = getPassportProvider().getPassport();
        // A null or empty passport yields 0 without touching the cache or preferences.
        if (TextUtils.isEmpty(passport)) {
            IMUILog.d("DefaultPassportProvider::getUidOfPassport, " + passport + "/0");
            return 0;
        }

        long temp = 0;
        synchronized (this) {
            if ((passportInfo != null) && TextUtils.equals(passport, passportInfo.passport)) {
                temp = passportInfo.uid;
            }
        }

        // A uid of 0 counts as a miss, whether there was no cache, the cache held another
        // passport, or the stored uid was 0, so preferences are read again; the result, even 0,
        // then becomes the cached pair.
        if (temp == 0) {
            String key = PASSPORT_KEY_PREFIX + passport;
            temp = ElephantSharedPreference.getInstance().getLong(key, 0);

            synchronized (this) {
                passportInfo = new PassportInfo();
                passportInfo.passport = passport;
                passportInfo.uid = temp;
            }
        }

        return temp;
    }

    public class DefaultPassportProvider implements PassportProvider {
        private DefaultPassportProvider() {
        }

        @Override
        public String getPassport() {
            String passport = AccountManager.getInstance().getPassport();
            // With account type 1, a nonzero IM uid and no passport, the uid in decimal text
            // serves as the passport.
            if ((AccountManager.getInstance().getAccountType() == 1) && IMClient.getInstance().getUid() != 0 && TextUtils.isEmpty(passport)) {
                // 没有 passport 时用 uid 代替
                passport = String.valueOf(IMClient.getInstance().getUid());
            }

            return passport;
        }

        @Override
        public boolean isUsable() {
            IMUILog.info("DefaultPassportProvider::isPassportUsable, " + AccountManager.getInstance().getPassport() + "/" + IMUIManager.getInstance().getPassport());
            // Passports must be enabled, and then any one of these suffices: account type 1 with a
            // nonzero uid, no passport set in IMUIManager, or a non-empty account passport equal
            // to the IMUIManager one.
            return IMUIManager.getInstance().isPassportEnabled() && (
                    (AccountManager.getInstance().getAccountType() == 1 && IMClient.getInstance().getUid() != 0) ||
                            TextUtils.isEmpty(IMUIManager.getInstance().getPassport()) ||
                            (!TextUtils.isEmpty(AccountManager.getInstance().getPassport()) &&
                                    TextUtils.equals(AccountManager.getInstance().getPassport(), IMUIManager.getInstance().getPassport())));
        }


    }

    /**
     * Holds one passport and its uid; only the outer class can create it, through the private
     * constructor.
     */
    public class PassportInfo {
        String passport;
        long uid;

        private PassportInfo() {
        }
    }
}
