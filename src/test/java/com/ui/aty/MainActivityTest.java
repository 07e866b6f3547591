/*
 * Drives the main screen from app start: scan dialog, connecting with or without remembering,
 * master volume, boosters, mute, sources with attenuation, presets, the options and menu buttons,
 * keep-alive, the policy link, and exit on a second back press, then product-specific rules. Most
 * tests connect, act on views, then confirm on the amplifier with askDevice. Each askDevice call
 * first sets a model field to a value its check rejects, so the check passes only once the
 * device's answer has come back. The amp.* system properties set the product id, password and
 * valid-preset mask that tests connect to, and clearDevice removes them around every test.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.DevMess;
import com.cyvotra.mode.M_OutMode;
import com.cyvotra.mode.P_Gain;
import com.ixreno.BleOpt;
import com.ui.mydialog.SrcDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs of the main screen, each from the app's start, then the rules they rest on. */
public class MainActivityTest extends AppTestBase {
    /**
     * Set by individual tests before connecting; listed here so clearDevice can remove each one.
     */
    private static final String[] PROPS = {"amp.proid", "amp.password", "amp.presets"};

    /**
     * Running both before and after keeps one test's property from reaching the next.
     */
    @Before
    @After
    public void clearDevice() {
        for (String p : PROPS) {
            System.clearProperty(p);
        }
    }

