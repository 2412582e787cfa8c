/*
 * Holds the parameter values for a family of place-related service requests, with one nullable
 * field per parameter. The apiKey is supplied at construction, and every other field is filled in
 * through its put method. Each field carries an ArgumentMappings annotation that lists, for each
 * ServiceName, the parameter name the value goes under and whether that request requires it,
 * accepts it optionally, or does not support it. The class only stores values: no put method
 * checks these scopes. Getters return exactly what was last put, or null if nothing was.
 */
package com.googlecode.ixlaza.client.argument;

import com.googlecode.ixlaza.client.argument.annotation.ArgumentMapping;
import com.googlecode.ixlaza.client.argument.annotation.ArgumentMappings;
import com.googlecode.ixlaza.client.argument.annotation.ArgumentScope;
import com.googlecode.ixlaza.client.argument.type.RankBy;
import com.googlecode.ixlaza.client.service.ServiceName;

/**
 * A mutable holder, so one instance can be refilled between requests. Because no put method
 * consults the annotations, setting a field that the annotations mark NOT_SUPPORTED for the
 * intended request, such as query on a nearby search, is accepted without complaint. The
 * annotations are the only place in this class that records which fields a given request uses.
 */
public class ArgumentMap {

	/**
	 * The input text is REQUIRED for the two autocomplete requests, both under the parameter name
	 * "input". It is NOT_SUPPORTED by the nearby, text, radar and details requests. Every field
	 * lists the same six ServiceName constants in the same order, so a new request type needs an
	 * entry added to each field's array.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, mapping = "input", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, mapping = "input", scope = ArgumentScope.REQUIRED)

				}
			)
	private String input;
	
	/**
	 * The keyword is OPTIONAL for the nearby and radar searches, under "keyword". It is
	 * NOT_SUPPORTED by the other four requests.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, mapping = "keyword", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, mapping = "keyword", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED)
				}
			)
	private String keyword;
	
	/**
	 * The language is OPTIONAL for every listed request except the radar search, which marks it
	 * NOT_SUPPORTED.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, mapping = "language", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, mapping = "language", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, mapping = "language", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, mapping = "language", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, mapping = "language", scope = ArgumentScope.OPTIONAL)
				}
			)
	private String language;
	
	/**
	 * The location is REQUIRED for the nearby and radar searches. It is OPTIONAL for the text
	 * search and both autocomplete requests, and NOT_SUPPORTED for details. The value is stored
	 * already formatted as "lat,lng" by putLocation, which is why the field is a String rather
	 * than two numbers.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, mapping = "location", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, mapping = "location", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, mapping = "location", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, mapping = "location", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, mapping = "location", scope = ArgumentScope.OPTIONAL)
				}
			)
	private String location;
	
	/**
	 * The maxPrice is OPTIONAL for the nearby and text searches only. Nothing here compares it
	 * with minPrice, so a maximum below the minimum is stored as given.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, mapping = "maxprice", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, mapping = "maxprice", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED)
				}
			)
	private Double maxPrice;
	
	/**
	 * The minPrice has the same scopes as maxPrice: OPTIONAL for the nearby and text searches, and
	 * NOT_SUPPORTED elsewhere.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, mapping = "minprice", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, mapping = "minprice", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED)
				}
			)
	private Double minPrice;
	
	/**
	 * The name is OPTIONAL for the nearby and radar searches, matching the scopes of keyword.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, mapping = "name", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, mapping = "name", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED)
				}
			)
	private String name;
	
	/**
	 * The offset is OPTIONAL only for the two autocomplete requests. It is held as a String, so
	 * any numeric meaning is up to the caller.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, mapping = "offset", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, mapping = "offset", scope = ArgumentScope.OPTIONAL)
				}
			)
	private String offset;
	
	/**
	 * The openNow flag is OPTIONAL for the nearby, text and radar searches, under "opennow". Being
	 * a Boolean, it stays null rather than false until it is put.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, mapping = "opennow", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, mapping = "opennow", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, mapping = "opennow", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED)
				}
			)
	private Boolean openNow;
	
	/**
	 * The pageToken is OPTIONAL only for the nearby search. Every other request marks it
	 * NOT_SUPPORTED.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, mapping = "pagetoken", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED)
				}
			)
	private String pageToken;

	/**
	 * The field name differs from the parameter it maps to, which is "types". It is OPTIONAL for
	 * the nearby, text and radar searches and for PLACE_AUTOCOMPLETE_REQUEST, but NOT_SUPPORTED
	 * for the query autocomplete and details requests. This is the one field where the two
	 * autocomplete requests disagree.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, mapping = "types", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, mapping = "types", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, mapping = "types", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, mapping = "types", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED)
				}
			)
	private String placeTypes;
	
	/**
	 * The query is REQUIRED by the text search and NOT_SUPPORTED by every other request, so it is
	 * the text search's counterpart to input and reference.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, mapping = "query", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED)
				}
			)
	private String query;
	
	/**
	 * The radius is REQUIRED for the nearby and radar searches, like location, and OPTIONAL for
	 * the text search and both autocompletes. It is an Integer and is stored without any range
	 * check, so zero or negative values pass through.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, mapping = "radius", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, mapping = "radius", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, mapping = "radius", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, mapping = "radius", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, mapping = "radius", scope = ArgumentScope.OPTIONAL)
				}
			)
	private Integer radius;
	
	/**
	 * The rankBy setting is OPTIONAL only for the nearby search. It holds a RankBy value, not a
	 * string, so its textual form depends on that type.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, mapping = "rankby", scope = ArgumentScope.OPTIONAL),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED)
				}
			)
	private RankBy rankBy;
	
	/**
	 * The reference is REQUIRED by the details request and NOT_SUPPORTED by every other one,
	 * making it the only field the details request needs besides sensor, apiKey and the optional
	 * language.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, mapping = "reference", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, scope = ArgumentScope.NOT_SUPPORTED)
				}
			)
	private String reference;
	
	/**
	 * The sensor flag is REQUIRED by all six listed requests. The constructor does not set it,
	 * however, so it remains null until putSensor is called.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, mapping = "sensor", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, mapping = "sensor", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, mapping = "sensor", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, mapping = "sensor", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, mapping = "sensor", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, mapping = "sensor", scope = ArgumentScope.REQUIRED)
				}
			)
	private Boolean sensor;
	
	/**
	 * The apiKey is REQUIRED by all six listed requests under "key", and it is the only field the
	 * constructor fills in.
	 */
	@ArgumentMappings(
			mappings = {
					@ArgumentMapping(serviceName = ServiceName.PLACE_NEARBY_SEARCH_REQUEST, mapping = "key", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_TEXT_SEARCH_REQUEST, mapping = "key", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_RADAR_SEARCH_REQUEST, mapping = "key", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_DETAILS_REQUEST, mapping = "key", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_AUTOCOMPLETE_REQUEST, mapping = "key", scope = ArgumentScope.REQUIRED),
					@ArgumentMapping(serviceName = ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST, mapping = "key", scope = ArgumentScope.REQUIRED)
				}
			)
	private String apiKey;
	
