// Stand-in for Google Play services (a host service of the device that no machine here has): a failed connection's result.
package com.google.android.gms.common;

public class ConnectionResult {
}
