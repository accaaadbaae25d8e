package com.renvovik.core.common;

/**
 * Request of an ICommand.
 */
public class Request {
}
