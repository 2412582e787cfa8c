package com.minotec.logisticsclient.API;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.minotec.logisticsclient.R;

import org.json.JSONException;
import org.json.JSONObject;

/** POSTs a JSON body to the backend at {@code server_url + path}, or to a full URL. */
public class POSTAPIRequest {

    public void request(Context context, final FetchDataListener listener, JSONObject params, String path) throws JSONException {
        String url = path.startsWith("http") ? path : context.getResources().getString(R.string.server_url) + path;
        send(context, listener, new JsonObjectRequest(Request.Method.POST, url, params,
                response -> listener.onFetchComplete(response), error -> listener.onFetchFailure(GETAPIRequest.message(error))));
    }

    static void send(Context context, FetchDataListener listener, Request<?> request) {
        if (listener != null) {
            listener.onFetchStart();
        }
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        RequestQueueService.addToRequestQueue(context, request);
    }
}
