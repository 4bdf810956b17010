/*
 * Shows a list of Device objects as rows with an icon, status signs, name, MAC and a selection
 * checkbox, writing checkbox changes straight back into each Device. Every row shares one click
 * listener, the adapter itself, which finds the clicked row through the position stored in the
 * row's tag during binding. That listener reports the row to an optional callback and then rebinds
 * the whole list. When the adapter is detached from its RecyclerView, it drops the device list and
 * the callback.
 */
package crop.computer.askey.askeymeshwifi.unUsed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.utility.LOG;

import java.util.ArrayList;

public class DeviceSelectionListAdapter extends RecyclerView.Adapter<DeviceSelectionListAdapter.DeviceHolder>
        implements View.OnClickListener {

    private static final String TAG = "LOG_TAG_" + DeviceSelectionListAdapter.class.getSimpleName();
    /**
     * Optional callback; while it is null, a row click only rebinds the list.
     */
    private OnDeviceItemSelectListener mOnDeviceItemSelectListener = null;

    /**
     * Holds the caller's list by reference, so the Device objects changed by the checkboxes are
     * the caller's own.
     */
    private ArrayList<Device> mDevices;

    public DeviceSelectionListAdapter(ArrayList<Device> devices) {
        mDevices = devices;
    }

    @Override
    public DeviceSelectionListAdapter.DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_device_parental_controls, parent, false);
        DeviceHolder holder = new DeviceHolder(itemView);
        // The row view is created before it has any position, so onClick relies on the tag that
        // onBindViewHolder stores later.
        itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(final DeviceSelectionListAdapter.DeviceHolder holder, int position) {
        final Device device = mDevices.get(position);

        holder.imgDeviceIcon.setImageResource(device.getIcon());
        // The parental control sign is red while the device is in blocked time and light gray
        // otherwise. GONE hides each sign without keeping its space.
        if (device.hasParentalControl()) {
            if (device.isInBlockedTime()) {
                holder.imgDeviceParentalControlSign.setImageResource(R.drawable.ic_parental_controls_red);
            } else {
                holder.imgDeviceParentalControlSign.setImageResource(R.drawable.ic_parental_controls_light_gray);
            }
            holder.imgDeviceParentalControlSign.setVisibility(View.VISIBLE);
        } else {
            holder.imgDeviceParentalControlSign.setVisibility(View.GONE);
        }
        if (device.hasEnergySaving()) {
            holder.imgEnergySavingSign.setImageResource(R.drawable.ic_sign_energy_saving);
            holder.imgEnergySavingSign.setVisibility(View.VISIBLE);
        } else {
            holder.imgEnergySavingSign.setVisibility(View.GONE);
        }
        if (device.isGuest()) {
            holder.imgGuestWifiSign.setImageResource(R.drawable.ic_sign_guest_wifi);
            holder.imgGuestWifiSign.setVisibility(View.VISIBLE);
        } else {
            holder.imgGuestWifiSign.setVisibility(View.GONE);
        }
        if (device.hasIssue()) {
            holder.imgDeviceIssueSign.setImageResource(R.drawable.ic_sign_device_issue);
            holder.imgDeviceIssueSign.setVisibility(View.VISIBLE);
        } else {
            holder.imgDeviceIssueSign.setVisibility(View.GONE);
        }
        holder.txtDeviceName.setText(device.getName());
        holder.txtDeviceMac.setText(device.getMac());
        // Removes any checked-change listener so that the setChecked below does not fire a
        // callback left on a recycled holder.
        holder.chbCheckIfSelected.setOnCheckedChangeListener(null);
        holder.chbCheckIfSelected.setChecked(device.isSelected());
        // Replaced on every bind, so the listener always writes into the device now shown in this
        // holder, not one bound earlier.
        holder.chbCheckIfSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox) v).isChecked();
                holder.chbCheckIfSelected.setChecked(isChecked);
                device.setSelected(isChecked);
            }
        });

        // Autoboxed position that onClick unboxes. It is refreshed on each bind because recycled
        // rows change position.
        holder.itemView.setTag(position);
    }

    /**
     * Looks up the row's child views once per inflated row so that each bind only sets their
     * values.
     */
    static class DeviceHolder extends RecyclerView.ViewHolder {

        private Device device;
        ImageView imgDeviceIcon, imgDeviceParentalControlSign, imgDeviceIssueSign, imgEnergySavingSign, imgGuestWifiSign;
        CheckBox chbCheckIfSelected;
        TextView txtDeviceName, txtDeviceMac;

        DeviceHolder(View itemView) {
            super(itemView);
            imgDeviceIcon = (ImageView) itemView.findViewById(R.id.img_device_icon);
            imgDeviceParentalControlSign = (ImageView) itemView.findViewById(R.id.img_sign_device_parental_control);
            imgDeviceIssueSign = (ImageView) itemView.findViewById(R.id.img_sign_device_issue);
            imgEnergySavingSign = (ImageView) itemView.findViewById(R.id.img_sign_energy_saving);
            imgGuestWifiSign = (ImageView) itemView.findViewById(R.id.img_sign_guest_wifi);
            chbCheckIfSelected = (CheckBox) itemView.findViewById(R.id.ckb_check_if_selected);

            txtDeviceName = (TextView) itemView.findViewById(R.id.txt_device_name);
            txtDeviceMac = (TextView) itemView.findViewById(R.id.txt_device_mac);
        }

    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    @Override
    public void onClick(View v) {
        LOG.d(TAG, "onMeshClick");
        if (mOnDeviceItemSelectListener != null) {
            // This is the position at the last bind, which is passed to the callback as it stands.
            int position = (int) v.getTag();
            mOnDeviceItemSelectListener.onDeviceSelect(v, position);
        }
        // Runs whether or not a callback is set, rebinding every visible row so any device changes
        // it made show up.
        notifyDataSetChanged();
    }

    public void setOnDeviceItemClickListener(OnDeviceItemSelectListener listener) {
        mOnDeviceItemSelectListener = listener;
    }

    @Override
    public void onViewRecycled(DeviceSelectionListAdapter.DeviceHolder holder) {
        LOG.e("Device_adapter", "onViewRecycled() called");
        super.onViewRecycled(holder);
        // Resource 0 clears each image so recycled rows keep no drawables. onBindViewHolder sets
        // the icon again and sets each sign only when it is shown.
        holder.imgDeviceIcon.setImageResource(0);
        holder.imgDeviceParentalControlSign.setImageResource(0);
        holder.imgDeviceIssueSign.setImageResource(0);
        holder.imgEnergySavingSign.setImageResource(0);
        holder.imgGuestWifiSign.setImageResource(0);
        // Drops the anonymous listener, which holds this row's holder and Device.
        holder.chbCheckIfSelected.setOnClickListener(null);
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        LOG.e("Device_adapter", "onDetachedFromRecyclerView() called");
        // From here on the adapter has no list, so it is not meant to be attached again.
        mDevices = null;
        setOnDeviceItemClickListener(null);
    }

    /**
     * Receives the clicked row view and the position read from its tag.
     */
    public interface OnDeviceItemSelectListener {
        void onDeviceSelect(View view, int position);
    }

}
