/*
 * Exposes an object array of keys that can be read and replaced.
 */
package com.ralnonor.util;

public interface IKeyHolder {
	public Object[] getKeys();

	public void setKeys(Object[] keys);
}
