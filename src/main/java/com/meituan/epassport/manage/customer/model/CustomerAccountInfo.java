/*
 * Holds a response listing customer accounts together with the request code they belong to. Each
 * nested AccountInfo exposes read-only identity fields (account ID, business line, customer ID,
 * name and type, login and phone) plus a submit flag. Only select has a setter, so it is the one
 * value the client can change after the list arrives. Both classes carry @Keep, so code shrinking
 * leaves their members in place.
 */
package com.meituan.epassport.manage.customer.model;

import androidx.annotation.Keep;

import com.meituan.epassport.base.network.model.DataBaseModel;

import java.io.Serializable;
import java.util.List;

@Keep
public class CustomerAccountInfo extends DataBaseModel {

    private List<AccountInfo> customerAcctInfos;

    private String requestCode;

    public List<AccountInfo> getCustomerAcctInfos() {
        return customerAcctInfos;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setCustomerAcctInfos(List<AccountInfo> customerAcctInfos) {
        this.customerAcctInfos = customerAcctInfos;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }


    /**
     * Inner, non-static class: each instance is tied to an enclosing CustomerAccountInfo, and it
     * is Serializable on its own.
     */
    @Keep
    public class AccountInfo implements Serializable {
        private String acctId;
        private String bizLine;
        private String customerId;
        private String customerName;
        private String customerType;
        private String login;
        private String phone;
        /**
         * Starts false and changes only through setSelect; every other field is read through a
         * getter alone.
         */
        private boolean select;
        private boolean submit;

        public boolean isSubmit() {
            return submit;
        }

        public String getAcctId() {
            return acctId;
        }

        public String getBizLine() {
            return bizLine;
        }

        public String getCustomerId() {
            return customerId;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getCustomerType() {
            return customerType;
        }

        public String getLogin() {
            return login;
        }

        public String getPhone() {
            return phone;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public boolean isSelect() {
            return select;
        }
    }
}
