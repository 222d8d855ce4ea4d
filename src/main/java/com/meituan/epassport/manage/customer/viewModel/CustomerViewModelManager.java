/*
 * Gives every screen of a FragmentActivity static access to one CustomerViewModel kept in that
 * activity's ViewModelStore. Each getter or setter looks the instance up again through
 * getViewModel. That lookup creates the instance on the first call and returns the same object
 * afterwards for as long as the activity's store lives, including across configuration changes.
 * copyFrom seeds the shared instance from a separate, unscoped CustomerViewModel, so data handed
 * in from outside becomes visible to all of the activity's fragments. Reads before any write
 * return null, or 0 for the check type.
 */
package com.meituan.epassport.manage.customer.viewModel;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.meituan.epassport.manage.customer.WorkType;

public class CustomerViewModelManager {

    /**
     * Copies field by field instead of replacing the scoped instance, because ViewModelProviders
     * only hands out the instance it created itself. Only the ten fields with getters are copied;
     * inputValue and extraInfo on the target keep whatever they held.
     */
    public static void copyFrom(FragmentActivity fragmentActivity, CustomerViewModel from) {
        CustomerViewModel customerViewModel = getViewModel(fragmentActivity);
        customerViewModel.setAccountId(from.getAccountId());
        customerViewModel.setPassword(from.getPassword());
        customerViewModel.setCustomerId(from.getCustomerId());
        customerViewModel.setCustomerName(from.getCustomerName());
        customerViewModel.setCheckType(from.getCheckType());
        customerViewModel.setWorkType(from.getWorkType());
        customerViewModel.setResponseCode(from.getResponseCode());
        customerViewModel.setRequestCode(from.getRequestCode());
        customerViewModel.setPhone(from.getPhone());
        customerViewModel.setLogin(from.getLogin());
    }

    /**
     * The instance is keyed by class in the activity's store, so two calls with the same activity
     * return the same object, while a different activity gets its own.
     */
    private static CustomerViewModel getViewModel(FragmentActivity fragmentActivity) {
        return ViewModelProviders.of(fragmentActivity).get(CustomerViewModel.class);
    }

    public static String getAccountId(FragmentActivity fragmentActivity) {
        return getViewModel(fragmentActivity).getAccountId();
    }

    public static int getCheckType(FragmentActivity fragmentActivity) {
        return getViewModel(fragmentActivity).getCheckType();
    }

    public static String getCustomerId(FragmentActivity fragmentActivity) {
        return getViewModel(fragmentActivity).getCustomerId();
    }

    public static String getCustomerName(FragmentActivity fragmentActivity) {
        return getViewModel(fragmentActivity).getCustomerName();
    }

    public static String getLogin(FragmentActivity fragmentActivity) {
        return getViewModel(fragmentActivity).getLogin();
    }

    public static String getPassword(FragmentActivity fragmentActivity) {
        return getViewModel(fragmentActivity).getPassword();
    }

    public static String getPhone(FragmentActivity fragmentActivity) {
        return getViewModel(fragmentActivity).getPhone();
    }

    public static String getRequestCode(FragmentActivity fragmentActivity) {
        return getViewModel(fragmentActivity).getRequestCode();
    }

    public static String getResponseCode(FragmentActivity fragmentActivity) {
        return getViewModel(fragmentActivity).getResponseCode();
    }

    public static WorkType getWorkType(FragmentActivity fragmentActivity) {
        return getViewModel(fragmentActivity).getWorkType();
    }

    /**
     * Setters act at once on the shared instance, so a value set by one fragment is what the next
     * fragment's getter returns.
     */
    public static void setAccountId(FragmentActivity fragmentActivity, String accountId) {
        getViewModel(fragmentActivity).setAccountId(accountId);
    }


    public static void setCheckType(FragmentActivity fragmentActivity, int checkType) {
        getViewModel(fragmentActivity).setCheckType(checkType);
    }

    public static void setCustomerId(FragmentActivity fragmentActivity, String customerId) {
        getViewModel(fragmentActivity).setCustomerId(customerId);
    }

    public static void setCustomerName(FragmentActivity fragmentActivity, String customerName) {
        getViewModel(fragmentActivity).setCustomerName(customerName);
    }

    public static void setLogin(FragmentActivity fragmentActivity, String login) {
        getViewModel(fragmentActivity).setLogin(login);
    }

    public static void setPassword(FragmentActivity fragmentActivity, String password) {
        getViewModel(fragmentActivity).setPassword(password);
    }

    public static void setPhone(FragmentActivity fragmentActivity, String phone) {
        getViewModel(fragmentActivity).setPhone(phone);
    }

    public static void setRequestCode(FragmentActivity fragmentActivity, String requestCode) {
        getViewModel(fragmentActivity).setRequestCode(requestCode);
    }

    public static void setResponseCode(FragmentActivity fragmentActivity, String responseCode) {
        getViewModel(fragmentActivity).setResponseCode(responseCode);
    }

    /**
     * No getters exist for inputValue or extraInfo, so these two values can be written through
     * this manager but not read back.
     */
    public static void setInputValue(FragmentActivity fragmentActivity, String inputValue) {
        getViewModel(fragmentActivity).setInputValue(inputValue);
    }

    public static void setExtraInfo(FragmentActivity fragmentActivity, String extraInfo) {
        getViewModel(fragmentActivity).setExtraInfo(extraInfo);
    }
}
