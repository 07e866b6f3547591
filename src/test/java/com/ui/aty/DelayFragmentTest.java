/*
 * Runs each Delay tab test twice, once offline and once connected, through
 * ParameterizedRobolectricTestRunner. A test sets Out0.. delays in the model, opens the tab and
 * then acts on the speaker icons, the unit buttons or the draggable listener marker. The checks
 * cover the shown values, the model's times (in hundredths of a ms) and, when connected, the
 * values the amplifier reads back. The last tests check the rules behind these jobs: the
 * distance-based delays, the marker staying inside its area, and the delay ceiling for each
 * product.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.mode.M_OutMode;
import com.cyvotra.mode.P_DelayMode;
import com.ui.common.CCommon;
import com.ui.common.DisplayUtil;
import com.ui.widget.DelayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** The Delay tab's jobs, offline and connected, then the delay computation and unit rules they rest on. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DelayFragmentTest extends AppTestBase {
    /**
     * The suffixes of all 24 speaker views, checked for visibility by
     * onlySpeakersOfSomeOutputAreShownEachWithItsChannelsDelay.
     */
    private static final String[] SPEAKERS = {"fl_0", "fl_1", "fl_2", "fl_3", "fl_4", "fl_5", "fr_0", "fr_1", "fr_2", "fr_3",
            "fr_4", "fr_5", "rl_0", "rl_1", "rl_2", "rr_0", "rr_1", "rr_2", "c_0", "c_1", "c_2", "sub_0", "sub_1", "sub_2"};
    /** The fixed speaker points of Out0..Out5 on the listener grid. */
    private static final int[][] AT = {{-100, 150}, {100, 150}, {-100, 0}, {100, 0}, {-100, -150}, {100, -150}};

    @ParameterizedRobolectricTestRunner.Parameters(name = "online={0}")
    public static Collection<Object[]> modes() {
        // Each test runs with online false and then true.
        return Arrays.asList(new Object[][]{{false}, {true}});
    }

    /**
     * Chooses between connecting through the scan dialog and closing it.
     */
    private final boolean online;
    private View tab;

    public DelayFragmentTest(boolean online) {
        this.online = online;
    }

    @Before
    public void resetShared() {
        // The unit is static and kept across activities, so each test starts in cm.
        OptActivity.DelayDw = "cm";
    }

    @After
    public void clearProduct() {
        // Only the ceiling test sets this property; clearing it keeps the other tests on the
        // default product.
        System.clearProperty("amp.proid");
    }

    /** From the main screen (connected or not), with Out0.. delays (ms x 100), to the Delay tab. */
    private void open(int... times) {
        if (online) {
            connect();
        } else {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        }
        for (int i = 0; i < times.length; i++) {
            // Set after connecting, so the read-back values are replaced by the test's own values
            // before the tab is built.
            CsysMess.Dm.DelayList.get("Out" + i).Time = (short) times[i];
        }
        OptActivity opt = openOptions().get();
        opt.findViewById(R.id.btn_delay).performClick();
        idle(50);
        tab = fragmentView(opt, DelayFragment.class);
    }

    private View v(String name) {
        return CCommon.getViewByName(tab, name);
    }

    private String shown(String speaker) {
        return ((TextView) v("spk_" + speaker).findViewById(R.id.txt)).getText().toString();
    }

    private static short time(int ch) {
        return CsysMess.Dm.DelayList.get("Out" + ch).Time;
    }

    private static short id() {
        return CsysMess.Dm.DevInfo.ProId;
    }

    /** Drags the listener marker by (dx, dy) pixels through the given stops and lifts the finger. */
    private void drag(int... stops) {
        Button marker = (Button) v("btn");
        // Every gesture starts at (500, 500); stops are offsets from there, given as pairs, and
        // the finger lifts at the last one.
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        for (int i = 0; i < stops.length; i += 2) {
            marker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 500 + stops[i], 500 + stops[i + 1], 0));
        }
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 500 + stops[stops.length - 2], 500 + stops[stops.length - 1], 0));
    }

    private static int selected(Button b) {
        // The selection state is shown by the left compound drawable, so its source resource tells
        // selected from normal.
        return shadowOf(b.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void unitButtonsSwitchAndConvertEveryShownValue() {
        open(100, 0, 0, 250, 0);
        // Shown values convert at 34.3 cm per ms: 100 (1 ms) on Out0 gives 34.3, and 250 on Out3
        // gives 85.75.
        assertEquals("34.3", shown("fl_5"));
        assertEquals("85.75", shown("rr_2"));
        assertEquals("0.0", shown("sub_0"));
        assertEquals(R.drawable.btn_uint_selected, selected((Button) v("btn_cm")));
        v("btn_ms").performClick();
        assertEquals("ms", OptActivity.DelayDw);
        assertEquals("1.0", shown("fl_5"));
        assertEquals("2.5", shown("rr_2"));
        assertEquals(R.drawable.btn_uint_selected, selected((Button) v("btn_ms")));
        assertEquals(R.drawable.btn_uint_normal, selected((Button) v("btn_cm")));
        v("btn_inch").performClick();
        // Inches are cm divided by 2.54: 34.3 / 2.54 gives 13.503937.
        assertEquals("13.503937", shown("fl_5"));
        assertEquals("33.759842", shown("rr_2"));
        assertEquals(R.drawable.btn_uint_selected, selected((Button) v("btn_inch")));
        assertEquals(R.drawable.btn_uint_normal, selected((Button) v("btn_ms")));
    }

    @Test
    public void oneSpeakersDelayIsSetInTheShownUnitUpToItsMaximumAndSent() {
        open();
        v("btn_ms").performClick();
        v("spk_rr_2").findViewById(R.id.imv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog numbers channels from 1, so Out3 is shown as CH4.
        assertEquals("CH4", ((TextView) dialog.findViewById(R.id.txt_ch)).getText().toString());
        SeekBar bar = dialog.findViewById(R.id.bar_value);
        // In ms the slider counts hundredths up to 2500, the 25 ms maximum.
        assertEquals(2500, bar.getMax());
        bar.setProgress(bar.getMax());
        assertEquals("25.00ms", ((TextView) dialog.findViewById(R.id.lbl_value)).getText().toString());
        // Moving the slider updates the model and the icon at once, before OK.
        assertEquals("25.0", shown("rr_2"));
        assertEquals(2500, time(3));
        bar.setProgress(1234);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("12.34", shown("rr_2"));
        assertEquals(1234, time(3));

        v("btn_cm").performClick();
        // 12.34 ms times 34.3 gives 423.262 cm.
        assertEquals("423.262", shown("rr_2"));
        v("spk_rr_2").findViewById(R.id.imv).performClick();
        bar = ShadowDialog.getLatestDialog().findViewById(R.id.bar_value);
        // In cm the slider counts hundredths of a cm: the maximum is 2500 x 34.3 = 85750, and 6860
        // is 68.6 cm, which is 2 ms, stored as 200.
        assertEquals(85750, bar.getMax());
        bar.setProgress(6860);
        assertEquals(200, time(3));
        if (online) {
            // Delay sends wait for a timer, so it must run before the read-back.
            runTimers(600);
            askDevice(() -> CsysMess.Dm.DelayList.get("Out3").Time = -1, AmFunBuild.ChDelayGet(id(), (byte) 0, (byte) 3, false),
                    () -> time(3) == 200);
        }
    }

    @Test
    public void draggingTheListenerSetsEveryDelayFromItsPositionAndSendsThemWithTheMode() {
        open();
        // One stop: 40 px left and 300 px up, toward the front left.
        drag(-40, -300);
        P_DelayMode mode = CsysMess.Dm.DelayMode;
        // Dragging the marker switches the delay mode to 1, which the amplifier is later asked to
        // report.
        assertEquals(1, mode.Mode);
        short[] sent = new short[6];
        for (int i = 0; i < 6; i++) {
            // Expected delay in ms: 8 minus the distance from the marker to the output's point,
            // divided by 34, and never below 0. The marker is offset by 56 and 109 and its Y axis
            // is flipped.
            double ms = Math.max(0, 8 - Math.hypot(mode.X - 56 - AT[i][0], 109 - mode.Y - AT[i][1]) / 34);
            assertEquals("Out" + i, ms * 100, time(i), 1);
            sent[i] = time(i);
        }
        assertTrue("front left is nearest", time(0) > time(1) && time(1) > time(5));
        assertEquals(String.valueOf(CCommon.MsToOther(time(0) / 100f, "cm")), shown("fl_5"));
        assertEquals(String.valueOf(CCommon.MsToOther(time(5) / 100f, "cm")), shown("sub_2"));
        if (online) {
            runTimers(800);
            short x = mode.X, y = mode.Y;
            // All six delays are read back in one query, and the wait ends when the last one,
            // Out5, matches.
            askDevice(() -> CsysMess.Dm.DelayList.get("Out5").Time = -1, AmFunBuild.ChDelayMultiGet(id(), (byte) 0, (byte) 6, false),
                    () -> time(5) == sent[5]);
            for (int i = 0; i < 6; i++) {
                assertEquals(sent[i], time(i));
            }
            askDevice(() -> mode.Mode = 0, AmFunBuild.ChDelayModeGet(id(), (byte) 0, false),
                    () -> CsysMess.Dm.DelayMode.Mode == 1 && CsysMess.Dm.DelayMode.X == x && CsysMess.Dm.DelayMode.Y == y);
        }
    }

    @Test
    public void onlySpeakersOfSomeOutputAreShownEachWithItsChannelsDelay() {
        open(100, 200, 300, 400, 500, 600);
        v("btn_ms").performClick();
        List<String> used = Arrays.asList("fl_5", "fr_5", "rl_2", "rr_2", "sub_0", "sub_2");
        for (String s : SPEAKERS) {
            int i = used.indexOf(s);
            assertEquals(s, i >= 0 ? View.VISIBLE : View.INVISIBLE, v("spk_" + s).getVisibility());
            if (i >= 0) {
                // Each shown speaker takes its own output's delay: the order of used is
                // Out0..Out5, so 100..600 show as 1.0..6.0 ms.
                assertEquals(s, (i + 1) + ".0", shown(s));
            }
        }
        M_OutMode centre = CsysMess.Dm.OutModeList.get("Out0");
        centre.Site = 2;
        centre.Side = 3;
        centre.Spk = 1;
        // Out0 is now a centre tweeter and Out4 has no mode.
        CsysMess.Dm.OutModeList.get("Out4").Spk = 0;
        // Tapping the tab button again rebuilds the speakers from the changed modes.
        tab.getRootView().findViewById(R.id.btn_delay).performClick();
        assertEquals(View.VISIBLE, v("spk_c_0").getVisibility());
        assertEquals("1.0", shown("c_0"));
        assertEquals(View.INVISIBLE, v("spk_fl_5").getVisibility());
        assertEquals(View.INVISIBLE, v("spk_sub_0").getVisibility());
    }

    @Test
    public void speakerTurnedFromRightToLeftHasItsIconJustRightOfItsValue() {
        open();
        DelayView spk = (DelayView) v("spk_fr_5");
        // Turning the text to the left must move the icon to 5 dp right of the text.
        spk.setTextAlin(DelayView.TextSite.Left);
        idle(50);
        View txt = spk.findViewById(R.id.txt);
        assertEquals(txt.getRight() + DisplayUtil.dip2px(spk.getContext(), 5), spk.findViewById(R.id.imv).getLeft());
    }

    // The rules the jobs rest on.

    @Test
    public void listenerInTheMiddleGetsEqualLeftAndRightDelaysAndStaysInTheArea() {
        open();
        // Moving out and back to the start leaves the listener in the middle, where each
        // left/right pair differs by at most 0.08 ms.
        drag(100, 100, 0, 0);
        for (int i = 0; i < 6; i += 2) {
            assertEquals("Out" + i, time(i), time(i + 1), 8);
        }
        // A far drag down and to the left is clamped, so the marker rests in the area's
        // bottom-left corner.
        drag(-5000, 5000);
        View marker = v("btn"), area = v("rll_delay");
        assertEquals(0, marker.getLeft());
        assertEquals(area.getHeight(), marker.getBottom());
        assertTrue("rear left is nearest", time(4) > time(5) && time(4) > time(0));
    }

    @Test
    public void delayCeilingIs6MsWithOut4AndOut5CappedAt4MsOnProductMinus3830Else8Ms() {
        System.setProperty("amp.proid", "0xF10A");
        open();
        // The property changes the product id only when connected; offline the model keeps its own
        // id.
        assertEquals(online ? -3830 : -3839, id());
        drag(-5000, 5000);
        P_DelayMode mode = CsysMess.Dm.DelayMode;
        for (int i = 0; i < 6; i++) {
            double ms = Math.max(0, (online ? 6 : 8) - Math.hypot(mode.X - 56 - AT[i][0], 109 - mode.Y - AT[i][1]) / 34);
            // Connected, the ceiling is 6 ms, and Out4 and Out5 are also capped at 4 ms.
            if (online && i >= 4) ms = Math.min(ms, 4);
            assertEquals("Out" + i, ms * 100, time(i), 1);
        }
    }
}
