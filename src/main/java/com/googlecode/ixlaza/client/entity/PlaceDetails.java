package com.googlecode.ixlaza.client.entity;

/**
 * A place with the details that the details service answers.
 */
public class PlaceDetails extends Place {

	public String formattedAddress;
	public String formattedPhoneNumber;
	public String internationalPhoneNumber;
	public String website;
	public String url;

	@Override
	public String toString() {
		return "PlaceDetails [name=" + name + ", address=" + formattedAddress + ", phone=" + formattedPhoneNumber
				+ ", website=" + website + ", location=" + latitude + "," + longitude + ", placeId=" + placeId + "]";
	}
}
