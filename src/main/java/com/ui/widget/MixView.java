/*
 * A compound view for one mix input that shows a 0 to 100 level on a horizontal seek bar and a
 * value label, next to a name label and an input key string. Dragging maps progress in tenths onto
 * whole levels, updates Gain and the value label, and calls MyValueChanged; releasing calls
 * IStopTrackingTouch, and clicking either label calls IMyClick. setGain updates the label and bar
 * without notifying, and setEnableEx switches colours and whether the bar is enabled.
 */
package com.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvotra.comm.CsysMess;
import com.ui.aty.R;

public class MixView extends RelativeLayout {

    MyValueChanged valueChanged = null;
    IMyClick iMyClick = null;
    IStopTrackingTouch iStopTrackingTouch = null;

    private byte MinValue = 0;//最小值
    private byte MaxValue = 100;//最大值
    private byte Gain = 0;
    /**
     * Input key, In0 by default; this class only stores and returns it.
     */
    private String Ikey = "In0";//输入源标识


    View rootView = null;

    private boolean _refresh = false;
    public MixView(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.mix_item, this, true);
        SeekBar bar = this.findViewById(R.id.bar_val);
        // The bar maximum is fixed here from the starting MaxValue, so it is 1000; a later
        // setMaxValue does not change the bar.
        bar.setMax(MaxValue * 10);
        bar.setOnSeekBarChangeListener(seekBarChangeListener);
        final TextView tx = this.findViewById(R.id.lbl_text);
        tx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iMyClick != null)
                    iMyClick.onMyClick(rootView);
            }
        });
        final TextView txt_val = this.findViewById(R.id.lbl_value);
        txt_val.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iMyClick != null)
                    iMyClick.onMyClick(rootView);
            }
        });
    }

    public MixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only inflates; the bar range and every listener come from the single-argument
        // constructor.
        rootView = LayoutInflater.from(context).inflate(R.layout.mix_item, this, true);
    }

    //滚动条事件
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener
            = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Ignored while CsysMess.Dm is null or while setGain is moving the bar.
            if (CsysMess.Dm == null)
                return;
            if (_refresh)
                return;
            byte oldval = Gain;
            // Integer division keeps whole levels: progress 457 gives 45, and levels up to 100 fit
            // in a byte.
            byte vol = (byte) (progress / 10);
            // Ten progress steps share one level, so only a change of level reaches the listener.
            if(vol==oldval)
                return;

            Gain = vol;

            TextView tx = MixView.this.rootView.findViewById(R.id.lbl_value);
            tx.setText(String.valueOf(vol));

            if (valueChanged != null)
                valueChanged.OnMyValueChanged(rootView);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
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

    public void setText(String text) {
        final TextView tx = this.findViewById(R.id.lbl_text);
        tx.setText(text);
    }

    //获取最小值
    public float getMinValue() {
        // The byte limits are widened to float on return.
        return MinValue;
    }

    //设置最小值
    public void setMinValue(byte minValue) {
        this.MinValue = minValue;
    }

    public void setIkey(String ikey) {
        this.Ikey = ikey;
    }

    public String getIkey() {
        return Ikey;
    }

    //获取最大值
    public float getMaxValue() {
        return MaxValue;
    }

    //设置最大值
    public void setMaxValue(byte maxValue) {
        this.MaxValue = maxValue;
    }

    //获取等级
    public byte getGain() {
        return Gain;
    }

    /**
     * 设置等级
     */
    public void setGain(byte value) {

        Gain = value;

        TextView tx = rootView.findViewById(R.id.lbl_value);
        tx.setText(String.valueOf(Gain));
        // _refresh covers only setProgress, so this move from code is not reported; level 45 sets
        // progress 450.
        _refresh = true;
        SeekBar bar = this.findViewById(R.id.bar_val);
        int pess = value * 10;
        bar.setProgress(pess);
        _refresh = false;
    }

    public void setEnableEx(boolean enable) {
        final TextView txt_val = rootView.findViewById(R.id.lbl_value);
        final TextView txt = this.findViewById(R.id.lbl_text);
        if (enable) {
            this.setBackgroundColor(Color.WHITE);
            // Enabled: white background, blue value text and black name text; disabled uses a
            // near-white background and translucent grey text.
            txt_val.setTextColor(Color.argb(250, 0, 191, 255));
            txt.setTextColor(Color.BLACK);
        } else {
            this.setBackgroundColor(Color.argb(250, 250, 250, 250));
            txt_val.setTextColor(Color.argb(100, 170, 170, 170));
            txt.setTextColor(Color.argb(100, 170, 170, 170));
        }
        SeekBar bar = this.findViewById(R.id.bar_val);
        // Only the bar is disabled; both label click handlers stay active.
        bar.setEnabled(enable);
    }

    public interface MyValueChanged {
        void OnMyValueChanged(View v);
    }


}
