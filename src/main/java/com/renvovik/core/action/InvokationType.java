/*
 * Names three invocation modes; the enum itself carries no behaviour.
 */
package com.renvovik.core.action;

public enum InvokationType {
	AsyncUI, SeparatedThread, Direct
}
