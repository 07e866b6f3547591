/*
 * A compound view for one equaliser band that shows gain on a vertical seek bar and on a button,
 * with Q, centre frequency and bypass on further buttons. Dragging the bar maps progress 0 to 300
 * onto -15.0 to 15.0 dB, updates Gain and its button, then calls the MyValueChanged listener;
 * releasing the bar calls IStopTrackingTouch. Each button click records its field in ValueType
 * before calling IMyClick, so the listener reads getValueType to know what to edit. The set
 * methods update fields and labels without firing listeners. The Dev getters and setters convert
 * to and from short values scaled by 100 for gain and Q.
 */
package com.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvotra.comm.CsysMess;
import com.ui.aty.R;
import com.ui.aty.VerticalSeekBar;

import java.text.DecimalFormat;

public class EqView extends RelativeLayout {
    MyValueChanged valueChanged = null;
    IMyClick iMyClick = null;
    IStopTrackingTouch iStopTrackingTouch = null;

    private EqType EqTp = EqType.Peq;//均衡器类型
    private float MinValue = -15;//最小值
    private float MaxValue = 15;//最大值
    private float Gain = 0.0f;
    private float Q = 0.0f;
    private int Fc = 20;
    private byte Bypass = 0;

    View rootView = null;

    private boolean _refresh = false;
    private boolean _selected = false;

    public EqView(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.eq_view, this, true);
        final VerticalSeekBar bar = this.findViewById(R.id.vsbar);
        // 300 steps of 0.1 dB span the 30 dB from -15 to 15.
        bar.setMax(300);
        bar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
        final Button btn_db = this.findViewById(R.id.btn_db);  //增益、Q、频率、旁路
        final Button btn_q = this.findViewById(R.id.btn_q);
        final Button btn_fc = this.findViewById(R.id.btn_fc);
        final ImageButton btn_bypass = this.findViewById(R.id.btn_bypass);

