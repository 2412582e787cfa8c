// Stand-in for Google Play services' Places: the places found by id.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class PlaceBuffer extends AbstractDataBuffer<Place> {
    public PlaceBuffer(Status status, List<Place> places) {
        super(status, places);
    }
}
