/*
 * Drives the options screen's Channel tab through its views and dialogs, as a user would, with the
 * main screen connected through the scan dialog or left offline. After each action the test checks
 * the labels, colours and the shared CsysMess.Dm model. It then clobbers the model and asks the
 * amplifier for the value, so a match proves the value was actually sent. Several sends go out
 * only after a delay, so the tests let the app's timers run or wait for dialogs to close before
 * reading back. The offline tests check the output-mode clash rules, the link rules and the filter
 * slope and frequency limits.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.mode.M_OutMode;
import com.cyvotra.mode.P_Gain;
import com.cyvotra.mode.P_Hlp;
import com.ui.common.CCommon;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-6 of the options screen's Channel tab, then the output-mode clash rules and the filter rules. */
public class ChnFragmentTest extends AppTestBase {
    /**
     * Root view of the Channel fragment; named subviews are looked up inside it.
     */
    private View chn;

    @Before
    public void resetShared() {
        // Both fields are static and outlive an activity, so they are reset before each test.
        OptActivity.Chn = "Out0";
        CCommon.LrLink = false;
    }

    /** Opens the Channel tab, online or offline. */
    private void open(boolean online) {
        if (online) {
            connect();
        } else {
            // Closing the scan dialog without picking a device leaves the app offline with its
            // default model.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        }
        chn = fragmentView(openOptions().get(), ChnFragment.class);
    }

    private View v(String name) {
        // Looks views up by resource name, so loops can build names such as "Out" + i.
        return CCommon.getViewByName(chn, name);
    }

    private void click(String name) {
        v(name).performClick();
        // Idles the looper so the UI updates the click posts have run before the next check.
        idle(50);
    }

    private String text(String name) {
        return ((TextView) v(name)).getText().toString();
    }

    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(50);
    }

    private static void waitDialogClosed() {
        // Dialogs that send a batch stay open until it is paced out, so a closed dialog means the
        // sends have gone.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 30);
    }

    private static short id() {
        // The product id the connected amplifier reported, used to address the read-back queries.
        return CsysMess.Dm.DevInfo.ProId;
    }

    private static P_Gain gain(String ch) {
        return CsysMess.Dm.ChGainList.get(ch);
    }

    private static M_OutMode mode(String ch) {
        return CsysMess.Dm.OutModeList.get(ch);
    }

    private static P_Hlp hp(String ch) {
        return CsysMess.Dm.HpList.get(ch);
    }

