package com.ralnonor.util.config.event;

/**
 * Defines the event handlers which are called by the parser. Implement this interface to provide your own
 * parser back-end - for example to build up a tree structure in memory.
 */
public interface EventHandler {
  public void beginDocument();
  public void endDocument();

  /**
   * Each begin should be matched by an end with the same name; compound parameters may nest.
   */
  public void beginCompoundParameter(EventCharSequence name);
  public void endCompoundParameter(EventCharSequence name);
  public void simpleParameter(EventCharSequence value);
  public void section(EventCharSequence name);
  public void text(EventCharSequence text);
  public void comment(EventCharSequence comment);
}
