package com.renvovik.core.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An action can have multiple IDs, so that it can be triggered from different
 * controls
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ActionMethod {

	/**
	 * Runtime retention keeps these IDs readable through reflection while the app runs.
	 */
	int[] ids();
}
