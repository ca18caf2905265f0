/*
 * Forwards each EventHandler callback unchanged to the handler given at construction, so a
 * subclass can override only the events it cares about and call super to keep passing them on.
 */
package com.ralnonor.util.config.event;

/**
 * An <code>EventHandler</code> wrapping another. Can be useful to simplify writing your own handlers.
 */
public class EventHandlerWrapper implements EventHandler {
  /**
   * Set once in the constructor and never checked, so a null here makes every callback throw
   * NullPointerException.
   */
  private EventHandler wrapped;

  public EventHandlerWrapper(EventHandler wrapped) {
    this.wrapped = wrapped;
  }

  public void beginDocument() {
    wrapped.beginDocument();
  }

  public void endDocument() {
    wrapped.endDocument();
  }

  public void beginCompoundParameter(EventCharSequence sequence) {
    wrapped.beginCompoundParameter(sequence);
  }

  public void endCompoundParameter(EventCharSequence sequence) {
    wrapped.endCompoundParameter(sequence);
  }

  public void simpleParameter(EventCharSequence sequence) {
    wrapped.simpleParameter(sequence);
  }

  public void text(EventCharSequence sequence) {
    wrapped.text(sequence);
  }

  public void comment(EventCharSequence sequence) {
    wrapped.comment(sequence);
  }

  public void section(EventCharSequence sequence) {
    wrapped.section(sequence);
  }
}
