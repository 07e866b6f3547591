/*
 * Manages a DSP's stored presets from one screen: six device slots numbered 2 to 7, and local
 * preset files kept in the app's private CAR_DSP folder. Device transfers share one packet queue:
 * a click fills `queue`, sets `_sending`, shows a progress dialog and writes the first packet.
 * `onDeviceCallback` then writes one more packet per device reply until the queue is empty, and at
 * that point dismisses the dialog and clears `_sending`. Local files hold a serialized `FacPreset`
 * and take the device ProId as their extension, so `initilFiles` lists only files for the
 * connected device. The static `pindex` holds the selected slot for both device save and device
 * load.
 */
package com.ui.aty;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.FacPreset;
import com.ui.common.CCommon;
import com.ui.common.DataOpt;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.DisplayUtil;
import com.ui.common.IFragment;
import com.ui.mydialog.TipDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class SaveFragment extends Fragment implements IFragment, DeviceCallback, DeviceOffLineListener {

    /**
     * Selected device slot. It is static, so it outlives the fragment's view and any one instance.
     * `presetClick` sets it from a button tag and `refreshForm` from `PstInfo.Current`; it is used
     * as an index into `PstNames` and the slot's button id.
     */
    public static byte pindex = 2; //当前预设
    /**
     * `onDeviceCallback` drops every reply while this is false, so only replies after a transfer
     * starts move the queue forward.
     */
    private boolean _sending = false;
    /**
     * Packets still waiting to be written, one per device reply; `devLoadClick` and `pcLoadClick`
     * replace the whole queue instead of adding to it.
     */
    private Queue<byte[]> queue = new LinkedList<>();
    /**
     * Folder for local preset files, set by `initilFiles`; it stays empty until the first
     * `initilFiles` call.
     */
    private String _path = "";
    /**
     * Full path of the local file the user tapped; an empty string means no selection, and
     * `pcDelClick` and `pcLoadClick` stop on it.
     */
    private String _pc_path = "";
    private Dialog pDlog = null;
    /**
     * Display name of the selected local file, used to prefill `pcSaveClick`'s name dialog so a
     * save can reuse the selected name.
     */
    private String _filetext = "";
    View rootView = null;

    public SaveFragment() {
    }

    /**
     * Slot buttons are found by the ids dev_p_2 to dev_p_7, and `PstNames` is indexed by the same
     * slot number, so `PstNames` needs at least 8 entries. Listeners are registered only when
     * `CsysMess.Bo` exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fgt_saves, container, false);
        if (CsysMess.Bo != null) {
            CsysMess.Bo.addDeviceCallbackListener(this);
            CsysMess.Bo.addDeviceOffLineListener(this);
        }

        String prefix = "dev_p_";
        for (int i = 2; i < 8; i++) {
            String name = prefix + i;
            Button btn = (Button) getViewByName(rootView, name);
            if(CsysMess.Dm.PstNames[i] != null)
                btn.setText(CsysMess.Dm.PstNames[i]);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presetClick(v);
                }
            });
        }
        Button btn_dev_save = (Button) getViewByName(rootView, "btn_dev_save");
        btn_dev_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devSaveClick(v);
            }
        });
        Button btn_dev_load = (Button) getViewByName(rootView, "btn_dev_load");
        btn_dev_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devLoadClick(v);
            }
        });
        Button btn_pc_save = (Button) getViewByName(rootView, "btn_pc_save");
        btn_pc_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pcSaveClick(v);
            }
        });
        Button btn_pc_del = (Button) getViewByName(rootView, "btn_pc_del");
        btn_pc_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               pcDelClick(v);
            }
        });
        Button btn_pc_load = (Button) getViewByName(rootView, "btn_pc_load");
        btn_pc_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               pcLoadClick(v);
            }
        });
        // Highlights the current slot and builds the local file list before the view is returned.
        refreshForm(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Undoes onCreateView's registration, so a destroyed view gets no more device callbacks.
        if (CsysMess.Bo != null) {
            CsysMess.Bo.removeDeviceCallbackListener(this);
            CsysMess.Bo.removeDeviceOffLineListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Looks the id up by resource name at run time; `getIdentifier` returns 0 when no id of that
     * name exists in the app package.
     */
    private View getViewByName(View rootview, String name) {
        return rootview.findViewById(getResources().getIdentifier(name, "id", this.getContext().getPackageName()));
    }

    /**
     * The dialog can be cancelled by the user, and this only closes it; `_sending` and the queue
     * are left as they are.
     */
    private void ShowDialog(String text) {
        pDlog = new Dialog(getView().getContext(), R.style.progress_dialog);
        pDlog.setContentView(R.layout.dialog);
        pDlog.setCancelable(true);
        pDlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = pDlog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(text);
        pDlog.show();
    }

    public void presetClick(View v) {
        // The button's tag must be a decimal slot number; `Byte.valueOf` throws
        // `NumberFormatException` for any other text.
        byte id = Byte.valueOf(v.getTag().toString());
        // While the device is online, a slot whose `Valids()` entry is 0 can't be selected;
        // offline, any slot can be selected.
        if (CsysMess.Dm.Online && CsysMess.Dm.PstInfo.Valids()[id] == 0) {
            Toast.makeText(getView().getContext(), getString(R.string.PresetNull), Toast.LENGTH_SHORT).show();
            return;
        }
        pindex = id;
        String prefix = "dev_p_";
        // Same highlight loop as `refreshForm`: the chosen slot is shown selected with white text
        // and the other five normal with grey text.
        for (int i = 2; i < 8; i++) {
            String name = prefix + i;
            Button btn = (Button) getViewByName(getView(), name);
            int draId = i == id ? R.drawable.eq_btn_selected : R.drawable.eq_btn_normal;
            btn.setBackgroundResource(draId);
            draId = i == id ? Color.WHITE : Color.GRAY;
            btn.setTextColor(draId);
        }
    }

    /**
     * Asks for a name prefilled with the slot's current name; nothing happens while the device is
     * offline.
     */
    public void devSaveClick(View v) {
        if (!CsysMess.Dm.Online) return;
        Context context = rootView.getContext();
        String name = CsysMess.Dm.PstNames[pindex];
        TipDialog.showPresetTextDialog(context, R.string.EnterName, name, true, new TipDialog.OnSelectedListener() {
            @Override
            public void selected(String val, long index) {
                try {
                    // Accepted names have 1 to 20 characters; a 21-character name is refused with
                    // a toast.
                    if (val.equals("")) {
                        Toast.makeText(context, R.string.FileNull, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (val.length() > 20) {
                        Toast.makeText(context, R.string.LongName, Toast.LENGTH_LONG).show();
                        return;
                    }
                    ShowDialog(context.getString(R.string.Wait));
                    // The queue isn't refilled here, so if it is empty the next device reply
                    // dismisses the dialog and ends sending.
                    _sending = true;
                    AmFunBuild.PstSave(CsysMess.Dm.DevInfo.ProId, pindex, val, true);
                    // The slot is recorded as current and renamed locally straight after the save
                    // call, without waiting for the device reply.
                    CsysMess.Dm.PstInfo.Current = pindex;
                    Button btn = (Button) getViewByName(rootView,"dev_p_" + pindex);
                    CsysMess.Dm.PstNames[pindex] = val;
                    btn.setText(CsysMess.Dm.PstNames[pindex]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("PRESET", e.toString());
                    // On any failure the transfer state is reset and the dialog closed, so later
                    // replies are ignored.
                    _sending = false;
                    if (pDlog != null) pDlog.dismiss();
                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    public void devLoadClick(View v) {
        // This runs before the online check, so the slot becomes current even when nothing is
        // sent.
        CsysMess.Dm.PstInfo.Current = pindex;
        byte[] data = null;
        if (!CsysMess.Dm.Online) return;
        ShowDialog(getString(R.string.Loading));
        CsysMess.Bo.ClearDataList();

        // The queue holds the slot's data packets followed by the `PstLoad` packet. If
        // `GetDevPresetData` returns k packets, k+1 writes and k+1 replies finish the load.
        queue = CCommon.GetDevPresetData(pindex);
        data = AmFunBuild.PstLoad(CsysMess.Dm.DevInfo.ProId,pindex,false);
        queue.add(data);
        _sending = true;
        // Only the first packet is written here; each further packet is written by
        // `onDeviceCallback` when a reply arrives.
        CsysMess.Bo.Write(queue.poll());
    }

    public void pcSaveClick(View v) {
        Context context = rootView.getContext();
        // The dialog is prefilled with the selected file's name. A non-empty name is required, but
        // unlike device save there is no length limit.
        TipDialog.showTextDialog(context, R.string.FileName, _filetext, true, false, "", new TipDialog.OnSelectedListener() {
            @Override
            public void selected(String val, long index) {
                try {
                    if (val.equals("")) {
                        Toast.makeText(context, R.string.FileNull, Toast.LENGTH_LONG).show();
                        return;
                    }
                    FacPreset fac = new FacPreset();
                    // The snapshot takes the current `Dm` settings field by field; `pcLoadClick`
                    // restores exactly these fields.
                    fac.BootPreset = CsysMess.Dm.PstInfo.StartUp;
                    fac.MainGain = CsysMess.Dm.MainGain;
                    fac.ChGainList = CsysMess.Dm.ChGainList;
                    fac.BoosterList =  CsysMess.Dm.BoosterList;
                    fac.OutModeList = CsysMess.Dm.OutModeList;
                    fac.DelayList = CsysMess.Dm.DelayList;
                    fac.HpList = CsysMess.Dm.HpList;
                    fac.LpList = CsysMess.Dm.LpList;
                    fac.EqList = CsysMess.Dm.EqList;
                    fac.MixList = CsysMess.Dm.MixList;
                    fac.DelayMode = CsysMess.Dm.DelayMode;
                    fac.InSrc = CsysMess.Dm.InSrc;
                    fac.RemDelay = CsysMess.Dm.RemDelay;
                    fac.NoiseGate = CsysMess.Dm.NoiseGate;
                    fac.SrcAtten = CsysMess.Dm.SrcAtten;
                    byte[] buf = CCommon.objectToByteArray(fac);
                    // The file extension is the device ProId. initilFiles lists only files whose
                    // last dot-separated part equals the current ProId, so presets from other
                    // devices stay hidden.
                    String fname = val + "." + CsysMess.Dm.DevInfo.ProId;
                    savaFileToSD(fname, buf);
                    // Rebuilding the list also clears the current file selection.
                    initilFiles(rootView);
                } catch (Exception e) {
                    // Failures here are only printed, with no toast.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing until a file is selected, then asks for confirmation.
     */
    public void pcDelClick(View v) {
        if (_pc_path.equals("")) return;
        TipDialog.showYesCancelDialog(rootView.getContext(), R.string.DelPreset, R.string.DelLocal, true, new TipDialog.OnSelectedListener() {
            @Override
            public void selected(String val, long index) {
                // -1 is how the dialog reports cancel.
                if (index == -1) return;
                File file = new File(_pc_path);
                if (file.exists()) {
                    // Only a regular file is deleted, and only then is the selection cleared; the
                    // list is rebuilt either way.
                    if (file.isFile()) {
                        file.delete();
                        _pc_path = "";
                        _filetext = "";
                    }
                }
                initilFiles(getView());
            }
        });
    }

    /**
     * Restores a local file into the shared settings and, if online, pushes all settings to the
     * device.
     */
    public void pcLoadClick(View v) {
        try {
            if (_pc_path.equals("")) {
                Toast.makeText(rootView.getContext(), R.string.SelectFile, Toast.LENGTH_LONG).show();
                return;
            }
            File file = new File(_pc_path);
            if (!file.exists()) return;

            FacPreset fac;
            try (FileInputStream input = new FileInputStream(_pc_path)) {
                // For a local file, `available()` gives the bytes left, so the whole file is taken
                // in one read.
                int len = input.available();
                byte[] temp = new byte[len];
                input.read(temp);
                fac = (FacPreset)CCommon.byteArrayToObject(temp);
            }
            // A file that deserializes to null leaves every setting unchanged.
            if(fac == null){
                return;
            }
            // The settings are written even when offline, so the loaded values stay in `Dm` for
            // later sending or display.
            CsysMess.Dm.PstInfo.StartUp = fac.BootPreset;
            CsysMess.Dm.MainGain = fac.MainGain;
            CsysMess.Dm.ChGainList = fac.ChGainList;
            CsysMess.Dm.BoosterList = fac.BoosterList;
            CsysMess.Dm.OutModeList = fac.OutModeList;
            CsysMess.Dm.DelayList = fac.DelayList;
            CsysMess.Dm.HpList = fac.HpList;
            CsysMess.Dm.LpList = fac.LpList;
            CsysMess.Dm.EqList = fac.EqList;
            CsysMess.Dm.DelayMode = fac.DelayMode;
            CsysMess.Dm.MixList = fac.MixList;
            CsysMess.Dm.InSrc = fac.InSrc;
            CsysMess.Dm.RemDelay = fac.RemDelay;
            CsysMess.Dm.NoiseGate = fac.NoiseGate;
            CsysMess.Dm.SrcAtten = fac.SrcAtten;
            if(CsysMess.Dm.Online) {
                ShowDialog(getString(R.string.Loading));
                // The whole-device settings queue is built from the values just copied into `Dm`,
                // so the copying must come first.
                queue = CCommon.SetDevAllData((byte)0);
                CsysMess.Bo.ClearDataList();
                _sending = true;
                CsysMess.Bo.Write(queue.poll());
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getView().getContext(), e.getMessage(), Toast.LENGTH_LONG).show();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getView().getContext(), e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Writes into `_path`, so `initilFiles` must have run first to set it. The folder is created
     * if it is missing, and an existing file with the same name is overwritten.
     */
    public void savaFileToSD(String filename, byte[] filecontent) throws Exception {
        Context context = getView().getContext();
        try {
            File folder = new File(_path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            //设置文件名
            File fs = new File(_path + "/" + filename);
            try (FileOutputStream outputStream = new FileOutputStream(fs)) {
                outputStream.write(filecontent);
                outputStream.flush();
            }
            // The success toast is shown only after the stream has been written, flushed and
            // closed.
            Toast.makeText(context, R.string.SaveSucc, Toast.LENGTH_LONG).show();
            Log.e("PresetActivity", "Successful");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Rebuilds the local file list as one button per matching file, and clears the selection
     * first.
     */
    private void initilFiles(View view) {
        _pc_path = "";
        _filetext = "";
        _path = view.getContext().getFilesDir().getAbsolutePath() + "/CAR_DSP";
        File folder = new File(_path);
        // With no folder yet there is nothing to list, and the method returns before the old
        // buttons are removed.
        if (!folder.exists()) return;
        int sp = DisplayUtil.dip2px(view.getContext(), 10);
        RelativeLayout rel = view.findViewById(R.id.rel_pc);
        int w = rel.getWidth();

        Drawable drw = view.getContext().getResources().getDrawable(R.drawable.eq_btn_selected);
        int mWidth = drw.getIntrinsicWidth();
        int mHeight = drw.getIntrinsicHeight();
        // Three columns share the container width. With w=900 and a 200-px button,
        // offset=(900-600)/4=75 and y=0, so the columns start at x=75, 350 and 625.
        int offset = (w - (mWidth * 3)) / 4;
        // `y` takes up the remainder lost by integer division and centres the grid; with w=903,
        // offset stays 75 and y=(903-600-300)/2=1.
        int y = (w - mWidth * 3 - offset * 4) / 2;
        rel.removeAllViews();

        int n = 0;
        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++) {
            String fname = files[i].getName();
            // The ProId is the part after the last dot, and the name is everything before it, so
            // "a.b.123" is listed as "a.b".
            String[] arr = fname.split("\\.");
            // A file needs at least one dot, and its last part must equal the ProId as decimal
            // text; "bass.123" is listed when ProId is 123.
            if (arr.length >= 2 && arr[arr.length - 1].equals("" + CsysMess.Dm.DevInfo.ProId)) {
                String path = files[i].getPath();
                Button btn = new Button(view.getContext());
                btn.setTag(path);
                btn.setText(fname.substring(0, fname.lastIndexOf('.')));
                // Buttons get ids 0, 1, 2 and so on, in list order; the click handler compares
                // these ids to find the tapped one.
                btn.setId(n);
                btn.setTextColor(Color.GRAY);
                btn.setPadding(0, 0, 0, 0);
                int left = y + offset + (mWidth + offset) * (n % 3);
                btn.setWidth(mWidth);
                btn.setHeight(mHeight);
                // Rows are filled left to right, three per row, with a 10 dp gap between rows; the
                // fourth button (n=3) starts row 1 at top=mHeight+sp.
                int top = (mHeight + sp) * (n / 3);
                rel.addView(btn);
                CCommon.setLayoutXY(btn, left, top);
                btn.setBackgroundResource(R.drawable.eq_btn_normal);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button btn = (Button) v;
                        // Selecting a file stores its full path from the tag and its shown name
                        // for the save dialog.
                        _pc_path = v.getTag().toString();
                        _filetext = btn.getText().toString();
                        // Every child of the container is cast to `Button`, which holds because
                        // `removeAllViews` left only these buttons.
                        for (int i = 0; i < rel.getChildCount(); i++) {
                            Button btn1 = (Button) rel.getChildAt(i);
                            if (btn1.getId() == v.getId()) {
                                btn1.setBackgroundResource(R.drawable.eq_btn_selected);
                                btn1.setTextColor(Color.WHITE);
                            }else{
                                btn1.setBackgroundResource(R.drawable.eq_btn_normal);
                                btn1.setTextColor(Color.GRAY);
                            }
                        }
                    }
                });
                n++;
            }
        }
    }

    /**
     * Lays out slots 2 to 4 as a top row and slots 5 to 7 beneath them at the same x positions,
     * then places the action buttons, using the same three-column spacing as `initilFiles`.
     */
    @Override
    public void initilControl(int[] ilist) {
        Drawable drw = getResources().getDrawable(R.drawable.eq_btn_normal);
        int iHeight = drw.getIntrinsicHeight();

        RelativeLayout rel = getView().findViewById(R.id.rel_dev_1);
        String prefix = "dev_p_";
        int w = rel.getWidth();
        int mWidth = drw.getIntrinsicWidth();

        int offset = (w - (mWidth * 3)) / 4;
        int y = (w - (mWidth * 3) - offset * 4) / 2;
        for (int i = 2; i < 5; i++) {
            String name = prefix + i;
            Button btn = (Button) getViewByName(getView(), name);
            btn.setWidth(mWidth);
            btn.setHeight(iHeight);
            // For slot 3, n=1, so left=y+offset+mWidth+offset; slot 6 (n+5) gets the same left.
            int n = (i - 2);
            int left = y + offset + mWidth * n + offset * n;
            CCommon.setLayoutX(btn, left);

            String name1 = prefix + (n + 5);
            Button btn1 = (Button) getViewByName(getView(), name1);
            btn1.setWidth(mWidth);
            btn1.setHeight(iHeight);
            CCommon.setLayoutX(btn1, left);

        }
        Button btn_load = (Button) getViewByName(getView(), "btn_dev_load");
        // The load button is right-aligned with the same y+offset margin that the save button has
        // on the left.
        CCommon.setLayoutX(btn_load, rel.getWidth() - (y + offset) - btn_load.getWidth());
        Button btn_save = (Button) getViewByName(getView(), "btn_dev_save");
        CCommon.setLayoutX(btn_save, y + offset);

        Button btn_pc_save = (Button) getViewByName(getView(), "btn_pc_save");
        Button btn_pc_del = (Button) getViewByName(getView(), "btn_pc_del");
        Button btn_pc_load = (Button) getViewByName(getView(), "btn_pc_load");
        CCommon.setLayoutX(btn_pc_save, y + offset);
        // The delete button is centred; save and load for local files sit at the left and right
        // margins, like the device buttons.
        CCommon.setLayoutX(btn_pc_del, (rel.getWidth() - btn_pc_del.getWidth()) / 2);
        CCommon.setLayoutX(btn_pc_load, (rel.getWidth() - btn_pc_load.getWidth() - y - offset));
    }

    @Override
    public void refreshForm() {
        refreshForm(getView());
    }
    /**
     * Marks `PstInfo.Current` as selected, makes it `pindex`, then rebuilds the file list.
     */
    private void refreshForm(View view) {
        byte id = CsysMess.Dm.PstInfo.Current;
        if(id == 0) id = 2;//默认为2号预设
        String prefix = "dev_p_";
        for (int i = 2; i < 8; i++) {
            String name = prefix + i;
            Button btn = (Button) getViewByName(view, name);
            int draId = i == id ? R.drawable.eq_btn_selected : R.drawable.eq_btn_normal;
            btn.setBackgroundResource(draId);
            draId = i == id ? Color.WHITE : Color.GRAY;
            btn.setTextColor(draId);
        }
        pindex = id;
        initilFiles(view);
    }
    @Override
    public void onDeviceOffLine(Long proId, byte[] writedata) {

    }

    /**
     * Moves a transfer forward one packet per reply while `_sending` is set.
     */
    @Override
    public void onDeviceCallback(Long proId, int err, byte[] data) {
        if (!_sending) return;
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        // The reply code is in bytes 4 and 5; a reply shorter than 6 bytes throws here.
        byte[] barr = new byte[]{data[4], data[5]};
        barr = DataOpt.dataValueRollback(barr);
        bbuf.put(barr);
        bbuf.position(0);
        // After `dataValueRollback`, the two bytes are read as a big-endian short, which is
        // `ByteBuffer`'s default order.
        short cmd = bbuf.getShort();
        if (cmd == 1) {//成功应答
            if (queue.size() > 0) {
                CsysMess.Bo.Write(queue.poll());
            } else {
                if (pDlog != null) {
                    pDlog.dismiss();
                    pDlog = null;
                }
                _sending = false;
            }
        }else{
            if (queue.size() > 0) {
                CsysMess.Bo.Write(queue.poll());
            } else {
                if (pDlog != null) {
                    pDlog.dismiss();
                    pDlog = null;
                }
                _sending = false;
            }
        }

    }




}
