/*
 * Login screen reached through the account/login route. It prefills the first saved account,
 * checks the typed account name and password, and runs the login through AccountRepository off the
 * main thread. Validation failures write a message into an error label, and the login button stays
 * disabled while any label has text; editing a field clears its label and re-evaluates the button.
 * A bottom sheet of saved accounts lets the user refill the form from, or delete, entries held by
 * AccountManager. Success finishes with RESULT_OK; back and close finish with RESULT_CANCELED.
 */
package com.sankuai.saas.biz.account.trantor.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.saas.biz.account.trantor.R;
import com.sankuai.saas.biz.account.trantor.manager.AccountManager;
import com.sankuai.saas.biz.account.trantor.manager.AccountRepository;
import com.sankuai.saas.biz.account.trantor.model.LoginAccount;
import com.sankuai.saas.biz.account.trantor.utils.AppDiffUtils;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.ui.DialogUtils;
import com.sankuai.saas.common.util.ui.ToastUtils;
import com.sankuai.saas.common.util.ui.UIUtils;
import com.sankuai.saas.common.util.ui.ViewUtils;
import com.sankuai.saas.foundation.appevent.model.IActivityProp;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.ITrace;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Router;
import com.yunxian.immerse.ImmerseConfiguration;
import com.yunxian.immerse.ImmerseHelper;
import com.yunxian.immerse.utils.ViewFlagUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 登录界面
 *
 */

