/*
 * Runs a timed tap test over four quadrant views and then a staged calibration sequence. Start
 * calls startSampling, which highlights the top-left quadrant and gives only it a touch listener.
 * A press released within 100 ms starts SamplingTask, whose onPostExecute calls advanceState to
 * write the press time into that quadrant and pass the listener on to top-right, bottom-left and
 * bottom-right in turn. The fields state (current quadrant, 1 to 4) and sampleIndex (round, 1 to
 * 3) are shared by onTouch, advanceState and both tasks. After the third round CalibrationTask
 * runs, saves its finish time as "last_calibrated" in shared preferences, and resets the screen
 * for another run.
 */
package com.raltania.touchscreenrepair.set1;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltania.touchscreenrepair.R;

import java.text.SimpleDateFormat;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnTouchListener {
    private Button startButton;
    private TextView statusText;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private QuadrantLayout topLeft, topRight, bottomLeft, bottomRight;
    /**
     * Press length in ms of the last accepted tap. onTouch sets it, and advanceState writes it out
     * once SamplingTask ends.
     */
    private long touchDuration;
    /**
     * Current round, 1 to 3. It is also the result row passed to QuadrantLayout.setValue.
     */
    private int sampleIndex;
    /**
     * Active quadrant: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right. SamplingTask picks
     * its message from it, and advanceState moves it on.
     */
    private int state;
    private AlertDialog invalidGestureDialog, howItWorksDialog, helpDialog;
    /**
     * A 12-hour clock with an AM/PM marker, used for the last-calibrated status line.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
    /**
     * Each SamplingTask replaces it in onPreExecute. It is a field so that onPostExecute and
     * onProgressUpdate reach the same dialog.
     */
    Dialog loadingDialog;

    private void showResponseTime(QuadrantLayout qL, int index, long responseTime) {
        // For example, index 2 with 87 writes "87 ms" into the second row.
        qL.setValue(index, responseTime + " ms");
    }

    private void showInvalidGestureMessage(String message) {
        invalidGestureDialog.setMessage(message);
        invalidGestureDialog.show();
    }

    private void startCalibrationIfNeeded() {
        long dateMillis = prefs.getLong("last_calibrated", 0);
        if (dateMillis != 0) {
            long diffMillis = System.currentTimeMillis() - dateMillis;
            // Whole days since the stored time, truncated: 36 hours is 129,600,000 ms, or 1.5
            // days, which gives 1.
            int diffDays = (int) (diffMillis / (1000f * 60 * 60 * 24));
        }
        // Sampling starts whatever the stored date is.
        startSampling();
    }

    private void showFirstTimeDialog() {
        if (prefs.getBoolean("first_time", true)) {
            // The flag is cleared before the dialog appears, so only a launch that still reads the
            // default true shows it.
            prefs.edit().putBoolean("first_time", false).apply();
            howItWorksDialog.show();
        }
    }

    /**
     * Must run before any dialog is shown, which is why onCreate calls it first.
     */
    private void createDialogs() {
        invalidGestureDialog = new AlertDialog.Builder(this).setPositiveButton(R.string.ok, okListener).setTitle(R.string.invalid_gesture).create();

        howItWorksDialog = new AlertDialog.Builder(this).setPositiveButton(R.string.ok, okListener).setTitle(R.string.how_it_works_title).create();
        howItWorksDialog.setView(getLayoutInflater().inflate(R.layout.how_it_works_layout, null));

        helpDialog = new AlertDialog.Builder(this).setPositiveButton(R.string.ok, okListener)
                .setTitle(R.string.help_title).setMessage(getString(R.string.help_msg)).create();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

    }

    private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // All three dialogs share this listener, and OK simply closes them.
            dialog.cancel();

        }
    };

    /**
     * Runs on the main thread after each SamplingTask. Each case writes touchDuration into row
     * sampleIndex of the quadrant just tapped, removes its touch listener, hides its prompt and
     * greys it. It then arms the next quadrant, so only one quadrant takes taps at a time.
     */
    private void advanceState() {
        switch (state) {
            case 1:
                showResponseTime(topLeft, sampleIndex, touchDuration);
                topLeft.setOnTouchListener(null);
                topLeft.hideTapContainer();
                topLeft.setNormal();
                topRight.setOnTouchListener(MainActivity.this);
                topRight.showTapContainer();
                topRight.setHighlighted();
                state = 2;
                break;
            case 2:
                showResponseTime(topRight, sampleIndex, touchDuration);
                topRight.setOnTouchListener(null);
                topRight.hideTapContainer();
                topRight.setNormal();

                bottomLeft.setOnTouchListener(MainActivity.this);
                bottomLeft.showTapContainer();
                bottomLeft.setHighlighted();
                state = 3;
                break;
            case 3:
                showResponseTime(bottomLeft, sampleIndex, touchDuration);
                bottomLeft.setOnTouchListener(null);
                bottomLeft.hideTapContainer();
                bottomLeft.setNormal();

                bottomRight.setOnTouchListener(MainActivity.this);
                bottomRight.showTapContainer();
                bottomRight.setHighlighted();
                state = 4;
                break;
            case 4:
                showResponseTime(bottomRight, sampleIndex, touchDuration);
                bottomRight.setOnTouchListener(null);
                bottomRight.hideTapContainer();
                bottomRight.setNormal();
                // Rounds 1 and 2 restart at top-left with the next round number, and after round 3
                // the calibration runs. Example: sampleIndex 2 becomes 3 and the status reads
                // "Sample 3".
                if (sampleIndex < 3) {
                    topLeft.setOnTouchListener(MainActivity.this);
                    topLeft.showTapContainer();

                    sampleIndex++;

                    statusText.setText("Sample " + sampleIndex);
                    topLeft.setHighlighted();
                } else
                    new CalibrationTask().execute();
                // Reset in both branches, so the next round or a new run starts at top-left.
                state = 1;
                break;
        }
    }

    /**
     * Start stays disabled from here until CalibrationTask finishes, so a second run cannot
     * overlap this one.
     */
    private void startSampling() {
        showResultContainers();
        progressDialog.setTitle(R.string.please_wait);
        helpDialog.show();
        topLeft.showTapContainer();
        statusText.setText("Sample 1");
        topLeft.setOnTouchListener(MainActivity.this);
        topLeft.setHighlighted();
        state = 1;
        sampleIndex = 1;
        startButton.setEnabled(false);
    }

    private void showResultContainers() {
        topLeft.showResultContainer();
        topRight.showResultContainer();
        bottomLeft.showResultContainer();
        bottomRight.showResultContainer();
    }

    /**
     * Clears all three rows in each of the four quadrants so the next run starts blank.
     */
    private void resetQuadrants() {
        topLeft.hideResultContainer();
        topRight.hideResultContainer();
        bottomLeft.hideResultContainer();
        bottomRight.hideResultContainer();
        topLeft.setValue(1, "");
        topLeft.setValue(2, "");
        topLeft.setValue(3, "");
        topRight.setValue(1, "");
        topRight.setValue(2, "");
        topRight.setValue(3, "");
        bottomLeft.setValue(1, "");
        bottomLeft.setValue(2, "");
        bottomLeft.setValue(3, "");
        bottomRight.setValue(1, "");
        bottomRight.setValue(2, "");
        bottomRight.setValue(3, "");
    }

    private void showLastCalibrated() {
        long dateMillis = prefs.getLong("last_calibrated", 0);
        // Zero is the default for never calibrated, and in that case the status text is left as it
        // is.
        if (dateMillis != 0)
            statusText.setText(getString(R.string.last_calibrated) + dateFormat.format(dateMillis));
    }

    @Override
    public void onBackPressed() {
        // Finishes with RESULT_OK in place of the default back handling.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
                startCalibrationIfNeeded();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Dialogs and preferences are set up before showFirstTimeDialog and showLastCalibrated,
        // which both use them.
        createDialogs();
        prefs = getSharedPreferences("my_pref", MODE_PRIVATE);
        startButton = (Button) findViewById(R.id.start);
        startButton.setOnClickListener(this);
        topLeft = (QuadrantLayout) findViewById(R.id.oneone);
        topRight = (QuadrantLayout) findViewById(R.id.onetwo);
        bottomLeft = (QuadrantLayout) findViewById(R.id.twoone);
        bottomRight = (QuadrantLayout) findViewById(R.id.twotwo);
        statusText = (TextView) findViewById(R.id.status);
        showFirstTimeDialog();
        showLastCalibrated();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the release acts. Returning true below, for ACTION_DOWN as well, is what keeps the
        // rest of the gesture coming to this handler.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The press length comes from the event times, both in uptime ms. Example: down at
            // 5000 and up at 5080 gives 80, which is accepted. Up at 5150 gives 150, which is
            // rejected.
            touchDuration = event.getEventTime() - event.getDownTime();
            if (touchDuration <= 100)
                new SamplingTask().execute();
            else
                showInvalidGestureMessage(getString(R.string.invalid_gesture_msg));
        }
        return true;
    }


    /**
     * Waits 5, 7 and 6 seconds in turn, 18 seconds in all, updating the dialog message between
     * waits and then closing it. An interrupted wait is logged and the sequence continues.
     */
    private class CalibrationTask extends AsyncTask<Void, String, Void> {

        /**
         * Shadows the activity's field of the same name. This dialog is created and shown in
         * onPreExecute.
         */
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress(getString(R.string.calc_reduced_rt));
            try {
                Thread.sleep(7000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress(getString(R.string.apply_rt));

            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A null argument reaches onProgressUpdate as a null array, which cancels the dialog.
            publishProgress(null);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The timestamp is stored only once all waits are done. The screen then shows it and
            // resets for a new run.
            prefs.edit().putLong("last_calibrated", System.currentTimeMillis()).apply();
            showLastCalibrated();
            startButton.setEnabled(true);
            resetQuadrants();
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (values != null && !TextUtils.isEmpty(values[0])) {
                progressDialog.setMessage(values[0]);
            } else {
                progressDialog.cancel();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setCancelable(false);
            String deviceName = "";
            // Empty parts are skipped. With an empty manufacturer, the title starts with the space
            // before the model.
            if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
                deviceName += Build.MANUFACTURER;
            }
            if (!TextUtils.isEmpty(Build.MODEL)) {
                deviceName += " " + Build.MODEL;
            }
            progressDialog.setTitle(deviceName + "\nAndroid version : " + Build.VERSION.RELEASE);

            progressDialog.setMessage(getString(R.string.calc_calib_values));
            progressDialog.show();
        }
    }

    /**
     * Shows a non-cancelable overlay with a message chosen by state and sampleIndex, waits, then
     * lets advanceState move on. Each quadrant waits 5 seconds, and the last quadrant waits 10
     * when another round follows.
     */
    private class SamplingTask extends AsyncTask<Void, String, Void> {
        private TextView messageText;
        private ProgressBar progressBar;


        @SuppressLint("ResourceType")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Translucent, untitled and not cancelable, so the user cannot dismiss it while the
            // task runs.
            loadingDialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.progressdilogforcustom);
            loadingDialog.setCancelable(false);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressBar = loadingDialog.findViewById(R.id.llprogress);
            messageText = loadingDialog.findViewById(R.id.lltxt);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // state is set on the main thread before execute and is only read in this method.
            switch (state) {
                case 1:
                    publishProgress(getString(R.string.prep_area_2) + sampleIndex + getString(R.string.resp_time_collection));
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    publishProgress(getString(R.string.prep_area_3) + sampleIndex + getString(R.string.resp_time_collection));
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    publishProgress(getString(R.string.prep_area_4) + sampleIndex + getString(R.string.resp_time_collection));
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    publishProgress(getString(R.string.analyzing_sample) + sampleIndex + getString(R.string.values));
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (sampleIndex < 3) {
                        // Announces the next round as sampleIndex + 1, because advanceState
                        // increments sampleIndex only afterwards.
                        publishProgress(getString(R.string.prep_area_1) + (sampleIndex + 1) + getString(R.string.resp_time_collection));
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    // For a state outside 1 to 4 nothing is published, and the dialog is still
                    // dismissed in onPostExecute.
                    return null;
            }
            publishProgress(null);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before advanceState arms the next quadrant.
            loadingDialog.dismiss();
            advanceState();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // A message is shown in the dialog; a null or empty one cancels it.
            if (values != null && !TextUtils.isEmpty(values[0])) {
                messageText.setText(values[0]);
                loadingDialog.show();
            } else {
                loadingDialog.cancel();
            }
        }
    }

}
