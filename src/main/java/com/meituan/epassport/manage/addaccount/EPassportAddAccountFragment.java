/*
 * Shows a form for adding another account by login name and password, and hands the outcome of
 * that request to pluggable hooks. onCreate builds the presenter and onViewCreated wires the
 * views. A button click passes both inputs to presenter.login, and the presenter reports back
 * through onAddAccountSuccess, onAddAccountError and the loading callbacks. A hook from
 * EPassportManagerPlugins can take over either outcome, and the fragment shows its own toast only
 * when the hook declines.
 */
package com.meituan.epassport.manage.addaccount;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

public class EPassportAddAccountFragment extends BaseFragment implements IEPassportAddAccountView {
    private SimpleActionBar actionBar;
    private EPassportFormEditText accountInput;
    private EPassportFormEditText passwordInput;
    /**
     * Created in onCreate, so it already exists when any view callback calls it.
     */
    private IEPassportAddAccountPresenter presenter;

    /**
     * Builds a 24dp square checkbox whose button drawable is transparent, so only its background
     * selector shows. Its checked state drives password visibility. setChecked(false) on a new,
     * unchecked box does not fire the listener, so initViews applies the initial masking
     * separately.
     */
    private View createPasswordToggle() {
        final CheckBox passwordToggle = new CheckBox(getContext());
        int widthDips = DensityUtil.dp2px(getContext(), 24.0f);
        passwordToggle.setLayoutParams(new ViewGroup.LayoutParams(widthDips, widthDips));
        passwordToggle.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        passwordToggle.setBackgroundResource(R.drawable.epassport_login_password_img_bg);
        passwordToggle.setOnCheckedChangeListener(this::onPasswordVisibilityChanged);
        passwordToggle.setChecked(false);
        return passwordToggle;
    }

    private void initViews(View fragmentRootView) {
        actionBar = fragmentRootView.findViewById(R.id.action_bar);
        accountInput = fragmentRootView.findViewById(R.id.pfet_input_account);
        passwordInput = fragmentRootView.findViewById(R.id.pfet_input_password);
        passwordInput.addRightView(createPasswordToggle());
        // Starts masked to match the unchecked toggle.
        passwordInput.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        actionBar.setupBackNavigation();

        Button loginBtn = fragmentRootView.findViewById(R.id.account_login_btn);
        loginBtn.setOnClickListener(this::onLoginClick);

        // the login button is enabled only while both inputs are filled
        StateObservable.create()
                .addObservable(accountInput.getEditText())
                .addObservable(passwordInput.getEditText())
                .bindView(loginBtn);
    }

    /**
     * Switches the password field between masked and plain display. The null guards make it a
     * no-op if the field or its EditText is missing.
     */
    private void onPasswordVisibilityChanged(CompoundButton button, boolean isChecked) {
        if (passwordInput != null) {
            EditText passwordEditText = passwordInput.getEditText();
            if (passwordEditText != null) {
                if (isChecked) {
                    // show the password in plain text
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // mask the password
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // keep the cursor at the end of the text
                passwordEditText.setSelection(passwordEditText.length());
            }
        }
    }

    // IEPassportAddAccountView

    @Override
    public void onAddAccountError(Throwable throwable) {
        // Only ServerException errors reach the user, and only when the add-account hook returns
        // false. Any other throwable is dropped without a message.
        if (throwable instanceof ServerException &&
                !EPassportManagerPlugins.getAccountAddHook().interceptAddAccountError(getActivity(), throwable)) {
            showToastMessage(((ServerException) throwable).getErrorMessage());
        }
    }

    @Override
    public void onAddAccountSuccess(TokenBaseModel token) {
        // A true result means the hook has handled success itself, so the fragment neither toasts
        // nor closes.
        if (EPassportManagerPlugins.getAccountAddHook().interceptAddAccountSuccess(getActivity(), token)) {
        } else {
            showToastMessage("账号添加成功");
            // Requires the fragment to still be attached, since getActivity() is dereferenced.
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EPassportAddAccountPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's subscriptions so that a response arriving after destruction does
        // not call back into this fragment.
        presenter.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are wired only after inflation, because initViews looks them up in the inflated
        // root.
        initViews(view);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_add_account, container, false);
    }

    public static EPassportAddAccountFragment newInstance() {
        return new EPassportAddAccountFragment();
    }

    private void onLoginClick(View view) {
        // Passes the current text of both fields unchanged; nothing is trimmed or validated here.
        presenter.login(accountInput.getText(), passwordInput.getText());
    }

    @Override
    public void hideLoading() {
        showProgress(true);
    }

    @Override
    public void showLoading() {
        showProgress(false);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Gives the presenter the host activity for its verification flow; this is null if the
        // fragment is detached.
        return getActivity();
    }
}
