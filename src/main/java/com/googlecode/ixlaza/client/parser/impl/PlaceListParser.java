package com.googlecode.ixlaza.client.parser.impl;

import com.googlecode.ixlaza.client.entity.Place;
import com.googlecode.ixlaza.client.exception.ErrorCode;
import com.googlecode.ixlaza.client.exception.ErrorCodeException;
import com.googlecode.ixlaza.client.parser.JSONParser;
import com.googlecode.ixlaza.client.util.Converter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The implementation of common {@link JSONParser} interface.
 * This parser class specially responsible for this JSON objects 
 * which contains a list of places.
 *
 */
public class PlaceListParser implements JSONParser {

    private static final String RESULTS = "results";
    private static final Logger logger = Logger.getLogger(PlaceListParser.class.getName());

    /**
	 * Parses the given JSON object to a
	 * {@code List<Place>} java object
	 */
	@Override
    public List<Place> parse( JSONObject json ) throws ErrorCodeException {
        try {
			// A missing "results" key gives the same code and message as a parse failure below.
			if(!json.has(RESULTS)) {
				throw new ErrorCodeException(ErrorCode.INVALID_JSON_OBJECT, "Invalid JSONObject element");
			}
            JSONArray resultArray = json.getJSONArray( RESULTS );
			// An empty array gives an empty list, not an error.
			List<Place> result = new ArrayList<Place>();
            for( int i = 0; i < resultArray.length(); i++ ) {
				// A non-object element causes a ClassCastException. One bad element fails the
				// whole list as INVALID_JSON_OBJECT.
				Place place = Converter.convertJsonToPlace((JSONObject )resultArray.get(i));
				logger.info(place.toString());
				result.add(place);
			}
			return result;
		} catch(Exception th) {
			logger.error("Error during parsing JSONObject", th);
			throw new ErrorCodeException(ErrorCode.INVALID_JSON_OBJECT,	"Invalid JSONObject element");
		}
	}
}
