/*
 * Checks the splash and exit flow against a local HTTP server that answers each request path from
 * the answers map, so each test puts the JSON for /splash.json or /exit.json before starting the
 * activity. The server starts on a free port before each test and baseUrl is pointed at it;
 * baseUrl is static, so that change outlives the test. Results are awaited with Idle.until, not
 * read right after setup.
 */
package com.raltania.touchscreenrepair.SplashExit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.raltania.touchscreenrepair.Idle;
import com.raltania.touchscreenrepair.R;
import com.raltania.touchscreenrepair.SplashExit.a.SplashActivity;
import com.raltania.touchscreenrepair.SplashExit.b.SplashConfig;
import com.raltania.touchscreenrepair.SplashExit.e.SplashDataLoader;
import com.raltania.touchscreenrepair.set1.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Uses the same file name as SplashConfig.save, so the test can check what the loader stored.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("splash_pref", Context.MODE_PRIVATE);
    private HttpServer server;

    /**
     * Lets JSON be written with single quotes inside Java strings; any apostrophe in the input
     * also becomes a double quote.
     */
    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    private static String answer(String first, String second) {
        return json("{'privacy_link':'http://privacy/','ac_link':'http://ac/','data':["
                + "{'application_name':'" + first + "','application_link':'market://" + first + "','icon_link':'i'},"
                + "{'application_name':'" + second + "','application_link':'market://" + second + "','icon_link':'i'}]}");
    }

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build baseUrl.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Only the path is looked up, so each test must put an answer for every path the
            // activity will request.
            byte[] body = answers.get(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        SplashConfig.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * The adapter is set only once the loader has reported, so waiting for it waits for the load,
     * with or without apps.
     */
    private static ListView loadedList(SplashActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.apps);
        Idle.until(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void launcherListsSplashAppsAndOpensTheTappedOne() throws Exception {
        answers.put("/splash.json", answer("Alpha", "Beta"));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ListView list = loadedList(activity);
        assertEquals(2, list.getCount());
        assertEquals("Alpha", list.getItemAtPosition(0));
        assertEquals("Beta", list.getItemAtPosition(1));
        // The reply is parsed and printed again with JSONObject so that its formatting matches the
        // stored text.
        assertEquals(new JSONObject(answers.get("/splash.json")).toString(), prefs.getString("splash_json", null));
        assertEquals("http://privacy/", SplashConfig.privacyLink);
        assertEquals("http://ac/", SplashConfig.acLink);

        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://Beta", view.getDataString());
    }

    @Test
    public void backFromCalibrationShowsExitAppsAndExitFinishes() throws Exception {
        answers.put("/splash.json", answer("Alpha", "Beta"));
        answers.put("/exit.json", answer("Gamma", "Delta"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        loadedList(splash);
        splash.findViewById(R.id.start).performClick();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // The calibration is built from the very intent the splash started, and backing out of it
        // must finish it with RESULT_OK.
        MainActivity calibration = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        calibration.onBackPressed();
        assertTrue(calibration.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(calibration).getResultCode());
        // Robolectric does not pass the result back on its own, so it is delivered here to trigger
        // the exit fetch.
        shadowOf(splash).receiveResult(started, Activity.RESULT_OK, null);
        // The stored exit JSON marks that the exit load has run.
        Idle.until(() -> prefs.contains("exit_json"));

        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertArrayEquals(new CharSequence[]{"Gamma", "Delta"}, shadowOf(exit).getItems());
        shadowOf(exit).clickOnItem(0);
        assertEquals("market://Gamma", shadowOf(splash).getNextStartedActivity().getDataString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.until(splash::isFinishing);
    }

    @Test
    public void noAppsWhenTheAnswerLacksDataOrTheServerIsDown() throws Exception {
        // A reply without data still sets an adapter, with zero rows, and so does a stopped
        // server, where the request fails.
        answers.put("/splash.json", json("{'privacy_link':'p','ac_link':'a'}"));
        assertEquals(0, loadedList(Robolectric.buildActivity(SplashActivity.class).setup().get()).getCount());
        server.stop(0);
        assertEquals(0, loadedList(Robolectric.buildActivity(SplashActivity.class).setup().get()).getCount());

        SplashDataLoader loader = new SplashDataLoader();
        // parseApps gives null when an entry lacks icon_link, but an empty list for an empty
        // array.
        assertNull(loader.parseApps(new JSONArray(json("[{'application_name':'A','application_link':'l'}]"))));
        assertEquals(0, loader.parseApps(new JSONArray()).size());
    }
}
