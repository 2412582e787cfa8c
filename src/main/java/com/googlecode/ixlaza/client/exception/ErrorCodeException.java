package com.googlecode.ixlaza.client.exception;

/**
 * A failure of the client, with one of the {@link ErrorCode} codes.
 */
public class ErrorCodeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public ErrorCodeException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
