/*
 * A HashMap whose String keys are folded to one case before containsKey, get, put and remove reach
 * the table: lower case by default, or upper case when fUpper is set. So "Key" and "KEY" share one
 * entry, and keys of other types pass through unchanged.
 */
package com.ralnonor.util;

import java.util.HashMap;

public class CaselessMap extends HashMap {
  private boolean fUpper = false;

  public CaselessMap(int initialCapacity, float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  public CaselessMap(int initialCapacity, float loadFactor, boolean fUpper) {
    this(initialCapacity, loadFactor);
    this.fUpper = fUpper;
  }

  public CaselessMap(int initialCapacity) {
    super(initialCapacity);
  }

  public CaselessMap(int initialCapacity, boolean fUpper) {
    this(initialCapacity);
    this.fUpper = fUpper;
  }

  public CaselessMap() {
  }

  public CaselessMap(boolean fUpper) {
    this.fUpper = fUpper;
  }

  protected String toCase(Object obj) {
    if (fUpper)
      return ((String)obj).toUpperCase();
    else
      return ((String)obj).toLowerCase();
  }

  public boolean containsKey(Object key) {
    if (key instanceof String)
      return super.containsKey(toCase(key));
    else
      return super.containsKey(key);
  }

  public Object get(Object key) {
    if (key instanceof String)
      return super.get(toCase(key));
    else
      return super.get(key);
  }

  public Object put(Object key, Object value) {
    if (key instanceof String) {
      String str = toCase(key);
      // The first value stored under a folded String key is kept: a later put returns the existing
      // value and leaves it in place, whereas non-String keys are replaced.
      if (super.containsKey(str))
        return super.get(str);
      else
        return super.put(str, value);
    } else
      return super.put(key, value);
  }

  public Object remove(Object key) {
    if (key instanceof String)
      return super.remove(toCase(key));
    else
      return super.remove(key);
  }

}
