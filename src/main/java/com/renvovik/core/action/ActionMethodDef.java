/*
 * Pairs one action ID with a method name, read at runtime; ActionTarget lists these as its
 * actions.
 */
package com.renvovik.core.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ActionMethodDef {

	int id();

	String method();

}
