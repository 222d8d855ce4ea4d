// Stand-in for the MRN SDK's login result callback of its login check hook.
package com.meituan.android.mrn.user;

public interface IUserLoginListener {

    void onLoginResult(boolean loginResult);
}
