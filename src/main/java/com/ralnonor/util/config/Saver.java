package com.ralnonor.util.config;

import java.io.IOException;

/**
 * Writes an object's state as parameter events to a ParameterWriter.
 */
public interface Saver {
  /**
   *  Causes the object to save its state to the given write-only interface.
   *  Is essentially a stream emitter.
   * 
   *  @param writer Is a write-only interface by which to save this object.
   */
  public void save(ParameterWriter writer) throws IOException;
}
