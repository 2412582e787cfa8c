package com.googlecode.ixlaza.client.argument.annotation;

import com.googlecode.ixlaza.client.service.ServiceName;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
* Maps an argument field to a request parameter
* of a given service, together with its scope.
*
*/
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArgumentMapping {

	/**
	 * Used by the validator only in log messages, so an unset mapping shows up there as the
	 * default text.
	 */
	String mapping() default "[unassigned]";
	ArgumentScope scope();
	/**
	 * A mapping applies only when this matches the service passed to the validator.
	 */
	ServiceName serviceName();
}
