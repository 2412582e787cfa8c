package com.minotec.logisticsclient.Utils;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Small helpers that the screens share. */
public class Util {
    /** Set when the backend cancelled the ride because no driver took it; the landing screen tells the user once. */
    public static boolean isAutocancel;
    public static boolean isJourneyStarted;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Like isNetworkAvailable, and tells the user when there is no connection. */
    public static boolean checkNetStatus(Context context) {
        boolean connected = isNetworkAvailable(context);
        if (!connected) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    public static void hideSoftKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideSoftKeyBoardFragment(activity, view);
        }
    }

    public static void hideSoftKeyBoardFragment(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The address of a location from Android's Geocoder, else its coordinates. */
    public static String getAddressFromLocation(Context context, Location location) {
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                return found.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude());
    }

    /** The box that reaches radius metres from the centre each way. */
    public static LatLngBounds toBounds(LatLng center, double radius) {
        double dLat = radius / 111320.0;
        double dLng = radius / (111320.0 * Math.cos(Math.toRadians(center.latitude)));
        return new LatLngBounds(new LatLng(center.latitude - dLat, center.longitude - dLng), new LatLng(center.latitude + dLat, center.longitude + dLng));
    }

    /** The last n characters of the text, or all of it when it is shorter. */
    public static String getLastnCharacters(String text, int n) {
        return text.length() <= n ? text : text.substring(text.length() - n);
    }

    /** An epoch time in milliseconds as "date@time", e.g. "17 Dec 2026@07:30 PM". */
    public static String getDateTimeEpochAt(long epochMillis) {
        return new SimpleDateFormat("dd MMM yyyy'@'hh:mm a", Locale.ENGLISH).format(new Date(epochMillis));
    }
}