    @Test
    public void startShowsDefaultModelAndScanDialogListsAmplifier() {
        // Defaults show the display rule: master text is progress - 60 dB (60 → 0dB, 45 → -15dB),
        // and a booster is progress - 6 dB (6 → 0dB, 10 → 4dB).
        assertEquals(60, ((SeekBar) v(R.id.bar_4)).getProgress());
        assertEquals("0dB", text(R.id.txt_value_4));
        for (int i = 0; i < 4; i++) {
            assertEquals(6, ((SeekBar) main.findViewById(id("bar_" + i))).getProgress());
            assertEquals("0dB", ((TextView) main.findViewById(id("txt_value_" + i))).getText().toString());
        }
        assertEquals("AUX 1", text(R.id.btn_main_src));
        assertEquals("Off", text(R.id.btn_mix_src));
        assertEquals("P2", text(R.id.p_2));
        assertEquals("P7", text(R.id.p_7));
        assertEquals(R.drawable.btn_style_offline, res(((ImageButton) v(R.id.btn_connect)).getDrawable()));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // The scan list fills asynchronously, so the test waits until exactly one device is
        // listed.
        waitFor(() -> list.getAdapter().getCount() == 1, 5);
        assertEquals("Car Music", ((BleDevice) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void connectShowsDeviceValuesRemembersAndDisconnects() {
        connectRemembered();
        assertTrue(loadingShown());
        assertEquals(R.drawable.btn_style_online, res(((ImageButton) v(R.id.btn_connect)).getDrawable()));
        ((SeekBar) v(R.id.bar_4)).setProgress(45);
        // runTimers lets the send timer fire after each slider move.
        runTimers(800);
        ((SeekBar) v(R.id.bar_1)).setProgress(10);
        runTimers(700);
        v(R.id.btn_mute).performClick();
        pickMain("AUX 3");
        v(R.id.btn_mix_src).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_atten_value).performClick();
        popItem(2);
        pickSource("AUX 1");
        String options = sendOptions();
        // The write queue must drain and settle before disconnecting, or edits could still be in
        // flight.
        waitFor(() -> BleOpt.queue.isEmpty(), 10);
        idle(100);
        v(R.id.btn_connect).performClick();
        // Disconnecting clears Online, drops the BLE link and shows the offline icon.
        assertFalse(CsysMess.Dm.Online);
        assertFalse(CsysMess.Ble.isConnected(amp.getDevice()));
        assertEquals(R.drawable.btn_style_offline, res(((ImageButton) v(R.id.btn_connect)).getDrawable()));

        v(R.id.btn_connect).performClick();
        connect();
        // The values match after reconnecting, so they came back from the device, not from screen
        // state.
        assertShown(options);
        restart();
        // After restart the default model shows 0dB first; the remembered device then reconnects
        // by itself and brings back -15dB.
        assertEquals("0dB", text(R.id.txt_value_4));
        waitFor(() -> CsysMess.Dm.Online && "-15dB".equals(text(R.id.txt_value_4)), 60);
        assertShown(options);
    }

    @Test
    public void masterVolumeBySliderAndButtonsIsSent() {
        connect();
        SeekBar bar = v(R.id.bar_4);
        bar.setProgress(50);
        // 50 - 60 gives -10dB; + adds one step to 51, which shows -9dB.
        assertEquals("-10dB", text(R.id.txt_value_4));
        v(R.id.btn_add).performClick();
        assertEquals(51, bar.getProgress());
        assertEquals("-9dB", text(R.id.txt_value_4));
        View red = v(R.id.btn_red);
        // Holding - repeats under the timers, so at least two steps from 51 leave p at 49 or
        // below.
        red.performLongClick();
        runTimers(900);
        int p = bar.getProgress();
        assertTrue("repeats", p <= 49);
        // After ACTION_UP the text must still equal p - 60, so no further step fired.
        red.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals((p - 60) + "dB", text(R.id.txt_value_4));
        // The device stores hundredths, so p = 48 should read back as -1200.
        askDevice(() -> CsysMess.Dm.MainGain.Gain = 1, AmFunBuild.MasterVolGet(proId(), false),
                () -> CsysMess.Dm.MainGain.Gain == (p - 60) * 100);
    }

    @Test
    public void eachBoosterIsSentAsItsOwn() {
        connect();
        for (int i = 0; i < 4; i++) {
            ((SeekBar) main.findViewById(id("bar_" + i))).setProgress(7 + i);
            assertEquals((1 + i) + "dB", ((TextView) main.findViewById(id("txt_value_" + i))).getText().toString());
            runTimers(700);
        }
        for (byte i = 0; i < 4; i++) {
            final byte b = i;
            // Sentinel 99 is outside the values sent, so each check needs booster b's own reply of
            // 1 + b.
            askDevice(() -> CsysMess.Dm.BoosterList.get(b).Value = 99, AmFunBuild.BoosterGet(proId(), b, false),
                    () -> CsysMess.Dm.BoosterList.get(b).Value == 1 + b);
        }
    }

    @Test
    public void muteTogglesIconAndIsSent() {
        connect();
        ImageButton mute = v(R.id.btn_mute);
        mute.performClick();
        assertEquals(R.drawable.all_mute_select, res(mute.getDrawable()));
        // Each check starts from the opposite mute value, so only the device's reply can satisfy
        // it.
        askDevice(() -> CsysMess.Dm.MainGain.Mute = 0, AmFunBuild.MasterVolGet(proId(), false), () -> CsysMess.Dm.MainGain.Mute == 1);
        mute.performClick();
        assertEquals(R.drawable.all_mute_normal, res(mute.getDrawable()));
        askDevice(() -> CsysMess.Dm.MainGain.Mute = 1, AmFunBuild.MasterVolGet(proId(), false), () -> CsysMess.Dm.MainGain.Mute == 0);
    }

    @Test
    public void mainAndMixSourceWithAttenuationAreShownAndSent() {
        connect();
        v(R.id.btn_main_src).performClick();
        // The main source dialog hides its attenuation row; its list has no AUX 5.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_src_value).getVisibility());
        assertEquals(Arrays.asList("AUX 1", "AUX 2", "AUX 3", "AUX 4", "AUX 6"), pickSource("AUX 3"));
        assertEquals("AUX 3", text(R.id.btn_main_src));
        v(R.id.btn_mix_src).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_atten_value).performClick();
        popItem(2);
        // Pop-up item 2 is 50%.
        assertEquals("50%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_atten_value)).getText().toString());
        pickSource("AUX 1");
        assertEquals("AUX 1", text(R.id.btn_mix_src));
        DevMess dm = CsysMess.Dm;
        // Source codes follow the AUX number: AUX 3 main is 3, AUX 1 mix is 1.
        askDevice(() -> dm.InSrc.InSrc1 = 0, AmFunBuild.InsrcGet(proId(), false), () -> dm.InSrc.InSrc1 == 3 && dm.InSrc.InSrc2 == 1);
        askDevice(() -> dm.SrcAtten.Value = 0, AmFunBuild.MainSrcAttenGet(proId(), false), () -> dm.SrcAtten.Value == 50);
        // A fresh start (statics as loaded): the main dialog starts from the device's attenuation and keeps it.
        ReflectionHelpers.setStaticField(SrcDialog.class, "_val", (byte) 0);
        pickMain("AUX 2");
        askDevice(() -> dm.SrcAtten.Value = 0, AmFunBuild.MainSrcAttenGet(proId(), false), () -> dm.SrcAtten.Value == 50);
    }

    @Test
    public void recallPresetHighlightsLoadsAndIsSent() {
        connect();
        // A slot other than the current one makes the recall a real change.
        int slot = CsysMess.Dm.PstInfo.Current == 4 ? 5 : 4;
        // Gain is -1200 when slot saves and -300 afterwards, so Out0 reading -1200 after recall
        // proves the preset was loaded.
        sendGain(-1200);
        AmFunBuild.PstSave(proId(), (byte) slot, "Gig", true);
        sendGain(-300);
        Button p = main.findViewById(id("p_" + slot));
        p.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && loadingShown());
        // The tapped preset gets the selected background and white text, while P2 goes back to
        // normal.
        assertEquals(R.drawable.eq_btn_selected, res(p.getBackground()));
        assertEquals(Color.WHITE, p.getCurrentTextColor());
        assertEquals(R.drawable.eq_btn_normal, res(v(R.id.p_2).getBackground()));
        // The loading dialog must close by itself once the preset has loaded.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 30);
        assertEquals(-1200, CsysMess.Dm.ChGainList.get("Out0").Gain);
        askDevice(() -> CsysMess.Dm.PstInfo.Current = 0, AmFunBuild.PstInfoGet(proId(), false), () -> CsysMess.Dm.PstInfo.Current == slot);
    }

    @Test
    public void optionsButtonOpensOptions() {
        connect();
        v(R.id.btn_opt).performClick();
        // Options starts for result with request code 1 and a three-element int array extra.
        ShadowActivity.IntentForResult opt = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OptActivity.class.getName(), opt.intent.getComponent().getClassName());
        assertEquals(1, opt.requestCode);
        assertEquals(3, opt.intent.getIntArrayExtra("data").length);
    }

