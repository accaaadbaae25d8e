package com.renvovik.core.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * A annotation that indicate which kind of sub-element item are defined in collection type of a tag.
 * </p>
 *
 */

@Retention(RetentionPolicy.RUNTIME) // Make this annotation accessible at runtime via reflection
@Target({ ElementType.FIELD })
public @interface ItemType {
	/**
	 * <p>
	 * The class type for sub-element.
	 * </p>
	 * @return The class type for sub-element.
	 */
	Class<?> value();
}
