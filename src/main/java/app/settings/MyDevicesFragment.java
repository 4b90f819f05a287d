/*
 * Lists the saved devices in a vertical RecyclerView and moves between screens by fragment
 * transactions. onCreateView builds the adapter and starts DeviceDataLoader with this fragment as
 * its listener. When the loader reports data, onDataChanged redraws every row. A tapped row hands
 * its adapter position to a new DeviceDetailsFragment, and the back arrow returns to
 * MyAccountFragment.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MyDevicesAdapter;
import app.equalizer.preset.DataChangeListener;
import app.equalizer.preset.DeviceDataLoader;

import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;

/**
 * The user's saved devices (My account > My devices). The rows are reloaded from the cloud on
 * every visit, so a device removed in DeviceDetailsFragment is gone when it returns here; a tapped
 * row opens its details.
 */
public class MyDevicesFragment extends Fragment implements View.OnClickListener,
        MyDevicesAdapter.OnItemClickListener, DataChangeListener {

    private MyDevicesAdapter devicesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_devices, container, false);
        rootView.findViewById(R.id.iv_back_my_device).setOnClickListener(this);
        RecyclerView devicesList = rootView.findViewById(R.id.rv_my_devices_list);
        // The adapter takes the hosting activity as its context and this fragment as its click
        // listener, so row taps arrive in onItemClick.
        devicesAdapter = new MyDevicesAdapter(getActivity());
        devicesAdapter.setListener(this);
        devicesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        devicesList.setAdapter(devicesAdapter);
        // devicesAdapter is assigned above, so an onDataChanged call from the loader finds the
        // adapter already set.
        new DeviceDataLoader().loadWithListener(getActivity(), this);
        return rootView;
    }

    @Override
    public void onDataChanged() {
        // Every row is rebound, because the loader gives no detail about which rows changed.
        devicesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The row index goes to DeviceDetailsFragment unchanged, so it must match the order the
        // adapter shows.
        EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new DeviceDetailsFragment(position));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_my_device) {
            EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(), new MyAccountFragment());
        }
    }
}
