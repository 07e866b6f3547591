/*
 * Shows a dialog for picking a number between a minimum and a maximum with a SeekBar and
 * plus/minus buttons, and reports changes through OnValueChangedListener. The bar works in integer
 * steps with progress = (value - min) * _bj, so _bj is the number of steps per unit and also sets
 * how many decimals are shown. Dragging, tapping a button and holding one down all end by writing
 * the value with its unit into the label and telling the listener when it differs from _value. A
 * long press starts a Timer whose task posts messages to mHandler, which steps the value every 100
 * ms until the touch ends. All state is static, so the latest showListAlertDialog call owns it.
 */
package com.ui.mydialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ui.aty.R;
import com.ui.common.CCommon;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class ValueDialog {

    /**
     * Range and step scale of the current dialog, copied from the showListAlertDialog arguments.
     */
    private static float _min=0;
    private static float _max=0;
    private static int _bj=0;
    /**
     * Repeat timer for a held button; null while no hold is in progress.
     */
    private static Timer mtimer;
    /**
     * Direction for the repeat steps, set on long press.
     */
    private static boolean _isAdd = false;

    private static AlertDialog alertDialog;
    /**
     * Stores the arguments in static fields, shows the start value and sets the bar range. OK
     * parses the label back into a float and reports it; close dismisses without reporting.
     */
    public static void showListAlertDialog(final Context context, final float min, final float max,int bj, String title, float value,final String dw,final String chText, final OnValueChangedListener listener) {
        _value=value;
        _dw=dw;
        _mListener=listener;
        _max=max;
        _min=min;
        _bj=bj;
        _chText=chText;
        final View view = LayoutInflater.from(context).inflate(R.layout.valuedialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        TextView txt = view.findViewById(R.id.txt_title);
        txt.setText(title);
        TextView txtch = view.findViewById(R.id.txt_ch);
        txtch.setText(chText);
        txt_value = view.findViewById(R.id.lbl_value);

        String text=String.valueOf(_value);
        if(_bj==1)
            text=String.valueOf((int)_value);

        // n is the number of decimals shown. A _bj of 10 gives 1 and 100 gives 2, while 50
        // truncates log10 of 1.69 to 1. A _bj of 1 gives 0 and keeps the integer text set above.
        int n= (int) Math.log10(_bj);

        if(n>=1){
            // padRight pads the pattern to 8 + n characters with '0', so n zeros
            // follow the point: n = 2 gives "######0.00".
            String fmt= CCommon.padRight("######0.",8+n,'0');
            DecimalFormat df = new DecimalFormat(fmt);
            text=df.format(_value);
        }
        txt_value.setText(text+_dw);

        ImageButton btn_add = view.findViewById(R.id.btn_value_add);
        ImageButton btn_red = view.findViewById(R.id.btn_value_red);
        ButtonListener b=new ButtonListener();
        btn_add.setOnLongClickListener(b);
        btn_add.setOnClickListener(b);
        btn_add.setOnTouchListener(b);

        btn_red.setOnLongClickListener(b);
        btn_red.setOnClickListener(b);
        btn_red.setOnTouchListener(b);

        bar = view.findViewById(R.id.bar_value);
        // The bar maximum is the range in steps: min -10, max 10 and _bj 10 give 200.
        bar.setMax((int)Math.abs((_max-_min)*_bj));

        // The start position rounds to the nearest step: value 2.34, min 0 and _bj 10 give
        // round(23.4) = 23.
        bar.setProgress(Math.round(_value*_bj-_min*bj));
        bar.setOnSeekBarChangeListener( seekBarChangeListener);

        Button btn = view.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_mListener!=null) {
                    // The label is the source of the reported value. The unit is stripped, and a
                    // decimal comma, which DecimalFormat can produce under some locales, becomes a
                    // point so that Float.valueOf can parse it.
                    float val=Float.valueOf( txt_value.getText().toString().replace(_dw,"") .replace(',','.'));
                    _mListener.valuechanged(val);
                }
                alertDialog.dismiss();
            }
        });
        Button btnclose = view.findViewById(R.id.btn_close);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog = alertBuilder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();// 获取屏幕分辨率
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = dm.widthPixels / 5 * 4;//宽高可设置具体大小  
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(view);
    }

    private static class MySetValueTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread, so it only posts a message and lets mHandler perform the
            // step.
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    /**
     * One instance serves both buttons and tells them apart by view id.
     */
    static class ButtonListener implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
        @Override
        public void onClick(View view) {
            boolean isadd = false;
            switch (view.getId()) {
                case R.id.btn_value_add:
                    isadd = true;
                    break;
                case R.id.btn_value_red:
                    isadd = false;
                    break;
                default:
                    break;
            }
            setValue(isadd);

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Releasing the button, or a cancelled touch, stops the repeat timer started by a long
            // press.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mtimer != null) {
                    mtimer.cancel();
                    mtimer = null;
                }
            }

            // Returning false leaves the event to the button, so click and long-click detection
            // still run.
            return false;
        }

        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.btn_value_add:
                    _isAdd = true;
                    break;
                case R.id.btn_value_red:
                    _isAdd = false;
                    break;
                default:
                    break;
            }
            // Reuses an existing timer. The task fires first after 100 ms and then every 100 ms
            // until onTouch cancels it.
            if (mtimer == null) {
                mtimer = new Timer();
            }
            mtimer.schedule(new MySetValueTask(), 100, 100);
            // Returning true consumes the long press, so the release afterwards does not also fire
            // onClick and add one more step.
            return true;
        }
    }

    private static float _value=0;
    private static String _dw="";
    private static String _chText="";
    private static TextView txt_value;
    private static SeekBar bar;
    /**
     * Moves the bar one step and clamps it to 0..max. At either end the progress stays the same
     * and the method returns before formatting or notifying.
     */
    private static void setValue(boolean add) {
        int oldvalue=  bar.getProgress();
        int temp = bar.getProgress() + 1;
        if (!add)
            temp = bar.getProgress() - 1;
        //判断增大还是减小
        //为加时
        if (add) {
            if (temp > bar.getMax()) {
                temp = bar.getMax();
            }
        }
        //为减时
        else {
            //判断是否为最小值
            if (temp < 0) {
                temp = 0;
            }
        }
        bar.setProgress(temp);
        if(oldvalue==temp)
            return;

        // Converts the step back to a value: progress 23 with _bj 10 and min 0 gives 2.3.
        float vol=((float)temp)/_bj+_min;
        String text=String.valueOf(vol);

        if(_bj==1)
            text=String.valueOf((int)vol);

        int n= (int) Math.log10(_bj);

        if(n>=1){
            String fmt= CCommon.padRight("######0.",8+n,'0');
            DecimalFormat df = new DecimalFormat(fmt);
            text=df.format(vol);
        }
        txt_value.setText(text+_dw);
        float val=Float.valueOf(txt_value.getText().toString().replace(_dw,"").replace(',','.'));
        // The listener hears only values that differ from the last one it heard, at first the one
        // the dialog opened with.
        if(_value==val)
            return;
        _value=val;

        if(_mListener!=null) {
            _mListener.valuechanged(val);
        }
    }

    private static OnValueChangedListener _mListener;
    public interface OnValueChangedListener {
        void valuechanged(float value);
    }


    private static SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(_refresh)
                return;
            String text="0"+_dw;
            // setProgress in setValue also lands here and reports the step, so setValue then finds
            // it already heard.
            float vol=(float)progress/_bj+_min;
            text=String.valueOf(vol);

            if(_bj==1)
                text=String.valueOf((int)vol);

            int n= (int) Math.log10(_bj);

            if(n>=1){
                String fmt= CCommon.padRight("######0.",8+n,'0');
                DecimalFormat df = new DecimalFormat(fmt);
                text=df.format(vol);
            }
            txt_value.setText(text+_dw);

            // Reads the value back from the label as OK does, so the reported value matches the
            // shown rounding.
            float val=Float.valueOf(txt_value.getText().toString().replace(_dw,"").replace(',','.'));
            if(_value==val)
                return;
            _value=val;
            if(_mListener!=null) {
                _mListener.valuechanged(val);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private static boolean _refresh=false;
    /**
     * Handles message 1 from MySetValueTask by taking one step in the _isAdd direction, on the
     * looper of the thread that loaded this class.
     */
    public static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setValue(_isAdd);
            }
            super.handleMessage(msg);
        }
    };
}
