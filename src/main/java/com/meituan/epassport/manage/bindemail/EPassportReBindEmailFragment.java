/*
 * Drives a two-step screen that rebinds an account's email. Step 0 verifies a code sent to the old
 * address, which comes read-only from the launching intent; step 1 sends a code to a new address
 * and submits the binding. onCreate builds the presenter before onCreateView, because view setup
 * adds RxBinding subscriptions to the presenter's shared CompositeSubscription, which onDestroy
 * clears. stepIndex decides which pair of inputs enables the next button and which presenter call
 * a click makes. Presenter callbacks on this view advance the step, show toasts or dialogs, or
 * finish the activity, and the bind and code failure callbacks first let the bind-email plugin
 * hook consume the error.
 */
package com.meituan.epassport.manage.bindemail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.TipsDialog;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class EPassportReBindEmailFragment
    extends BaseFragment
    implements IEPassportRebindEmailView {

  private EPassportRebindEmailPresenter presenter;
  /**
   * Current step: 0 for verifying the old email and 1 for binding the new one. It indexes the
   * StepView titles, and onNextClicked and checkInputsValid read it at the moment of each event.
   */
  private int stepIndex = 0;
  private SimpleActionBar actionBar;
  private EPassportFormEditText oldEmailInput;
  private EPassportFormEditText oldSmsCodeInput;
  private EPassportFormEditText newEmailInput;
  private EPassportFormEditText newSmsCodeInput;
  /**
   * Countdown buttons are built in code and attached to the right of the code inputs rather than
   * declared in the layout. They stay null if the matching input was not found.
   */
  private CountdownButton oldEmailCodeButton;
  private CountdownButton newEmailCodeButton;
  private Button nextButton;
  private StepView stepView;
  private ViewFlipper flipper;

  /**
   * Builds the old-email code button at 110dp wide, centres it vertically and attaches it to the
   * old code input. Clicks are throttled so a double tap sends one request, and the subscription
   * lives in the presenter's composite so it is dropped on destroy; the presenter must therefore
   * already exist here.
   */
  private void setupOldEmailCodeButton() {
    // Nothing is built if the input is missing, which leaves oldEmailCodeButton null;
    // onOldEmailCodeSent checks for that.
    if (oldSmsCodeInput == null) {
      return;
    }

    oldEmailCodeButton = new CountdownButton(getContext());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewUtils.dpToPx(getContext(), 110f),
        ViewGroup.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER_VERTICAL;
    oldEmailCodeButton.setLayoutParams(params);
    oldEmailCodeButton.setTextColor(
        BizThemeManager.theme.getTextColor());
    oldEmailCodeButton.setTextSize(14);
    oldEmailCodeButton.setBackgroundColor(
        ContextCompat.getColor(getContext(),
            R.color.epassport_color_transparent));
    oldEmailCodeButton.setText(
        EpassportTextUtils.translate("ep_sdk_get_verification_code", StringUtils.getAppString(R.string.epassport_retrieve_code)));
    oldEmailCodeButton.setNeedThemeColor(true);

    presenter.getSubscriptions().add(RxView
        .clicks(oldEmailCodeButton)
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(this::onRequestOldEmailCode));

    // When the countdown ends, onOldEmailCountdownFinished hands control back to the button
    // through restoreEnabledIfFinished.
    oldEmailCodeButton.setCompletionListener(EPassportReBindEmailFragment.this::onOldEmailCountdownFinished);
    oldSmsCodeInput.addRightView(oldEmailCodeButton);
  }

  /**
   * Same construction as the old-email button, but for the new-email code input. Its enabled state
   * is also driven by updateNewCodeButton from the new email text.
   */
  private void setupNewEmailCodeButton() {
    if (newSmsCodeInput == null) {
      return;
    }

    newEmailCodeButton = new CountdownButton(getContext());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewUtils.dpToPx(getContext(), 110f),
        ViewGroup.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER_VERTICAL;
    newEmailCodeButton.setLayoutParams(params);
    newEmailCodeButton.setTextColor(
        BizThemeManager.theme.getTextColor());
    newEmailCodeButton.setTextSize(14);
    newEmailCodeButton.setBackgroundColor(
        ContextCompat.getColor(getContext(),
            R.color.epassport_color_transparent));
    newEmailCodeButton.setText(
        EpassportTextUtils.translate("ep_sdk_get_verification_code", StringUtils.getAppString(R.string.epassport_retrieve_code)));
    newEmailCodeButton.setNeedThemeColor(true);

    // throttleFirst passes the first click and drops any others that arrive within the following
    // second.
    presenter.getSubscriptions().add(RxView
        .clicks(newEmailCodeButton)
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(this::onRequestNewEmailCode));

    newEmailCodeButton.setCompletionListener(EPassportReBindEmailFragment.this::onNewEmailCountdownFinished);
    newSmsCodeInput.addRightView(newEmailCodeButton);
  }

  /**
   * Returns false and shows a localized format error when RegularUtils.isEmail rejects the text;
   * callers then skip the request.
   */
  private boolean validateEmail(String emailNumber) {
    if (!RegularUtils.isEmail(emailNumber)) {
      showToastMessage(EpassportTextUtils.translate("ep_sdk_the_email_number_format_is_incorrect", StringUtils.getAppString(R.string.epassport_email_format_error)));
      return false;
    }
    return true;
  }

  /**
   * Looks up and labels every view, then wires behaviour. The order matters: both code-button
   * setups need the code inputs found above. bindActions must run after the buttons exist, because
   * updateNewCodeButton touches newEmailCodeButton as soon as it subscribes.
   */
  private void initViews(View root) {
    oldEmailInput = root.findViewById(R.id.et_old_email);
    // The old address is display only. It is filled from the intent below and still feeds the step
    // 0 validity check.
    oldEmailInput.getEditText().setFocusable(false);
    oldEmailInput.setLabelViewText(EpassportTextUtils.translate("ep_sdk_mailbox", StringUtils.getAppString(R.string.epassport_email_number)));

    oldSmsCodeInput = root.findViewById(R.id.et_old_sms_code);
    oldSmsCodeInput.setLabelViewText(EpassportTextUtils.translate("ep_sdk_verification_code", StringUtils.getAppString(R.string.epassport_email_code)));
    oldSmsCodeInput.setContentViewHint(EpassportTextUtils.translate("ep_sdk_enter_email_verification_code", StringUtils.getAppString(R.string.epassport_input_email_code_tips)));

    actionBar = root.findViewById(R.id.action_bar);
    actionBar.setTitle(EpassportTextUtils.translate("ep_sdk_bind_email", StringUtils.getAppString(R.string.epassport_bind_email)));

    newEmailInput = root.findViewById(R.id.et_email);
    newEmailInput.setLabelViewText(EpassportTextUtils.translate("ep_sdk_mailbox", StringUtils.getAppString(R.string.epassport_email_number)));
    newEmailInput.setContentViewHint(EpassportTextUtils.translate("ep_sdk_enter_email_address", StringUtils.getAppString(R.string.epassport_input_email_number)));

    newSmsCodeInput = root.findViewById(R.id.et_sms_code);
    newSmsCodeInput.setLabelViewText(EpassportTextUtils.translate("ep_sdk_verification_code", StringUtils.getAppString(R.string.epassport_email_code)));
    newSmsCodeInput.setContentViewHint(EpassportTextUtils.translate("ep_sdk_enter_email_verification_code", StringUtils.getAppString(R.string.epassport_input_email_code_tips)));

    nextButton = root.findViewById(R.id.bindBut);
    nextButton.setText(EpassportTextUtils.translate("ep_sdk_next_step", StringUtils.getAppString(R.string.epassport_next_step)));
    nextButton.setBackgroundResource(BizThemeManager.theme.getButtonBackground());

    stepView = root.findViewById(R.id.step_header);
    // Adapter with two fixed titles. getTitle returns null for any position past the array, and
    // getCount is fixed at 2 regardless of the array.
    stepView.setAdapter(new StepView.StepAdapter() {
      String[] titles = {
          EpassportTextUtils.translate("ep_sdk_verify_the_original_email_address", StringUtils.getAppString(R.string.epassport_check_previous_email)),
          EpassportTextUtils.translate("ep_sdk_bind_a_new_email_address", StringUtils.getAppString(R.string.epassport_bind_new_email)),
      };

      @Override
      public String getTitle(int position) {
        if (position < titles.length) {
          return titles[position];
        }
        return null;
      }

      @Override
      public int getCount() {
        return 2;
      }
    });
    // Starts at whatever stepIndex holds, which is 0 for a new fragment.
    stepView.setStepPosition(stepIndex);

    flipper = root.findViewById(R.id.mFlipper);

    // getOldEmail reads the email_num extra from the host activity's intent.
    this.oldEmailInput.setText(getOldEmail());

    this.setupOldEmailCodeButton();
    this.setupNewEmailCodeButton();
    this.bindActions();
  }

  /**
   * Moves from step 0 to step 1. It increments stepIndex before updating the StepView, flips the
   * page and relabels the button. The button is disabled by hand because the combineLatest check
   * reruns only when one of the four texts changes; until the user types, the button would
   * otherwise keep the enabled state computed for step 0.
   */
  private void advanceStep() {
    stepView.setStepPosition(++stepIndex);
    flipper.showNext();
    nextButton.setText(EpassportTextUtils.translate("ep_sdk_complete", StringUtils.getAppString(R.string.epassport_complete)));
    nextButton.setEnabled(false);
  }

  /**
   * RxTextView.textChanges emits the current text when subscribed, so the new code button and the
   * next button get an initial state at once.
   */
  private void bindActions() {
    actionBar.setupBackNavigation();

    this.presenter.getSubscriptions()
        .add(RxTextView
            .textChanges(newEmailInput.getEditText())
            .subscribe(this::updateNewCodeButton));

    // Next clicks are throttled to one per second before onNextClicked dispatches on the current
    // step.
    this.presenter.getSubscriptions()
        .add(RxView
            .clicks(nextButton)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onNextClicked));

    // combineLatest first emits once each of the four streams has emitted, which textChanges does
    // on subscription, and then on every edit. checkInputsValid looks only at the pair for the
    // current step.
    this.presenter.getSubscriptions()
        .add(Observable
            .combineLatest(
                RxTextView.textChanges(oldEmailInput.getEditText()),
                RxTextView.textChanges(oldSmsCodeInput.getEditText()),
                RxTextView.textChanges(newEmailInput.getEditText()),
                RxTextView.textChanges(newSmsCodeInput.getEditText()),
                this::checkInputsValid
            )
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(this::updateNextButton));
  }

  /**
   * Validates the typed new address first, so no code request goes out for a malformed email.
   */
  private void onRequestNewEmailCode(Void view) {
    String newEmail = getNewEmail();
    if (validateEmail(newEmail)) {
      this.presenter.requestEmailCode(newEmail);
    }
  }

  /**
   * Step 0 sends the old-email code for verification; the step advances only when the presenter
   * later calls onEmailVerified. Step 1 submits a non-forced bind. Both branches record a click
   * event that carries the mask_login intent extra as accountName, and in step 1 the event is
   * recorded even when email validation fails.
   */
  private void onNextClicked(Void view) {
    // 校验旧邮箱
    if (stepIndex == 0) {
      String code = getOldSmsCode();
      this.presenter.verifyOldEmail(code);

      Map<String, Object> mapCustom = new HashMap<>();
      Map<String, Object> map = new HashMap<>();
      map.put("accountName", getFragmentActivity().getIntent().getStringExtra("mask_login"));
      mapCustom.put("custom", map);
      StatUtil.trackClick("43236121", "c_merchant_ke5umtgw",
          "b_merchant_uqc4ep5j_mc", mapCustom);

    } else if (stepIndex == 1) {
      String newEmail = getNewEmail();
      if (validateEmail(newEmail)) {
        String newSmsCode = getNewSmsCode();
        // A forceBind of 0 is the first attempt. If the server answers 1018,
        // showAlreadyBoundDialog resubmits the same params with forcebind set to 1.
        this.presenter.bindEmailForced(newEmail, newSmsCode, 0);
      }

      Map<String, Object> mapCustom = new HashMap<>();
      Map<String, Object> map = new HashMap<>();
      map.put("accountName", getFragmentActivity().getIntent().getStringExtra("mask_login"));
      mapCustom.put("custom", map);
      StatUtil.trackClick("43236121", "c_merchant_ke5umtgw",
          "b_merchant_w7fzk38v_mc", mapCustom);

    }
  }

  private Boolean checkInputsValid(
      CharSequence oldEmailNumber,
      CharSequence oldSmsCode,
      CharSequence newEmailNumber,
      CharSequence newSmsCode) {
    if (stepIndex == 0) {
      return StringUtils.noneBlank(oldEmailNumber, oldSmsCode);
    } else {
      return StringUtils.noneBlank(newEmailNumber, newSmsCode);
    }
  }

  /**
   * Closes the dialog and finishes the host activity, which ends the flow.
   */
  private void onSubmittedDialogConfirmed(TipsDialog dialog) {
    dialog.dismiss();
    getActivity().finish();
  }

  /**
   * The presenter calls this for server code 1056. The throwable is not read, and the dialog's
   * only button ends the flow through onSubmittedDialogConfirmed.
   */
  @Override
  public void showChangeRequestSubmitted(Throwable e) {
    TipsDialog
        .create(this.getFragmentActivity())
        .setTitleText(EpassportTextUtils.translate("ep_sdk_bind_failed", StringUtils.getAppString(R.string.epassport_phone_bind_fail)))
        .setTipsText(EpassportTextUtils.translate("ep_sdk_change_request_submitted", "您的变更申请已提交，我们已将相关信息发送至商家法人、签约人预留手机进行认证，待其完成确认后即可完成变更流程，请耐心等候！"))
        .setButtonText(EpassportTextUtils.translate("ep_sdk_i_know", StringUtils.getAppString(R.string.epassport_i_know)),
            this::onSubmittedDialogConfirmed)
        .show();
  }

  @Override
  public void onEmailVerified() {
    ToastUtil.showToastSafely(getFragmentActivity(), EpassportTextUtils.translate("ep_sdk_email_verification_successful", StringUtils.getAppString(R.string.epassport_email_verify_success)));
    advanceStep();
  }

  /**
   * Returns early if the activity has already finished, then lets the plugin hook take over. The
   * default toast and finish run only when the hook returns false.
   */
  @Override
  public void onBindEmailSuccess(String newEmail) {
    if (LifecycleUtils.isActivityFinished(getActivity())) {
      return;
    }

    if (EPassportManagerPlugins
        .getBindEmailHook()
        .onBindEmailSucceeded(getFragmentActivity(), newEmail)) {
      return;
    }

    ToastUtil.showToastSafely(getFragmentActivity(), EpassportTextUtils.translate("ep_sdk_bind_success", StringUtils.getAppString(R.string.epassport_bind_success)));
    getFragmentActivity().finish();
  }

  /**
   * Uses the same lifecycle and hook checks as the success path. Once the hook declines, only a
   * ServerException produces a toast.
   */
  @Override
  public void onBindEmailError(Throwable throwable) {
    if (LifecycleUtils.isActivityFinished(getActivity())) {
      return;
    }

    if (EPassportManagerPlugins
        .getBindEmailHook()
        .onBindEmailFailed(getFragmentActivity(), throwable)) {
      return;
    }

    if (throwable instanceof ServerException) {
      showToastMessage(((ServerException) throwable).getErrorMessage());
    }

  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The presenter is created here, before onCreateView, because view setup adds subscriptions to
    // it.
    presenter = new EPassportRebindEmailPresenter(this);

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.epassport_fragment_rebind_email, container, false);
    initViews(root);
    return root;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the presenter's composite, which also unsubscribes the click and text streams this
    // fragment added to it.
    this.presenter.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();

    // Records a page view each time the fragment starts, tagged with the mask_login extra as
    // accountName.
    Map<String, Object> mapCustom = new HashMap<>();
    Map<String, Object> map = new HashMap<>();
    map.put("accountName", getFragmentActivity().getIntent().getStringExtra("mask_login"));
    mapCustom.put("custom", map);
    StatUtil.trackPageStart("43236121", "c_merchant_ke5umtgw", mapCustom);

  }

  /**
   * Shows the server message in a confirmation dialog. Confirming changes the same params map that
   * failed, setting forcebind to 1, and resubmits it. Cancelling does nothing.
   */
  @Override
  public void showAlreadyBoundDialog(Map<String, String> params, String message) {
    EPassportAlreadyBindEmailDialog dialog = new EPassportAlreadyBindEmailDialog();

    Bundle bundle = new Bundle();
    bundle.putString("content", message);
    dialog.setArguments(bundle);

    dialog.setButtonClickListener(
        new EPassportAlreadyBindEmailDialog.OnDialogButtonClickListener() {
          @Override
          public void onConfirm() {
            params.put("forcebind", String.valueOf(1));
            presenter.submitBindEmail(params);
          }

          @Override
          public void onCancel() {

          }
        });

    dialog.show(getFragmentManager(), "dialog");
  }

  /**
   * After the lifecycle and hook checks, this shows the throwable's message when there is one, and
   * for a ServerException it also shows its error message.
   */
  @Override
  public void onSendOldEmailCodeError(Throwable error) {
    if (LifecycleUtils.isActivityFinished(getActivity())) {
      return;
    }

    if (EPassportManagerPlugins
        .getBindEmailHook()
        .onSendOldEmailCodeFailed(getFragmentActivity(), error)) {
      return;
    }
    if (error.getMessage() != null) {
      showToastMessage(error.getMessage());
    }

    if (error instanceof ServerException) {
      showToastMessage(((ServerException) error).getErrorMessage());
    }
  }

  @Override
  public void onSendEmailCodeError(Throwable error) {
    if (LifecycleUtils.isActivityFinished(getActivity())) {
      return;
    }

    if (EPassportManagerPlugins
        .getBindEmailHook()
        .onSendEmailCodeFailed(getFragmentActivity(), error)) {
      return;
    }

    if (error instanceof ServerException) {
      showToastMessage(((ServerException) error).getErrorMessage());
    }

  }

  @Override
  public void onVerifyOldEmailCodeError(Throwable error) {
    if (LifecycleUtils.isActivityFinished(getActivity())) {
      return;
    }

    if (EPassportManagerPlugins
        .getBindEmailHook()
        .onVerifyOldEmailCodeFailed(getFragmentActivity(), error)) {
      return;
    }

    if (error instanceof ServerException) {
      showToastMessage(((ServerException) error).getErrorMessage());
    }

  }

  /**
   * Runs after the new-email code request succeeds. The button is null if the code input was
   * missing, hence the check.
   */
  @Override
  public void onNewEmailCodeSent() {
    if (this.newEmailCodeButton != null) {
      this.newEmailCodeButton.cancelCountdown();
    }
  }

  @Override
  public void onOldEmailCodeSent() {
    if (this.oldEmailCodeButton != null) {
      this.oldEmailCodeButton.cancelCountdown();
    }
  }

  @Override
  public void showLoading() {
    this.showProgress(true);
  }

  @Override
  public void hideLoading() {
    this.showProgress(false);
  }

  /**
   * These getters return trimmed input text and assume initViews has already found the views.
   */
  private String getOldSmsCode() {
    return this.oldSmsCodeInput.getText().trim();
  }

  private String getNewSmsCode() {
    return this.newSmsCodeInput.getText().trim();
  }

  private String getNewEmail() {
    return this.newEmailInput.getText().trim();
  }

  public static EPassportReBindEmailFragment newInstance() {
    return new EPassportReBindEmailFragment();
  }

  /**
   * Reads the old address from the host activity's intent, so the fragment must be attached.
   */
  private String getOldEmail() {
    return getFragmentActivity()
        .getIntent()
        .getStringExtra("email_num");
  }

  private void onRequestOldEmailCode(Void view) {
    presenter.requestOldEmailCode();
  }

  private void onOldEmailCountdownFinished() {
    this.oldEmailCodeButton.restoreEnabledIfFinished();
  }

  private void onNewEmailCountdownFinished() {
    this.newEmailCodeButton.restoreEnabledIfFinished();
  }

  /**
   * Enables the new-email code button as soon as the field holds any text; the format is checked
   * only on click, by validateEmail.
   */
  private void updateNewCodeButton(CharSequence newEmail) {
    newEmailCodeButton.setEnabled(!TextUtils.isEmpty(newEmail.toString()));
  }

  private void updateNextButton(Boolean next) {
    this.nextButton.setEnabled(next);
  }

  @Override
  public void onAccountInfoError(Throwable throwable) {
    // do nothing
  }

  @Override
  public void showBizAccount(BizInfoResult bizAccount) {

  }

  /**
   * Exposes the host activity to the presenter for VerifyTransform and to the hook calls in this
   * class. getActivity returns null when the fragment is detached.
   */
  @Override
  public FragmentActivity getFragmentActivity() {
    return getActivity();
  }
}
