/*
 * Tests the config package: the event parser over readers, streams and files, error reporting and
 * nesting checks, the node and parameter document built by POMHandler with its typed reads,
 * PrettyWriter output parsed back, and the char-sequence views handed to handlers. Recorder logs
 * events so a whole parse compares as one string. view builds a VirtualCharSequence that starts
 * two chars into its buffer, so the checks also cover views that don't start at index zero.
 */
package com.ralnonor.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnonor.util.Misc;
import com.ralnonor.util.OpaqueStack;
import com.ralnonor.util.config.event.ErrorCollector;
import com.ralnonor.util.config.event.ErrorHandler;
import com.ralnonor.util.config.event.EventCharSequence;
import com.ralnonor.util.config.event.EventHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ConfigTest {
  /** Records each event as "kind:text". */
  static class Recorder implements EventHandler {
    /**
     * Concatenation copies each sequence's text at the time of the event.
     */
    List events = new ArrayList();
    public void beginDocument() { events.add("doc"); }
    public void endDocument() { events.add("/doc"); }
    public void beginCompoundParameter(EventCharSequence s) { events.add("begin:" + s); }
    public void endCompoundParameter(EventCharSequence s) { events.add("end:" + s); }
    public void simpleParameter(EventCharSequence s) { events.add("simple:" + s); }
    public void section(EventCharSequence s) { events.add("section:" + s); }
    public void text(EventCharSequence s) { events.add("text:" + s); }
    public void comment(EventCharSequence s) { events.add("comment:" + s); }
  }

  /**
   * Holds a comment, a simple parameter, a compound a, a section s, and free text whose backquote
   * keeps ## from starting a comment.
   */
  private static final String SAMPLE = "# c\nx=1\n[a[\n]a]\n[s]\nfree `##\n";

  @Test
  public void parsesEventsFromReaderStreamAndFile() throws IOException {
    Recorder fromReader = new Recorder();
    // A null error handler is accepted.
    new ParameterParser().parse(new StringReader(SAMPLE), fromReader, null);
    // Values arrive as text events after their parameter, and the backquote itself is not emitted.
    assertEquals("[doc, comment: c\n, simple:x, text:1\n, begin:a, text:\n, end:a, text:\n, "
      + "section:s, text:\n, text:free , text:##\n, /doc]", fromReader.events.toString());

    Recorder fromStream = new Recorder();
    // UTF-8 bytes, and below a file, must yield the same events as the reader.
    new ParameterParser().parse(new ByteArrayInputStream(SAMPLE.getBytes("UTF-8")), fromStream, null);
    assertEquals(fromReader.events, fromStream.events);

    File file = File.createTempFile("sample", ".cfg");
    file.deleteOnExit();
    FileWriter out = new FileWriter(file);
    out.write(SAMPLE);
    out.close();
    Recorder fromFile = new Recorder();
    new ParameterParser().parse(file, fromFile, null);
    assertEquals(fromReader.events, fromFile.events);

    Recorder brackets = new Recorder();
    // Brackets that form no complete [id[, ]id] or [id] stay text, and cd=1 later on the same line
    // still starts a parameter.
    new ParameterParser().parse(new StringReader("foo[ bar\n[ab cd=1\n"), brackets, null);
    assertEquals("[doc, text:foo, text:[ , text:bar\n, text:[ab , simple:cd, text:1\n, /doc]",
                 brackets.events.toString());

    // The carriage return is the last char of the first 1024 read.
    Recorder lines = new Recorder();
    new ParameterParser().parse(new StringReader(Misc.newString('x', 1021) + "#c\rb=1\n"), lines, null);
    // After skipping doc and the run of x text, the comment must end at the \r even though the
    // next char comes from a later read.
    assertEquals("[comment:c\r, simple:b, text:1\n, /doc]",
                 lines.events.subList(2, lines.events.size()).toString());
  }

  @Test
  public void missingFileAndReadErrorGoToTheErrorHandler() {
    ErrorCollector errors = new ErrorCollector(false);
    Recorder recorder = new Recorder();
    // A missing file is reported as FILE_NOT_FOUND at fatal severity, yet the handler still gets
    // the document begin and end.
    new ParameterParser().parse(new File("no/such/file.cfg"), recorder, errors);
    assertEquals(ErrorHandler.FILE_NOT_FOUND, errors.getErrors()[0].type);
    assertEquals(ErrorHandler.FATAL, errors.getMaxSeverity());
    assertEquals("[doc, /doc]", recorder.events.toString());

    errors = new ErrorCollector(false);
    Reader failing = new Reader() {
      public int read(char[] buf, int off, int len) throws IOException { throw new IOException(); }
      public void close() {}
    };
    // A reader that always throws gives INPUT_OUTPUT_ERROR at ERROR severity.
    new ParameterParser().parse(failing, new Recorder(), errors);
    assertEquals(ErrorHandler.INPUT_OUTPUT_ERROR, errors.getErrors()[0].type);
    assertEquals(ErrorHandler.ERROR, errors.getErrors()[0].severity);
  }

  @Test
  public void nestingErrorsAreReportedWithTheirSeverity() {
    ErrorCollector errors = new ErrorCollector(false);
    Recorder recorder = new Recorder();
    // ]b] does not match the open a, so it is reported and not forwarded. At the end a is still
    // open, which gives a second error, and no end event reaches the recorder.
    new ParameterParser().parse(new StringReader("[a[\n]b]\nx=1\n"),
                                new CheckParameterNesting(recorder, errors), errors);
    ErrorCollector.Error[] found = errors.getErrors();
    assertEquals(2, found.length);
    assertEquals(ErrorHandler.UNMATCHED_END_PARAMETER, found[0].type);
    assertEquals("End parameter b does not match nearest begin a", found[0].message);
    assertEquals(ErrorHandler.MISSING_END_PARAMETER, found[1].type);
    assertEquals("Missing end for at least a={", found[1].message);
    assertEquals(ErrorHandler.ERROR, found[1].severity);
    assertFalse(recorder.events.contains("end:b"));
    assertFalse(recorder.events.contains("end:a"));
    assertEquals("Error", ErrorHandler.getHumanReadableSeverity(found[1].severity));
    assertEquals("Fatal error", ErrorHandler.getHumanReadableSeverity(ErrorHandler.FATAL));
    // A severity outside the known constants, such as 7, reads as Unknown error.
    assertEquals("Unknown error", ErrorHandler.getHumanReadableSeverity(7));
  }

  @Test
  public void errorCollectorStopsOnlyOnErrorsWhenAsked() {
    ErrorCollector stopping = new ErrorCollector(true);
    // With stopping on, error returns true for a warning and false for ERROR, and records both.
    assertTrue(stopping.error(ErrorHandler.WARNING, ErrorHandler.OTHER, "w"));
    assertFalse(stopping.error(ErrorHandler.ERROR, ErrorHandler.OTHER, "e"));
    assertEquals(2, stopping.getErrors().length);
    assertEquals(ErrorHandler.NO_ERRORS, new ErrorCollector(true).getMaxSeverity());
  }

  private static List types(Iterator nodes) {
    List types = new ArrayList();
    while (nodes.hasNext()) {
      types.add(Integer.valueOf(((Node) nodes.next()).getType()));
    }
    return types;
  }

  @Test
  public void readsNodesParametersAndTypedValues() {
    POMDocument doc = ParameterParser.parseDocument(new StringReader(
      "[w[\n# note\nx= 1 \n# later\n]w]\nn=42\nf=2.5\nb=true\ns=  a \t\n b \ne="), null, false);
    LookaheadIterator nodes = doc.getNodes();
    Node w = (Node) nodes.peek();
    assertEquals("w", w.getId());
    assertTrue(w.isCompound());
    assertEquals("[1, 5, 2, 5]", types(w.getChildren()).toString());
    Iterator children = w.getChildren();
    children.next();
    // A comment keeps its leading blank and newline, and x's trimmed text drops the blanks and
    // newline around 1.
    assertEquals(" note\n", ((Node) children.next()).getText());
    assertEquals("1", ((Node) children.next()).getTrimText());
    assertEquals("[3, 1, 2, 2, 2, 2, 2]", types(nodes).toString());

    LookaheadIterator params = doc.getParameters();
    // Parameter children skip comments, so x comes first in w. idWillEqual looks ahead without
    // consuming n.
    assertEquals("x", ((Parameter) ((Parameter) params.next()).getChildren().next()).getId());
    assertTrue(params.idWillEqual("n"));
    assertEquals(42, params.getInt());
    assertEquals(2.5, params.getDouble(), 0);
    assertTrue(params.getBoolean());
    Parameter s = (Parameter) params.peek();
    // s keeps everything up to e raw. Trimming drops the outer blanks, and normalizing turns each
    // inner blank run, tab and newline included, into one space. e= at the end gives an empty
    // string.
    assertEquals("  a \t\n b \n", s.getText());
    assertEquals("a \t\n b", s.getTrimText());
    assertEquals("a b", s.getNormalizedText());
    assertEquals("a \t\n b", params.getString());
    assertEquals("", params.getString());
    assertFalse(params.hasNext());
    assertNull(params.peek());

    LookaheadIterator open = ParameterParser.parseDocument(
      new StringReader("[a[\ny=1\n[b[\n"), null, false).getNodes();
    // Unclosed [a[ and [b[ leave a as the only top-level node, with the rest inside it.
    assertEquals("a", ((Node) open.next()).getId());
    assertFalse(open.hasNext());

    POMHandler reused = new POMHandler(false);
    new ParameterParser().parse(new StringReader("[s]\nx=1\n"), reused, null);
    new ParameterParser().parse(new StringReader("y=2\n[t]\nz=3\n"), reused, null);
    LookaheadIterator second = reused.getParameters();
    // A reused handler keeps only the second parse, whose first parameter is y, and the section t
    // follows as a parameter.
    assertTrue(second.idWillEqual("y"));
    second.next();
    assertTrue(second.idWillEqual("t"));

    POMHandler unended = new POMHandler(false);
    unended.beginDocument();
    // Events fed by hand without endDocument still give x and then nothing.
    unended.simpleParameter(view("x"));
    unended.text(view("1"));
    LookaheadIterator last = unended.getParameters();
    last.next();
    assertFalse(last.hasNext());
  }

  @Test
  public void longTextsKeepTheirGroups() {
    POMDocument doc = ParameterParser.parseDocument(new StringReader(
      Misc.newString('k', TestHelper.MAX_TEXT) + "=v\nt=a\tb" + Misc.newString('x', 70000)), null, false);
    LookaheadIterator params = doc.getParameters();
    assertEquals("v\n", ((Parameter) params.next()).getText());
    assertEquals(70003, ((Parameter) params.next()).getNormalizedText().length());
  }

  @Test
  public void normalizeTurnsEveryBlankRunIntoOneSpace() {
    POMDocument doc = ParameterParser.parseDocument(new StringReader("t=a\tb\n"), null, false);
    assertEquals("a b", ((Parameter) doc.getParameters().next()).getNormalizedText());
  }

  @Test
  public void prettyWriterOutputParsesBack() throws IOException {
    StringWriter out = new StringWriter();
    ParameterWriter writer = new PrettyWriter(out);
    writer.comment("settings");
    writer.simpleParameter("n", 7);
    writer.beginCompoundParameter("box");
    // The compound's first child reads back with id r, followed by the ints 1, 2, 3.
    writer.compoundParameter("colour", 1, 2, 3);
    OpaqueStack fresh = (OpaqueStack) writer.adapt(OpaqueStack.class);
    // adapt exposes the writer's nesting stack. After push, box is not open on the fresh level, so
    // ending it throws, and pop brings box back before it is closed.
    fresh.push();
    writer.beginCompoundParameter("inner");
    try {
      writer.endCompoundParameter("box");
      fail("box is not open on the fresh stack");
    } catch (IllegalStateException expected) {
    }
    writer.endCompoundParameter("inner");
    fresh.pop();
    writer.beginPreserveWhitespace();
    writer.simpleParameter("p", "q");
    // With whitespace preserved, p=q and the text " kept" read back as one value, q kept.
    writer.text(" kept");
    writer.endPreserveWhitespace();
    writer.endCompoundParameter("box");
    writer.section("end");
    writer.text("free text\n");
    // adapt returns null for a type it doesn't support.
    assertNull(writer.adapt(String.class));

    ErrorCollector errors = new ErrorCollector(false);
    Recorder recorder = new Recorder();
    new ParameterParser().parse(new StringReader(out.toString()),
                                new CheckParameterNesting(recorder, errors), errors);
    // Reparsing through the nesting checker with no errors shows that every begin has its end.
    assertEquals(0, errors.getErrors().length);

    LookaheadIterator params = ParameterParser.parseDocument(
      new StringReader(out.toString()), null, false).getParameters();
    assertEquals(7, params.getInt());
    LookaheadIterator box = ((Parameter) params.next()).getChildren();
    LookaheadIterator rgb = ((Parameter) box.next()).getChildren();
    assertTrue(rgb.idWillEqual("r"));
    assertEquals(1, rgb.getInt());
    assertEquals(2, rgb.getInt());
    assertEquals(3, rgb.getInt());
    assertTrue(box.idWillEqual("inner"));
    box.next();
    assertEquals("q kept", box.getString());
    Parameter section = (Parameter) params.next();
    assertEquals("end", section.getId());
    // The comment is written with no space after #.
    assertTrue(out.toString().startsWith("#settings"));
    assertTrue(out.toString().contains("p=q kept"));
  }

  private static VirtualCharSequence view(String s) {
    VirtualCharSequence seq = new VirtualCharSequence();
    // Two leading underscores make the view start at offset 2, so its indexes must be relative to
    // that start.
    char[] buf = ("__" + s).toCharArray();
    seq.become(buf, 2, buf.length);
    return seq;
  }

  @Test
  public void textViewsCompareTrimNormalizeAndSlice() {
    VirtualCharSequence a = view("hello");
    VirtualCharSequence b = view("hello");
    assertTrue(a.equals(b));
    // The hash matches String.hashCode over the same chars, so equal views hash alike.
    assertEquals("hello".hashCode(), a.hashCode());
    assertEquals(a.hashCode(), b.hashCode());
    assertFalse(a.equals(view("hellO")));
    assertTrue(a.equalsIgnoreCase(view("HELLO")));
    assertEquals("el", a.subSequence(1, 3).toString());
    assertEquals("hello", a.subSequence(0, a.length()).toString());
    // A slice of a slice counts from its own start: 1 to 4 gives ell, then 1 to 2 of that gives l.
    assertEquals("l", a.subSequence(1, 4).subSequence(1, 2).toString());
    try {
      a.subSequence(2, 6);
      fail("end past length");
    } catch (IndexOutOfBoundsException expected) {
    }

    VirtualCharSequence blanks = view(" \ta  \n b ");
    // trim and normalize change the view in place.
    blanks.trim();
    assertEquals("a  \n b", blanks.toString());
    blanks.normalize();
    assertEquals("a b", blanks.toString());

    VirtualText text = new VirtualText();
    text.become(1, new char[] {'x', 5, 'h', 'e', 'l', 'l', 'o', 0});
    assertEquals("hello", text.toString());
    // hello sits at indexes 2 to 6 of the array, so getAfterOffset's 7 is the index just past it.
    assertEquals(7, text.getAfterOffset());
    assertEquals("el", text.subSequence(1, 3).toString());
    assertTrue(text.equalString("hello"));

    VirtualCharSequence ab = view("ab");
    // Slices of one buffer compare by the chars they cover.
    assertFalse(ab.subSequence(0, 1).equals(ab.subSequence(1, 2)));
    assertFalse(((VirtualCharSequence) ab.subSequence(0, 1)).equalsIgnoreCase(ab.subSequence(1, 2)));
    VirtualCharSequence tail = (VirtualCharSequence) view("xy ").subSequence(1, 3);
    // Trimming a slice stays within its bounds, so y plus a blank trims to y.
    tail.trim();
    assertEquals("y", tail.toString());
    // getChars copies from the slice's start, giving bc.
    char[] out = new char[2];
    ((VirtualCharSequence) view("abc").subSequence(1, 3)).getChars(0, 2, out, 0);
    assertEquals("bc", new String(out));
  }
}
