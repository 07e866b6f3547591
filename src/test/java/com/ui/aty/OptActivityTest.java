/*
 * Drives the options screen as reached from the main screen: its five tabs, back, the connect
 * button, About and recreation. Back and connect finish the screen with a result code, and
 * returnToMain passes that code to the main screen. Each test then checks both the code and how
 * the main screen redrew. Tab checks walk every fragment in the fragment manager and require that
 * only the matching one is visible.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvotra.comm.CsysMess;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 1 of the options screen: tabs, back, connect and About. */
public class OptActivityTest extends AppTestBase {

    /**
     * Compares icons by the resource they were created from rather than by pixels.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Hands the options screen's result back to the main screen, as the system does when it finishes. */
    private void returnToMain(OptActivity opt) {
        // A result is only meaningful once the screen has been told to finish.
        assertTrue(opt.isFinishing());
        // Robolectric does not deliver activity results by itself, so the intent and result code
        // are fed to the main screen here; the idle then gives it time to redraw.
        shadowOf(main).receiveResult(opt.getIntent(), shadowOf(opt).getResultCode(), null);
        idle(500);
    }

    @Test
    public void opensOnChannelTabAndTabsSwitchTabAndTitle() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        OptActivity opt = openOptions().get();
        TextView title = opt.findViewById(R.id.txt_opt_title);
        assertEquals("Channel", title.getText().toString());
        assertEquals(R.drawable.btn_style_offline, icon(opt.findViewById(R.id.btn_opt_connect)));
        // The three arrays are index-aligned: tab button, fragment expected visible, expected
        // title.
        int[] tabs = {R.id.btn_saves, R.id.btn_mix, R.id.btn_delay, R.id.btn_eq, R.id.btn_ch};
        Class<?>[] shown = {SaveFragment.class, MixFragment.class, DelayFragment.class, EqFragment.class, ChnFragment.class};
        String[] titles = {"Presets", "Mix", "Delay", "EQ", "Channel"};
        for (int i = 0; i < tabs.length; i++) {
            opt.findViewById(tabs[i]).performClick();
            idle(50);
            assertEquals(titles[i], title.getText().toString());
            for (Fragment f : opt.getSupportFragmentManager().getFragments()) {
                // Every fragment must be visible exactly when it is the expected class; the class
                // name is the failure message.
                assertEquals(f.getClass().getSimpleName(), shown[i].isInstance(f), !f.isHidden());
            }
        }
        opt.findViewById(R.id.btn_opt_about).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backReturnsToMainScreenWhichRedrawsFromModel() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        OptActivity opt = openOptions().get();
        opt.findViewById(R.id.btn_saves).performClick();
        // Selects preset slot 5 and loads it, so back is expected to carry result 4 and the main
        // screen highlights p_5 while p_2 turns gray.
        fragmentView(opt, SaveFragment.class).findViewById(R.id.dev_p_5).performClick();
        fragmentView(opt, SaveFragment.class).findViewById(R.id.btn_dev_load).performClick();
        opt.findViewById(R.id.btn_opt_back).performClick();
        assertEquals(4, shadowOf(opt).getResultCode());
        returnToMain(opt);
        assertEquals(Color.WHITE, ((Button) main.findViewById(R.id.p_5)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((Button) main.findViewById(R.id.p_2)).getCurrentTextColor());
    }

    @Test
    public void connectButtonReturnsAndTogglesConnection() {
        connect();
        OptActivity opt = openOptions().get();
        assertEquals(R.drawable.btn_style_online, icon(opt.findViewById(R.id.btn_opt_connect)));
        opt.findViewById(R.id.btn_opt_connect).performClick();
        // The connect button finishes the screen with result 3 rather than toggling the connection
        // itself; the main screen does that on receipt.
        assertEquals(3, shadowOf(opt).getResultCode());
        returnToMain(opt);
        assertFalse(CsysMess.Dm.Online);
        assertEquals(R.drawable.btn_style_offline, icon(main.findViewById(R.id.btn_connect)));

        opt = openOptions().get();
        opt.findViewById(R.id.btn_opt_connect).performClick();
        returnToMain(opt);
        // After the second round trip the test reconnects and confirms the model is online again.
        connect();
        assertTrue(CsysMess.Dm.Online);
    }

    @Test
    public void recreatedScreenShowsOnlyItsOwnTab() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        ActivityController<OptActivity> c = openOptions();
        c.get().findViewById(R.id.btn_eq).performClick();
        // Recreation rebuilds the screen from saved state; window focus is restored before any
        // clicks.
        OptActivity opt = c.recreate().windowFocusChanged(true).get();
        idle(100);
        opt.findViewById(R.id.btn_delay).performClick();
        idle(50);
        // Five fragments after recreation means none was added twice, and only Delay may be
        // visible, not the EQ tab shown before.
        assertEquals(5, opt.getSupportFragmentManager().getFragments().size());
        for (Fragment f : opt.getSupportFragmentManager().getFragments()) {
            assertEquals(f.getClass().getSimpleName(), f instanceof DelayFragment, !f.isHidden());
        }
    }
}
