/*
 * Shows a fixed about dialog built from a layout, with an OK button that closes it, sized to four
 * fifths of the screen width.
 */
package com.ui.mydialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.ui.aty.R;

public class AboutDialog {
    /**
     * Static so the OK listener can reach the dialog; each call replaces it, so OK always closes
     * the latest one.
     */
    private static AlertDialog alertDialog;

    public static void showAboutDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.aboutdialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        Button btn = (Button) view.findViewById(R.id.btn_ok);

        btn.setOnClickListener(new View.OnClickListener() {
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
        // Int arithmetic divides before multiplying: a width of 1080 gives 1080 / 5 * 4 = 864
        // pixels.
        lp.width = dm.widthPixels / 5 * 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(view);
    }
}
