/*
 * Supplies the login pages of a pager, chosen once in the constructor from
 * BizThemeManager.theme.getLoginType(). Page fragments and their titles are appended in matching
 * order, so title i belongs to fragment i. Each fragment gets a listener that forwards to this
 * adapter's own listener fields, which are read at callback time, so setAccountLoginListener and
 * setMobileLoginListener may be called after construction. A change to the theme's login type
 * later has no effect on an existing adapter.
 */
package com.meituan.epassport.base.login;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TitlePagerAdapter extends FragmentPagerAdapter {

    /**
     * The constructor always adds to both lists together, keeping them the same length.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private boolean showRegisterEntry;
    private boolean showResetEntry;
    private String sourceTag;


    /**
     * Read at the moment each fragment event arrives; while null, events from the pages are
     * dropped.
     */
    private OnAccountLoginListener accountLoginListener;
    private OnMobileLoginListener mobileLoginListener;


    /**
     * Defaults to no register entry, no reset entry and the source tag "epassport".
     */
    TitlePagerAdapter(FragmentManager fm) {
        this(fm, false, false, "epassport");
    }

    TitlePagerAdapter(FragmentManager fm, boolean showRegister, boolean showReset, String sourceTag) {
        super(fm);
        // These must be assigned before the switch, because createAccountFragment reads them when
        // the constructor calls it.
        showRegisterEntry = showRegister;
        showResetEntry = showReset;
        this.sourceTag = sourceTag;
        // MOBILE and ACCOUNT give one page each, MOBILE_ACCOUNT gives two with code login first,
        // and any other value gives two with password login first. For example, with
        // MOBILE_ACCOUNT, getCount is 2 and position 0 is the code login page.
        switch (BizThemeManager.theme.getLoginType()) {         //两个Fragment切换
            case MOBILE:
                fragments.add(createMobileFragment());      //用验证码登录
                titles.add(EpassportTextUtils.translate("ep_sdk_verification_code_login", StringUtils.getAppString(R.string.epassport_login_use_captcha)));
                break;
            case ACCOUNT:
                fragments.add(createAccountFragment());     //用密码登录
                titles.add(EpassportTextUtils.translate("ep_sdk_password_login", StringUtils.getAppString(R.string.epassport_login_use_password)));
                break;
            case MOBILE_ACCOUNT:
                fragments.add(createMobileFragment());
                titles.add(EpassportTextUtils.translate("ep_sdk_verification_code_login", StringUtils.getAppString(R.string.epassport_login_use_captcha)));

                fragments.add(createAccountFragment());
                titles.add(EpassportTextUtils.translate("ep_sdk_password_login", StringUtils.getAppString(R.string.epassport_login_use_password)));
                break;
            // Reached by any login type not listed above, including null is not possible here
            // since switch on a null enum throws before this point.
            default:
                fragments.add(createAccountFragment());
                titles.add(EpassportTextUtils.translate("ep_sdk_password_login", StringUtils.getAppString(R.string.epassport_login_use_password)));

                fragments.add(createMobileFragment());
                titles.add(EpassportTextUtils.translate("ep_sdk_verification_code_login", StringUtils.getAppString(R.string.epassport_login_use_captcha)));
                break;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Positions are expected in 0 to getCount() - 1; anything else makes List.get throw
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Returns the internal list itself rather than a copy, so changes made by the caller alter
     * what the pager shows.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }

    public void setAccountLoginListener(OnAccountLoginListener listener) {
        this.accountLoginListener = listener;
    }

    public void setMobileLoginListener(OnMobileLoginListener listener) {
        this.mobileLoginListener = listener;
    }

    @NonNull
    protected EPassportMobileLoginFragment createMobileFragment() {
        EPassportMobileLoginFragment fragment = EPassportMobileLoginFragment.newInstance();
        fragment.setMobileLoginListener(new OnMobileLoginListener() {
            @Override
            public void onMobileLogin(int interCode, String mobile, String smsCode, String loginType) {
                if (mobileLoginListener != null) {
                    mobileLoginListener.onMobileLogin(interCode, mobile, smsCode, loginType);
                }
            }

            @Override
            public void onCaptchaRequested(int interCode, String mobile) {
                if (mobileLoginListener != null) {
                    mobileLoginListener.onCaptchaRequested(interCode, mobile);
                }
            }

            @Override
            public void onVoiceCodeRequested(int interCode, String mobile) {
                if (mobileLoginListener != null) {
                    mobileLoginListener.onVoiceCodeRequested(interCode, mobile);
                }
            }
        });
        return fragment;
    }

    /**
     * Drops the event when no account listener has been set yet.
     */
    private void notifyAccountLogin(String account, String password, boolean pwdEncrypt, int interCode) {
        if (accountLoginListener != null) {
            accountLoginListener.onAccountLogin(account, password, pwdEncrypt, interCode);
        }
    }

    /**
     * The lambda calls notifyAccountLogin, so the current accountLoginListener is looked up on
     * each login rather than when the fragment is created.
     */
    protected EPassportAccountLoginFragment createAccountFragment() {
        EPassportAccountLoginFragment fragment = EPassportAccountLoginFragment.newInstance(showRegisterEntry, showResetEntry, sourceTag);

        fragment.setLoginListener((account, password, pwdEncrypt, interCode) ->
                notifyAccountLogin(account, password, pwdEncrypt, interCode));
        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {

        // Returns an empty title for a position past the titles list instead of throwing; since
        // the constructor fills both lists equally, this only applies when position is at or
        // beyond getCount().
        if (titles.size() <= position) return "";

        return titles.get(position);
    }


}
