/*
 * Account-and-password login form. onCreate reads the remember-password, show-intercode and hook
 * options that newInstance packs into arguments. onViewCreated then calls initViews, which binds
 * the layout, adds a password visibility toggle and a history-account dropdown, optionally adds a
 * country-code dropdown, and wires throttled clicks. Picking a history account fills in its saved
 * password and sets the remember box to match. A login click validates both fields and passes
 * account, password, the remember flag and the chosen intercode to the listener, so
 * setLoginListener must be called first. The forget link opens a bottom dialog whose actions are
 * answered by the login hook plugin.
 */
package com.meituan.epassport.base.login;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.HistoryAccountInfo;
import com.meituan.epassport.base.plugins.EPassportSdkPlugins;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.PrivacyView;
import com.meituan.epassport.base.ui.ViewUtils;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.widgets.BottomDialog;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.BaseDropModel;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class EPassportAccountLoginFragment extends BaseFragment {

    /**
     * Argument keys; the hook key is an inline literal that newInstance and onCreate both repeat.
     */
    private static final String rememberPwKey = "remember_pw";
    private static final String showIntercodeKey = "show_intercode";

    private EPassportFormEditText accountInput;
    private EPassportFormEditText passwordInput;
    private CheckBox rememberCheckBox;
    private LinearLayout rememberLayout;
    private Button loginButton;
    private TextView forgetText;

    private EPassportDropDown intercodeDropDown;
    private PrivacyView privacyView;

    private OnAccountLoginListener loginListener;

    /**
     * Filled from arguments in onCreate and used in initViews and the forget dialog; they stay
     * false or null when the fragment has no arguments.
     */
    private boolean rememberPw;
    private boolean showIntercode;
    private String hook;

    /**
     * Intercode passed to the login listener. It is set from EPassportSdkManager when the dropdown
     * is built and from the picked model's type afterwards, and it stays 0 when the dropdown is
     * never built.
     */
    private int interCode;

    private void loadHistoryAccounts() {
        List<String> list = EPassportPersistUtil.getLoginHistory();
        // With no history, no dropdown is attached at all.
        if (list == null || list.size() == 0) {
            return;
        }
        List<BaseDropModel> models = ViewUtils.createDropModels(list);
        // Picks are routed to onHistoryAccountSelected; the third argument is passed as null.
        accountInput.addRightView(ViewUtils.createDropDown(getActivity(), models, null, item -> onHistoryAccountSelected(item)));
    }

    /**
     * The account is checked first, so when both fields are empty only the account toast appears.
     * Each toast uses the translation or falls back to the string resource.
     */
    private boolean validateInput(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            showToastMessage(EpassportTextUtils.translate("ep_sdk_please_enter_account", getString(R.string.epassport_login_username_hint)));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            showToastMessage(
                    EpassportTextUtils.translate("ep_sdk_please_enter_password", getString(R.string.epassport_login_password_hint)));
            return false;
        }
        return true;
    }

    private void fillPassword(String account) {
        HistoryAccountInfo historyAccount = EPassportPersistUtil.getHistoryAccount(account);
        // A missing record or an empty saved password both give "", which clears the field and
        // unchecks remember; a saved password checks it.
        String password = historyAccount != null && !TextUtils.isEmpty(historyAccount.getPassword())
                ? historyAccount.getPassword() : "";
        boolean hasPassword = !TextUtils.isEmpty(password);
        passwordInput.setText(password);
        rememberCheckBox.setChecked(hasPassword);
    }

    private View createPasswordToggle() {

        // The toggle's checkmark is replaced by a transparent drawable, so only the background
        // image shows its state; the size is 24dp square converted to pixels.
        CheckBox checkBox = new CheckBox(getContext());
        int width = DensityUtil.dp2px(getContext(), 24.0F);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width);
        checkBox.setLayoutParams(layoutParams);
        checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        checkBox.setBackgroundResource(R.drawable.epassport_login_password_img_bg);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> togglePasswordVisibility(buttonView, isChecked));
        // Starts unchecked to match the masked transformation that initViews sets on the password
        // field.
        checkBox.setChecked(false);

        return checkBox;
    }

    /**
     * Options go into arguments so they survive fragment recreation; onCreate reads them back.
     */
    public static EPassportAccountLoginFragment newInstance(boolean showIntercode, boolean remember, String hook) {
        EPassportAccountLoginFragment fragment = new EPassportAccountLoginFragment();
        Bundle args = new Bundle();
        args.putBoolean(rememberPwKey, remember);
        args.putBoolean(EPassportAccountLoginFragment.showIntercodeKey, showIntercode);
        args.putString("epassport_hook", hook);
        fragment.setArguments(args);
        return fragment;
    }

    private void onHistoryAccountSelected(Object item) {
        // Anything that is not a BaseDropModel is ignored.
        if (item instanceof BaseDropModel) {
            String account = ((BaseDropModel) item).getText();
            accountInput.setText(account);
            fillPassword(account);
        }
    }

    private void togglePasswordVisibility(CompoundButton buttonView, boolean isChecked) {
        if (passwordInput != null) {
            EditText editText = passwordInput.getEditText();
            if (editText != null) {
                if (isChecked) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After switching between shown and masked text, the cursor is put back at the end
                // of the input.
                editText.setSelection(editText.length());
            }
        }
    }

    private void onInterCodeSelected(Object item) {
        if (item instanceof MobileDropModel) {
            MobileDropModel mobileDropModel = (MobileDropModel) item;
            intercodeDropDown.setText(mobileDropModel.getCode());
            // The label and the submitted value come from the same model: the label shows its code
            // and interCode takes its type.
            interCode = mobileDropModel.getType();
        }
    }

    private void setupIntercodeDropDown() {
        // Needs accountInput to be bound, so it only works after initViews has found the views.
        if (accountInput == null)
            return;
        // Starts from the SDK manager's default until the user picks another entry.
        interCode = EPassportSdkManager.getInterCode();
        intercodeDropDown = ViewUtils.createDropDown(getActivity(),
                EPassportConstants.mobileDropModels, EPassportSdkManager.getInterCodeShowName(),
                item -> onInterCodeSelected(item));
        // If no dropdown is created, no left view is added and interCode keeps the SDK default.
        if (intercodeDropDown != null) {
            accountInput.addLeftView(intercodeDropDown);
        }
    }

    private void showActionDialog() {
        BottomDialog dialog = new BottomDialog(getContext(), R.style.BottomDialogs);
        // Both callbacks ask the hook plugin for this fragment's hook and return its answer to the
        // dialog.
        dialog.setOnActionClickListener(new BottomDialog.OnActionClickListener() {
            @Override
            public boolean canSkipForgetAccountPassword() {
                return EPassportSdkPlugins.getLoginHook(hook).onForgetAccount(getActivity());
            }

            @Override
            public boolean canSkipForgetPassword() {
                return EPassportSdkPlugins.getLoginHook(hook).onForgetPassword(getActivity());
            }
        });
        dialog.showDialog();

    }

    /**
     * Reads the views directly, so it relies on initViews having run and on setLoginListener
     * having supplied a listener.
     */
    protected void doLogin() {
        String account = accountInput.getText();
        String password = passwordInput.getText();
        boolean remember = rememberCheckBox.isChecked();
        if (validateInput(account, password)) {
            loginListener.onAccountLogin(account, password, remember, interCode);
        }
    }

    protected void initViews(View root) {
        accountInput = root.findViewById(R.id.pfet_input_account);
        passwordInput = root.findViewById(R.id.pfet_input_password);
        rememberCheckBox = root.findViewById(R.id.remember_pw);
        rememberLayout = root.findViewById(R.id.remember_pw_layout);
        loginButton = root.findViewById(R.id.account_login_btn);
        forgetText = root.findViewById(R.id.forget_act_and_pwd);
        // The button background comes from the current business theme.
        loginButton.setBackgroundResource(BizThemeManager.theme.getButtonBackground());

        privacyView = root.findViewById(R.id.privacy_view);

        passwordInput.addRightView(createPasswordToggle());
        // The password starts masked, in step with the toggle's unchecked state.
        passwordInput.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());

        loadHistoryAccounts();
        // throttleFirst drops taps within one second of the first tap, so a quick double tap
        // submits only once.
        RxView.clicks(loginButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> onLoginClick(aVoid));
        RxView.clicks(forgetText).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> onForgetClick(aVoid));

        // This runs after accountInput is bound, which setupIntercodeDropDown needs.
        if (showIntercode) {
            setupIntercodeDropDown();
        }

        // When the remember row is hidden the checkbox is only gone, not removed. doLogin still
        // reads its checked state, which fillPassword can set.
        if (rememberPw) {
            rememberLayout.setVisibility(View.VISIBLE);
            rememberCheckBox.setBackgroundResource(BizThemeManager.theme.getPrivacyButtonBackground());
            // A tap anywhere on the row toggles the checkbox through performClick.
            rememberLayout.setOnClickListener(view -> onRememberLayoutClick(view));
            TextView keepPasswordTv = root.findViewById(R.id.keep_password_tv);
            keepPasswordTv.setTextColor(BizThemeManager.theme.getTextColor());
            keepPasswordTv.setText(EpassportTextUtils.translate("ep_sdk_remember_password", "记住密码"));
        } else {
            rememberLayout.setVisibility(View.GONE);
        }

        // 状态监听
        StateObservable.create()
                .addObservable(privacyView)
                .addObservable(accountInput.getEditText())
                .addObservable(passwordInput.getEditText())
                .bindView(loginButton);

        // 设置翻译
        accountInput.setContentViewHint(EpassportTextUtils.translate("ep_sdk_input_rule_characters", "可由数字、字母、下划线组成"));
        // Each translate call falls back to the given Chinese literal or string resource.
        accountInput.setLabelViewText(EpassportTextUtils.translate("ep_sdk_account_number", "账号"));
        passwordInput.setContentViewHint(EpassportTextUtils.translate("ep_sdk_password_requirements_login",
                getString(R.string.epassport_password_requirements_login)));
        passwordInput.setLabelViewText(EpassportTextUtils.translate("ep_sdk_password", "密码"));

        // initViews sets this default text, so setLoginButtonText only has an effect when called
        // after the views exist.
        loginButton.setText(EpassportTextUtils.translate("ep_sdk_sign_in", "登录"));
        forgetText.setText(EpassportTextUtils.translate("ep_sdk_forget_account_and_password", "忘记账号和密码"));
    }

    public void setLoginButtonText(String loginButtonText) {
        // Before the view exists the call is dropped, not saved for later.
        if (loginButton == null) {
            return;
        }
        loginButton.setText(loginButtonText);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the flags stay false and the hook stays null.
        if (args == null) {
            return;
        }
        rememberPw = args.getBoolean(rememberPwKey);
        showIntercode = args.getBoolean(showIntercodeKey);
        hook = args.getString("epassport_hook");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself.
        return inflater.inflate(R.layout.epassport_fragment_account_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs after inflation, so its findViewById calls find the layout's views.
        initViews(view);
    }

    private void onLoginClick(Void aVoid) {
        doLogin();
    }

    private void onForgetClick(Void aVoid) {
        showActionDialog();
    }

    private void onRememberLayoutClick(View v) {
        // performClick fires the checkbox's own click handling, which flips its checked state.
        rememberCheckBox.performClick();
    }

    public void setLoginListener(OnAccountLoginListener loginListener) {
        this.loginListener = loginListener;
    }

}
