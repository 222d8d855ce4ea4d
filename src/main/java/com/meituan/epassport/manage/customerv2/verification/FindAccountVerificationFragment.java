/*
 * Shows the ways an account holder can prove identity during account recovery, then opens the
 * chosen check. When the view is created it asks the presenter to load the account's categories.
 * The result comes back through onCategoryLoaded, which stores legal-person data through
 * FindAccountViewModelManager and builds either company or person options, depending on the stored
 * check type. Clicking an option saves its mode, then either adds a child fragment for that check
 * or, for a personal face check, starts a face status query. Child checks go on the child back
 * stack, which interceptBack pops before the host handles back, and the host hears of progress
 * through its step callback.
 */
package com.meituan.epassport.manage.customerv2.verification;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.IBackPressed;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.customerv2.model.VerificationAdapterInfo;
import com.meituan.epassport.manage.customerv2.verification.adapter.VerificationAdapter;
import com.meituan.epassport.manage.customerv2.verification.face.FindAccountVerficationFaceManage;
import com.meituan.epassport.manage.customerv2.verification.face.FindAccountVerificationFaceFragment;
import com.meituan.epassport.manage.customerv2.verification.face.IFindAccountVerficationFaceManageView;
import com.meituan.epassport.manage.customerv2.verification.phone.FindAccountVerificationPhoneFragment;
import com.meituan.epassport.manage.customerv2.verification.proxy.FindAccountVerificationProxyFragment;
import com.meituan.epassport.manage.customerv2.verification.telicense.FindAccountVerificationTelicenseFragment;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

import java.util.ArrayList;

public class FindAccountVerificationFragment extends BaseFragment implements IFindAccountVerificationView, IBackPressed, IFindAccountVerficationFaceManageView {
    private IFindAccountVerificationPresenter presenter;
    private RecyclerView accountWayView;
    private TextView subheadView;
    private TextView preButton;
    /**
     * The host activity, cast in onAttach. It gets onStepForward when a check passes, and
     * onStepBack from the back button or from an empty mode.
     */
    private OnCustomerFindStepCallBack callBack;

    /**
     * Rebuilt on every category load. Its click listener routes the chosen mode to
     * navigateToVerification.
     */
    private VerificationAdapter adapter;

