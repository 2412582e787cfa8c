/*
 * Static builders that start an ArgumentMap from the API key and add the arguments each kind of
 * place request takes; none of them calls the validator.
 */
package com.googlecode.ixlaza.client.argument.helper;

import com.googlecode.ixlaza.client.argument.ArgumentMap;

public class ArgumentMapHelper {

	/**
	 * Latitude and longitude are primitives and so always present, while radius and sensor are
	 * boxed and may arrive as null.
	 */
	public static ArgumentMap prepareArgumentMapForPlaceNerbySearch(String apiKey, double latitude, double longitude, Integer radius, Boolean sensor) {
		ArgumentMap argumentMap = new ArgumentMap(apiKey);
		argumentMap.putLocation(latitude, longitude);
		argumentMap.putRadius(radius);
		argumentMap.putSensor(sensor);
		return argumentMap;
	}

	/**
	 * A text search takes only the free-text query and the sensor flag, with no location or
	 * radius.
	 */
	public static ArgumentMap prepareArgumentMapForTextSearch(String apiKey, String query, Boolean sensor) {
		ArgumentMap argumentMap = new ArgumentMap(apiKey);
		argumentMap.putQuery(query);
		argumentMap.putSensor(sensor);
		return argumentMap;
	}

	/**
	 * Same location, radius and sensor as the nearby search, plus the place types string.
	 */
	public static ArgumentMap prepareArgumentMapForPlaceRadarSearch(String apiKey, String placeTypes, double latitude, double longitude, Integer radius, Boolean sensor) {
		ArgumentMap argumentMap = new ArgumentMap(apiKey);
		argumentMap.putLocation(latitude, longitude);
		argumentMap.putRadius(radius);
		argumentMap.putSensor(sensor);
		argumentMap.putPlaceTypes(placeTypes);
		return argumentMap;
	}

	/**
	 * A details lookup is driven by the reference string of an earlier result.
	 */
	public static ArgumentMap prepareArgumentMapForPlaceDetails(String apiKey, String reference, Boolean sensor) {
		ArgumentMap argumentMap = new ArgumentMap(apiKey);
		argumentMap.putReference(reference);
		argumentMap.putSensor(sensor);
		return argumentMap;
	}

	/**
	 * Only key and sensor go into the map for adding a place.
	 */
	public static ArgumentMap prepareArgumentMapForAddPlace(String apiKey, Boolean sensor) {
		ArgumentMap argumentMap = new ArgumentMap(apiKey);
		argumentMap.putSensor(sensor);
		return argumentMap;
	}

	/**
	 * An autocomplete request carries the user's partial input and the sensor flag.
	 */
	public static ArgumentMap prepareArgumentMapForPlaceAutocomplete(String apiKey, String input, Boolean sensor) {
		ArgumentMap argumentMap = new ArgumentMap(apiKey);
		argumentMap.putSensor(sensor);
		argumentMap.putInput(input);
		return argumentMap;
	}
}
