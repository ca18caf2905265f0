/*
 * Tests small utilities: wildcard lists, tab arithmetic, bit operations and unsigned comparisons,
 * a rewindable input stream, a free list of reusable objects, messages loaded into static fields,
 * an exception wrapper and a writer to System.out. Each test builds its object directly and checks
 * worked values.
 */
package com.ralnonor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;

public class UtilTest {
  @Test
  public void wildcardListsMatchNames() {
    Wildcard wildcard = new Wildcard();
    // parse returns null on success and splits on commas, ignoring blanks around entries. ? takes
    // exactly one char, so Test12.txt fails. * takes any run, including none, so log* matches log.
    assertNull(wildcard.parse(" *.java, Test?.txt ,a**?b"));
    assertTrue(wildcard.match("Util.java"));
    assertTrue(wildcard.match("Test1.txt"));
    assertFalse(wildcard.match("Test12.txt"));
    assertTrue(wildcard.match("aXYb"));
    assertFalse(wildcard.match("Util.jav"));
    assertFalse(wildcard.match(""));
    assertNull(wildcard.parse("log*"));
    assertTrue(wildcard.match("log"));
  }

  @Test
  public void badWildcardListIsReportedAndMatchesAll() {
    Wildcard wildcard = new Wildcard();
    // A bad list returns its message, and the wildcard then matches anything.
    assertEquals("Expecting , found b at position 2", wildcard.parse("a b"));
    assertTrue(wildcard.match("anything"));
    assertNull(wildcard.parse(" , "));
    assertTrue(wildcard.match("x"));
  }

  @Test
  public void indentsWithTabsOrSpaces() {
    TabCalculator spaces = new TabCalculator(4, true);
    // With width 4, tabIn, insertTab and tabOut each move the indent by 4 columns: 6 becomes 10
    // spaces, 2 becomes 6, 6 becomes 2, and 1 shifted out leaves nothing.
    assertEquals(6, spaces.countLeadingWhitespace("  \tx"));
    assertEquals("          ", spaces.tabIn("  \tx"));
    assertEquals("      x", spaces.insertTab("  x"));
    assertEquals("  ", spaces.tabOut("\t  x"));
    assertEquals("", spaces.tabOut(" x"));
    assertEquals(7, spaces.countWholeLine("\tab\t\nzz"));
    assertEquals(8, spaces.nextTabStop(5));
    // Indents of 4, 2 and 4 across \r\n and \n line ends give a minimum of 2.
    assertEquals(2, spaces.computeMinShiftCount("    a\r\n  b\n\tc".toCharArray()));

    TabCalculator tabs = new TabCalculator(4, false);
    // Eight spaces, a tab and two spaces span 14 columns, written as three tabs and two spaces.
    assertEquals("\t\t\t  x", tabs.normalize("        \t  x"));
    assertEquals("\t\t   ", tabs.tabInWhole("\tab\t"));
    assertEquals(3, tabs.calculateIndentPrefixes().length);
  }

  @Test
  public void bitArithmetic() {
    Bits bits = new Bits();
    assertEquals(3, Bits.lowBit(8));
    assertEquals(32, Bits.lowBit(0));
    assertEquals(31, bits.nlz(1));
    assertEquals(32, bits.nlz(0));
    assertEquals(0, bits.nlz(-1));
    assertEquals(3, bits.flog2(8));
    assertEquals(3, bits.clog2(5));
    assertTrue(bits.isPow2(64));
    assertFalse(bits.isPow2(0));
    assertTrue(bits.isPow2Minus1(7));
    assertEquals(32, bits.pop(-1));
    // reverse mirrors the 32 bits: 0x80000001 maps to itself and 1 maps to the top bit.
    assertEquals(0x80000001, bits.reverse(0x80000001));
    assertEquals(0x80000000, bits.reverse(1));
    assertEquals(8, bits.pow2(3));
    assertEquals(7, bits.mask(3));
    assertEquals(2, bits.ro(6));
    assertEquals(4, Bits.cro(6));
    assertEquals(1, bits.rz(6));
    assertEquals(6, bits.prz(6));
    assertEquals(1, bits.rzm(6));
    assertEquals(1, bits.lo(6));
    assertEquals(7, bits.srz(6));
    assertEquals("JB", Bits.base16ToBase256("4a42"));
    // U+0142 counts as 0x42, so only each char's low byte is summed.
    assertEquals(0x41 + 0x42, Bits.sum("A\u0142"));
  }

