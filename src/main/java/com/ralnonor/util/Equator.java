package com.ralnonor.util;

/**
* For defining the semantics of equality for user-given comparables.
*/
public interface Equator {
  /**
   * Objects that are equal must return the same hash; lookups compare hashes first.
   */
  public int hash(Object obj);
  public boolean equal(Object obj1, Object obj2);
}
