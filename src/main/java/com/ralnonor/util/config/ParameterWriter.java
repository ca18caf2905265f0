package com.ralnonor.util.config;

import com.ralnonor.util.Adaptable;

import java.io.IOException;

/**
 * Essentially a streaming transform from input Property Object Model to some
 * output stream.
 * <p>
 * Default <i>pretty</i> emission can be obtained by constructing a
 * {@link PrettyWriter} instance on the output stream.
 */
public interface ParameterWriter extends Adaptable {
  /**
   *  Begins the given compound parameter.
   *  <p>Note the compound parameter is ended with
   *  {@link #endCompoundParameter(String)}.
   */
  void beginCompoundParameter(String name) throws IOException;
  /**
   *  Ends the compound of the given name.
   *
   *  @param name
   *            The name of the compound parameter that is ending.
   */
   void endCompoundParameter(String name) throws IOException;
  /**
   *  Adds the given <i>name</i>=<i>value</i> item to the document.
   * 
   *  @param name
   *            The fully-qualified name of the simple parameter.
   *  @param value
   *            The state for the new simple parameter.
   */
  void simpleParameter(String name, String value) throws IOException;
  /**
   *  Adds the given <i>name</i>=<i>value</i> item to the document.
   * 
   *  @param name
   *            The fully-qualified name of the simple parameter.
   *  @param value
   *            The state for the new simple parameter.
   */
  void simpleParameter(String name, int value) throws IOException;
  /**
   *  Adds the given <i>name</i>=<i>value</i> item to the document.
   * 
   *  @param name
   *            The fully-qualified name of the simple parameter.
   *  @param value
   *            The state for the new simple parameter.
   */
  void simpleParameter(String name, long value) throws IOException;
  /**
   *  Adds the given <i>name</i>=<i>value</i> item to the document.
   * 
   *  @param name
   *            The fully-qualified name of the simple parameter.
   *  @param value
   *            The state for the new simple parameter.
   */
  void simpleParameter(String name, boolean value) throws IOException;
  /**
   *  Adds the given <i>name</i>=<i>value</i> item to the document.
   * 
   *  @param name
   *            The fully-qualified name of the simple parameter.
   *  @param value
   *            The state for the new simple parameter.
   */
  void simpleParameter(String name, float value) throws IOException;
  /**
   *  Adds the given <i>name</i>=<i>value</i> item to the document.
   * 
   *  @param name
   *            The fully-qualified name of the simple parameter.
   *  @param value
   *            The state for the new simple parameter.
   */
  void simpleParameter(String name, double value) throws IOException;
  /**
   *  Writes a compound parameter with the given name and integer values.
   *
   *  @param name
   *            The name of the compound parameter.
   */
  void compoundParameter(String name, int r, int g, int b)
    throws IOException;
  /**
   *  Writes the given <i>entry</i> as a comment.
   *
   *  @param entry
   *            The entry to be emitted as a comment.
   */
  void comment(String entry) throws IOException;
  /**
   *  Writes the given <i>entry</i> as a section header.
   * 
   *  @param entry
   *            The entry to be emitted as a section comment.
   */
  void section(String entry) throws IOException;
  /**
   *  Writes the given <i>entry</i> as a text entry.
   * 
   *  @param entry
   *            The entry to be emitted as text.
   */
  void text(String entry) throws IOException;
  /**
   *  Turns on preservation of text exactly as you send it to the writer.
   *  This includes preservation of the newlines.
   *  Note this is a nestable call, so writers will handle it by
   *  incrementing a preservation count when it is called.
   */
  void beginPreserveWhitespace();
  /**
   *  Undoes one {@link #beginPreserveWhitespace()}.
   *  Note this is a nestable call, so writers will handle it by
   *  decrementing the preservation count when it is called. When
   *  the count goes to zero, the writer leaves the mode.
   */
  void endPreserveWhitespace() throws IOException;
  /**
   *  This call kills preservation of whitespace in the writer and cancels all
   *  levels of nesting with respect to preservation state.
   */
  void resetPreserveWhitespace() throws IOException;
}