	/**
	 * The constructor stores the given key as is, with no null or empty check. Every other field
	 * starts as null, so a fresh map satisfies none of the other REQUIRED scopes until the
	 * matching put methods have been called.
	 */
	public ArgumentMap(String apiKey) {
		this.apiKey = apiKey;
	}

	/**
	 * Gets the <tt>name</tt> parameter value.
	 * @return the <tt>name</tt> value
	 */
	public String getName() {
		// Returns null until putName has been called.
		return this.name;
	}

	/**
	 * Puts the <tt>name</tt> parameter value.
	 * @param name the <tt>name</tt> to set
	 */
	public void putName(String name) {
		// Overwrites any earlier value. Passing null clears it.
		this.name = name;
	}

	/**
	 * Gets the <tt>sensor</tt> parameter value.
	 * @return the <tt>sensor</tt> value
	 */
	public Boolean getSensor() {
		// The result is null, not false, when putSensor has not been called, so callers that unbox
		// it into a boolean will throw a NullPointerException.
		return this.sensor;
	}

	/**
	 * Gets the <tt>apiKey</tt> parameter value.
	 * @return the <tt>apiKey</tt> value
	 */
	public String getApiKey() {
		// Returns the key from the constructor, or the one from the latest putApiKey call.
		return apiKey;
	}