    @Test
    public void keepAliveFindsTheAmplifierSwitchedOff() {
        connect();
        // Idle, only the keep-alive writes; the switched-off amplifier leaves it unanswered.
        amp.setOn(false);
        ImageButton icon = v(R.id.btn_connect);
        // Nothing else is written, so only the unanswered keep-alive can switch the icon to
        // offline.
        waitFor(() -> res(icon.getDrawable()) == R.drawable.btn_style_offline, 400);
        assertFalse(CsysMess.Dm.Online);
    }

    @Test
    public void menuForgetsTheDeviceAndShowsAbout() {
        connectRemembered();
        // Remembering the device writes sysset.set; menu item 0 deletes it, toasts ResetOK and
        // disconnects.
        File saved = new File(main.getFilesDir(), "sysset.set");
        assertTrue(saved.exists());
        v(R.id.btn_down).performClick();
        popItem(0);
        assertFalse(saved.exists());
        assertEquals(main.getString(R.string.ResetOK), ShadowToast.getTextOfLatestToast());
        assertFalse(CsysMess.Dm.Online);
        assertFalse(CsysMess.Ble.isConnected(amp.getDevice()));
        assertEquals(R.drawable.btn_style_offline, res(((ImageButton) v(R.id.btn_connect)).getDrawable()));
        v(R.id.btn_down).performClick();
        // Item 1 shows the About dialog, which its OK button closes.
        popItem(1);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        about.findViewById(R.id.btn_ok).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void policyIsALinkAndTwoBackPressesClose() {
        TextView policy = v(R.id.tvys);
        assertTrue(policy.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] spans = ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class);
        // Clicking the span starts an ACTION_VIEW intent whose data is the LinkTo string.
        spans[0].onClick(policy);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(main.getString(R.string.LinkTo), view.getDataString());

        back();
        assertFalse(main.isFinishing());
        SecurityManager old = System.getSecurityManager();
        // The second back press calls System.exit(0); this manager turns that into an exception
        // and allows every other check, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            back();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The earlier manager is restored even when the assert fails.
            System.setSecurityManager(old);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void connectAfterTheScreenIsRecreated() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        // Recreating after closing the scan dialog checks that the connect button works on the new
        // instance.
        main = controller.recreate().windowFocusChanged(true).get();
        v(R.id.btn_connect).performClick();
        connect();
    }

    @Test
    public void bluetoothOffAtLaunchThenMenuResetCloseAndConnect() {
        // Bluetooth is off before the restart, so the app launches with it disabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        restart();
        // As in a fresh process: a launch with Bluetooth off makes no BleManager and links no device.
        CsysMess.Ble = null;
        ReflectionHelpers.setStaticField(BleOpt.class, "_bleDevice", null);
        // Menu reset with no manager and no linked device must leave the offline icon showing.
        v(R.id.btn_down).performClick();
        popItem(0);
        assertEquals(R.drawable.btn_style_offline, res(((ImageButton) v(R.id.btn_connect)).getDrawable()));
        restart();
        // Bluetooth is enabled after the second restart, so the connect button must bring it up
        // itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        v(R.id.btn_connect).performClick();
        connect();
    }

    // The rules the jobs rest on.

