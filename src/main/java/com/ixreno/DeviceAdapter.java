/*
 * Holds the device rows of a list view, keyed by MAC: addDevice and removeDevice match entries by
 * getMac, and clearScanDevice drops every entry that CsysMess.Ble.isConnected does not report as
 * connected. getView inflates adapter_device only when no recycled row is passed, then fills in
 * the name and MAC of the device at that position. None of these methods calls
 * notifyDataSetChanged, so callers must call it after changing the list.
 */
package com.ixreno;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.cyvotra.comm.CsysMess;
import com.ui.aty.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Scanned devices of the device list, one row per MAC showing name and MAC.
 */
public class DeviceAdapter extends BaseAdapter {
    private Context context;
    private List<BleDevice> bleDeviceList = new ArrayList<BleDevice>();

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    /**
     * A device already listed under the same MAC is replaced in its row.
     */
    public void addDevice(BleDevice bleDevice) {
        for (int i = 0; i < bleDeviceList.size(); i++) {
            if (bleDeviceList.get(i).getMac().equals(bleDevice.getMac())) {
                bleDeviceList.set(i, bleDevice);
                return;
            }
        }
        bleDeviceList.add(bleDevice);
    }

    public void removeDevice(BleDevice bleDevice) {
        // The iterator's remove avoids a ConcurrentModificationException, and it removes every
        // entry with that MAC, not just the first.
        Iterator<BleDevice> it = bleDeviceList.iterator();
        while (it.hasNext()) {
            if (it.next().getMac().equals(bleDevice.getMac())) it.remove();
        }
    }

    /**
     * Drops the devices found by earlier scans; connected ones stay listed.
     */
    public void clearScanDevice() {
        Iterator<BleDevice> it = bleDeviceList.iterator();
        while (it.hasNext()) {
            if (!CsysMess.Ble.isConnected(it.next())) it.remove();
        }
    }

    @Override
    public int getCount() {
        return bleDeviceList.size();
    }

    @Override
    public BleDevice getItem(int position) {
        return bleDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both of its text fields are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_device, parent, false);
        }
        BleDevice bleDevice = bleDeviceList.get(position);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(bleDevice.getName());
        ((TextView) convertView.findViewById(R.id.txt_mac)).setText(bleDevice.getMac());
        return convertView;
    }
}
