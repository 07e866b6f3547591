/*
 * Shows modal dialogs built from inflated layouts (a pick-from-list dialog, a confirm dialog and
 * two text-entry dialogs), each reporting its outcome through an OnSelectedListener. Each show
 * method first resets the shared selection and stores the listener. It then wires the close and OK
 * buttons, creates and shows the dialog, sizes its window to four fifths of the screen width and
 * installs the inflated view as the window content. The listener, the selected text and index, and
 * the dialog itself are static fields, so each call replaces what the previous one stored, and
 * button handlers act on the most recently created dialog. The close buttons only dismiss; the
 * listener is called only from OK or, in the list dialog without OK, from a row tap.
 */
package com.ui.mydialog;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ui.aty.R;

import java.util.List;

public class TipDialog {

    /**
     * Lists items in a ListView. With showOK the user taps a row and then presses OK; without it,
     * a row tap reports at once. The listener gets the tapped row's typeTextview text and the
     * adapter's item id, and the dialog is dismissed.
     */
    public static void showListYesCancelDialog(final Context context, List<String> items, int titleid, int title2,final boolean showOK , OnSelectedListener listener) {

        final View view = LayoutInflater.from(context).inflate(R.layout.alertdialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        final ListView lv = view.findViewById(R.id.lv);
        TextView txt = view.findViewById(R.id.txt_title);
        txt.setText(titleid);

        // Cleared before showing so that an OK press with no row tapped yet is caught by the -1
        // check in the OK handler, rather than reusing a pick from an earlier dialog.
        _selectIndex=-1;
        _selectVal="";

        TextView txt2 = view.findViewById(R.id.txt_title2);
        txt2.setText(title2);
        // Without OK the divider and the OK button are set to GONE so they take no space, which
        // leaves a row tap as the only way to choose.
        if(!showOK) {
            ImageView iline = view.findViewById(R.id.iline);
            iline.setVisibility(View.GONE);
            Button btnok = view.findViewById(R.id.btn_ok);
            btnok.setVisibility(View.GONE);
        }
        DialogItemAdapter adapter = new DialogItemAdapter(context, items);
        lv.setAdapter(adapter);

        // Overwrites the static listener read by every handler, so a listener from an earlier
        // dialog is no longer reachable.
        _mListener=listener;

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The value is read from the tapped row's view, not from items, so it is whatever
                // text the adapter bound to typeTextview.
                _selectVal= ((TextView)v.findViewById(R.id.typeTextview)).getText().toString();
                // The adapter's item id is stored, not the position. With showOK this only records
                // the choice, and OK reports it later.
                _selectIndex=id;

                if(!showOK){
                    //直接返回
                    if(_mListener!=null){
                        _mListener.selected(_selectVal,_selectIndex);
                    }
                    // alertDialog is the static field, so this closes the most recently created
                    // dialog, which may not be the one holding this list.
                    alertDialog.dismiss();
                }
            }
        });

        Button btn = view.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button btnok = view.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no row has been tapped since this dialog opened, so a toast asks for a
                // choice and the dialog stays open.
                if (_selectIndex == -1) {
                    Toast.makeText(view.getContext(), view.getContext().getString(R.string.Choice), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(_mListener!=null){
                    _mListener.selected(_selectVal,_selectIndex);
                }
                alertDialog.dismiss();
            }
        });
        // The listeners above read alertDialog only when clicked, so assigning it after they are
        // set is enough.
        alertDialog = alertBuilder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();// 获取屏幕分辨率
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        // The division happens first. A 1080-pixel screen gives 1080 / 5 = 216, times 4 = 864; on
        // 1083 pixels the remainder is dropped and the width is still 864.
        lp.width = dm.widthPixels / 5 * 4;//宽高可设置具体大小  
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // No view was passed to the builder, so the inflated layout is put on the window here,
        // after show, replacing its content.
        window.setContentView(view);
    }


    /**
     * Shared by all show methods and their click handlers; each show call overwrites it.
     */
    private static OnSelectedListener _mListener;
    private static String _selectVal = "";
    /**
     * Index handed to the listener. -1 means nothing is chosen yet; the confirm and text dialogs
     * set it to 1 on a successful OK.
     */
    private static long _selectIndex = -1;

    /**
     * Confirm dialog with two title strings and close/OK buttons but no list. OK reports index 1
     * with the empty value reset below, so the listener receives ("", 1); close reports nothing.
     */
    public static void showYesCancelDialog(final Context context, int titleid, int title2, final boolean showOK, OnSelectedListener listener) {

        final View view = LayoutInflater.from(context).inflate(R.layout.alertdialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        TextView txt = view.findViewById(R.id.txt_title);
        txt.setText(titleid);
        _mListener=listener;
        _selectIndex=-1;
        _selectVal="";

        TextView txt2 = view.findViewById(R.id.txt_title2);
        txt2.setText(title2);
        ImageView iv = view.findViewById(R.id.imageView13);
        // INVISIBLE rather than GONE hides the image but keeps its space in the layout.
        iv.setVisibility(View.INVISIBLE);
        if(!showOK) {
            ImageView iline = view.findViewById(R.id.iline);
            iline.setVisibility(View.GONE);
            Button btnok = view.findViewById(R.id.btn_ok);
            btnok.setVisibility(View.GONE);
        }
        Button btn = view.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button btnok = view.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _selectIndex = 1;
                if(_mListener!=null){
                    _mListener.selected(_selectVal,_selectIndex);
                }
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

    /**
     * Text entry starting from oldtext. When isPw is true the text is masked and OK accepts only
     * input equal to pw; otherwise OK accepts any non-empty text. On success the listener gets the
     * text with index 1.
     */
    public static void showTextDialog(final Context context, int titleid, String oldtext,final boolean showOK,final boolean isPw,String pw, OnSelectedListener listener) {

        final View view = LayoutInflater.from(context).inflate(R.layout.textdialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        TextView txt = view.findViewById(R.id.txt_title);
        txt.setText(titleid);
        _mListener=listener;
        _selectIndex=-1;
        _selectVal="";
        if(!showOK) {
            ImageView iline = view.findViewById(R.id.iline);
            iline.setVisibility(View.GONE);
            Button btnok = view.findViewById(R.id.btn_ok);
            btnok.setVisibility(View.GONE);
        }
        final EditText editText= view.findViewById(R.id.txt_val);
        editText.setText(oldtext);
        if(isPw){
            TransformationMethod transformationMethod = PasswordTransformationMethod.getInstance();
            editText.setTransformationMethod(transformationMethod);
            // Enlarges the masked text; setTextSize(float) takes scaled pixels.
            editText.setTextSize(30);
        }
        Button btn = view.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button btnok = view.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _selectVal=editText.getText().toString();
                if(isPw){
                    // Checked in order: empty input gets the EnterPw toast and any other mismatch
                    // gets the PwErr toast. Both keep the dialog open so the user can retry.
                    if(_selectVal.equals("")){
                        Toast.makeText(context,R.string.EnterPw,Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(!_selectVal.equals(pw)){
                        Toast.makeText(context,R.string.PwErr,Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else {
                    // Empty plain text is ignored silently and the dialog stays open.
                    if(_selectVal.equals("")){
                        return;
                    }
                }
                _selectIndex = 1;
                if(_mListener!=null)
                    _mListener.selected(_selectVal,_selectIndex);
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
        window.setAttributes( lp);
        window.setContentView(view);
        // Clearing these window flags lets the dialog take focus and the input method, so the
        // EditText can bring up the soft keyboard. SOFT_INPUT_STATE_VISIBLE then asks for the
        // keyboard to be shown when the window gets focus.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Works like the plain-text mode of showTextDialog, but typing is limited to ASCII digits and
     * letters and there is no password check.
     */
    public static void showPresetTextDialog(final Context context, int titleid, String oldtext,final boolean showOK,OnSelectedListener listener) {

        final View view = LayoutInflater.from(context).inflate(R.layout.textdialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        TextView txt = view.findViewById(R.id.txt_title);
        txt.setText(titleid);
        _mListener=listener;
        _selectIndex=-1;
        _selectVal="";
        if(!showOK) {
            ImageView iline = view.findViewById(R.id.iline);
            iline.setVisibility(View.GONE);
            Button btnok = view.findViewById(R.id.btn_ok);
            btnok.setVisibility(View.GONE);
        }
        final EditText editText= view.findViewById(R.id.txt_val);
        editText.setText(oldtext);
        String intpye = "0123456789zxcvbnmasdfghjklqwertyuiopZXCVBNMASDFGHJKLQWERTYUIOP";
        // DigitsKeyListener accepts typed characters only from this string, so spaces and
        // punctuation can't be entered.
        editText.setKeyListener(DigitsKeyListener.getInstance(intpye));
        Button btn = view.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button btnok = view.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _selectVal=editText.getText().toString();
                if(_selectVal.equals("")){
                    return;
                }
                _selectIndex = 1;
                if(_mListener!=null)
                    _mListener.selected(_selectVal,_selectIndex);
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
        window.setAttributes( lp);
        window.setContentView(view);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * The most recently created dialog. Every close or OK handler dismisses whatever this points
     * to at the moment of the click.
     */
    private static AlertDialog alertDialog;
    /**
     * Receives the chosen text and an index: the list item id, or 1 for a confirmed confirm or
     * text dialog.
     */
    public interface OnSelectedListener {
        void selected(String val,long index);
    }
}
