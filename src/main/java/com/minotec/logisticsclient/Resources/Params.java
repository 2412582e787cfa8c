package com.minotec.logisticsclient.Resources;

import com.google.android.gms.maps.model.LatLngBounds;

/** Keys of the account store, and state that the screens share while the app runs. */
public class Params {
    /** The key the passwords are AES-encrypted with before they are sent. */
    public static final String PRIVATE_KEY = "tygr-passenger-key";

    /** The push token of this device, kept after each refresh. */
    public static String FCM_TOKEN = "FCM_TOKEN";

    // Keys of the account store.
    public static final String IS_COUPON_APPLIED = "IS_COUPON_APPLIED";
    public static final String DISCOUNTED_FARE = "DISCOUNTED_FARE";
    public static final String DRIVER_SOURCE_LAT = "DRIVER_SOURCE_LAT";
    public static final String DRIVER_SOURCE_LON = "DRIVER_SOURCE_LON";
    public static final String IS_PAYMENT_ONLINE = "IS_PAYMENT_ONLINE";
    public static final String PAYTM_CHECKSUM = "PAYTM_CHECKSUM";
    public static final String START_JOURNEY_DIST = "START_JOURNEY_DIST";
    public static final String START_JOURNEY_ETA = "START_JOURNEY_ETA";

    /** The area around the current location that searches prefer. */
    public static LatLngBounds BOUNDS;
    /** "TRUE" when the last GetCarDetails reply had a car available. */
    public static String IS_CAR_AVAILABLE = "FALSE";
    public static boolean IS_COUPON_DISPLAYED;
    public static boolean IS_NO_DATA;
    public static int IS_TIMER_STARTED;
    public static int IS_DUPLICATE;
    public static int IS_GOOGLEAPICALLEDE;
    public static int IS_GOOGLEAPICALLEDJ;
}
