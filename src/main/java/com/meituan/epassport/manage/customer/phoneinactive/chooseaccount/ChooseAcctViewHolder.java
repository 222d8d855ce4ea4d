package com.meituan.epassport.manage.customer.phoneinactive.chooseaccount;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One plain holder serves header rows and account rows in every adapter; each bind looks up the
 * child views by id.
 */
public class ChooseAcctViewHolder extends RecyclerView.ViewHolder {

    public ChooseAcctViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
