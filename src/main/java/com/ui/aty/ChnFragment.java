/*
 * Edits one output channel of the connected device: high- and low-pass filter family, slope and
 * corner frequency, gain, mute, phase and output mode, plus a device-wide reset and left/right
 * linking. Values live in CsysMess.Dm maps keyed "Out0", "Out1" and so on, and OptActivity.Chn
 * selects the channel shown. Handlers change a map entry and then either send that one setting or
 * fill queue with frames. Queued frames are written one at a time, the next each time
 * onDeviceCallback sees a reply with function id 1. Timers debounce gain and filter sends, and
 * refreshForm redraws every control from the model.
 */
package com.ui.aty;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ixreno.LogUtils;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.mode.M_OutMode;
import com.ui.common.CCommon;
import com.ui.common.DataOpt;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.DisplayUtil;
import com.ui.common.IFragment;
import com.ui.mydialog.DialogItemAdapter;
import com.ui.mydialog.OutDialog;
import com.ui.mydialog.TipDialog;
import com.ui.mydialog.ValueDialog;
import com.ui.table.DataTable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The initilControl and refreshForm overrides come from IFragment, onDeviceCallback from
 * DeviceCallback and onDeviceOffLine from DeviceOffLineListener; the callbacks arrive only while
 * the fragment's view is registered with CsysMess.Bo.
 */