	/**
	 * Puts the <tt>apiKey</tt> parameter value.
	 * @param apiKey The <tt>apiKey</tt> value to set.
	 */
	public void putApiKey(String apiKey) {
		// Replaces the key given to the constructor, so one map can be switched to a different key
		// without rebuilding the other values.
		this.apiKey = apiKey;
	}

	/**
	 * Puts the <tt>sensor</tt> parameter value.
	 * @param sensor the <tt>sensor</tt> value to set
	 */
	public void putSensor(Boolean sensor) {
		// Any Boolean is accepted, including null, which puts the field back into the unset state
		// that the constructor leaves it in.
		this.sensor = sensor;
	}

	/**
	 * Gets the <tt>language</tt> parameter value.
	 * @return the <tt>language</tt> value
	 */
	public String getLanguage() {
		// Returns null until putLanguage has been called.
		return this.language;
	}

	/**
	 * Puts the <tt>language</tt> parameter value.
	 * @param language the <tt>language</tt> value to set
	 */
	public void putLanguage(String language) {
		// Stored verbatim, with no validation of the language code.
		this.language = language;
	}

	/**
	 * Gets the <tt>location</tt> parameter value.
	 * @return the <tt>location</tt> value
	 */
	public String getLocation() {
		// Returns the combined string built by putLocation, or null if the location was never put.
		// There is no getter for latitude and longitude separately.
		return this.location;
	}

	/**
	 * Puts the <tt>location</tt> parameter value.
	 * @param latitude The value of the <tt>latitude</tt> parameter
	 * @param longitude The value of the <tt>longitude</tt> parameter
	 */
	public void putLocation(Double latitude, Double longitude) {
		// Joins the two numbers with a comma and no space. For example, latitude 48.8584 and
		// longitude 2.2945 give "48.8584,2.2945". Double.toString switches to scientific notation
		// for magnitudes below 0.001, so 0.0001 becomes "1.0E-4". Passing a null Double throws a
		// NullPointerException when it is unboxed, and no range check is made on either
		// coordinate.
		this.location = Double.toString(latitude) + "," + Double.toString(longitude);
	}

	/**
	 * Gets the <tt>input</tt> parameter value.
	 * @return the <tt>input</tt> value
	 */
	public String getInput() {
		// Returns null until putInput has been called.
		return input;
	}

	/**
	 * Puts the <tt>input</tt> parameter value.
	 * @param input The <tt>input</tt> value to set.
	 */
	public void putInput(String input) {
		// Overwrites any earlier input. An empty string is stored as is and counts as set here.
		this.input = input;
	}

	/**
	 * Gets the <tt>placeTypes</tt> parameter value.
	 * @return the <tt>placeTypes</tt> value
	 */
	public String getPlaceTypes() {
		// Returns the string stored for the "types" parameter, exactly as it was put.
		return placeTypes;
	}

	/**
	 * Puts the <tt>placeTypes</tt> parameter value.
	 * @param placeTypes the <tt>placeTypes</tt> value to set.
	 */
	public void putPlaceTypes(String placeTypes) {
		// The value is kept as a single string, so any joining of several types has to be done by
		// the caller before the put.
		this.placeTypes = placeTypes;
	}

	/**
	 * Gets the <tt>openNow</tt> parameter value.
	 * @return the <tt>openNow</tt> value
	 */
	public Boolean getOpenNow() {
		// Returns null, not false, when openNow was never put.
		return openNow;
	}

	/**
	 * Puts the <tt>openNow</tt> parameter value.
	 * @param openNow the <tt>openNow</tt> value to set.
	 */
	public void putOpenNow(Boolean openNow) {
		// Passing null clears the flag back to its unset state.
		this.openNow = openNow;
	}

	/**
	 * Gets the <tt>pageToken</tt> parameter value.
	 * @return the <tt>pageToken</tt> value
	 */
	public String getPageToken() {
		// Returns null until putPageToken has been called.
		return pageToken;
	}

	/**
	 * Puts the <tt>pageToken</tt> parameter value.
	 * @param pageToken the <tt>pageToken</tt> value to set.
	 */
	public void putPageToken(String pageToken) {
		// Overwrites the previous token. The map keeps only one at a time.
		this.pageToken = pageToken;
	}

