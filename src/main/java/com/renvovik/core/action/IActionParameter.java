/*
 * Describes an action parameter as a name with an untyped value.
 */
package com.renvovik.core.action;

public interface IActionParameter {

	String getName();

	Object getValue();

}
