/*
 * A checked exception that carries only a message string.
 */
package com.renvovik.core.exception;

public class RenvovikException extends Exception {
	private static final long serialVersionUID = -3383861726755959623L;

	public RenvovikException(String msg) {
		super(msg);
	}

}
