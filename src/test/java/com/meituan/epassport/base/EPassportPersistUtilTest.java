/*
 * Saves a full token model, with account and token, through EPassportPersistUtil and reads it back
 * whole. It then saves a model with only a new token and checks that the stored account survives
 * while the token is replaced, and that getLogin still reports the first account's login.
 */
package com.meituan.epassport.base;

import android.app.Application;

import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.TokenBaseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * A sign-in's token model is stored as the login presenters store it, and read back whole; a later
 * save without account info keeps the stored account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EPassportPersistUtilTest {

    @Before
    public void setUp() {
        // EpassportContextSingleton gets the Robolectric application before each test, ahead of
        // any store call.
        EpassportContextSingleton.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedTokenModelReadsBack() {
        AccountInfo account = new AccountInfo();
        account.setId(42);
        account.setLogin("store_owner");
        account.setName("Owner");
        TokenBaseModel model = new TokenBaseModel();
        model.setBizAcct(account);
        // The third constructor argument is the expire time: 3600 is read back through getExpireIn
        // below.
        model.setAccessToken(new AccessToken("access-1", "refresh-1", 3600, 1800));

        EPassportPersistUtil.saveTokenBaseModel(model);

        TokenBaseModel stored = EPassportPersistUtil.getCurrentTokenModel();
        assertEquals(42, stored.getBizAcct().getId());
        assertEquals("store_owner", stored.getBizAcct().getLogin());
        assertEquals("refresh-1", stored.getAccessToken().getRefreshToken());
        assertEquals(3600, stored.getAccessToken().getExpireIn());

        // No setBizAcct call, so this model has no account of its own.
        TokenBaseModel refreshOnly = new TokenBaseModel();
        refreshOnly.setAccessToken(new AccessToken("access-2", "refresh-2", 7200, 3600));
        EPassportPersistUtil.saveTokenBaseModel(refreshOnly);

        stored = EPassportPersistUtil.getCurrentTokenModel();
        // The login is still "store_owner" from the first save, so the account was kept, while the
        // refresh token is now the second one.
        assertEquals("store_owner", stored.getBizAcct().getLogin());
        assertEquals("refresh-2", stored.getAccessToken().getRefreshToken());
        assertEquals("store_owner", EPassportPersistUtil.getLogin());
    }
}
