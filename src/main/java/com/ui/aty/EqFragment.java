/*
 * Lets the user view and edit the equalizer of one output channel, keeping a shared device model,
 * an EQ curve view, a row of per-band editors and the device in step. The selected channel lives
 * in OptActivity.Chn and its bands in CsysMess.Dm.EqList. Each band edit writes that model first,
 * then redraws the curve through eqList, then sends the band with AmFunBuild.ChEqSet and
 * CCommon.SendLink. Slider drags and dialog edits are debounced through one Timer and a
 * MyChSendTask that sends 300 ms later, while bypass toggles and the end of a drag send at once.
 * Reset and the PEQ/GEQ switch rewrite every band of the channel and its linked channel from the
 * product's table defaults and send ChEqReset, and initilControl, which reads measured sizes,
 * places the buttons and builds the band editors.
 */
package com.ui.aty;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixreno.LogUtils;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.DisplayUtil;
import com.ui.common.IFragment;
import com.ui.filter.EqCallback;
import com.ui.filter.EqList;
import com.ui.mydialog.TipDialog;
import com.ui.mydialog.ValueDialog;
import com.ui.table.DataTable;
import com.ui.widget.EqView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EqFragment extends Fragment implements EqCallback,IFragment,DeviceCallback,DeviceOffLineListener {
    /**
     * Index of the band last touched, read by dialog callbacks and by each new MyChSendTask; it is
     * static, so all instances of this fragment share it, and it goes back to 0 whenever the band
     * editors are rebuilt.
     */
    private static int eqId = 0;
    /**
     * Curve view that draws the whole channel response; it takes gain and Q as floats, so model
     * values are divided by 100 before each setEq call.
     */
    private EqList eqList = null;
    /**
     * Slope codes of the product's filter types as hex strings, indexed by the Type of a high- or
     * low-pass entry in refreshForm.
     */
    private List<String> eqValList = new ArrayList<String>();
    /**
     * Pending debounce timer; null means no send is waiting, which is what the edit handlers test
     * before scheduling a new one.
     */
    private Timer mSendtimer;
    private MyChSendTask mSendTask;
    /**
     * Wait dialog opened when saving a preset; onDeviceCallback dismisses it and sets this back to
     * null.
     */
    private Dialog pDlog = null;
    /**
     * Set by a preset save and cleared by the next device callback or an offline event, so only
     * callbacks that arrive while saving close the wait dialog.
     */
    private boolean _sending = false;

    /**
     * Inflates the layout, registers for device events, loads the filter slope codes and wires the
     * buttons; the channel buttons are only colored here, since their positions and the band
     * editors need measured sizes and come from initilControl.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgt_eq, container, false);
        //初始化委托
        if(CsysMess.Bo!=null) {
            CsysMess.Bo.addDeviceCallbackListener(this);
            CsysMess.Bo.addDeviceOffLineListener(this);
        }
        // Filter type list of the current device
        String pid = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xFFFF);
        DataTable dev = CsysMess.DeviceDt.Select("proid", pid);
        // typelist must contain a '|' with a comma list of hex codes after it; newlines are
        // dropped first so a multi-line cell still splits, and only the second '|' field is kept.
        String[] arr = dev.GetRow(0).getValue("typelist").toString().replace("\n", "").split("\\|")[1].split(",");
        eqValList = Arrays.asList(arr);
        eqList = view.findViewById(R.id.eqList);
        eqList.addCallbackListener(this);
        Button btn_reset = (Button) getViewByName(view, "btn_reset_eq");
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEq(view);
            }
        });
        final Button btn_peq = (Button) getViewByName(view, "btn_peq");
        btn_peq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GeqMap holds, per channel name, whether the channel is in GEQ mode; when it is,
                // the tap switches back to PEQ at once, with no dialog, no change to band values
                // and nothing sent to the device.
                if (CCommon.GeqMap.get(OptActivity.Chn)) {
                    //peq
                    CCommon.GeqMap.put(OptActivity.Chn, false);
                    // A linked channel, returned as a non-empty name, switches mode together with
                    // this one.
                    String other = CCommon.FindLinkChannel(OptActivity.Chn);
                    if (!other.equals("")) CCommon.GeqMap.put(other, false);
                    btn_peq.setBackgroundResource(CCommon.GeqMap.get(OptActivity.Chn) ? R.drawable.btn_style_saves_selected : R.drawable.btn_style_saves);
                    LinearLayout rel = (LinearLayout) getView().findViewById(R.id.rel_eqlist);
                    for (int i = 0; i < rel.getChildCount(); i++) {
                        EqView eq = (EqView) rel.getChildAt(i);
                        eq.setEqTp(CCommon.GeqMap.get(OptActivity.Chn) ? EqView.EqType.Geq : EqView.EqType.Peq);
                    }
                    btn_peq.setTextColor(CCommon.GeqMap.get(OptActivity.Chn) ? Color.WHITE : Color.rgb(0, 191, 255));
                    btn_peq.setText(CCommon.GeqMap.get(OptActivity.Chn) ? R.string.Geq : R.string.Peq);
                } else {
                    // Turning GEQ on resets every band, so the user must confirm first; a result
                    // index of -1 means the dialog was cancelled.
                    TipDialog.showYesCancelDialog(view.getContext(), R.string.Geq, R.string.GeqTip,true, new TipDialog.OnSelectedListener() {
                        @Override
                        public void selected(String val, long index) {
                            if (index == -1) return;
                            String pid = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xFFFF);
                            DataTable dev = CsysMess.DeviceDt.Select("proid", pid);
                            String[] eqfcs = dev.GetRow(0).getValue("eqfc").toString().split(",");
                            String eqq = dev.GetRow(0).getValue("eqq").toString();
                            String other = CCommon.FindLinkChannel(OptActivity.Chn);
                            // Same default reset as resetEq: gain 0, Q from the eqq column, centre
                            // frequency from the matching entry of eqfc, which must list at least
                            // one frequency per band, and bypass off; Copy then pairs each band
                            // with the linked channel's band of the same index when that channel
                            // has one.
                            for (int j = 0; j < CsysMess.Dm.EqList.get(OptActivity.Chn).size(); j++) {
                                CsysMess.Dm.EqList.get(OptActivity.Chn).get(j).Gain = 0;
                                CsysMess.Dm.EqList.get(OptActivity.Chn).get(j).Q = Short.valueOf(eqq);
                                CsysMess.Dm.EqList.get(OptActivity.Chn).get(j).Fc = Short.valueOf(eqfcs[j]);
                                CsysMess.Dm.EqList.get(OptActivity.Chn).get(j).Bypass = 0;
                                if (!other.equals("") && CsysMess.Dm.EqList.get(other).size() > j) {
                                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(j).Copy(CsysMess.Dm.EqList.get(other).get(j));
                                }
                            }
                            // EqView ids equal band indexes, as InitiEqList sets them, so getId
                            // picks the model band each editor shows.
                            LinearLayout rel = (LinearLayout) getView().findViewById(R.id.rel_eqlist);
                            for (int i = 0; i < rel.getChildCount(); i++) {
                                EqView eq = (EqView) rel.getChildAt(i);
                                int id = eq.getId();
                                eq.setDevGain(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Gain);
                                eq.setDevQ(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Q);
                                eq.setDevFc(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Fc);
                                eq.setBypass(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Bypass);
                            }
                            // Mode flags change only after the bands are reset, so the editors
                            // switched to GEQ below already show the default values.
                            CCommon.GeqMap.put(OptActivity.Chn, true);
                            if (!other.equals("")) CCommon.GeqMap.put(other, true);
                            btn_peq.setBackgroundResource(CCommon.GeqMap.get(OptActivity.Chn) ? R.drawable.btn_style_saves_selected : R.drawable.btn_style_saves);
                            for (int i = 0; i < rel.getChildCount(); i++) {
                                EqView eq = (EqView) rel.getChildAt(i);
                                eq.setEqTp(CCommon.GeqMap.get(OptActivity.Chn) ? EqView.EqType.Geq : EqView.EqType.Peq);
                            }
                            btn_peq.setTextColor(CCommon.GeqMap.get(OptActivity.Chn) ? Color.WHITE : Color.rgb(0, 191, 255));
                            btn_peq.setText(CCommon.GeqMap.get(OptActivity.Chn) ? R.string.Geq : R.string.Peq);
                            // refreshForm redraws the curve and the high/low-pass filters from the
                            // model before the reset commands go out.
                            refreshForm();
                            // Channel names are "Out" plus a decimal number, so "Out3" gives
                            // channel byte 3; a linked channel gets its own reset command.
                            byte chId = Byte.valueOf(OptActivity.Chn.replace("Out", ""));
                            AmFunBuild.ChEqReset(CsysMess.Dm.DevInfo.ProId, (byte) 0,chId, true);
                            if (!other.equals("")) {
                                byte oId = Byte.valueOf(other.replace("Out", ""));
                                AmFunBuild.ChEqReset(CsysMess.Dm.DevInfo.ProId, (byte) 0,oId, true);
                            }
                        }
                    });
                }
            }
        });
        final Button btn_save = (Button) getViewByName(view, "btn_save_preset");
        btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving needs a connected device; when offline the tap does nothing, so
                        // no wait dialog is opened.
                        if(!CsysMess.Dm.Online){
                            return;
                        }
                        _sending  = true;
                        ShowDialog(view.getContext().getString(R.string.Wait));
                        // The preset is saved into its current slot, named with the slot number as
                        // text; for example slot 2 is saved as "2".
                        byte pindex = CsysMess.Dm.PstInfo.Current;
                        String pname = String.valueOf(pindex);
                        AmFunBuild.PstSave(CsysMess.Dm.DevInfo.ProId, pindex, pname, true);
                    }
                });
        // The layout holds sixteen channel buttons with ids Out0 to Out15, and setChn reads each
        // button's tag as the channel name; the selected one is red on the selected background,
        // and its linked channel gets red text on the normal background.
        String other = CCommon.FindLinkChannel(OptActivity.Chn);
        String Ex = "Out";
        for (int i = 0; i < 16; i++) {
            String name = Ex + i;
            Button btn = (Button) getViewByName(view, name);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChn(v);
                }
            });
            int textColor = (name.equals(OptActivity.Chn) ? Color.RED : Color.GRAY);
            btn.setTextColor(textColor);
            int bgRes = name.equals(OptActivity.Chn) ? R.drawable.opt_ch_selected : R.drawable.opt_ch_normal;
            btn.setBackgroundResource(bgRes);
            if (name.equals(other)) btn.setTextColor(Color.RED);
        }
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
     * Asks for confirmation, then sets every band of the selected channel to the product defaults,
     * pairs them with a linked channel, refreshes the editors and the curve, and sends ChEqReset
     * for each affected channel; the PEQ/GEQ mode is left as it is.
     */
    private void resetEq(View view){
        TipDialog.showYesCancelDialog(view.getContext(), R.string.ResetEQ, R.string.ResetEqTip,true, new TipDialog.OnSelectedListener() {
            @Override
            public void selected(String val, long index) {
                if (index == -1) return;
                String pid=String.valueOf( CsysMess.Dm.DevInfo.ProId&0xFFFF);
                DataTable dev=CsysMess.DeviceDt.Select("proid", pid);
                String[] eqfcs= dev.GetRow(0).getValue("eqfc").toString().split(",");
                String eqq=dev.GetRow(0).getValue("eqq").toString();
                String other=CCommon.FindLinkChannel(OptActivity.Chn);
                // Example: with eqq "141" and eqfc "31,63,125", band 1 becomes gain 0, Q 141 (1.41
                // once divided by 100) and Fc 63; Short.valueOf throws on non-numeric text or a
                // value outside the short range.
                for(int j=0;j<CsysMess.Dm.EqList.get(OptActivity.Chn).size();j++) {
                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(j).Gain = 0;
                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(j).Q = Short.valueOf(eqq);
                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(j).Fc = Short.valueOf(eqfcs[j]);
                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(j).Bypass=0;
                    if(!other.equals("")&&CsysMess.Dm.EqList.get(other).size()>j) {
                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(j).Copy(CsysMess.Dm.EqList.get(other).get(j));
                    }
                }
                // The model is already final here, so the editors and then the curve read the same
                // values.
                LinearLayout rel=(LinearLayout)getView().findViewById(R.id.rel_eqlist);
                for (int i=0;i<rel.getChildCount();i++){
                    EqView eq=(EqView)rel.getChildAt(i);
                    int id=eq.getId();
                    eq.setDevGain(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Gain);
                    eq.setDevQ(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Q);
                    eq.setDevFc(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Fc);
                    eq.setBypass(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Bypass);
                }
                refreshForm();
                // Both channel bytes come from the digits after "Out"; Byte.valueOf accepts up to
                // 127, well above the sixteen channels shown.
                byte chId= Byte.valueOf( OptActivity.Chn.replace("Out", ""));
                AmFunBuild.ChEqReset(CsysMess.Dm.DevInfo.ProId,(byte)0,chId,true);
                if(!other.equals("")){
                    byte oId= Byte.valueOf( other.replace("Out", ""));
                    AmFunBuild.ChEqReset(CsysMess.Dm.DevInfo.ProId,(byte)0,oId,true);
                }
            }
        });
    }
    /**
     * Switches the selected channel to the tapped button's tag, then redraws curve and filters,
     * channel buttons, band editors and mode button in that order. refreshForm runs before
     * InitiEqList, so when the new channel has a different band count refreshForm skips missing
     * editors (getChildAt gives null) and InitiEqList then rebuilds them.
     */
    private void setChn(View v) {
        OptActivity.Chn = v.getTag().toString();
        refreshForm(getView());
        String other = CCommon.FindLinkChannel(OptActivity.Chn);
        for (int j = 0; j < 16; j++) {
            String mc = "Out" + j;
            Button btnCh = getView().findViewById(getResources().getIdentifier(mc, "id", this.getContext().getPackageName()));
            int id = (mc.equals(OptActivity.Chn) ? Color.RED : Color.GRAY);
            btnCh.setTextColor(id);
            id = mc.equals(OptActivity.Chn) ? R.drawable.opt_ch_selected : R.drawable.opt_ch_normal;
            btnCh.setBackgroundResource(id);
            if (mc.equals(other)) {
                btnCh.setTextColor(Color.RED);
            }
        }
        InitiEqList();
        // Each channel keeps its own GEQ flag, so the mode button and every editor follow the new
        // channel's flag.
        final Button btn_peq = (Button) getViewByName(getView(), "btn_peq");
        btn_peq.setBackgroundResource(CCommon.GeqMap.get(OptActivity.Chn) ? R.drawable.btn_style_saves_selected : R.drawable.btn_style_saves);
        LinearLayout rel = (LinearLayout) getView().findViewById(R.id.rel_eqlist);
        for (int i=0;i<rel.getChildCount();i++) {
            EqView eq=(EqView)rel.getChildAt(i);
            eq.setEqTp(CCommon.GeqMap.get(OptActivity.Chn)?EqView.EqType.Geq:EqView.EqType.Peq);
        }
        btn_peq.setTextColor(CCommon.GeqMap.get(OptActivity.Chn) ? Color.WHITE : Color.rgb(0, 191, 255));
        btn_peq.setText(CCommon.GeqMap.get(OptActivity.Chn) ? R.string.Geq : R.string.Peq);
    }
    /**
     * Resolves a view id from its resource name in this app's package, so the numbered channel
     * buttons can be reached in a loop.
     */
    private View getViewByName(View rootview, String name) {
        return rootview.findViewById(getResources().getIdentifier(name, "id", this.getContext().getPackageName()));
    }
    /**
     * Redraws everything from the model when the curve view reports through EqCallback's init
     * callback.
     */
    @Override
    public void onInitiCallback(View view) {
        refreshForm();
    }

    @Override
    public void onPressCallback(View view, int type, int index) {
    }

    @Override
    public void onValueChanged(View view, int type, int index) {

    }

    /**
     * The callback's arguments are not read; while _sending is set, the first callback of any kind
     * closes the wait dialog and clears the flag.
     */
    @Override
    public void onDeviceCallback(Long proId, int err, byte[] data) {
        if(!_sending) return;
        if(pDlog!=null){
            pDlog.dismiss();
            pDlog=null;
            _sending=false;
        }
    }
    /**
     * 当设备离线时触发事件
     **/
    public void onDeviceOffLine( Long proId,byte[] writedata){

        // Clearing the flag stops later callbacks from closing the wait dialog; the dialog itself
        // is left to the user, as ShowDialog makes it cancelable.
        _sending=false;
    }

    /**
     * Places the channel and action buttons from measured sizes, then builds the band editors. The
     * views must already be laid out, since before that getWidth and getHeight return 0. ilist[0]
     * plus ilist[1] gives the horizontal inset of the reset and PEQ buttons from the row's edges.
     * Any exception, including a missing view, is shown as a long Toast instead of crashing.
     */
    @Override
    public void initilControl(int[]ilist) {
        try{
            String Ex = "Out";
            int sp = DisplayUtil.dip2px(getContext(), 4);
            RelativeLayout rel = (RelativeLayout) getView().findViewById(R.id.rel_ch);
            Button btnCh = (Button) getViewByName("Out0");
            int mWidth = btnCh.getWidth();
            // Only as many buttons as the device has output gains are shown; 8 is used when no
            // device model exists.
            int count=8;
            if(CsysMess.Dm!=null) {
                count = CsysMess.Dm.ChGainList.size();
            }
            for (int i = 0; i < 16; i++) {
                String name = Ex + i;
                final Button btn = (Button) getViewByName(name);
                if (i < count) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the button's space, and hidden buttons are not moved.
                    btn.setVisibility(View.INVISIBLE);
                    continue;
                }
                // Buttons sit sp apart with sp also as the left margin: left = i*width + sp*(i+1);
                // with width 100 px and sp 8 px, button 2 starts at 200 + 24 = 224 px. Each is
                // centred vertically in the row.
                int left = i * mWidth + sp + sp * i;
                CCommon.setLayoutXY(btn, left, (rel.getHeight() - btn.getHeight()) / 2);
            }
            RelativeLayout btnRow = (RelativeLayout) getView().findViewById(R.id.rel_btn);
            Button btn_reset = (Button) getViewByName(getView(), "btn_reset_eq");
            Button btn_peq = (Button) getViewByName(getView(), "btn_peq");
            CCommon.setLayoutXY(btn_reset,ilist[0]+ilist[1],(btnRow.getHeight()-btn_reset.getHeight())/2);
            // The PEQ button mirrors the reset button: its right edge sits the same inset from the
            // row's right edge.
            CCommon.setLayoutXY(btn_peq,btnRow.getWidth()-btn_peq.getWidth()-ilist[0]-ilist[1],(btnRow.getHeight()-btn_peq.getHeight())/2);
            InitiEqList();
        }catch (Exception ex){
            Toast.makeText(getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes the band row match the selected channel: when the number of EqViews differs from the
     * band count it rebuilds them all with listeners, otherwise it only pushes the model values
     * into the existing views. Each EqView gets id and tag equal to its band index, which the
     * other methods use to find its model band.
     */
    public void InitiEqList() {
        try {
            LinearLayout rel = (LinearLayout) getView().findViewById(R.id.rel_eqlist);
            HorizontalScrollView scrollView = (HorizontalScrollView) getView().findViewById(R.id.sview_eq);
            // Each editor is one eighth of the visible scroll width, so eight bands fit on screen
            // and more scroll.
            int w = scrollView.getWidth() / 8;
            int len = CsysMess.Dm.EqList.get(OptActivity.Chn).size();
            int count = rel.getChildCount();
            // Only counts are compared, so a channel with the same band count reuses the views;
            // their listeners read OptActivity.Chn when fired and so act on the new channel.
            if (count != len) {

                rel.removeAllViews();
                eqId = 0;
                for (int i = 0; i < len; i++) {
                    EqView eq = new EqView(getContext());
                    // %01d gives the plain 1-based number, e.g. band 0 is labelled "1" and band 11
                    // "12".
                    String str = String.format("%01d", i + 1);
                    eq.setIdText(str);
                    eq.setId(i);
                    eq.setTag(i);
                    eq.setDevGain(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Gain);
                    eq.setDevQ(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Q);
                    eq.setDevFc(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Fc);
                    eq.setBypass(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Bypass);
                    // The first band starts as the selected editor, matching eqId reset to 0
                    // above.
                    if (i == 0) eq.setSelected(true);
                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layout.width = w;
                    eq.setLayoutParams(layout);
                    rel.addView(eq);
                    // A tap reports which value the user hit through getValueType: Bypass toggles
                    // at once, while Q, Fc or Gain opens a numeric dialog.
                    eq.setOnMyClickListener(new EqView.IMyClick() {
                        @Override
                        public void onMyClick(View v) {
                            final EqView ev = (EqView) v;
                            eqId = v.getId();
                            if (ev.getValueType().equals("Bypass")) {
                                // Bypass holds 0 or 1; any value other than 1 becomes 1.
                                if (CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass == 1) {
                                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass = 0;
                                } else {
                                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass = 1;
                                }
                                ev.setBypass(CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass);
                                // The curve is redrawn and the band sent immediately, with no
                                // debounce, since a toggle is a single change.
                                eqList.setEq(eqId, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Type, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain / 100f, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q / 100f, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass);
                                //设置eq

                                byte chId= Byte.valueOf( OptActivity.Chn.replace("Out", ""));
                                AmFunBuild.ChEqSet(CsysMess.Dm.DevInfo.ProId,(byte)0,chId,(byte)eqId,CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId),true);
                                CCommon.SendLink("Eq", OptActivity.Chn, eqId);
                            } else {
                                // Defaults cover Fc's range; each case sets the dialog range in
                                // user units and converts the stored value, which keeps Q and Gain
                                // times 100.
                                float minv = 0f, maxv = 20000f;
                                int rid = 0;
                                String dw = "";
                                float val = 0f;
                                int bj = 1;//扩大倍数
                                switch (ev.getValueType()) {
                                    case "Q":
                                        rid = R.string.Q;
                                        minv = 0.3f;
                                        maxv = 15f;
                                        // Example: stored Q 141 shows as 1.41 in the dialog,
                                        // limited to 0.3 to 15.
                                        val = CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q / 100f;
                                        bj = 100;
                                        break;
                                    case "Fc":
                                        rid = R.string.Hz;
                                        dw = "Hz";
                                        minv = 20f;
                                        maxv = 20000f;
                                        val = CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc;
                                        break;
                                    case "Gain":
                                        rid = R.string.Gain;
                                        dw = "dB";
                                        minv = -15f;
                                        maxv = 15f;
                                        // Example: stored Gain -350 shows as -3.5 dB, limited to
                                        // -15 to +15 dB.
                                        val = CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain / 100f;
                                        bj = 10;
                                        break;
                                }
                                String title = "EQ" + (eqId + 1) + " " + getView().getContext().getString(rid);
                                // Channels are shown 1-based: "Out3" appears as "CH 4".
                                int n = Integer.parseInt(OptActivity.Chn.replace("Out", ""))+1;
                                //对话框
                                ValueDialog.showListAlertDialog(getView().getContext(), minv, maxv, bj, title, val, dw, "CH "+n, new ValueDialog.OnValueChangedListener() {
                                    @Override
                                    public void valuechanged(float val) {
                                        // The dialog value goes back into the model in stored
                                        // units; the cast truncates toward zero, so Q 1.419 is
                                        // stored as 141.
                                        switch (ev.getValueType()) {
                                            case "Q":
                                                CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q = (short) (val * 100f);
                                                ev.setQ(val);
                                                break;
                                            case "Fc":
                                                CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc = (short) val;
                                                ev.setFc(CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc);
                                                break;
                                            case "Gain":
                                                CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain = (short) (val * 100f);
                                                ev.setGain(val);
                                                break;
                                        }
                                        // After the model changes, the curve is redrawn and the
                                        // send is flushed or scheduled exactly as for a slider
                                        // drag.
                                        eqList.setEq(eqId, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Type, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain / 100f, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q / 100f, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass);

                                        // Send to the device after a short delay, once per pending change
                                        flushOtherSend();
                                        if (mSendtimer == null) {
                                            mSendtimer = new Timer();
                                            // This debounces sends. Only one send is queued at a
                                            // time, 300 ms after the first change. Later edits of
                                            // the same band in that window only update the model,
                                            // so a single send carries the latest values.
                                            mSendtimer.schedule(mSendTask = new MyChSendTask(), 300l);
                                        }
                                    }
                                });
                            }

                        }
                    });
                    // Called while a value is being dragged: the view's getDev values are copied
                    // into the model and the curve follows, but the send waits for the debounce so
                    // the device does not get one command per move.
                    eq.setOnMyValueChanged(new EqView.MyValueChanged() {
                        @Override
                        public void OnMyValueChanged(View v) {
                            final EqView ev = (EqView) v;
                            eqId = v.getId();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc = ev.getDevFc();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q = ev.getDevQ();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain = ev.getDevGain();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass = ev.getBypass();
                            eqList.setEq(eqId, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Type, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain / 100f, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q / 100f, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass);
                            flushOtherSend();
                            // A timer already pending for this band is left to fire; its task
                            // reads the model at send time, so it carries this change too.
                            if (mSendtimer == null) {
                                mSendtimer = new Timer();
                                mSendtimer.schedule(mSendTask = new MyChSendTask(), 300l);
                            }
                        }
                    });
                    // Releasing the slider sends the band at once, so the device ends on the
                    // released value even if a debounce send went out earlier with an in-between
                    // value.
                    eq.setonStopTrackingTouchListener(new EqView.IStopTrackingTouch() {
                        @Override
                        public void onStopTrackingTouch(View v) {
                            final EqView ev = (EqView) v;
                            eqId = v.getId();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc = ev.getDevFc();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q = ev.getDevQ();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain = ev.getDevGain();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass = ev.getBypass();
                            eqList.setEq(eqId, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Type, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain / 100f, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q / 100f, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass);

                            byte chId = Byte.valueOf(OptActivity.Chn.replace("Out", ""));
                            AmFunBuild.ChEqSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, (byte) eqId, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId), true);
                            CCommon.SendLink("Eq", OptActivity.Chn, eqId);
                        }
                    });
                }
            } else {
                // Existing editors keep their listeners; only their values are refreshed.
                for (int i = 0; i < len; i++) {
                    EqView eq = (EqView) rel.getChildAt(i);
                    eq.setDevGain(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Gain);
                    eq.setDevQ(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Q);
                    eq.setDevFc(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Fc);
                    eq.setBypass(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Bypass);
                }
            }

        } catch (Exception ex) {
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Public entry that redraws using the fragment's own root view.
     */
    public void refreshForm() {
        refreshForm(getView());
    }

    /**
     * Redraws the curve, the high/low-pass filters and the channel buttons from the model. The
     * band loop checks getChildAt for null, so it works even when the editor count does not yet
     * match the band count.
     */
    private void refreshForm(View view) {
        try {
            LinearLayout rel = (LinearLayout) getView().findViewById(R.id.rel_eqlist);
            // setPeqCount comes first so the curve has the right number of bands before setEq
            // fills them.
            eqList.setPeqCount(CsysMess.Dm.EqList.get(OptActivity.Chn).size());
            for (int i = 0; i < CsysMess.Dm.EqList.get(OptActivity.Chn).size(); i++) {
                eqList.setEq(i, CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Type, CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Fc, CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Gain / 100f, CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Q / 100f, CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Bypass);
                EqView eq = (EqView) rel.getChildAt(i);
                if (eq != null) {
                    int id = eq.getId();
                    eq.setDevGain(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Gain);
                    eq.setDevQ(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Q);
                    eq.setDevFc(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Fc);
                    eq.setBypass(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Bypass);
                }

            }
            // The high-pass Type indexes eqValList and the hex text is parsed after removing "0x";
            // for example "0x0C" gives slope byte 12. A Type beyond the list throws and ends up as
            // a Toast.
            String str = eqValList.get(CsysMess.Dm.HpList.get(OptActivity.Chn).Type);
            byte hpSlope = (byte) Integer.parseInt(str.replace("0x",""), 16);
            // The first argument picks which filter the curve updates: 1 for the high-pass entry,
            // 2 for the low-pass one.
            eqList.setHlp(1, CsysMess.Dm.HpList.get(OptActivity.Chn).Fc, hpSlope, CsysMess.Dm.HpList.get(OptActivity.Chn).Bypass);

            str = eqValList.get(CsysMess.Dm.LpList.get(OptActivity.Chn).Type);
            byte lpSlope = (byte) Integer.parseInt(str.replace("0x",""), 16);
            eqList.setHlp(2, CsysMess.Dm.LpList.get(OptActivity.Chn).Fc, lpSlope, CsysMess.Dm.LpList.get(OptActivity.Chn).Bypass);

            // The view parameter is used only for these channel buttons; the band row above comes
            // from getView().
            String other = CCommon.FindLinkChannel(OptActivity.Chn);
            String Ex = "Out";
            for (int i = 0; i < 16; i++) {
                String name = Ex + i;
                final Button btn = (Button) getViewByName(view, name);
                int id = (name.equals(OptActivity.Chn) ? Color.RED : Color.GRAY);
                btn.setTextColor(id);
                id = (name.equals(OptActivity.Chn) ? R.drawable.opt_ch_selected : R.drawable.opt_ch_normal);
                btn.setBackgroundResource(id);
                if (name.equals(other)) btn.setTextColor(Color.RED);
            }
        } catch (Exception ex) {
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Same as the two-argument getViewByName with the fragment's root view, so it throws when the
     * fragment has no view.
     */
    private View getViewByName(String name) {
        return getView().findViewById(this.getResources().getIdentifier(name, "id", this.getContext().getPackageName()));
    }
    /**
     * Builds a new wait dialog each time and keeps it in pDlog, the only reference
     * onDeviceCallback uses to close it; it is cancelable, so the user can close it too.
     */
    private void ShowDialog(String text) {
        pDlog = new Dialog(getContext(), R.style.progress_dialog);
        pDlog.setContentView(R.layout.dialog);
        pDlog.setCancelable(true);
        pDlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) pDlog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(text);
        pDlog.show();
    }

    /**
     * This is the one-shot send for the debounce: it sends the band and channel it was scheduled
     * for once, then allows the next send to be scheduled.
     */
    private class MyChSendTask extends TimerTask {
        /**
         * Channel and band are fixed when the task is created, so a later change of
         * OptActivity.Chn or eqId cannot redirect this send; the band's values are read from the
         * model only in run, so they are the latest ones.
         */
        private final String chn = OptActivity.Chn;
        private final int band = eqId;

        @Override
        public void run() {
            LogUtils.v("TimerSend", "***********TimerSend**********");
            // Clearing the timer first lets a change made during this send schedule a new one.
            if (mSendtimer != null) {
                mSendtimer.cancel();
                mSendtimer = null;
            }
            // Runs on the Timer's thread when fired, or on the caller's thread when flushOtherSend
            // calls run directly.
            byte chId = Byte.valueOf(chn.replace("Out", ""));
            AmFunBuild.ChEqSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, (byte) band, CsysMess.Dm.EqList.get(chn).get(band), true);
            CCommon.SendLink("Eq", chn, band);
        }
    }

    /** Sends at once a pending change of another band or channel, so the next schedule cannot drop it. */
    private void flushOtherSend() {
        // A pending send for the same band and channel is kept, since it will carry the new
        // values. Otherwise the timer is cancelled so it cannot fire this task too, and run sends
        // now and clears mSendtimer, which lets the caller schedule the current band. Example: a
        // send for band 2 is pending and band 5 is edited; band 2 goes out now and band 5 is
        // scheduled 300 ms later.
        if (mSendtimer != null && (mSendTask.band != eqId || !mSendTask.chn.equals(OptActivity.Chn))) {
            mSendtimer.cancel();
            mSendTask.run();
        }
    }

}
