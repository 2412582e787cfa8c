package com.googlecode.ixlaza.client.util;

import com.googlecode.ixlaza.client.entity.Place;
import com.googlecode.ixlaza.client.entity.PlaceDetails;
import com.googlecode.ixlaza.client.entity.PlacePrediction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the elements of a Places answer into the client's entities. A place needs its name and
 * location, and a prediction its description; a missing one throws JSONException.
 */
public class Converter {

	public static Place convertJsonToPlace(JSONObject json) throws JSONException {
		return fillPlace(new Place(), json);
	}

	public static PlaceDetails convertJsonToPlaceDetails(JSONObject json) throws JSONException {
		PlaceDetails details = fillPlace(new PlaceDetails(), json);
		details.formattedAddress = json.optString("formatted_address", null);
		details.formattedPhoneNumber = json.optString("formatted_phone_number", null);
		details.internationalPhoneNumber = json.optString("international_phone_number", null);
		details.website = json.optString("website", null);
		details.url = json.optString("url", null);
		return details;
	}

	public static PlacePrediction convertJsonToPlacePrediction(JSONObject json) throws JSONException {
		PlacePrediction prediction = new PlacePrediction();
		prediction.description = json.getString("description");
		prediction.id = json.optString("id", null);
		prediction.placeId = json.optString("place_id", null);
		prediction.reference = json.optString("reference", null);
		prediction.types = strings(json.optJSONArray("types"));
		return prediction;
	}

	private static <T extends Place> T fillPlace(T place, JSONObject json) throws JSONException {
		JSONObject location = json.getJSONObject("geometry").getJSONObject("location");
		place.name = json.getString("name");
		place.latitude = location.getDouble("lat");
		place.longitude = location.getDouble("lng");
		place.id = json.optString("id", null);
		place.placeId = json.optString("place_id", null);
		place.reference = json.optString("reference", null);
		place.vicinity = json.optString("vicinity", null);
		place.icon = json.optString("icon", null);
		place.rating = json.has("rating") ? json.getDouble("rating") : null;
		place.types = strings(json.optJSONArray("types"));
		return place;
	}

	private static List<String> strings(JSONArray array) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}
}
