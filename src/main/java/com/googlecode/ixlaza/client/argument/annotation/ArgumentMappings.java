/*
 * Runtime field annotation that groups several ArgumentMapping entries, so one field can declare a
 * separate scope for each service.
 */
package com.googlecode.ixlaza.client.argument.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArgumentMappings {
	ArgumentMapping[] mappings();
}
