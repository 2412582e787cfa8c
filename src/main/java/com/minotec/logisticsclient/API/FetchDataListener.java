package com.minotec.logisticsclient.API;

import org.json.JSONObject;

/** Receives the stages of one request to the backend. */
public interface FetchDataListener {
    void onFetchComplete(JSONObject data);

    void onFetchFailure(String msg);

    void onFetchStart();
}
