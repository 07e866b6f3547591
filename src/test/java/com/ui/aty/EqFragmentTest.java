/*
 * Drives the options screen's EQ tab under Robolectric and checks each edit three ways: the band
 * row's labels, the curve EqList plots, and the values read back from the amplifier. Each test
 * opens the tab with openEq, offline or connected, then works on band rows, value dialogs, the
 * curve view, and the reset, PEQ/GEQ and save buttons. Channel, L/R link and product id are static
 * or JVM-wide, so they are set before and after every test, and the options activity is torn down
 * in closeOptions. device() reads a band back by clearing its Fc and sending the app's own GET.
 * db() samples the plotted response, and after() lets wall-clock time pass for the send timer.
 */
package com.ui.aty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.mode.P_Eq;
import com.ui.common.CCommon;
import com.ui.filter.EqCallback;
import com.ui.filter.EqList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The EQ tab's jobs, each from the app's start through the options button and the EQ tab. */
public class EqFragmentTest extends AppTestBase {
    private ActivityController<OptActivity> optc;
    private OptActivity opt;

    /**
     * Output 0 selected, link off and no product override, set here rather than left to whatever
     * ran before, since these values are static or JVM-wide.
     */
    @Before
    public void resetState() {
        OptActivity.Chn = "Out0";
        CCommon.LrLink = false;
        System.clearProperty("amp.proid");
    }

    @After
    public void closeOptions() {
        // optc is null when openEq never ran or a test already destroyed the activity itself,
        // which avoids destroying it twice.
        if (optc != null) {
            optc.pause().stop().destroy();
        }
        CCommon.LrLink = false;
        System.clearProperty("amp.proid");
    }

