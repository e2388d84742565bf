/*
 * Drives the calibration screen with synthetic touches on its four cells, areas 1 to 4, and checks
 * the dialog texts, the per-cell result rows and what is saved to my_pref. Each calibration takes
 * three samples of four taps, one per area in order, and only the cell whose turn it is listens
 * for touches. Presses of 97 to 100 ms are accepted, while a 101 ms press brings the
 * invalid-gesture dialog.
 */
package com.raltania.touchscreenrepair.set1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raltania.touchscreenrepair.Idle;
import com.raltania.touchscreenrepair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Indexed by area minus one; the order matters because the areas are armed in this order.
     */
    private static final int[] CELLS = {R.id.oneone, R.id.onetwo, R.id.twoone, R.id.twotwo};
    /**
     * Holds the per-cell result row for each sample, indexed by sample minus one.
     */
    private static final int[] ROWS = {R.id.val1, R.id.val2, R.id.val3};
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", Context.MODE_PRIVATE);

    /**
     * Sends a single ACTION_UP whose event time minus its down time equals duration, so a duration
     * of 97 makes a 97 ms press.
     */
    private static void tap(View cell, long duration) {
        cell.dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + duration, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static MainActivity startCalibration() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pressing start arms the first cell.
        activity.findViewById(R.id.start).performClick();
        return activity;
    }

    @Test
    public void howItWorksShowsOnFirstStartOnlyAndLastCalibratedDateShows() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(intro.isShowing());
        assertEquals("How it works", shadowOf(intro).getTitle());

        // A fixed epoch millisecond value; the status is expected in the device's default time
        // zone, formatted with the same SimpleDateFormat pattern.
        long calibrated = 1700000000000L;
        prefs.edit().putLong("last_calibrated", calibrated).commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shown dialogs accumulate within a test, so a count of 1 means the second start opened no
        // intro.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Last calibrated: " + new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(calibrated),
                ((TextView) again.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void twelveShortTapsInOrderFillEveryCellThenCalibrate() throws Exception {
        MainActivity activity = startCalibration();
        for (int sample = 1; sample <= 3; sample++) {
            for (int area = 1; area <= 4; area++) {
                View cell = activity.findViewById(CELLS[area - 1]);
                // Durations of 97 to 100 ms, one per area, let each row's text show which tap it
                // came from.
                tap(cell, 96 + area);
                TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lltxt);
                String expected = area < 4
                        ? "Area " + (area + 1) + ": preparing sample " + sample + " response time collection…"
                        : "Analyzing sample " + sample + " values…";
                Idle.until(() -> message.getText().toString().equals(expected));
                // After the fourth area of samples 1 and 2, the message moves on from analyzing to
                // area 1 of the next sample; after sample 3 the calculation dialog comes instead.
                if (area == 4 && sample < 3) {
                    String next = "Area 1: preparing sample " + (sample + 1) + " response time collection…";
                    Idle.until(() -> message.getText().toString().equals(next));
                }
                TextView row = (TextView) cell.findViewById(ROWS[sample - 1]);
                Idle.until(() -> row.length() > 0);
                assertEquals((96 + area) + " ms", row.getText().toString());
            }
        }
        Dialog calibration = ShadowDialog.getLatestDialog();
        assertEquals("Calculating calibration values…", shadowOf((AlertDialog) calibration).getMessage());
        // Saving last_calibrated shows that the calculation has finished; by then the dialog is
        // closed and the cells are reset for another run.
        Idle.until(() -> prefs.contains("last_calibrated"));
        assertFalse(calibration.isShowing());
        assertTrue(((TextView) activity.findViewById(R.id.status)).getText().toString().startsWith("Last calibrated: "));
        assertTrue(activity.findViewById(R.id.start).isEnabled());
        for (int cell : CELLS) {
            assertEquals(View.GONE, activity.findViewById(cell).findViewById(R.id.rtContainer).getVisibility());
            assertEquals("", ((TextView) activity.findViewById(cell).findViewById(R.id.val1)).getText().toString());
        }
    }

    @Test
    public void longPressShowsInvalidGestureAndKeepsTheCellArmed() {
        MainActivity activity = startCalibration();
        View topLeft = activity.findViewById(R.id.oneone);
        tap(topLeft, 101);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Invalid gesture", shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.invalid_gesture_msg), shadowOf(dialog).getMessage());
        // The long press leaves the activity as the cell's touch listener, and the second cell is
        // still unarmed.
        assertSame(activity, shadowOf(topLeft).getOnTouchListener());
        assertNull(shadowOf(activity.findViewById(R.id.onetwo)).getOnTouchListener());
    }
}
