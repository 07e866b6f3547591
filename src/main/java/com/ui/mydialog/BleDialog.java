/*
 * Shows a Bluetooth LE device picker that scans, lists named devices and connects either to the
 * one tapped or automatically to a saved device. showBleDialog wires the buttons and shows the
 * dialog, then runs initView, setScanRule and startScan in that order, because the scan callbacks
 * use the adapter, spinner and saved settings that initView sets up. A successful connection calls
 * the caller's listener and updates the shared CsysMess.BleMac and BleDev. If the save box is
 * ticked, it also writes the device to sysset.set in app storage, and then it closes the dialog.
 */
package com.ui.mydialog;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ixreno.DeviceAdapter;
import com.ixreno.ObserverManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.cyvotra.comm.CsysMess;
import com.ui.aty.R;
import com.ui.common.CCommon;
import com.ui.common.HttpCallback;
import com.ui.common.HttpUtils;
import com.ui.common.SysSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BleDialog {


    private ImageView img_loading;
    private LinearLayout ll_save;
    private Animation operatingAnim;
    private DeviceAdapter mDeviceAdapter;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private OnConnectedListener _mListener;
    private Context _context;
    /**
     * Saved settings from sysset.set; null when the file is absent or could not be read, which
     * turns auto-connect off.
     */
    private SysSet _sysset = null;
    /**
     * Follows the save checkbox and is read only when a connection succeeds.
     */
    private boolean _saveble = false;
    /**
     * The app files directory, set in initView before the file check, so saving works even when no
     * file exists yet.
     */
    private String _path;

    public void showBleDialog(Context context, OnConnectedListener mListener) throws IOException {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_devlist, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        _mListener = mListener;
        _context = context;
        Button btn = (Button) view.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the scan before closing; the dialog is not cancelable, so this button and
                // a successful connect are its only dismiss calls.
                CsysMess.Ble.cancelScan();
                alertDialog.dismiss();
            }
        });
        CheckBox chk_save = (CheckBox) view.findViewById(R.id.chk_save);
        chk_save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _saveble = isChecked;
            }
        });
        ll_save = (LinearLayout) view.findViewById(R.id.ll_save);
        alertDialog = alertBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        // Must run before startScan, because the scan callbacks use mDeviceAdapter, img_loading,
        // operatingAnim and _sysset, which are set here.
        initView(view, context);
        setScanRule();
        startScan();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = dm.widthPixels / 5 * 4;
        // Four fifths of the width and three fifths of the height, in int arithmetic: a 1080 x
        // 1920 screen gives 864 x 1152.
        lp.height = dm.heightPixels / 5 * 3;
        window.setAttributes(lp);
        window.setContentView(view);
    }

    private void initView(View view, Context context) throws IOException {
        try {
            img_loading = (ImageView) view.findViewById(R.id.img_loading);
            operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);
            operatingAnim.setInterpolator(new LinearInterpolator());
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            mDeviceAdapter = new DeviceAdapter(context);
            ListView listView_device = (ListView) view.findViewById(R.id.lv);
            listView_device.setAdapter(mDeviceAdapter);
            listView_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BleDevice bleDevice = mDeviceAdapter.getItem(position);
                    // Tapping a device that is already connected does nothing; otherwise the scan
                    // is stopped first so it does not run during the connect.
                    if (!CsysMess.Ble.isConnected(bleDevice)) {
                        CsysMess.Ble.cancelScan();
                        connect(bleDevice);
                    }
                }
            });
            // Load the saved device settings, if any
            _path = context.getFilesDir().getAbsolutePath();
            File file = new File(_path + "/sysset.set");
            if (!file.exists())
                return;

            try (FileInputStream input = new FileInputStream(_path + "/sysset.set")) {
                // The whole file is read in a single call, sized by what the stream reports as
                // available.
                int len = input.available();
                byte[] temp = new byte[len];
                input.read(temp);
                // The bytes are those saveSysSetToSD writes from CCommon.objectToByteArray; the
                // result is cast to SysSet.
                _sysset = (SysSet) CCommon.byteArrayToObject(temp);
            }
        } catch (FileNotFoundException e) {
            // Read errors are only logged; _sysset stays null and the dialog carries on without
            // auto-connect.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void connect(final BleDevice bleDevice) {
        CsysMess.Ble.connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                // The progress dialog covers the list while connecting; each of the three outcome
                // callbacks below dismisses it.
                progressDialog.show();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // On failure the spinner is stopped and hidden and the dialog stays open, so
                // another device can be tapped.
                img_loading.clearAnimation();
                img_loading.setVisibility(View.INVISIBLE);
                progressDialog.dismiss();

            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) throws Exception {
                progressDialog.dismiss();
                mDeviceAdapter.addDevice(bleDevice);
                mDeviceAdapter.notifyDataSetChanged();
                // The listener runs before CsysMess.BleMac and BleDev are updated, so inside it
                // only its own arguments describe the new device.
                if (_mListener != null)
                    _mListener.connected(bleDevice, gatt, status);
                CsysMess.BleMac = bleDevice.getMac();
                CsysMess.BleDev = bleDevice;
                if (_saveble) {
                    // A fresh SysSet holding just this device's MAC and name replaces the whole
                    // saved file.
                    SysSet opt = new SysSet();
                    opt.BleMac=CsysMess.BleMac;
                    opt.BleName = bleDevice.getName();
                    byte[] buf = CCommon.objectToByteArray(opt);
                    saveSysSetToSD(buf);
                }
                // The dialog closes only after the listener and the save have run; if either
                // throws, it stays open.
                alertDialog.dismiss();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                progressDialog.dismiss();
                mDeviceAdapter.removeDevice(bleDevice);
                mDeviceAdapter.notifyDataSetChanged();
                // Only disconnects not started by this side are passed on to the observers.
                if (!isActiveDisConnected) {
                    ObserverManager.getInstance().notifyObserver(bleDevice);
                }

            }
        });
    }

    private void CheckLimit() throws Exception {
        String url = "http://203.0.113.10:7788/CheckLimit";
        String json = "{";
        json += "\"" + "mac" + "\":\"" + CsysMess.BleMac + "\",";
        json += "\"" + "mode" + "\":\"" + android.os.Build.MODEL + "\",";
        json += "\"" + "vsdk" + "\":\"" + android.os.Build.MANUFACTURER + "\",";
        json += "\"" + "vrel" + "\":\"" + android.os.Build.VERSION.RELEASE + "\",";
        json += "\"" + "brand" + "\":\"" + android.os.Build.BRAND + "\",";
        json += "\"" + "apptype" + "\":\"" + "1" + "\",";
        json += "\"" + "appname" + "\":\"" + "Android" + "\"}";
        HttpUtils.synPost(_context, url, json, new HttpCallback() {
            @Override
            public void onHttpCallback(Context context, String s) throws JSONException {
                JSONObject js = new JSONObject(s);
                if (js.get("Code") == null) return;
                CsysMess.Limit = Integer.parseInt(js.get("Code").toString());
            }
        });
    }

    private void startScan() {
        CsysMess.Ble.scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Each new scan starts from an empty list before the spinner is shown.
                mDeviceAdapter.clearScanDevice();
                mDeviceAdapter.notifyDataSetChanged();
                img_loading.startAnimation(operatingAnim);
                img_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Devices with no name are neither listed nor auto-connected.
                if (bleDevice.getName() == null){
                    return;
                }

                mDeviceAdapter.addDevice(bleDevice);
                mDeviceAdapter.notifyDataSetChanged();
                // The save option appears once the list holds at least one device.
                if (mDeviceAdapter.getCount() > 0) {
                    ll_save.setVisibility(View.VISIBLE);
                }

                // Auto-connect to the saved device when it shows up
                if (_sysset != null) {
                    String mac = _sysset.BleMac;
                    // A saved device that is already connected is skipped; a match stops the scan
                    // before connecting, just as a tap does.
                    if (mac.equals(bleDevice.getMac()) && !CsysMess.Ble.isConnected(bleDevice)) {
                        CsysMess.Ble.cancelScan();
                        connect(bleDevice);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                    // Stops and hides the spinner that onScanStarted showed, once the scan ends.
                    img_loading.clearAnimation();
                    img_loading.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setScanRule() {
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(10000)
                .build();
        CsysMess.Ble.initScanRule(scanRuleConfig);
    }

    /**
     * Writes the bytes to sysset.set under _path, creating the folder if needed and overwriting
     * any earlier file; it needs initView to have set _path first.
     */
    public void saveSysSetToSD(byte[] filecontent) throws Exception {
        try {
            File folder = new File(_path);
            if (!folder.exists())
                folder.mkdirs();
            File fs = new File(_path + "/sysset.set");
            try (FileOutputStream outputStream = new FileOutputStream(fs)) {
                outputStream.write(filecontent);
                outputStream.flush();
            }
        } catch (FileNotFoundException e) {
            // Write errors are only logged, so the caller cannot tell that the save failed.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called with the connected device, its GATT handle and the status; if it throws, the save and
     * the dismiss that follow are skipped.
     */
    public interface OnConnectedListener {
        void connected(BleDevice bleDevice, BluetoothGatt gatt, int status) throws Exception;
    }
}
