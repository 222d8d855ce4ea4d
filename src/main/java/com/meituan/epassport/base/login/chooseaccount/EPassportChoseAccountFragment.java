/*
 * Dialog that lists the several accounts bound to one phone number and logs in with the one the
 * user taps. showAccountChooser creates it and sets the phone data, switch response, login type
 * and third-party code on its fields. onCreate creates the presenter, and onCreateView builds the
 * views and passes the response's account list through the presenter back to showAccountList. A
 * tap calls the presenter's login method that matches the login type. On success the login
 * callback can take over; if it does not, the fragment shows a toast and finishes the host
 * activity.
 */
package com.meituan.epassport.base.login.chooseaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.base.BaseDialogFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.login.EPassportChoseAccountLoginCallBack;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.AccountExData;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.NeedAcctSwitch;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.AdditionalInformationText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EPassportChoseAccountFragment extends BaseDialogFragment implements IEPassportChooseAccountView {

    private RecyclerView accountList;
    private MobileInfoNew mobileInfo;
    private MobileSwitchResponse switchResponse;
    private EPassportChooseAccountPresenter presenter;
    /**
     * Starts as a default instance so it is never null, since setLoginCallBack ignores null.
     */
    private EPassportChoseAccountLoginCallBack loginCallBack = new EPassportChoseAccountLoginCallBack();
    /**
     * Chooses which presenter login method a tap calls; values other than WX and NATION fall back
     * to the default login.
     */
    private String loginType = "THIRDPARTY_DEFAULT";
    private AccountListAdapter adapter;
    /**
     * Sent as the WeChat code for WX logins and as the nation ticket for NATION logins.
     */
    private String thirdPartyCode;

    /**
     * position indexes the adapter's copy of the account list; its ticket identifies the chosen
     * account to the server.
     */
    private void loginSelectedAccount(int position) {
        if (this.loginType.equals("THIRDPARTY_WX")) {
            presenter.loginWx(mobileInfo
                    , adapter.getAccount(position).getTicket()
                    , this.thirdPartyCode);
        } else if (this.loginType.equals("THIRDPARTY_NATION")) {
            presenter.loginNation(mobileInfo
                    , adapter.getAccount(position).getTicket()
                    , this.thirdPartyCode);
        } else {
            presenter.loginDefault(mobileInfo
                    , adapter.getAccount(position).getTicket());
        }
    }

    /**
     * Null values and numbers under 11 characters come back unchanged. For "13812345678",
     * substring(0, 3) gives "138" and substring(7) gives "5678", so the result is "138****5678".
     */
    private String maskPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return String.format("%s****%s", phone.substring(0, 3), phone.substring(7));
    }



    /**
     * Returns false without doing anything if there is no manager, or if its state is already
     * saved.
     */
    public static boolean showAccountChooser(FragmentManager fragmentManager, Bundle args,MobileInfoNew mobileInfo,MobileSwitchResponse switchResponse,String loginType,String thirdPartyCode,EPassportChoseAccountLoginCallBack loginCallBack) {
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return false;
        }
        try {
            // Runs pending transactions first, so that a chooser added just before can be found by
            // its tag and removed.
            fragmentManager.executePendingTransactions();
            EPassportChoseAccountFragment preFragment = (EPassportChoseAccountFragment) fragmentManager.findFragmentByTag(EPassportChoseAccountFragment.class.getSimpleName());
            if (preFragment != null) {
                // Keeps at most one chooser under this tag.
                fragmentManager.beginTransaction().remove(preFragment).commitAllowingStateLoss();
            }
            // Any Throwable from here on, including reflective creation, shows a toast and returns
            // false.
            EPassportChoseAccountFragment fragment = EPassportChoseAccountFragment.class.newInstance();

            fragment.setLoginCallBack(loginCallBack);
            fragment.setArguments(args);
            fragment.initArgs(switchResponse,mobileInfo,loginType,thirdPartyCode);
            // The commit is asynchronous, so true means the add was scheduled, not that the dialog
            // is on screen.
            fragmentManager.beginTransaction().add(fragment, EPassportChoseAccountFragment.class.getSimpleName()).commitAllowingStateLoss();
            return true;
        } catch (Throwable e) {
            ToastUtil.showToastSafely(EPassportSdkManager.getContext(), EpassportTextUtils.translate("ep_sdk_data_abnormal_voice_verification_code_sending_failed", StringUtils.getAppString(R.string.epassport_open_voice_code_fail)));
            return false;
        }
    }

    /**
     * Sets the values on instance fields; nothing in this class reads them from the arguments
     * Bundle.
     */
    private void initArgs(MobileSwitchResponse switchResponse,MobileInfoNew mobileInfo,String loginType,String thirdPartyCode){
        this.switchResponse = switchResponse;
        this.mobileInfo = mobileInfo;
        this.thirdPartyCode = thirdPartyCode;
        this.loginType = loginType;

    }

    /**
     * With a null or empty list no adapter is set, and the list stays blank.
     */
    private void dispatchAccountSwitch() {
        if (this.switchResponse != null && this.switchResponse.getNeedAcctSwitch() != null && !this.switchResponse.getNeedAcctSwitch().isEmpty()) {
            presenter.setAccountList(this.switchResponse.getNeedAcctSwitch());
        }
    }

    private void initViews(View view) {
        SimpleActionBar actionBar = view.findViewById(R.id.title_bar);
        actionBar.setupBackNavigation();
        actionBar.setTitle(EpassportTextUtils.translate("ep_sdk_select_account", StringUtils.getAppString(R.string.epassport_account_choose_title)));
        actionBar.setLeftOnClickListener(this::onBackClick);

        accountList = view.findViewById(R.id.recycler_view);
        accountList.setLayoutManager(new LinearLayoutManager(getContext()));
        TextView accountNameTips = view.findViewById(R.id.account_name_tips);
        // The tip text shows the masked number, or an empty string when there is no phone data.
        String mobile = this.mobileInfo != null ? maskPhone(mobileInfo.getMobile()) : "";
        HashMap<String, Object> params = new HashMap<>();
        params.put("phoneNumber", mobile);
        // The translated text takes the number as "phoneNumber". The fallback is the built-in
        // sentence with the same masked number formatted in.
        String result = EpassportTextUtils.translateWithParams("ep_sdk_multiple_accounts_bind_phone_number", params, String.format("您的手机号 %s 绑定了多个账号，请选择需要登录的账号", mobile));
        accountNameTips.setText(result);
    }

    /**
     * Sets no arguments and no login callback, so the default callback is used.
     */
    public static EPassportChoseAccountFragment newInstance2(MobileInfoNew mobileInfo,MobileSwitchResponse switchResponse,String loginType,String thirdPartyCode) {
        EPassportChoseAccountFragment fragment = new EPassportChoseAccountFragment();
        fragment.initArgs(switchResponse,mobileInfo,loginType,thirdPartyCode);
        return fragment;
    }

    @Override
    public void onWxBindSuccess() {

    }

    @Override
    public void onWxBindError(Throwable throwable) {

    }

    @Override
    public void onNationBindSuccess() {

    }

    @Override
    public void onNationBindError(Throwable throwable) {

    }

    @Override
    public void onLoginSuccess(TokenBaseModel loginInfo) {
        // The callback returns true when it has handled the login. Otherwise the fragment shows
        // the success toast and finishes the host activity.
        if (!loginCallBack.onSuccess(loginInfo)) {
            ToastUtil.showToastWithView(getFragmentActivity(), EpassportTextUtils.translate("ep_sdk_login_successful", StringUtils.getAppString(R.string.epassport_login_success)), accountList);
            getFragmentActivity().finish();
        }
    }

    @Override
    public void showAccountList(List<NeedAcctSwitch> accountList) {
        // Every call builds a new adapter from the list, replacing any earlier one.
        adapter = new AccountListAdapter(accountList);
        adapter.setOnItemClickListener(this::loginSelectedAccount);
        this.accountList.setAdapter(adapter);
    }

    @Override
    public void showLoginError(Throwable e) {
        // A ServerException shows the server's own message; any other error shows the generic
        // translated failure text.
        if (e instanceof ServerException) {
            ToastUtil.showToastWithView(getFragmentActivity(), ((ServerException) e).message, accountList);
        } else {
            ToastUtil.showToastWithView(getFragmentActivity(), EpassportTextUtils.translate("epassport_login_fail", StringUtils.getAppString(R.string.epassport_login_fail)), accountList);
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateView calls dispatchAccountSwitch, which needs the
        // presenter.
        presenter = new EPassportChooseAccountPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_fragment_choose_account, container, false);
        initViews(view);
        dispatchAccountSwitch();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the presenter's pending login and bind requests.
        presenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.showLoading(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    private void onBackClick(View view) {
        dismiss();
    }

    public void setLoginCallBack(EPassportChoseAccountLoginCallBack loginCallBack) {
        if (loginCallBack == null) {
            return;
        }
        this.loginCallBack = loginCallBack;
    }

    private static class AccountViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private LinearLayout tagContainer;
        private AdditionalInformationText extraInfo;
        private View divider;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            divider = itemView.findViewById(R.id.line);
            tagContainer = itemView.findViewById(R.id.tag_container);
            extraInfo = itemView.findViewById(R.id.additional_information_text);
        }

        /**
         * Tag views are removed and rebuilt on every bind, because recycled holders still hold the
         * previous account's tags.
         */
        public void bind(NeedAcctSwitch account) {
            nameText.setText(account.getLogin());
            tagContainer.removeAllViews();
            if (account.getBizLines() != null) {
                for (int i = 0; i < account.getBizLines().size(); i++) {
                    String text = account.getBizLines().get(i);
                    TextView tagView = createTagView(text);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Each tag but the first gets a 5dp left margin, which spaces out neighbouring
                    // tags.
                    if (i != 0) {
                        layoutParams.leftMargin = dpToPx(5);
                    }
                    tagContainer.addView(tagView, layoutParams);
                }
            }

            // The extra rows appear in order: merchant name, then last login time, then any
            // server-provided extras.
            ArrayList<AccountExData> extraData = new ArrayList<>();
            if (!TextUtils.isEmpty(account.getName())) {
                extraData.add(new AccountExData(EpassportTextUtils.translate("ep_sdk_merchant_name", "商户名称"), account.getName()));
            }
            if (!TextUtils.isEmpty(account.getLasLoginTime())) {
                extraData.add(new AccountExData(EpassportTextUtils.translate("ep_sdk_last_login", "上次登录"), account.getLasLoginTime()));
            }
            if (account.getExData() != null) {
                extraData.addAll(account.getExData());
            }

            // With no entries, the extra info and the divider are hidden.
            if (extraData.size() > 0) {
                extraInfo.setExtData(extraData);
                extraInfo.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                extraInfo.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        }

        private int dpToPx(int dp) {
            return DensityUtil.dip2px(itemView.getContext(), dp);
        }

        private TextView createTagView(String text) {
            TextView tagView = new TextView(itemView.getContext());
            tagView.setText(text);
            tagView.setBackgroundResource(R.drawable.epassport_choose_account_tag_bg);
            // The padding is 4dp on the sides, 2dp on top and 1dp at the bottom; the text is 12sp
            // gray.
            tagView.setPadding(dpToPx(4), dpToPx(2), dpToPx(4), dpToPx(1));
            tagView.setTextColor(Color.parseColor("#555555"));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            return tagView;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            itemView.setOnClickListener(clickListener);
        }
    }

    private static class AccountListAdapter extends RecyclerView.Adapter<AccountViewHolder> {

        private List<NeedAcctSwitch> accounts = new ArrayList<>();
        private OnItemClickListener itemClickListener;

        private void notifyItemClick(int position, View view) {
            // A click with no listener set is ignored.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }

        private AccountListAdapter(List<NeedAcctSwitch> accounts) {
            // Copies the entries into the adapter's own list, so later changes to the caller's
            // list do not change the rows.
            this.accounts.addAll(accounts);
        }

        public NeedAcctSwitch getAccount(int position) {
            return accounts.get(position);
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        @NonNull
        @Override
        public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.epassport_choose_account_item, parent, false);
            return new AccountViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
            holder.bind(getAccount(position));
            // The listener captures the position given to this bind and reports it to
            // loginSelectedAccount through the click listener.
            holder.setClickListener(view -> AccountListAdapter.this.notifyItemClick(position, view));
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public interface OnItemClickListener {

            void onItemClick(int position);

        }

    }

}
