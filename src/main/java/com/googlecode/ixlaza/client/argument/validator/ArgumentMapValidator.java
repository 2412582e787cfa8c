/*
 * Checks an argument object by reflection before a request is sent. For each declared field
 * annotated with ArgumentMappings, the entries whose service matches the given one are checked by
 * scope. A REQUIRED field holding null raises INVALID_PARAMETER, while OPTIONAL and NOT_SUPPORTED
 * values are only logged and never stop the call. Reflection access failures are logged and
 * rethrown as UNKNOWN_EXCEPTION.
 */
package com.googlecode.ixlaza.client.argument.validator;

import com.googlecode.ixlaza.client.argument.annotation.ArgumentMapping;
import com.googlecode.ixlaza.client.argument.annotation.ArgumentMappings;
import com.googlecode.ixlaza.client.exception.ErrorCode;
import com.googlecode.ixlaza.client.exception.ErrorCodeException;
import com.googlecode.ixlaza.client.service.ServiceName;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.apache.log4j.Logger;

/**
 * A validator implementation
 * for ArgumentMap objects.
 *
 */
public class ArgumentMapValidator {

    private static final Logger logger = Logger.getLogger(ArgumentMapValidator.class.getName());

	/**
	 * Tries to find out that field which has {@link ArgumentMappings} annotation
	 * and has a {@link com.googlecode.ixlaza.client.argument.annotation.ArgumentScope#REQUIRED}
	 * value, more than this can't be NULL. Otherwise it throws {@code ErrorCodeException} with the
	 * {@code ErrorCode#INVALID_PARAMETER} error code.
	 * 
	 * @param obj
	 * 
	 * @throws ErrorCodeException
	 */
    public static void processAnnotations( Object obj, ServiceName serviceName ) throws ErrorCodeException {
        Class<?> cl = obj.getClass();
        // getDeclaredFields covers only the object's own class, so fields inherited from a
        // superclass are not checked.
        for( Field f : cl.getDeclaredFields() ) {
            try {
				for( Annotation annotation : f.getAnnotations() ) {
					// A field carrying one ArgumentMapping directly, without the ArgumentMappings
					// wrapper, does not match here and is skipped.
					if( annotation.annotationType() == ArgumentMappings.class ) {
						ArgumentMappings argumentMappings = ( ArgumentMappings )annotation;
						// Lets f.get read non-public fields; without it the read would throw
						// IllegalAccessException.
						f.setAccessible(true);
						for(ArgumentMapping argumentMapping : argumentMappings.mappings()) {
							// Entries for other services are ignored, so a field with no entry for
							// this service is never checked.
							if(argumentMapping.serviceName().equals(serviceName)) {
									checkArgumentMappingScope(obj, serviceName,	f,
											argumentMapping);
							}
						}
					}
				}
			} catch(IllegalAccessException e) {
				logger.error(
						"IllegalAccessException during validating argument mapping",
						e);
				throw new ErrorCodeException(ErrorCode.UNKNOWN_EXCEPTION, e.getLocalizedMessage());
			}

        }
    }

	private static void checkArgumentMappingScope(Object obj,
			ServiceName serviceName, Field f, ArgumentMapping argumentMapping)
			throws IllegalAccessException, ErrorCodeException {
		switch(argumentMapping.scope()) {
		case REQUIRED:
			// Only null fails here; an empty string or zero passes.
			if(f.get(obj) == null) {
				throw new ErrorCodeException(ErrorCode.INVALID_PARAMETER,
						"The value of the field " + f.toString()
								+ " can't be NULL.");
			}
			if(logger.isDebugEnabled()) {
				logger.debug("Required parameter: "
						+ argumentMapping.mapping() + ", value: "
						+ f.get(obj));
			}
			break;
		case OPTIONAL:
			if(f.get(obj) != null) {
				if(logger.isDebugEnabled()) {
					logger.debug("Optional parameter: "
							+ argumentMapping.mapping() + ", value: "
							+ f.get(obj));
				}
			}
			break;
		case NOT_SUPPORTED:
			// A non-null value for an unsupported parameter is logged as a warning but does not
			// fail validation.
			if(f.get(obj) != null) {
				logger.warn("Not supported parameter: "
						+ argumentMapping.mapping() + ", value: "
						+ f.get(obj) + " for service: "
						+ serviceName.name());
			}
			break;
		default:
			break;
		}
	}

}
