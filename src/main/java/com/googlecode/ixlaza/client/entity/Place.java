package com.googlecode.ixlaza.client.entity;

import java.util.List;

/**
 * A place of a search answer.
 */
public class Place {

	public String id;
	public String placeId;
	public String reference;
	public String name;
	public String vicinity;
	public double latitude;
	public double longitude;
	public Double rating;
	public String icon;
	public List<String> types;

	@Override
	public String toString() {
		return "Place [name=" + name + ", vicinity=" + vicinity + ", location=" + latitude + "," + longitude
				+ ", placeId=" + placeId + ", rating=" + rating + ", types=" + types + "]";
	}
}
