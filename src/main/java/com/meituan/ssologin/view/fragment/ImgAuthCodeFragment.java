/*
 * Shows a dialog that loads an image captcha through ImgCaptchaPresenter and lets the user type
 * the code. The code is sent for verification as soon as it has exactly four characters. onCreate
 * reads the account and an origin value from the arguments and builds the presenter with this view
 * and that value. onViewCreated asks for the first image, and onStart binds the listeners. The
 * ICaptchaView callbacks then swap the status icon, the error text and the alpha of the progress
 * bar. Confirm and cancel go to an optional DialogManager listener, which must be set before the
 * user acts or those events reach no one.
 */
package com.meituan.ssologin.view.fragment;

import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.presenter.ImgCaptchaPresenter;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.activity.JTLoginActivity;
import com.meituan.ssologin.view.api.ICaptchaView;

public class ImgAuthCodeFragment extends DialogFragment implements ICaptchaView {
  /**
   * Bundle keys; both factory methods write both of them.
   */
  private static String KEY_ACCOUNT = "key_account";
  private static String KEY_FROM = "key_from";
  private String account = "";
  private EditText codeEdit;
  private TextView confirmBtn;
  private ImageView codeImg;
  private ImageView doneImg;
  private TextView errorText;
  private ProgressBar codeProgress;
  private ImgCaptchaPresenter presenter;
  /**
   * Default origin value, used by newInstance and as the starting value of from; it is static and
   * not final, so changing it affects later instances.
   */
  public static int defaultFrom = 0;

  public static ImgAuthCodeFragment newInstance(String mobileEmail) {
    Bundle args = new Bundle();
    args.putString(KEY_ACCOUNT, mobileEmail);
    args.putInt(KEY_FROM, defaultFrom);
    ImgAuthCodeFragment fragment = new ImgAuthCodeFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Same as newInstance but with an origin chosen by the caller, such as fromDialog.
   */
  public static ImgAuthCodeFragment newInstanceFrom(String mobileEmail, int from) {
    Bundle args = new Bundle();
    args.putString(KEY_ACCOUNT, mobileEmail);
    args.putInt(KEY_FROM, from);
    ImgAuthCodeFragment fragment = new ImgAuthCodeFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The style is set here because setStyle has to come before the dialog is created.
    setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
    Bundle args = getArguments();
    if (args != null) {
      // If the key is missing, getString gives null, which the isEmpty check in submitImgCode
      // treats as empty.
      account = args.getString(KEY_ACCOUNT);
      // The containsKey check keeps the field's starting value instead of getInt's fallback of 0.
      if (args.containsKey(KEY_FROM)) {
        from = args.getInt(KEY_FROM);
      }
    }
    // Built after from is read, so the presenter receives the value from the arguments.
    presenter = new ImgCaptchaPresenter(this, from);
  }


  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    Utils.logDebug(this, "取消输入图形验证码了");
    if (customDialogListener != null) {
      customDialogListener.onCancel();
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.img_auth_code_dialog, container, false);
    codeEdit = (EditText) view.findViewById(R.id.mEdit);
    confirmBtn = (TextView) view.findViewById(R.id.mConfirmBtn);
    codeImg = (ImageView) view.findViewById(R.id.mCodeImg);
    doneImg = (ImageView) view.findViewById(R.id.mDoneImg);
    errorText = (TextView) view.findViewById(R.id.mErrorText);
    codeProgress = (ProgressBar) view.findViewById(R.id.mCodeProgress);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Listeners are bound here, after onCreateView has found the views.
    bindListeners();
  }

  @Override
  public void onStop() {
    super.onStop();
    // This clear fires onTextChanged with empty text, which the isEmpty check ignores.
    codeEdit.setText("");
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The first image is requested once codeImg exists to receive it.
    refreshCaptcha();
  }

  private void refreshCaptcha() {
    // The risk context is built from the activity, so nothing is requested while detached.
    if (getActivity() == null) {
      return;
    }
    presenter.loadCaptcha(Utils.buildDefaultRiskContext(getActivity()));
  }

