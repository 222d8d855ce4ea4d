/*
 * Gives static access, keyed by a FragmentActivity, to the single FindAccountViewModel held in
 * that activity's ViewModelStore. Every screen of the flow hosted in one activity can then read
 * and write the same fields without passing them around. Every public method resolves the model
 * through getViewModel and then delegates to one getter or setter, so a value set from one
 * fragment is seen by the next one that asks with the same activity. copyFrom loads a
 * FindAccountViewModel handed over from elsewhere, such as one deserialized from an Intent, into
 * the current activity's instance. Values survive configuration changes and are dropped when the
 * activity's ViewModelStore is cleared as it finishes.
 */
package com.meituan.epassport.manage.customerv2.viewModel;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.meituan.epassport.manage.customer.WorkType;

/**
 * Has only static methods and keeps no state of its own; all state lives in the activity's
 * FindAccountViewModel.
 */
public class FindAccountViewModelManager {

    /**
     * 将传入的数据复制到当前 Activity 的 ViewModel 中
     *
     * @param activity Fragment Activity
     * @param from     要复制过来的数据
     */
    public static void copyFrom(FragmentActivity activity, FindAccountViewModel from) {
        // The target is the current activity's instance, created on first request. The source is
        // read only through its getters, so a null source throws NullPointerException on the first
        // read.
        FindAccountViewModel to = getViewModel(activity);
        // Ten fields are copied; findCategory, legalPersonName and hideLegalPersonInfo are not,
        // and keep whatever the target already holds.
        to.setAccountId(from.getAccountId());
        to.setPassword(from.getPassword());
        to.setCustomerId(from.getCustomerId());
        to.setCustomerName(from.getCustomerName());
        to.setCheckType(from.getCheckType());
        to.setWorkType(from.getWorkType());
        to.setResponseCode(from.getResponseCode());
        to.setRequestCode(from.getRequestCode());
        to.setPhone(from.getPhone());
        to.setLogin(from.getLogin());
    }

    /**
     * Overwrites only responseCode and leaves the other fields of the shared instance untouched.
     */
    public static void setResponseCode(FragmentActivity activity, String code) {
        FindAccountViewModel model = getViewModel(activity);
        model.setResponseCode(code);
    }

    public static String getAccountId(FragmentActivity activity) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        return findAccountViewModel.getAccountId();
    }

    public static int getCheckType(FragmentActivity activity) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        return findAccountViewModel.getCheckType();
    }

    public static String getCustomerId(FragmentActivity activity) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        return findAccountViewModel.getCustomerId();
    }

    public static String getCustomerName(FragmentActivity activity) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        return findAccountViewModel.getCustomerName();
    }

    public static String getFindCategory(FragmentActivity activity) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        return findAccountViewModel.getFindCategory();
    }

    public static boolean isHideLegalPersonInfo(FragmentActivity activity) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        return findAccountViewModel.isHideLegalPersonInfo();
    }

    public static String getLegalPersonName(FragmentActivity activity) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        return findAccountViewModel.getLegalPersonName();
    }

    public static String getLogin(FragmentActivity activity) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        return findAccountViewModel.getLogin();
    }

    public static String getPassword(FragmentActivity activity) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        return findAccountViewModel.getPassword();
    }

    public static String getPhone(FragmentActivity activity) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        return findAccountViewModel.getPhone();
    }

    public static String getRequestCode(FragmentActivity activity) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        return findAccountViewModel.getRequestCode();
    }

    public static String getResponseCode(FragmentActivity activity) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        return findAccountViewModel.getResponseCode();
    }

    /**
     * ViewModelProviders.of(activity).get returns the instance already stored for this class in
     * the activity's ViewModelStore, or creates one through the no-argument constructor on the
     * first call. Every accessor here goes through this method, so they all share that one
     * instance. The activity must already be attached to its Application, or ViewModelProviders.of
     * throws IllegalStateException.
     */
    private static FindAccountViewModel getViewModel(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(FindAccountViewModel.class);
    }

    /**
     * workType has a getter here but no setter; within this class it is written only by copyFrom.
     */
    public static WorkType getWorkType(FragmentActivity activity) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        return findAccountViewModel.getWorkType();
    }


    public static void setAccountId(FragmentActivity activity, String accountId) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        findAccountViewModel.setAccountId(accountId);
    }

    /**
     * Stores the int as given, with no check against any known set of check types.
     */
    public static void setCheckType(FragmentActivity activity, int checkType) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        findAccountViewModel.setCheckType(checkType);
    }



    public static void setCustomerId(FragmentActivity activity, String customerId) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        findAccountViewModel.setCustomerId(customerId);
    }

    public static void setCustomerName(FragmentActivity activity, String customerName) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        findAccountViewModel.setCustomerName(customerName);
    }

    /**
     * copyFrom does not carry findCategory, so within this class this setter is the only way to
     * write it.
     */
    public static void setFindCategory(FragmentActivity activity, String category) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        findAccountViewModel.setFindCategory(category);
    }
    /**
     * The boolean parameter named info is stored as hideLegalPersonInfo.
     */
    public static void setHideLegalPersonInfo(FragmentActivity activity, boolean info) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        findAccountViewModel.setHideLegalPersonInfo(info);
    }

    /**
     * Like findCategory, legalPersonName is not carried by copyFrom and is written only here
     * within this class.
     */
    public static void setLegalPersonName(FragmentActivity activity, String legalPersonName) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        findAccountViewModel.setLegalPersonName(legalPersonName);
    }

    public static void setLogin(FragmentActivity activity, String login) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        findAccountViewModel.setLogin(login);
    }

    public static void setPassword(FragmentActivity activity, String password) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        findAccountViewModel.setPassword(password);
    }

    public static void setPhone(FragmentActivity activity, String phone) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        findAccountViewModel.setPhone(phone);
    }

    public static void setRequestCode(FragmentActivity activity, String requestCode) {
        FindAccountViewModel findAccountViewModel = getViewModel(activity);
        findAccountViewModel.setRequestCode(requestCode);
    }

}
