/*
 * Converts between a flat string-keyed map and the persisted TokenBaseModel. restoreAccount builds
 * a fresh TokenBaseModel with an AccessToken, an AccountInfo and an empty NeedChangeModel, fills
 * the first two from the map, and saves it through EPassportPersistUtil. toAccountMap reads the
 * current persisted model back into a new map under the same key constants. Any failure while
 * restoring is logged and reported as false rather than thrown.
 */
package com.meituan.epassport.base.mcsupport;

import com.google.gson.reflect.TypeToken;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.NeedChangeModel;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.utils.GsonUtil;
import com.meituan.epassport.base.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountAdapter implements IAccountAdapter {

    /**
     * Map keys shared by restoreAccount and toAccountMap; both directions must use the same
     * strings for the map format to stay consistent.
     */
    private static final String ID_KEY = "id";
    private static final String ACCOUNT_LOGIN_KEY = "accountLogin";
    private static final String ACCOUNT_NAME_KEY = "accountName";
    private static final String MASK_MOBILE_KEY = "maskMobile";
    private static final String CONTACT_KEY = "contact";
    private static final String BG_SOURCES_KEY = "bgSources";

    private static final String ACCESS_TOKEN_KEY = "accessToken";
    private static final String REFRESH_TOKEN_KEY = "refreshToken";
    private static final String EXPIRE_IN_KEY = "expireIn";
    private static final String REFRESH_IN_KEY = "refreshIn";

    /**
     * Only written by toAccountMap; restoreAccount never reads it, so a restored model keeps an
     * empty NeedChangeModel.
     */
    private static final String NEED_CHANGE_TO_KEY = "needChangeTo";

    @Override
    public boolean restoreAccount(Map<String, Object> accountMap) {
        TokenBaseModel model = new TokenBaseModel();
        AccessToken accessToken = new AccessToken();
        AccountInfo account = new AccountInfo();
        NeedChangeModel needChange = new NeedChangeModel();
        model.setAccessToken(accessToken);
        model.setBizAcct(account);
        model.setNeedChange(needChange);

        // Each cast throws ClassCastException on a value of the wrong type, e.g. expireIn stored
        // as a Long or a String, and a null accountMap throws NullPointerException; the catch
        // below turns either into a false return.
        try {
            accessToken.setAccessToken((String) accountMap.get(ACCESS_TOKEN_KEY));
            accessToken.setRefreshToken((String) accountMap.get(REFRESH_TOKEN_KEY));
            accessToken.setExpireIn((Integer) accountMap.get(EXPIRE_IN_KEY));
            accessToken.setRefreshIn((Integer) accountMap.get(REFRESH_IN_KEY));
            account.setLogin((String) accountMap.get(ACCOUNT_LOGIN_KEY));
            account.setName((String) accountMap.get(ACCOUNT_NAME_KEY));
            account.setContact((String) accountMap.get(CONTACT_KEY));
            account.setMaskMobile((String) accountMap.get(MASK_MOBILE_KEY));

            account.setId((Integer) accountMap.get(ID_KEY));
            // The anonymous TypeToken subclass captures the generic List<Integer> type so Gson can
            // rebuild bgSources from its JSON string form, e.g. "[1,2]" becomes a two-element
            // list.
            Type integerListType = new TypeToken<List<Integer>>() {
            }.getType();
            account.setBgSources((List<Integer>) GsonUtil.fromJsonType((String) accountMap.get(BG_SOURCES_KEY), integerListType));
            // Reached only after every field was read without error, so a failed cast never
            // triggers a save.
            EPassportPersistUtil.saveTokenBaseModel(model);
            return true;
        } catch (Throwable e) {
            LogUtils.logThrowable("AccountAdapter", e);
            return false;
        }
    }

    @Override
    public Map<String, Object> toAccountMap() {
        // The result holds keys only for the non-null parts of the model; with no access token,
        // the four token keys are absent rather than mapped to null.
        TokenBaseModel model = EPassportPersistUtil.getCurrentTokenModel();
        Map<String, Object> ret = new HashMap<>();
        AccessToken accessToken = model.getAccessToken();
        if (accessToken != null) {
            ret.put(ACCESS_TOKEN_KEY, accessToken.getAccessToken());
            ret.put(REFRESH_TOKEN_KEY, accessToken.getRefreshToken());
            ret.put(EXPIRE_IN_KEY, accessToken.getExpireIn());
            ret.put(REFRESH_IN_KEY, accessToken.getRefreshIn());
        }

        AccountInfo account = model.getBizAcct();
        if (account != null) {
            ret.put(ID_KEY, account.getId());
            ret.put(ACCOUNT_LOGIN_KEY, account.getLogin());
            ret.put(ACCOUNT_NAME_KEY, account.getName());
            ret.put(MASK_MOBILE_KEY, account.getMaskMobile());
            ret.put(CONTACT_KEY, account.getContact());
            ret.put(BG_SOURCES_KEY, account.getBgSources());
        }

        NeedChangeModel needChange = model.getNeedChange();
        if (needChange != null) {
            // Stores the NeedChangeModel object itself, not its individual fields.
            ret.put(NEED_CHANGE_TO_KEY, needChange);
        }

        return ret;
    }
}
