package com.renvovik.core.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Annotation [@ElementName] allow to rename the field name to new XML element name
 * on Deserialize/Serialize phase;
 * </p>
 *
 */

@Retention(RetentionPolicy.RUNTIME) // Make this annotation accessible at runtime via reflection
@Target({ ElementType.FIELD })
public @interface ElementName {
	/**
	 * <p>
	 * The new name of the annotated field.
	 * </p>
	 * @return The new name of the annotated field.
	 */
	public String value();
}
