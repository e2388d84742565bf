/*
 * Shows the splash list and later the exit dialog through callbacks on this one object. The loader
 * reports both lists to onDataLoaded, the list rows and start button come to the two click
 * handlers, and the calibration result arrives in onActivityResult. splashApps and exitApps keep
 * each list in the same order as the names shown, so a tapped position maps straight back to its
 * AppItem.
 */
package com.raltania.touchscreenrepair.SplashExit.a;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltania.touchscreenrepair.R;
import com.raltania.touchscreenrepair.SplashExit.d.AppItem;
import com.raltania.touchscreenrepair.SplashExit.e.SplashDataLoader;
import com.raltania.touchscreenrepair.set1.MainActivity;

import java.util.ArrayList;

/**
 * The launcher. It lists the splash apps, starts the calibration, and once that returns RESULT_OK
 * shows the exit apps in a dialog whose Exit button finishes.
 */
public class SplashActivity extends AppCompatActivity implements SplashDataLoader.DataListener,
        View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
    private static final int CALIBRATION_REQUEST = 1;
    private ListView appList;
    private ArrayList<AppItem> splashApps, exitApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        appList = (ListView) findViewById(R.id.apps);
        appList.setOnItemClickListener(this);
        findViewById(R.id.start).setOnClickListener(this);
        // The splash fetch starts at creation; until it reports back, splashApps stays null and
        // the list has no adapter.
        new SplashDataLoader().fetchSplash(this, "splash", false);
    }

    @Override
    public void onDataLoaded(ArrayList<AppItem> apps, boolean isExit) {
        // null means no apps.
        if (apps == null)
            apps = new ArrayList<>();
        // names[i] mirrors apps.get(i), so a row or dialog item index is also the index into the
        // kept list.
        String[] names = new String[apps.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = apps.get(i).getName();
        if (isExit) {
            exitApps = apps;
            // The items and the Exit button share this listener, and onClick below tells them
            // apart by which.
            new AlertDialog.Builder(this).setTitle(R.string.exit).setItems(names, this)
                    .setPositiveButton(R.string.exit, this).show();
        } else {
            splashApps = apps;
            appList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        }
    }

    private void openApp(AppItem app) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openApp(splashApps.get(position));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item clicks pass their index, 0 or more, while BUTTON_POSITIVE is a negative constant,
        // so the two never collide; tapping the second exit app passes 1 and opens
        // exitApps.get(1).
        if (which == DialogInterface.BUTTON_POSITIVE)
            finish();
        else
            openApp(exitApps.get(which));
    }

    @Override
    public void onClick(View v) {
        startActivityForResult(new Intent(this, MainActivity.class), CALIBRATION_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled calibration, fetches nothing and leaves the screen
        // as it is.
        if (requestCode == CALIBRATION_REQUEST && resultCode == RESULT_OK)
            new SplashDataLoader().fetchSplash(this, "exit", true);
    }
}
