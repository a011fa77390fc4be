/*
 * Bridges JavaScript in the web page hosted by embedWebActivity to native code. closeWindows
 * finishes the activity according to its "parent" extra, and when that is FloatWebActivity it also
 * tells observers through ObservableObject. addPoint parses a payment-result JSON string, forwards
 * a rebuilt JSON string from the first Info entry to Launcher._callback, and finishes the activity
 * with result -99 whether it succeeds or fails.
 */
package com.telvinex.gftc;

import EvneLia.DataMessage;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class embedwebInterface {
    private embedWebActivity _activity = null;

    public embedwebInterface(embedWebActivity activity) {
        _activity = activity;
    }

    @JavascriptInterface
    public void closeWindows() {
        // JavascriptInterface methods run on a WebView background thread, so finishing the
        // activity and notifying observers are posted to the UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any "parent" value other than the two handled here leaves the activity open.
                if (_activity.getIntent().getExtras().getString("parent").equals("FloatWebActivity")) {
                    _activity.finish();
                    // Clears the flag and then sends a DataMessage tagged FloatWebActivity with
                    // data 1.
                    FloatWindowActivity.bShowWebViewed = false;
                    DataMessage mess = new DataMessage();
                    mess.setTag("FloatWebActivity");
                    mess.setData(1);
                    ObservableObject.getInstance().updateValue(mess);
                }
                else if (_activity.getIntent().getExtras().getString("parent").equals("MycardwalletActivity")) {
                    _activity.finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void addPoint(String Paykind, int Price, String GameId, String TransationId, String TempJson) {
        try {
            JSONObject objTempJson = new JSONObject(TempJson);
            String pay = objTempJson.getString("Pay");
            // Serv is read only to require the key; if it is missing, a JSONException jumps to the
            // catch.
            objTempJson.getString("Serv");
            String Point = objTempJson.getString("Point");
            JSONArray Info = objTempJson.getJSONArray("Info");
            // 只處理第一個項目
            for (int i = 0; i < Info.length(); i++) {
                String itemid = Info.getJSONObject(i).getString("item");

                // Point is inserted without quotes, so it must be numeric text for the output to
                // parse as JSON.
                String output = String.format(Locale.TAIWAN, "{\"Paykind\":\"%s\",\"GameId\":\"%s\",\"item\":\"%s\",\"price\":%s,\"TransationId\":\"%s\"}",
                        pay, LoginActivity.UserGameId, itemid, Point, TransationId);

                Launcher._callback.MycardCallback(output);
                Toast.makeText(_activity, "恭喜您，儲值成功。", Toast.LENGTH_SHORT).show();
                _activity.setResult(-99);

                _activity.finish();
                return;
            }
            // Reached only when Info is empty, and it routes into the same failure path.
            throw new Exception("no item found");
        } catch (Exception e) {
            Log.e("embedWebActivity", e.toString());
            _activity.setResult(-99);

            _activity.finish();
            return;
        }
    }
}