    /** Sets a frequency in the open ValueDialog by its slider and confirms. */
    private static void setFrequency(int progress) {
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.bar_value)).setProgress(progress);
        dialogClick(R.id.btn_ok);
    }

    @Test
    public void channelGainMuteAndPhaseAreSent() {
        open(true);
        for (int i = 0; i < 16; i++) {
            // The tab has sixteen output buttons, and only the six outputs of this amplifier are
            // shown.
            assertEquals("Out" + i, i < 6 ? View.VISIBLE : View.INVISIBLE, v("Out" + i).getVisibility());
        }
        gain("Out1").Gain = -1250;
        click("Out1");
        assertEquals("Out1", OptActivity.Chn);
        // showing the channel rounds only the shown gain, not the stored one
        assertEquals(-1250, gain("Out1").Gain);
        // The selected channel is shown red and the others grey.
        assertEquals(Color.RED, ((Button) v("Out1")).getCurrentTextColor());
        assertEquals(Color.GRAY, ((Button) v("Out0")).getCurrentTextColor());
        ((SeekBar) v("bar_gain")).setProgress(48);
        // Progress is 60 plus the gain in dB: 48 gives -12dB, and the model stores hundredths, so
        // -1200.
        assertEquals("-12dB", text("lbl_gain"));
        assertEquals(-1200, gain("Out1").Gain);
        View add = v("btn_gain_add");
        // A long press keeps stepping the gain until the finger lifts; the wait ends once it has
        // reached -10 dB.
        add.performLongClick();
        waitFor(() -> gain("Out1").Gain >= -1000, 30);
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Lets any step already queued finish, so held is the final value.
        idle(300);
        short held = gain("Out1").Gain;
        click("btn_gain_red");
        assertEquals(held - 100, gain("Out1").Gain);
        // The label shows whole dB by integer division, for example -1100 / 100 gives -11dB.
        assertEquals((held - 100) / 100 + "dB", text("lbl_gain"));
        // Gain changes are sent after a delay, so the app's timers must run before mute and phase
        // start their own sends.
        runTimers(700);
        click("btn_gain_mute");
        assertEquals(R.drawable.all_mute_select, shadowOf(((ImageButton) v("btn_gain_mute")).getDrawable()).getCreatedFromResId());
        click("btn_ty_phase");
        assertEquals(chn.getContext().getString(R.string.Phase180), text("btn_ty_phase"));
        short sent = gain("Out1").Gain;
        // Clobbering to 1 means the condition holds only once the amplifier's answer arrives with
        // all three values.
        askDevice(() -> gain("Out1").Gain = 1, AmFunBuild.ChGainGet(id(), (byte) 0, (byte) 1, false),
                () -> gain("Out1").Gain == sent && gain("Out1").Mute == 1 && gain("Out1").Phase == 1);
    }

    @Test
    public void cancelledLongPressStopsRepeatingAndSendsGain() {
        open(true);
        View red = v("btn_gain_red");
        red.performLongClick();
        waitFor(() -> gain("Out0").Gain <= -200, 30);
        // A cancelled gesture must stop the repeat just as a lift does: after 700 ms of real time
        // the gain is unchanged.
        red.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        idle(300);
        short held = gain("Out0").Gain;
        runTimers(700);
        assertEquals(held, gain("Out0").Gain);
        askDevice(() -> gain("Out0").Gain = 1, AmFunBuild.ChGainGet(id(), (byte) 0, (byte) 0, false), () -> gain("Out0").Gain == held);
    }

    @Test
    public void outputModeSetsCrossoverAndMixInOnePacedBatch() {
        open(true);
        click("btn_out_md");
        // Centre tweeter; choosing it also sets the high pass (3000Hz, Linkwitz-Riley 24dB, type
        // 8) and the mix, all sent in one batch.
        dialogClick(R.id.spk_c_0);
        dialogClick(R.id.btn_ok);
        assertEquals("Centre Tweeter", text("btn_out_md"));
        assertEquals("3000Hz", text("btn_hf_3"));
        waitDialogClosed();
        askDevice(() -> mode("Out0").Spk = 0, AmFunBuild.OutModeGet(id(), (byte) 0, false),
                () -> mode("Out0").Site == 2 && mode("Out0").Side == 3 && mode("Out0").Spk == 1);
        askDevice(() -> hp("Out0").Fc = 0, AmFunBuild.ChHpGet(id(), (byte) 0, (byte) 0, false),
                () -> hp("Out0").Fc == 3000 && hp("Out0").Bypass == 0 && hp("Out0").Type == 8);
        askDevice(() -> CsysMess.Dm.MixList.get("Out0").get("In1").Gain = 0, AmFunBuild.MixGet(id(), (byte) 0, false),
                () -> CsysMess.Dm.MixList.get("Out0").get("In1").Gain == 100);
    }

    @Test
    public void resetOutputModesToFullRangeOrFactory() {
        open(true);
        click("btn_ty_reset");
        // Full range clears every output's mode to 0 and turns the low pass off.
        pickRow("All channels full range");
        assertEquals("None", text("btn_out_md"));
        assertEquals("OFF", text("btn_lf_2"));
        waitDialogClosed();
        askDevice(() -> mode("Out4").Spk = 9, AmFunBuild.OutModeGet(id(), (byte) 4, false),
                () -> mode("Out4").Spk == 0 && mode("Out4").Site == 0 && mode("Out4").Side == 0);

        click("btn_ty_reset");
        pickRow("Factory default");
        // Factory default puts back the preset layout, including Out4's 80Hz low pass and its mode
        // values 8, 3 and 1.
        assertEquals("Front L Full Range", text("btn_out_md"));
        waitDialogClosed();
        askDevice(() -> CsysMess.Dm.LpList.get("Out4").Fc = 0, AmFunBuild.ChLpGet(id(), (byte) 0, (byte) 4, false),
                () -> CsysMess.Dm.LpList.get("Out4").Fc == 80 && CsysMess.Dm.LpList.get("Out4").Bypass == 0);
        askDevice(() -> mode("Out4").Spk = 9, AmFunBuild.OutModeGet(id(), (byte) 4, false),
                () -> mode("Out4").Spk == 8 && mode("Out4").Site == 3 && mode("Out4").Side == 1);
    }

    @Test
    public void linkCopiesToPartnerAndLaterEditsFollow() {
        open(true);
        ((SeekBar) v("bar_gain")).setProgress(55);
        // Flushes the delayed gain send before the link dialog opens.
        runTimers(700);
        click("btn_out_link");
        pickRow("Left → Right");
        dialogClick(R.id.btn_ok);
        assertTrue(CCommon.LrLink);
        assertEquals(Color.RED, ((Button) v("Out1")).getCurrentTextColor());
        // Left → Right copies Out0's settings to Out1, which is then highlighted as well.
        assertEquals(-500, gain("Out1").Gain);
        waitDialogClosed();
        askDevice(() -> gain("Out1").Gain = 1, AmFunBuild.ChGainGet(id(), (byte) 0, (byte) 1, false), () -> gain("Out1").Gain == -500);

        click("btn_gain_add");
        // Once linked, a step on Out0 is also applied to its partner Out1.
        assertEquals(-400, gain("Out1").Gain);
        runTimers(700);
        askDevice(() -> gain("Out1").Gain = 1, AmFunBuild.ChGainGet(id(), (byte) 0, (byte) 1, false), () -> gain("Out1").Gain == -400);

        // A click while linked unlinks at once, with no dialog.
        click("btn_out_link");
        assertFalse(CCommon.LrLink);
        assertEquals(Color.GRAY, ((Button) v("Out1")).getCurrentTextColor());
    }

    @Test
    public void highAndLowPassAreSentAndMirroredToLinkedPartner() {
        open(true);
        click("btn_out_link");
        pickRow("Left → Right");
        dialogClick(R.id.btn_ok);
        waitDialogClosed();
        click("btn_hf_1");
        pickRow("Linkwitz");
        // Picking the Linkwitz family resets the slope to 12dB; 24dB then gives type 8.
        assertEquals("Linkwitz-Riley", text("btn_hf_1"));
        assertEquals("12dB", text("btn_hf_2"));
        click("btn_hf_2");
        pickRow("24dB");
        click("btn_hf_3");
        setFrequency(60);
        assertEquals("80Hz", text("btn_hf_3"));
        runTimers(600);
        click("btn_lf_2");
        pickRow("18dB");
        for (String ch : new String[]{"Out0", "Out1"}) {
            // The channel number is parsed from the name, for example "Out1" gives 1.
            byte no = Byte.parseByte(ch.substring(3));
            askDevice(() -> hp(ch).Fc = 0, AmFunBuild.ChHpGet(id(), (byte) 0, no, false),
                    () -> hp(ch).Fc == 80 && hp(ch).Type == 8 && hp(ch).Bypass == 0);
            // An 18dB low pass is stored as type 2, and it must reach both linked outputs.
            askDevice(() -> CsysMess.Dm.LpList.get(ch).Type = 0, AmFunBuild.ChLpGet(id(), (byte) 0, no, false),
                    () -> CsysMess.Dm.LpList.get(ch).Type == 2 && CsysMess.Dm.LpList.get(ch).Bypass == 0);
        }
    }

    @Test
    public void pendingSendsGoOutWhenOtherFilterOrChannelIsChosen() {
        open(true);
        click("btn_hf_3");
        setFrequency(60);
        click("btn_lf_3");
        setFrequency(2980);
        ((SeekBar) v("bar_gain")).setProgress(48);
        // Choosing another channel sends Out0's pending high pass, low pass and gain without
        // waiting for their timers.
        click("Out1");
        runTimers(700);
        askDevice(() -> hp("Out0").Fc = 0, AmFunBuild.ChHpGet(id(), (byte) 0, (byte) 0, false), () -> hp("Out0").Fc == 80);
        // Progress 2980 above the 80Hz high pass gives 3060.
        askDevice(() -> CsysMess.Dm.LpList.get("Out0").Fc = 0, AmFunBuild.ChLpGet(id(), (byte) 0, (byte) 0, false),
                () -> CsysMess.Dm.LpList.get("Out0").Fc == 3060);
        askDevice(() -> gain("Out0").Gain = 1, AmFunBuild.ChGainGet(id(), (byte) 0, (byte) 0, false), () -> gain("Out0").Gain == -1200);
    }

    @Test
    public void outputModeDialogDisablesClashingModes() {
        open(false);
        click("btn_out_md");
        Dialog d = ShadowDialog.getLatestDialog();
        // Out1 is Front R full range: the front right row keeps only full range
        for (int i = 0; i < 6; i++) {
            // Only index 5, full range, stays enabled in the front right row.
            assertEquals("spk_fr_" + i, i == 5, CCommon.getViewByName(d.getWindow().getDecorView(), "spk_fr_" + i).isEnabled());
        }
        // Out2 is Rear L full range; Out4/Out5 are the left and right subs, so the centre sub is off
        assertFalse(d.findViewById(R.id.spk_rl_0).isEnabled());
        assertTrue(d.findViewById(R.id.spk_rl_2).isEnabled());
        assertFalse(d.findViewById(R.id.spk_sub_1).isEnabled());
        assertTrue(d.findViewById(R.id.spk_sub_0).isEnabled());
        // a mode another channel holds is not taken; OK without a choice asks for one
        dialogClick(R.id.spk_fr_5);
        // A clash-free choice is still required; otherwise a toast asks for one and the dialog
        // stays open.
        dialogClick(R.id.btn_ok);
        assertEquals(chn.getContext().getString(R.string.Choice), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        dialogClick(R.id.btn_close);

        // with Out1 a Front R tweeter, mid-high and full range clash, woofer and mid-woofer don't
        mode("Out1").Spk = 1;
        click("btn_out_md");
        d = ShadowDialog.getLatestDialog();
        assertFalse(d.findViewById(R.id.spk_fr_2).isEnabled());
        assertFalse(d.findViewById(R.id.spk_fr_5).isEnabled());
        assertTrue(d.findViewById(R.id.spk_fr_3).isEnabled());
        assertTrue(d.findViewById(R.id.spk_fr_4).isEnabled());
    }

    @Test
    public void outputModeDialogKeepsTheClashesOfEveryOtherChannelInARow() {
        open(false);
        // Out2 a Front L mid-woofer rules out the midrange; Out3 a Front L woofer allows it
        mode("Out2").Site = 0;
        mode("Out2").Side = 1;
        mode("Out2").Spk = 6;
        mode("Out3").Site = 0;
        mode("Out3").Side = 1;
        mode("Out3").Spk = 4;
        click("btn_out_md");
        Button midrange = ShadowDialog.getLatestDialog().findViewById(R.id.spk_fl_1);
        assertFalse(midrange.isEnabled());
        dialogClick(R.id.spk_fl_0);
        // Clicking a row recomputes the enabled states from every other channel, not only from the
        // last one, so midrange stays off and greyed.
        assertFalse(midrange.isEnabled());
        assertEquals(Color.rgb(176, 176, 176), midrange.getCurrentTextColor());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.spk_fl_2).isEnabled());
    }

    @Test
    public void linkTakesChosenSourceSideAndUndoesItselfWithoutPair() {
        open(false);
        gain("Out1").Gain = -700;
        click("btn_out_link");
        // Right → Left copies from Out1, so Out0 takes -700.
        pickRow("Right → Left");
        dialogClick(R.id.btn_ok);
        assertEquals(-700, gain("Out0").Gain);
        // The second click only unlinks, so the later pick starts from an unlinked state.
        click("btn_out_link");
        for (M_OutMode m : CsysMess.Dm.OutModeList.values()) {
            m.Spk = 0;
        }
        // With every mode cleared there is no left/right pair, so the link undoes itself.
        click("btn_out_link");
        pickRow("Left → Right");
        dialogClick(R.id.btn_ok);
        assertFalse(CCommon.LrLink);
    }

    @Test
    public void filterSlopeFollowsFamilyAndFrequencyStaysBetweenOtherFilterAndRange() {
        open(false);
        click("btn_hf_1");
        pickRow("Bessel");
        click("btn_hf_2");
        pickRow("18dB");
        // Bessel 18dB is stored as type 5, and Linkwitz-Riley 12dB as type 7.
        assertEquals(5, hp("Out0").Type);
        click("btn_hf_1");
        pickRow("Linkwitz");
        assertEquals("12dB", text("btn_hf_2"));
        assertEquals(7, hp("Out0").Type);
        click("btn_hf_2");
        pickRow("OFF");
        // Choosing OFF as the slope bypasses the filter rather than storing a type.
        assertEquals(1, hp("Out0").Bypass);

        click("btn_lf_3");
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.bar_value);
        // With the high pass at 20Hz, the low pass ranges from 20 to 20000Hz.
        assertEquals(20000 - 20, bar.getMax());
        setFrequency(2980);
        assertEquals("3000Hz", text("btn_lf_3"));
        click("btn_hf_3");
        bar = ShadowDialog.getLatestDialog().findViewById(R.id.bar_value);
        // The high pass may not go above the low pass, so with the low pass at 3000Hz its range is
        // 20..3000.
        assertEquals(3000 - 20, bar.getMax());
        // Progress beyond the maximum is clamped, so the high pass stops at 3000Hz.
        setFrequency(bar.getMax() + 500);
        assertEquals(3000, hp("Out0").Fc);
        click("btn_lf_3");
        bar = ShadowDialog.getLatestDialog().findViewById(R.id.bar_value);
        // With the high pass now at 3000, the low pass's range starts there, so progress 0 gives
        // 3000Hz.
        assertEquals(20000 - 3000, bar.getMax());
        setFrequency(0);
        assertEquals(3000, CsysMess.Dm.LpList.get("Out0").Fc);
    }
}
