package com.renvovik.core.common;

/**
 * Response of an ICommand, handed to its IResponseListener.
 */
public class Response {
}
