/*
 * Lets the user set a new password, typed twice, for the account passed in the intent. The done
 * button hands the account and both fields to ResetPasswordPresenter, which reports back through
 * the IResetPasswordView callbacks: progress dialog, success, an error toast, an expired-code exit
 * or degraded mode. A global layout listener watches the visible window and slides the whole
 * layout up while the soft keyboard covers the done button, then back down when the keyboard
 * closes.
 */
package com.meituan.ssologin.view.activity;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.presenter.ResetPasswordPresenter;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.IResetPasswordView;
import com.meituan.ssologin.view.widget.LoginEditText;

public class ResetPasswordActivity extends BaseActivity implements IResetPasswordView {

    public static final String INTENT_KEY_ACCOUNT = "intent_key_account";

    private ResetPasswordPresenter presenter;
    private DialogManager dialogManager;

    private String account;
    private CoordinatorLayout rootLayout;
    // Whether the layout is currently shifted up for the soft keyboard
    private boolean keyboardShown = false;
    private Button doneButton;
    private LoginEditText newPasswordEdit;
    private LoginEditText newPasswordAgainEdit;
    private TextView feedbackButton;

    private TextView backButton;



    private void initView() {
        this.rootLayout = findViewById(R.id.mRootLayout);
        this.backButton = findViewById(R.id.mBackBtn);
        this.doneButton = findViewById(R.id.mDoneBtn);
        this.newPasswordAgainEdit = findViewById(R.id.mNewPassAgainEdit);
        this.newPasswordEdit = findViewById(R.id.mNewPassEdit);
        this.feedbackButton = findViewById(R.id.reset_feed_back_btn);
        // The feedback link is hidden only when a builder is set and reports no valid contacts;
        // with no builder it stays visible.
        if(SsoLoginAgent.getInstance().getBuilder() != null && !SsoLoginAgent.getInstance().getBuilder().hasValidContacts()){
            feedbackButton.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity does not compare the two entries itself; both texts go to the
                // presenter with the account, which is null if the extra was missing.
                ResetPasswordActivity.this.presenter.resetPassword(ResetPasswordActivity.this, ResetPasswordActivity.this.account, ResetPasswordActivity.this.newPasswordEdit.getText(), ResetPasswordActivity.this.newPasswordAgainEdit.getText());
            }
        });
        this.feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the options dialog through this screen's DialogManager.
                Utils.showOptionsDialog(ResetPasswordActivity.this, ResetPasswordActivity.this.dialogManager);
            }
        });
        ViewTreeObserver observer = this.rootLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // rootBottom stays 0, meaning no shift, when the keyboard is up but the button is
                // still visible.
                int rootBottom = 0;
                Rect r = new Rect();
                ResetPasswordActivity.this.rootLayout.getWindowVisibleDisplayFrame(r);
                int rootHeight = ResetPasswordActivity.this.rootLayout.getRootView().getHeight();
                // The keyboard counts as open when more than a third of the root height lies below
                // the visible frame. Example: a 1920 px root gives a threshold of 640; a visible
                // bottom of 1100 hides 820, so it counts as open.
                int thresHold = rootHeight / 3;
                // loginBottom is the button's bottom plus the 16-unit margin returned by
                // Utils.intToDpPx.
                int loginBottom = (int) (ResetPasswordActivity.this.doneButton.getBottom() + (Utils.intToDpPx(16, ResetPasswordActivity.this.getResources().getDisplayMetrics())));
                if (((rootHeight - r.bottom)) > thresHold) {
                    // keyboardShown makes the shift run once per keyboard opening, since this
                    // listener fires on every layout pass.
                    if (!ResetPasswordActivity.this.keyboardShown) {
                        int i = r.bottom;
                        if (i < loginBottom) {
                            // Shift up by the covered part plus the margin again. Example: with
                            // loginBottom 1300, a visible bottom of 1100 and a 48 px margin, the
                            // layout moves by -(1300 - 1100 + 48) = -248 px.
                            rootBottom = (int) -(loginBottom - i + (Utils.intToDpPx(16, ResetPasswordActivity.this.getResources().getDisplayMetrics())));
                        }
                        // Set even when no shift is needed, so closing the keyboard still runs the
                        // reset.
                        ResetPasswordActivity.this.keyboardShown = true;
                        ResetPasswordActivity.this.translateRootLayout(rootBottom);
                    }
                } else if (ResetPasswordActivity.this.keyboardShown) {
                    ResetPasswordActivity.this.keyboardShown = false;
                    ResetPasswordActivity.this.resetRootLayout();
                }
            }
        });
        this.newPasswordEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Done is enabled only while both fields are non-empty; each watcher checks both
                // fields, so typing in either one updates it.
                ResetPasswordActivity.this.doneButton.setEnabled(!TextUtils.isEmpty(ResetPasswordActivity.this.newPasswordEdit.getText()) && !TextUtils.isEmpty(ResetPasswordActivity.this.newPasswordAgainEdit.getText()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.newPasswordAgainEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the first field's watcher, read through toString.
                ResetPasswordActivity.this.doneButton.setEnabled(!TextUtils.isEmpty(ResetPasswordActivity.this.newPasswordEdit.getText().toString()) && !TextUtils.isEmpty(ResetPasswordActivity.this.newPasswordAgainEdit.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Animates to an absolute translationY over 200 ms; a zero offset is skipped and the layout
     * stays where it is.
     */
    private void translateRootLayout(int dy) {
        if (dy != 0) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.rootLayout, "translationY", new float[]{(float) dy});
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * Animates back to translationY 0 over 200 ms whatever the current offset, which is harmless
     * when no shift was made.
     */
    private void resetRootLayout() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.rootLayout, "translationY", new float[]{0.0f});
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // The account may be null if the caller did not set the extra.
        this.account = getIntent().getStringExtra(INTENT_KEY_ACCOUNT);
        this.dialogManager = new DialogManager(this);
        this.presenter = new ResetPasswordPresenter(this);
        initView();
        initListeners();
    }

    @Override
    public void showProgress() {
        this.dialogManager.showProgress("请稍候");
    }

    @Override
    public void hideProgress() {
        this.dialogManager.dismissProgressDialog();
    }

    @Override
    public void onResetDone() {
        Toast.makeText(this, "重置密码成功", Toast.LENGTH_SHORT).show();
        Utils.logDebug(this,"resetPasswordSuccess 重置密码成功");
        // On success, returns to JTLoginActivity with the back_from_reset_password tag and the
        // account, then closes this screen.
        JTLoginActivity.startBackFrom(this, "back_from_reset_password", this.account);
        finish();
    }

    @Override
    public void onResetSent(String err) {
        // A failed reset only shows the message; the screen stays open so the fields can be edited
        // and sent again.
        Utils.logDebug(this,"resetPasswordFailed 重置密码失败 失败原因"+err);
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
    }

    @Override
    /**
     * 重置密码 验证码过期后返回原因
     */
    public void showResetMessage(String err) {
        // Unlike onResetSent, this closes the screen after the toast.
        Utils.logDebug(this,"onCaptchaInvalid 重置密码失败 验证码过期 失败原因"+err);
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks DialogManager to dismiss its dialogs once the activity is being destroyed.
        this.dialogManager.dismissDialogs();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void needDegraded() {
        // Shows the degraded notice and opens JTLoginActivity in degraded mode; this screen is not
        // finished.
        Toast.makeText(this, R.string.degraded_info, Toast.LENGTH_SHORT).show();
        JTLoginActivity.startDegraded(this);
    }
}
