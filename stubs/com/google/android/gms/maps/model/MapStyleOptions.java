// Stand-in for Google Play services' maps: a style read from a raw resource. The stand-in's map
// draws nothing, so the style's text is read and not kept.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.util.Scanner;

public final class MapStyleOptions {

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (Scanner scanner = new Scanner(context.getResources().openRawResource(resourceId), "UTF-8").useDelimiter("\\A")) {
            scanner.hasNext();
            return new MapStyleOptions();
        }
    }
}
