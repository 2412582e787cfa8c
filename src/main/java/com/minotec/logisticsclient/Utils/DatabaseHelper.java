/*
 * Keeps the account's string values in one private SharedPreferences file, reached through the
 * application context. A null context or key, or an absent key, reads as NOT_FOUND, so callers
 * compare against that marker rather than null.
 */
package com.minotec.logisticsclient.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The account's persistent key/value store; a missing key reads as "NOTFOUND". */
public class DatabaseHelper {
    private static final String STORE = "account_details";
    public static final String NOT_FOUND = "NOTFOUND";

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static String getAccountDetails(Context context, String key) {
        if (context == null || key == null) {
            return NOT_FOUND;
        }
        return store(context).getString(key, NOT_FOUND);
    }

    public static void setAccountDetails(Context context, String key, String value) {
        if (context != null && key != null) {
            // commit writes synchronously, so a read made right after this call already sees the
            // value.
            store(context).edit().putString(key, value).commit();
        }
    }

    public static void clearAccountDetails(Context context) {
        store(context).edit().clear().commit();
    }
}
