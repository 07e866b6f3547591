package com.ui.aty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.cyvotra.comm.CsysMess;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OptActivityTest extends AppTestBase {
    @Test
    public void probe() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        ActivityController<OptActivity> c = openOptions();
        OptActivity opt = c.get();
        assertEquals("Channel", ((TextView) opt.findViewById(R.id.txt_opt_title)).getText().toString());
        for (int id : new int[]{R.id.btn_saves, R.id.btn_mix, R.id.btn_delay, R.id.btn_eq, R.id.btn_ch}) {
            opt.findViewById(id).performClick();
            idle(50);
            System.out.println("TITLE " + ((TextView) opt.findViewById(R.id.txt_opt_title)).getText());
        }
    }
}
