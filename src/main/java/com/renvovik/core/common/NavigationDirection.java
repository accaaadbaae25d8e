package com.renvovik.core.common;

/**
 * One of two directions for moving between steps.
 */
public enum NavigationDirection {
	
	/** The forward. */
    Forward,
    
    /** The backward. */
    Backward
    
}
