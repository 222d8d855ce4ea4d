/*
 * Lists logged-in devices, each with a name and an info line made of login time, place and device
 * type, plus a per-row delete button shown only in delete mode. The device list is held by
 * reference: removeDevice deletes from that same list by id and animates only the removed row,
 * while setDeleteMode rebinds every row to show or hide the buttons. Delete taps are forwarded to
 * OnDeviceDeleteListener with the row's position and device.
 */
package com.meituan.ssologin.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.response.DeviceListResponse;

import java.text.SimpleDateFormat;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

    List<DeviceListResponse.DeviceInfo> devices;

    OnDeviceDeleteListener deleteListener;

    /**
     * Only the value 1 shows delete buttons; any other value hides them.
     */
    private int deleteMode = 0;// 1 显示删除按钮

    /**
     * Formats login times to minute precision, year first.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public DeviceListAdapter(List<DeviceListResponse.DeviceInfo> devices, OnDeviceDeleteListener deleteListener) {
        this.devices = devices;
        this.deleteListener = deleteListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final DeviceListResponse.DeviceInfo device = devices.get(position);
        // An empty device name is shown as the "unknown device" placeholder.
        String name = "";
        if(!TextUtils.isEmpty(device.getDeviceName())){
            name = device.getDeviceName();
        }else {
            name = "未知设备";
        }
        holder.deviceNameText.setText(name);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                .append(dateFormat.format(Long.valueOf(device.getLoginTime())))
                .append(" ");
        // A missing place, or the server's "unknown" value, is shown as the "unknown place" text;
        // an empty device type is simply left out.
        if(!TextUtils.isEmpty(device.getLoginPlace()) && !"未知".equals(device.getLoginPlace())){
            stringBuilder.append(device.getLoginPlace());
        }else {
            stringBuilder.append("未知地点");
        }
        stringBuilder.append(" ");
        if(!TextUtils.isEmpty(device.getDeviceType())){
            stringBuilder.append(device.getDeviceType());
        }
        holder.infoText.setText(stringBuilder.toString());

        // Visibility is set in both branches because recycled holders may carry the previous row's
        // state.
        if(this.deleteMode == 1) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        // Reports the position and device captured when this row was bound.
                        deleteListener.onDeleteDevice(position, device);
                    }
                }
            });
        }else {
            holder.deleteButton.setVisibility(View.GONE);
        }
    }


    /**
     * Linear search for the first device with a matching id; when no id matches, nothing changes.
     */
    public void removeDevice(String deviceId){
        int index = -1;
        for(int i = 0; i < devices.size(); i ++){
            if(TextUtils.equals(devices.get(i).getDeviceId(), deviceId)){
                index = i;
                break;
            }
        }
        if(index >= 0){
            devices.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Every visible row is rebound so the new mode takes effect at once.
     */
    public void setDeleteMode(int deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceNameText;
        public TextView infoText;

        public TextView deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            deviceNameText = itemView.findViewById(R.id.mDeviceNameText);
            infoText = itemView.findViewById(R.id.mInfoText);
            deleteButton = itemView.findViewById(R.id.mDelBtn);
        }
    }

    public interface OnDeviceDeleteListener{
        void onDeleteDevice(int position, DeviceListResponse.DeviceInfo deviceInfo);
    }
}
