/*
 * Shared base that lets the dialog ask any of the three list adapters for the selected account, or
 * null when nothing is selected.
 */
package com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;

public abstract class AbstractAccountInfoAdapter<V extends RecyclerView.ViewHolder>
extends RecyclerView.Adapter<V> {

    @Nullable
    public abstract CustomerAccountInfo.AccountInfo getSelectedAccount();
}