@Router(uri = "account/login")
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, IActivityProp {

    // clicks are only handled while the activity is resumed
    private boolean isRunning = false;

    /**
     * Toggled by onShowPassword; false means the password field masks its text.
     */
    private boolean showPassword;

    private EditText accountText;

    private EditText passwordText;

    /**
     * The error labels double as state: non-empty text means a validation error and disables the
     * login button.
     */
    private TextView accountErrorText;

    private TextView passwordErrorText;

    private CheckBox rememberBox;

    private Button loginButton;

    private ImageView showPwdBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_trantor_activity_login);
        initStatusBar();
        loadView();

        // The first history entry prefills the form, and the picker button appears only when there
        // is more than one entry to choose from.
        List<LoginAccount> accounts = AccountManager.getInstance().getHistoryAccounts();
        if (accounts.size() > 0) {
            updateViewByAccount(accounts.get(0));
        }
        findViewById(R.id.select_account_btn).setVisibility(
                accounts.size() > 1 ? View.VISIBLE : View.GONE);
        updateLoginBtnStatus();

        //清除启动流程
        ITrace trace = BundlePlatform.getService(CodeLogService.class).findTrace("global.key.launch");
        if (trace != null) {
            trace.abandon();
        }
    }

    private void initStatusBar() {
        ImmerseConfiguration immerseConfiguration = new ImmerseConfiguration.Builder()
                .setBarState(2)
                .setNavigationBarState(3)
                .build();
        ImmerseHelper immerseHelper = new ImmerseHelper(this, immerseConfiguration);
        // From API 23 the status bar is white and the light-status-bar flag darkens its icons.
        // That flag does not exist below API 23, so Lollipop to API 22 gets translucent black
        // composited over white instead, and KitKat gets plain white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            immerseHelper.setStatusBarColor(Color.WHITE);
            ViewFlagUtils.addSystemUiFlags(getWindow().getDecorView(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            immerseHelper.setStatusBarColor(ColorUtils.compositeColors(Color.parseColor("#4C000000"), Color.WHITE));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            immerseHelper.setStatusBarColor(Color.WHITE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    public void onBackPressed() {
        // The back key and the close icon both end here, so leaving without a successful login
        // reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        UIUtils.finishActivity(this);
    }

    private void loadView() {
        ImageView logoImage = (ImageView) findViewById(R.id.logo_img);
        TextView logoTitle = (TextView) findViewById(R.id.app_name);
        accountText = (EditText) findViewById(R.id.account_input);
        passwordText = (EditText) findViewById(R.id.password_input);
        loginButton = (Button) findViewById(R.id.login_btn);
        rememberBox = (CheckBox) findViewById(R.id.remember_icon);
        showPwdBtn = (ImageView) findViewById(R.id.show_password_btn);
        accountErrorText = (TextView) findViewById(R.id.account_error_tip);
        passwordErrorText = (TextView) findViewById(R.id.password_error_tip);

        findViewById(R.id.main_panel).setOnClickListener(this);
        findViewById(R.id.close_img).setOnClickListener(this);
        findViewById(R.id.select_account_btn).setOnClickListener(this);
        showPwdBtn.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findViewById(R.id.remember_panel).setOnClickListener(this);

        logoTitle.setText(AppDiffUtils.getAppNameRes());
        // The app logo and name come from AppDiffUtils. The logo bitmap is wrapped in a drawable
        // with 30 dp rounded corners and set as the view's background, not its image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppDiffUtils.getAppLogoRes());
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        int radius = ViewUtils.dpToPx(30f);
        drawable.setCornerRadius(radius);
        drawable.setAntiAlias(true);
        logoImage.setBackground(drawable);

        accountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in the account field clears only the account error, then re-evaluates the
                // button, which is re-enabled unless the password error is still shown.
                hideErrorView(accountText);
                updateLoginBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the account watcher: it clears only the password error before
                // re-evaluating the button.
                hideErrorView(passwordText);
                updateLoginBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Fills the form from a history entry. The password is restored only when the entry has
     * rememberPassword set and is cleared otherwise, so the previous account's password is not
     * left in the field; both error labels are then reset.
     */
    private void updateViewByAccount(LoginAccount account) {
        accountText.setText(account.accountName);
        if (account.rememberPassword) {
            passwordText.setText(account.password);
        } else {
            passwordText.setText("");
        }
        rememberBox.setChecked(account.rememberPassword);
        updateLoginBtnStatus();
        hideErrorView(null);
    }

    private void updateLoginBtnStatus() {
        // Only the error labels decide this, so empty fields leave the button enabled; emptiness
        // is caught on click in onLoginClick.
        boolean hasError = !TextUtils.isEmpty(accountErrorText.getText().toString())
                || !TextUtils.isEmpty(passwordErrorText.getText().toString());
        loginButton.setEnabled(!hasError);
    }

    /**
     * A null argument clears both labels; otherwise only the label of the given field is cleared.
     * A label is reset only when it holds text.
     */
    private void hideErrorView(EditText editText) {
        if (editText == null || (editText == accountText)) {
            if (!TextUtils.isEmpty(accountErrorText.getText().toString())) {
                accountErrorText.setText("");
            }
        }
        if (editText == null || (editText == passwordText)) {
            if (!TextUtils.isEmpty(passwordErrorText.getText().toString())) {
                passwordErrorText.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!isRunning) {
            return;
        }
        int id = v.getId();
        // A tap on the main panel hides the keyboard, and the remember panel toggles the checkbox
        // so the whole row works as its target.
        if (id == R.id.main_panel) {
            onHideKeyboard(v);
        } else if (id == R.id.close_img) {
            onBackPressed();
        } else if (id == R.id.select_account_btn) {
            onSelectAccount();
        } else if (id == R.id.show_password_btn) {
            onShowPassword();
        } else if (id == R.id.login_btn) {
            onLoginClick(v);
        } else if (id == R.id.remember_panel) {
            onRememberPwd();
        }
    }

    public void onSelectAccount() {
        // A new sheet is built each time with the current history, sized to peek two rows and to
        // cap the list at six.
        HistoryAccountDialogFragment fragment = new HistoryAccountDialogFragment();
        fragment.addAccounts(AccountManager.getInstance().getHistoryAccounts());
        fragment.updateHeights(2, 6);
        fragment.setSelectListener(new HistoryAccountDialogFragment.OnAccountSelectListener() {
            @Override
            public void onDismissed() {

            }

            @Override
            public void onAccountSelected(@NonNull LoginAccount account) {
                // Picking an entry refills the form with that account's name and, if remembered,
                // its password.
                updateViewByAccount(account);
            }

            @Override
            public void onAccountRemoved(@NonNull LoginAccount account) {
                // The sheet has already dropped the row; this removes the entry from
                // AccountManager's history as well.
                AccountManager.getInstance().removeHistoryAccount(account);
            }
        });
        DialogUtils.showSupportDialogFragment(fragment, getSupportFragmentManager(), "history_account");
    }

    public void onShowPassword() {
        // Each call flips the state. Shown uses HideReturnsTransformationMethod so characters
        // display as typed, hidden uses PasswordTransformationMethod to mask them, and the icon
        // follows the state.
        showPassword = !showPassword;
        int id = showPassword ? R.drawable.biz_trantor_show_pwd : R.drawable.biz_trantor_hide_pwd;
        showPwdBtn.setImageResource(id);
        if (showPassword) {
            passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void onHideKeyboard(View v) {
        UIUtils.hideKeyboard(v);
    }

    public void onLoginClick(View v) {
        // Only the account name is trimmed; the password is kept exactly as typed, so any spaces
        // in it count.
        final String accountName = StringUtils.trimIfNotEmpty(accountText.getText().toString());
        final String password = passwordText.getText().toString();
        final boolean rememberPwd = rememberBox.isChecked();
        // Checks run in order and stop at the first failure: empty account, empty password, then
        // Chinese characters in the account. Each failure writes its label and disables the
        // button.
        if (TextUtils.isEmpty(accountName)) {
            accountErrorText.setText("账号不能为空");
            updateLoginBtnStatus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordErrorText.setText("密码不能为空");
            updateLoginBtnStatus();
            return;
        }
        // This range covers the common CJK ideographs. find() succeeds if any one of them appears
        // anywhere in the name, so "ab中1" fails while "ab1" passes.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+");
        Matcher m = p.matcher(accountName);
        if (m.find()) {
            accountErrorText.setText("账号不能包含中文");
            updateLoginBtnStatus();
            return;
        }
        UIUtils.hideKeyboard(v);
        LoginAccount account = new LoginAccount();
        account.accountName = accountName;
        account.password = password;
        account.rememberPassword = rememberPwd;
        // The dialog is shown before subscribing and dismissed on either a stream error or a
        // result.
        final ProgressDialog progressDialog = new ProgressDialog(this, 4);
        progressDialog.setTitle("正在登录");
        DialogUtils.showDialog(progressDialog);
        // Login runs on the io scheduler and its results arrive on the main thread, so the
        // callbacks can update views and finish the activity.
        AccountRepository.getInstance().login(account).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtils.dismissDialog(progressDialog);
                        ToastUtils.showShortToast(e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emitted item is treated as a Pair of a success flag and, for a
                        // failure, the error whose message is shown.
                        handleResult((Pair<Boolean, ? extends Throwable>) o);
                    }

                    public void handleResult(Pair<Boolean, ? extends Throwable> result) {
                        DialogUtils.dismissDialog(progressDialog);
                        // Success sets RESULT_OK and finishes. A false flag keeps the screen open
                        // and toasts the error's message, as onError does for stream errors.
                        if (result.first) {
                            setResult(RESULT_OK);
                            finish();
                            SaLogger.debug("login", "登录成功");
                        } else {
                            ToastUtils.showShortToast(result.second.getMessage());
                        }
                    }

                });
    }

    public void onRememberPwd() {
        // The checkbox is flipped by hand because the whole remember row is the click target; its
        // value is read only when login is clicked.
        rememberBox.setChecked(!rememberBox.isChecked());
    }

    /**
     * Fixed id that names this screen to IActivityProp consumers; getProp supplies no properties.
     */
    @Nullable
    @Override
    public String activityId() {
        return "AccountLogin";
    }

    @Nullable
    @Override
    public Object getProp(@NonNull String s) {
        return null;
    }
}
