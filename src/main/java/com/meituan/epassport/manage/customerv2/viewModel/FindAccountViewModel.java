/*
 * Holds the state of an account-finding flow as plain fields with getters and setters and no logic
 * of its own. Extending ViewModel lets one instance live in an activity's ViewModelStore, where
 * FindAccountViewModelManager reads and writes it. Implementing Serializable lets a whole instance
 * be placed in an Intent or Bundle and loaded into another activity through
 * FindAccountViewModelManager.copyFrom. No field is validated, so every String may be null, and
 * checkType and hideLegalPersonInfo start at 0 and false until set.
 */
package com.meituan.epassport.manage.customerv2.viewModel;

import androidx.lifecycle.ViewModel;

import com.meituan.epassport.manage.customer.WorkType;

import java.io.Serializable;

public class FindAccountViewModel extends ViewModel implements Serializable {

    private String accountId;

    private String login;

    /**
     * No range is enforced on checkType here; the meaning of each int value is left to the callers
     * that set and read it.
     */
    private int checkType;
    private String customerId;
    private String customerName;
    private String phone;
    private String requestCode;
    private String responseCode;
    private WorkType workType;
    private String findCategory;
    private String legalPersonName;
    private boolean hideLegalPersonInfo;
    /**
     * The password is kept as a plain String for the model's whole life, and copyFrom carries it
     * over like the other fields.
     */
    private String password;

    public String getAccountId() {
        return accountId;
    }

    public int getCheckType() {
        return checkType;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getFindCategory() {
        return findCategory;
    }

    public boolean isHideLegalPersonInfo() {
        return hideLegalPersonInfo;
    }

    public String getLegalPersonName() {
        return legalPersonName;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public WorkType getWorkType() {
        return workType;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setFindCategory(String findCategory) {
        this.findCategory = findCategory;
    }

    public void setHideLegalPersonInfo(boolean hideLegalPersonInfo) {
        this.hideLegalPersonInfo = hideLegalPersonInfo;
    }

    public void setLegalPersonName(String legalPersonName) {
        this.legalPersonName = legalPersonName;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setWorkType(WorkType workType) {
        this.workType = workType;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field, including password, by string concatenation; null
        // fields print as the text null and workType prints through its own toString.
        return "CustomerViewModel{" +
                "accountId='" + accountId + '\'' +
                ", login='" + login + '\'' +
                ", checkType=" + checkType +
                ", customerId='" + customerId + '\'' +
                ", customerName='" + customerName + '\'' +
                ", phone='" + phone + '\'' +
                ", requestCode='" + requestCode + '\'' +
                ", responseCode='" + responseCode + '\'' +
                ", workType=" + workType +
                "', findCategory=" + findCategory +
                "', legalPersonName=" + legalPersonName +
                "', hideLegalPersonInfo=" + hideLegalPersonInfo +
                "', password='" + password + '\'' +
                '}';
    }
}
