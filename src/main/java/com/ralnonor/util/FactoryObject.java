package com.ralnonor.util;

/** 
* A FactoryObject represents an object that can be part of the linked
* list owned by a Factory instance.  A FactoryObject can only
* be dealt with as a cohesive list when used with a Factory.
* @see Factory
*/
public interface FactoryObject {
	/**
	 * Returns the "next" object in the list of free objects
	 */
	public FactoryObject next();
	/**
	 * Sets the "next" object in the list of free objects.
	 * Since FactoryObject does not know about a Factory,
	 * and because of the potential for multiple threads involved,
	 * this method should only be called by a Factory
	 * instance.
	 * @see Factory
	 */
	public void next(FactoryObject next);
}
