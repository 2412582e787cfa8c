/*
 * Handles a refresh of this device's Firebase messaging token: it reads the new token, puts it in
 * the static Params field, saves it in the local account store under a fixed key and logs the
 * value read back. A second path builds a registerDevice request from the stored user id, the
 * token and the Android device id, posts it, and reports results through registerDeviceListener.
 */
package com.minotec.logisticsclient.FCM;

import android.provider.Settings;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.minotec.logisticsclient.API.FetchDataListener;
import com.minotec.logisticsclient.API.POSTAPIRequest;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Utils.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String LOG_TAG = "++TOKEN++";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // A static field, so this copy is lost when the process ends.
        Params.FCM_TOKEN = refreshedToken;
        Log.d(LOG_TAG, "onTokenRefresh: " + refreshedToken);

        // Stored under the fixed key, not under the static field that now holds the token itself.
        DatabaseHelper.setAccountDetails(getBaseContext(), "FCM_TOKEN", refreshedToken);
        Log.d(LOG_TAG, "TokenDB: " + DatabaseHelper.getAccountDetails(getBaseContext(), "FCM_TOKEN"));
    }

    /**
     * The device id comes from Settings.Secure.ANDROID_ID. A JSON failure while building the body
     * becomes onFetchFailure with the generic error string, which this listener ignores.
     */
    private void sendTokenToServer(final String refreshedToken) {
        try {
            String userId = DatabaseHelper.getAccountDetails(getApplicationContext(), "userId");
            String pushToken = refreshedToken;
            String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(LOG_TAG, "sendTokenToServer: devID " + deviceId);
            POSTAPIRequest registraionRequest = new POSTAPIRequest();
            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("pushToken", pushToken);
            params.put("deviceId", deviceId);
            Log.d("methodRegistraion", "methodRegistraion:>>>>>>>>>>>>>>> " + params);
            registraionRequest.request(getApplicationContext(), registerDeviceListener, params, "/registerDevice");
        } catch (JSONException e) {
            registerDeviceListener.onFetchFailure(getResources().getString(R.string.other_error));
            e.printStackTrace();
        }
    }

    /**
     * Only logs a successful response; failure and start events do nothing.
     */
    FetchDataListener registerDeviceListener = new FetchDataListener() {
        @Override
        public void onFetchComplete(JSONObject data) {
            Log.d("responseData", "onFetchComplete:>>> " + data);
        }

        @Override
        public void onFetchFailure(String msg) {
        }

        @Override
        public void onFetchStart() {

        }
    };
}
