package com.googlecode.ixlaza.client.parser.impl;

import com.googlecode.ixlaza.client.entity.PlaceDetails;
import com.googlecode.ixlaza.client.exception.ErrorCode;
import com.googlecode.ixlaza.client.exception.ErrorCodeException;
import com.googlecode.ixlaza.client.parser.JSONParser;
import com.googlecode.ixlaza.client.util.Converter;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * The implementation of common {@link JSONParser} interface.
 * This parser class specially responsible for this JSON objects 
 * which contains a single place in the result element.
 *
 */
public class PlaceDetailsParser implements JSONParser {

	public static final String RESULT = "result";
    private static final Logger logger = Logger.getLogger(PlaceDetailsParser.class.getName());

	/**
	 * Parses the given JSON object to a
	 * {@link com.googlecode.ixlaza.client.entity.PlaceDetails} java object
	 */
	@Override
	public PlaceDetails parse(JSONObject json) throws ErrorCodeException {
		// A missing "result" key and any later parse failure both give the same code and message.
		if(!json.has(RESULT)) {
			throw new ErrorCodeException(ErrorCode.INVALID_JSON_OBJECT, "Invalid JSONObject element");
		}

		try {
			JSONObject resultObject = json.getJSONObject(RESULT);
			PlaceDetails placeDetails = Converter.convertJsonToPlaceDetails(resultObject);
			// Every parsed place is logged at info level.
			logger.info(placeDetails.toString());
			return placeDetails;
		} catch (Throwable th) {
			logger.error("Error during parsing JSONObject", th);
			throw new ErrorCodeException(ErrorCode.INVALID_JSON_OBJECT,	"Invalid JSONObject element");
		}
	}
}
