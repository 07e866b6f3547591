/*
 * Exercises the Save tab: preset slots kept on the device and preset files kept on the phone.
 * Before and after each test the amp.presets property is cleared, and before each test the CAR_DSP
 * folder is emptied, so settings and files do not leak between tests. open connects or dismisses
 * the startup dialog, then opens the tab. Files are named name.suffix, and only files whose suffix
 * matches the screen's product id appear in the rel_pc list. File tests set a channel gain, save,
 * change the gain and load, then check that the saved value returns.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.ui.common.CCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 7 and 8 of the options screen's Save tab, then the name checks and the file list keyed by product id. */
public class SaveFragmentTest extends AppTestBase {
    /**
     * Folder under the app's files directory where phone presets are written and listed.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "CAR_DSP");
    private OptActivity opt;
    private View save;

    @Before
    public void clearFiles() {
        // One test sets this property, so it is cleared before each test as well as after it.
        System.clearProperty("amp.presets");
        OptActivity.Chn = "Out0";
        // listFiles returns null while the folder does not exist yet, as on a first run.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @After
    public void clearPresetMask() {
        System.clearProperty("amp.presets");
    }

    private void open(boolean online) {
        if (online) {
            connect();
        } else {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        }
        opt = openOptions().get();
        opt.findViewById(R.id.btn_saves).performClick();
        idle(50);
        save = fragmentView(opt, SaveFragment.class);
    }

    /**
     * Views are found by their id name through CCommon, then given time to react.
     */
    private void click(String name) {
        CCommon.getViewByName(save, name).performClick();
        idle(50);
    }

    /** Types text into the latest name dialog and confirms it. */
    private static void enter(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txt_val)).setText(text);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle(50);
    }

    private ViewGroup files() {
        return save.findViewById(R.id.rel_pc);
    }

    private static String toast(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void devicePresetSlotSaveAndLoad() {
        // With this property set, slot 7 is reported empty by a PresetNull toast and the selection
        // stays at slot 2.
        System.setProperty("amp.presets", "0x007B");
        open(true);
        click("dev_p_7");
        assertEquals(toast(R.string.PresetNull), ShadowToast.getTextOfLatestToast());
        assertEquals(2, SaveFragment.pindex);
        // Gains are in hundredths of a dB: -1200 is later shown as -12dB on the Channel tab.
        sendGain(-1200);
        click("btn_dev_save");
        enter("Club");
        assertEquals("Club", ((Button) save.findViewById(R.id.dev_p_2)).getText().toString());
        // The busy dialog must close before the gain is changed, or the save could pick up the new
        // value.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20);
        sendGain(-300);

        click("btn_dev_load");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 30);
        opt.findViewById(R.id.btn_ch).performClick();
        assertEquals("-12dB", ((TextView) fragmentView(opt, ChnFragment.class).findViewById(R.id.lbl_gain)).getText().toString());

        // Read back after a reconnect, the saved slot is no longer empty.
        main.findViewById(R.id.btn_connect).performClick();
        main.findViewById(R.id.btn_connect).performClick();
        connect();
        assertEquals("Club", CsysMess.Dm.PstNames[2]);
        // Picking another slot and then slot 2 again leaves slot 2 selected and drawn white.
        click("dev_p_4");
        click("dev_p_2");
        assertEquals(2, SaveFragment.pindex);
        assertEquals(Color.WHITE, ((Button) save.findViewById(R.id.dev_p_2)).getCurrentTextColor());
    }

    @Test
    public void phoneFileSavePickLoadAndDeleteOffline() {
        open(false);
        // Offline, the gain is set in the model directly; saving it as Road writes Road.-3839.
        CsysMess.Dm.ChGainList.get("Out0").Gain = -300;
        click("btn_pc_save");
        enter("Road");
        assertEquals(toast(R.string.SaveSucc), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "Road.-3839").isFile());
        assertEquals("Road", ((TextView) files().getChildAt(0)).getText().toString());

        // Changes the gain after saving so the load below proves the file's -300 is read back.
        CsysMess.Dm.ChGainList.get("Out0").Gain = -900;
        files().getChildAt(0).performClick();
        assertEquals(Color.WHITE, ((Button) files().getChildAt(0)).getCurrentTextColor());
        click("btn_pc_load");
        assertEquals(-300, CsysMess.Dm.ChGainList.get("Out0").Gain);

        // Delete asks for confirmation; after OK both the file and its list row are gone.
        click("btn_pc_del");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(new File(dir, "Road.-3839").exists());
        assertEquals(0, files().getChildCount());
    }

    @Test
    public void phoneFileLoadOnlineWritesWholeModelPacedByReplies() {
        open(true);
        CsysMess.Dm.ChGainList.get("Out0").Gain = -1300;
        click("btn_pc_save");
        enter("Live");
        CsysMess.Dm.ChGainList.get("Out0").Gain = 0;
        files().getChildAt(0).performClick();
        click("btn_pc_load");
        assertEquals(-1300, CsysMess.Dm.ChGainList.get("Out0").Gain);
        // Online, the load also sends the whole model, with a busy dialog shown until the device
        // has replied.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 30);
        // The request covers every channel in ChGainList, from index 0, as one byte-sized count.
        byte count = (byte) CsysMess.Dm.ChGainList.size();
        // Out0 is spoiled to 1 locally, so only a device reply carrying -1300 passes.
        askDevice(() -> CsysMess.Dm.ChGainList.get("Out0").Gain = 1,
                AmFunBuild.ChGainMultiGet(CsysMess.Dm.DevInfo.ProId, (byte) 0, count, false),
                () -> CsysMess.Dm.ChGainList.get("Out0").Gain == -1300);
    }

    @Test
    public void namesAreCheckedAndFilesListedByProductId() throws Exception {
        dir.mkdirs();
        new File(dir, "Mine.-3839").createNewFile();
        new File(dir, "Other.-3838").createNewFile();
        open(true);
        // Only Mine.-3839 is listed; Other.-3838 has a different suffix and is skipped.
        assertEquals(1, files().getChildCount());
        assertEquals("Mine", ((TextView) files().getChildAt(0)).getText().toString());

        // Loading with no file selected shows the SelectFile toast.
        click("btn_pc_load");
        assertEquals(toast(R.string.SelectFile), ShadowToast.getTextOfLatestToast());
        click("btn_pc_save");
        // An empty name keeps the dialog open and adds no file.
        enter("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, files().getChildCount());
        click("btn_pc_save");
        enter("Bass.v2");
        assertEquals(2, files().getChildCount());
        String first = ((TextView) files().getChildAt(0)).getText().toString();
        // A dot inside the name is accepted, and since list order is not fixed, either row may
        // hold it.
        assertEquals("Bass.v2", first.equals("Mine") ? ((TextView) files().getChildAt(1)).getText().toString() : first);

        // Remembers the current slot name to show that rejected names change nothing.
        String name = CsysMess.Dm.PstNames[SaveFragment.pindex];
        click("btn_dev_save");
        enter("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A 21-letter name is refused with the LongName toast.
        enter("ABCDEFGHIJKLMNOPQRSTU");
        assertEquals(toast(R.string.LongName), ShadowToast.getTextOfLatestToast());
        assertEquals(name, CsysMess.Dm.PstNames[SaveFragment.pindex]);
    }
}
