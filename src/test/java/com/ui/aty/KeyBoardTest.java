package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The numeric keypad, started with Min, Max and Val as a caller would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyBoardTest.DeviceFocus.class)
public class KeyBoardTest {
    /**
     * The host's part: a device answers getCurrentFocus() with the window's focused view (here the one the
     * layout's requestFocus gave focus at inflation); Robolectric's own answer is only a view set by the test.
     */
    @Implements(Activity.class)
    public static class DeviceFocus extends ShadowActivity {
        /**
         * The real Activity this shadow stands beside, needed to reach its window.
         */
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected View getCurrentFocus() {
            return activity.getWindow().getCurrentFocus();
        }
    }

    private KeyBoard kb;

    private KeyBoard start(float min, float max, float val) {
        // KeyBoard reads these statics when it is created, so they are set before the activity is
        // built.
        KeyBoard.Min = min;
        KeyBoard.Max = max;
        KeyBoard.Val = val;
        kb = Robolectric.buildActivity(KeyBoard.class).setup().get();
        return kb;
    }

    @Test
    public void returnsTheTypedNumberClampedWithResultOne() {
        start(20, 20000, 100);
        assertEquals("100", shown());
        press("0", "0", "0");
        // Typing is not clamped; only OK clamps, so 100000 shows as typed.
        assertEquals("100000", shown());
        press("OK");
        assertTrue(kb.isFinishing());
        assertEquals(1, shadowOf(kb).getResultCode());
        assertEquals(20000f, shadowOf(kb).getResultIntent().getFloatExtra("val", 0), 0);
        // OK also writes the clamped value back to the static Val.
        assertEquals(20000f, KeyBoard.Val, 0);
    }

    @Test
    public void signPointAndDeleteRulesAndClampToMin() {
        start(0, 10, 2.5f);
        assertEquals("2.5", shown());
        // Three Del clear "2.5"; with Min 0 the minus is not kept; a point before any digit and a
        // second point are dropped, leaving "1.5".
        press("Del", "Del", "Del", "-", ".", "1", ".", ".", "5");
        assertEquals("1.5", shown());
        start(-5, 10, 0);
        // Pressing minus twice still leaves -7.5, which OK clamps up to Min -5.
        press("Del", "-", "-", "7", ".", "5", "OK");
        assertEquals(-5f, shadowOf(kb).getResultIntent().getFloatExtra("val", 0), 0);
    }

    @Test
    public void showsLargeAndTinyValuesInPlainDigits() {
        // Float.toString would give "1.0E7" and "5.0E-4"; the keypad must show plain digits.
        start(0, 2e7f, 1e7f);
        assertEquals("10000000", shown());
        start(0, 1, 0.0005f);
        assertEquals("0.0005", shown());
    }

    private String shown() {
        return ((TextView) kb.findViewById(R.id.txt_key_val)).getText().toString();
    }

    /** Taps the keys named by their tag, or by their text where they have no tag. */
    private void press(String... keys) {
        View root = kb.getWindow().getDecorView();
        for (String key : keys) {
            // Keys with a tag are found by it; the rest by their text, and the first match is
            // taken.
            View b = root.findViewWithTag(key);
            if (b == null) {
                ArrayList<View> found = new ArrayList<>();
                root.findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
                b = found.get(0);
            }
            b.performClick();
        }
    }
}
