/*
 * Saves a token model flagged for a password change and adds a WeakPasswordFragment with no
 * listener to a live activity. It feeds the fragment a success response directly, then reads the
 * stored model back to see the flag cleared. setUp fills three pieces of static state, the context
 * singleton, the app parameters and the theme, before any fragment is built.
 */
package com.meituan.epassport.manage;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.EpassportContextSingleton;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NeedChangeModel;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.theme.EPassportTheme;
import com.sankuai.saas.biz.account.trantor.utils.EPassportConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;

/**
 * The weak-password page opened without a listener: once the server accepts the new password, the
 * stored token no longer asks for a password change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeakPasswordFragmentTest {

    /**
     * Runs before each test. The values it sets are static, so they also remain in place for later
     * tests in the same run.
     */
    @Before
    public void setUp() {
        EpassportContextSingleton.setContext(RuntimeEnvironment.getApplication());
        ParamsManager.INSTANCE.setParams(new EPassportConfig("app-1", "secret-1"));
        BizThemeManager.theme = new EPassportTheme.Builder(RuntimeEnvironment.getApplication()).build();
    }

    @Test
    public void anAcceptedChangeClearsTheStoredChangePasswordFlag() {
        AccountInfo account = new AccountInfo();
        account.setLogin("store_owner");
        NeedChangeModel needChange = new NeedChangeModel();
        needChange.setNeedChangePassword(true);
        TokenBaseModel model = new TokenBaseModel();
        model.setBizAcct(account);
        model.setNeedChange(needChange);
        model.setAccessToken(new AccessToken("access-1", "refresh-1", 3600, 1800));
        // The final assertion reads back what this call stored, as changed by the fragment, so the
        // model must be saved before the fragment gets its answer.
        EPassportPersistUtil.saveTokenBaseModel(model);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeakPasswordFragment fragment = new WeakPasswordFragment();
        // commitNow adds the fragment synchronously, by tag and without a container, so it is
        // attached before onDataLoaded is called.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "weak").commitNow();

        EPassportApiResponse<NormalResponse> accepted = new EPassportApiResponse<>();
        accepted.setStatusCode(EPassportApiResponse.STATUS_SUCCESS);
        // Calling onDataLoaded directly delivers the server's success answer without any network
        // request.
        fragment.onDataLoaded(accepted);

        assertFalse(EPassportPersistUtil.getCurrentTokenModel().getNeedChange().isNeedChangePassword());
    }
}
