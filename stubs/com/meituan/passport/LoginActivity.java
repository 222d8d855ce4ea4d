// Stand-in for the sign-in SDK's login screen (its UI is absent here; no file of the app starts it): the screen type and the pre-login callback type that the operator hook names.
package com.meituan.passport;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {

    /**
     * Called back before the screen signs in; no caller here names its members.
     */
    public interface PreLoginCallback {
    }
}
