/*
 * Integer error codes carried by ErrorCodeException: 0 to 4 name the API response statuses, and
 * larger codes mark client-side failures.
 */
package com.googlecode.ixlaza.client.exception;

/**
 * A simple constant class for
 * the API request response error codes.
 *
 */
public class ErrorCode {

	public final static int OK = 0;

    public final static int ZERO_RESULTS = 1;

    public final static int OVER_QUERY_LIMIT = 2;

	public final static int REQUEST_DENIED = 3;

    public final static int INVALID_REQUEST = 4;

	/**
	 * Raised by the argument validator when a required field is null.
	 */
	public static final int INVALID_PARAMETER = 100;

	public static final int INVALID_JSON_OBJECT = 101;

	public static final int MISSING_STATUS = 102;

	public static final int MISSING_URL = 103;

	public static final int MISSING_ARGUMENT_MAP = 104;

	public static final int CONVERSION_ERROR = 200;

	public static final int UNKNOWN_EXCEPTION = 900;
}
