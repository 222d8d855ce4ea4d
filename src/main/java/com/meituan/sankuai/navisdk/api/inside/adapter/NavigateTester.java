/*
 * Points the SDK at a server by writing the change_server_tag preference. An env of "online"
 * selects URLProvider.PROD_TAG, and any other non-empty env selects "test".
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateTester;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.ErrorStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.request.URLProvider;
import com.meituan.sankuai.navisdk.setting.SettingStorage;

public class NavigateTester implements INavigateTester {
    @Override
    public void initialize(Context context, String identity, String env) {
        // A null context falls back to the SDK's application context. When there is neither, or
        // when identity or env is empty, nothing is written.
        if (context == null) {
            context = Navigator.getInstance().getCommonData().getApplicationContext();
            if (context == null) {
                return;
            }
        }
        if (TextUtils.isEmpty(identity) || TextUtils.isEmpty(env)) {
            return;
        }
        boolean isOnline = TextUtils.equals(env, "online");
        try {
            if (isOnline) {
                SettingStorage.setStringPref("change_server_tag", URLProvider.PROD_TAG, context);
            } else {
                SettingStorage.setStringPref("change_server_tag", "test", context);
            }
        } catch (RuntimeException e) {
            Statistic.newEntity().monitor(getClass(), "changeServerUrl", ErrorStatistic.messageOf(e));
        }
    }
}
