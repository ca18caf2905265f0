package com.ralnonor.util.config;

/**
 * Restores an object's state from parameters read through a LookaheadIterator.
 */
public interface Restorer {
  /**
   *  Causes the object to restore state from the given param iterator.
   *  It is essentially a stream sink.
   * 
   *  @param iter The iterator for the param state to restore from.
   *  @param user An optional user-defined object to direct this restore.
   */
  public void restore(LookaheadIterator iter, Object user);
}