    @Test
    public void sourceConflictRulesPerProduct() {
        connect();
        pickMain("AUX 1");
        v(R.id.btn_mix_src).performClick();
        pickSource("AUX 6");
        pickMain("AUX 4");
        // With AUX 6 as mix, picking main AUX 4 clears the mix to Off.
        assertEquals("Off", text(R.id.btn_mix_src));
        // Each case lists a product id, the main source to pick, and the mix names then offered,
        // joined by commas.
        Object[][] cases = {{0xF101, "AUX 4", "Off,AUX 1,AUX 2"}, {0xF102, "AUX 8", "Off,AUX 1,AUX 2"},
                {0xF103, "AUX 7", "Off,AUX 2"}, {0xF10B, "AUX 6", "Off,AUX 1"}, {0xF114, "AUX 3", "Off,AUX 1"},
                {0xF117, "AUX 4", "Off,AUX 1,AUX 6"}};
        for (Object[] c : cases) {
            // ProId is a short, so 0xF101 reads as -3839; masking with 0xFFFF restores 61697 for
            // the compare.
            if ((Integer) c[0] != (proId() & 0xFFFF)) {
                reconnectAs((Integer) c[0]);
            }
            pickMain((String) c[1]);
            v(R.id.btn_mix_src).performClick();
            assertEquals(c[2], String.join(",", pickSource(null)));
        }
        // Not filtered on this product, but cleared once chosen.
        v(R.id.btn_mix_src).performClick();
        pickSource("AUX 6");
        assertEquals("Off", text(R.id.btn_mix_src));
    }

    @Test
    public void passwordIsAskedAndAWrongOneRefused() {
        System.setProperty("amp.password", "1234");
        connect();
        v(R.id.btn_opt).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // A wrong password toasts PwErr, keeps the prompt open and starts no activity; the right
        // one closes it and opens options.
        enterPassword("4321");
        assertEquals(main.getString(R.string.PwErr), ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        enterPassword("1234");
        assertFalse(prompt.isShowing());
        assertEquals(OptActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyPresetSlotIsRefused() {
        // Bit 3 is clear in 0xF7, and P3 is slot 3, so the tap is refused and the current preset
        // stays.
        System.setProperty("amp.presets", "0xF7");
        connect();
        byte current = CsysMess.Dm.PstInfo.Current;
        v(R.id.p_3).performClick();
        assertEquals(main.getString(R.string.PresetNull), ShadowToast.getTextOfLatestToast());
        assertEquals(current, CsysMess.Dm.PstInfo.Current);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sixteenthPresetFlaggedLeavesTheOthersUsable() {
        // Bit 15 makes Valid negative as a short.
        System.setProperty("amp.presets", "0x8010");
        connect();
        // Slot 4's bit is set in 0x8010, so P4 loads even though the whole mask is negative.
        v(R.id.p_4).performClick();
        assertEquals(4, CsysMess.Dm.PstInfo.Current);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 30);
    }

    /** Sets output 3's gain, mute, phase, mode, HP, LP, EQ band 4, delay and mix, sends each as the options screen does, and lists them. */
    private static String sendOptions() {
        // Each change is sent with the same builder call the options screen uses; the returned
        // snapshot is compared after reconnect and after restart.
        DevMess dm = CsysMess.Dm;
        short id = proId();
        P_Gain gain = dm.ChGainList.get("Out3");
        gain.Gain = -1600;
        gain.Mute = 1;
        gain.Phase = 1;
        AmFunBuild.ChGainSet(id, (byte) 0, (byte) 3, gain, true);
        M_OutMode mode = dm.OutModeList.get("Out3");
        mode.Site = 0;
        mode.Spk = 2;
        AmFunBuild.OutModeSet(id, (byte) 3, mode, true);
        dm.HpList.get("Out3").Fc = 120;
        AmFunBuild.ChHpSet(id, (byte) 0, (byte) 3, dm.HpList.get("Out3"), true);
        dm.LpList.get("Out3").Fc = 5000;
        AmFunBuild.ChLpSet(id, (byte) 0, (byte) 3, dm.LpList.get("Out3"), true);
        dm.EqList.get("Out3").get(4).Gain = 600;
        AmFunBuild.ChEqSet(id, (byte) 0, (byte) 3, (byte) 4, dm.EqList.get("Out3").get(4), true);
        dm.DelayList.get("Out3").Time = 250;
        AmFunBuild.ChDelaySet(id, (byte) 0, (byte) 3, dm.DelayList.get("Out3"), true);
        dm.MixList.get("Out3").get("In1").Gain = 40;
        AmFunBuild.MixSet(id, (byte) 3, dm.MixList.get("Out3"), true);
        return options();
    }

    private static String options() {
        DevMess dm = CsysMess.Dm;
        P_Gain gain = dm.ChGainList.get("Out3");
        M_OutMode mode = dm.OutModeList.get("Out3");
        // Site, Side and Spk are joined without spaces, so a change in any of them alters the
        // string.
        return gain.Gain + " " + gain.Mute + " " + gain.Phase + " " + mode.Site + mode.Side + mode.Spk + " " + dm.HpList.get("Out3").Fc
                + " " + dm.LpList.get("Out3").Fc + " " + dm.EqList.get("Out3").get(4).Gain + " " + dm.DelayList.get("Out3").Time
                + " " + dm.MixList.get("Out3").get("In1").Gain;
    }

    /** The main screen shows what connectShowsDeviceValuesRemembersAndDisconnects set, and the options screen's model holds the rest. */
    private void assertShown(String options) {
        // -15dB and 4dB are master progress 45 and booster 1 progress 10 from that test.
        assertEquals("-15dB", text(R.id.txt_value_4));
        assertEquals("4dB", text(R.id.txt_value_1));
        assertEquals(R.drawable.all_mute_select, res(((ImageButton) v(R.id.btn_mute)).getDrawable()));
        assertEquals("AUX 3", text(R.id.btn_main_src));
        assertEquals("AUX 1", text(R.id.btn_mix_src));
        assertEquals(50, CsysMess.Dm.SrcAtten.Value);
        assertEquals(options, options());
    }

    /** Ticks "remember this device" in the scan dialog, then connects. */
    private void connectRemembered() {
        Dialog scan = ShadowDialog.getLatestDialog();
        ListView list = scan.findViewById(R.id.lv);
        // chk_save is ticked only after the list holds at least one device.
        waitFor(() -> list.getAdapter().getCount() > 0, 5);
        ((CheckBox) scan.findViewById(R.id.chk_save)).performClick();
        connect();
    }

    private void pickMain(String name) {
        v(R.id.btn_main_src).performClick();
        pickSource(name);
    }

    /** The names the open source dialog lists; picks name, or closes the dialog when name is null. */
    private List<String> pickSource(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lv = dialog.findViewById(R.id.lv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Names come from each adapter item's toString, in list order.
            names.add(lv.getAdapter().getItem(i).toString());
        }
        if (name == null) {
            dialog.findViewById(R.id.btn_close).performClick();
        } else {
            int i = names.indexOf(name);
            // The row view comes from the adapter so the click goes through the list's item
            // listener.
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
        }
        return names;
    }

    /** Picks an item of the open MySpinner pop-up. */
    private static void popItem(int position) {
        // The latest ListPopupWindow is the MySpinner pop-up just opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(position);
    }

    private void enterPassword(String pw) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.txt_val)).setText(pw);
        prompt.findViewById(R.id.btn_ok).performClick();
    }