    @Test
    public void choosingChannelLoadsItsBandsAndCurveOffline() {
        openEq(false);
        // Offline the model still holds 10 bands; band 5's index label is 1-based ("6"), and a
        // stored Q of 141 shows as "1.41".
        assertEquals(10, bands().getChildCount());
        assertEquals("6", text(band(5), R.id.txt_xh));
        assertEquals("1000Hz", text(band(5), R.id.btn_fc));
        assertEquals("1.41", text(band(5), R.id.btn_q));
        // Gain is kept in hundredths of a dB, so 600 shows as "6.0dB"; clicking Out1 reloads the
        // rows from the model.
        CsysMess.Dm.EqList.get("Out1").get(2).Gain = 600;
        v(R.id.Out1).performClick();
        assertEquals("6.0dB", text(band(2), R.id.btn_db));
        // Progress 210 = (600 + 1500) / 10: the bar counts tenths of a dB from -15 dB at 0 to +15
        // dB at 300.
        assertEquals(210, ((SeekBar) band(2).findViewById(R.id.vsbar)).getProgress());
        // Band 2's 6 dB shows up near 125 Hz on the curve; switching back to Out0 must show its
        // own flat band again.
        assertEquals(6, db(125), 0.3);
        assertEquals(Color.RED, ((Button) v(R.id.Out1)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((Button) v(R.id.Out0)).getCurrentTextColor());
        v(R.id.Out0).performClick();
        assertEquals("0.0dB", text(band(2), R.id.btn_db));
        assertEquals(0, db(125), 0.1);
    }

    @Test
    public void draggingGainMovesLabelCurveDeviceAndLinkedPartner() {
        CCommon.LrLink = true;
        openEq(true);
        View bar = band(0).findViewById(R.id.vsbar);
        // A touch at y = 0 is the top of the bar, +15 dB; the label changes at once, before
        // anything is sent.
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        assertEquals("15.0dB", text(band(0), R.id.btn_db));
        // Sending waits for the app's timer, so the device sees 1500 only after real time passes,
        // and with LrLink on, Out1 gets the same value.
        after(500);
        assertEquals(1500, device(0, 0).Gain);
        assertEquals(1500, device(1, 0).Gain);
        // Moving then lifting at the bottom edge gives -15 dB, which the curve shows at band 0's
        // 31 Hz and both linked channels receive.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight());
        assertEquals("-15.0dB", text(band(0), R.id.btn_db));
        assertEquals(-15, db(31), 0.5);
        assertEquals(-1500, device(0, 0).Gain);
        assertEquals(-1500, device(1, 0).Gain);
    }

    @Test
    public void valueDialogsSetGainQAndFrequencyWithinRanges() {
        openEq(true);
        band(1).findViewById(R.id.btn_db).performClick();
        // The dialog title numbers bands from 1, so band index 1 is "EQ2".
        assertEquals("EQ2 Gain", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
        // Each pick pushes the bar to an end and then taps the key that would step past it, so the
        // shown value proves the clamp: +15 dB, Q 0.30, 20000 Hz.
        assertEquals("15.0dB", pick(true, true));
        band(1).findViewById(R.id.btn_q).performClick();
        assertEquals("0.30", pick(false, false));
        band(1).findViewById(R.id.btn_fc).performClick();
        assertEquals("20000Hz", pick(true, true));
        assertEquals("15.0dB", text(band(1), R.id.btn_db));
        assertEquals("0.30", text(band(1), R.id.btn_q));
        assertEquals("20000Hz", text(band(1), R.id.btn_fc));
        // another band edited before the send timer fires keeps both edits
        band(2).findViewById(R.id.btn_db).performClick();
        // Band 2 goes to its floor, -15 dB, within the same send window, and the device still gets
        // band 1's three edits as well as band 2's.
        pick(false, false);
        after(500);
        P_Eq eq = device(0, 1);
        assertEquals(1500, eq.Gain);
        assertEquals(30, eq.Q);
        assertEquals(20000, eq.Fc);
        assertEquals(-1500, device(0, 2).Gain);
    }

    @Test
    public void destroyedOptionsScreenLeavesNoFragmentListening() {
        openEq(true);
        // The fragments are copied first, because destroying the activity empties the manager's
        // list.
        List<Fragment> fragments = new ArrayList<>(opt.getSupportFragmentManager().getFragments());
        optc.pause().stop().destroy();
        optc = null;
        // Both listener lists are private fields of CsysMess.Bo, read by reflection; no EQ-screen
        // fragment may remain in either after destroy.
        List<?> callbacks = ReflectionHelpers.getField(CsysMess.Bo, "mCallbackListeners");
        List<?> offline = ReflectionHelpers.getField(CsysMess.Bo, "mOffLineListeners");
        for (Fragment f : fragments) {
            assertFalse(f.toString(), callbacks.contains(f) || offline.contains(f));
        }
    }

    @Test
    public void valueDialogReportsAStepBackToTheStartAndAHoldEndedByACancelStopsStepping() {
        openEq(false);
        band(1).findViewById(R.id.btn_db).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View add = d.findViewById(R.id.btn_value_add);
        // One + step adds 10 hundredths (0.1 dB) to the model at once, and - takes it back to 0.
        add.performClick();
        assertEquals(10, CsysMess.Dm.EqList.get("Out0").get(1).Gain);
        d.findViewById(R.id.btn_value_red).performClick();
        assertEquals(0, CsysMess.Dm.EqList.get("Out0").get(1).Gain);
        // A long click starts repeating; ACTION_CANCEL must end it, so 400 ms later the label
        // still reads 0.0dB.
        add.performLongClick();
        touch(add, MotionEvent.ACTION_CANCEL, 0);
        after(400);
        assertEquals("0.0dB", ((TextView) d.findViewById(R.id.lbl_value)).getText().toString());
    }

    @Test
    public void curveShowsAButtonPerBandAndFilterAndTappingOneTellsTheListener() {
        openEq(false);
        EqList list = v(R.id.eqList);
        List<float[]> circles = new ArrayList<>();
        // The canvas override records each circle's centre instead of drawing, so the test learns
        // where every band button is.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(new float[]{cx, cy});
            }
        });
        // a ring and a fill for each of the 10 bands, then for H and L
        assertEquals(2 * 12, circles.size());
        // Starting at -1 means the assert fails if no press reaches the listener.
        int[] pressed = {-1, -1};
        list.addCallbackListener(new EqCallback() {
            public void onPressCallback(View view, int select, int index) {
                pressed[0] = select;
                pressed[1] = index;
            }

            public void onValueChanged(View view, int select, int index) {
            }

            public void onInitiCallback(View view) {
            }
        });
        // Circles come in pairs per entry, so index 2 × 5 is band 5's first circle; a press at its
        // centre must report select 0 and index 5.
        float[] band5 = circles.get(2 * 5);
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, band5[0], band5[1], 0);
        list.dispatchTouchEvent(e);
        e.recycle();
        assertArrayEquals(new int[]{0, 5}, pressed);
    }

    @Test
    public void bypassingBandChangesButtonCurveAndDevice() {
        openEq(true);
        // Band 5 sits at 1000 Hz, so raising it to +15 dB lifts the curve there by 15.
        raise(5);
        assertEquals(15, db(1000), 0.3);
        ImageButton bypass = band(5).findViewById(R.id.btn_bypass);
        // Bypass shows the unselected drawable, flattens the curve at 1000 Hz and sends Bypass 1;
        // a second click undoes all three.
        bypass.performClick();
        assertEquals(R.drawable.btn_uint_normal, shadowOf(bypass.getDrawable()).getCreatedFromResId());
        assertEquals(0, db(1000), 0.1);
        assertEquals(1, device(0, 5).Bypass);
        bypass.performClick();
        assertEquals(R.drawable.btn_uint_selected, shadowOf(bypass.getDrawable()).getCreatedFromResId());
        assertEquals(15, db(1000), 0.3);
        assertEquals(0, device(0, 5).Bypass);
    }

    @Test
    public void resetEqAfterConfirmingRestoresProductDefaultsOnBothLinkedChannels() {
        CCommon.LrLink = true;
        openEq(true);
        raise(3);
        after(500);
        assertEquals(1500, device(1, 3).Gain);
        v(R.id.btn_reset_eq).performClick();
        // Cancelling the confirmation leaves the band at +15 dB.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertEquals("15.0dB", text(band(3), R.id.btn_db));
        // The linked partner's Fc is spoiled in the model only, so the reset must rewrite Out1
        // too, not just Out0.
        CsysMess.Dm.EqList.get("Out1").get(3).Fc = 99;
        v(R.id.btn_reset_eq).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("0.0dB", text(band(3), R.id.btn_db));
        assertEquals(0, db(250), 0.1);
        // Both the model and the device must hold band 3's defaults on each linked channel.
        for (int ch = 0; ch < 2; ch++) {
            assertFactoryBand3(CsysMess.Dm.EqList.get("Out" + ch).get(3));
            assertFactoryBand3(device(ch, 3));
        }
    }

    @Test
    public void geqAfterConfirmingResetsAndLocksQAndFrequencyPeqBackWithoutAsking() {
        openEq(true);
        raise(0);
        after(500);
        Button peq = v(R.id.btn_peq);
        peq.performClick();
        // Cancelling keeps PEQ mode with Q still editable.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertEquals("PEQ", peq.getText().toString());
        assertTrue(band(0).findViewById(R.id.btn_q).isEnabled());
        peq.performClick();
        // Confirming switches to GEQ, zeroes the gain on screen and device, and locks Q and Fc on
        // all 10 rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("GEQ", peq.getText().toString());
        assertEquals("0.0dB", text(band(0), R.id.btn_db));
        for (int i = 0; i < 10; i++) {
            assertFalse(band(i).findViewById(R.id.btn_q).isEnabled());
            assertFalse(band(i).findViewById(R.id.btn_fc).isEnabled());
        }
        assertEquals(0, device(0, 0).Gain);
        // Back to PEQ keeps the bands: nothing resets them on the device.
        raise(0);
        after(500);
        // No new dialog may appear going back to PEQ, so the latest dialog stays the earlier one.
        Dialog ask = ShadowDialog.getLatestDialog();
        peq.performClick();
        assertEquals(ask, ShadowDialog.getLatestDialog());
        assertEquals("PEQ", peq.getText().toString());
        assertTrue(band(0).findViewById(R.id.btn_fc).isEnabled());
        // The device still reads 1500 after the timer, so going back to PEQ resets nothing.
        after(300);
        assertEquals(1500, device(0, 0).Gain);
    }

    @Test
    public void quickSaveStoresCurrentPresetAndWaitDialogCloses() {
        openEq(true);
        v(R.id.btn_save_preset).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // The wait dialog must close by itself within 10 waits.
        assertEquals("Please wait…", ((TextView) wait.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
        waitFor(() -> !wait.isShowing(), 10);
        byte current = CsysMess.Dm.PstInfo.Current;
        // The local name is blanked and read back with PstNameGet; the saved preset's name comes
        // back as the slot number in decimal.
        CsysMess.Dm.PstNames[current] = "";
        CsysMess.Bo.Write(AmFunBuild.PstNameGet(CsysMess.Dm.DevInfo.ProId, current, false));
        waitFor(() -> String.valueOf(current).equals(CsysMess.Dm.PstNames[current]), 10);
    }

    @Test
    public void quickSaveDoesNothingOffline() {
        openEq(false);
        Dialog scan = ShadowDialog.getLatestDialog();
        v(R.id.btn_save_preset).performClick();
        // Offline the save button opens nothing, so the latest dialog is still the scan dialog.
        assertEquals(scan, ShadowDialog.getLatestDialog());
    }

    @Test
    public void curveShowsChannelHighAndLowPass() {
        // Product 0xF102 gives Out2 15 rows and a channel filter on the curve.
        System.setProperty("amp.proid", "0xF102");
        openEq(true);
        v(R.id.Out2).performClick();
        assertEquals(15, bands().getChildCount());
        // -6.02 dB is 20·log10(0.5), half amplitude, at both 80 Hz and 3000 Hz, with 0 dB between
        // and below -30 dB far outside.
        assertEquals(-6.02, db(80), 0.3);
        assertEquals(0, db(500), 0.3);
        assertEquals(-6.02, db(3000), 0.3);
        assertTrue(db(20) < -30 && db(15000) < -30);
    }

    /** Opens the EQ tab offline (scan dialog closed) or after connecting to the amplifier. */
    private void openEq(boolean online) {
        if (online) {
            connect();
        } else {
            // Offline, the scan dialog the app shows at start is closed.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        }
        optc = openOptions();
        opt = optc.get();
        opt.findViewById(R.id.btn_eq).performClick();
        // A short idle lets the EQ fragment attach and lay out before tests read its views.
        idle(100);
    }

    /** Drags a band's bar to the top (+15 dB) and lets go. */
    private void raise(int i) {
        View bar = band(i).findViewById(R.id.vsbar);
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        // Down and up at the same top point, with no move between, leave the band at +15 dB.
        touch(bar, MotionEvent.ACTION_UP, 0);
    }

    /** Moves the open ValueDialog's bar to its top or bottom end, taps + or -, then OK; returns the shown value. */
    private static String pick(boolean top, boolean plus) {
        Dialog d = ShadowDialog.getLatestDialog();
        SeekBar bar = d.findViewById(R.id.bar_value);
        // The bar is set first, then the key, and the label is read before OK, since OK closes the
        // dialog.
        bar.setProgress(top ? bar.getMax() : 0);
        d.findViewById(plus ? R.id.btn_value_add : R.id.btn_value_red).performClick();
        String shown = ((TextView) d.findViewById(R.id.lbl_value)).getText().toString();
        d.findViewById(R.id.btn_ok).performClick();
        return shown;
    }

    private static void touch(View bar, int action, float y) {
        // x is the bar's centre so the event falls inside it; y is relative to the view's top.
        MotionEvent e = MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, y, 0);
        bar.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The response in dB at hz as EqList plots it. */
    private double db(double hz) {
        EqList list = v(R.id.eqList);
        // Drawing into a bitmap makes EqList compute _yOutList.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        double[] y = ReflectionHelpers.getField(list, "_yOutList");
        // The index runs linearly in log frequency, from 19.9 Hz at 0 to 19830 Hz at the array's
        // length; for 1000 Hz it is 1.701 / 2.998 ≈ 0.567 of the length.
        return y[(int) Math.round(y.length * Math.log10(hz / 19.9) / Math.log10(19830 / 19.9))];
    }

    /** Band 3 as the product's defaults give it: gain 0, 250 Hz, Q 1.41. */
    private static void assertFactoryBand3(P_Eq eq) {
        assertEquals(0, eq.Gain);
        assertEquals(250, eq.Fc);
        assertEquals(141, eq.Q);
    }

    /** Reads band b of output ch back from the amplifier into the model with the app's own GET. */
    private static P_Eq device(int ch, int b) {
        P_Eq eq = CsysMess.Dm.EqList.get("Out" + ch).get(b);
        // Fc = -1 marks the band as not yet answered; waitFor returns once the reply overwrites
        // it, so every field returned comes from the amplifier.
        eq.Fc = -1;
        CsysMess.Bo.Write(AmFunBuild.ChEqGet(CsysMess.Dm.DevInfo.ProId, (byte) 0, (byte) ch, (byte) b, false));
        waitFor(() -> eq.Fc != -1, 10);
        return eq;
    }

    /** A view of the EQ tab (the other tabs have channel buttons with the same ids). */
    private <T extends View> T v(int id) {
        // The search is limited to EqFragment because other tabs reuse the same view ids; with no
        // EqFragment it returns null.
        for (Fragment f : opt.getSupportFragmentManager().getFragments()) {
            if (f instanceof EqFragment) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    private LinearLayout bands() {
        return v(R.id.rel_eqlist);
    }

    private View band(int i) {
        return bands().getChildAt(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lets real time pass (the app's send timer runs in real time). */
    private static void after(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Idling in 20 ms slices until the wall clock passes end, so a 500 ms wait runs about 25
        // idles.
        while (System.currentTimeMillis() < end) {
            idle(20);
        }
    }
}
