/*
 * Sends click, view and page-start tracking events through StatUtil, each tagged with the current
 * find-account state. Every call builds a fresh map of the form custom -> {customer_type,
 * customer_ID}. The check type and account ID are read from FindAccountViewModelManager for the
 * given activity at the moment of the call. reportClickWithResult also adds an int result to the
 * inner map.
 */
package com.meituan.epassport.manage.customerv2;

import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

import java.util.HashMap;

public class CustomerPointUtils {

    /**
     * The tracking fields sit one level down, under the key custom, not at the top level of the
     * map.
     */
    private static HashMap<String, Object> buildCustomerMap(FragmentActivity fragmentActivity) {
        HashMap<String, Object> map = new HashMap<>();

        HashMap<String, Object> custom = new HashMap<>();
        custom.put("customer_type", FindAccountViewModelManager.getCheckType(fragmentActivity));
        custom.put("customer_ID", FindAccountViewModelManager.getAccountId(fragmentActivity));

        map.put("custom", custom);
        return map;
    }

    /**
     * Same shape as buildCustomerMap, plus result. For example, check type 1, account ID a1 and
     * result 0 give custom -> {customer_type=1, customer_ID=a1, result=0}.
     */
    private static HashMap<String, Object> buildCustomerResultMap(FragmentActivity fragmentActivity, int result) {
        HashMap<String, Object> map = new HashMap<>();

        HashMap<String, Object> custom = new HashMap<>();
        custom.put("customer_type", FindAccountViewModelManager.getCheckType(fragmentActivity));
        custom.put("customer_ID", FindAccountViewModelManager.getAccountId(fragmentActivity));
        custom.put("result", result);

        map.put("custom", custom);
        return map;
    }

    public static void reportClick(FragmentActivity fragmentActivity, String tasName, String sName, String aName) {
        HashMap<String, Object> map = buildCustomerMap(fragmentActivity);
        StatUtil.trackClick(tasName, sName, aName, map);
    }

    public static void reportClickWithResult(FragmentActivity fragmentActivity, String tasName, String sName, String aName, int result) {
        HashMap<String, Object> map = buildCustomerResultMap(fragmentActivity, result);
        StatUtil.trackClick(tasName, sName, aName, map);
    }

    public static void reportView(FragmentActivity fragmentActivity, String nbBusinessName, String task, String label) {
        HashMap<String, Object> map = buildCustomerMap(fragmentActivity);
        StatUtil.trackView(nbBusinessName, task, label, map);
    }

    /**
     * Records through trackPageStart, not trackView.
     */
    public static void reportEvent(FragmentActivity fragmentActivity, String nbBusinessName, String task) {
        HashMap<String, Object> map = buildCustomerMap(fragmentActivity);
        StatUtil.trackPageStart(nbBusinessName, task, map);
    }

}
