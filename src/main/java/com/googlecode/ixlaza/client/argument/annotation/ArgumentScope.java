/*
 * Scopes the validator checks per service; only REQUIRED can reject a null field.
 */
package com.googlecode.ixlaza.client.argument.annotation;

public enum ArgumentScope {

	REQUIRED, OPTIONAL, NOT_SUPPORTED;
}
