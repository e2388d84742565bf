/*
 * Fetches a JSON object by HTTP GET with Volley and hands a list of AppItem back to the Context
 * that asked for it. A response is saved raw through SplashConfig.save, its "privacy_link" and
 * "ac_link" values are copied into SplashConfig fields, and its "data" array is passed through
 * parseApps. Every outcome is delivered by casting that Context to DataListener, so the Context
 * must implement the interface. Failures arrive as a null list.
 */
package com.raltania.touchscreenrepair.SplashExit.e;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.raltania.touchscreenrepair.SplashExit.b.SplashConfig;
import com.raltania.touchscreenrepair.SplashExit.d.AppItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashDataLoader {
    DataListener listener;
    private static RequestQueue queue;

    public interface DataListener {
        /**
         * isExit echoes the flag given to fetchSplash. A null list means fetching or parsing
         * failed.
         */
        public void onDataLoaded(ArrayList<AppItem> apps, boolean isExit);
    }

    /**
     * Each element needs the string keys "application_name", "application_link" and "icon_link".
     * One bad element makes the whole result null rather than a partial list, and an empty array
     * gives an empty list. Example: two elements, the second lacking "icon_link", return null.
     */
    public ArrayList<AppItem> parseApps(JSONArray data){
        ArrayList<AppItem> apps = null;
        try {
            apps = new ArrayList<>();
            for (int i=0; i < data.length();i++){
                AppItem app = new AppItem();
                app.setName(data.getJSONObject(i).getString("application_name"));
                app.setLink(data.getJSONObject(i).getString("application_link"));
                app.setIconLink(data.getJSONObject(i).getString("icon_link"));
                apps.add(app);
            }

        }catch (Exception e){
            return null;
        }
        return apps;
    }

    public void fetchSplash(final Context context, String type, final boolean isExit) {
        try{
            // One queue, made on the first call, serves every later call.
            if (queue == null)
                queue = Volley.newRequestQueue(context.getApplicationContext());
            // The URL is plain concatenation, so any separator must already be in baseUrl, type or
            // urlSuffix.
            String url = SplashConfig.baseUrl + type + SplashConfig.urlSuffix;

            final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
                    url, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse v splash", response.toString());
                                if (response != null) {
                                    // Exit and splash responses are stored under separate keys.
                                    if (isExit)
                                        SplashConfig.save(context, "exit_json", response.toString());
                                    else
                                        SplashConfig.save(context, "splash_json", response.toString());
                                    // getString throws on a missing key, which sends control to
                                    // the catch and null to the listener, after the response has
                                    // already been saved.
                                    SplashConfig.privacyLink = response.getString("privacy_link");
                                    SplashConfig.acLink = response.getString("ac_link");

                                    JSONArray apps = response.getJSONArray("data");
                                    if(apps != null){
                                        listener = (DataListener) context;
                                        // parseApps may itself return null, so a successful
                                        // request can still deliver null.
                                        listener.onDataLoaded(parseApps(apps), isExit);
                                    }
                                } else {
                                    listener = (DataListener) context;
                                    listener.onDataLoaded(null, isExit);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                listener = (DataListener) context;
                                listener.onDataLoaded(null, isExit);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Error: " + error.getMessage());
                    listener = (DataListener) context;
                    // Network and HTTP errors reach the listener the same way, as a null list.
                    listener.onDataLoaded(null, isExit);
                }
            });
            queue.add(jsonObjRequest);

        }catch (Exception e){
            e.printStackTrace();
            // Failures while building or queueing the request are reported at once, on the calling
            // thread.
            listener = (DataListener) context;
            listener.onDataLoaded(null, isExit);
        }
    }
}
