/*
 * Base for controllers that keep three final references, set once by the constructor, so every
 * subclass reads the same activity, parent and component it was built with.
 */
package com.renvovik.core.action;

import android.app.Activity;

/**
 * Holds the activity, the parent controller (null for a root) and the managed component.
 */
public abstract class AbstractComponentController<ManagedComponent> implements IActionController<ManagedComponent> {

	protected final Activity base;

	protected final IActionController<?> parent;

	protected final ManagedComponent managed;

	protected AbstractComponentController(Activity base, IActionController<?> parent, ManagedComponent managed) {
		this.base = base;
		this.parent = parent;
		this.managed = managed;
	}
}
