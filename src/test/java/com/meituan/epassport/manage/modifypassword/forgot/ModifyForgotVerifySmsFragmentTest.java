package com.meituan.epassport.manage.modifypassword.forgot;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.EpassportContextSingleton;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.theme.EPassportTheme;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.manage.R;
import com.sankuai.saas.biz.account.trantor.utils.EPassportConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The forgot-password SMS step before the account's phone has arrived: a typed code alone does not
 * enable the commit button, whose click needs the loaded phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModifyForgotVerifySmsFragmentTest {

    @Before
    public void setUp() {
        EpassportContextSingleton.setContext(RuntimeEnvironment.getApplication());
        ParamsManager.INSTANCE.setParams(new EPassportConfig("app-1", "secret-1"));
        BizThemeManager.theme = new EPassportTheme.Builder(RuntimeEnvironment.getApplication()).build();
    }

    @Test
    public void aTypedCodeDoesNotEnableCommitBeforeThePhoneIsLoaded() {
        // The account fetch started in onResume has no network here, so no phone is loaded.
        FragmentActivity activity = Robolectric.buildActivity(EPassportModifyForgotPasswordActivity.class).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);

        EPassportFormEditText smsCodeInput = fragment.requireView().findViewById(R.id.ep_input_smscode);
        smsCodeInput.setText("123456");

        Button commitButton = fragment.requireView().findViewById(R.id.commit_btn);
        assertFalse(commitButton.isEnabled());
    }
}
