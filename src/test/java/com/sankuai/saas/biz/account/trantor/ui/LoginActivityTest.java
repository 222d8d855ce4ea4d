/*
 * Builds LoginActivity through Robolectric's setup, which runs create, start and resume. The test
 * drives the form by setting the account and password fields, clicking the login button and
 * reading the two error TextViews after each click. Each step keeps the field values the previous
 * step left and changes only some of them, so the steps depend on their order.
 */
package com.sankuai.saas.biz.account.trantor.ui;

import android.widget.EditText;
import android.widget.TextView;

import com.sankuai.saas.biz.account.trantor.R;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The login screen checks the form before it signs in: an empty account, an empty password and
 * an account name with Chinese characters are each refused with their message, shown under the
 * field; the page's title is this app's name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class LoginActivityTest {

    @Test
    public void formIsCheckedBeforeLogin() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        EditText account = activity.findViewById(R.id.account_input);
        EditText password = activity.findViewById(R.id.password_input);
        TextView accountError = activity.findViewById(R.id.account_error_tip);
        TextView passwordError = activity.findViewById(R.id.password_error_tip);

        account.setText("");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals("账号不能为空", accountError.getText().toString());
        // After a refused empty account the login button is expected to be disabled.
        assertFalse(activity.findViewById(R.id.login_btn).isEnabled());

        account.setText("store01");
        password.setText("");
        activity.findViewById(R.id.login_btn).performClick();
        // A valid account clears the account error set by the previous click.
        assertEquals("", accountError.getText().toString());
        assertEquals("密码不能为空", passwordError.getText().toString());
        // isShown is true only when the tip and all its ancestors are visible in an attached
        // window.
        assertTrue(passwordError.isShown());
        // Compared with the string resource rather than literal text, so only the binding of the
        // name to the view is checked.
        assertEquals(activity.getString(R.string.biz_trantor_appname_shuguopai),
                ((TextView) activity.findViewById(R.id.app_name)).getText().toString());

        account.setText("门店01");
        // The password is filled, so only the Chinese characters in the account can cause this
        // refusal.
        password.setText("secret");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals("账号不能包含中文", accountError.getText().toString());
    }
}
