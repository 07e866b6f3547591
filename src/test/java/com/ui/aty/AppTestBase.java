package com.ui.aty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.clj.fastble.Amplifier;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.mode.P_Gain;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user would (Bluetooth on, permissions granted, the stand-in amplifier in
 * range; the README's start uses it too) and connects to the amplifier through the scan dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public abstract class AppTestBase {
    protected Amplifier amp;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void startApp() {
        // A new amplifier in its factory state for each test; it keeps its settings through the test.
        amp = new Amplifier("Car Music", "C4:7F:0E:F1:01:01");
        // Code that reads IN_RANGE entry 0 sees this fresh amplifier.
        Amplifier.IN_RANGE.set(0, amp);
        // Static fields outlive a test, so they are set again before every start.
        ReflectionHelpers.setStaticField(MainActivity.class, "_isIniti", true);
        ReflectionHelpers.setStaticField(MainActivity.class, "_isAdmin", false);
        Application app = RuntimeEnvironment.getApplication();
        // Deleting the saved settings file makes every start one without saved settings.
        new File(app.getFilesDir(), "sysset.set").delete();
        // Granted before setup so the app never has to ask.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() does not give the window focus; this does, as a user's screen would.
        controller.windowFocusChanged(true);
        main = controller.get();
        idle(500);
    }

    @After
    public void stopApp() {
        // The activity goes first, then the link and the static model. Null checks cover tests
        // that never connected.
        controller.pause().stop().destroy();
        if (CsysMess.Ble != null) {
            CsysMess.Ble.disconnectAllDevice();
        }
        if (CsysMess.Dm != null) {
            CsysMess.Dm.Online = false;
        }
        if (CsysMess.Bo != null) {
            CsysMess.Bo.ShutDown();
        }
    }

    /** Picks the amplifier in the open scan dialog and waits for the read-back to end. */
    protected void connect() {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // Five seconds for the scan to list the amplifier, then up to sixty for the read-back that
        // follows the tap.
        waitFor(() -> list.getAdapter().getCount() > 0, 5);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> CsysMess.Dm.Online && !ShadowDialog.getLatestDialog().isShowing(), 60);
    }

    /** Opens the options screen with the main screen's options button, as a user does, and gives it focus. */
    protected ActivityController<OptActivity> openOptions() {
        main.findViewById(R.id.btn_opt).performClick();
        // Robolectric records the started activity without running it, so the options screen is
        // built here from that intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<OptActivity> opt = Robolectric.buildActivity(OptActivity.class, intent).setup();
        opt.windowFocusChanged(true);
        idle(100);
        return opt;
    }

    /** The view of the options screen's fragment of the given class. */
    protected static View fragmentView(OptActivity opt, Class<?> cls) {
        for (Fragment f : opt.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        // A missing fragment fails the test instead of returning null.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Taps the row showing text in the list of the latest dialog. */
    protected static void pickRow(String text) {
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // Only children already laid out are searched, so a row scrolled out of view is not found.
        idle(50);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView row = lv.getChildAt(i).findViewById(R.id.typeTextview);
            if (row != null && row.getText().toString().equals(text)) {
                // The child index and the adapter position differ once the list has scrolled.
                int pos = lv.getPositionForView(row);
                lv.performItemClick(lv.getChildAt(i), pos, lv.getItemIdAtPosition(pos));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Runs clobber on the model, sends get to the amplifier and waits until its answer makes cond true. */
    protected static void askDevice(Runnable clobber, byte[] get, BooleanSupplier cond) {
        // The clobber makes the model differ from what cond expects, so cond can only become true
        // from the amplifier's answer.
        clobber.run();
        CsysMess.Bo.Write(get);
        waitFor(cond, 10);
    }

    /** Sets output 0's gain and sends it as the Channel tab does, then waits until the amplifier holds it. */
    protected static void sendGain(int gain) {
        P_Gain g = CsysMess.Dm.ChGainList.get("Out0");
        g.Gain = (short) gain;
        // With true the frame is sent from here; with false it is only returned, which is how
        // askDevice gets its get frame.
        AmFunBuild.ChGainSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, (byte) 0, g, true);
        // 1 is not a gain these tests send, so cond cannot already hold before the answer arrives.
        askDevice(() -> g.Gain = 1, AmFunBuild.ChGainGet(CsysMess.Dm.DevInfo.ProId, (byte) 0, (byte) 0, false), () -> g.Gain == gain);
    }

    /** Lets the app's java.util.Timer tasks (real time) run, then idles the looper. */
    protected static void runTimers(long ms) {
        try {
            // java.util.Timer runs on its own thread in real time, which looper idling does not
            // advance.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idle(200);
    }

    /** Runs the main looper in small steps until cond holds, for at most the given seconds. */
    protected static void waitFor(BooleanSupplier cond, int seconds) {
        // SystemClock advances with idleFor, so this counts looper time: ten seconds is at most
        // 200 steps of 50 ms.
        long end = SystemClock.uptimeMillis() + seconds * 1000L;
        while (!cond.getAsBoolean() && SystemClock.uptimeMillis() < end) {
            idle(50);
        }
        // Checked once more so a timeout fails with "timed out".
        assertTrue("timed out", cond.getAsBoolean());
    }

    protected static void idle(long ms) {
        // Moves the looper clock on. The short real sleep lets other threads, such as the link's,
        // make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