  @Test
  public void unsignedComparisonsAcrossSigns() {
    Bits bits = new Bits();
    // Arguments compare as unsigned. -1 is 0xFFFFFFFF, the largest value, and MIN_VALUE
    // (0x80000000) is above MAX_VALUE.
    assertTrue(bits.ult(1, -1));
    assertFalse(bits.ult(-1, 1));
    assertTrue(bits.ule(1, -1));
    assertTrue(bits.ule(-1, -1));
    assertTrue(bits.ugt(-1, 1));
    assertFalse(bits.ugt(1, -1));
    assertTrue(bits.uge(Integer.MIN_VALUE, Integer.MAX_VALUE));
    assertTrue(bits.ult(2, 3));
    assertFalse(bits.ult(-2, -3));
  }

  @Test
  public void readsAheadAndRewinds() throws IOException {
    byte[] data = new byte[600];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) (i * 7);
    }
    RewindableInputStream in = new RewindableInputStream(new ByteArrayInputStream(data));
    for (int i = 0; i < 10; i++) {
      in.read();
    }
    in.rewind(2);
    // rewind takes an absolute position: after ten reads, rewind(2) makes the next read data[2],
    // which is 2 * 7 = 14. Position 5 is then ahead of the stream, so it is refused.
    assertEquals(14, in.read());
    try {
      in.rewind(5);
      fail("forward");
    } catch (IllegalArgumentException expected) {
    }
    for (int i = 3; i < 600; i++) {
      // read returns bytes unsigned, hence the mask.
      assertEquals(data[i] & 0xff, in.read());
    }
    assertEquals(-1, in.read());
    // At end of input rewinding is no longer possible and throws.
    assertFalse(in.canRewind());
    try {
      in.rewind(0);
      fail("past the look-ahead");
    } catch (IllegalStateException expected) {
    }
  }

  private static class Reusable implements FactoryObject {
    private FactoryObject fNext;
    public FactoryObject next() { return fNext; }
    public void next(FactoryObject next) { fNext = next; }
  }

  @Test
  public void factoryReusesFreeObjectsLastInFirstOut() {
    Factory factory = new Factory();
    assertNull(factory.getFree());
    Reusable a = new Reusable();
    Reusable b = new Reusable();
    // Free objects are chained through next. getFree takes the most recent one and clears its
    // link.
    factory.setFree(a);
    factory.setFree(b);
    assertSame(b, factory.getFree());
    assertNull(b.next());
    assertSame(a, factory.getFree());
    assertNull(factory.getFree());
  }

  public static class TestMessages extends I18N {
    public static String greeting = "default";
    public static String untouched = "kept";
    static {
      loadMessages(TestMessages.class, "test-messages.properties");
    }
  }

  @Test
  public void smallUtilities() throws IOException {
    IOException cause = new IOException("disk");
    ExceptionWrapper wrapper = new ExceptionWrapper(new ExceptionWrapper(cause));
    assertEquals("disk", wrapper.getMessage());
    // The wrapper takes its message, equality and hash code from the innermost cause, even through
    // two layers.
    assertTrue(wrapper.equals(cause));
    assertTrue(wrapper.equals(new ExceptionWrapper(cause)));
    assertEquals(cause.hashCode(), wrapper.hashCode());

    // Loading replaces greeting and leaves untouched at its initial value.
    assertEquals("hello", TestMessages.greeting);
    assertEquals("kept", TestMessages.untouched);

    PrintStream saved = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Swapping System.out captures the writer's output, and the finally restores it even if a
    // write fails. write(chars, 1, 3) emits bcd.
    System.setOut(new PrintStream(bytes, true));
    try {
      SystemOutWriter writer = new SystemOutWriter();
      writer.write("abcde".toCharArray(), 1, 3);
      writer.write("xy");
      System.out.flush();
    } finally {
      System.setOut(saved);
    }
    assertEquals("bcdxy", bytes.toString());
  }
}
