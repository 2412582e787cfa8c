/*
 * Wraps one backend reply together with the context and view needed to show an alert. checkError
 * answers true when the reply is null or has no "error" key, so the caller carries on. Otherwise
 * it shows that message through RequestQueueService.showAlert and answers false.
 */
package com.minotec.logisticsclient.Utils;

import android.content.Context;
import android.view.View;

import com.minotec.logisticsclient.API.RequestQueueService;

import org.json.JSONObject;

/** Reads the backend's error reply, {"error": message}, and shows its message. */
public class ErrorService {
    private final JSONObject data;
    private final Context context;
    private final View view;

    public ErrorService(JSONObject data, Context context, View view) {
        this.data = data;
        this.context = context;
        this.view = view;
    }

    public boolean checkError() {
        if (data == null || !data.has("error")) {
            return true;
        }
        RequestQueueService.showAlert(data.optString("error"), context, view);
        return false;
    }
}
