/*
 * Binds a list of Device objects to list rows and reports taps by position. Each row gets the
 * adapter as its click listener when created, and onBindViewHolder stores the row's position in
 * its tag. onClick hands that Integer to the listener registered through
 * setOnDeviceItemClickListener. Four status badges are each shown or hidden from one flag of the
 * device, and the name, IP and MAC text get the typefaces passed to the constructor.
 */
package crop.computer.askey.askeymeshwifi.dashboard.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Kept by reference, so rows reflect changes to the list when rebound.
     */
    private List<Device> mDevices;
    private OnDeviceItemClickListener mOnDeviceItemClickListener = null;

    /**
     * Left null by the one-argument constructor. Either way the value is passed straight to
     * setTypeface on each bind: deviceTypeface for the name, ipTypeface for both IP and MAC.
     */
    private Typeface deviceTypeface;
    private Typeface ipTypeface;

    public DeviceListAdapter(List<Device> deviceList) {
        this.mDevices = deviceList;
    }

    public DeviceListAdapter(List<Device> deviceList, Typeface deviceFontTypeface, Typeface ipFontTypeface) {
        this.mDevices = deviceList;
        this.deviceTypeface = deviceFontTypeface;
        this.ipTypeface = ipFontTypeface;
    }

    public interface OnDeviceItemClickListener {
        /**
         * Receives the tapped row view and its position in the list given to this adapter.
         */
        void onDeviceClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgDeviceIcon;
        ImageView imgParentalControlSign;
        ImageView imgIssueSign, imgEnergySavingSign, imgGuestWifiSign;
        TextView txtDeviceName, txtDeviceIp, txtDeviceMac;

        ViewHolder(View itemView) {
            super(itemView);
            imgDeviceIcon = itemView.findViewById(R.id.img_device_icon);
            imgParentalControlSign = itemView.findViewById(R.id.img_sing_parental_controls);
            imgIssueSign = itemView.findViewById(R.id.img_sign_issue);
            imgEnergySavingSign = itemView.findViewById(R.id.img_sign_energy_saving);
            imgGuestWifiSign = itemView.findViewById(R.id.img_sign_guest_wifi);

            txtDeviceName = itemView.findViewById(R.id.txt_device_name);
            txtDeviceIp = itemView.findViewById(R.id.txt_device_ip);
            txtDeviceMac = itemView.findViewById(R.id.txt_device_mac);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_device, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // One listener instance serves all rows; the tapped row is identified by its tag.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Device device = mDevices.get(position);
        holder.imgDeviceIcon.setImageResource(device.getIcon());

        // Each badge is set to VISIBLE or GONE in both branches, so a recycled row never keeps a
        // badge from the device bound before.
        if (device.hasParentalControl()) {
            holder.imgParentalControlSign.setVisibility(View.VISIBLE);
        } else {
            holder.imgParentalControlSign.setVisibility(View.GONE);
        }

        if (device.isGuest()) {
            holder.imgGuestWifiSign.setVisibility(View.VISIBLE);
        } else {
            holder.imgGuestWifiSign.setVisibility(View.GONE);
        }

        if (device.hasEnergySaving()) {
            holder.imgEnergySavingSign.setVisibility(View.VISIBLE);
        } else {
            holder.imgEnergySavingSign.setVisibility(View.GONE);
        }

        if (device.hasIssue()) {
            holder.imgIssueSign.setVisibility(View.VISIBLE);
        } else {
            holder.imgIssueSign.setVisibility(View.GONE);
        }


        holder.txtDeviceName.setText(device.getName());
        holder.txtDeviceIp.setText(device.getIpAddress());
        holder.txtDeviceMac.setText(device.getMac());

        // pass the position as the tag for the click listener.
        holder.itemView.setTag(position);
        holder.txtDeviceName.setTypeface(deviceTypeface);
        holder.txtDeviceMac.setTypeface(ipTypeface);
        holder.txtDeviceIp.setTypeface(ipTypeface);

    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    @Override
    public void onClick(View view) {
        // Taps made before a listener is set are dropped.
        if (mOnDeviceItemClickListener != null) {
            // The cast holds because onBindViewHolder stores an Integer in every bound row. The
            // value is the position as of that bind, so a listener that looks it up in the list
            // relies on the rows having been rebound after the list changed.
            mOnDeviceItemClickListener.onDeviceClick(view, (Integer) view.getTag());
        }
    }

    public void setOnDeviceItemClickListener(OnDeviceItemClickListener onDeviceItemClickListener) {
        this.mOnDeviceItemClickListener = onDeviceItemClickListener;
    }
}
