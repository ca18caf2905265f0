package com.ralnonor.util;

/**
 * Callers must check the result for null and cast it to the requested class.
 */
public interface Adaptable {
  /**
   * Returns an object which is an instance of the given class
   * associated with this object. Returns <code>null</code> if
   * no such object can be found.
   *
   * @param adapter the adapter class to look up
   * @return an adapter of the given type, or <code>null</code> if
   *    this object does not have an adapter for the given type
   */
  public Object adapt(Class adapter);

}
