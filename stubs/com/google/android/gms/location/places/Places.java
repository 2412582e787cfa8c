// Stand-in for Google Play services' Places: autocomplete and place-by-id search the small list of
// places that ships in stubs/places.json.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class Places {
    public static final Api GEO_DATA_API = new Api();
    public static final Api PLACE_DETECTION_API = new Api();
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    public static class GeoDataApi {
        private List<Place> places;

        synchronized List<Place> places() {
            if (places == null) {
                places = new ArrayList<>();
                // Places come only from the bundled places.json, read once on first use, not from
                // the remote service the library queries; a missing or malformed file throws
                // IllegalStateException.
                try (Scanner scanner = new Scanner(Places.class.getClassLoader().getResourceAsStream("places.json"), "UTF-8").useDelimiter("\\A")) {
                    JSONArray list = new JSONArray(scanner.next());
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject p = list.getJSONObject(i);
                        places.add(new Place(p.getString("id"), p.getString("name"), p.getString("address"), new LatLng(p.getDouble("lat"), p.getDouble("lng"))));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("places.json", e);
                }
            }
            return places;
        }

        /** The places whose name or address holds every typed word, those inside the bounds first. */
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
            List<AutocompletePrediction> inside = new ArrayList<>(), outside = new ArrayList<>();
            // The filter and client are ignored, unlike the library; a null or blank query yields
            // no predictions, since match starts false when the first word is empty.
            String[] words = query == null ? new String[0] : query.toLowerCase(Locale.ROOT).trim().split("\\s+");
            for (Place place : places()) {
                String text = (place.getName() + " " + place.getAddress()).toLowerCase(Locale.ROOT);
                boolean match = words.length > 0 && !words[0].isEmpty();
                for (String word : words) {
                    match &= text.contains(word);
                }
                if (match) {
                    (bounds == null || bounds.contains(place.getLatLng()) ? inside : outside).add(new AutocompletePrediction(place));
                }
            }
            inside.addAll(outside);
            return new PendingResult<>(new AutocompletePredictionBuffer(new Status(0), inside));
        }

        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... ids) {
            List<Place> found = new ArrayList<>();
            for (String id : ids) {
                for (Place place : places()) {
                    if (place.getId().equals(id)) {
                        found.add(place);
                    }
                }
            }
            return new PendingResult<>(new PlaceBuffer(new Status(found.isEmpty() ? 9000 : 0), found));
        }
    }
}
