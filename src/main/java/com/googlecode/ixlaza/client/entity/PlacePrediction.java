package com.googlecode.ixlaza.client.entity;

import java.util.List;

/**
 * A prediction of the autocomplete services.
 */
public class PlacePrediction {

	public String id;
	public String placeId;
	public String reference;
	public String description;
	public List<String> types;

	@Override
	public String toString() {
		return "PlacePrediction [description=" + description + ", placeId=" + placeId + ", types=" + types + "]";
	}
}
