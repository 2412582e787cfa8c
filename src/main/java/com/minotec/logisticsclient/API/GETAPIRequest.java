package com.minotec.logisticsclient.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** GETs a full URL and hands the JSON reply on. */
public class GETAPIRequest {

    public void request(Context context, final FetchDataListener listener, String url) throws JSONException {
        POSTAPIRequest.send(context, listener, new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                response -> listener.onFetchComplete(response), error -> listener.onFetchFailure(message(error))));
    }

    static String message(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                JSONObject body = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                return body.optString("error", "Something went wrong.");
            } catch (Exception ignored) {
            }
        }
        return "Unable to reach the server.";
    }
}
