/*
 * Shows one value-picker dialog for a float between min and max in steps of 1/bj. The value is set
 * by a seek bar or by plus and minus buttons that repeat while held. All state is static, so only
 * one dialog is live at a time, and showListAlertDialog must run before any button, timer or
 * handler call, because setValue uses bar and txt_value. Each change formats the value and shows
 * it with its unit. It then parses the shown text back and reports it to the listener when it
 * differs from the last reported value; OK reports the shown value again.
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

public class DelayValueDialog {
    private static AlertDialog alertDialog;
    private static SeekBar bar;
    /**
     * Direction for the timer repeats, set by the latest long press.
     */
    private static boolean _isAdd = false;
    private static TextView txt_value;
    /**
     * Last value reported to the listener, starting as the value the dialog opened with.
     */
    private static float _value = 0;
    private static OnValueChangedListener _mListener;
    private static Timer mtimer;
    private static float _min, _max;
    private static String _dw = "";
    /**
     * Seek bar steps per unit of value; its base-10 logarithm sets how many decimal places are
     * shown.
     */
    private static int _bj;
    private static String _chText = "";
    private static boolean _refresh = false;
    private static SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (_refresh) return;
            // progress counts steps of 1/_bj from _min: min -10, bj 10, progress 25 gives -7.5.
            float vol = ((float) progress / _bj) + _min;
            String text = String.valueOf(vol);
            if (_bj == 1)
                text = String.valueOf((int) vol);
            // Decimal places come from bj: 10 gives 1 and 100 gives 2, while 1 gives 0, in which
            // case the integer text above is kept.
            int n = (int) Math.log10(_bj);
            if (n >= 1) {
                String fmt = CCommon.padRight("######0.", n + 8, '0');
                DecimalFormat df = new DecimalFormat(fmt);
                text = df.format(vol);
            }
            txt_value.setText(text + _dw);
            // Parsing the shown text, with the unit stripped and a locale comma turned into a
            // point, makes the reported value the rounded one on screen.
            float val = Float.valueOf(txt_value.getText().toString().replace(_dw, "").replace(',', '.'));
            // No callback when the value equals the last one reported, at first the one the dialog
            // opened with.
            if (_value == val)return;
            _value = val;
            if (_mListener != null)
                _mListener.valuechanged(val);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public static void showListAlertDialog(Context context, float min, float max, int bj, String title, float value, String dw,String chText, OnValueChangedListener mListener) {
        // The statics are overwritten on each call, so a new dialog takes over from any earlier
        // one.
        _value = value;
        _dw = dw;
        _mListener = mListener;
        _max = max;
        _min = min;
        _bj = bj;
        _chText = chText;
        View view = LayoutInflater.from(context).inflate(R.layout.valuedialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);

        TextView txt = (TextView) view.findViewById(R.id.txt_title);
        txt.setText(title);
        TextView txtch = (TextView) view.findViewById(R.id.txt_ch);
        txtch.setText(_chText);
        txt_value = (TextView) view.findViewById(R.id.lbl_value);
        // Same formatting as onProgressChanged, so the opening text matches what the bar would
        // show.
        String text = String.valueOf(_value);
        if (_bj == 1)
            text = String.valueOf((int) _value);
        int n = (int) Math.log10(_bj);
        if (n >= 1) {
            String fmt = CCommon.padRight("######0.", n + 8,  '0');
            DecimalFormat df = new DecimalFormat(fmt);
            text = df.format(_value);
        }
        txt_value.setText(text + _dw);

        ImageButton btn_add = (ImageButton) view.findViewById(R.id.btn_value_add);
        ImageButton btn_red = (ImageButton) view.findViewById(R.id.btn_value_red);
        ButtonListener b = new ButtonListener();
        btn_add.setOnLongClickListener(b);
        btn_add.setOnClickListener(b);
        btn_add.setOnTouchListener(b);
        btn_red.setOnLongClickListener(b);
        btn_red.setOnClickListener(b);
        btn_red.setOnTouchListener(b);

        bar = (SeekBar) view.findViewById(R.id.bar_value);
        // Bar range in steps: min -10, max 10 and bj 10 give 200.
        bar.setMax((int) Math.abs((_max - _min) * _bj));
        // Converts the value to steps from min: 2.5 with min -10 and bj 10 gives 25 + 100 = 125.
        // The listener is attached only after this, so setting the opening position reports
        // nothing.
        bar.setProgress(Math.round(_value * _bj - _min * bj));
        bar.setOnSeekBarChangeListener(seekBarChangeListener);
        Button btn = (Button) view.findViewById(R.id.btn_ok);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_mListener != null) {
                    // OK reports the shown value even when it is unchanged, then closes; Close
                    // only closes, but any changes were already reported while the value moved.
                    float val = Float.valueOf(txt_value.getText().toString().replace(_dw, "").replace(',', '.'));
                    _mListener.valuechanged(val);
                }
                alertDialog.dismiss();
            }
        });
        Button btnclose = (Button) view.findViewById(R.id.btn_close);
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
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = dm.widthPixels / 5 * 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(view);
    }

    static class ButtonListener implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
        @Override
        public void onClick(View v) {
            // A tap moves one step in the button's direction; any other id steps down.
            boolean isadd = false;
            switch (v.getId()) {
                case R.id.btn_value_add:
                    isadd = true;
                    break;
                case R.id.btn_value_red:
                    isadd = false;
                    break;
            }
            DelayValueDialog.setValue(isadd);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Releasing the button, or a cancelled touch, stops the repeat timer that onLongClick
            // started.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mtimer != null) {
                    mtimer.cancel();
                    mtimer = null;
                }
            }
            // Returning false leaves the event to the click and long-click handlers.
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.btn_value_add:
                    _isAdd = true;
                    break;
                case R.id.btn_value_red:
                    _isAdd = false;
                    break;
            }
            // Repeat the step every 100 ms while the button is held
            if (mtimer == null)
                mtimer = new Timer();
            // Each long press adds a task; the timer is shared, so earlier tasks keep running
            // until release or a cancelled touch cancels it.
            mtimer.schedule(new MySetValueTask(), 100, 100);
            // Returning true consumes the long press, so no extra click step follows the release.
            return true;
        }
    }

    private static void setValue(boolean add) {
        int oldvalue = bar.getProgress();
        String uint = _dw;
        // 'inch' is passed to MsToOther as 'in'; the whole part of its result for 1 is the step in
        // bar units.
        if (_dw.equals("inch"))
            uint = "in";
        float fbj = CCommon.MsToOther(1, uint);
        // A result below 1 truncates to a step of 0, so the bar does not move and the method
        // returns below.
        int step = (int) fbj;
        int temp = bar.getProgress() + step;
        if (!add)
            temp = bar.getProgress() - step;
        // Clamped to the bar: progress 198, step 5 and max 200 give 200; at either end the
        // progress does not change.
        if (add && temp > bar.getMax())
            temp = bar.getMax();
        if (!add && temp < 0)
            temp = 0;
        bar.setProgress(temp);
        // No change, as at either end or with a step of 0, means there is nothing to redraw or
        // report.
        if (oldvalue == temp) return;

        float vol = ((float) temp / _bj) + _min;
        String text = String.valueOf(vol);
        if (_bj == 1)
            text = String.valueOf((int) vol);
        int n = (int) Math.log10(_bj);
        if (n >= 1) {
            String fmt = CCommon.padRight("######0.", n + 8, '0');
            DecimalFormat df = new DecimalFormat(fmt);
            text = df.format(vol);
        }
        txt_value.setText(text + _dw);
        float val = Float.valueOf(txt_value.getText().toString().replace(_dw, "").replace(',', '.'));
        // setProgress above has already reported this value through onProgressChanged.
        if (_value == val) return;
        _value = val;
        if (_mListener != null)
            _mListener.valuechanged(val);
    }

    public interface OnValueChangedListener {
        void valuechanged(float value);
    }

    private static class MySetValueTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread, so it only posts message 1 to mHandler.
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that loads the class, and
     * setValue then touches the views on that thread.
     */
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each repeat steps in the direction of the latest long press.
                    DelayValueDialog.setValue(_isAdd);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
