/*
 * Marks a type as action-controllable; runtime retention keeps it readable by reflection, and
 * subclasses inherit it.
 */
package com.renvovik.core.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Action controllable entity
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ActionTarget {

	/**
	 * Each entry maps one action ID to a method name.
	 */
	ActionMethodDef[] actions();
}
