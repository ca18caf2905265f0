package com.ralnonor.util.config;

/**
 *  Enables re-assignment of the internal buffer associated with
 *  a concrete implementation.
 */
public interface Virtual {
  /**
   *  Re-assigns the internal buffer, starting at the given position.
   */
  void become(int begin, char[] strOrBuf);
}
