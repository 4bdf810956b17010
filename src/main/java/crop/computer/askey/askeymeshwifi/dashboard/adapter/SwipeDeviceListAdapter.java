/*
 * Shows a RecyclerView list built from one flat List of Device objects, in which DeviceHeader
 * entries become section titles and every other entry becomes a swipeable device row.
 * getItemViewType picks header or row from the runtime class of the entry. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it from the same list position. Row
 * taps are detected by hand in onTouch, and the parental-controls button uses onClick; both pass
 * the position stored in the view's tag to a registered listener. The list is stored as passed,
 * not copied, so the adapter always reads the caller's current contents.
 */
package crop.computer.askey.askeymeshwifi.dashboard.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.dashboard.model.DeviceHeader;
import crop.computer.askey.askeymeshwifi.utility.DeviceType;
import crop.computer.askey.askeymeshwifi.utility.LOG;

import java.util.List;

/**
 * One adapter instance is the touch listener for every row and the click listener for every
 * parental-controls button, so the touch state in positionX and positionY is shared by all rows.
 */
public class SwipeDeviceListAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder>
        implements View.OnTouchListener, View.OnClickListener {

    private static final String TAG = "SwipeDeviceListAdapter";
    /**
     * These are the only two values getItemViewType returns; onCreateViewHolder treats any type
     * other than ITEM_TYPE as a header.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;
    /**
     * Raw screen coordinates of the most recent ACTION_DOWN on any row. They are read back on
     * ACTION_UP or ACTION_CANCEL to measure how far the finger moved.
     */
    private float positionY;
    private float positionX;

    private List<Device> mDevices;
    private OnDeviceItemClickListener mOnDeviceItemClickListener = null;
    private OnDeviceItemClickParentalControlListener mOnDeviceItemParentalControlListener = null;

    /**
     * Applied to the row text in bindDeviceInfo. They stay null unless the four-argument
     * constructor is used.
     */
    private Typeface deviceTypeface;
    private Typeface ipTypeface;
    private Context mContext;

    public SwipeDeviceListAdapter(Context mContext, List<Device> mDevices) {
        this.mDevices = mDevices;
        this.mContext = mContext;
    }

    public SwipeDeviceListAdapter(Context mContext, List<Device> mDevices, Typeface deviceTypeface, Typeface ipTypeface) {
        this.mDevices = mDevices;
        this.mContext = mContext;
        this.deviceTypeface = deviceTypeface;
        this.ipTypeface = ipTypeface;
    }

    public SwipeDeviceListAdapter(List<Device> mDevices) {
        this.mDevices = mDevices;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only item rows get the swipe layout and the adapter as their touch listener.
        if (viewType == ITEM_TYPE) {
            return createItemViewHolder(parent);
        } else {
            return createHeaderViewHolder(parent);
        }
    }

    private RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_header, parent, false);
        return new HeaderViewHolder(view);
    }

    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_device_swipe, parent, false);
        // The listener is attached once, at creation, because the holder is reused for other
        // positions. The position it reports comes from the itemView tag, which is refreshed on
        // each bind.
        view.setOnTouchListener(this);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, not view type; any holder that is not an ItemViewHolder
        // is cast to HeaderViewHolder.
        if (holder instanceof ItemViewHolder) {
            onBindItemViewHolder((ItemViewHolder) holder, position);
        } else {
            onBindHeaderViewHolder((HeaderViewHolder) holder, position);
        }
    }

    /**
     * The device at this position is never a DeviceHeader, because getItemViewType sent only
     * non-header entries to item holders.
     */
    private void onBindItemViewHolder(ItemViewHolder holder, int position) {
        Device device = mDevices.get(position);
        printDeviceInfoLog(device);
        bindSwipeLayout(holder);
        bindDeviceInfo(holder, device);
        bindDeviceOnline(holder, device);
        bindSigns(holder, device);

        // Both tags must be set on every bind. Otherwise a recycled row or button would report the
        // position it was first bound to.
        holder.itemView.setTag(position);
        holder.btnParentalControls.setTag(position);
        holder.btnParentalControls.setOnClickListener(this);
    }

    /**
     * Each sign helper sets the icon and VISIBLE when its flag holds and GONE otherwise. This way
     * a recycled row never keeps a sign from the device it showed before.
     */
    private void bindSigns(ItemViewHolder holder, Device device) {
        bindParentalControlsSign(holder, device);
        bindGuestSign(holder, device);
        bindEnergySavingSign(holder, device);
        bindIssueSign(holder, device);
    }

    /**
     * Logs the MAC, the parental-control flag, the rule and the blocked-time state at error level
     * for every row that gets bound.
     */
    private void printDeviceInfoLog(Device device) {
        LOG.e(TAG, "DEVICE MAC :" + device.getMac());
        LOG.e(TAG, "DEVICE hasParentalControl :" + device.hasParentalControl());
        LOG.e(TAG, "DEVICE Rule :" + device.getParentalControlRule());
        LOG.e(TAG, "isInBlockedTime :" + device.isInBlockedTime());
    }

    private void bindDeviceOnline(ItemViewHolder holder, Device device) {
        // Online devices get the darker gray name and their own icon. Offline devices get the
        // lighter gray name and an offline icon looked up from the device type.
        if (device.isOnline) {
            holder.txtDeviceName.setTextColor(holder.txtDeviceName.getResources().getColor(R.color.colorAskeyGrayDark));
            holder.imgDeviceIcon.setImageResource(device.getIcon());
        } else {
            holder.txtDeviceName.setTextColor(holder.txtDeviceName.getResources().getColor(R.color.colorAskeyGray));
            holder.imgDeviceIcon.setImageResource(DeviceType.getDeviceOffLineIcon(device.getType()));
        }
    }

    private void bindIssueSign(ItemViewHolder holder, Device device) {
        if (device.hasIssue()) {
            holder.imgIssueSign.setImageResource(R.drawable.ic_sign_device_issue);
            holder.imgIssueSign.setVisibility(View.VISIBLE);
        } else {
            holder.imgIssueSign.setVisibility(View.GONE);
        }
    }

    private void bindEnergySavingSign(ItemViewHolder holder, Device device) {
        if (device.hasEnergySaving()) {
            holder.imgEnergySavingSign.setImageResource(R.drawable.ic_sign_energy_saving);
            holder.imgEnergySavingSign.setVisibility(View.VISIBLE);
        } else {
            holder.imgEnergySavingSign.setVisibility(View.GONE);
        }
    }

    private void bindGuestSign(ItemViewHolder holder, Device device) {
        if (device.isGuest()) {
            holder.imgGuestWifiSign.setImageResource(R.drawable.ic_sign_guest_wifi);
            holder.imgGuestWifiSign.setVisibility(View.VISIBLE);
        } else {
            holder.imgGuestWifiSign.setVisibility(View.GONE);
        }
    }

    private void bindParentalControlsSign(ItemViewHolder holder, Device device) {
        if (device.hasParentalControl()) {
            // Red icon while the device is inside a blocked period, light gray otherwise; either
            // way the sign is shown.
            if (device.isInBlockedTime()) {
                holder.imgParentalControlSign.setImageResource(R.drawable.ic_parental_controls_red);
                holder.imgParentalControlSign.setVisibility(View.VISIBLE);
            } else {
                holder.imgParentalControlSign.setImageResource(R.drawable.ic_parental_controls_light_gray);
                holder.imgParentalControlSign.setVisibility(View.VISIBLE);
            }
        } else {
            holder.imgParentalControlSign.setVisibility(View.GONE);
        }
    }

    private void bindDeviceInfo(ItemViewHolder holder, Device device) {
        holder.txtDeviceName.setText(device.getName());
        holder.txtDeviceMac.setText(device.getMac());
        // The IP text, dot separator and label are hidden or shown together. For example, an
        // online device whose address still equals Device.DEFAULT_IP shows only its name and MAC.
        // getIpAddress is dereferenced here, so it must not be null for an online device.
        if (!device.isOnline || device.getIpAddress().equals(Device.DEFAULT_IP)) {
            holder.txtDeviceIp.setVisibility(View.GONE);
            holder.txtDot.setVisibility(View.GONE);
            holder.txtIpLabel.setVisibility(View.GONE);
        } else {
            holder.txtDeviceIp.setVisibility(View.VISIBLE);
            holder.txtDot.setVisibility(View.VISIBLE);
            holder.txtIpLabel.setVisibility(View.VISIBLE);
            holder.txtDeviceIp.setText(device.getIpAddress());
        }

        holder.txtDeviceName.setTypeface(deviceTypeface);
        holder.txtDeviceMac.setTypeface(ipTypeface);
        holder.txtDeviceIp.setTypeface(ipTypeface);
    }

    /**
     * The swipe setup is reapplied on each bind because the holder may arrive from another
     * position. LayDown keeps bottomWrapper in place under the surface view as the surface moves.
     */
    private void bindSwipeLayout(ItemViewHolder holder) {
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.bottomWrapper);
        holder.swipeLayout.setRightSwipeEnabled(false);
    }

    private void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // The cast holds because HEADER_TYPE is returned only for entries that are DeviceHeader
        // instances.
        DeviceHeader deviceHeader = (DeviceHeader) mDevices.get(position);
        holder.txtTitle.setText(deviceHeader.getName());
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isDeviceHeader(position)) {
            return HEADER_TYPE;
        } else {
            return ITEM_TYPE;
        }
    }

    private boolean isDeviceHeader(int position) {
        return mDevices.get(position) instanceof DeviceHeader;
    }

    public void setOnDeviceItemParentalControlListener(OnDeviceItemClickParentalControlListener mOnDeviceItemParentalControlListener) {
        this.mOnDeviceItemParentalControlListener = mOnDeviceItemParentalControlListener;
    }

    public void setOnDeviceItemClickListener(OnDeviceItemClickListener mOnDeviceItemClickListener) {
        this.mOnDeviceItemClickListener = mOnDeviceItemClickListener;
    }

    /**
     * The listener always returns false, so the event is not consumed and the view's own touch
     * handling still runs. A click is judged only on the final up or cancel event, using the down
     * point recorded earlier.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN:
                positionY = motionEvent.getRawY();
                positionX = motionEvent.getRawX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                processItemClickEvent(view, motionEvent);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * On a valid tap, the item listener is called if one is registered. The row is then dimmed to
     * half opacity and restored after 200 ms by a Handler on the current thread's looper. The
     * dimming happens even when no listener is set.
     */
    private void processItemClickEvent(final View view, MotionEvent motionEvent) {
        if (isValidTouch(motionEvent)) {
            if (null != mOnDeviceItemClickListener)
                mOnDeviceItemClickListener.onDeviceClick(view, (int) view.getTag());
            view.setAlpha(0.5f);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    view.setAlpha(1.0f);
                }
            }, 200);

        }
    }

    // A touch counts as a tap only if the finger moved less than 8 pixels since ACTION_DOWN.
    private boolean isValidTouch(MotionEvent motionEvent) {
        // For example, a down at (100, 200) and an up at (105, 205) give a distance of about 7.07,
        // which counts as a tap. An up at (106, 206) gives about 8.49, which does not.
        return Math.hypot(positionX - motionEvent.getRawX(), positionY - motionEvent.getRawY()) < 8;
    }

    @Override
    public void onClick(View view) {
        // The button's tag holds the position set in onBindItemViewHolder. Nothing happens if no
        // listener has been registered.
        if (null != mOnDeviceItemParentalControlListener)
            mOnDeviceItemParentalControlListener.onDeviceParentalControlClick(view, (int) view.getTag());
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only item holders are cleared here, since header holders hold nothing but text.
        if (holder instanceof ItemViewHolder) {
            recycleItemViewHolder((ItemViewHolder) holder);
        }
    }

    private void recycleItemViewHolder(ItemViewHolder holder) {
        // Resource id 0 clears each of the five icons while the holder sits in the pool. Every
        // icon that the next bind shows is set again in that bind, so clearing loses nothing.
        holder.imgDeviceIcon.setImageResource(0);
        holder.imgParentalControlSign.setImageResource(0);
        holder.imgIssueSign.setImageResource(0);
        holder.imgEnergySavingSign.setImageResource(0);
        holder.imgGuestWifiSign.setImageResource(0);
        Runtime.getRuntime().gc();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return position;
    }

    /**
     * Receives taps on the parental-controls button revealed under a row, along with that row's
     * adapter position.
     */
    public interface OnDeviceItemClickParentalControlListener {
        void onDeviceParentalControlClick(View view, int position);
    }

    /**
     * Receives row taps, which are reported from onTouch rather than through a click listener.
     */
    public interface OnDeviceItemClickListener {
        void onDeviceClick(View view, int position);
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);
        }
    }

    /**
     * Looks up the row's subviews once, when the list_item_device_swipe layout is inflated, so
     * that each bind reuses them without searching the view tree.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtDeviceName;
        TextView txtDeviceIp;
        TextView txtDeviceMac;
        TextView txtIpLabel;
        TextView txtDot;
        ImageView imgParentalControlSign;
        ImageView imgDeviceIcon;
        ImageView imgIssueSign;
        ImageView imgEnergySavingSign;
        ImageView imgGuestWifiSign;
        SwipeLayout swipeLayout;
        LinearLayout bottomWrapper;
        ImageButton btnParentalControls;

        ItemViewHolder(View view) {
            super(view);
            imgDeviceIcon = view.findViewById(R.id.img_device_icon);
            swipeLayout = view.findViewById(R.id.swipe_layout);
            txtDeviceName = view.findViewById(R.id.txt_device_name);
            txtDeviceIp = view.findViewById(R.id.txt_device_ip);
            txtDeviceMac = view.findViewById(R.id.txt_device_mac);
            btnParentalControls = view.findViewById(R.id.btn_parental_controls);
            bottomWrapper = view.findViewById(R.id.bottom_wrapper);
            imgParentalControlSign = view.findViewById(R.id.img_sing_parental_controls);
            imgIssueSign = view.findViewById(R.id.img_sign_issue);
            imgEnergySavingSign = view.findViewById(R.id.img_sign_energy_saving);
            imgGuestWifiSign = view.findViewById(R.id.img_sign_guest_wifi);
            txtIpLabel = view.findViewById(R.id.txt_ip_label);
            txtDot = view.findViewById(R.id.txt_dot);
        }
    }

}
