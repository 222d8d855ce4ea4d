/*
 * Holds the state of one customer flow as plain fields: account ID, login, check type, customer ID
 * and name, phone, request and response codes, work type, password, and two values that are only
 * ever written. As an androidx ViewModel it can be scoped to an activity, which is how
 * CustomerViewModelManager makes every screen of that activity read and write one shared instance.
 * Being Serializable, it can also travel in a Bundle or Intent extra. Nothing is validated: each
 * setter stores whatever it is given, null included.
 */
package com.meituan.epassport.manage.customer.viewModel;

import androidx.lifecycle.ViewModel;

import com.meituan.epassport.manage.customer.WorkType;

import java.io.Serializable;

public class CustomerViewModel extends ViewModel implements Serializable {

    private String accountId;

    private String login;

    /**
     * A primitive int has no unset state, so this stays 0 until setCheckType is called, and
     * copyFrom carries that 0 across as well.
     */
    private int checkType;

    private String customerId;

    private String customerName;

    private String phone;

    private String requestCode;

    private String responseCode;

    private WorkType workType;

    private String password;

    /**
     * The ID number or name the manager account was looked up by, and the extra info the lookup
     * returned with it.
     */
    private String inputValue;

    private String extraInfo;

    /**
     * The default ViewModelProvider factory uses this public no-argument constructor to create the
     * instance on its first lookup.
     */
    public CustomerViewModel() {
    }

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

    public void setLogin(String login) {
        this.login = login;
    }

    @Override
    public String toString() {
        // Prints the ten fields that have getters; inputValue and extraInfo are left out.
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
                ", password='" + password + '\'' +
                '}';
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

    /**
     * inputValue and extraInfo have setters only, so within this class they are stored but never
     * read back.
     */
    public void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setWorkType(WorkType workType) {
        this.workType = workType;
    }
}
