/*
 * Runs every Mix-tab test twice through the parameterized Robolectric runner, once offline and
 * once connected. Before each test the shared selected channel is reset, and the test either
 * connects or dismisses the startup dialog. open then picks the main and mix sources on the main
 * screen, opens the options screen's Mix tab and keeps its view in tab for the row helpers. Gains
 * are read straight from the shared model's Out3 mix table, so slider moves are checked against
 * the model. Online runs also query the device to confirm the stored values.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.widget.MixView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collection;

/** The Mix tab's job, offline and connected: pick an output, set its input gains, inputs outside the sources greyed. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MixFragmentTest extends AppTestBase {
    /**
     * The name labels each run by its parameter, so a failure reads as online=false or
     * online=true.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "online={0}")
    public static Collection<Object[]> modes() {
        // Two rows give two runs of every test: offline first, then connected.
        return Arrays.asList(new Object[][]{{false}, {true}});
    }

    private final boolean online;
    private View tab;

    public MixFragmentTest(boolean online) {
        this.online = online;
    }

    @Before
    public void resetShared() {
        // Chn is static and outlives a test, so without this reset the Out3 chosen by one test
        // would still be selected in the next.
        OptActivity.Chn = "Out0";
        if (online) {
            connect();
        } else {
            // Offline, the dialog shown at startup is closed first so the main screen's buttons
            // can be clicked.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        }
    }

    /** Picks the main and mix sources on the main screen, then opens the options screen's Mix tab. */
    private void open(String mainSrc, String mixSrc) {
        main.findViewById(R.id.btn_main_src).performClick();
        pickRow(mainSrc);
        main.findViewById(R.id.btn_mix_src).performClick();
        pickRow(mixSrc);
        OptActivity opt = openOptions().get();
        opt.findViewById(R.id.btn_mix).performClick();
        // Waits briefly so the tab switch takes effect before the fragment's view is looked up.
        idle(50);
        tab = fragmentView(opt, MixFragment.class);
    }

    /**
     * Row i is the i-th child of ll_mix, one MixView per input, so row 0 is In0, labelled Input 1.
     */
    private MixView row(int i) {
        return (MixView) ((LinearLayout) tab.findViewById(R.id.ll_mix)).getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads from the model, not the screen, so the tests can check that slider moves reach the
     * data.
     */
    private static byte gain(String in) {
        return CsysMess.Dm.MixList.get("Out3").get(in).Gain;
    }

    @Test
    public void chosenOutputsInputGainsAreShownSetAndSent() {
        open("AUX 1", "Off");
        CCommon.getViewByName(tab, "Out3").performClick();
        assertEquals("Out3", OptActivity.Chn);
        // The selected output's button turns red and the others stay gray.
        assertEquals(Color.RED, ((Button) CCommon.getViewByName(tab, "Out3")).getCurrentTextColor());
        assertEquals(Color.GRAY, ((Button) CCommon.getViewByName(tab, "Out0")).getCurrentTextColor());
        assertEquals(6, ((LinearLayout) tab.findViewById(R.id.ll_mix)).getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals("Input " + (i + 1), text(row(i), R.id.lbl_text));
            assertEquals(String.valueOf(gain("In" + i)), text(row(i), R.id.lbl_value));
            // Slider progress is the gain times ten, so a gain of 45 sits at 450.
            assertEquals(gain("In" + i) * 10, ((SeekBar) row(i).findViewById(R.id.bar_val)).getProgress());
        }
        ((SeekBar) row(0).findViewById(R.id.bar_val)).setProgress(1000);
        // Progress 1000 shows 100.
        assertEquals("100", text(row(0), R.id.lbl_value));
        ((SeekBar) row(0).findViewById(R.id.bar_val)).setProgress(457);
        // The label shows progress divided by ten, dropping the remainder: 457 gives 45.
        assertEquals("45", text(row(0), R.id.lbl_value));
        ((SeekBar) row(1).findViewById(R.id.bar_val)).setProgress(0);
        assertEquals("0", text(row(1), R.id.lbl_value));
        // The model holds the same truncated value shown in the label.
        assertEquals(45, gain("In0"));
        assertEquals(0, gain("In1"));
        if (online) {
            // Online only: In0 is spoiled to -1 locally and the output-3 mix is requested from the
            // device, and the check passes only if the reply brings back 45 and 0.
            askDevice(() -> CsysMess.Dm.MixList.get("Out3").get("In0").Gain = -1, AmFunBuild.MixGet(CsysMess.Dm.DevInfo.ProId, (byte) 3, false),
                    () -> gain("In0") == 45 && gain("In1") == 0);
        }
    }

    @Test
    public void inputsTheSourcesDoNotFeedAreGreyedAndDisabled() {
        open("AUX 2", "Off");
        // With AUX 2 as main and no mix source, only In2 and In3 are fed; adding AUX 1 as mix also
        // feeds In0 and In1, while In4 and In5 stay unfed.
        assertFed(false, false, true, true, false, false);
        open("AUX 2", "AUX 1");
        assertFed(true, true, true, true, false, false);
    }

    private void assertFed(boolean... fed) {
        for (int i = 0; i < fed.length; i++) {
            MixView row = row(i);
            // The input name is the failure message, so a failing assert names its row.
            assertEquals("In" + i, fed[i], row.findViewById(R.id.bar_val).isEnabled());
            // Unfed rows use a translucent grey label and a near-white background; fed rows use
            // black text on white.
            assertEquals("In" + i, fed[i] ? Color.BLACK : Color.argb(100, 170, 170, 170),
                    ((TextView) row.findViewById(R.id.lbl_text)).getCurrentTextColor());
            assertEquals("In" + i, fed[i] ? Color.WHITE : Color.argb(250, 250, 250, 250), ((ColorDrawable) row.getBackground()).getColor());
        }
    }
}
