/*
 * Shows the third-party and alternative login choices for one login type and routes each tap.
 * initData reads the type from the arguments and loads its items from OAuthCenter, then initViews
 * renders them into the container and reports each as shown. A tap either moves to another login
 * page through Navigation or launches an external login activity found through ServiceLoaderUtils.
 * That activity's result is passed back with the same type. The external path only runs once
 * setOnClickCallback has supplied a callback that allows the item type.
 */
package com.meituan.passport.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.RestrictTo;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.passport.BasePassportFragment;
import com.meituan.passport.R;
import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.utils.Arguments;
import com.meituan.passport.utils.LoginFunnelManager;
import com.meituan.passport.utils.OAuthRender;
import com.meituan.passport.utils.PassportSnackbarBuilder;
import com.meituan.passport.utils.ServiceLoaderUtils;
import com.meituan.passport.utils.StatisticsForLogin;
import com.sankuai.meituan.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 第三登陆方式选择
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OAuthFragment extends BasePassportFragment {

    /**
     * Items to render; initData always leaves this non-null, and initViews relies on it for both
     * rendering and show reports.
     */
    private List<OAuthItem> items;
    private OAuthRender render;

    /**
     * Gate for external login; while null, taps on such items are reported as clicks and nothing
     * else happens.
     */
    private OAuthCenter.onClickCallback clickCallback;
    /**
     * Read from the "arg_fragment_type" argument; stays null without arguments. It selects the
     * items and is passed to statistics and result handling.
     */
    private String fragmentType;
    private LinearLayout otherContainer;

    OAuthRender.OnItemClickListener itemClickListener = new OAuthRender.OnItemClickListener() {
        @Override
        public void onItemClick(OAuthItem item) {
            handleItemClick(item);
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle params = getArguments();
        if (params != null) {
            fragmentType = params.getString("arg_fragment_type");
        }

        // fragmentType may still be null here; fromString receives it as is.
        items = OAuthCenter.INSTANCE.getOAuthItems(LoginRecord.LoginType.fromString(fragmentType));
        // A missing list becomes empty, so the fragment renders nothing instead of failing in
        // initViews.
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.passport_fragment_login_other;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        otherContainer = rootView.findViewById(R.id.passport_other_container);
        // Depends on initData having run first, because items and the container are both used
        // here.
        render = new OAuthRender(items, otherContainer).setOnItemClickListener(itemClickListener).render();
        // One show event per rendered item, tagged with this fragment's type.
        for (OAuthItem item : items) {
            StatisticsForLogin.getInstance().reportOAuthItemShow(getActivity(), fragmentType, item.type);
        }
    }

    /**
     * 最近一次登陆的方式
     */
    private void navigateToLastLogin() {
        String securityText = LoginRecord.getInstance(getActivity()).getSecurityText();
        String mobile = LoginRecord.getInstance(getActivity()).getMobile();
        // The last saved security text and mobile are passed so the target page can prefill them.
        Bundle bundle = new Arguments.Builder()
                .securityText(securityText)
                .mobile(mobile)
                .build();
        LoginRecord.LoginType type = LoginRecord.getInstance(getActivity()).getLoginType();
        // ACCOUNT opens the password page; DYNAMIC and every other recorded type open the
        // dynamic-code page.
        switch (type) {
            case DYNAMIC:
                Navigation.findController(otherContainer).navigate(LoginNavigateType.DynamicAccount.getTarget(), bundle);
                break;
            case ACCOUNT:
                Navigation.findController(otherContainer).navigate(LoginNavigateType.AccountPassword.getTarget(), bundle);
                break;
            default:
                Navigation.findController(otherContainer).navigate(LoginNavigateType.DynamicAccount.getTarget(), bundle);
                break;
        }
    }

    /**
     * 点击item的处理
     */
    private void handleItemClick(OAuthItem item) {
        if (item == null) {
            return;
        }

        final String type = item.type;
        final String name = item.name;

        //统计点击事件
        StatisticsForLogin.getInstance().reportOAuthItemClick(getActivity(), fragmentType, type);

        if (TextUtils.equals(type, "password_free")) {
            // When this fragment already has that type, the tap falls back to the last login page
            // instead of navigating to the same target again.
            if (TextUtils.equals("china_mobile", fragmentType)) {
                navigateToLastLogin();
            } else {
                Navigation.findController(otherContainer).navigate(LoginNavigateType.ChinaMobile.getTarget());
            }
        } else if (TextUtils.equals(type, "same_account")) {
            Navigation.findController(otherContainer).navigate(LoginNavigateType.UnionLogin.getTarget());
        } else if (TextUtils.equals(type, "password_free")) {
            Navigation.findController(otherContainer).navigate(LoginNavigateType.ChinaMobile.getTarget());
        } else if (TextUtils.equals(type, "verification_code/password")) {
            navigateToLastLogin();
        } else {
            if (clickCallback != null) {
                // The callback decides per item type; a refusal is reported as a failed login
                // entry labelled with the item name plus the login suffix.
                if (clickCallback.allowOAuthLogin(type)) {
                    startOAuthLogin(item);
                } else {
                    LoginFunnelManager.getInstance().reportLoginEntry(getActivity(), false,  name + "登录");
                }
            }
        }
    }

    public void startOAuthLogin(OAuthItem item) {
        if (item == null) {
            return;
        }

        final String type = item.type;
        final String name = item.name;

        // The intent is looked up by item type; null means no handler for it, and the user sees a
        // snackbar message built with the item name.
        Intent intent = ServiceLoaderUtils.getOAuthIntent(type);
        if (intent == null) {
            String snackBarMessage = getResources().getString(R.string.passport_index_wechat_error, name);
            PassportSnackbarBuilder.make(getView(), snackBarMessage).show();
        } else {
            // Copies the host activity's multi-task login extra, when present and non-empty, onto
            // the outgoing intent.
            if (getActivity() != null && getActivity().getIntent() != null && !TextUtils.isEmpty(getActivity().getIntent().getStringExtra("mmpMultiTaskLogin"))) {
                intent.putExtra("mmpMultiTaskLogin", getActivity().getIntent().getStringExtra("mmpMultiTaskLogin"));
            }
            // Request code 1; every result still goes to onActivityResult, which forwards it
            // without checking the code.
            startActivityForResult(intent, 1);
        }
        // Runs after both branches, so it is reported with true even when only the snackbar was
        // shown.
        LoginFunnelManager.getInstance().reportLoginEntry(getActivity(), true, name + "登录");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        ActivityResultAOP.beforeActivityResult();
        // Between the before and after hooks, the result goes to ServiceLoaderUtils together with
        // fragmentType so it can be matched to this login type.
        ServiceLoaderUtils.handleActivityResult(this, fragmentType, requestCode, resultCode, data);
        ActivityResultAOP.afterActivityResult();
    }

    /**
     * 允许启动第三方oAuthLogin
     */
    public void setOnClickCallback(OAuthCenter.onClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

}
