package com.ralnonor.util.config;

/**
 *  Implemented by items that report one of the type codes below.
 */
public interface Typed {
  /**
   *  Returns this item's type code.
   */
  public int getType();
  /**
   *  The <code>TEXT</code> value marks free text.
   */
  static final int TEXT = 1;
  /**
   *  The <code>COMPOUND_PARAMETER</code> value marks the beginning of a
   *  compound parameter.
   */
  static final int COMPOUND_PARAMETER = 3;
  /**
   *  The <code>COMPOUND_PARAMETER_END</code> value marks the end of a
   *  compound parameter.
   */
  static final int COMPOUND_PARAMETER_END = 6;
  /**
   *  The <code>SIMPLE_PARAMETER</code> value marks a simple parameter.
   */
  static final int SIMPLE_PARAMETER = 2;
  /**
   *  The <code>SECTION</code> value marks a section.
   */
  static final int SECTION = 4;
  /**
   *  The <code>COMMENT</code> value marks any textual information that is
   *  ignorable for parameter purposes.
   */
  static final int COMMENT = 5;
  /**
   *  The <code>END_OF_FILE</code> value marks end-of-file condition.
   */
  static final int END_OF_FILE = 0;
  /**
   *  The maximum supported type, which makes sense from a
   *  <code>switch</code> range test.
   */
  static final int MAX_TYPE = 5; 
}
