package com.minotec.logisticsclient.Resources;

/** Keys and constants that the app shares. */
public class Params {
    /** The key the passwords are AES-encrypted with before they are sent. */
    public static final String PRIVATE_KEY = "tygr-passenger-key";

    /** The push token of this device, kept after each refresh. */
    public static String FCM_TOKEN = "FCM_TOKEN";
}