  private void bindListeners() {
    confirmBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (customDialogListener != null) {
          customDialogListener.onConfirm();
        }
        // State loss is allowed so that a dismiss after onSaveInstanceState does not throw.
        dismissAllowingStateLoss();
      }
    });
    codeEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
          // The code is verified as soon as four characters are entered
          if (s.length() == 4) {
            submitImgCode();
          } else {
            // For any other length, such as 3 or 5, the result icon and error are hidden and
            // confirm is disabled. Deleting back to four characters submits again.
            errorText.setAlpha(0);
            doneImg.setAlpha(0);
            confirmBtn.setEnabled(false);
          }
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    codeImg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        refreshCaptcha();
      }
    });
  }

  private void submitImgCode() {
    String imgAuthCode = codeEdit.getText().toString();
    // An empty or null account only logs; the user gets no feedback.
    if (!TextUtils.isEmpty(account)) {
      verifyImgCode(account, AppInfo.getInstance().getDeviceId(), imgAuthCode);
    } else {
      Utils.logDebug(this, "misMobileEmail为空，无法验证图形验证码");
    }

  }

  /**
   * Unlike showCaptchaFailed, this keeps the current image.
   */
  @Override
  public void showCaptchaError(String msg) {
    confirmBtn.setEnabled(false);
    doneImg.setImageResource(R.drawable.ic_error_red_24dp);
    errorText.setText(msg);
    errorText.setAlpha(1.0F);
  }

  @Override
  public void showCaptchaRefreshed(String msg) {
    // Shows the re-get drawable in place of the captcha, so the user can tap it to load a new one.
    codeImg.setImageResource(R.drawable.re_get_captcha);
    if (getActivity() != null) {
      Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

  }

  @Override
  public void showCaptchaFailed(String message) {
    confirmBtn.setEnabled(false);
    doneImg.setImageResource(R.drawable.ic_error_red_24dp);
    errorText.setText(message);
    errorText.setAlpha(1.0F);
    // Loads a new image so the next try is checked against a fresh captcha.
    refreshCaptcha();
  }

  @Override
  public void needDegraded() {
    // Does nothing while detached; otherwise it shows a toast, starts the degraded login and
    // closes the dialog.
    if (getActivity() != null) {
      Toast.makeText(getActivity(), R.string.degraded_info, Toast.LENGTH_SHORT).show();
      JTLoginActivity.startDegraded(getActivity());
      dismissAllowingStateLoss();
    }

  }

  @Override
  public void hideProgress() {
    // Fades the spinner out and the status icon in over 300 ms. Alpha is used instead of
    // visibility, so the layout does not shift.
    ObjectAnimator progressAnimator =
            ObjectAnimator.ofFloat(codeProgress, "alpha", 0.0F);
    progressAnimator.setDuration(300);
    progressAnimator.start();
    ObjectAnimator doneAnimator = ObjectAnimator.ofFloat(doneImg, "alpha", 1.0F);
    doneAnimator.setDuration(300);
    doneAnimator.start();
  }

  @Override
  public void showCaptchaSuccess() {
    // The icon set here is only seen once doneImg's alpha is above 0, which hideProgress does.
    confirmBtn.setEnabled(true);
    doneImg.setImageResource(R.drawable.ic_done_24dp);
  }

  @Override
  public void showProgress() {
    ObjectAnimator progressAnimator =
            ObjectAnimator.ofFloat(codeProgress, "alpha", 1.0F);
    progressAnimator.setDuration(300);
    progressAnimator.start();
  }

  @Override
  public void showCaptchaImage(String base64) {
    if (getActivity() != null) {
      Glide.with(getActivity())
              .load(Base64.decode(base64, Base64.DEFAULT))
              .placeholder(R.drawable.img_auth_code_default_bg)
              .dontAnimate()
              .error(R.drawable.ic_default_avatar)
              .into(codeImg);
    }
  }

  private void verifyImgCode(String misMobileEmail, String devId, String imgCode) {
    presenter.verifyCaptcha(getActivity(), misMobileEmail, devId, imgCode);
  }

  /**
   * Optional and public; every use checks it for null.
   */
  public DialogManager.OnCustomDialogListener customDialogListener;

  public void setOnCustomDialogListener(DialogManager.OnCustomDialogListener customDialogListener) {
    this.customDialogListener = customDialogListener;
  }

  /**
   * Origin value given to the presenter. The field is set when the object is built, before
   * onCreate may overwrite it.
   */
  private int from = defaultFrom;
  public static int fromDialog = 1;

}
