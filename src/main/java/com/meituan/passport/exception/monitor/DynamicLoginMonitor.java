/*
 * Extends LoginMonitor with a fixed API code of 200; after the parent reports the user, it adds a
 * dynamic_detail extra set to signup or login.
 */
package com.meituan.passport.exception.monitor;

import com.meituan.passport.pojo.User;

class DynamicLoginMonitor extends LoginMonitor {
    protected boolean signUp;

    DynamicLoginMonitor(boolean signUp) {
        super(200);
        this.signUp = signUp;
    }

    @Override
    public void reportUser(User user) {
        super.reportUser(user);
        ExceptionMonitor.getInstance().addExtra("dynamic_detail", signUp ? "signup" : "login");
    }
}
