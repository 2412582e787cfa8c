// Stand-in for Google Play services' Places: which kinds of places the predictions hold.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
