package com.ralnonor.util.config;

import com.ralnonor.util.Adaptable;
import com.ralnonor.util.OpaqueStack;
import com.ralnonor.util.Stack;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;

/**
 *  ParameterWriter Implementation
 */
public class PrettyWriter extends AbstractParameterWriter implements Adaptable {
  private Writer writer;
  private String EOL;
  private String indent = "";
  public PrettyWriter(Writer writer) {
    // The line end follows the platform: "\r\n" where the file separator is a backslash, and "\n"
    // otherwise.
    EOL = (File.separatorChar == '\\') ? "\r\n" : "\n";
    // The "" entry sits under all open compound names.
    stack.push("");
    this.writer = writer;
  }
  /**
   *  Converts line ends to the platform line end and handles backslash
   *  escapes of special characters.
   */
  private String escape(String text) {
    StringBuffer escaped = new StringBuffer();
    boolean onCR = false;
    boolean reset = false;
    char lastBad = 0;
    for (int i = 0, e = text.length(); i < e; i++) {
      char c = text.charAt(i);
      // A backslash before '\\', '#', '[', ']' or '=' is dropped, and that char passes through
      // with any repeats, so "\##x" gives "##x". Before any other char the backslash is kept.
      if (reset && (c == lastBad ||
        lastBad == 0 && (c == '\\' || c == '#'
        || c == ']' || c == '['
        || c == '='))) {
        escaped.append(c);
        lastBad = c;
        continue;
      }
      else if (c == '\\') {
        reset = true;
        lastBad = 0;
        continue;
      }
      if (reset && lastBad == 0)
        escaped.append('\\');
      reset = false;
      // "\r\n", a lone "\r" and a lone "\n" each become one EOL.
      if (c == '\n' && !onCR) {
        escaped.append(EOL);
      }
      else if (c == '\n') {
        //  The carriage-return before it already produced the line end.
        onCR = false;
      }
      else if (c == '\r') {
        escaped.append(EOL);
        onCR = true;
      }
      else {
        onCR = false;
        escaped.append(c);
      }
    }
    // A backslash at the very end is kept.
    if (reset && lastBad == 0)
      escaped.append('\\');
    return escaped.toString();
  }
  private Stack stack = new Stack();
  public void beginCompoundParameter(String n) throws IOException {
    if (preserve == 0) {
      write(indent);
    }
    write("[");
    write(n);
    write("[");
    if (preserve == 0) {
      writeln();
    }
    // Indent grows even while preserving, so nesting depth is right again once preservation ends.
    indent += "  ";
    stack.push(n);
  }
  public void endCompoundParameter(String name) throws IOException {
    //  End every compound parameter left open, popping until we pop
    //  the one of the given name.
    if (!stack.contains(name))
      throw new IllegalStateException(
                        MessageFormat.format(Messages.endDoesntMatch,
                                             new Object[]{name}));
    // Inner compounds close first: with a then b open, ending a writes "]b]" then "]a]". A name
    // that is not open throws before anything is written.
    int i = stack.size();
    while (i-- > 0) {
      String back = (String)stack.pop();
      writeEnd(back);
      if (name.equals(back))
       break;
    }
  }
  public void writeEnd(String n) throws IOException {
    // The indent never shrinks below empty.
    indent = indent.length() > 2 ? indent.substring(2) : "";
    if (preserve == 0) {
      write(indent);
    }
    write("]");
    write(n);
    write("]");
    if (preserve == 0) {
      writeln();
    }
  }
  public void simpleParameter(String name, String value) throws IOException {
    if (preserve == 0) {
      write(indent);
    }
    write(name);
    write("=");
    write(value);
    if (preserve == 0) {
      writeln();
    }
  }
  public void comment(String commentary) throws IOException {
    String escaped = escape(commentary);
    write("#" + escaped);
    // A line end is added unless the escaped commentary already ends with EOL.
    if (!escaped.endsWith(EOL))
      writeln("");
  }
  public void section(String name) throws IOException {
    if (preserve == 0) {
      write(indent);
    }
    write("[");
    write(name);
    write("]");
    if (preserve == 0) {
      writeln();
    }
  }
  public void text(String value) throws IOException {
    write(escape(value));
  }
  private void writeln(String s) throws IOException {
    write(s);
    write(EOL);
  }
  private void writeln() throws IOException {
    write(EOL);
  }
  private void write(String s) throws IOException {
    writer.write(s);
  }
  private int preserve;
  /**
   *  This temporarily turns off indentation and line breaks around
   *  parameters.
   */
  public void beginPreserveWhitespace() {
    preserve++;
  }
  /**
   *  Turns indentation and line breaks back on. Note that this call nests.
   *  You must call <i>endPreserveWhitespace()</i> once for every
   *  <i>beginPreserveWhitespace()</i> to get out of whitespace preservation.
   */
  public void endPreserveWhitespace() throws IOException {
    //  Must know when we leave.
    if (preserve > 0)
      preserve--;
    // The count never drops below zero, and a line end is written whenever the count is zero here.
    if (preserve == 0) {
      writeln();
    }
  }
  public void resetPreserveWhitespace() throws IOException {
    preserve = 0;
    writeln();
  }
  /**
   *  For {@link OpaqueStack} returns an object that saves the stack of open
   *  compound parameters and starts a fresh one on push, and restores the
   *  saved stack on pop.
   * 
   *  @return the adapter, or null for any other type
   */
  public Object adapt(Class type) {
    if (type == OpaqueStack.class) {
      return new OpaqueStack() {
        public void push() {
          // Each adapter keeps only one saved stack, so push and pop must alternate on it.
          save = stack;
          //  We do this so there will be something to pop when the first
          //  compound begins.
          stack = new Stack();
          stack.push("");
        }
        public void pop() {
          stack = save;
        }
        Stack save;
      };
    }
    return null;
  }
}
