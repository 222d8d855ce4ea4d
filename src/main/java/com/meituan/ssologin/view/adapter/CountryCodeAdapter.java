/*
 * Lists country dialing codes, each row showing the Chinese name and the code with a leading "+".
 * Every row shares one View.OnClickListener, and the row's CountryCode is stored as the view tag
 * so that listener can read the tapped country with v.getTag(). The caller's list is kept by
 * reference, and a null list is replaced by an empty one.
 */
package com.meituan.ssologin.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.CountryCode;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.ViewHolder>{

    /**
     * Public and held by reference; when the caller changes this list it must notify the adapter
     * itself.
     */
    public List<? extends CountryCode> countries;

    private View.OnClickListener itemClickListener;

    public CountryCodeAdapter(List<? extends CountryCode> countries, View.OnClickListener itemClickListener){
        this.countries = countries;
        this.itemClickListener = itemClickListener;
        // Replacing null with an empty list keeps getItemCount and onBindViewHolder from
        // dereferencing null.
        if(countries == null){
            this.countries = new ArrayList<>();
        }
    }

    @Override
    public CountryCodeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CountryCodeAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_country_code, parent, false));
    }

    @Override
    public void onBindViewHolder(final CountryCodeAdapter.ViewHolder holder, final int position) {
        holder.bind(countries.get(position));
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, codeText;
        View itemContainer;

        public ViewHolder(View itemView){
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.mCountryNameText);
            codeText = (TextView)itemView.findViewById(R.id.mCodeText);
            itemContainer = itemView.findViewById(R.id.mItem);
        }

        /**
         * A null entry skips every step of binding for that row.
         */
        public void bind(CountryCode countryCode){
            if(countryCode != null){
                nameText.setText(countryCode.getZh());
                // For example, a code of 86 is shown as "+86".
                codeText.setText("+" + countryCode.getCode());
                // The tag is the only link from the clicked view back to its CountryCode, because
                // the shared listener receives just the view.
                itemContainer.setTag(countryCode);
                itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener != null){
                            itemClickListener.onClick(v);
                        }
                    }
                });
            }
        }
    }
}
