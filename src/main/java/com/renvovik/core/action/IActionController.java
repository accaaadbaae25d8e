package com.renvovik.core.action;

/**
 * A controller of a managed component; a parent of other controllers.
 */
public interface IActionController<ManagedComponent> {
}
