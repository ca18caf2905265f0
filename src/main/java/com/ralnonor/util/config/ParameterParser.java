package com.ralnonor.util.config;

import com.ralnonor.util.config.event.ErrorHandler;
import com.ralnonor.util.config.event.EventHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

/**
 *  Is basically a factory for the {@link POMDocument} class.
 */
public class ParameterParser {
  /**
   *  Parses the given file and returns that data as a POM.
   *
   *  @param file The file to be parsed.
   */
  public static POMDocument parseDocument(File file, ErrorHandler eh,
                                          boolean ignoreComments) {
    ParameterParser pp = new ParameterParser();
    // The POMHandler is both the event sink and the returned document, and it is fully built once
    // parse returns.
    POMHandler ph = new POMHandler(ignoreComments);
    pp.parse(file, ph, eh);
    return ph;
  }
  /**
   *  Parses the given stream and returns that data as a POM.
   *  <p>
   *  The stream is decoded as UTF-8.
   *
   *  @param in The stream with data to be parsed.
   */
  public static POMDocument parseDocument(InputStream in,
                                          ErrorHandler eh,
                                          boolean ignoreComments) {
    ParameterParser pp = new ParameterParser();
    POMHandler ph = new POMHandler(ignoreComments);
    pp.parse(in, ph, eh);
    return ph;
  }
  /**
   *  Parses the given reader and returns that data as a POM.
   *  <p>
   *  Note that we make no assumptions about the encoding of the supplied
   *  data; it is assumed to be character stream.
   *
   *  @param reader The reader with data to be parsed.
   */
  public static POMDocument parseDocument(Reader reader,
                                          ErrorHandler eh,
                                          boolean ignoreComments) {
    ParameterParser pp = new ParameterParser();
    POMHandler ph = new POMHandler(ignoreComments);
    pp.parse(reader, ph, eh);
    return ph;
  }
  /**
   *  Maps a type code onto a char counted down from {@link #EOF}.
   */
  static char encodedType(int type) {
    return (char) (EOF - type);
  }
  /**
   *  Reverses {@link #encodedType(int)}.
   */
  static int decodedType(char c) {
    return EOF - c;
  }
  private static final int BUFFER_SIZE = 1024;
  /**
   *  Is returned by {@link #peek()} and {@link #nextChar()}
   *  at the end of the current line.
   */
  static final char EOF = (char)-1;
  /**
   *  Is the maximum text an encoded char can represent.
   */
  static final char MAX_TEXT = '\ufff8';
  private static final char BEGIN_COMPOUND = '\ufffc';
  private static final char END_COMPOUND = '\ufff9';
  private static final char BEGIN_SIMPLE = '\ufffd';
  private static final char BEGIN_COMMENT = '\ufffa';
  private static final char END_OF_FILE = '\uffff';
  