	/**
	 * Gets the <tt>reference</tt> parameter value.
	 * @return the <tt>reference</tt> value
	 */
	public String getReference() {
		// Returns null until putReference has been called.
		return reference;
	}

	/**
	 * Puts the reference parameter value, the one argument the details request requires apart from
	 * sensor and apiKey. Like the other put methods, it overwrites without checks, and null clears
	 * it.
	 */
	public void putReference(String reference) {
		this.reference = reference;
	}

	/**
	 * Gets the <tt>radius</tt> parameter value.
	 * @return the <tt>radius</tt> value
	 */
	public Integer getRadius() {
		// Returns null until putRadius has been called. That is also the state in which the nearby
		// and radar searches lack a REQUIRED value.
		return radius;
	}

	/**
	 * Puts the <tt>radius</tt> parameter value.
	 * @param radius The <tt>radius</tt> value to set
	 */
	public void putRadius(Integer radius) {
		// Any Integer is kept, including zero, negatives and null.
		this.radius = radius;
	}

	/**
	 * Gets the <tt>rankBy</tt> parameter value.
	 * @return the <tt>rankBy</tt> value
	 */
	public RankBy getRankBy() {
		// Returns null until putRankBy has been called.
		return rankBy;
	}

	/**
	 * Puts the <tt>rankBy</tt> parameter value.
	 * @param rankBy The <tt>rankBy</tt> value to set
	 */
	public void putRankBy(RankBy rankBy) {
		// Stores the RankBy value as given. Nothing here relates it to radius, even though both
		// apply to the nearby search.
		this.rankBy = rankBy;
	}

	/**
	 * Gets the <tt>keyword</tt> parameter value.
	 * @return the <tt>keyword</tt> value
	 */
	public String getKeyword() {
		// Returns null until putKeyword has been called.
		return keyword;
	}

	/**
	 * Puts the <tt>keyword</tt> parameter value.
	 * @param keyword The <tt>keyword</tt> value to set
	 */
	public void putKeyword(String keyword) {
		// Overwrites any earlier keyword. Passing null clears it.
		this.keyword = keyword;
	}

	/**
	 * Gets the <tt>offset</tt> parameter value.
	 * @return the <tt>offset</tt>
	 */
	public String getOffset() {
		// Returns the offset as the String it was stored as.
		return offset;
	}

	/**
	 * Puts the <tt>offset</tt> parameter value.
	 * @param offset The <tt>offset</tt> to set
	 */
	public void putOffset(String offset) {
		// No parsing takes place, so a non-numeric string is stored unchanged.
		this.offset = offset;
	}

	/**
	 * Gets the <tt>minPrice</tt> parameter value.
	 * @return the <tt>minPrice</tt>.
	 */
	public Double getMinPrice() {
		// Returns null until putMinPrice has been called.
		return minPrice;
	}

	/**
	 * Puts the <tt>minPrice</tt> parameter value.
	 * @param minPrice The <tt>minPrice</tt> to set.
	 */
	public void putMinPrice(Double minPrice) {
		// Stored as a Double, so fractional values are kept even though the parameter may only use
		// whole levels.
		this.minPrice = minPrice;
	}

	/**
	 * Gets the <tt>maxPrice</tt> parameter value.
	 * @return the <tt>maxPrice</tt>
	 */
	public Double getMaxPrice() {
		// Returns null until putMaxPrice has been called.
		return maxPrice;
	}

	/**
	 * Puts the <tt>maxPrice</tt> parameter value.
	 * @param maxPrice The <tt>maxPrice</tt> to set.
	 */
	public void putMaxPrice(Double maxPrice) {
		// Overwrites the previous maximum without comparing it against minPrice.
		this.maxPrice = maxPrice;
	}

	/**
	 * Gets the <tt>query</tt> parameter value.
	 * @return the <tt>query</tt> value
	 */
	public String getQuery() {
		// Returns null until putQuery has been called.
		return query;
	}

	/**
	 * Puts the <tt>query</tt> parameter value.
	 * @param query The <tt>query</tt> to set
	 */
	public void putQuery(String query) {
		// Overwrites any earlier query. Passing null clears it, which leaves a text search without
		// its REQUIRED value.
		this.query = query;
	}

}
