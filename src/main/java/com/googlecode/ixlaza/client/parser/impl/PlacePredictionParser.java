package com.googlecode.ixlaza.client.parser.impl;

import com.googlecode.ixlaza.client.entity.PlacePrediction;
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
 * which contains a list of {@link PlacePrediction}.
 *
 */
public class PlacePredictionParser implements JSONParser {

	public static final String PREDICTIONS = "predictions";
    private static final Logger logger = Logger.getLogger(PlacePredictionParser.class.getName());

    /**
	 * Parses the given JSON object to a
	 * {@code List<PlacePrediction>} java object
	 */
	@Override
	public List<PlacePrediction> parse(JSONObject json)
			throws ErrorCodeException {

		// Checked before the try, so a missing key is reported without the error log entry.
		if(!json.has(PREDICTIONS)) {
			throw new ErrorCodeException(ErrorCode.INVALID_JSON_OBJECT, "Invalid JSONObject element");
		}

		try {
			JSONArray predictions = json.getJSONArray(PREDICTIONS);
			// An empty predictions array gives an empty list, not an error.
			List<PlacePrediction> result = new ArrayList<PlacePrediction>();
			for(int i = 0; i < predictions.length(); i++) {
				// A non-object element causes a ClassCastException. One bad element fails the
				// whole list.
				PlacePrediction place = Converter.convertJsonToPlacePrediction((JSONObject )predictions.get(i));
				// Every prediction is logged at info level.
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
