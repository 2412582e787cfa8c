package com.googlecode.ixlaza.client.service;

/**
 * The Places web services that an argument map can be validated for.
 */
public enum ServiceName {
	PLACE_NEARBY_SEARCH_REQUEST, PLACE_TEXT_SEARCH_REQUEST, PLACE_RADAR_SEARCH_REQUEST,
	PLACE_DETAILS_REQUEST, PLACE_AUTOCOMPLETE_REQUEST, PLACE_QUERY_AUTOCOMPLETE_REQUEST;
}
