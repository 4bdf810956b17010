/*
 * Lists in a RecyclerView every device of the mesh held by the host MeshActivity and opens
 * DeviceActivity for a tapped device. onCreateView creates the static deviceListFromMesh and an
 * adapter built on it. Then onResume calls updateUIContent, which reads the activity's mesh,
 * refills that list from four device arrays and notifies the adapter. The fragment also hides and
 * tints the activity's toolbar progress bar. onDestroyView drops its view references and nulls the
 * shared static list.
 */
package crop.computer.askey.askeymeshwifi.dashboard.fragment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.activity.DeviceActivity;
import crop.computer.askey.askeymeshwifi.dashboard.activity.MeshActivity;
import crop.computer.askey.askeymeshwifi.dashboard.adapter.DeviceListAdapter;
import crop.computer.askey.askeymeshwifi.dashboard.model.Device;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.model.Mesh;

import java.util.ArrayList;
import java.util.Arrays;

public class MeshDevicesFragment extends Fragment implements DeviceListAdapter.OnDeviceItemClickListener {
    public final static String TAG = MeshDevicesFragment.class.getSimpleName();

    private RecyclerView rcDeviceList;
    private DeviceListAdapter deviceListAdapter;
    private TextView tvNoDevice;

    private ProgressBar toolbarProgressBar;

    public Mesh meshForDevices;
    /**
     * Static, so every instance shares it; onCreateView replaces it and passes it to the adapter,
     * and updateMeshDevices refills this same object in place rather than assigning a new one.
     */
    public static ArrayList<Device> deviceListFromMesh;

    public MeshDevicesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress bar is looked up in the host activity's layout, so the activity's content
        // view must already be set; otherwise findViewById returns null and the next line throws.
        toolbarProgressBar = (ProgressBar) this.getActivity().findViewById(R.id.toolbar_progress_bar);
        toolbarProgressBar.setVisibility(View.GONE);
        // Before Lollipop the tint goes through a DrawableCompat wrapper; from Lollipop on, a
        // SRC_IN color filter keeps the drawable's shape and replaces its color with the gray.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = toolbarProgressBar.getIndeterminateDrawable();
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this.getContext(), R.color.colorAskeyGray));
            toolbarProgressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            toolbarProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this.getContext(), R.color.colorAskeyGray), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_mesh_devices, container, false);
        // A fresh empty list each time the view is built, so the adapter below starts from no
        // devices until updateUIContent runs.
        deviceListFromMesh = new ArrayList<>();
        tvNoDevice = view.findViewById(R.id.tv_noDevice);
        rcDeviceList = view.findViewById(R.id.rc_mesh_devices_device_list);
        rcDeviceList.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        rcDeviceList.setLayoutManager(layoutManager);
        final Typeface rotoMedium = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        final Typeface rotoLight = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        deviceListAdapter = new DeviceListAdapter(deviceListFromMesh, rotoMedium, rotoLight);
        deviceListAdapter.setOnDeviceItemClickListener(this);
        rcDeviceList.setAdapter(deviceListAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rcDeviceList.getContext(), layoutManager.getOrientation());
        rcDeviceList.addItemDecoration(dividerItemDecoration);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView() returns the inflated root whose text views get the
        // regular font.
        final AssetManager assetManager = getActivity().getAssets();
        final TextFontHelper textFontHelper = new TextFontHelper(assetManager, "fonts/Roboto-Regular.ttf");
        textFontHelper.replaceFonts((ViewGroup) getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means returning from DeviceActivity shows the mesh's current
        // devices.
        updateUIContent();
    }

    public void updateUIContent() {
        // The host must be a MeshActivity, or this cast throws ClassCastException; a null mesh
        // leaves the list and adapter untouched.
        meshForDevices = ((MeshActivity) getActivity()).mesh;
        if (meshForDevices != null) {
            updateMeshDevices();
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, updateUIContent and onDeviceClick must not run until onCreateView has built
        // the list again, since both use these references.
        deviceListFromMesh = null;
        rcDeviceList = null;
        deviceListAdapter = null;
        // Only a request; the runtime may or may not collect at this point.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    public void updateMeshDevices() {
        // Clearing first makes each update replace the list rather than append, and the four adds
        // fix the display order: getDevices, getDevices5g, getGuests2g, then getGuests5g.
        deviceListFromMesh.clear();
        addDevicesConnectedToMeshNode(meshForDevices.getDevices());
        addDevicesConnectedToMeshNode(meshForDevices.getDevices5g());
        addDevicesConnectedToMeshNode(meshForDevices.getGuests2g());
        addDevicesConnectedToMeshNode(meshForDevices.getGuests5g());
        // This only hides the placeholder; an empty result leaves its visibility as it was.
        if (deviceListFromMesh.size() != 0)
            tvNoDevice.setVisibility(View.INVISIBLE);
    }

    private void addDevicesConnectedToMeshNode(final Device[] devices) {
        // A null array is skipped, so a mesh missing one category still shows the rest.
        if (devices != null)
            deviceListFromMesh.addAll(Arrays.asList(devices));
    }

    @Override
    public void onDeviceClick(View view, int position) {
        final Intent intent = new Intent(getActivity(), DeviceActivity.class);
        // The position indexes the same list the adapter shows. The device is passed by MAC.
        intent.putExtra(Device.EXTRA_DEVICE_MAC, deviceListFromMesh.get(position).getMac());
        // If DeviceActivity is already in the task, the activities above it are closed rather than
        // stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
