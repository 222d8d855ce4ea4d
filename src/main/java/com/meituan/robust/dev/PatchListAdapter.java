/*
 * Binds each Patch to a row that shows its name, MD5 and load state, plus a switch set from
 * whether the patch is applied. Rows are recycled through a ViewHolder kept in the view's tag.
 * Each switch change is passed to the one PatchToggleListener together with that row's patch.
 */
package com.meituan.robust.dev;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.meituan.robust.Patch;

import java.util.List;

class PatchListAdapter extends BaseAdapter {

    class ViewHolder {
        TextView patchName;
        TextView patchMd5;
        TextView patchState;
        Switch patchSwitch;

        public ViewHolder(View convertView) {
            patchName = convertView.findViewById(R.id.patch_name);
            patchMd5 = convertView.findViewById(R.id.patch_md5);
            patchState = convertView.findViewById(R.id.patch_state);
            patchSwitch = convertView.findViewById(R.id.patch_switch);
        }
    }

    interface PatchToggleListener {
        void onCheckedChanged(boolean enablePatch, Patch patch);
    }

    private List<Patch> patchList;
    private PatchToggleListener patchToggleListener;

    public PatchListAdapter(List<Patch> patchList) {
        this.patchList = patchList;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list instead of failing.
        return patchList == null ? 0 : patchList.size();
    }

    @Override
    public Object getItem(int position) {
        return patchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.robust_patch_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        final Patch patch = (Patch) getItem(position);

        if (patch != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.patchName.setText(String.format(context.getString(R.string.robust_patch_id_format), patch.getName()));
            holder.patchMd5.setText(String.format(context.getString(R.string.robust_patch_md5_format), patch.getMd5()));
            holder.patchState.setText(String.format(context.getString(R.string.robust_patch_state_format), patch.isAppliedSuccess() ? "已加载" : "未加载"));
            // The old listener is detached first, so setChecked on a recycled view does not fire a
            // toggle for the patch of the previous row.
            holder.patchSwitch.setOnCheckedChangeListener(null);
            holder.patchSwitch.setChecked(patch.isAppliedSuccess());

            // The new listener holds this row's patch, so a recycled view always reports the patch
            // it currently shows.
            holder.patchSwitch
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (patchToggleListener != null) {
                                patchToggleListener.onCheckedChanged(isChecked, patch);
                            }
                        }
                    });
        }

        return convertView;
    }

    /**
     * Only replaces the list; notifyDataSetChanged must still be called for the rows to redraw.
     */
    public void setPatchList(List<Patch> patchList) {
        this.patchList = patchList;
    }

    public void setPatchToggleListener(PatchToggleListener patchToggleListener) {
        this.patchToggleListener = patchToggleListener;
    }

}