    private void back() {
        // Only ACTION_DOWN is sent, and each call counts as one back press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private boolean loadingShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView msg = d.findViewById(R.id.id_tv_loadingmsg);
            // Any shown dialog whose message equals the Loading string counts.
            if (msg != null && msg.getText().toString().equals(main.getString(R.string.Loading))) {
                return true;
            }
        }
        return false;
    }

    /** Disconnects with the connect button and connects again to the amplifier as the given product. */
    private void reconnectAs(int proid) {
        // The queue must be empty before disconnecting so no pending write goes to the old
        // connection.
        waitFor(() -> BleOpt.queue.isEmpty(), 10);
        idle(100);
        v(R.id.btn_connect).performClick();
        // The property is set while offline, so the next connection reports the new product id.
        System.setProperty("amp.proid", String.valueOf(proid));
        v(R.id.btn_connect).performClick();
        connect();
        assertEquals(proid, proId() & 0xFFFF);
    }

    /** Starts the app again, as a user would after closing it; the saved device stays. */
    private void restart() {
        stopApp();
        // _isIniti is set back to true before building, as it stands at a fresh start.
        ReflectionHelpers.setStaticField(MainActivity.class, "_isIniti", true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Window focus is given to the new activity, as at a real start.
        controller.windowFocusChanged(true);
        main = controller.get();
    }

    private static short proId() {
        return CsysMess.Dm.DevInfo.ProId;
    }

    private <T extends View> T v(int id) {
        return main.findViewById(id);
    }

    private int id(String name) {
        // The numbered views (bar_0…bar_3, txt_value_n, p_n) are found by name.
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private static int res(Drawable d) {
        // The resource id the drawable was inflated from, read through its Robolectric shadow.
        return shadowOf(d).getCreatedFromResId();
    }
}
