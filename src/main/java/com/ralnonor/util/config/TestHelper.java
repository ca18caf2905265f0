package com.ralnonor.util.config;

/**
 *  Exposes package internals for unit tests.
 */
public class TestHelper {
  /**
   * Widened to int so that tests see the limit as the number 65528.
   */
  public static final int MAX_TEXT = ParameterParser.MAX_TEXT;
  /**
   *  Returns the encoded version of the given <i>type</i>, as
   *  produced by {@link POMHandler}.
   */
  public static char encodedType(int type) {
    return POMHandler.encodedType(type);
  }
}
