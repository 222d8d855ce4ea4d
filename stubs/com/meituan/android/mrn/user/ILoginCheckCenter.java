// Stand-in for the MRN SDK's login check hook, which the host app (a sign-in service) implements.
package com.meituan.android.mrn.user;

import android.app.Activity;
import android.net.Uri;

public interface ILoginCheckCenter {

    boolean isLogin();

    void login(Activity activity, IUserLoginListener listener);

    Uri getLoginPageUri();
}