    /**
     * Null data leaves the list as it was. Otherwise the legal person's name and the hide flag are
     * stored through the manager for this activity before the options are built.
     */
    private void showCategoryInfo(final CategoryInfo categoryInfo) {
        if (categoryInfo == null) {
            return;
        }
        FindAccountViewModelManager.setLegalPersonName(getFragmentActivity(), categoryInfo.getLegalPersonName());
        FindAccountViewModelManager.setHideLegalPersonInfo(getFragmentActivity(), categoryInfo.isHideLegalPersonInfo());
        ArrayList<VerificationAdapterInfo> verificationAdapterInfoList = new ArrayList<>();
        int checkType = FindAccountViewModelManager.getCheckType(getFragmentActivity());
        // Check type 2 builds company options and type 1 builds person options. Any other value
        // leaves the list empty, but an adapter is still set.
        if (checkType == 2) {
            verificationAdapterInfoList.addAll(buildCompanyItems(categoryInfo));
        } else if (checkType == 1) {
            verificationAdapterInfoList.addAll(buildPersonItems(categoryInfo));
        }
        // A new adapter replaces any earlier one, so a repeated load does not add rows to the old
        // list.
        this.adapter = new VerificationAdapter(verificationAdapterInfoList);
        this.adapter.setOnItemClickListener(new VerificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VerificationAdapterInfo info) {
                navigateToVerification(info.getFindCategoryMode());
            }
        });
        accountWayView.setLayoutManager(new LinearLayoutManager(getContext()));
        accountWayView.setAdapter(adapter);
    }

    /**
     * Splits company modes into legal-person options and agent options, each group under its own
     * header row. Example: the modes [COMPANY_LEGAL_PERSON_MOBILE, COMPANY_AGENT_MOBILE] give
     * owners [header, phone] and proxys [header, agent], so the result is [header, phone, header,
     * agent]. With only the agent mode, owners stays empty and the result is [header, agent].
     */
    private ArrayList<VerificationAdapterInfo> buildCompanyItems(CategoryInfo info) {
        ArrayList<VerificationAdapterInfo> owners = new ArrayList<>();
        ArrayList<VerificationAdapterInfo> proxys = new ArrayList<VerificationAdapterInfo>();
        if (info.getCompany() != null && info.getCompany().length > 0) {
            for (String s : info.getCompany()) {
                // The electronic business license check is skipped while ThirdPartyHelper reports
                // that it is not initialized.
                if ("COMPANY_LEGAL_PERSON_TELICENSE".equals(s) && !ThirdPartyHelper.isInitialized()) {
                    continue;
                }
                VerificationAdapterInfo obj = new VerificationAdapterInfo();
                Pair<String, String> c = buildCategoryLabels(s, info.getLegalPersonName());
                // A mode with no labels is dropped without making a row.
                if (c == null) {
                    continue;
                }
                obj.setFindCategoryModeName(c.first);
                obj.setFindCategoryMode(s);
                obj.setFindCategoryName(info.getLegalPersonName());
                obj.setFindCategoryHint(c.second);
                obj.setItemType(2);
                if ("COMPANY_AGENT_MOBILE".equals(s)) {
                    proxys.add(obj);
                } else {
                    owners.add(obj);
                }
            }
        }
        // item type 1 is a section header
        if (owners.size() > 0) {
            VerificationAdapterInfo owner = new VerificationAdapterInfo();
            owner.setItemType(1);
            owner.setFindCategoryModeName("我是法定代表人");
            owners.add(0, owner);
        }
        if (proxys.size() > 0) {
            VerificationAdapterInfo owner = new VerificationAdapterInfo();
            owner.setItemType(1);
            owner.setFindCategoryModeName("我是代理人");
            proxys.add(0, owner);
        }
        // When proxys is not empty it already holds its header, so a size above 1 means there is
        // at least one agent option. An empty agent group is never appended.
        if (proxys.size() > 1) {
            owners.addAll(proxys);
        }
        return owners;
    }

    /**
     * Person modes are listed flat, with no header rows. Modes with no labels are dropped the same
     * way as for companies.
     */
    private ArrayList<VerificationAdapterInfo> buildPersonItems(CategoryInfo info) {
        ArrayList<VerificationAdapterInfo> verificationAdapterInfoList = new ArrayList<>();
        if (info.getPerson() != null && info.getPerson().length > 0) {
            for (String s : info.getPerson()) {
                Pair<String, String> c = buildCategoryLabels(s, info.getLegalPersonName());
                if (c == null) {
                    continue;
                }
                VerificationAdapterInfo obj = new VerificationAdapterInfo();
                obj.setFindCategoryModeName(c.first);
                obj.setFindCategoryMode(s);
                obj.setFindCategoryName(info.getLegalPersonName());
                obj.setFindCategoryHint(c.second);
                obj.setItemType(2);
                verificationAdapterInfoList.add(obj);
            }
        }
        return verificationAdapterInfoList;
    }

    /**
     * Any earlier child with the same tag is removed before the new child is added into
     * R.id.constraint and pushed on the child back stack, which interceptBack later pops. Both
     * commits allow state loss, so a commit made after state is saved is not rejected.
     */
    private void replaceChildFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment preFragment = fragmentManager.findFragmentByTag(tag);
        fragmentManager.executePendingTransactions();
        if (preFragment != null) {
            fragmentManager.beginTransaction().remove(preFragment).commitAllowingStateLoss();
        }
        fragmentManager.beginTransaction().add(R.id.constraint, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * Maps a mode to a pair of option title and hint text. For the phone and face modes the hint
     * is a string resource formatted with the legal person's name. Any other mode returns null,
     * and callers treat null as skip. It needs an attached activity to read resources.
     */
    private Pair<String, String> buildCategoryLabels(String mode, String legalPersonName) {
        switch (mode) {
            case "COMPANY_LEGAL_PERSON_MOBILE":
                return new Pair<>("手机号码验证", String.format(getActivity().getResources().getString(R.string.find_account_company_phone), legalPersonName));
            case "COMPANY_LEGAL_PERSON_TELICENSE":
                return new Pair<>("电子营业执照验证", getActivity().getResources().getString(R.string.find_account_company_teltcense));
            case "COMPANY_LEGAL_PERSON_FACE":
                return new Pair<>("人脸识别验证", String.format(getActivity().getResources().getString(R.string.find_account_company_face), legalPersonName));
            case "PERSONAL_LEGAL_PERSON_FACE":
                return new Pair<>("人脸识别验证", String.format(getActivity().getResources().getString(R.string.find_account_person_face), legalPersonName));
            case "PERSONAL_LEGAL_PERSON_MOBILE":
                return new Pair<>("身份信息验证", String.format(getActivity().getResources().getString(R.string.find_account_person_phone), legalPersonName));
            case "COMPANY_AGENT_MOBILE":
                return new Pair<>("公司资质 + 授权书验证", getActivity().getResources().getString(R.string.find_account_company_agent));
            default:
                return null;
        }
    }

    /**
     * The subhead follows the check type: type 1 gets the store-owner message, and any other value
     * gets the business-license message.
     */
    private void initViews(View view) {
        accountWayView = view.findViewById(R.id.verification_account_way);
        subheadView = view.findViewById(R.id.verification_account_subhead);
        preButton = view.findViewById(R.id.pre_btn);
        if (FindAccountViewModelManager.getCheckType(getFragmentActivity()) == 1) {
            subheadView.setText("若您店铺的负责人已更换，请联系销售或客服处理");
        } else {
            subheadView.setText("若您公司的营业执照已更换，请联系销售或客服处理");
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_layout, container, false);
    }

    /**
     * Back first closes an open child check. It returns false, leaving back to the host, only when
     * the child back stack is empty.
     */
    @Override
    public boolean interceptBack() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * A ServerException shows its own message; any other failure shows a general message.
     */
    @Override
    public void onError(Throwable t) {
        if (t instanceof ServerException) {
            ToastUtil.showToast(getContext(), ((ServerException)t).getErrorMessage());
        } else {
            ToastUtil.showToast(getContext(), "网络异常，请稍后重试");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnCustomerFindStepCallBack, or this cast throws
        // ClassCastException on attach.
        callBack = (OnCustomerFindStepCallBack) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the view exists, so loadCategory in onViewCreated can
        // use it.
        presenter = new FindAccountVerificationPresenter(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports an event through CustomerPointUtils each time the fragment starts.
        CustomerPointUtils.reportEvent(getFragmentActivity(), "42252051", "c_merchant_040rjogi");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before loadCategory, because the result callback fills
        // accountWayView.
        initViews(view);
        bindClickListeners();
        loadCategory();
    }

    @Override
    public void onVerifyPassed() {
        if (callBack != null) {
            callBack.onStepForward();
        }
    }

    private void loadCategory() {
        // The account id is read from FindAccountViewModelManager for this activity.
        presenter.loadCategory(FindAccountViewModelManager.getAccountId(getActivity()));
    }

    private void bindClickListeners() {
        preButton.setOnClickListener(view -> onPreButtonClick(view));
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void onCategoryLoaded(CategoryInfo categoryInfo) {
        showCategoryInfo(categoryInfo);
    }

    private void saveVerificationMode(String mode) {
        FindAccountViewModelManager.setFindCategory(getActivity(), mode);
    }

    private void onPreButtonClick(View view) {
        if (callBack != null) {
            callBack.onStepBack();
        }
    }

    /**
     * An empty mode steps the flow back instead of opening a check; header rows carry no mode.
     */
    private void navigateToVerification(String mode) {
        if (TextUtils.isEmpty(mode)) {
            if (callBack != null) {
                callBack.onStepBack();
            }
            return;
        }
        // The chosen mode is stored before any check opens. Both phone modes open the same
        // fragment class and differ only in their tag and in this stored value.
        saveVerificationMode(mode);
        switch (mode) {
            case "COMPANY_LEGAL_PERSON_MOBILE":
                replaceChildFragment(new FindAccountVerificationPhoneFragment(), "COMPANY_LEGAL_PERSON_MOBILE");
                break;
            case "COMPANY_LEGAL_PERSON_TELICENSE":
                replaceChildFragment(new FindAccountVerificationTelicenseFragment(), "COMPANY_LEGAL_PERSON_TELICENSE");
                break;
            case "COMPANY_LEGAL_PERSON_FACE":
                replaceChildFragment(new FindAccountVerificationFaceFragment(), "COMPANY_LEGAL_PERSON_FACE");
                break;
            case "PERSONAL_LEGAL_PERSON_FACE":
                // A personal face check opens no child fragment here. Instead, a face manager with
                // this fragment as its view queries the verify status.
                FindAccountVerficationFaceManage findAccountVerficationFaceManage = new FindAccountVerficationFaceManage(this);
                findAccountVerficationFaceManage.queryVerifyStatus();
                break;
            case "PERSONAL_LEGAL_PERSON_MOBILE":
                replaceChildFragment(new FindAccountVerificationPhoneFragment(), "PERSONAL_LEGAL_PERSON_MOBILE");
                break;
            case "COMPANY_AGENT_MOBILE":
                replaceChildFragment(new FindAccountVerificationProxyFragment(), "COMPANY_AGENT_MOBILE");
                break;

        }

    }

}