  /**
   *  Represents the stream to read data from.
   */
  private Reader reader;
  /**
   *  Is the input char buffer which accumulates incoming data.
   */
  private char[] buffer;
  /**
   *  Is the position within buffer of the next character to be processed.
   */
  private int inpos;
  /**
   *  Is the position within buffer just past the data read so far.
   */
  private int top;
  /**
   *  Sequence of the characters of the current line.
   */
  private VirtualCharSequence lineSeq;
  private static final char EOL = '\uffff';
  /**
   *  Position within lineSeq.
   */
  private int linepos;
  /**
   *  Set to true once reader has hit end of file (no more data).
   */
  private boolean eofSeen;
  
  
  private EventHandler eventHandler;
  private ErrorHandler errorHandler;
  private void error(int severity, int code, String message) {
    // With no errorHandler, errors are dropped and give no other signal to the caller.
    if (errorHandler != null)
      errorHandler.error(severity ,code, message);
  }
  private void initialize(EventHandler eventHandler, ErrorHandler errorHandler) {
    // A null eventHandler throws here, before beginDocument is sent. All other per-parse state is
    // reset, so one parser can be reused.
    if (eventHandler == null)
      throw new IllegalArgumentException();
    this.eventHandler = eventHandler;
    this.errorHandler = errorHandler;
    buffer = null;
    inpos = 0;
    top = 0;
    peek = NOPEEK;
    linepos = 0;
    eofSeen = false;
  }
  /**
   *  Implements a streaming parse of the named file.
   *  It emits a series of {@link EventHandler} calls to
   *  <ul>
   *    <li> {@link EventHandler#beginDocument}
   *    <li> {@link EventHandler#comment}
   *    <li> {@link EventHandler#text}
   *    <li> {@link EventHandler#section}
   *    <li> {@link EventHandler#simpleParameter}
   *    <li> {@link EventHandler#beginCompoundParameter}
   *    <li> {@link EventHandler#endCompoundParameter}
   *    <li> {@link EventHandler#endDocument}
   *  </ul>
   *  in the order they are encountered in the input.
   *
   *  @param file
   *            The file from which data is to be read.
   *  @param eventHandler
   *            All streaming events are delivered to this object.
   */
  public void parse(File file,
                    EventHandler eventHandler,
                    ErrorHandler errorHandler) {
    initialize(eventHandler, errorHandler);
    eventHandler.beginDocument();
    // Cleared first so the finally block closes only a reader that this call opened.
    reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader
        (new FileInputStream(file), "UTF-8"));
      readFile();
    } catch (FileNotFoundException e) {
      error(ErrorHandler.FATAL,
            ErrorHandler.FILE_NOT_FOUND,
            MessageFormat.format(
              Messages.fileNotFound,
              new Object[] {file.getAbsolutePath()}));
    } catch (UnsupportedEncodingException uee) {
      error(ErrorHandler.FATAL,
            ErrorHandler.OTHER,
            Messages.unsupportedEncodingException);
    } finally {
      try {
        if (reader != null)
          reader.close();
      } catch (IOException ioe) {}
      // endDocument is sent even after an error, so a handler always sees it paired with
      // beginDocument.
      eventHandler.endDocument();
    }
  }
  /**
   *  Implements a streaming parse of the given stream.
   *  It emits a series of {@link EventHandler} calls to
   *  <ul>
   *    <li> {@link EventHandler#beginDocument}
   *    <li> {@link EventHandler#comment}
   *    <li> {@link EventHandler#text}
   *    <li> {@link EventHandler#section}
   *    <li> {@link EventHandler#simpleParameter}
   *    <li> {@link EventHandler#beginCompoundParameter}
   *    <li> {@link EventHandler#endCompoundParameter}
   *    <li> {@link EventHandler#endDocument}
   *  </ul>
   *  in the order they are encountered in the input.
   *
   *  @param in
   *            the UTF-8 input stream to be read until end-of-file is reached.
   *  @param eventHandler
   *            All streaming events are delivered to this object.
   */
  public void parse(InputStream in,
                    EventHandler eventHandler,
                    ErrorHandler errorHandler) {
    initialize(eventHandler, errorHandler);
    eventHandler.beginDocument();
    try {
      // The caller's stream is wrapped but never closed here.
      reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
      readFile();
    } catch (UnsupportedEncodingException uee) {
      error(ErrorHandler.FATAL,
            ErrorHandler.OTHER,
            Messages.unsupportedEncodingException);
    } finally {
      eventHandler.endDocument();
    }
  }
  /**
   *  Implements a streaming parse of the given reader.
   *  It emits a series of {@link EventHandler} calls to
   *  <ul>
   *    <li> {@link EventHandler#beginDocument}
   *    <li> {@link EventHandler#comment}
   *    <li> {@link EventHandler#text}
   *    <li> {@link EventHandler#section}
   *    <li> {@link EventHandler#simpleParameter}
   *    <li> {@link EventHandler#beginCompoundParameter}
   *    <li> {@link EventHandler#endCompoundParameter}
   *    <li> {@link EventHandler#endDocument}
   *  </ul>
   *  in the order they are encountered in the input.
   *
   *  @param reader
   *            the input stream to be read until end-of-file is reached.
   *  @param eventHandler
   *            All streaming events are delivered to this object.
   */
  public void parse(Reader reader,
                    EventHandler eventHandler,
                    ErrorHandler errorHandler) {
    initialize(eventHandler, errorHandler);
    // The caller's reader is not closed here.
    this.reader = reader;
    eventHandler.beginDocument();
    try {
      readFile();
    } finally {
      eventHandler.endDocument();
    }
  }
  /**
   *  Reads the input a line at a time and emits the events found in each
   *  line.
   */
  private void readFile() {
    // Every sequence below views the line buffer directly. Each one holds good only until the next
    // readLine, which may move or replace that buffer. Handlers must copy any text they keep.
    VirtualCharSequence line = new VirtualCharSequence();
    //  Text accumulated so far within the current line.
    VirtualCharSequence currText = new VirtualCharSequence();
    while (readLine(line)) {
      newLine(line);
      //  Each line starts with empty text.
      reset(currText);
      // currText always runs from its start up to linepos. So extend() after nextChar() takes in
      // exactly the consumed char, and reset() leaves it empty at linepos.
      while (true) {
        char c = nextChar();
        // EOF here means the end of the line, not of the input. The line terminator was already
        // taken in as text.
        if (c == EOF) {
          textEvent(currText);
          break;
        }
        //  Look for comment characters.
        if (c == '#') {
          //  Textual line ends here.
          textEvent(currText);
          //  The rest of the line is the comment.
          VirtualCharSequence currComment = currText;
          // currComment aliases currText, which was just reset past the '#'. So the comment leaves
          // out the '#' but keeps the line terminator.
          while (true) {
            char c2 = nextChar(); 
            if (c2 == EOF)
              break;
            extend(currComment);
          }
          commentEvent(currComment);
          break;
        }
        //  Text before a '=' is the name of a simple parameter.
        //  Note that empty parameter names are not allowed.
        if (c == '=') {
          // currText holds only the id chars since the last non-id char. So "a b=1" gives text "a
          // ", then simple parameter "b", then text "1" plus the line end.
          if (currText.length() > 0) {
            simpleEvent(currText);
            reset(currText);
          } else {
            // A leading '=' is text, together with any whitespace that follows it.
            extend(currText);
            endText(currText);
          }
          continue;
        }
        //  A bracket may begin "[name[" or end "]name]" a compound
        //  parameter, or mark a section "[name]".
        if (c == '[' || c == ']') {
          //  Holds the bracket and name in case they turn out to be text.
          VirtualCharSequence section = new VirtualCharSequence();
          // section starts at the bracket just consumed, so a failed marker can still be emitted
          // as text that includes the bracket.
          section.become(line, linepos - 1, linepos);
          textEvent(currText);
          //  Accumulate the name.
          while (isIdChar(peek())) {
            nextChar();
            extend(currText);
            extend(section);
          }
          // Only "[name[", "[name]" and "]name]" match. An empty name, or "]name[", falls back to
          // text.
          char c2 = peek();
          //  Must have at least one character of name.
          if (currText.length() > 0
              && (c2 == ']' || (c == '[' && c2 == '['))) {
            //  Absorb the closing bracket.
            nextChar();
            if (c2 == '[') {
              beginCompoundEvent(currText);
            } else if (c == '[' && c2 == ']') {
              sectionEvent(currText);
            } else {
              endCompoundEvent(currText);
            }
          } else {
            //  Not a marker, so it is just part of the text.
            endText(section);
            reset(currText);
          }
          continue;
        }
        //  A backquote turns the following run of a special character
        //  into plain text.
        if (c == '`') {
          // A backquote before any other character falls through and is kept as ordinary text.
          char c2 = peek();
          if (c2 == '=' || c2 == '#' || c2 == '[' || c2 == ']' || c2 == '`') {
            // The backquote itself is dropped: the text before it is flushed and the run restarts
            // just after it, so "`##" gives text "##".
            textEvent(currText);
            while (peek() == c2) {
              nextChar();
              extend(currText);
            }
            endText(currText);
            continue;
          }
        }
        //  Nothing else interesting, so add to current text.
        extend(currText);
        // Each non-id char ends the pending text, so text arrives in word-sized pieces with their
        // trailing whitespace.
        if (!isIdChar(c)) {
          endText(currText);
        }
      }
    }
  }
  /**
   *  Returns true iff the given character may be part of a parameter name.
   */
  private boolean isIdChar(char c) {
    return c > ' ' && !isWhitespace(c) && c != EOF
                && c != '=' && c != '#'
                && c != '['
                && c != ']';
  }
  /**
   *  Absorbs any whitespace that follows into the given text sequence
   *  before delivering it to the event handler.
   */
  private void endText(VirtualCharSequence currText) {
    // The whitespace absorbed here includes the line terminator, so the last text of a line
    // carries it.
    while (isWhitespace(peek())) {
      nextChar();
      extend(currText);
    }
    textEvent(currText);
  }
  /**
   *  Extends the currently accumulating text sequence by one character.
   */
  private void extend(VirtualCharSequence currText) {
    currText.setLength(currText.length() + 1);
  }
  private void beginCompoundEvent(VirtualCharSequence currText) {
    eventHandler.beginCompoundParameter(currText);
    reset(currText);
  }
  private void endCompoundEvent(VirtualCharSequence currText) {
    eventHandler.endCompoundParameter(currText);
    reset(currText);
  }
  private void textEvent(VirtualCharSequence currText) {
    if (currText.length() > 0)
      eventHandler.text(currText);
    reset(currText);
  }
  private void simpleEvent(VirtualCharSequence currText) {
    eventHandler.simpleParameter(currText);
    reset(currText);
  }
  private void sectionEvent(VirtualCharSequence currText) {
    eventHandler.section(currText);
    reset(currText);
  }
  private void commentEvent(VirtualCharSequence currText) {
    eventHandler.comment(currText);
    reset(currText);
  }
  /**
   *  Convenience method to reset {@link VirtualCharSequence} objects to
   *  empty at the current line position.
   */
  private void reset(VirtualCharSequence csq) {
    csq.become(lineSeq, linepos, linepos);
  }
  /**
   *  Convenience method for setting current line.
   * 
   *  @param becomeLineSeq The newly current line in the input-stream.
   */
  private void newLine(VirtualCharSequence becomeLineSeq) {
    lineSeq = becomeLineSeq;
    linepos = 0;
  }
  private static final char NOPEEK = (char)(EOF - 1);
  private char peek = NOPEEK;
  /**
   *  Returns the next character of the line without consuming it.
   *  
   *  @return The next character, or <i>EOF</i> at the end of the line.
   */
  private char peek() {
    if (linepos < lineSeq.length()) {
      return lineSeq.charAt(linepos);
    }
    return EOF;
  }
  /**
   *  Consumes the next character of the line and returns it.
   *
   *  @return <i>EOF</i> at the end of the line,
   *    otherwise the next character of the line.
   */
  private char nextChar() {
    if (linepos < lineSeq.length()) {
      return lineSeq.charAt(linepos++);
    }
    return EOF;
  }
  /**
   *  Returns true iff the given character is one of
   *  ' ' (space), '\\r' (return), '\\n' (linefeed), or '\\t' (tab).
   *
   *  @param c The character to test.
   */
  private boolean isWhitespace(char c) {
    return c == ' ' || c == '\t' || c == '\r' || c == '\n';
  }
  /**
   *  Makes the given sequence the next line of input, including its
   *  terminator ('\n', '\r' or "\r\n") if there is one.
   *  <p>
   *  Reads more data into the buffer as needed, growing it when a line
   *  does not fit.
   * 
   *  @return false if there are no more lines.
   */
  private boolean readLine(VirtualCharSequence line) {
    boolean done;
    int origin;
    //  Allocate the input buffer on first use.
    if (buffer == null) {
      // The buffer is allocated once per parse and reused for every line.
      buffer = new char[BUFFER_SIZE];
      inpos = 0;
      top = 0;
    }
    //  Don't even consider attempting a read if we have already hit total end.
    if (eofSeen) {
      return false;
    }
    // origin marks the start of the line. It drops to 0 once the partial line is moved to the
    // front of the buffer.
    origin = inpos;
    //  Loop until we find a line terminator, or hit end of data; done is
    //  true while more data is needed.
    do {
      done = false;
      //  After a carriage-return at the end of the data, only a linefeed
      //  may still belong to the line.
      if (inpos > origin && buffer[inpos - 1] == '\r') {
        if (inpos < top && buffer[inpos] == '\n')
          inpos++;
        break;
      }
      //  Move along until we hit the end of the data or the end of the
      //  current line.
      int i = inpos;
      for ( ; i < top; i++) {
        if (endLine(buffer[i]))
          break;
      }
      inpos = i;
      //  Consume the line terminator. A carriage-return at the end of the
      //  data needs more data to see whether a linefeed follows.
      if (inpos < top) {
        char c = buffer[inpos++];
        if (c == '\r') {
          if (inpos < top) {
            if (buffer[inpos] == '\n')
              inpos++;
          } else {
            //  Since we hit end, break out to read some more...
            done = true;
          }
        }
      } else {
        //  Hit the end.
        done = true;
      }
      if (done) {
        //  Move the line to the start of the buffer.
        if (origin > 0) {
          // Compaction overwrites the previous line's chars, which is why sequences over earlier
          // lines go stale.
          System.arraycopy(buffer, origin, buffer, 0, inpos - origin);
          inpos = inpos - origin;
          origin = 0;
        }
        //  Expand the buffer if the line fills it.
        if (inpos == buffer.length) {
          char buf[] = new char[buffer.length + BUFFER_SIZE];
          System.arraycopy(buffer, 0, buf, 0, buffer.length);
          buffer = buf;
        }
        // toRead is always positive because a full buffer was just grown. So read returns at least
        // one char, or -1.
        int toRead = buffer.length - inpos;
        //  Read some more, but NEVER make any assumptions about size.
        int actualRead;
        try {
          actualRead = reader.read(buffer, inpos, toRead);
        } catch (IOException ioe) {
          //  Pretend it was an EOF...
          error(ErrorHandler.ERROR, ErrorHandler.INPUT_OUTPUT_ERROR, Messages.ioError);
          // An IOException ends the input just as end of data does, after it is reported with
          // severity ERROR.
          actualRead = -1;
        }
        //  Must expect and be able to cope with end of data.
        if (actualRead < 0) {
          eofSeen = true;
          // done set to false ends the loop, so leftover chars become a last line with no
          // terminator.
          done = false;
          //  If there is no data left, there is no line. 
          if (origin == inpos)
            return false;
        } else {
          top = inpos + actualRead;
        }
      }
    } while (done);
    //  Set up the complete (possibly unterminated) line as a sequence.
    line.become(buffer, origin, inpos);
    return true;
  }
  
  /**
   *  Returns true iff the given character is '\n' (linefeed) or
   *  '\r' (carriage-return).
   * @param c The character to test.
   */
  private boolean endLine(char c) {
    return c == '\r' || c == '\n';
  }
}
