/*
 * Shows a dialog where the user edits the login name, merchant name or contact of the account in
 * the "user" argument, and only the fields its NeedChangeModel flags are shown. Each edit runs
 * refreshChangeState, which compares hashes of the trimmed input with the starting values and
 * enables the confirm button only when every flagged field differs. Confirming validates the
 * flagged fields, then makes one presenter request per flagged field, and the presenter reports
 * back through onSuccess or onFail. On success the flags are cleared, the new values are written
 * into the model, and the model is saved and passed to dialogListener before the dialog closes.
 * Skipping saves the model unchanged, and the back arrow logs the account out.
 */
package com.meituan.epassport.manage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.SimpleDialogFragment;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.extra.Utils;
import com.meituan.epassport.base.network.ILogoutCallback;
import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.NeedChangeModel;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.EncodingUtil;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.utils.ViewUtils;

/**
 * Serves as the presenter's view and as the one TextWatcher shared by all three inputs, so an edit
 * in any field re-evaluates every flagged field together.
 */
public class SensitiveModifyFragment extends SimpleDialogFragment
        implements SensitiveModifyConcat.View, TextWatcher {

    private SimpleActionBar actionBar;
    private LinearLayout accountWrapper;
    private LinearLayout shopWrapper;
    private LinearLayout contactWrapper;
    private TextView loginHint;
    private TextView shopnameHint;
    private TextView contactHint;
    private EditText loginInput;
    private EditText shopnameInput;
    private EditText contactInput;
    private TextView skipButton;
    private Button confirmButton;
    private SensitiveModifyPresenter presenter;

    /**
     * Hashes of the starting account values, 0 when a value is null or empty. They are taken from
     * the trimmed values, as refreshChangeState hashes trimmed input.
     */
    private int initailLoginHash = 0;
    private int initialShopnameHash = 0;
    private int initialContactHash = 0;

    /**
     * Read from the arguments in onCreate. onSuccess changes its flags and account fields in place
     * before saving it, so the listener receives this same instance.
     */
    private TokenBaseModel tokenModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter keeps this fragment as its view, and onDestroy releases the presenter's
        // pending requests.
        presenter = new SensitiveModifyPresenter(this);
        // This has to happen here, before onViewCreated, because the starting hashes and the null
        // checks there both depend on it.
        tokenModel = (TokenBaseModel) getArguments().get("user");
        if (tokenModel != null && tokenModel.getBizAcct() != null) {
            AccountInfo account = tokenModel.getBizAcct();
            // Trimming before hashing keeps the comparison fair: a starting value of " Shop " and
            // an input of "Shop" trim to the same text, so they count as unchanged and the hint
            // stays visible.
            initailLoginHash = TextUtils.isEmpty(account.getLogin()) ? 0 : account.getLogin().trim().hashCode();
            initialShopnameHash = TextUtils.isEmpty(account.getName()) ? 0 : account.getName().trim().hashCode();
            initialContactHash = TextUtils.isEmpty(account.getContact()) ? 0 : account.getContact().trim().hashCode();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a model, its flags and its account there is nothing to edit. The dialog closes
        // and returns before any view is looked up or any listener is attached.
        if (tokenModel == null || tokenModel.getNeedChange() == null || tokenModel.getBizAcct() == null) {
            dismiss();
            return;
        }

        actionBar = (SimpleActionBar) view.findViewById(R.id.weak_action_bar);
        actionBar.setTitle(EpassportTextUtils.translate("ep_sdk_modifying_sensitive_information",
                StringUtils.getAppString(R.string.epassport_title_sensetive_modify)));

        accountWrapper = (LinearLayout) view.findViewById(R.id.lv_account_wrapper);
        loginHint = (TextView) view.findViewById(R.id.tv_hint_login);
        loginHint.setText(EpassportTextUtils.translate("ep_sdk_login_name_contains_sensitive_information",
                StringUtils.getAppString(R.string.epassport_sensetive_account)));
        shopWrapper = (LinearLayout) view.findViewById(R.id.lv_shop_wrapper);
        shopnameHint = (TextView) view.findViewById(R.id.tv_hint_shopname);
        shopnameHint.setText(EpassportTextUtils.translate(
                "ep_sdk_the_merchant_name_contains_sensitive_information_please_modify_it",
                StringUtils.getAppString(R.string.epassport_sensetive_shopname)));
        contactWrapper = (LinearLayout) view.findViewById(R.id.lv_contact_wrapper);
        contactHint = (TextView) view.findViewById(R.id.tv_hint_contact);
        contactHint.setText(EpassportTextUtils.translate(
                "ep_sdk_the_contact_person_has_sensitive_information_please_modify_it",
                StringUtils.getAppString(R.string.epassport_sensetive_contact)));

        TextView tvLogin = (TextView) view.findViewById(R.id.tv_account);
        tvLogin.setText(EpassportTextUtils.translate("ep_sdk_login_name",
                StringUtils.getAppString(R.string.epassport_str_loginname)));
        TextView tvShop = (TextView) view.findViewById(R.id.tv_shopname);
        tvShop.setText(EpassportTextUtils.translate("ep_sdk_merchant_namej23",
                StringUtils.getAppString(R.string.epassport_str_shopname)));
        TextView tvContact = (TextView) view.findViewById(R.id.tv_contact);
        tvContact.setText(EpassportTextUtils.translate("ep_sdk_contact_person",
                StringUtils.getAppString(R.string.epassport_str_contcat)));
        loginInput = (EditText) view.findViewById(R.id.et_account);
        contactInput = (EditText) view.findViewById(R.id.et_contact);
        shopnameInput = (EditText) view.findViewById(R.id.et_shopname);

        final NeedChangeModel needChangeModel = tokenModel.getNeedChange();

        // Two flags share the login row: both a sensitive login and a repeated login need the
        // login edited.
        accountWrapper.setVisibility(
                needChangeModel.isNeedChangeLogin() || needChangeModel.isNeedChangeRepetition() ?
                        View.VISIBLE :
                        View.GONE);
        shopWrapper.setVisibility(
                needChangeModel.isNeedChangeName() ? View.VISIBLE : View.GONE);
        contactWrapper.setVisibility(
                needChangeModel.isNeedChangeContact() ? View.VISIBLE : View.GONE);

        final AccountInfo accountInfo = tokenModel.getBizAcct();
        // Each input starts with the current value, and the cursor is put at the end so typing
        // appends to it.
        shopnameInput.setText(accountInfo.getName() == null ? "" : accountInfo.getName());
        loginInput.setText(accountInfo.getLogin() == null ? "" : accountInfo.getLogin());
        contactInput.setText(accountInfo.getContact() == null ? "" : accountInfo.getContact());
        shopnameInput.setSelection(
                accountInfo.getName() == null ? 0 : accountInfo.getName().length());
        loginInput.setSelection(accountInfo.getLogin() == null ? 0 : accountInfo.getLogin().length());
        contactInput.setSelection(
                accountInfo.getContact() == null ? 0 : accountInfo.getContact().length());

        confirmButton = (Button) view.findViewById(R.id.btn_modify);
        confirmButton.setText(EpassportTextUtils.translate("ep_sdk_confirm_modifications",
                StringUtils.getAppString(R.string.epassport_sensetive_btn_modify)));
        confirmButton.setOnClickListener(this::submitChanges);
        skipButton = (TextView) view.findViewById(R.id.skipBtn);
        skipButton.setText(EpassportTextUtils.translate("ep_sdk_not_modify_temporarily", "暂不修改"));
        skipButton.setOnClickListener(this::skipModify);
        // The skip button shows only when the login is flagged as repeated and not as sensitive.
        // In every other combination the user must edit the fields or log out.
        skipButton.setVisibility(
                needChangeModel.isNeedChangeLogin() || !needChangeModel.isNeedChangeRepetition() ? View.GONE
                        : View.VISIBLE);

        actionBar.setupBackNavigation();
        // The back arrow does more than close the dialog: it logs the account out.
        actionBar.setLeftOnClickListener(this::forceLogout);

        // The listeners are attached after the inputs are filled, so filling them does not run
        // refreshChangeState. Until the first edit, the confirm button keeps whatever enabled
        // state it already had.
        shopnameInput.addTextChangedListener(this);
        contactInput.addTextChangedListener(this);
        loginInput.addTextChangedListener(this);
    }

    /**
     * Keeps the current values. The model is saved and reported with its flags still set, so
     * skipping does not clear them.
     */
    private void skipModify(View view) {
        EPassportPersistUtil.saveTokenBaseModel(tokenModel);
        if (dialogListener != null) {
            dialogListener.onChanged(tokenModel);
        }
        // The listener is told even when the view is no longer active; only the dismissal is
        // skipped in that case.
        if (isViewActive()) {
            dismissAllowingStateLoss();
        }
    }

    private void forceLogout(View view) {
        if (!isViewActive()) return;

        // Either outcome closes the dialog. Only success shows the forced-logout toast, and the
        // error message is not shown.
        EPassportSdkManager.logout(getActivity(), new ILogoutCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.showToastSafely(getContext(), EpassportTextUtils
                        .translate("ep_sdk_this_account_has_been_forced_to_log_out",
                                StringUtils.getAppString(R.string.epassport_error_force_logout)));
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(String msg) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Checks each flagged field in the order login, merchant name, contact, and stops at the first
     * problem. The trimmed text must be non-empty and must pass EncodingUtil.isBmpOnly. Each
     * failure is shown through onFail and returns false. Unflagged fields are never checked, so a
     * hidden field cannot block the submission.
     */
    private boolean validateInputs() {
        String login = "";
        if (tokenModel.getNeedChange() != null && (tokenModel.getNeedChange().isNeedChangeLogin()
                || tokenModel.getNeedChange().isNeedChangeRepetition())) {
            if (loginInput.getText() == null) {
                login = "";
            } else {
                login = loginInput.getText().toString().trim();
            }
            if (TextUtils.isEmpty(login)) {
                onFail(EpassportTextUtils.translate("ep_sdk_please_enter_login_name_v2",
                        StringUtils.getAppString(R.string.epassport_sub_account_login_hint2)));
                return false;
            } else if (!EncodingUtil.isBmpOnly(login)) {
                onFail(EpassportTextUtils.translate("ep_sdk_login_name_contains_illegal_characters",
                        StringUtils.getAppString(R.string.epassport_login_failed_account_error)));
                return false;
            }
        }


        if (tokenModel.getNeedChange() != null && tokenModel.getNeedChange().isNeedChangeName()) {
            String shopname;
            if (shopnameInput.getText() == null) {
                shopname = "";
            } else {
                shopname = shopnameInput.getText().toString().trim();
            }
            if (TextUtils.isEmpty(shopname)) {
                onFail(EpassportTextUtils.translate("ep_sdk_please_enter_merchant_name_v2",
                        StringUtils.getAppString(R.string.epassport_input_merchant_name)));
                return false;
            } else if (!EncodingUtil.isBmpOnly(shopname)) {
                onFail(EpassportTextUtils
                        .translate("ep_sdk_merchant_name_contains_illegal_characters",
                                StringUtils.getAppString(R.string.epassport_error_merchant_name)));
                return false;
            }
        }

        if (tokenModel.getNeedChange() != null && tokenModel.getNeedChange().isNeedChangeContact()) {
            String contact = "";
            if (contactInput.getText() != null) {
                contact = contactInput.getText().toString().trim();
            }
            if (TextUtils.isEmpty(contact)) {
                onFail(EpassportTextUtils.translate("ep_sdk_please_enter_contact_information_v2",
                        StringUtils.getAppString(R.string.epassport_input_contact)));
                return false;
            } else if (!EncodingUtil.isBmpOnly(contact)) {
                onFail(EpassportTextUtils
                        .translate("ep_sdk_contact_person_contains_illegal_characters",
                                StringUtils.getAppString(R.string.epassport_error_contact)));
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true only when the trimmed text of every flagged field hashes differently from its
     * starting value; if no field is flagged it returns true. For each flagged field it shows the
     * hint and the default background on the input's parent while the value is unchanged. Once the
     * value changes, it hides the hint and switches to the success background. The comparison uses
     * String.hashCode values rather than the text itself.
     */
    private boolean refreshChangeState() {
        boolean success = true;

        // A null Editable counts as hash 0, the same value onCreate stores for a missing or empty
        // starting value.
        final int curLoginHash =
                loginInput.getText() == null ? 0 : loginInput.getText().toString().trim().hashCode();
        final int curShopnameHash =
                shopnameInput.getText() == null ? 0 : shopnameInput.getText().toString().trim().hashCode();
        final int curContactHash =
                contactInput.getText() == null ? 0 : contactInput.getText().toString().trim().hashCode();
        // Both drawables are fetched on every call, and the same instance of each is then set on
        // every flagged row that needs it.
        final Drawable focusedBG = ContextCompat.getDrawable(getContext(),
                R.drawable.epassport_sensetive_modify_item_bg);
        final Drawable successBG = ContextCompat.getDrawable(getContext(),
                R.drawable.epassport_sensetive_modify_item_bg_success);


        if (tokenModel.getNeedChange() != null && (tokenModel.getNeedChange().isNeedChangeLogin()
                || tokenModel.getNeedChange().isNeedChangeRepetition())) {
            // Example: the starting login is "shop" and the user types "shop ". It trims back to
            // "shop", so the hashes match, success becomes false, the hint reappears and the
            // button is disabled.
            success &= curLoginHash != initailLoginHash;
            loginHint.setVisibility(curLoginHash == initailLoginHash ? View.VISIBLE : View.GONE);
            ViewUtils.setBackground((View) loginInput.getParent(),
                    curLoginHash == initailLoginHash ? focusedBG : successBG);
        }

        if (tokenModel.getNeedChange() != null && tokenModel.getNeedChange().isNeedChangeName()) {
            success &= curShopnameHash != initialShopnameHash;
            shopnameHint
                    .setVisibility(curShopnameHash == initialShopnameHash ? View.VISIBLE : View.GONE);
            ViewUtils.setBackground((View) shopnameInput.getParent(),
                    curShopnameHash == initialShopnameHash ? focusedBG : successBG);
        }

        if (tokenModel.getNeedChange() != null && tokenModel.getNeedChange().isNeedChangeContact()) {
            success &= curContactHash != initialContactHash;
            contactHint
                    .setVisibility(curContactHash == initialContactHash ? View.VISIBLE : View.GONE);
            ViewUtils.setBackground((View) contactInput.getParent(),
                    curContactHash == initialContactHash ? focusedBG : successBG);
        }

        return success;
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
    }

    @Override
    public void showError(EpassportException e) {

    }

    /**
     * The presenter calls this for each successful request. Each call clears all four flags and
     * writes all three inputs back into the account.
     */
    @Override
    public void onSuccess() {
        tokenModel.getNeedChange().setNeedChangeLogin(false);
        tokenModel.getNeedChange().setNeedChangeContact(false);
        tokenModel.getNeedChange().setNeedChangeName(false);
        tokenModel.getNeedChange().setNeedChangeRepetition(false);

        // Hidden inputs still hold the prefilled account value, so for unflagged fields this
        // stores that value trimmed.
        String login = loginInput.getText().toString().trim();
        String name = shopnameInput.getText().toString().trim();
        String contact = contactInput.getText().toString().trim();

        tokenModel.getBizAcct().setContact(contact);
        tokenModel.getBizAcct().setLogin(login);
        tokenModel.getBizAcct().setName(name);
        // Saving before notifying means the listener gets a model that is already stored with the
        // new values.
        EPassportPersistUtil.saveTokenBaseModel(tokenModel);


        if (dialogListener != null) {
            dialogListener.onChanged(tokenModel);
        }
        if (isViewActive()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDataLoaded(Object obj) {

    }

    /**
     * Requests are made only after validateInputs passes. Each flagged field goes out as its own
     * request carrying only that field, so up to three requests can be in flight at once.
     */
    private void submitChanges(View view) {
        if (!validateInputs()) {
            return;
        }

        if (tokenModel.getNeedChange() != null && (tokenModel.getNeedChange().isNeedChangeLogin()
                || tokenModel.getNeedChange().isNeedChangeRepetition())) {
            presenter.checkVerifyCode(loginInput.getText().toString().trim());
        }

        if (tokenModel.getNeedChange() != null && tokenModel.getNeedChange().isNeedChangeName()) {
            presenter.requestVerifyCode(shopnameInput.getText().toString().trim());
        }

        if (tokenModel.getNeedChange() != null && tokenModel.getNeedChange().isNeedChangeContact()) {
            presenter.checkPassword(contactInput.getText().toString().trim());
        }
    }

    @Override
    public void onFail(String msg) {
        // Both validation errors and server errors end up here as a toast tied to the action bar.
        ToastUtil.showToastWithViewSafely(getContext(), msg, actionBar);
    }

    @Override
    public boolean isViewActive() {
        // The presenter's handleResponse checks this before delivering a result, so a response
        // that arrives after the activity is gone is dropped.
        return Utils.isActivityAlive(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * Runs for edits in any of the three inputs, because they share this watcher, and re-evaluates
     * every flagged field each time.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (refreshChangeState()) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the dialog window transparent, so only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflating with no parent means the root's XML layout parameters are not resolved against
        // a container.
        return inflater.inflate(R.layout.epassport_fragment_sensetive_modify, null);
    }

    @Override
    public void onDestroy() {
        // Clears the presenter's subscriptions, so responses to requests still in flight are not
        // delivered to this destroyed fragment.
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public int getTheme() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ADJUST_RESIZE makes the dialog window resize when the soft keyboard opens instead of
        // being covered by it.
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }
}