        btn_db.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click handlers only set ValueType and pass rootView, which is this view, to
                // the listener.
                ValueType = "Gain";//增益
                if (iMyClick != null)
                    iMyClick.onMyClick(rootView);
            }
        });
        btn_q.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ValueType = "Q";//Q
                if (iMyClick != null)
                    iMyClick.onMyClick(rootView);
            }
        });
        btn_fc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ValueType = "Fc";//频率
                if (iMyClick != null)
                    iMyClick.onMyClick(rootView);
            }
        });
        btn_bypass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ValueType = "Bypass";
                if (iMyClick != null)
                    iMyClick.onMyClick(rootView);
            }
        });
        final TextView tx = this.findViewById(R.id.txt_xh);
        tx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index label click leaves ValueType alone, so getValueType still returns the
                // button pressed last.
                if (iMyClick != null)
                    iMyClick.onMyClick(rootView);
            }
        });
    }

    public EqView(Context context, AttributeSet attrs) {
        // Only inflates the layout: the bar range, the bar listener and the click handlers are set
        // up only in the single-argument constructor.
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.eq_view, this, true);
    }

    //滚动条事件
    private SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener
            = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Progress changes are ignored while CsysMess.Dm is null, and while setGain or
            // setDevGain has set _refresh, so moving the bar from code does not notify the
            // listener.
            if (CsysMess.Dm == null)
                return;
            if (_refresh)
                return;
            float oldval = Gain;
            // Progress 173 gives 17.3 - 15 = 2.3. Formatting to one decimal drops float noise, and
            // the comma replace lets Float.valueOf parse the text in locales that write a decimal
            // comma.
            float vol = progress / 10.0f + -15;
            DecimalFormat df = new DecimalFormat("######0.0");
            String s  = df.format(vol);
            float val = Float.valueOf(s.replace(',','.'));

            // Skips repeat notifications while the rounded gain stays the same.
            if(val==oldval)
                return;

            Gain = val;

            Button de_val = rootView.findViewById(R.id.btn_db);
            de_val.setText(s+"dB");

            if (valueChanged != null)
                valueChanged.OnMyValueChanged(rootView);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Fires on every release of the bar, whether or not the value moved.
            if(iStopTrackingTouch!=null)
                iStopTrackingTouch.onStopTrackingTouch(rootView);
        }
    };


    public interface IStopTrackingTouch {
        void onStopTrackingTouch(View view);
    }

    public interface IMyClick {
        void onMyClick(View view);
    }

    public void setOnMyValueChanged(MyValueChanged Changed) {
        valueChanged = Changed;
    }

    public void setOnMyClickListener(IMyClick _iMyClick) {
        iMyClick = _iMyClick;
    }

    public void setonStopTrackingTouchListener(IStopTrackingTouch _iStopTrackingTouch) {
        iStopTrackingTouch = _iStopTrackingTouch;
    }

    /**
     * 是否选中当前控件
     */
    public boolean getSelected() {
        return _selected;
    }

    @Override
    public void setSelected(boolean value) {
        _selected = value;
    }

    public EqType getEqTp() {
        return EqTp;
    }

    /**
     * 设置均衡器类型
     * EqType eqType : Geq / Peq
     */
    public void setEqTp(EqType eqType) {
        this.EqTp = eqType;

        Button btn_q = this.findViewById(R.id.btn_q);
        Button btn_fc = this.findViewById(R.id.btn_fc);

        // Q and frequency apply only to Peq: for Geq both buttons are disabled and drawn in a
        // lighter grey.
        btn_q.setEnabled(EqTp == EqType.Peq);
        btn_fc.setEnabled(EqTp == EqType.Peq);
        btn_q.setTextColor(EqTp == EqType.Peq ? Color.GRAY : Color.rgb(176, 176, 176));
        btn_fc.setTextColor(EqTp == EqType.Peq ? Color.GRAY : Color.rgb(176, 176, 176));
    }

    //获取Q值
    public float getQ() {
        return Q;
    }

    //获取Q值
    public short getDevQ() {
        // Scaled by 100 and truncated toward zero, so Q 2.5 gives 250.
        return (short) (Q * 100);
    }

    /**
     * 设置Q值
     */
    public void setQ(float value) {
        Q = value;
        String str = String.format("%.02f", Q);

        Button btn_q = this.findViewById(R.id.btn_q);
        btn_q.setText(str);
    }

    /**
     * 设置Q值
     */
    public void setDevQ(short value) {
        // Inverse of getDevQ: 250 becomes 2.50 on the button.
        Q = value / 100.0f;
        String str = String.format("%.02f", Q);

        Button btn_q = this.findViewById(R.id.btn_q);
        btn_q.setText(str);
    }

    public int getFc() {
        return Fc;
    }

    //获取
    public short getDevFc() {
        // An Fc above 32767 wraps when narrowed to short.
        return (short) Fc;
    }

    //设置
    public void setFc(int value) {
        Fc = value;

        Button btn_fc = this.findViewById(R.id.btn_fc);
        btn_fc.setText(String.valueOf(Fc) + "Hz");
    }

    //设置
    public void setDevFc(short value) {
        Fc = value;

        Button btn_fc = this.findViewById(R.id.btn_fc);
        btn_fc.setText(String.valueOf(Fc) + "Hz");
    }

    public void setIdText(String text) {
        final TextView tx = this.findViewById(R.id.txt_xh);
        tx.setText(text);
    }

    //获取最小值
    public float getMinValue() {
        return MinValue;
    }

    //设置最小值
    public void setMinValue(float minValue) {
        this.MinValue = minValue;
    }

    //获取最大值
    public float getMaxValue() {
        return MaxValue;
    }

    //设置最大值
    public void setMaxValue(float maxValue) {
        this.MaxValue = maxValue;
    }

    //获取等级
    public float getGain() {
        return Gain;
    }

    //获取等级
    public short getDevGain() {
        // Gain -3.5 gives -350; the cast drops any part below 0.01.
        return (short) (Gain * 100);
    }

    /**
     * 设置等级
     */
    public void setGain(float value) {
        Gain = value;
        String str = String.format("%.01f", Gain) + "dB";
        Button txt = this.findViewById(R.id.btn_db);
        txt.setText(str);
        // _refresh stays set only around setProgress, which keeps onProgressChanged from echoing
        // the value to the listener; gain 2.5 maps to progress 25 + 150 = 175.
        _refresh = true;
        VerticalSeekBar bar = this.findViewById(R.id.vsbar);
        int pess = (int) (value * 10) + 150;
        bar.setProgress(pess);
        _refresh = false;
    }

    /**
     * 设置等级
     */
    public void setDevGain(Short value) {
        // The Short is unboxed, so it must not be null; -350 becomes -3.5 dB and progress -35 +
        // 150 = 115.
        Gain = (float) value / 100;
        String str = String.format("%.01f", Gain) + "dB";
        Button txt = this.findViewById(R.id.btn_db);
        txt.setText(str);
        _refresh = true;
        VerticalSeekBar bar = this.findViewById(R.id.vsbar);
        int pess = (int) (Gain * 10 + 150);
        bar.setProgress(pess);
        _refresh = false;
    }

    public byte getBypass() {
        return Bypass;
    }

    public void setBypass(byte bp) {
        Bypass = bp;
        ImageButton btn_bypass = this.findViewById(R.id.btn_bypass);
        // Only 1 shows btn_uint_normal; 0 and every other byte show btn_uint_selected.
        btn_bypass.setImageResource(bp == 1 ? R.drawable.btn_uint_normal : R.drawable.btn_uint_selected);
    }

    /**
     * Field picked by the last button click: Gain, Q, Fc or Bypass, starting as Gain.
     */
    private String ValueType = "Gain";

    public String getValueType() {
        return ValueType;
    }

    //均衡器类型
    public enum EqType {
        Geq,
        Peq
    }

    public interface MyValueChanged {
        void OnMyValueChanged(View v);
    }

}
