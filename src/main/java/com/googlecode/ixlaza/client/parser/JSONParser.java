package com.googlecode.ixlaza.client.parser;

import com.googlecode.ixlaza.client.exception.ErrorCodeException;

import org.json.JSONObject;

/**
 * A Common JSON parser interface.
 *
 */
public interface JSONParser {

	<T> T parse( JSONObject json ) throws ErrorCodeException;

}
