/*
 * Passes a host's account map to the account adapter from MCEPassportFactory.create() and checks
 * that restoreAccount returns true. It then checks that login, access token and account id can be
 * read back through EPassportPersistUtil.
 */
package com.meituan.epassport.base.mcsupport;

import android.app.Application;

import com.meituan.epassport.base.EpassportContextSingleton;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A host's account map restores the session into the SDK's store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountAdapterTest {

    @Test
    public void restoredAccountIsStored() {
        // The context is set inline before the adapter or store is used.
        EpassportContextSingleton.setContext(RuntimeEnvironment.getApplication());
        Map<String, Object> accountMap = new HashMap<>();
        // Id, expireIn and refreshIn are boxed Integers, and bgSources is a string holding a JSON
        // array.
        accountMap.put("id", 7);
        accountMap.put("accountLogin", "host_owner");
        accountMap.put("accessToken", "access-h");
        accountMap.put("refreshToken", "refresh-h");
        accountMap.put("expireIn", 3600);
        accountMap.put("refreshIn", 1800);
        accountMap.put("bgSources", "[1,2]");

        assertTrue(MCEPassportFactory.create().restoreAccount(accountMap));

        // All three values are read from the SDK's store, not from the map, so they show the
        // restore wrote through.
        assertEquals("host_owner", EPassportPersistUtil.getLogin());
        assertEquals("access-h", EPassportPersistUtil.getAccessToken());
        assertEquals(7, EPassportPersistUtil.getCurrentTokenModel().getBizAcct().getId());
    }
}
