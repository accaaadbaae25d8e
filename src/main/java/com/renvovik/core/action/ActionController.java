/*
 * Binds an activity to a managed component, optionally under a parent controller, leaving all
 * behaviour to the base class.
 */
package com.renvovik.core.action;

import android.app.Activity;

public class ActionController<ManagedComponent> extends AbstractComponentController<ManagedComponent> {

	public ActionController(Activity base, ManagedComponent managed) {
		// Delegates with a null parent controller.
		this(base, null, managed);
	}

	public ActionController(Activity base, IActionController<?> parent, ManagedComponent managed) {
		super(base, parent, managed);
	}

}