public class ChnFragment extends Fragment implements IFragment, DeviceCallback, DeviceOffLineListener {
    /**
     * The six filter buttons form two columns: type (family), slope and corner frequency, with "h"
     * for high-pass and "l" for low-pass. The type buttons keep the raw family name in their tag
     * and a display label as their text.
     */
    private Button btn_h_hz;
    private Button btn_l_hz;
    private Button sp_h_slope;
    private Button sp_l_slope;
    private Button sp_h_type;
    private Button sp_l_type;
    /**
     * True from the first write of a queued batch until onDeviceCallback finds the queue empty;
     * while false, device replies are ignored here.
     */
    private boolean _sending = false;
    /**
     * Frames for a multi-step send (output mode, reset, link), written head first, one per
     * acknowledged reply.
     */
    private Queue<byte[]> queue = new LinkedList<byte[]>();
    /**
     * The device's filter table, one "Family_slope" entry per index; the HpList and LpList Type
     * byte is an index into this list.
     */
    private List<String> hltpList = new ArrayList<>();
    /**
     * Slope names split out of hltpList by family: ButterWorth, Linkwitz and Bessel respectively.
     * setHlp and resetSlope build their option lists from these.
     */
    private List<String> bwList = new ArrayList<>();
    private List<String> lwList = new ArrayList<>();
    private List<String> bsList = new ArrayList<>();
    /**
     * The three filter family names; the same strings are matched against the type buttons' tags
     * and the prefixes of hltpList entries.
     */
    private String[] tlist = {"ButterWorth", "Bessel", "Linkwitz"};
    private List<String> l_list;
    private List<String> h_list;
    /**
     * Maps a family name to the label shown on a type button, filled from the HlpTp string
     * resource.
     */
    private Map<String, String> _hlpTp = new HashMap<>();
    private Dialog pDlog = null;
    /**
     * While true, the seek-bar listener ignores progress changes, so setting the bar from the
     * model never writes the model back.
     */
    private boolean _refresh = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is captured by the click handlers below, which pass it on to setLink,
        // setPhase, resetOutMode, setMute and setOutMode.
        View view = inflater.inflate(R.layout.fgt_chn, container, false);
        if (CsysMess.Bo != null) {
            CsysMess.Bo.addDeviceCallbackListener(this);
            CsysMess.Bo.addDeviceOffLineListener(this);
        }
        // Stays set until the view is fully built, so no seek-bar change made while building is
        // taken as a user edit.
        _refresh = true;
        sp_l_type = (Button) view.findViewById(R.id.btn_lf_1);
        sp_h_type = (Button) view.findViewById(R.id.btn_hf_1);
        sp_l_slope = (Button) view.findViewById(R.id.btn_lf_2);
        sp_h_slope = (Button) view.findViewById(R.id.btn_hf_2);
        btn_l_hz = (Button) view.findViewById(R.id.btn_lf_3);
        btn_h_hz = (Button) view.findViewById(R.id.btn_hf_3);
        btn_h_hz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hp_title = view.getContext().getString(R.string.Hpass) + " " + view.getContext().getString(R.string.Hz);
                // Dialogs number channels from 1: "Out3" is shown as "CH 4".
                int chn = Integer.parseInt(OptActivity.Chn.replace("Out", "")) + 1;
                // The high-pass dialog is given 20 and the current low-pass corner as its range,
                // so the high-pass corner cannot pass the low-pass corner.
                ValueDialog.showListAlertDialog(view.getContext(), 20, CsysMess.Dm.LpList.get(OptActivity.Chn).Fc, 1,
                        hp_title, CsysMess.Dm.HpList.get(OptActivity.Chn).Fc, "Hz", "CH " + chn,
                        new ValueDialog.OnValueChangedListener() {
                            @Override
                            public void valuechanged(float val) {
                                // Clamps again after the dialog: with the low-pass corner at 5000
                                // Hz, a choice of 6000 stores 5000.
                                float nval = val > CsysMess.Dm.LpList.get(OptActivity.Chn).Fc ? CsysMess.Dm.LpList.get(OptActivity.Chn).Fc : val;
                                // The cast to short drops any fraction, so 120.7 is stored as 120.
                                CsysMess.Dm.HpList.get(OptActivity.Chn).Fc = (short) nval;
                                String h_txt = String.valueOf(CsysMess.Dm.HpList.get(OptActivity.Chn).Fc);
                                btn_h_hz.setText(h_txt + "Hz");
                                // One HlpSendTask serves both filter buttons and reads _sendType
                                // when it fires, so a pending send of the other side goes first.
                                if (mHlpSendtimer != null && _sendType.equals("L")) new HlpSendTask().run();
                                _sendType = "H";
                                // Only the first change within 300 ms starts a timer. Later
                                // changes only update the model, and the one send reads the newest
                                // values when it fires.
                                if (mHlpSendtimer == null) {
                                    mHlpSendtimer = new Timer();
                                    mHlpSendtimer.schedule(new HlpSendTask(), 300);
                                }
                            }
                        });
            }
        });
        btn_l_hz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lp_title = view.getContext().getString(R.string.Lpass) + " " + view.getContext().getString(R.string.Hz);
                int chn = Integer.parseInt(OptActivity.Chn.replace("Out", "")) + 1;
                // The low-pass dialog runs from the current high-pass corner up to 20000, the
                // mirror of the high-pass range.
                ValueDialog.showListAlertDialog(view.getContext(), CsysMess.Dm.HpList.get(OptActivity.Chn).Fc, 20000, 1,
                        lp_title, CsysMess.Dm.LpList.get(OptActivity.Chn).Fc, "Hz", "CH " + chn,
                        new ValueDialog.OnValueChangedListener() {
                            @Override
                            public void valuechanged(float val) {
                                // Clamped from below: with the high-pass corner at 80 Hz, a choice
                                // of 50 stores 80.
                                float nval = val < CsysMess.Dm.HpList.get(OptActivity.Chn).Fc ? CsysMess.Dm.HpList.get(OptActivity.Chn).Fc : val;
                                CsysMess.Dm.LpList.get(OptActivity.Chn).Fc = (short) nval;
                                String l_txt = String.valueOf(CsysMess.Dm.LpList.get(OptActivity.Chn).Fc);
                                btn_l_hz.setText(l_txt + "Hz");
                                if (mHlpSendtimer != null && _sendType.equals("H")) new HlpSendTask().run();
                                _sendType = "L";
                                if (mHlpSendtimer == null) {
                                    mHlpSendtimer = new Timer();
                                    mHlpSendtimer.schedule(new HlpSendTask(), 300);
                                }
                            }
                        });
            }
        });
        // Holds the channel linked to the selected one, or "" when there is none. Its button text
        // is also drawn red, but only the selected channel gets the selected background.
        String chn = CCommon.FindLinkChannel(OptActivity.Chn);
        String Ex = "Out";
        // The layout holds sixteen channel buttons, with ids Out0 to Out15. Each tag holds its
        // channel name, which setChn copies into OptActivity.Chn.
        for (int i = 0; i < 16; i++) {
            String ch = Ex + i;
            Button btnCh = (Button) getViewByName(view, ch);
            btnCh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChn(v);
                }
            });
            @SuppressLint("ResourceType") Integer txt = (ch.equals(OptActivity.Chn) ? Color.RED : Color.GRAY);
            btnCh.setTextColor(txt);
            @SuppressLint("ResourceType") Integer opt = (ch.equals(OptActivity.Chn) ? R.drawable.opt_ch_selected : R.drawable.opt_ch_normal);
            btnCh.setBackgroundResource(opt);
            if (ch.equals(chn)) btnCh.setTextColor(Color.RED);
        }
        // Covers only the type (1) and slope (2) buttons, which pick from lists in setHlp. The
        // frequency buttons (3) already have their own value-dialog listeners above.
        for (int i = 1; i < 3; i++) {
            String h_id = "btn_hf_" + i;
            Button btn = (Button) getViewByName(view, h_id);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setHlp(v);
                }
            });
            String l_id = "btn_lf_" + i;
            Button btnl = (Button) getViewByName(view, l_id);
            btnl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setHlp(v);
                }
            });
        }
        Button btn_link = (Button) getViewByName(view, "btn_out_link");
        btn_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLink(view);
            }
        });
        // The link flag lives in CCommon, not in this fragment, so a recreated view shows the link
        // state that is already in force.
        if (CCommon.LrLink) {
            btn_link.setBackgroundResource(R.drawable.opt_hf_selected);
            btn_link.setTextColor(Color.WHITE);
        }
        Button btn_phase = (Button) getViewByName(view, "btn_ty_phase");
        btn_phase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPhase(view);
            }
        });
        Button btn_reset = (Button) getViewByName(view, "btn_ty_reset");
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOutMode(view);
            }
        });
        SeekBar bar = (SeekBar) getViewByName(view, "bar_gain");
        // Progress 0 to 66 maps to -60 dB to +6 dB: progress = dB + 60.
        bar.setMax(66);
        TextView txt_value = (TextView) getViewByName(view, "lbl_gain");
        // Gain is stored in hundredths of a dB and rounded to whole dB for display: Gain -1230
        // gives "-12", which is progress 48.
        String vol = String.format("%.0f", (float) CsysMess.Dm.ChGainList.get(OptActivity.Chn).Gain / 100);
        int pess = Integer.valueOf(vol) + 60;
        bar.setProgress(pess);
        txt_value.setText(vol + "dB");
        // The listener is attached only after the initial setProgress, so that call cannot write
        // the model.
        bar.setOnSeekBarChangeListener(seekBarChangeListener);
        // A single ButtonListener serves both step buttons and tells them apart by view id. It
        // handles click for one step, long press for repeated steps, and touch release to stop and
        // send.
        ButtonListener b = new ButtonListener();
        ImageButton btn_add = (ImageButton) getViewByName(view, "btn_gain_add");
        btn_add.setOnLongClickListener(b);
        btn_add.setOnClickListener(b);
        btn_add.setOnTouchListener(b);
        ImageButton btn_red = (ImageButton) getViewByName(view, "btn_gain_red");
        btn_red.setOnLongClickListener(b);
        btn_red.setOnClickListener(b);
        btn_red.setOnTouchListener(b);
        ImageButton btn_gain_mute = (ImageButton) getViewByName(view, "btn_gain_mute");
        btn_gain_mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMute(view);
            }
        });
        Button btn_out_md = (Button) view.findViewById(R.id.btn_out_md);
        btn_out_md.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOutMode(view);
            }
        });
        // Must run before refreshForm, which looks up the filter type strings in hltpList and
        // their labels in _hlpTp.
        initSpi();
        refreshForm(view);
        _refresh = false;
        return view;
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
     * Opens the output-mode picker and applies the chosen site, side and speaker to the selected
     * channel, with filter presets to match. It then queues four frames for the device and
     * redraws.
     */
    private void setOutMode(View view) {
        OutDialog dialog = new OutDialog();
        dialog.showOutDialog(view.getContext(), OptActivity.Chn, new OutDialog.OnSelectedListener() {
            @Override
            public void selected(String text, byte site, byte side, byte spk) {
                // Speaker 0 opens both filters fully: both bypassed, high-pass at 20 Hz, low-pass
                // at 20000 Hz, with type index 1 on each.
                if (spk == 0) {
                    CsysMess.Dm.HpList.get(OptActivity.Chn).Bypass = 1;
                    CsysMess.Dm.HpList.get(OptActivity.Chn).Fc = 20;
                    CsysMess.Dm.HpList.get(OptActivity.Chn).Type = 1;
                    CsysMess.Dm.LpList.get(OptActivity.Chn).Bypass = 1;
                    CsysMess.Dm.LpList.get(OptActivity.Chn).Fc = 20000;
                    CsysMess.Dm.LpList.get(OptActivity.Chn).Type = 1;
                    CsysMess.Dm.OutModeList.get(OptActivity.Chn).Spk = spk;
                    CsysMess.Dm.OutModeList.get(OptActivity.Chn).Side = side;
                    CsysMess.Dm.OutModeList.get(OptActivity.Chn).Site = site;
                } else {
                    // Any other speaker takes its filter preset from the first row of
                    // CsysMess.SpkSetDt whose spk column matches. Columns hbp, hp and hs feed the
                    // high-pass bypass, corner and type; lbp, lp and ls feed the low-pass ones.
                    DataTable dtg = CsysMess.SpkSetDt.Select("spk", spk + "");
                    CsysMess.Dm.HpList.get(OptActivity.Chn).Bypass = Byte.parseByte(dtg.GetRow(0).getValue("hbp").toString());
                    CsysMess.Dm.HpList.get(OptActivity.Chn).Fc = Short.valueOf(dtg.GetRow(0).getValue("hp").toString());
                    CsysMess.Dm.HpList.get(OptActivity.Chn).Type = Byte.parseByte(dtg.GetRow(0).getValue("hs").toString());

                    CsysMess.Dm.LpList.get(OptActivity.Chn).Bypass = Byte.parseByte(dtg.GetRow(0).getValue("lbp").toString());
                    CsysMess.Dm.LpList.get(OptActivity.Chn).Fc = Short.valueOf(dtg.GetRow(0).getValue("lp").toString());
                    CsysMess.Dm.LpList.get(OptActivity.Chn).Type = Byte.parseByte(dtg.GetRow(0).getValue("ls").toString());

                    CsysMess.Dm.OutModeList.get(OptActivity.Chn).Spk = spk;
                    CsysMess.Dm.OutModeList.get(OptActivity.Chn).Side = side;
                    CsysMess.Dm.OutModeList.get(OptActivity.Chn).Site = site;
                }
                // The device index comes from the channel name: "Out5" gives 5.
                byte mOut = Byte.valueOf(OptActivity.Chn.replace("Out", ""));
                // The frames go in a fixed order, output mode, high-pass, low-pass, then the
                // channel's default mix from CCommon, and are written in that order.
                byte[] sd = AmFunBuild.OutModeSet(CsysMess.Dm.DevInfo.ProId, mOut, CsysMess.Dm.OutModeList.get(OptActivity.Chn), false);
                queue.add(sd);
                sd = AmFunBuild.ChHpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, mOut, CsysMess.Dm.HpList.get(OptActivity.Chn), false);
                queue.add(sd);
                sd = AmFunBuild.ChLpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, mOut, CsysMess.Dm.LpList.get(OptActivity.Chn), false);
                queue.add(sd);
                sd = CCommon.SetMixDefault(OptActivity.Chn);
                queue.add(sd);
                // The batch is started only while online. Only the head frame is written here;
                // each of the others goes out when onDeviceCallback sees a reply with function id
                // 1, and the wait dialog stays up until the queue is empty.
                if (CsysMess.Dm.Online) {
                    _sending = true;
                    CsysMess.Bo.ClearDataList();
                    ShowDialog(getView().getContext().getString(R.string.Wait));
                    CsysMess.Bo.Write(queue.poll());
                }
                // The form is redrawn whether or not anything was sent, so the screen always shows
                // the new model values.
                refreshForm();
            }
        });
    }

    /**
     * Toggles mute between 0 and 1, keeping the icon in step. It sends the gain block at once
     * through ChGainSet with its last argument true; that call's return value is not used, whereas
     * the calls passing false return frames that are queued.
     */
    private void setMute(View view) {
        ImageButton btn = (ImageButton) getViewByName(view, "btn_gain_mute");
        if (CsysMess.Dm.ChGainList.get(OptActivity.Chn).Mute == 1) {
            CsysMess.Dm.ChGainList.get(OptActivity.Chn).Mute = 0;
            btn.setImageResource(R.drawable.all_mute_normal);
        } else {
            CsysMess.Dm.ChGainList.get(OptActivity.Chn).Mute = 1;
            btn.setImageResource(R.drawable.all_mute_select);
        }
        byte mOut = Byte.valueOf(OptActivity.Chn.replace("Out", ""));
        AmFunBuild.ChGainSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, mOut, CsysMess.Dm.ChGainList.get(OptActivity.Chn), true);
    }

    /**
     * Resets the output setup of every channel after the user picks an option from the OutSet
     * list. It then queues four frames per channel and sends them as one batch.
     */
    private void resetOutMode(View view) {
        String[] arr = view.getResources().getStringArray(R.array.OutSet);
        List<String> items = Arrays.asList(arr);
        TipDialog.showListYesCancelDialog(view.getContext(), items, R.string.Reset, R.string.OutSetTip, false, new TipDialog.OnSelectedListener() {
            @Override
            public void selected(String val, long index) {
                // Index -1 means the dialog was dismissed without a choice, so nothing changes.
                if (index == -1) return;
                // Option 0 clears every channel to no speaker, with both filters bypassed at 20 Hz
                // and 20000 Hz and type index 1.
                if (index == 0) {
                    queue.clear();
                    // Keys are built as "Out" + i for i below the map size, so the map must hold
                    // exactly Out0 to Out(n-1).
                    for (int i = 0; i < CsysMess.Dm.OutModeList.size(); i++) {
                        String chn = "Out" + i;
                        CsysMess.Dm.OutModeList.get(chn).Site = 0;
                        CsysMess.Dm.OutModeList.get(chn).Side = 0;
                        CsysMess.Dm.OutModeList.get(chn).Spk = 0;
                        CsysMess.Dm.HpList.get(chn).Fc = 20;
                        CsysMess.Dm.HpList.get(chn).Type = 1;
                        CsysMess.Dm.HpList.get(chn).Bypass = 1;
                        CsysMess.Dm.LpList.get(chn).Fc = 20000;
                        CsysMess.Dm.LpList.get(chn).Type = 1;
                        CsysMess.Dm.LpList.get(chn).Bypass = 1;
                        byte mOut = Byte.valueOf(chn.replace("Out", ""));
                        byte[] sd = AmFunBuild.OutModeSet(CsysMess.Dm.DevInfo.ProId, mOut, CsysMess.Dm.OutModeList.get(chn), false);
                        queue.add(sd);
                        sd = AmFunBuild.ChHpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, mOut, CsysMess.Dm.HpList.get(chn), false);
                        queue.add(sd);
                        sd = AmFunBuild.ChLpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, mOut, CsysMess.Dm.LpList.get(chn), false);
                        queue.add(sd);
                        sd = CCommon.SetMixDefault(chn);
                        queue.add(sd);
                    }
                } else {
                    // Only the low 16 bits of ProId pick the device row: a ProId of 0x12345 looks
                    // up proid "9029", which is 0x2345.
                    String proid = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0x0ffff);
                    DataTable dev = CsysMess.DeviceDt.Select("proid", proid);
                    // With no row for this device, the method returns before touching the model or
                    // the queue.
                    if (dev.GetRows().size() == 0) return;
                    // Each column is a comma-separated list with one value per channel, and
                    // element i belongs to "Out" + i. Every list needs at least as many entries as
                    // there are channels.
                    String[] sites = dev.GetRow(0).getValue("site").toString().split(",");
                    String[] sides = dev.GetRow(0).getValue("side").toString().split(",");
                    String[] spks = dev.GetRow(0).getValue("spk").toString().split(",");
                    String[] hfcs = dev.GetRow(0).getValue("hfc").toString().split(",");
                    String[] hbps = dev.GetRow(0).getValue("hbp").toString().split(",");
                    String[] htps = dev.GetRow(0).getValue("htype").toString().split(",");
                    String[] lfcs = dev.GetRow(0).getValue("lfc").toString().split(",");
                    String[] lbps = dev.GetRow(0).getValue("lbp").toString().split(",");
                    String[] ltps = dev.GetRow(0).getValue("ltype").toString().split(",");
                    // The queue is cleared only after all lookups succeed, so an early return
                    // leaves an earlier queue as it was.
                    queue.clear();
                    for (int i = 0; i < CsysMess.Dm.OutModeList.size(); i++) {
                        String chn = "Out" + i;
                        CsysMess.Dm.OutModeList.get(chn).Site = Byte.parseByte(sites[i]);
                        CsysMess.Dm.OutModeList.get(chn).Side = Byte.parseByte(sides[i]);
                        CsysMess.Dm.OutModeList.get(chn).Spk = Byte.parseByte(spks[i]);
                        CsysMess.Dm.HpList.get(chn).Fc = Short.valueOf(hfcs[i]);
                        CsysMess.Dm.HpList.get(chn).Type = Byte.parseByte(htps[i]);
                        CsysMess.Dm.HpList.get(chn).Bypass = Byte.parseByte(hbps[i]);
                        CsysMess.Dm.LpList.get(chn).Fc = Short.valueOf(lfcs[i]);
                        CsysMess.Dm.LpList.get(chn).Type = Byte.parseByte(ltps[i]);
                        CsysMess.Dm.LpList.get(chn).Bypass = Byte.parseByte(lbps[i]);
                        byte mOut = Byte.valueOf(chn.replace("Out", ""));
                        byte[] sd = AmFunBuild.OutModeSet(CsysMess.Dm.DevInfo.ProId, mOut, CsysMess.Dm.OutModeList.get(chn), false);
                        queue.add(sd);
                        sd = AmFunBuild.ChHpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, mOut, CsysMess.Dm.HpList.get(chn), false);
                        queue.add(sd);
                        sd = AmFunBuild.ChLpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, mOut, CsysMess.Dm.LpList.get(chn), false);
                        queue.add(sd);
                        sd = CCommon.SetMixDefault(chn);
                        queue.add(sd);
                    }
                }
                // Starts the batch the same way as setOutMode: the head frame now, the rest one
                // per acknowledged reply, behind a wait dialog.
                if (CsysMess.Dm.Online) {
                    _sending = true;
                    CsysMess.Bo.ClearDataList();
                    ShowDialog(getView().getContext().getString(R.string.Wait));
                    CsysMess.Bo.Write(queue.poll());
                }
                refreshForm(view);
            }
        });
    }

    /**
     * Toggles the phase flag between 0 and 180 degrees, updates the button text and sends the gain
     * block, which carries the phase, right away.
     */
    private void setPhase(View view) {
        Button btn_phase = (Button) getViewByName(view, "btn_ty_phase");
        if (CsysMess.Dm.ChGainList.get(OptActivity.Chn).Phase == 1) {
            CsysMess.Dm.ChGainList.get(OptActivity.Chn).Phase = 0;
            btn_phase.setText(R.string.Phase0);
        } else {
            CsysMess.Dm.ChGainList.get(OptActivity.Chn).Phase = 1;
            btn_phase.setText(R.string.Phase180);
        }
        byte mOut = Byte.valueOf(OptActivity.Chn.replace("Out", ""));
        AmFunBuild.ChGainSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, mOut, CsysMess.Dm.ChGainList.get(OptActivity.Chn), true);
    }

    /**
     * Switches left/right linking. Unlinking only clears the flag and restores the button colours.
     * Linking asks which side leads, copies each led channel onto its partner and sends the
     * partners' settings as one batch.
     */
    private void setLink(View view) {
        Button btn_link = (Button) getViewByName(view, "btn_out_link");
        // No frames are sent when unlinking; each channel keeps the values it already had.
        if (CCommon.LrLink) {
            CCommon.LrLink = false;
            btn_link.setBackgroundResource(R.drawable.opt_hf_normal);
            btn_link.setTextColor(getResources().getColor(R.color.deepskyblue));
            String Ex = "Out";
            for (int i = 0; i < 16; i++) {
                String ch = Ex + i;
                Button btnCh = (Button) getViewByName(getView(), ch);
                @SuppressLint("ResourceType") Integer txt = (ch.equals(OptActivity.Chn) ? Color.RED : Color.GRAY);
                btnCh.setTextColor(txt);
            }
        } else {
            String[] arr = view.getResources().getStringArray(R.array.LrSetting);
            List<String> list = Arrays.asList(arr);
            TipDialog.showListYesCancelDialog(view.getContext(), list, R.string.LrLink, R.string.LinkWay, true, new TipDialog.OnSelectedListener() {
                @Override
                public void selected(String val, long index) {
                    CCommon.LrLink = true;
                    btn_link.setBackgroundResource(R.drawable.opt_hf_selected);
                    btn_link.setTextColor(Color.WHITE);
                    // Index 1 picks side 2 as the source; any other index picks side 1.
                    byte loc = 1;
                    if (index == 1) loc = 2;
                    queue.clear();
                    // Channels whose speaker is 0 or -1 are skipped. Each other channel on the
                    // chosen side is copied onto the partner that CCommon.FindLinkChannel returns.
                    Iterator iter = CsysMess.Dm.OutModeList.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        M_OutMode mode = (M_OutMode) entry.getValue();
                        if (mode.Spk == 0 || mode.Spk == -1) continue;
                        if (mode.Side == loc) {
                            String key = entry.getKey().toString();
                            String link = CCommon.FindLinkChannel(key);
                            // An empty string means the channel has no partner, so nothing is
                            // copied for it.
                            if (!link.equals("")) {
                                // The partner first takes the source's settings; only then are its
                                // frames built, so the frames carry the copied values. Its GEQ map
                                // entry is then pointed at the same object the source uses.
                                CCommon.CopyChn(key, link);
                                queue.addAll(CCommon.setChData((byte) 0, link));
                                CCommon.GeqMap.put(link, CCommon.GeqMap.get(key));
                            }
                        }
                    }
                    // If no channel had a partner to copy to, linking is undone and the button
                    // reverts, leaving the model unchanged.
                    if (queue.size() == 0) {
                        CCommon.LrLink = false;
                        btn_link.setBackgroundResource(R.drawable.opt_hf_normal);
                        btn_link.setTextColor(getResources().getColor(R.color.deepskyblue));
                        return;
                    }
                    // The selected channel and its new partner are both drawn in red before the
                    // batch goes out.
                    String chn = CCommon.FindLinkChannel(OptActivity.Chn);
                    String Ex = "Out";
                    for (int i = 0; i < 16; i++) {
                        String ch = Ex + i;
                        Button btnCh = (Button) getViewByName(getView(), ch);
                        @SuppressLint("ResourceType") Integer txt = (ch.equals(OptActivity.Chn) ? Color.RED : Color.GRAY);
                        btnCh.setTextColor(txt);
                        if (ch.equals(chn)) btnCh.setTextColor(Color.RED);
                    }
                    if (CsysMess.Dm.Online) {
                        _sending = true;
                        CsysMess.Bo.ClearDataList();
                        ShowDialog(getView().getContext().getString(R.string.Wait));
                        CsysMess.Bo.Write(queue.poll());
                    }
                }
            });
        }
    }

    /**
     * Shows the cancelable wait dialog and keeps it in pDlog. onDeviceCallback dismisses it when
     * the queue runs empty.
     */
    private void ShowDialog(String text) {
        pDlog = new Dialog(getView().getContext(), R.style.progress_dialog);
        pDlog.setContentView(R.layout.dialog);
        pDlog.setCancelable(true);
        pDlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) pDlog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(text);
        pDlog.show();
    }

    /**
     * Builds the filter tables from the current device's "typelist" column and the display labels
     * from the HlpTp string resource.
     */
    private void initSpi() {
        String proid = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0x0ffff);
        DataTable dev = CsysMess.DeviceDt.Select("proid", proid);
        // Takes the first row for the device's low 16 bits of ProId and strips newlines, so the
        // list can be split over several lines.
        String typelist = dev.GetRow(0).getValue("typelist").toString();
        typelist = typelist.replace("\n", "");
        // The split pattern is escaped because split takes a regex. Only the first "|" segment is
        // used, as comma-separated "Family_slope" entries.
        String[] hltps = typelist.split("\\|");
        String[] htyp = hltps[0].split(",");
        // The position of each entry here is the Type value stored in the model, so the order must
        // match the device table.
        hltpList = Arrays.asList(htyp);
        bwList.clear();
        bsList.clear();
        lwList.clear();
        for (int i = 0; i < hltpList.size(); i++) {
            String hlp = hltpList.get(i);
            // Each entry "Family_X" adds X to that family's slope list. An entry with another
            // family adds nothing to the lists but still takes a Type index.
            String[] list = hlp.split("_");
            if (list[0].equals("ButterWorth")) {
                bwList.add(list[1]);
            } else if (list[0].equals("Bessel")) {
                bsList.add(list[1]);
            } else if (list[0].equals("Linkwitz")) {
                lwList.add(list[1]);
            }
        }
        l_list = Arrays.asList(tlist);
        h_list = Arrays.asList(tlist);
        // HlpTp is a comma-separated list of "family|label" pairs, which fill _hlpTp.
        String s = getString(R.string.HlpTp);
        String[] tps = s.split(",");
        for (int i = 0; i < tps.length; i++) {
            String[] list = tps[i].split("\\|");
            _hlpTp.put(list[0], list[1]);
        }
    }

    /**
     * Resolves a view by its id's resource name at run time, which lets loops build names such as
     * "Out" + i or "btn_hf_" + i.
     */
    private View getViewByName(View rootview, String name) {
        return rootview.findViewById(this.getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }

    @Override
    public void onDeviceOffLine(Long proId, byte[] writedata) {

    }

    /**
     * Drives the batch sends: each acknowledged reply writes the next queued frame, and an empty
     * queue ends the batch.
     */
    @Override
    public void onDeviceCallback(Long proId, int err, byte[] data) {
        // Outside a batch, replies are none of this fragment's business.
        if (!_sending) return;
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        // The function id sits in bytes 4 and 5 of the reply, so data must hold at least six
        // bytes.
        byte[] barr = new byte[]{data[4], data[5]};
        // The two bytes pass through DataOpt.dataValueRollback and are then read as a short in
        // ByteBuffer's default big-endian order.
        barr = DataOpt.dataValueRollback(barr);
        bbuf.put(barr);
        bbuf.position(0);
        short fuId = bbuf.getShort();
        // Only a reply with function id 1 moves the batch on; any other reply leaves the next
        // frame waiting.
        if (fuId != 1) return;
        // Exactly one frame goes out per acknowledged reply, so frames of a batch never overlap on
        // the link.
        if (queue.size() > 0) {
            CsysMess.Bo.Write(queue.poll());
            Log.i("HEHE", "" + queue.size());
        } else {
            if (pDlog != null) {
                pDlog.dismiss();
                pDlog = null;
            }
            Log.i("HEHE", "联调发送完毕");
            _sending = false;
        }
    }

    /**
     * Switches the selected channel to the tag of the clicked button, then redraws the form and
     * the channel buttons.
     */
    private void setChn(View v) {
        // Pending sends go out for the channel they were made on.
        if (mSendtimer != null) new MySendTask().run();
        if (mHlpSendtimer != null) new HlpSendTask().run();
        // The tag holds the channel name, for example "Out2", which every map lookup then uses.
        OptActivity.Chn = v.getTag().toString();
        refreshForm(getView());
        String chn = CCommon.FindLinkChannel(OptActivity.Chn);
        for (int j = 0; j < 16; j++) {
            String mc = "Out" + j;
            Button btnCh = (Button) getView().findViewById(getResources().getIdentifier(mc, "id", getContext().getPackageName()));
            @SuppressLint("ResourceType") Integer txt = (mc.equals(OptActivity.Chn) ? Color.RED : Color.GRAY);
            btnCh.setTextColor(txt);
            @SuppressLint("ResourceType") Integer opt = (mc.equals(OptActivity.Chn) ? R.drawable.opt_ch_selected : R.drawable.opt_ch_normal);
            btnCh.setBackgroundResource(opt);
            if (mc.equals(chn)) btnCh.setTextColor(Color.RED);
        }
    }

    /**
     * Opens a list picker for a type or slope button. Type buttons get the three family names;
     * slope buttons get the slopes of the family currently set on the matching type button.
     */
    private void setHlp(View v) {
        Button btn = (Button) v;
        List<String> list = Arrays.asList(tlist);
        String title = "";
        switch (v.getId()) {
            case R.id.btn_hf_1:
                title = getString(R.string.Hpass) + " " + getString(R.string.HlpType);
                showListAlertDialog(btn, list, title);
                break;
            case R.id.btn_lf_1:
                title = getString(R.string.Lpass) + " " + getString(R.string.HlpType);
                showListAlertDialog(btn, list, title);
                break;
            case R.id.btn_hf_2:
                // The type button's tag holds the raw family name set by refreshForm or by a pick
                // in the list dialog. If it matches none of the three families, no dialog opens.
                if (sp_h_type.getTag().toString().equals("ButterWorth")) {
                    list = new ArrayList<>();
                    list.addAll(bwList);
                    // "OFF" is put first unless the table already lists it, and sendHlp reads a
                    // slope of "OFF" as bypass.
                    if (!list.contains("OFF")) list.add(0, "OFF");
                    title = getString(R.string.Hpass) + " " + getString(R.string.HlpSlope);
                    showListAlertDialog(btn, list, title);
                } else if (sp_h_type.getTag().toString().equals("Bessel")) {
                    list = new ArrayList<>();
                    list.addAll(bsList);
                    if (!list.contains("OFF")) list.add(0, "OFF");
                    title = getString(R.string.Hpass) + " " + getString(R.string.HlpSlope);
                    showListAlertDialog(btn, list, title);
                } else if (sp_h_type.getTag().toString().equals("Linkwitz")) {
                    list = new ArrayList<>();
                    list.addAll(lwList);
                    if (!list.contains("OFF")) list.add(0, "OFF");
                    title = getString(R.string.Hpass) + " " + getString(R.string.HlpSlope);
                    showListAlertDialog(btn, list, title);
                }
                break;
            case R.id.btn_lf_2:
                if (sp_l_type.getTag().toString().equals("ButterWorth")) {
                    list = new ArrayList<>();
                    list.addAll(bwList);
                    if (!list.contains("OFF")) list.add(0, "OFF");
                    title = getString(R.string.Lpass) + " " + getString(R.string.HlpSlope);
                    showListAlertDialog(btn, list, title);
                } else if (sp_l_type.getTag().toString().equals("Bessel")) {
                    list = new ArrayList<>();
                    list.addAll(bsList);
                    if (!list.contains("OFF")) list.add(0, "OFF");
                    title = getString(R.string.Lpass) + " " + getString(R.string.HlpSlope);
                    showListAlertDialog(btn, list, title);
                } else if (sp_l_type.getTag().toString().equals("Linkwitz")) {
                    list = new ArrayList<>();
                    list.addAll(lwList);
                    if (!list.contains("OFF")) list.add(0, "OFF");
                    title = getString(R.string.Lpass) + " " + getString(R.string.HlpSlope);
                    showListAlertDialog(btn, list, title);
                }
                break;
        }
    }

    /**
     * Lays out the controls by pixel position, so it needs views that are already measured, since
     * getWidth and getHeight are 0 before layout. ilist must hold at least three values for the
     * gain row: two offsets whose sum is its left edge, then its width.
     */
    @Override
    public void initilControl(int[] ilist) {
        LinearLayout llview = (LinearLayout) getView().findViewById(R.id.ll_view);
        String Ex = "Out";
        int sp = DisplayUtil.dip2px(getContext(), 4);
        RelativeLayout rel = (RelativeLayout) getView().findViewById(R.id.rel_ch);
        Button btnCh = (Button) getViewByName(getView(), "Out" + 0);
        int mWidth = btnCh.getWidth();
        int count = 8;
        // Shows as many channel buttons as the model has gain entries, or 8 without a model; the
        // rest of the sixteen are hidden.
        if (CsysMess.Dm != null) count = CsysMess.Dm.ChGainList.size();
        for (int i = 0; i < 16; i++) {
            String ch = Ex + i;
            Button btn = (Button) getViewByName(getView(), ch);
            if (i < count) {
                btn.setVisibility(View.VISIBLE);
                // Buttons sit one width plus one gap apart, with one leading gap: width 100 and
                // gap 8 put button 2 at 200 + 8 + 16 = 224.
                int left = mWidth * i + sp + sp * i;
                CCommon.setLayoutXY(btn, left, (rel.getHeight() - btn.getHeight()) / 2);
            } else {
                btn.setVisibility(View.INVISIBLE);
            }
        }
        FrameLayout.LayoutParams parm = (FrameLayout.LayoutParams) rel.getLayoutParams();
        // The strip is as wide as its buttons plus count + 1 gaps, the same sum as used for each
        // button's left edge.
        parm.width = mWidth * count + sp + sp * count;
        rel.setLayoutParams(parm);
        RelativeLayout rel_opt = (RelativeLayout) getView().findViewById(R.id.rel_opt_h);
        Button btn_opt = (Button) getViewByName(getView(), "btn_hf_1");
        TextView txt = (TextView) getViewByName(getView(), "lbl_opt_h");
        // Three buttons and a label share the height with four equal gaps, and y takes half of the
        // rounding remainder. Height 403, buttons 80 and label 40 give gap (403-240-40)/4 = 30 and
        // y = (403-240-120-40)/2 = 1.
        int offsetx = (rel_opt.getWidth() - btn_opt.getWidth()) / 2;
        int offsety = (rel_opt.getHeight() - btn_opt.getHeight() * 3 - txt.getHeight()) / 4;
        int y = (rel_opt.getHeight() - btn_opt.getHeight() * 3 - offsety * 4 - txt.getHeight()) / 2;
        for (int i = 1; i < 4; i++) {
            int n = i - 1;
            String h_id = "btn_hf_" + i;
            Button btn = (Button) getViewByName(getView(), h_id);
            // Row n is placed below the label at y + gap + n*(button + gap): with y 1, gap 30,
            // buttons 80 and label 40, rows start at 71, 181 and 291. Both filter columns get the
            // same positions.
            CCommon.setLayoutXY(btn, offsetx, y + offsety + btn_opt.getHeight() * n + offsety * n + txt.getHeight());
            String l_id = "btn_lf_" + i;
            Button btnl = (Button) getViewByName(getView(), l_id);
            CCommon.setLayoutXY(btnl, offsetx, y + offsety + btn_opt.getHeight() * n + offsety * n + txt.getHeight());
        }
        RelativeLayout rel_set = (RelativeLayout) getView().findViewById(R.id.rel_ch_set);
        Button btn_phase = (Button) getViewByName(getView(), "btn_ty_phase");
        // Phase and link line up with the filter buttons' x; output mode and reset move right by
        // the label's width.
        CCommon.setLayoutXY(btn_phase, offsetx, (rel_set.getHeight() - btn_phase.getHeight()) / 2);
        Button btn_out_md = (Button) getViewByName(getView(), "btn_out_md");
        CCommon.setLayoutXY(btn_out_md, txt.getWidth() + offsetx, (rel_set.getHeight() - btn_out_md.getHeight()) / 2);
        Button btn_reset = (Button) getViewByName(getView(), "btn_ty_reset");
        CCommon.setLayoutX(btn_reset, txt.getWidth() + offsetx);
        Button btn_link = (Button) getViewByName(getView(), "btn_out_link");
        CCommon.setLayoutX(btn_link, offsetx);

        ImageButton red = (ImageButton) getViewByName(getView(), "btn_gain_red");
        // The step-down button sits at the left edge of the gain row and the step-up button at its
        // right edge. Mute is centred, and the gain label sits one gap right of mute and is
        // centred on it vertically.
        CCommon.setLayoutX(red, ilist[0] + ilist[1]);
        ImageButton add = (ImageButton) getViewByName(getView(), "btn_gain_add");
        CCommon.setLayoutX(add, ilist[0] + ilist[1] + ilist[2] - add.getWidth());
        ImageButton mute = (ImageButton) getViewByName(getView(), "btn_gain_mute");
        CCommon.setLayoutX(mute, ilist[0] + ilist[1] + (ilist[2] - mute.getWidth()) / 2);
        TextView tgain = (TextView) getViewByName(getView(), "lbl_gain");
        CCommon.setLayoutXY(tgain, ilist[0] + ilist[1] + (ilist[2] - mute.getWidth()) / 2 + mute.getWidth() + sp, mute.getTop() + (mute.getHeight() - tgain.getHeight()) / 2);
        SeekBar mbar = (SeekBar) getViewByName(getView(), "bar_gain");
        RelativeLayout.LayoutParams mparm = (RelativeLayout.LayoutParams) mbar.getLayoutParams();
        // The seek bar spans the full width of the gain row.
        mparm.width = ilist[2];
        mbar.setLayoutParams(mparm);
        // The container is shown only after every control has been positioned.
        llview.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshForm() {
        refreshForm(getView());
    }

    /**
     * Redraws every control from the model for the selected channel. It needs initSpi to have run
     * and each Type to be a valid index into hltpList.
     */
    private void refreshForm(View view) {
        ImageButton btn_mute = (ImageButton) getViewByName(view, "btn_gain_mute");
        if (CsysMess.Dm.ChGainList.get(OptActivity.Chn).Mute == 1) {
            btn_mute.setImageResource(R.drawable.all_mute_select);
        } else {
            btn_mute.setImageResource(R.drawable.all_mute_normal);
        }
        SeekBar bar = (SeekBar) getViewByName(view, "bar_gain");
        TextView txt_value = (TextView) getViewByName(view, "lbl_gain");
        String vol = String.format("%.0f", (float) CsysMess.Dm.ChGainList.get(OptActivity.Chn).Gain / 100);
        // Same rounding as in onCreateView: Gain 250 shows "2" (well, 2.5 rounds to "3" under the
        // formatter's half-up rule) and sets progress 63.
        int pess = (int) Float.parseFloat(vol) + 60;
        // _refresh keeps this display-only setProgress from writing the rounded gain back.
        _refresh = true;
        bar.setProgress(pess);
        _refresh = false;
        txt_value.setText(vol + "dB");
        Button btn_phase = (Button) getViewByName(view, "btn_ty_phase");
        int pid = (CsysMess.Dm.ChGainList.get(OptActivity.Chn).Phase == 0) ? R.string.Phase0 : R.string.Phase180;
        btn_phase.setText(pid);
        // The Type byte picks a "Family_slope" entry: the prefix becomes the type button's tag
        // and, through _hlpTp, its text; the suffix is the slope text.
        String hs = hltpList.get(CsysMess.Dm.HpList.get(OptActivity.Chn).Type);
        String ls = hltpList.get(CsysMess.Dm.LpList.get(OptActivity.Chn).Type);
        String[] arrh = hs.split("_");
        String[] arrl = ls.split("_");
        sp_l_type.setTag(arrl[0]);
        sp_h_type.setTag(arrh[0]);
        sp_l_type.setText(_hlpTp.get(arrl[0]));
        sp_h_type.setText(_hlpTp.get(arrh[0]));
        // Each slope button's tag gets its family's option list with "OFF" first, built the same
        // way as in setHlp.
        if (arrh[0].equals("ButterWorth")) {
            List<String> list = new ArrayList<>();
            list.addAll(bwList);
            if (!list.contains("OFF")) list.add(0, "OFF");
            sp_h_slope.setTag(list);
        } else if (arrh[0].equals("Bessel")) {
            List<String> list = new ArrayList<>();
            list.addAll(bsList);
            if (!list.contains("OFF")) list.add(0, "OFF");
            sp_h_slope.setTag(list);
        } else if (arrh[0].equals("Linkwitz")) {
            List<String> list = new ArrayList<>();
            list.addAll(lwList);
            if (!list.contains("OFF")) list.add(0, "OFF");
            sp_h_slope.setTag(list);
        }
        if (arrl[0].equals("ButterWorth")) {
            List<String> list = new ArrayList<>();
            list.addAll(bwList);
            if (!list.contains("OFF")) list.add(0, "OFF");
            sp_l_slope.setTag(list);
        } else if (arrl[0].equals("Bessel")) {
            List<String> list = new ArrayList<>();
            list.addAll(bsList);
            if (!list.contains("OFF")) list.add(0, "OFF");
            sp_l_slope.setTag(list);
        } else if (arrl[0].equals("Linkwitz")) {
            List<String> list = new ArrayList<>();
            list.addAll(lwList);
            if (!list.contains("OFF")) list.add(0, "OFF");
            sp_l_slope.setTag(list);
        }
        // A bypassed filter shows "OFF" whatever Type holds. Otherwise the slope is the entry's
        // suffix, so any entry in use must contain "_".
        if (CsysMess.Dm.HpList.get(OptActivity.Chn).Bypass == 1) {
            sp_h_slope.setText("OFF");
        } else if (arrh[0].equals("ButterWorth")) {
            sp_h_slope.setText(arrh[1]);
        } else if (arrh[0].equals("Bessel")) {
            sp_h_slope.setText(arrh[1]);
        } else if (arrh[0].equals("Linkwitz")) {
            sp_h_slope.setText(arrh[1]);
        }
        if (CsysMess.Dm.LpList.get(OptActivity.Chn).Bypass == 1) {
            sp_l_slope.setText("OFF");
        } else if (arrl[0].equals("ButterWorth")) {
            sp_l_slope.setText(arrl[1]);
        } else if (arrl[0].equals("Bessel")) {
            sp_l_slope.setText(arrl[1]);
        } else if (arrl[0].equals("Linkwitz")) {
            sp_l_slope.setText(arrl[1]);
        }
        Button btnh = (Button) view.findViewById(R.id.btn_hf_3);
        btnh.setText(CsysMess.Dm.HpList.get(OptActivity.Chn).Fc + "Hz");
        Button btnl = (Button) view.findViewById(R.id.btn_lf_3);
        btnl.setText(CsysMess.Dm.LpList.get(OptActivity.Chn).Fc + "Hz");
        Button btn_out_md = (Button) view.findViewById(R.id.btn_out_md);
        // The output-mode button text comes from the channel's site, side and speaker through
        // CCommon.getOutputText.
        String otext = CCommon.getOutputText(view.getContext(), CsysMess.Dm.OutModeList.get(OptActivity.Chn).Site, CsysMess.Dm.OutModeList.get(OptActivity.Chn).Side, CsysMess.Dm.OutModeList.get(OptActivity.Chn).Spk);
        btn_out_md.setText(otext);
        // Channel buttons are recoloured as in setChn, so the linked partner shows in red too.
        String chn = CCommon.FindLinkChannel(OptActivity.Chn);
        String Ex = "Out";
        for (int i = 0; i < 16; i++) {
            String ch = Ex + i;
            Button btnCh = (Button) getViewByName(view, ch);
            @SuppressLint("ResourceType") Integer txt = (ch.equals(OptActivity.Chn) ? Color.RED : Color.GRAY);
            btnCh.setTextColor(txt);
            if (ch.equals(chn)) btnCh.setTextColor(Color.RED);
            @SuppressLint("ResourceType") Integer opt = (ch.equals(OptActivity.Chn) ? R.drawable.opt_ch_selected : R.drawable.opt_ch_normal);
            btnCh.setBackgroundResource(opt);
        }
    }

    /**
     * Writes the type or slope shown on one side's buttons into the model and sends that filter
     * block. Any argument other than "H" takes the low-pass branch.
     */
    private void sendHlp(String hlp) {
        // When CsysMess.Limit is 2, the model is left as it is and nothing is sent.
        if (CsysMess.Limit == 2) return;
        byte mOut = Byte.valueOf(OptActivity.Chn.replace("Out", ""));
        if (hlp.equals("H")) {
            String slop = sp_h_slope.getText().toString();
            // "OFF" sets only Bypass, so Type keeps its last value.
            if (slop.equals("OFF")) {
                CsysMess.Dm.HpList.get(OptActivity.Chn).Bypass = 1;
            } else {
                // The family tag and the slope text are joined back into an hltpList entry, whose
                // index becomes Type: Bessel with slope X is looked up as "Bessel_X".
                String s = sp_h_type.getTag() + "_" + slop;
                int id = hltpList.indexOf(s);
                CsysMess.Dm.HpList.get(OptActivity.Chn).Bypass = 0;
                CsysMess.Dm.HpList.get(OptActivity.Chn).Type = (byte) id;
            }
            // The whole high-pass entry goes out, including the corner that the frequency dialog
            // already stored, which is why frequency changes are sent through here too.
            AmFunBuild.ChHpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, mOut, CsysMess.Dm.HpList.get(OptActivity.Chn), true);
            CCommon.SendHlpLink("Hp", OptActivity.Chn);
        } else {
            String slop = sp_l_slope.getText().toString();
            if (slop.equals("OFF")) {
                CsysMess.Dm.LpList.get(OptActivity.Chn).Bypass = 1;
            } else {
                String s = sp_l_type.getTag() + "_" + slop;
                int id = hltpList.indexOf(s);
                CsysMess.Dm.LpList.get(OptActivity.Chn).Bypass = 0;
                CsysMess.Dm.LpList.get(OptActivity.Chn).Type = (byte) id;
            }
            AmFunBuild.ChLpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, mOut, CsysMess.Dm.LpList.get(OptActivity.Chn), true);
            CCommon.SendHlpLink("Lp", OptActivity.Chn);
        }
    }

    /**
     * After a family change, the slope text is kept only if the new family also offers it;
     * otherwise the first slope of that family is shown. A shown "OFF" is replaced as well, unless
     * the family's list holds "OFF", so the family needs at least one slope.
     */
    private void resetSlope(String type, Button sp) {
        String text = sp.getText().toString();
        if (text == "") return;
        List<String> list = new ArrayList<>();
        if (type.equals("ButterWorth")) {
            list.addAll(bwList);
        } else if (type.equals("Bessel")) {
            list.addAll(bsList);
        } else if (type.equals("Linkwitz")) {
            list.addAll(lwList);
        }
        int id = list.indexOf(text);
        if (id < 0) sp.setText(list.get(0));
    }

    private AlertDialog listDialog;

    /**
     * Shows a custom list dialog for a filter button. A pick updates the button, sends that side's
     * filter block and closes the dialog. The dialog is kept in listDialog so the handlers can
     * dismiss it.
     */
    private void showListAlertDialog(final Button button, List<String> list, String title) {
        Context context = getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.alertdialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        ListView lv = (ListView) view.findViewById(R.id.lv);
        TextView txt = (TextView) view.findViewById(R.id.txt_title);
        txt.setText(title);
        TextView txt2 = (TextView) view.findViewById(R.id.txt_title2);
        txt2.setVisibility(View.GONE);
        ImageView line = (ImageView) view.findViewById(R.id.iline);
        line.setVisibility(View.GONE);
        Button btnok = (Button) view.findViewById(R.id.btn_ok);
        btnok.setVisibility(View.GONE);
        int chn = Integer.parseInt(OptActivity.Chn.replace("Out", "")) + 1;
        TextView txtch = (TextView) view.findViewById(R.id.txt_ch);
        txtch.setText("CH " + chn);
        DialogItemAdapter adapter = new DialogItemAdapter(context, list);
        lv.setAdapter(adapter);
        // The empty header and footer shift every item position by one, so the picked value is
        // read from the row's tag rather than from the position.
        lv.addHeaderView(new ViewStub(context));
        lv.addFooterView(new ViewStub(context));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                String str = itemView.findViewById(R.id.typeTextview).getTag().toString();
                switch (button.getId()) {
                    case R.id.btn_hf_1:
                        // The type button shows the label from _hlpTp but keeps the raw family
                        // name in its tag, which resetSlope and sendHlp compare against.
                        button.setText(_hlpTp.get(str));
                        button.setTag(str);
                        // The slope is adjusted before sending, so sendHlp builds an entry that
                        // belongs to the new family.
                        resetSlope(sp_h_type.getTag().toString(), sp_h_slope);
                        sendHlp("H");
                        break;
                    case R.id.btn_hf_2:
                        // For a slope button the picked text itself becomes the value sendHlp
                        // reads.
                        button.setText(str);
                        sendHlp("H");
                        break;
                    case R.id.btn_hf_3:
                        sendHlp("H");
                        break;
                    case R.id.btn_lf_1:
                        button.setText(_hlpTp.get(str));
                        button.setTag(str);
                        resetSlope(sp_l_type.getTag().toString(), sp_l_slope);
                        sendHlp("L");
                        // The low-pass cases close the dialog and return; the high-pass cases
                        // reach the same dismiss after the switch.
                        listDialog.dismiss();
                        return;
                    case R.id.btn_lf_2:
                        button.setText(str);
                        sendHlp("L");
                        listDialog.dismiss();
                        return;
                    case R.id.btn_lf_3:
                        sendHlp("L");
                        listDialog.dismiss();
                        return;
                }
                listDialog.dismiss();
            }
        });
        Button btn = (Button) view.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listDialog.dismiss();
            }
        });
        listDialog = alertBuilder.create();
        listDialog.show();
        Window window = listDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();// 获取屏幕分辨率
        WindowManager.LayoutParams lp = listDialog.getWindow().getAttributes();
        // The dialog is four fifths of the screen width, dividing first: 1080 px gives 216 * 4 =
        // 864.
        lp.width = (dm.widthPixels / 5) * 4; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);                                              //将属性设置给窗体
        // The custom view is set on the window after show(), replacing the builder's empty
        // content.
        window.setContentView(view);
    }

    /**
     * Turns seek-bar moves into gain edits: it writes the model, updates the label, copies the
     * change to a linked channel and, while online, starts a 500 ms send if none is pending.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Does nothing without a model, or while _refresh marks the progress change as
            // display-only.
            if (CsysMess.Dm == null) return;
            if (_refresh) return;
            // Progress maps back to hundredths of a dB: 48 becomes (48-60)*100 = -1200, which is
            // -12 dB.
            CsysMess.Dm.ChGainList.get(OptActivity.Chn).Gain = (short) ((progress - 60) * 100);
            String text = String.valueOf(progress - 60);
            TextView txt = (TextView) getViewByName(getView(), "lbl_gain");
            txt.setText(text + "dB");
            // When a partner exists, it takes the new values at once through CCommon.CopyChn.
            String chn = CCommon.FindLinkChannel(OptActivity.Chn);
            if (!chn.equals("")) {
                CCommon.CopyChn(OptActivity.Chn, chn);
            }
            if (CsysMess.Dm.Online) {
                // Only one send is pending at a time; it reads the newest gain when it fires.
                if (mSendtimer == null) {
                    mSendtimer = new Timer();
                    mSendtimer.schedule(new MySendTask(), 500);
                }
            }
        }
    };

    /**
     * Runs on the Timer's thread, so it only posts message 1, and mHandler runs the step on its
     * own thread.
     */
    private class MySetValueTask extends TimerTask {

        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * A click steps the gain once, a long press starts repeated steps, and letting go stops the
     * steps and sends the gain at once.
     */
    class ButtonListener implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

        @Override
        public void onClick(View v) {
            boolean isadd = false;
            switch (v.getId()) {
                case R.id.btn_gain_red:
                    isadd = false;
                    break;
                case R.id.btn_gain_add:
                    isadd = true;
                    break;
            }
            // setValue's setProgress also passes through the seek-bar listener, which starts the
            // 500 ms send when none is pending. The 300 ms timer here therefore starts only when
            // that did not, for instance at a limit where the progress stays the same.
            setValue(isadd);
            if (CsysMess.Dm.Online) {
                if (mSendtimer == null) {
                    mSendtimer = new Timer();
                    mSendtimer.schedule(new MySendTask(), 300);
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // On release or cancel, the repeat and pending-send timers stop and the current gain
            // goes out immediately rather than after the delay.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (mtimer != null) {
                    mtimer.cancel();
                    mtimer = null;
                }
                if (mSendtimer != null) {
                    mSendtimer.cancel();
                    mSendtimer = null;
                }
                byte mOut = Byte.valueOf(OptActivity.Chn.replace("Out", ""));
                AmFunBuild.ChGainSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, mOut, CsysMess.Dm.ChGainList.get(OptActivity.Chn), true);
            }
            // Returning false lets the button's own touch handling run, so click and long-click
            // still fire.
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.btn_gain_red:
                    _isAdd = false;
                    break;
                case R.id.btn_gain_add:
                    _isAdd = true;
                    break;
            }
            // The existing repeat timer is reused, and onTouch cancels and clears it when the
            // button is let go.
            if (mtimer == null) mtimer = new Timer();
            // Repeats one step every 200 ms after a 200 ms delay until ACTION_UP or ACTION_CANCEL cancels it.
            mtimer.schedule(new MySetValueTask(), 200, 200);
            if (CsysMess.Dm.Online) {
                if (mSendtimer == null) {
                    mSendtimer = new Timer();
                    mSendtimer.schedule(new MySendTask(), 300);
                }
            }
            // Returning true consumes the press, so releasing after a long press adds no extra
            // single step.
            return true;
        }
    }

    /**
     * Debounce timer for gain sends; it is non-null only while a MySendTask is pending.
     */
    private Timer mSendtimer;
    /**
     * Debounce timer for filter sends; _sendType says which side the pending send is for.
     */
    private Timer mHlpSendtimer;
    /**
     * Repeat timer for long presses, with _isAdd giving the step direction.
     */
    private Timer mtimer;
    private boolean _isAdd = false;
    private String _sendType = "";
    /**
     * The Handler is bound to the thread that creates the fragment, so message 1 from
     * MySetValueTask runs setValue there, where the view can be changed.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setValue(_isAdd);
                    break;
            }
        }
    };

    /**
     * Moves the gain bar one step (one dB) in the given direction, clamped to 0 to max, then
     * writes the gain, updates the label and copies the change to a linked channel.
     */
    private void setValue(boolean add) {
        SeekBar bar = (SeekBar) getViewByName(getView(), "bar_gain");
        int oldvalue = bar.getProgress();
        int temp = bar.getProgress() + 1;
        if (!add)
            temp = bar.getProgress() - 1;
        // Clamped at the ends: progress 66 stepping up computes 67, which is held at 66, so
        // nothing changes.
        if (add && temp > bar.getMax())
            temp = bar.getMax();
        if (!add && temp < 0)
            temp = 0;
        bar.setProgress(temp);
        // At a limit nothing changes, so the model and the label are left alone.
        if (oldvalue == temp) return;
        TextView txt = (TextView) getViewByName(getView(), "lbl_gain");
        // One step is 100 hundredths of a dB: progress 61 stores Gain 100, shown as "1dB".
        CsysMess.Dm.ChGainList.get(OptActivity.Chn).Gain = (short) ((temp - 60) * 100);
        String text = String.valueOf(temp - 60);
        txt.setText(text + "dB");
        String chn = CCommon.FindLinkChannel(OptActivity.Chn);
        if (!chn.equals("")) {
            CCommon.CopyChn(OptActivity.Chn, chn);
        }
    }

    /**
     * Scheduled 300 or 500 ms after a gain change, or run directly by setChn before the channel
     * switches.
     */
    private class MySendTask extends TimerTask {

        /**
         * Runs on the timer thread. It first clears mSendtimer, so a change made during the send
         * starts a new debounce, then sends the latest gain and forwards it to the linked channel.
         */
        @Override
        public void run() {
            LogUtils.v("TimerSend", "***********TimerSend**********");
            if (mSendtimer != null) {
                mSendtimer.cancel();
                mSendtimer = null;
            }
            // The channel is read when the task runs, not when it was scheduled.
            byte mOut = Byte.valueOf(OptActivity.Chn.replace("Out", ""));
            AmFunBuild.ChGainSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, mOut, CsysMess.Dm.ChGainList.get(OptActivity.Chn), true);
            CCommon.SendLink("Gain", OptActivity.Chn, 0);
        }

    }

    /**
     * Sends the side named by _sendType when it runs, then cancels and clears mHlpSendtimer. When
     * run() is called directly, that cancel also drops the delayed task, so the same send does not
     * happen twice.
     */
    private class HlpSendTask extends TimerTask {
        @Override
        public void run() {
            LogUtils.v("Hlp", "***********HlpSendTask**********");
            // _sendType is read only now, so a switch of side after scheduling would change which
            // side is sent; the click handlers flush first for that reason.
            sendHlp(_sendType);
            if (mHlpSendtimer != null) {
                mHlpSendtimer.cancel();
                mHlpSendtimer = null;
            }
        }
    }
}
