package com.ralnonor.util.config.event;

/**
 * A <code>CharSequence</code> to be used for reporting with the <code>EventHandler</code> interface.
 * It includes a bunch of methods for string comparison.
 */
public interface EventCharSequence extends CharSequence {
  /**
   * An implementation that overrides equals must keep hashCode consistent with it.
   */
  public boolean equals(Object o);
  public boolean equalsIgnoreCase(Object o);
  public int hashCode();
  public boolean equalString(CharSequence seq);
  public boolean equalStringIgnoreCase(CharSequence seq);
  public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin);
}
